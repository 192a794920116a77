/*
 * Hosts the reopen-request comment screen. It reads provider source, id and request id from the
 * intent, builds a MessagePresenter with the builder's default comment handler, and shows it in a
 * FragmentForPresenter. On re-creation, those values and the presenter are read back from the
 * saved bundle, and the fragment is found by tag. Submitting calls the reopen action with provider
 * source, id and comment. A success hands the response to RequestActionsUtils and finishes; an
 * error shows a toast and finishes too.
 */
package com.zaldetra.myit.comments.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.SRReopenResponse;
import com.zaldetra.myit.dialogs.survey.FragmentForPresenter;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.Keyboard;
import com.zaldetra.myit.util.RequestActionsUtils;

public class ReopenMessageActivity extends AppCompatActivity{

    private static final String LOG_TAG = ReopenMessageActivity.class.getSimpleName();
    public static final String EXTRA_MESSAGE = "extra_message";
    private static final String DATA_PRESENTER = "data presenter";
    private FragmentForPresenter mReopenFragment;
    private MessagePresenter mDataPresenter;
    private String mProviderSourceName;
    private String mRequestId;
    private String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }

        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {

            // The intent uses plain string-literal keys, and the same literals are reused for the
            // saved-state bundle.
            if (getIntent().hasExtra("providerSourceName")) {
                mProviderSourceName = getIntent().getExtras().getString("providerSourceName");
            }
            if (getIntent().hasExtra("ID")) {
                mId = getIntent().getExtras().getString("ID");
            }
            if (getIntent().hasExtra("REQUEST_ID")) {
                mRequestId = getIntent().getExtras().getString("REQUEST_ID");
            }

            MessageData messageData = new MessageData(R.layout.fragment_reopen_message);
            // No handler is added, so the builder falls back to a single SendFormCommentHandler.
            mDataPresenter = new MessagePresenterBuilder().setMessageData(messageData).createMessagePresenter();
            // The listener is set before the fragment is added, so it exists before the view can
            // fire.
            mDataPresenter.setListener(mReopenMessageViewCallBack);

            mReopenFragment = FragmentForPresenter.newInstance(mDataPresenter);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, mReopenFragment, FragmentForPresenter.class.getSimpleName())
                    .commit();
        } else {
            mProviderSourceName = savedInstanceState.getString("providerSourceName");
            mRequestId = savedInstanceState.getString("REQUEST_ID");
            mId = savedInstanceState.getString("ID");
            // The restored presenter replaces any new one; its transient fields are not written
            // during serialization.
            mDataPresenter = (MessagePresenter) savedInstanceState.getSerializable(DATA_PRESENTER);
            // The callback is tied to this activity instance, so it is attached again after
            // re-creation.
            mDataPresenter.setListener(mReopenMessageViewCallBack);
            // The fragment manager has already restored the fragment, so it is only looked up by
            // tag.
            mReopenFragment = (FragmentForPresenter) getSupportFragmentManager()
                    .findFragmentByTag(FragmentForPresenter.class.getSimpleName());
        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // this will check for unhandled crash events
        CrashReporter.checkForCrashes(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            Keyboard.hideSoftKeyboard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("providerSourceName", mProviderSourceName);
        outState.putString("ID", mId);
        outState.putString("REQUEST_ID", mRequestId);
        // This compiles only because the presenter is Serializable.
        outState.putSerializable(DATA_PRESENTER, mDataPresenter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Created during construction, before onCreate runs, so it is ready for setListener.
     */
    private ReopenMessageView.CallBack mReopenMessageViewCallBack = new ReopenMessageView.CallBack() {
        @Override
        public void onSubmit(String comment) {
            reopenRequest(comment);
        }

        @Override
        public void onCancel() {
            ReopenMessageActivity.this.onBackPressed();
        }
    };

    private void reopenRequest(String comment) {
        RequestActionsUtils.reopen(new DataListener<SRReopenResponse>() {

            @Override
            public void onSuccess(SRReopenResponse data) {
                // The response is handled with this activity as context before the activity
                // finishes.
                RequestActionsUtils.handleReopenResult(data, ReopenMessageActivity.this);
                ReopenMessageActivity.this.finish();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // The error code is appended to the message in its string form.
                Toast.makeText(ReopenMessageActivity.this, "Request reopen failed: " + errorCode, Toast.LENGTH_LONG).show();
                ReopenMessageActivity.this.finish();
            }
        }, mProviderSourceName, mId, comment, ReopenMessageActivity.this);
    }

}
