/*
 * Shows a comment or text entry window over the SDK panel and hands what the user types to a
 * presenter. A presenter's constructor registers itself through setPresenter, and this must happen
 * before createView, because the layout, click-outside handling, filters and window size all ask
 * the presenter. showInput pushes the fragment onto a named back stack. On resume the presenter
 * prefills the field, which then gets focus and collapses the panel; closeInput removes the window
 * and expands the panel again. Small listener classes call back into hideKeyboard, closeInput and
 * submitText.
 */
package com.naver.plug.cafe.ui.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.widget.PreImeKeyListeningEditText;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.TextFormatter;

public class CommentInputFragment extends PlugDialog implements CommentInputContract.InputView {

    PreImeKeyListeningEditText inputView;

    private Button saveButton;

    private CommentInputContract.Presenter presenter;

    /**
     * True while an input added by showInput is still on the back stack, because both use the same
     * back stack name.
     */
    public static boolean isInBackStack(final PlugFragmentManager plugFragmentManager) {

        return plugFragmentManager.findByBackStackName("com.naver.glink.TEXT_INPUT_BACK_STACK") != null;
    }

    public static CommentInputFragment newInstance(final Context context) {

        return new CommentInputFragment(context);
    }

    public CommentInputFragment(final Context context) {

        super(context);
    }

    /**
     * Gives the field focus, opens the keyboard 300 ms later through ShowKeyboardTask, and
     * collapses the panel until closeInput expands it again.
     */
    private void focusInput(final View inputView) {

        inputView.requestFocus();
        // bring up the soft keyboard once the focus has settled
        inputView.postDelayed(ShowKeyboardTask.create(this, inputView), 300L);

        SdkBridge.setCollapsed(true);
    }

    /**
     * Called by CommentFocusListener when the field loses focus; the keyboard is hidden only when
     * the input method service is available, but focus is cleared either way.
     */
    final void hideKeyboard(final View inputView) {

        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }

        inputView.clearFocus();
    }

    /**
     * Empty text does nothing and leaves the window open. Otherwise the window is removed first,
     * and then the presenter gets the text with this fragment's context.
     */
    final void submitText() {

        final String text = inputView.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            closeInput();
            presenter.submit(getContext(), text);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(final LayoutInflater inflater) {

        // Presenters that cancel on a touch outside get a layout that fills the window, whose root
        // view closes the input on click; others get the plain input layout.
        return presenter.isCancelOnTouchOutside()
            ? inflater.inflate(R.layout.fragment_input_for_canceled_on_touch_outside, null, false)
            : inflater.inflate(R.layout.fragment_input, null, false);
    }

    @Override
    public void showInput() {

        // Tagged with the class name and recorded under the back stack name that isInBackStack
        // looks for.
        final String tag = getClass().getName();
        PlugFragmentManager.getInstance()
            .beginTransaction()
            .add(this, tag)
            .addToBackStack("com.naver.glink.TEXT_INPUT_BACK_STACK")
            .commit();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Only in this mode does the window fill the screen, so a click on the root view outside
        // the input closes it.
        if (presenter.isCancelOnTouchOutside()) {
            view.setOnClickListener(new SafeClickListener() {

                @Override
                public void onSafeClick(final View v) {

                    closeInput();
                }
            });
        }

        inputView = (PreImeKeyListeningEditText) view.findViewById(R.id.comment_edit);
        // Filters come from the presenter, for example a 1000-character cap for replies or 65
        // characters for plain text.
        inputView.setFilters(presenter.getInputFilters());
        inputView.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                // Keeps the save button enabled only while TextFormatter finds the text not blank.
                saveButton.setEnabled(!TextFormatter.isBlank(s.toString()));
            }
        });
        // Attached as the pre-IME key listener, so the back key closes the input before the
        // keyboard handles it.
        inputView.setOnKeyPreImeListener(CommentKeyListener.create(CommentInputFragment.this));
        inputView.setOnFocusChangeListener(CommentFocusListener.create(CommentInputFragment.this));

        saveButton = (Button) view.findViewById(R.id.comment_save);
        saveButton.setOnClickListener(CommentSaveListener.create(CommentInputFragment.this));
    }

    @SuppressLint({ "RtlHardcoded" })
    @Override
    protected void applyDefaultParams(final WindowManager.LayoutParams windowParam) {

        if (windowParam != null) {
            windowParam.x = 0;
            windowParam.y = 0;

            windowParam.width = WindowManager.LayoutParams.MATCH_PARENT;

            // Windows that cancel on a touch outside fill the screen so they can catch outside
            // clicks; other windows wrap their content and sit at the bottom left.
            if (presenter.isCancelOnTouchOutside()) {
                windowParam.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                windowParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
                windowParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
            }

            windowParam.dimAmount = 0.0f;
            windowParam.format = PixelFormat.TRANSPARENT;

            this.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            windowParam.horizontalMargin = 0.0f;
            windowParam.dimAmount = 0.0f;
            // Lets touches outside this window's bounds reach the windows behind it instead of
            // being blocked.
            windowParam.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // Keeps the keyboard hidden on entry until focusInput asks for it, and resizes the
            // window when the keyboard appears.
            windowParam.softInputMode = windowParam.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }
    }

    @Override
    public void resume() {

        super.resume();

        // The presenter fills the field first, for example with a reply's existing content or with
        // an empty string; focusInput then shows the keyboard and collapses the panel.
        presenter.start();
        focusInput(inputView);
    }

    public void closeInput() {

        // Undoes the collapse done by focusInput.
        PlugFragmentManager.getInstance().remove(this);

        SdkBridge.setCollapsed(false);
    }

    @Override
    public void setInputText(final String text) {

        // Null leaves the current text in place. Otherwise the text replaces it and the cursor
        // moves to its end, so "abc" puts the cursor at 3.
        if (text != null) {
            inputView.setText(text);
            inputView.setSelection(text.length());
        }
    }

    @Override
    public void setPresenter(final CommentInputContract.Presenter presenter) {

        this.presenter = presenter;
    }
}
