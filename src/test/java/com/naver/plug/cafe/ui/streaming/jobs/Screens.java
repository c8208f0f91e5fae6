/*
 * Finds what a user would see by walking three kinds of root view: the host activity's decor view,
 * the SDK fragment's root view when it exists, and each dialog Robolectric recorded as shown that
 * is still showing. Every lookup walks each tree depth-first through walk. Lists are also asked to
 * build every adapter row with getView, so rows that are not attached still count. Matches use the
 * exact text of a TextView, or containment in the joined text. Tests poll them through await.
 */
package com.naver.plug.cafe.ui.streaming.jobs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.ui.overlay.SdkBridge;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Finds what the user sees: views of the host's window, the SDK overlay and the shown dialogs. */
final class Screens {

    private Screens() {
    }

    /**
     * Roots are added in a fixed order: activity, then overlay, then dialogs. Lookups that keep
     * the last match therefore prefer views in dialogs.
     */
    static List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(GlinkSdk.getActivity().getWindow().getDecorView());
        if (SdkBridge.getSdkFragment() != null) {
            roots.add(SdkBridge.getSdkFragment().getRootView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialogs list can still hold dialogs that have since been dismissed, so
            // only those still showing are searched.
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The shown view with that text (last found: dialogs come last), or null. */
    static View withText(String text) {
        // A one-element array lets the lambda store a result, because a local variable captured by
        // a lambda cannot be reassigned.
        View[] found = new View[1];
        for (View root : roots()) {
            walk(root, v -> {
                if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                    found[0] = v;
                }
            });
        }
        return found[0];
    }

    /** The shown view of that id, or null. */
    static View find(int id) {
        View[] found = new View[1];
        for (View root : roots()) {
            walk(root, v -> {
                // Every match overwrites the previous one, so the last shown view with this id in
                // walk order wins.
                if (v.getId() == id && v.isShown()) {
                    found[0] = v;
                }
            });
        }
        return found[0];
    }

    static String text(int id) {
        // The id must belong to a shown TextView; otherwise the cast or the null result ends the
        // test with an exception.
        return String.valueOf(((TextView) find(id)).getText());
    }

    /** The texts shown in all roots, adapter rows included. */
    static String texts() {
        StringBuilder texts = new StringBuilder();
        for (View root : roots()) {
            walk(root, v -> {
                // isShown requires this view and all its ancestors to be visible.
                if (v instanceof TextView && v.isShown()) {
                    texts.append(((TextView) v).getText()).append('\n');
                }
                // Rows are built fresh from the adapter, so off-screen rows are included. Rows
                // already attached are also visited as children of the list, so their texts can
                // appear twice. indexOf then finds the first occurrence.
                if (v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getAdapter() != null) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        walk(list.getAdapter().getView(i, null, list), row -> {
                            // A freshly built row is not attached, so isShown would be false; only
                            // the view's own visibility is checked.
                            if (row instanceof TextView && row.getVisibility() == View.VISIBLE) {
                                texts.append(((TextView) row).getText()).append('\n');
                            }
                        });
                    }
                }
            });
        }
        return texts.toString();
    }

    /** Taps the shown row whose view holds that text in a list of the screen. */
    static boolean clickRow(String text) {
        boolean[] clicked = new boolean[1];
        for (View root : roots()) {
            walk(root, v -> {
                if (!clicked[0] && v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getAdapter() != null) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    // The clicked flag stops the search at the first matching row, in this list
                    // and in every later root.
                    for (int i = 0; i < list.getAdapter().getCount() && !clicked[0]; i++) {
                        View row = list.getAdapter().getView(i, null, list);
                        boolean[] has = new boolean[1];
                        // has becomes true if any TextView inside the row has exactly this text.
                        walk(row, t -> has[0] |= t instanceof TextView && text.contentEquals(((TextView) t).getText()));
                        if (has[0]) {
                            // performItemClick returns false when the list has no item click
                            // listener. In that case the row's own click is tried.
                            clicked[0] = list.performItemClick(row, i, list.getAdapter().getItemId(i)) || row.performClick();
                        }
                    }
                }
            });
        }
        return clicked[0];
    }

    /** Taps the shown text (a button, or a control in a list row). */
    static boolean click(String text) {
        boolean[] clicked = new boolean[1];
        for (View root : roots()) {
            walk(root, v -> {
                if (!clicked[0] && v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                    // performClick returns true only when a listener handled the tap, so a plain
                    // label with no listener lets the search go on.
                    clicked[0] = v.performClick();
                }
                if (!clicked[0] && v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getAdapter() != null) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    for (int i = 0; i < list.getAdapter().getCount() && !clicked[0]; i++) {
                        // Inside rows, only text views with their own click listener are tapped,
                        // so buttons within a row can be reached.
                        walk(list.getAdapter().getView(i, null, list), t -> clicked[0] |= !clicked[0] && t instanceof TextView
                                && text.contentEquals(((TextView) t).getText()) && t.hasOnClickListeners() && t.performClick());
                    }
                }
            });
        }
        return clicked[0];
    }

    /**
     * Visits the view first and then its children in order: a depth-first walk in pre-order.
     */
    static void walk(View view, java.util.function.Consumer<View> visit) {
        visit.accept(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            walk(((ViewGroup) view).getChildAt(i), visit);
        }
    }

    static boolean shows(String text) {
        // This is substring containment over all joined texts, so part of a longer text also
        // counts.
        return texts().contains(text);
    }
}
