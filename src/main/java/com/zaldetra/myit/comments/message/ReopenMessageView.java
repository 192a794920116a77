/*
 * Binds the comment form's widgets from a window and turns user input into InnerCallback calls.
 * Every text edit reports the full text; submit shows the progress view and sends the text; cancel
 * only reports cancellation. The presenter pushes the submit button state back through
 * updateSubmitButtonState. CallBack is the outer contract that the hosting activities implement.
 */
package com.zaldetra.myit.comments.message;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.zaldetra.myit.R;
import com.zaldetra.myit.comments.CommentSubmitState;

import java.lang.ref.WeakReference;

public class ReopenMessageView {

    private WeakReference<Window> mWindowRef;
    private MessageData mMessageData;

    private Button mSubmit;
    private Button mCancel;
    private EditText mEditText;
    private View mContent;
    private View mProgressBar;

    private ReopenMessageView.InnerCallback mInnerCallback;

    /**
     * Widgets are looked up during construction, so the layout must already be in the window.
     */
    public ReopenMessageView(WeakReference<Window> windowRef, MessageData data, ReopenMessageView.InnerCallback callback) {
        mWindowRef = windowRef;
        mInnerCallback = callback;
        mMessageData = data;
        linkViews();
    }

    private void linkViews() {
        // Each lookup dereferences the weak window reference. A cleared reference, or an id
        // missing from the layout, ends in a NullPointerException.
        mEditText = (EditText) mWindowRef.get().findViewById(R.id.reason_message);
        mSubmit = (Button) mWindowRef.get().findViewById(R.id.reopen_confirm);
        mCancel = (Button) mWindowRef.get().findViewById(R.id.cancel_reopen_confirm);

        mContent = mWindowRef.get().findViewById(R.id.reopen_main_content_layout);
        mProgressBar = mWindowRef.get().findViewById(R.id.reopen_progress_bar_layout);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the whole current text after every edit, not just the changed range.
                mInnerCallback.onCommentTextChanged(s.toString());
            }
        });

        mSubmit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the field's done action, which by default closes the soft keyboard, before
                // the screen changes.
                mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                // Nothing in this class hides the progress view again; both host activities finish
                // after the outcome.
                activateLoadingView();
                mInnerCallback.onSubmit(mEditText.getText().toString());
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                mInnerCallback.onCancel();
            }
        });
    }

    private void activateLoadingView() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void updateSubmitButtonState(CommentSubmitState commentSubmitState) {
        // The button is enabled exactly when the handlers left isCommentAllowed true.
        if(commentSubmitState.isCommentAllowed()){
            mSubmit.setEnabled(true);
        } else {
            mSubmit.setEnabled(false);
        }
    }

    public interface CallBack {
        void onSubmit(String comment);
        void onCancel();
    }

    public interface InnerCallback {
        void onCommentTextChanged(String commentText);
        void onSubmit(String comment);
        void onCancel();
    }
}
