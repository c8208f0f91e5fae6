/*
 * PlugFragmentManager is a process-wide singleton tracking shown PlugFragments by tag, a back
 * stack of named entries and a list of change callbacks. Changes are queued as steps in a
 * DialogTransaction and run only on commit, which then notifies the callbacks once. Window
 * fragments are shown, and back stack pops and full dismissals are run, through runnables posted
 * to a main-thread Handler, so they happen after the current event; showWindow checks that the
 * fragment is still tracked when its turn comes.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.naver.plug.cafe.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every shown PlugFragment under its tag, in the order they were added, and a back stack of
 * named entries. A fragment added with a container is attached as a child view of that container;
 * one added without a container is shown in its own window (PlugDialog.onShow). Callbacks hear
 * every change of the fragments.
 */
public class PlugFragmentManager {

    private static final Logger logger = Logger.getLogger(PlugFragmentManager.class.getSimpleName());

    private static PlugFragmentManager instance;

    /**
     * Bound to the main looper, so posted dismissals and window shows run on the UI thread
     * whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order lets dismissAll remove the newest fragment first.
     */
    private final Map<String, PlugFragment> fragments = new LinkedHashMap<>();
    private final List<BackStackEntry> backStack = new ArrayList<>();
    /**
     * Copy-on-write so a callback may add or remove callbacks while notifyCallbacks is iterating.
     */
    private final List<PluginCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Told after each change of the fragments or the back stack.
     */
    public interface PluginCallback {
        void call();
    }

    private static class BackStackEntry {
        final String name;
        final PlugFragment fragment;

        BackStackEntry(String name, PlugFragment fragment) {
            this.name = name;
            this.fragment = fragment;
        }
    }

    public static synchronized PlugFragmentManager getInstance() {
        if (instance == null) {
            instance = new PlugFragmentManager();
        }
        return instance;
    }

    public DialogTransaction beginTransaction() {
        return new DialogTransaction();
    }

    public DialogTransaction newBuilder() {
        return beginTransaction();
    }

    public PlugFragment findFragmentByTag(String tag) {
        return fragments.get(tag);
    }

    public PlugFragment findFragment(String tag) {
        return findFragmentByTag(tag);
    }

    /**
     * The fragment of the latest back stack entry with that name, or null.
     */
    public PlugFragment findByBackStackName(String name) {
        // Walks from the end so the newest entry wins when a name is used more than once; entries
        // with a null name never match.
        for (int i = backStack.size() - 1; i >= 0; i--) {
            if (backStack.get(i).name != null && backStack.get(i).name.equals(name)) {
                return backStack.get(i).fragment;
            }
        }
        return null;
    }

    public List<String> getTags() {
        return new ArrayList<>(fragments.keySet());
    }

    public int getBackStackCount() {
        return backStack.size();
    }

    /**
     * Removes the fragment of the latest back stack entry, after the current event.
     */
    public void popBackStack() {
        if (!backStack.isEmpty()) {
            // Only the name is posted; the entry is looked up again when the runnable runs, so a
            // pop that comes after the stack was emptied does nothing.
            handler.post(DismissByTagRunnable.create(this, backStack.get(backStack.size() - 1).name));
        }
    }

    /**
     * Removes every fragment, the latest first, after the current event.
     */
    public void dismiss() {
        handler.post(DismissRunnable.create(this));
    }

    public void remove(String tag) {
        remove(fragments.get(tag));
    }

    /**
     * Order matters: the fragment leaves the map and back stack before hide, so callbacks see the
     * state after removal. A null or already removed fragment leads to no notification when null,
     * and a repeated hide otherwise.
     */
    public void remove(PlugFragment fragment) {
        if (fragment == null) {
            return;
        }
        removeFragment(fragment);
        removeFromBackStack(fragment);
        fragment.hide();
        notifyCallbacks();
    }

    /**
     * Forgets the tag of this fragment; a later fragment under the same tag stays.
     */
    public void removeFragment(PlugFragment fragment) {
        // Iterates over a copy because entries are removed during the loop; compares by identity,
        // so equal but distinct fragments stay.
        for (Map.Entry<String, PlugFragment> entry : new ArrayList<>(fragments.entrySet())) {
            if (entry.getValue() == fragment) {
                fragments.remove(entry.getKey());
            }
        }
    }

    public void removeFromBackStack(PlugFragment fragment) {
        // Runs backwards so removing an entry does not shift the indices still to be visited.
        for (int i = backStack.size() - 1; i >= 0; i--) {
            if (backStack.get(i).fragment == fragment) {
                backStack.remove(i);
            }
        }
    }

    public void addCallback(PluginCallback callback) {
        // Null and duplicate callbacks are ignored, so each registered callback is called once per
        // change.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(PluginCallback callback) {
        callbacks.remove(callback);
    }

    public void addListener(PluginCallback callback) {
        addCallback(callback);
    }

    public void removeListener(PluginCallback callback) {
        removeCallback(callback);
    }

    private void notifyCallbacks() {
        for (PluginCallback callback : callbacks) {
            callback.call();
        }
    }

