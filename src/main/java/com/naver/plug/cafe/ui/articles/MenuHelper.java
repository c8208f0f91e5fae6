/*
 * Loads the cafe's menus and shows them in an ItemsDialog for choosing a board. loadMenus runs the
 * shared menus request, puts an all-articles entry first, prunes stored recent menu ids to those
 * still present, then opens the dialog. The dialog lists up to three recent menus in their own
 * section, then every menu, and marks the one matching selectedMenuId. On a pick it calls the
 * callback and records the menu as recent.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.support.v4.util.Pair;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class MenuHelper {
    public interface MenuSelectCallback {
        void onMenuSelected(Menu m);
    }

    /**
     * Each dialog row pairs the menu name with an action; the callback may be null, but the pick
     * is recorded in recent menus either way.
     */
    private static Pair<String, Runnable> buildMenuItem(final Context context, final Menu menu, final MenuSelectCallback menuSelectCallback) {
        return Pair.create(menu.getMenuName(), new Runnable() {
            @Override
            public void run() {
                if (menuSelectCallback != null) {
                    menuSelectCallback.onMenuSelected(menu);
                }
                CafePrefs.addRecentMenu(context, menu.getMenuId());
            }
        });
    }

    public static void loadMenus(final Context context, final int selectedMenuId, final MenuSelectCallback menuSelectCallback) {
        // Only onSuccess is handled, so a failed request shows no dialog.
        ApiCache.menusRequest.execute(context, new RequestListener<Responses.MenusResponse>() {
            public void handleMenus(Responses.MenusResponse body) {
                List<Menu> menus = new ArrayList<>();
                menus.add(Menu.allArticles(body.metadata.allPosts));
                menus.addAll(body.menus);
                // Pruning runs before the dialog is built, so filterRecentMenus reads only ids
                // that match a loaded menu.
                MenuHelper.saveRecentMenus(context, menus);
                MenuHelper.showMenuDialog(context, menus, selectedMenuId, menuSelectCallback);
            }

            @Override
            public void onSuccess(Responses.MenusResponse response) {
                handleMenus(response);
            }
        });
    }

    public static void showMenuDialog(Context context, List<Menu> menus, int selectedMenuId, MenuSelectCallback menuSelectCallback) {
        ItemsDialog.ItemsDialogBuilder dialog = ItemsDialog.createDialog();
        List<Menu> recentMenus = filterRecentMenus(context, menus);
        if (recentMenus.size() > 0) {
            dialog.addSection(GlinkSdk.getString(R.string.recent_board), R.drawable.cf_icon_bdrecent_s);
            for (Menu menu : recentMenus) {
                dialog.addItem(buildMenuItem(context, menu, menuSelectCallback));
            }
        }
        dialog.addSection(GlinkSdk.getString(R.string.all_board), R.drawable.cf_icon_bdall_s);
        for (Menu menu2 : menus) {
            dialog.addItem(buildMenuItem(context, menu2, menuSelectCallback));
            // The selected index is the dialog's item count just after adding this row, so it
            // points at this row even though recent rows were added earlier; if several menus
            // share the id, the last one wins.
            if (menu2.getMenuId() == selectedMenuId) {
                dialog.setSelectedIndex(dialog.getItemCount() - 1);
            }
        }
        dialog.show(context, null);
    }

    // At most three stored recent ids that match a loaded menu, in stored order
    private static List<Menu> filterRecentMenus(Context context, List<Menu> menus) {
        List<Menu> result = new ArrayList<>();
        for (int menuId : CafePrefs.getRecentMenuIds(context)) {
            for (Menu menu : menus) {
                if (menuId == menu.getMenuId()) {
                    result.add(menu);
                    break;
                }
            }
            // Example: stored ids 7, 99, 3, 5, 2 with 99 not loaded give 7, 3, 5, and the loop
            // stops there.
            if (result.size() >= 3) {
                break;
            }
        }
        return result;
    }

    // Keeps only the stored recent ids that match one of the loaded menus
    private static void saveRecentMenus(Context context, List<Menu> menus) {
        List<Integer> recentIds = new ArrayList<>();
        for (int menuId : CafePrefs.getRecentMenuIds(context)) {
            boolean available = false;
            for (Menu menu : menus) {
                if (menuId == menu.getMenuId()) {
                    available = true;
                    break;
                }
            }
            if (available) {
                recentIds.add(Integer.valueOf(menuId));
            }
        }
        // Stored order is kept and a repeated id stays repeated; when nothing matches, an empty
        // list is stored.
        CafePrefs.setRecentMenuIds(context, recentIds);
    }
}
