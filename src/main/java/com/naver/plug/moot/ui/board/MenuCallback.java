package com.naver.plug.moot.ui.board;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.MenuSelector;

/**
 * Forwards the chosen menu to the owning MenuSelectHandler through its static handleMenuSelect
 * hook.
 */
final class MenuCallback implements MenuSelector.MenuSelectCallback {
  private final MenuSelectHandler owner;

  private MenuCallback(MenuSelectHandler owner) {
    this.owner = owner;
  }

  public static MenuSelector.MenuSelectCallback create(MenuSelectHandler owner) {
    return new MenuCallback(owner);
  }

  @Override
  public void onMenuSelected(Menu menu) {
    MenuSelectHandler.handleMenuSelect(owner, menu);
  }
}
