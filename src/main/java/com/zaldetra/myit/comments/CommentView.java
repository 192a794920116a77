/*
 * Binds the comment screen's views from a window. It inflates the send form stub, wires the send
 * button, text field and attach area to the inner callback, and shows the comment list from
 * CommentData's adapter. It keeps the list on the newest row by watching the adapter. It also
 * exposes small methods the presenter uses to enable the send button and to show, hide and clear
 * the form.
 */
package com.zaldetra.myit.comments;

import android.database.DataSetObserver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.R;

import java.lang.ref.WeakReference;

public class CommentView {

    private WeakReference<Window> mWindowRef;
    //Views
    private ListView mListComments;
    private Button mSend;
    private EditText mEditText;
    private ImageView mAttach;
    private LinearLayout mAttachLayout;
    private TextView mTitle;

    private CommentData mCommentsData;
    private InnerCallback mInnerCallback;
    private View mFormView;
    private Adapter mObservedAdapter;
    private DataSetObserver mSelectionObserver;

    public interface InnerCallback {
        void showAttachFragment();
        void hideAttachFragment();
        void addAttachment();
        void onSubmit(String userInput, String txtValue);
        void onCommentTextChanged(String txtText);
    }
    public interface CallBack {
        void onSubmit(String userInput, String txtValue);
        void onCancel();
    }

    public CommentView(WeakReference<Window> windowRef, CommentData data, InnerCallback innerCallback) {
        mWindowRef = windowRef;
        mInnerCallback = innerCallback;
        mCommentsData = data;
        linkViews();
    }

    private void linkViews() {
        // Must come before the lookups below, since the send form views live in the stub's layout;
        // a missing stub, as when it was already inflated, is skipped.
        inflateStub(R.id.comment_send_container, R.layout.comment_send);

        mFormView = mWindowRef.get().findViewById(R.id.comment_send_form);

        //Link
        mListComments = (ListView) mWindowRef.get().findViewById(R.id.comments_list_view);

        mSend = (Button) mWindowRef.get().findViewById(R.id.comment_send_action);
        mEditText = (EditText) mWindowRef.get().findViewById(R.id.commenct_edit_text);

        //Listeners
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is always the literal "1" from this button.
                mInnerCallback.onSubmit(mEditText.getText().toString(), "1");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, including the programmatic clear in clearSubmitForm, so
                // the presenter recomputes the allowed state on each change.
                mInnerCallback.onCommentTextChanged(s.toString());
            }
        });

        mAttachLayout = (LinearLayout) mWindowRef.get().findViewById(R.id.comment_attach_container);
        mAttachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInnerCallback.addAttachment();
            }
        });

        // Normal transcript mode scrolls to the bottom on new data only when the last row is
        // already visible.
        mListComments.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mListComments.setAdapter(mCommentsData.getAdapter());
        selectLastListElement();
    }

    //Inner public methods
    public void updateSubmitButtonState(CommentSubmitState sendFormViewState) {
        // The button mirrors the flag computed by the handler chain; the view makes no decision of
        // its own.
        if (sendFormViewState.isCommentAllowed()) {
            mSend.setEnabled(true);
        } else {
            mSend.setEnabled(false);
        }
    }

    private View inflateStub(int stubResId, int layoutId) {
        ViewStub stub = (ViewStub) mWindowRef.get().findViewById(stubResId);
        if (stub != null) {
            stub.setLayoutResource(layoutId);
            stub.inflate();
        }
        // Returns the stub itself, not the inflated view, and null when there was none; the caller
        // ignores the result.
        return stub;
    }
    public void setInnerCallback(InnerCallback callback) {
        mInnerCallback = callback;
    }
    public void refresh(CommentData model) {
        mCommentsData = model;
        mListComments.setAdapter(mCommentsData.getAdapter());
        selectLastListElement();
    }

    public void clearSubmitForm() {
        mEditText.setText("");
        // setText above already triggered the watcher and a state update. This line then disables
        // the button whatever that update decided, for example when an attachment is still
        // present.
        mSend.setEnabled(false);
    }

    private void selectLastListElement() {
        // Detaches the observer from the previous adapter so that an old adapter no longer moves
        // this list's selection after refresh.
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mSelectionObserver);
            mObservedAdapter = null;
            mSelectionObserver = null;
        }
        // With no adapter, nothing is watched and no selection is made.
        if (mCommentsData.getAdapter() == null) {
            return;
        }
        // Each call replaces the previous observer with one that moves the selection to the last
        // row whenever the data changes.
        mSelectionObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // An empty adapter is skipped because the last index would be -1.
                if (mCommentsData.getAdapter().getCount() > 0) {
                    mListComments.setSelection(mCommentsData.getAdapter().getCount() - 1);
                }
            }
        };
        mObservedAdapter = mCommentsData.getAdapter();
        mObservedAdapter.registerDataSetObserver(mSelectionObserver);

        mListComments.setSelection(mCommentsData.getAdapter().getCount() - 1);
    }

    public void hideSubmitForm() {
        if(mFormView != null) {
            mFormView.setVisibility(View.GONE);
        }

    }

    public void showSubmitFrom() {
        if(mFormView != null) {
            mFormView.setVisibility(View.VISIBLE);
        }
    }

}
