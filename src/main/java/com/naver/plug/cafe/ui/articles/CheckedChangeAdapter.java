/*
 * Passes each RadioGroup checked change to ArticleListFragment2.handleMenuChecked, together with
 * the fragment and menu info fixed at creation, so one listener carries both values for the group
 * it is set on; instances are built only through create.
 */
package com.naver.plug.cafe.ui.articles;

import android.widget.RadioGroup;

import com.naver.plug.cafe.api.Responses;

final class CheckedChangeAdapter implements RadioGroup.OnCheckedChangeListener {
    private final ArticleListFragment2 owner;
    private final Responses.ArticleMenuInfo response;

    private CheckedChangeAdapter(ArticleListFragment2 owner, Responses.ArticleMenuInfo response) {
        this.owner = owner;
        this.response = response;
    }

    public static RadioGroup.OnCheckedChangeListener create(ArticleListFragment2 owner, Responses.ArticleMenuInfo response) {
        return new CheckedChangeAdapter(owner, response);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ArticleListFragment2.handleMenuChecked(owner, response, group, checkedId);
    }
}
