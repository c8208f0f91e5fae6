/*
 * Lets an ArticleMainFragment receive BoardPostAdapter's load results. Each response-or-error pair
 * is forwarded with the fragment to ArticleMainFragment's static onResult; the adapter always
 * leaves one of the two arguments null.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

final class PostsResultForwarder implements BoardPostAdapter.PostsCallback {
    private final ArticleMainFragment owner;


    private PostsResultForwarder(ArticleMainFragment owner) {
        this.owner = owner;
    }


    public static BoardPostAdapter.PostsCallback create(ArticleMainFragment owner) {
        return new PostsResultForwarder(owner);
    }

    @Override
    public void onResult(MootResponses.MootBoardPostsResponse response,
            PlugError error) {
        ArticleMainFragment.onResult(owner, response, error);
    }

}
