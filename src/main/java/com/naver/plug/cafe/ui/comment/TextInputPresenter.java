/*
 * Drives the input fragment as a plain text prompt. The field starts empty, takes at most 65
 * characters and closes on a click outside. Submitting posts the text on the event bus as a
 * TextSubmitEvent, without sending any request.
 */
package com.naver.plug.cafe.ui.comment;

import android.content.Context;
import android.text.InputFilter;

import com.naver.plug.cafe.util.event.EventBus;

public class TextInputPresenter implements CommentInputContract.Presenter {

    public static class TextSubmitEvent {

        public final String text;

        private TextSubmitEvent(final String text) {

            this.text = text;
        }
    }

    private final CommentInputContract.InputView view;

    public TextInputPresenter(final CommentInputContract.InputView view) {

        this.view = view;

        view.setPresenter(this);
    }

    @Override
    public void start() {

        // Clears any earlier text each time the input resumes.
        view.setInputText("");
    }

    @Override
    public void submit(final Context context, final String text) {

        EventBus.post(new TextSubmitEvent(text));
    }

    @Override
    public boolean isCancelOnTouchOutside() {

        return true;
    }

    @Override
    public InputFilter[] getInputFilters() {

        // A 66th character is rejected by the length filter.
        return new InputFilter[] { new InputFilter.LengthFilter(65) };
    }
}
