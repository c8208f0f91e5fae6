/*
 * Makes a FrameLayout act like a small fragment whose lifecycle follows window attachment.
 * Attaching sets the attached flag and runs setupView, which calls onCreate, replaces the content
 * view with createView's result, calls onViewCreated and marks the fragment resumed. Detaching
 * pauses it, calls onDestroyView, removes it from PlugFragmentManager's fragments and back stack,
 * and drops its parent and arguments. Saved View state is wrapped in a Bundle that subclasses
 * receive in onCreate and onViewCreated.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class PlugFragment extends FrameLayout {
    /**
     * Set by setParentView; hide removes this view from it, and detaching clears it.
     */
    private      ViewGroup parentView;
    private      Bundle    arguments;
    /**
     * Filled on save or restore and passed to onCreate and onViewCreated; it stays null for a
     * fresh fragment.
     */
    protected    Bundle    savedState;
    /**
     * Tracked here and returned by isAttachedToWindow in place of the View's own state.
     */
    private      boolean   attached;
    private      View      contentView;
    boolean   resumed;
    private static String SUPER_STATE_KEY = "bundle_super";

    public PlugFragment(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {

    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public View createView(LayoutInflater inflater) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * Dialogs open only while attached, so calls from a detached fragment are ignored.
     */
    protected void showSimpleItemsDialog(String tag, String title, List<String> items) {
        if (isAttachedToWindow()) {
            ItemsDialog.showItems(this.getContext(), tag, title, items);
        }
    }

    public void showItemsDialog(String title, List<Pair<String, Runnable>> runnables) {
        showItemsDialogAt(title, runnables, -1);
    }

    protected void showItemsDialogAt(String title, List<Pair<String, Runnable>> runnables, int selectedIndex) {
        if (isAttachedToWindow()) {
            ItemsDialog.showItemsAt(this.getContext(), title, runnables, selectedIndex);
        }
    }

    public void resume() {
        this.resumed = true;
    }

    public void pause() {
        this.resumed = false;
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
    }

    public void setupView() {
        onCreate(savedState);
        if (contentView != null) {
            // Removing the old content first stops a second setupView from stacking two content
            // views.
            removeView(contentView);
        }
        contentView = createView((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        if (contentView != null) {
            FrameLayout.LayoutParams params = createLayoutParams();
            params.gravity = Gravity.CENTER;
            addView(contentView, params);
        }
        // onViewCreated runs even when createView returned null, so overrides can receive null.
        onViewCreated(contentView, savedState);

        if (!isResumed()) {
            resume();
        }
    }

    public void onDestroyView() {

    }

    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Walks focused children downward and returns the first view that is itself focused, or null
     * when the chain ends without one.
     */
    public View getDeepestFocusedChild() {
        View child = this;
        while (child != null) {
            if (child.isFocused()) {
                return child;
            } else if (child instanceof ViewGroup) {
                child = ((ViewGroup) child).getFocusedChild();
            } else {
                child = null;
            }
        }
        return child;
    }

    @Override
    public boolean isAttachedToWindow() {
        return attached;
    }

    public void onShow() {

    }

    public void hide() {
        if (parentView != null) {
            parentView.removeView(this);
        }
    }

    protected FrameLayout.LayoutParams createLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached is set before setupView, so isAttachedToWindow is already true inside onCreate
        // and onViewCreated.
        attached = true;
        setupView();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (isResumed()) {
            pause();
        }
        // onDestroyView runs after pause and before the manager drops this fragment.
        onDestroyView();
        PlugFragmentManager.getInstance().removeFragment(this);
        PlugFragmentManager.getInstance().removeFromBackStack(this);
        parentView = null;
        arguments = null;
        super.onDetachedFromWindow();
    }

    // Skips measuring while detached.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isAttachedToWindow()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            // A Bundle from onSaveInstanceState is kept as savedState and the View state inside it
            // is unwrapped. A Bundle without that key goes to super unchanged.
            savedState = (Bundle) state;
            Parcelable superState = savedState.getParcelable(SUPER_STATE_KEY);
            if (superState != null) {
                super.onRestoreInstanceState(superState);
            } else {
                super.onRestoreInstanceState(state);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The View's own state goes under SUPER_STATE_KEY in a fresh Bundle, which also becomes
        // savedState.
        savedState = new Bundle();
        Parcelable parcelable = super.onSaveInstanceState();
        savedState.putParcelable(SUPER_STATE_KEY, parcelable);
        return savedState;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

}
