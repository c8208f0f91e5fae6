/*
 * All accessors are static and share one private preferences file opened through the application
 * context. Writes use apply, so the in-memory values change at once and the disk write follows in
 * the background. Integer lists are stored as comma-joined strings and rebuilt as new ArrayLists
 * on each read, so a returned list can be changed freely until it is written back.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's stored values (one SharedPreferences file): ids of this device and user, the session
 * user, notice and recent-board state, and the panel options.
 */
public class CafePrefs {
    private static final String NAME = "com.naver.glink.prefs";
    /**
     * Cap for both recent lists; addRecent drops the oldest entries past this count.
     */
    private static final int MAX_RECENT = 10;

    /** The configured cafe id, as sent in requests. */
    public final String cafeId;

    private CafePrefs(Context context) {
        // Read from the SDK configuration, as text, when the instance is built.
        cafeId = String.valueOf(GlinkSdk.getConfig().plugConfig.cafeId);
    }

    public static CafePrefs getInstance(Context context) {
        // Each call builds a new instance, reading the cafe id afresh.
        return new CafePrefs(context);
    }

    /** The game user the host logged in with; gameUserId is null when none is stored. */
    public static class SessionUser {
        public final String gameUserId;

        public SessionUser(String gameUserId) {
            this.gameUserId = gameUserId;
        }

        public boolean isInvalid(Context context) {
            // Both null, which an empty store gives, and an empty string count as no user.
            return TextUtils.isEmpty(gameUserId);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SessionUser getUser(Context context) {
        return new SessionUser(prefs(context).getString("session_game_user_id", null));
    }

    public static void setUser(Context context, SessionUser user) {
        // A null user stores null, which SharedPreferences treats as removing the key, so a later
        // getUser returns an invalid user.
        prefs(context).edit().putString("session_game_user_id", user == null ? null : user.gameUserId).apply();
    }

    public static void saveGameUserId(Context context, String gameUserId) {
        prefs(context).edit().putString("game_user_id", gameUserId).apply();
    }

    public static void saveMemberId(Context context, String memberId) {
        prefs(context).edit().putString("member_id", memberId).apply();
    }

    /** The member id of the logged-in user, used as the user key of the logs. */
    public static String getUserKey(Context context) {
        // Returns an empty string when no member id has been saved.
        return prefs(context).getString("member_id", "");
    }

    /** A random id of this installation, made on first use. */
    public static String getPuuid(Context context) {
        String puuid = prefs(context).getString("puuid", null);
        // Made once and saved, so later calls return the same id.
        if (TextUtils.isEmpty(puuid)) {
            puuid = UUID.randomUUID().toString();
            prefs(context).edit().putString("puuid", puuid).apply();
        }
        return puuid;
    }

    public static boolean isChannelVisible(Context context) {
        // The panel options all default to true when never set.
        return prefs(context).getBoolean("channel_visible", true);
    }

    public static boolean isCollapseEnabled(Context context) {
        return prefs(context).getBoolean("collapse_enabled", true);
    }

    public static boolean isTransparentEnabled(Context context) {
        return prefs(context).getBoolean("transparent_enabled", true);
    }

    public static long getNoticeCheckedTime(Context context) {
        return prefs(context).getLong("notice_checked_time", 0L);
    }

    public static void setNoticeCheckedTime(Context context, long time) {
        prefs(context).edit().putLong("notice_checked_time", time).apply();
    }

    public static void hideNotice(Context context, int articleId) {
        List<Integer> ids = getIds(context, "hidden_notice_ids");
        // The contains check keeps each hidden id once.
        if (!ids.contains(articleId)) {
            ids.add(articleId);
            putIds(context, "hidden_notice_ids", ids);
        }
    }

    public static List<Integer> getHiddenNoticeIds(Context context) {
        return getIds(context, "hidden_notice_ids");
    }

    /** Most recent first, without repeats, at most ten. */
    public static void addRecentMenu(Context context, int menuId) {
        addRecent(context, "recent_menu_ids", menuId);
    }

    public static List<Integer> getRecentMenuIds(Context context) {
        return getIds(context, "recent_menu_ids");
    }

    public static void setRecentMenuIds(Context context, List<Integer> menuIds) {
        // Written exactly as given, without the dedupe or the cap that addRecent applies.
        putIds(context, "recent_menu_ids", menuIds);
    }

    public static void addRecentBoardNo(Context context, int boardNo) {
        addRecent(context, "recent_board_nos", boardNo);
    }

    public static List<Integer> getRecentBoardNos(Context context) {
        return getIds(context, "recent_board_nos");
    }

    public static void removeRecentBoardNos(Context context, List<Integer> boardNos) {
        List<Integer> ids = getIds(context, "recent_board_nos");
        ids.removeAll(boardNos);
        putIds(context, "recent_board_nos", ids);
    }

    private static void addRecent(Context context, String key, int id) {
        List<Integer> ids = getIds(context, key);
        // Integer.valueOf makes this remove by value, not by index; remove(int) would drop the
        // element at that position. For [5, 3, 9], adding 3 gives [5, 9], then [3, 5, 9].
        ids.remove(Integer.valueOf(id));
        ids.add(0, id);
        // Trims from the end, where the oldest ids sit.
        while (ids.size() > MAX_RECENT) {
            ids.remove(ids.size() - 1);
        }
        putIds(context, key, ids);
    }

    private static List<Integer> getIds(Context context, String key) {
        List<Integer> ids = new ArrayList<>();
        String stored = prefs(context).getString(key, "");
        // An empty stored string splits into one empty part, which the length check skips, giving
        // an empty list; a part that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        for (String id : stored.split(",")) {
            if (id.length() > 0) {
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }

    private static void putIds(Context context, String key, List<Integer> ids) {
        // An empty list is stored as an empty string, which getIds reads back as no ids.
        prefs(context).edit().putString(key, TextUtils.join(",", ids)).apply();
    }
}
