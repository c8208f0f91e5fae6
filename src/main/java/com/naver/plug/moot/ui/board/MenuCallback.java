package com.naver.plug.moot.ui.board;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.MenuHelper;

/**
 * Forwards the chosen menu to the owning ArticleBoardFragment through its static handleMenuSelect
 * hook.
 */
final class MenuCallback implements MenuHelper.MenuSelectCallback {
  private final ArticleBoardFragment owner;

  private MenuCallback(ArticleBoardFragment owner) {
    this.owner = owner;
  }

  public static MenuHelper.MenuSelectCallback create(ArticleBoardFragment owner) {
    return new MenuCallback(owner);
  }

  @Override
  public void onMenuSelected(Menu menu) {
    ArticleBoardFragment.handleMenuSelect(owner, menu);
  }
}
