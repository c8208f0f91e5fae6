/*
 * Drives the cafe SDK's profile screens in Robolectric against a local replacement server,
 * covering three scenarios: the login and join gates and viewing one's own and another member's
 * profile, the profile article tabs with paging, and the profile edit dialog. Each test gets the
 * server that CafeJobs.start returns before it, and CafeJobs.stop receives it afterwards. The
 * tests act through clicks and text changes. They then poll with await until the views or the
 * server's member records show the expected state. The helpers find fragments by tag and read the
 * current member's id from the server's record.
 */
package com.naver.plug.cafe.jobs;

import static com.naver.plug.cafe.jobs.CafeJobs.await;
import static com.naver.plug.cafe.jobs.CafeJobs.entry;
import static com.naver.plug.cafe.jobs.CafeJobs.find;
import static com.naver.plug.cafe.jobs.CafeJobs.fragment;
import static com.naver.plug.cafe.jobs.CafeJobs.shows;
import static com.naver.plug.cafe.jobs.CafeJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.profile.CafeInfoView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.profile.ProfileEditDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

/** C1 profile with its login and join gates, C2 profile articles, C3 profile edit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Set in start before each test and handed to stop after it; the tests seed its lists and read
     * back what the SDK wrote there.
     */
    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = CafeJobs.start();
    }

    @After
    public void stop() {
        CafeJobs.stop(server);
    }

    /**
     * Null until the profile tab has been selected and built, which is why the awaits test it
     * before using it.
     */
    private static PlugFragment profileTab() {
        return fragment(TabItem.TabType.PROFILE.tag);
    }

    /** C1: logged out shows the login gate; a non-member the join gate; a taken nickname is refused, a free one joins. */
    @Test
    public void loginAndJoinGatesThenOwnAndOtherProfile() throws Exception {
        SdkNavigator.selectTab(TabItem.TabType.PROFILE);
        // While logged out, the tab shows the cafe info view, and that view holds the login
        // button.
        await(() -> profileTab() != null && find(profileTab(), CafeInfoView.class, v -> true) != null);
        find(profileTab(), CafeInfoView.class, v -> true).findViewById(R.id.btn_login).performClick();
        // The account that logs in is not yet a member, so after login the tab turns to the join
        // view.
        CafeJobs.completeLogin();
        await(() -> find(profileTab(), CafeJoinView.class, v -> true) != null);

        CafeJoinView join = find(profileTab(), CafeJoinView.class, v -> true);
        EditText nickname = (EditText) join.findViewById(R.id.nickname);
        // PlayerOne already exists on the server, so the check run as the text changes reports the
        // nickname as taken.
        nickname.setText("PlayerOne");
        await(() -> shows(join, "This nickname is already in use."));
        ((CheckBox) join.findViewById(R.id.agree)).setChecked(true);
        // The agreement box is checked here, yet confirm stays disabled, so a taken nickname alone
        // keeps it off.
        assertFalse(join.findViewById(R.id.btn_confirm).isEnabled());
        nickname.setText("NewHero");
        await(() -> shows(join, "This nickname is available."));
        join.findViewById(R.id.btn_confirm).performClick();

        // After joining, the header shows the new nickname, and the server's member record must
        // now carry a token; a new member starts as Newcomer with no articles.
        await(() -> "NewHero".equals(text(profileTab(), R.id.header_nickname).getText().toString()));
        assertNotNull(entry(server, "members", "nickname", "NewHero").get("token"));
        assertEquals("Newcomer", text(profileTab(), R.id.header_grade).getText().toString());
        assertEquals("0", text(profileTab(), R.id.article_count).getText().toString());

        // Opens player01's profile as a child fragment tagged plug.sdk.child.profile, whose header
        // should read PlayerOne.
        SdkNavigator.openProfile("player01", false);
        await(() -> fragment("plug.sdk.child.profile") != null
                && "PlayerOne".equals(text(fragment("plug.sdk.child.profile"), R.id.header_nickname).getText().toString()));
        PlugFragment other = fragment("plug.sdk.child.profile");
        assertEquals("Regular", text(other, R.id.header_grade).getText().toString());
        assertEquals("42", text(other, R.id.header_visit_count).getText().toString());
        // On another member's profile, the nickname setting is gone.
        assertEquals(View.GONE, other.findViewById(R.id.header_nickname_setting).getVisibility());
        other.findViewById(R.id.profile_image).performClick(); // the avatar opens in the viewer
        await(() -> CafeJobs.dialog(com.naver.plug.cafe.ui.imageviewer.ImageViewerIntent.class) != null);
    }

    /** C2: the member's written articles page by 10; the commented and liked tabs list theirs; a row opens the article. */
    @Test
    public void profileArticleTabsPageAndOpen() throws Exception {
        // Joining first makes a member record with a token, so memberId can find it.
        CafeJobs.joinAs("Reader");
        String me = memberId();
        // Twelve articles, 900 to 911, each written one millisecond after the last: Run 11 is the
        // newest and Run 0 the oldest, and twelve is more than one page of 10.
        for (int i = 0; i < 12; i++) {
            server.list("articles").add(new java.util.HashMap<>(java.util.Map.of("cafeId", 1, "channelId", 101, "menuId", 4,
                    "articleId", 900 + i, "subject", "Run " + i, "writerId", me, "writerNickname", "Reader",
                    "writeDateTime", String.valueOf(1764700000000L + i))));
        }
        // One comment on 900 (Run 0) and one like on 901 (Run 1) give the counts of 1 and fill the
        // commented and liked tabs.
        server.list("cafeComments").add(java.util.Map.of("memberId", me, "articleId", 900));
        server.list("articleLikes").add(java.util.Map.of("memberId", me, "articleId", 901));
        SdkNavigator.selectTab(TabItem.TabType.PROFILE);
        await(() -> profileTab() != null && "12".equals(text(profileTab(), R.id.article_count).getText().toString()));
        assertEquals("1", text(profileTab(), R.id.written_comment_count).getText().toString());
        assertEquals("1", text(profileTab(), R.id.like_article_count).getText().toString());
        profileTab().findViewById(R.id.profile_articles_post_layout).performClick();
        // 11 rows: the header, then the ten newest articles, Run 11 down to Run 2.
        await(() -> list() != null && list().getAdapter().getCount() == 11); // header and the first 10
        assertEquals("Run 11", ((com.naver.plug.cafe.model.Article) list().getItemAtPosition(1)).subject);
        // Scrolling to row 10 asks for the next page; its two articles bring the count to 13, with
        // Run 0 last at row 12.
        list().setSelection(10);
        await(() -> list().getAdapter().getCount() == 13);
        assertEquals("Run 0", ((com.naver.plug.cafe.model.Article) list().getItemAtPosition(12)).subject);

        tab(R.id.profile_comment_tab);
        await(() -> list() != null && shows(fragment("plug.sdk.child.profileArticles"), "Run 0"));
        tab(R.id.profile_like_tab);
        await(() -> list() != null && shows(fragment("plug.sdk.child.profileArticles"), "Run 1"));
        // Position 1 is the first article below the header on the liked tab, so this opens Run 1.
        list().performItemClick(null, 1, 1);
        // Any tag starting with plug.sdk.child.article means an article fragment was pushed.
        await(() -> PlugFragmentManager.getInstance().getTags().stream().anyMatch(t -> t.startsWith("plug.sdk.child.article")));
    }

    /**
     * Checks one of the fragment's radio buttons; the caller then waits for that tab's rows to
     * show.
     */
    private static void tab(int id) {
        ((android.widget.RadioButton) fragment("plug.sdk.child.profileArticles").findViewById(id)).setChecked(true);
    }

    private static android.widget.ListView list() {
        PlugFragment tabs = fragment("plug.sdk.child.profileArticles");
        // Only a shown list with an adapter counts, so a hidden list is skipped; null before the
        // child fragment exists.
        return tabs == null ? null : find(tabs, android.widget.ListView.class, v -> v.getAdapter() != null && v.isShown());
    }

    /**
     * C3: the edit dialog checks nicknames as they are typed (taken, forbidden word, too long),
     * saves a new one with an uploaded image, deletes the image, and logs out.
     */
    @Test
    public void editProfileNicknameAndImage() throws Exception {
        CafeJobs.joinAs("EditMe");
        SdkNavigator.selectTab(TabItem.TabType.PROFILE);
        await(() -> profileTab() != null && shows(profileTab(), "EditMe"));
        profileTab().findViewById(R.id.header_mem_name_layout).performClick();
        await(() -> CafeJobs.dialog(ProfileEditDialog.class) != null);
        ProfileEditDialog dialog = CafeJobs.dialog(ProfileEditDialog.class);
        EditText nickname = (EditText) dialog.findViewById(R.id.nickname);
        // PlayerTwo is taken on the server, so the dialog reports it as in use.
        nickname.setText("PlayerTwo");
        await(() -> shows(dialog, "This nickname is already in use."));
        nickname.setText("TheAdministrator");
        await(() -> shows(dialog, "The nickname contains a prohibited word."));
        // A forbidden nickname keeps confirm disabled.
        assertFalse(dialog.findViewById(R.id.btn_confirm).isEnabled());
        nickname.setText("AVeryLongNicknameOfTwentyFive"); // the input takes 20 letters at most
        // The length limit cuts the text in setText itself, so the result is read at once without
        // awaiting.
        assertEquals("AVeryLongNicknameOfT", nickname.getText().toString());
        nickname.setText("Edited");
        await(() -> shows(dialog, "This nickname is available."));

        // The image tap offers choices: item 0 leads to picking a file to upload, and item 1
        // removes the current image.
        dialog.findViewById(R.id.profile_image).performClick();
        await(() -> CafeJobs.dialog(ItemsDialog.class) != null);
        CafeJobs.chooseItem(0);
        CafeJobs.pick(CafeJobs.file("face.png", 80, 80, "png"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Saving is done only when both the server record and the profile tab show the new
        // nickname.
        await(() -> "Edited".equals(entry(server, "members", "memberId", memberId()).get("nickname"))
                && shows(profileTab(), "Edited"));
        String image = (String) entry(server, "members", "memberId", memberId()).get("profileImage");
        // The uploaded image is served under /files/ on the server; the url itself is the
        // assertion message if this fails.
        assertTrue(image, image.startsWith(server.getBaseUrl() + "/files/"));

        profileTab().findViewById(R.id.header_mem_name_layout).performClick();
        await(() -> CafeJobs.dialog(ProfileEditDialog.class) != null);
        CafeJobs.dialog(ProfileEditDialog.class).findViewById(R.id.profile_image).performClick();
        await(() -> CafeJobs.dialog(ItemsDialog.class) != null);
        CafeJobs.chooseItem(1);
        CafeJobs.dialog(ProfileEditDialog.class).findViewById(R.id.btn_confirm).performClick();
        // Removing the image leaves profileImage empty on the server, and the dialog closes after
        // saving.
        await(() -> "".equals(entry(server, "members", "memberId", memberId()).get("profileImage"))
                && CafeJobs.dialog(ProfileEditDialog.class) == null);

        android.os.SystemClock.sleep(600); // taps within 500 ms of the last count once
        profileTab().findViewById(R.id.header_mem_name_layout).performClick(); // logout, after a confirmation
        await(() -> CafeJobs.dialog(ProfileEditDialog.class) != null);
        CafeJobs.dialog(ProfileEditDialog.class).findViewById(R.id.btn_logout).performClick();
        await(() -> CafeJobs.dialog(AlertDialogFragment.class) != null);
        CafeJobs.dialog(AlertDialogFragment.class).findViewById(R.id.dialog_confirm).performClick();
        // Confirming the alert ends the LoginManager session and closes the edit dialog.
        await(() -> !LoginManager.getInstance().isLoggedIn(GlinkSdk.getContext()) && CafeJobs.dialog(ProfileEditDialog.class) == null);
    }

    /**
     * Finds the member record whose token matches the SDK's access token, so it has to be called
     * while logged in.
     */
    private String memberId() {
        return (String) entry(server, "members", "token", LoginManager.getInstance().getAccessToken()).get("memberId");
    }
}
