/*
 * Turns HorizontalListView's end-reached event into a call to ArticleMainFragment's static
 * onHorizontalEnd, passing along the fragment this forwarder was created for.
 */
package com.naver.plug.moot.ui.board;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

final class HorizontalEndForwarder implements HorizontalListView.OnEndReachedListener {
    private final ArticleMainFragment owner;


    private HorizontalEndForwarder(ArticleMainFragment owner) {
        this.owner = owner;
    }


    public static HorizontalListView.OnEndReachedListener create(ArticleMainFragment owner) {
        return new HorizontalEndForwarder(owner);
    }

    @Override
    public void onEndReached() {
        ArticleMainFragment.onHorizontalEnd(owner);
    }

}
