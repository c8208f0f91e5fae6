package com.naver.plug.cafe.util;

import android.widget.PopupMenu;
import android.view.View;

/**
 * Shows a popup menu from a menu resource at a view.
 */
public class PopupMenus {
    public static PopupMenu show(View anchor, int menuResId, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.inflate(menuResId);
        menu.setOnMenuItemClickListener(listener);
        menu.show();
        return menu;
    }
}
