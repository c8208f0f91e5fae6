/*
 * On a click, loads the menu list for the fragment's current menuId and hands the result to a
 * callback bound to that fragment; SafeClickListener routes the click through onSafeClick.
 */
package com.naver.plug.moot.ui.board;

import android.view.View;

import com.naver.plug.cafe.ui.articles.MenuHelper;
import com.naver.plug.cafe.util.SafeClickListener;

class BoardMenuClickListener extends SafeClickListener {

    final ArticleBoardFragment fragment;

    BoardMenuClickListener(ArticleBoardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSafeClick(View v) {
        MenuHelper.loadMenus(fragment.getContext(), fragment.menuId, MenuCallback.create(fragment));
    }
}