    private void dismissAll() {
        // Each remove notifies the callbacks, so they hear one call per fragment; clearing
        // afterwards also drops back stack entries without a fragment.
        List<PlugFragment> shown = new ArrayList<>(fragments.values());
        for (int i = shown.size() - 1; i >= 0; i--) {
            remove(shown.get(i));
        }
        fragments.clear();
        backStack.clear();
    }

    /**
     * Shows a window fragment unless it was removed before this ran.
     */
    private void showWindow(PlugFragment fragment) {
        // A removal between posting and running would otherwise show a fragment that is no longer
        // tracked.
        if (fragments.containsValue(fragment)) {
            fragment.onShow();
        }
    }

    private void popBackStack(String name) {
        for (int i = backStack.size() - 1; i >= 0; i--) {
            BackStackEntry entry = backStack.get(i);
            if (entry.name != null && entry.name.equals(name)) {
                backStack.remove(i);
                if (entry.fragment != null) {
                    // remove also drops any other back stack entries holding the same fragment and
                    // notifies the callbacks.
                    remove(entry.fragment);
                } else {
                    // Entries recorded without a fragment still produce one notification when
                    // popped.
                    notifyCallbacks();
                }
                return;
            }
        }
    }

    static void access$3700(PlugFragmentManager manager) {
        // Static entry point running dismissAll on the given manager.
        manager.dismissAll();
    }

    static void access$3800(PlugFragmentManager manager, PlugFragment fragment) {
        // Static entry point running showWindow on the given manager.
        manager.showWindow(fragment);
    }

    static void access$3900(PlugFragmentManager manager, String name) {
        // Static entry point running the private name-based popBackStack on the given manager.
        manager.popBackStack(name);
    }

    /**
     * Steps run in order on commit. A back stack name applies to the fragment added last in the
     * same transaction.
     */
    public class DialogTransaction {
        private final List<Runnable> steps = new ArrayList<>();
        /**
         * Set when add is called, not at commit, and read by addToBackStack at its own call time.
         */
        private PlugFragment lastAdded;

        public DialogTransaction add(final PlugFragment fragment, final String tag) {
            lastAdded = fragment;
            steps.add(() -> {
                // A second add under the same tag replaces the map entry; the earlier fragment
                // stays shown until removed by reference.
                fragments.put(tag, fragment);
                if (fragment instanceof PlugDialog) {
                    fragment.setTag(tag);
                }
                // The fragment is shown after the current event, not during commit.
                handler.post(TransactionRunnable.create(PlugFragmentManager.this, fragment));
            });
            return this;
        }

        /**
         * Adds the fragment as a child of the view containerId inside parent. Nothing is added
         * when either is missing.
         */
        public DialogTransaction add(final PlugFragment fragment, final String tag, final ViewGroup parent,
                final int containerId) {
            lastAdded = fragment;
            steps.add(() -> {
                // The container is looked up at commit time, so parent must already hold a
                // ViewGroup with that id then.
                View container = parent == null ? null : parent.findViewById(containerId);
                if (!(container instanceof ViewGroup)) {
                    logger.debug("no container for " + tag);
                    return;
                }
                fragments.put(tag, fragment);
                fragment.setParentView((ViewGroup) container);
                ((ViewGroup) container).addView(fragment);
            });
            return this;
        }

        public DialogTransaction addToBackStack(final String name) {
            final PlugFragment fragment = lastAdded;
            steps.add(() -> {
                // An add that found no container left its fragment out of the map, so no back
                // stack entry is recorded for it; with no earlier add, an entry with a null
                // fragment is recorded.
                if (fragment == null || fragments.containsValue(fragment)) {
                    backStack.add(new BackStackEntry(name, fragment));
                }
            });
            return this;
        }

        public DialogTransaction setTag(String name) {
            return addToBackStack(name);
        }

        public DialogTransaction remove(final PlugFragment fragment) {
            // Unlike PlugFragmentManager.remove, this does not notify on its own; commit notifies
            // once after all steps.
            steps.add(() -> {
                if (fragment != null) {
                    removeFragment(fragment);
                    removeFromBackStack(fragment);
                    fragment.hide();
                }
            });
            return this;
        }

        public DialogTransaction show(final PlugFragment fragment) {
            steps.add(() -> {
                fragment.setVisibility(View.VISIBLE);
                // A fragment not yet attached to a window is only made visible; resume is left
                // until it is attached.
                if (fragment.isAttachedToWindow() && !fragment.isResumed()) {
                    fragment.resume();
                }
            });
            return this;
        }

        public DialogTransaction hide(final PlugFragment fragment) {
            steps.add(() -> {
                fragment.setVisibility(View.GONE);
                if (fragment.isResumed()) {
                    fragment.pause();
                }
            });
            return this;
        }

        public void show() {
            commit();
        }

        public void commit() {
            // Steps run in the order they were added, so an add must come before its
            // addToBackStack.
            for (Runnable step : steps) {
                step.run();
            }
            // Clearing makes a second commit run no steps, though it still notifies the callbacks.
            steps.clear();
            notifyCallbacks();
        }
    }
}
