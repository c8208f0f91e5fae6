/*
 * Checks three rules against the replacement server with member 2 signed in. RequestHeaders must
 * build the signature and Authorization headers as the test recomputes them. Paging cursors must
 * walk a 36-post board without changing the shared FIRST_PAGE. Editing a post through
 * MootStepwiseTaskService must upload only the newly added photo. Each test starts its own server
 * and stops it afterwards.
 */
package com.naver.plug.moot.jobs;

import static com.naver.plug.moot.jobs.MootJobs.await;
import static com.naver.plug.moot.jobs.MootJobs.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.common.RequestHeaders;
import com.naver.plug.moot.login.LoginSession;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootStepwiseTaskService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import replacement.server.ReplacementServer;
import replacement.server.UploadRoutes;

/** The rules the lounge jobs rest on: signed headers, cursor paging, posting phases. */
@RunWith(RobolectricTestRunner.class)
public class MootRulesTest {

    /**
     * Holds the PNG written for the edit test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = MootJobs.start();
        MootJobs.signIn(server, 2);
    }

    @After
    public void tearDown() {
        MootJobs.stop(server);
    }

    /** signature = b64(ts#md5(ts#clientId#secret)), Authorization = b64(userNo#ts#token), one line each. */
    @Test
    public void headersAreSigned() throws Exception {
        // The headers come straight from RequestHeaders for the signed-in session; no request is
        // sent.
        Map<String, String> headers = RequestHeaders.getHeaders();
        // The signature decodes to ts#hash; the MD5 of ts#clientId#secret from the SDK config is
        // recomputed and compared as 32 lowercase hex digits, with %032x zero-padding small
        // values.
        String[] signature = new String(Base64.getDecoder().decode(headers.get("signature")), StandardCharsets.UTF_8).split("#");
        String secret = signature[0] + "#" + GlinkSdk.getConfig().naverConfig.clientId + "#" + GlinkSdk.getConfig().naverConfig.clientSecret;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), signature[1]);
        // Authorization must decode to exactly three parts: member number, the same timestamp as
        // the signature, and the session token.
        String[] authorization = new String(Base64.getDecoder().decode(headers.get("Authorization")), StandardCharsets.UTF_8).split("#");
        assertEquals(List.of("2", signature[0], LoginSession.getSessionToken()), List.of(authorization));
    }

    /** Pages come by the cursor the server names; the shared first page is never changed by a screen. */
    @Test
    public void pagingFollowsTheCursor() throws Exception {
        MootJobs.addPosts(server, 114, "Talk ", 35);
        List<String> titles = new ArrayList<>();
        // Works on a copy, so FIRST_PAGE itself stays untouched, which the last two assertions
        // check.
        Paging[] paging = {Paging.FIRST_PAGE.copy()};
        paging[0].initNext();
        // Each pass clears paging before the call, so the await waits for this response; the
        // callback stores the server's cursor, or an empty Paging once there is no next page, and
        // the loop ends when hasNextPage is false.
        while (paging[0] != null) {
            Map<String, String> params = paging[0].getNextPageParams();
            paging[0] = null;
            // An error leaves paging null, so the await fails after 15 seconds.
            MootApi.getPosts("/lounges/11/boards/114/posts", params, response -> {
                response.data.forEach(p -> titles.add(p.getTitle()));
                paging[0] = response.paging.hasNextPage() ? response.paging : new Paging();
            }, error -> { });
            await(() -> paging[0] != null);
            paging[0] = paging[0].hasNextPage() ? paging[0] : null;
        }
        assertEquals(36, titles.size()); // 35 and the seeded post, each once, newest first
        // addPosts gives Talk n a createdAt of base plus n, so Talk 35 is newest and first, and
        // the seeded post comes last.
        assertEquals("Talk 35", titles.get(0));
        assertEquals("Which class do you play?", titles.get(35));
        assertFalse(Paging.FIRST_PAGE.hasNextPage());
        assertNull(Paging.FIRST_PAGE.getPreviousPageParams());
    }

    /** Editing a post uploads only its new photo: kept photos and videos pass through untouched. */
    @Test
    @SuppressWarnings("unchecked")
    public void onlyNewMediaAreUploaded() throws Exception {
        // Post 200 has seven contents in order: text, photo, giphy, meme, video, poll and snippet.
        MootJobs.addRichPost(server);
        Post[] post = {null};
        MootApi.getPostDetail(200, (MootResponses.MootBoardPostResponse r) -> post[0] = r.data, error -> { });
        await(() -> post[0] != null);
        // Appends an eighth content, a new local photo, after the seven loaded ones.
        List<Post.Content> contents = new ArrayList<>(post[0].getContents());
        contents.add(new Post.PhotoContent(new Post.Content.Photo(MootJobs.png(folder.newFile("new.png")).getPath())));
        post[0].setContents(contents);
        boolean[] posted = {false};
        new MootStepwiseTaskService(post[0], "2", new MootStepwiseTaskService.PostingListener() {
            public void onProgress(int percent) { }
            public void onPosted(Post saved) {
                posted[0] = true;
            }
            public void onFailed(String message) { }
            public void onCancelled() { }
        }).start();
        await(() -> posted[0]);
        // Exactly one photo reached the photo section and no video upload happened, so the kept
        // photo, giphy, meme and video were not sent again.
        assertEquals(1, server.section("photos").size());
        assertTrue(UploadRoutes.uploads(server).isEmpty());
        List<Map<String, Object>> saved = (List<Map<String, Object>>) entry(server, "posts", "postNo", 200).get("contents");
        assertEquals(8, saved.size());
        // Index 4 is the kept video with videoId v1; index 7, the added photo, now holds a server
        // photo URL.
        assertEquals("v1", ((Map<String, Object>) saved.get(4).get("content")).get("videoId"));
        assertTrue(String.valueOf(((Map<String, Object>) saved.get(7).get("content")).get("imageUrl")).startsWith(server.getBaseUrl() + "/photo/"));
    }
}
