/*
 * Drives a comment screen: it builds a CommentView over the target activity's window, keeps a
 * CommentSubmitState, and owns an attachment fragment limited to one file. Text edits from the
 * view and attachment count changes from outside update the state. The state is then run through
 * the handler chain, and the result is pushed to the send button. Submits are forwarded to the
 * outer listener given to setListener. setTargetActivity must be called before init, and init
 * before any method that touches the view or the fragment.
 */
package com.zaldetra.myit.comments;

import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.zaldetra.myit.R;
import com.zaldetra.myit.dialogs.FragmentDataPresenter;
import com.zaldetra.myit.fragments.SuperboxAttachmentFragment;

import java.lang.ref.WeakReference;

public class CommentDataPresenter implements FragmentDataPresenter<CommentView.CallBack, CommentData>, CommentView.InnerCallback {

    private CommentData mCommentData;
    /**
     * Transient fields are null after Java deserialization, which is why init rebuilds the
     * processor and the state when they are missing.
     */
    private transient CommentView mCommentView;

    private transient WeakReference<AppCompatActivity> mActivityRef;

    private transient CommentView.CallBack mOuterCallback;
    private transient CommentView.CallBack mInnerCallback;

    private transient SuperboxAttachmentFragment mSuperboxAttachmentFragment;

    private transient SendFormProcessor mSendFormProcessor;
    private transient CommentSubmitState mCommentSubmitState;

    public CommentDataPresenter(CommentData data) {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        mCommentData = data;
        mSendFormProcessor = new SendFormProcessor();
        mCommentSubmitState = new CommentSubmitState();
        // This order sets the chain: the attachment handler runs first and hands off to the
        // comment handler, so any attachment enables sending before the text is checked.
        addSendFormProcessorHandlers(new SendFormAttachmentHandler(), new SendFormCommentHandler());
    }

    private void addSendFormProcessorHandlers(SendFormStateHandler... handlers) {
        for (SendFormStateHandler stateHandler : handlers) {
            if (stateHandler == null) {
                throw new IllegalArgumentException("Wrong handler was received");
            }
            mSendFormProcessor.addHandler(stateHandler);
        }
    }

    @Override
    public int getViewID() {
        return mCommentData.getViewID();
    }

    @Override
    public void setTargetActivity(WeakReference<AppCompatActivity> activityRef) {
        // Rejects a reference whose activity has already been collected, since init dereferences
        // it straight away.
        if (activityRef.get() == null) {
            throw new IllegalArgumentException();
        }
        mActivityRef = activityRef;
    }

    @Override
    public void init() {
        if (mActivityRef == null) {
            throw new IllegalStateException("Target activity has to be set before initializing");
        }
        // Null here means the presenter was restored without its transient fields. The chain is
        // rebuilt the same way as in the constructor, and the submit state starts empty again.
        if (mSendFormProcessor == null) {
            mSendFormProcessor = new SendFormProcessor();
            mCommentSubmitState = new CommentSubmitState();
            addSendFormProcessorHandlers(new SendFormAttachmentHandler(), new SendFormCommentHandler());
        }
        mCommentView = new CommentView(new WeakReference<Window>(mActivityRef.get().getWindow()), mCommentData, this);

        // The button starts from the state's current verdict; a fresh state has comment allowed
        // false, so the button starts disabled.
        mCommentView.updateSubmitButtonState(mCommentSubmitState);

        // Reuses a fragment already attached under the tag, for example after the activity is
        // recreated, so a second copy is not added to the container.
        mSuperboxAttachmentFragment = (SuperboxAttachmentFragment) mActivityRef.get().getSupportFragmentManager().findFragmentByTag(CommentActivity.ATTACHMENT_FRAGMENT_ID);
        if (mSuperboxAttachmentFragment == null) {
            mSuperboxAttachmentFragment = new SuperboxAttachmentFragment();
            mSuperboxAttachmentFragment.setAttachmentGalleryMode(SuperboxAttachmentFragment.AttachmentGalleryMode.ALL_FILES);
            mSuperboxAttachmentFragment.setAttachmentlimit(1);
            mActivityRef.get().getSupportFragmentManager().beginTransaction().add(R.id.comment_attach_container, mSuperboxAttachmentFragment, CommentActivity.ATTACHMENT_FRAGMENT_ID).commit();
        }
    }

    @Override
    public void setListener(CommentView.CallBack callBack) {
        mOuterCallback = callBack;
    }

    @Override
    public void refresh(CommentData model) {
        mCommentView.refresh(model);
    }

    //Inner callback methods
    @Override
    public void showAttachFragment() {
        // Shown only when it holds something; hiding has no such check.
        if (mSuperboxAttachmentFragment.hasAttachments())
            mActivityRef.get().getSupportFragmentManager().beginTransaction().show(mSuperboxAttachmentFragment).commit();
    }

    @Override
    public void hideAttachFragment() {
        mActivityRef.get().getSupportFragmentManager().beginTransaction().hide(mSuperboxAttachmentFragment).commit();
    }

    @Override
    public void addAttachment() {
        // Falls back to the fragment manager lookup in case init has not stored the fragment yet.
        if (mSuperboxAttachmentFragment == null) {
            mSuperboxAttachmentFragment = (SuperboxAttachmentFragment) mActivityRef.get().getSupportFragmentManager().findFragmentByTag(CommentActivity.ATTACHMENT_FRAGMENT_ID);
        }
        mSuperboxAttachmentFragment.addAttachment();
    }

    @Override
    public void onSubmit(String comment, String txtValue) {
        mOuterCallback.onSubmit(comment, txtValue);
    }

    @Override
    public void onCommentTextChanged(String text) {
        mCommentSubmitState.setCommentText(text);
        updateSubmitViewState();
    }

    //Other public methods
    public void clearSubmitForm() {
        mCommentView.clearSubmitForm();
        // The limit set in init is one, so removing index 0 clears the only attachment.
        if (mSuperboxAttachmentFragment.hasAttachments()) {
            mSuperboxAttachmentFragment.removeAttachment(0);
        }
    }

    public void hideSubmitForm() {
        mCommentView.hideSubmitForm();
    }

    public void showSubmitForm() {
        mCommentView.showSubmitFrom();
    }

    public void numberOfAttachmentsChanged(int number) {
        mCommentSubmitState.setAttachmentsNumber(number);
        updateSubmitViewState();
    }

    //Logic methods
    private void updateSubmitViewState() {
        // The chain must run first because it writes the allowed flag that the view reads next.
        mSendFormProcessor.handleRequest(mCommentSubmitState);
        mCommentView.updateSubmitButtonState(mCommentSubmitState);
    }

}
