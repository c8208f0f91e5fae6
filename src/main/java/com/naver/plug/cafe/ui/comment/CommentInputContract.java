/*
 * Pairs an input view with the presenter that drives it: the presenter decides layout,
 * click-outside handling, input filters and what submitting does, while the view shows itself and
 * receives prefilled text.
 */
package com.naver.plug.cafe.ui.comment;

import android.content.Context;
import android.text.InputFilter;

import com.naver.plug.cafe.util.BaseContract;

public interface CommentInputContract {

    interface InputView extends BaseContract.BaseView<Presenter> {

        void setInputText(String inputText);

        void showInput();
    }

    interface Presenter extends BaseContract.BasePresenter {

        void submit(Context context, String text);

        boolean isCancelOnTouchOutside();

        InputFilter[] getInputFilters();
    }
}
