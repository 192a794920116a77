/*
 * Drives one comment form: it builds the view once an activity is attached, re-runs the form
 * handlers on every text change to enable or disable submit, and forwards submit and cancel to an
 * outer listener. setTargetActivity must come before init, and init before any text change,
 * because the view only exists after init. The transient fields are not written when the presenter
 * goes through Java serialization, as the activities do when saving state.
 */
package com.zaldetra.myit.comments.message;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.zaldetra.myit.comments.CommentSubmitState;
import com.zaldetra.myit.comments.SendFormProcessor;
import com.zaldetra.myit.comments.SendFormStateHandler;
import com.zaldetra.myit.dialogs.FragmentDataPresenter;

import java.lang.ref.WeakReference;
import java.util.List;

public class MessagePresenter implements FragmentDataPresenter<ReopenMessageView.CallBack, MessageData>, ReopenMessageView.InnerCallback {

    private static final String LOG_TAG = MessagePresenter.class.getSimpleName();
    private MessageData mMessageData;
    private transient WeakReference<AppCompatActivity> mActivityRef;
    private transient ReopenMessageView mReopenView;
    private transient SendFormProcessor mSendFormProcessor;
    private transient CommentSubmitState mCommentSubmitState;
    private transient ReopenMessageView.CallBack mOuterCallback;

    /**
     * Registers the handlers in list order. One CommentSubmitState is created here and reused by
     * every later handleRequest call.
     */
    protected MessagePresenter(@NonNull MessageData data, @NonNull List<SendFormStateHandler> sendFormStateHandlers) {
        mMessageData = data;
        mSendFormProcessor = new SendFormProcessor();
        mCommentSubmitState = new CommentSubmitState();
        addSendFormProcessorHandlers(sendFormStateHandlers);
    }

    private void addSendFormProcessorHandlers(@NonNull List<SendFormStateHandler> sendFormStateHandlers) {
        for (SendFormStateHandler sendFormStateHandler : sendFormStateHandlers) {
            mSendFormProcessor.addHandler(sendFormStateHandler);
        }
    }

    @Override
    public int getViewID() {
        return mMessageData.getViewID();
    }

    /**
     * Incoming data is ignored; the presenter keeps the MessageData it was constructed with.
     */
    @Override
    public void refresh(MessageData data) {
    }

    @Override
    public void setTargetActivity(WeakReference<AppCompatActivity> activity) {
        // Rejects a reference that is already cleared, because init dereferences it without a null
        // check.
        if(activity.get() == null){
            throw new IllegalArgumentException();
        }

        mActivityRef = activity;
    }

    @Override
    public void init() {
        if (mActivityRef == null) {
            throw new IllegalStateException("Target activity has to be set before initializing");
        }
        // The view looks up its widgets in this window straight away, so the fragment's layout
        // must already be in the window when init runs.
        mReopenView = new ReopenMessageView(new WeakReference<>(mActivityRef.get().getWindow()), mMessageData, this);
        // Runs the handlers once on the empty state, so the submit button starts in the right
        // enabled state before any typing.
        mSendFormProcessor.handleRequest(mCommentSubmitState);
        mReopenView.updateSubmitButtonState(mCommentSubmitState);
    }



    @Override
    public void setListener(ReopenMessageView.CallBack listener) {
        mOuterCallback = listener;
    }

    @Override
    public void onCommentTextChanged(String comment) {
        // Each change overwrites the stored text. The handlers then re-evaluate the whole state,
        // and the button follows isCommentAllowed.
        mCommentSubmitState.setCommentText(comment);
        mSendFormProcessor.handleRequest(mCommentSubmitState);
        mReopenView.updateSubmitButtonState(mCommentSubmitState);
    }

    @Override
    public void onSubmit(String comment) {
        // setListener must have been called before the user acts; otherwise this dereferences
        // null.
        mOuterCallback.onSubmit(comment);
    }

    @Override
    public void onCancel() {
        mOuterCallback.onCancel();
    }

}
