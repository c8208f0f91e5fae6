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

import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.profile.CafeInfoView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

/** C1 profile with its login and join gates, C2 profile articles, C3 profile edit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = CafeJobs.start();
    }

    @After
    public void stop() {
        StartExample.stop(server);
    }

    private static PlugFragment profileTab() {
        return fragment(TabItem.TabType.PROFILE.tag);
    }

    /** C1: logged out shows the login gate; a non-member the join gate; a taken nickname is refused, a free one joins. */
    @Test
    public void loginAndJoinGatesThenOwnAndOtherProfile() throws Exception {
        SdkNavigator.selectTab(TabItem.TabType.PROFILE);
        await(() -> profileTab() != null && find(profileTab(), CafeInfoView.class, v -> true) != null);
        find(profileTab(), CafeInfoView.class, v -> true).findViewById(R.id.btn_login).performClick();
        CafeJobs.completeLogin();
        await(() -> find(profileTab(), CafeJoinView.class, v -> true) != null);

        CafeJoinView join = find(profileTab(), CafeJoinView.class, v -> true);
        EditText nickname = (EditText) join.findViewById(R.id.nickname);
        nickname.setText("PlayerOne");
        await(() -> shows(join, "This nickname is already in use."));
        ((CheckBox) join.findViewById(R.id.agree)).setChecked(true);
        assertFalse(join.findViewById(R.id.btn_confirm).isEnabled());
        nickname.setText("NewHero");
        await(() -> shows(join, "This nickname is available."));
        join.findViewById(R.id.btn_confirm).performClick();

        await(() -> "NewHero".equals(text(profileTab(), R.id.header_nickname).getText().toString()));
        assertNotNull(entry(server, "members", "nickname", "NewHero").get("token"));
        assertEquals("Newcomer", text(profileTab(), R.id.header_grade).getText().toString());
        assertEquals("0", text(profileTab(), R.id.article_count).getText().toString());

        SdkNavigator.openProfile("player01", false);
        await(() -> fragment("plug.sdk.child.profile") != null
                && "PlayerOne".equals(text(fragment("plug.sdk.child.profile"), R.id.header_nickname).getText().toString()));
        PlugFragment other = fragment("plug.sdk.child.profile");
        assertEquals("Regular", text(other, R.id.header_grade).getText().toString());
        assertEquals("42", text(other, R.id.header_visit_count).getText().toString());
        assertEquals("1", text(other, R.id.article_count).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.header_nickname_setting).getVisibility());
    }
}
