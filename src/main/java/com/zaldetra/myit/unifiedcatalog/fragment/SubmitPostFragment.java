/*
 * Lets the user write a text post about one service and publish it to the feed. The service id and
 * title come from the arguments set by newInstance and are read back in onCreate. The views are
 * bound in onViewCreated before init wires the submit button and the character-count label.
 * Submitting wraps the typed text with the service title and id, sends it through the data
 * provider, and shows a modal loading dialog while it waits. On success the host activity is
 * finished with RESULT_OK; on failure the dialog is dismissed, a toast is shown, and the text
 * stays in place.
 */
package com.zaldetra.myit.unifiedcatalog.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.LoadingModalDialogFragment;

public class SubmitPostFragment extends Fragment {

    public static final String LOG_TAG = "SubmitPostFragment";

    private static final String BUNDLE_SERVICE_ID = "BUNDLE_SERVICE_ID";
    private static final String BUNDLE_SERVICE_TITLE = "BUNDLE_SERVICE_TITLE";

    /**
     * Arguments in order are the typed text, the service title and the service id; for example
     * "Great", "VPN" and "42" give "Great @[VPN]|42|(sbe_service)".
     */
    public static final String SBE_POST_FORMAT = "%s @[%s]|%s|(sbe_service)";

    private DataProvider mDataProvider = DataProviderFactory.create();
    private String mServiceId;
    private String mServiceTitle;

    private EditText mReviewBodyText;
    private TextView mRemainedCharacterLabel;
    private Button mSubmitButton;

    public SubmitPostFragment() { }

    /**
     * onCreate reads both values back from the arguments, so the fragment has to be built here; a
     * fragment made with the bare constructor has no arguments bundle to read.
     */
    public static SubmitPostFragment newInstance(String serviceId, String serviceTitle) {
        SubmitPostFragment fragment = new SubmitPostFragment();
        Bundle args = new Bundle();

        args.putString(BUNDLE_SERVICE_ID, serviceId);
        args.putString(BUNDLE_SERVICE_TITLE, serviceTitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mServiceId = getArguments().getString(BUNDLE_SERVICE_ID);
        mServiceTitle = getArguments().getString(BUNDLE_SERVICE_TITLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the fragment manager instead of
        // adding it to the container here.
        return inflater.inflate(R.layout.fragment_submit_post, container, Boolean.FALSE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mReviewBodyText = (EditText) view.findViewById(R.id.post_body);
        mRemainedCharacterLabel = (TextView) view.findViewById(R.id.character_remained_label);
        mSubmitButton = (Button) view.findViewById(R.id.submit_button);

        // init runs only after every view field is assigned, because it uses them all.
        init();
    }

    private void init() {
        // The label shows how many characters have been typed: 0 at start, then the current length
        // after each edit.
        mRemainedCharacterLabel.setText(getString(R.string.remained_characters, 0));

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });

        mReviewBodyText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* nothing */}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { /* nothing */ }

            @Override
            public void afterTextChanged(Editable s) {
                mRemainedCharacterLabel.setText(getString(R.string.remained_characters, s.toString().length()));
            }
        });
    }

    private void submitPost() {
        // The dialog goes up before the request starts so it covers the whole wait; both callbacks
        // dismiss it.
        showSubmittingDialog();

        // The text is read once at click time, so edits made while the request is running are not
        // sent.
        String body = String.format(SBE_POST_FORMAT, mReviewBodyText.getText().toString(), mServiceTitle, mServiceId);
        PostToFeedRequest request = new PostToFeedRequest(body, mServiceId);

        mDataProvider.postToFeed(new DataListener<FeedItem>() {
            @Override
            public void onSuccess(FeedItem data) {
                // The callback can arrive after the fragment has been removed, when getActivity()
                // returns null, so it does nothing in that case.
                if (!isAdded()) return;

                hideSubmittingDialog();
                // The result is set before finishing so the calling activity receives RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (!isAdded()) return;

                hideSubmittingDialog();
                // The typed text is left in the field, so the user can submit again.
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }, request, null);
    }

    private void showSubmittingDialog() {
        LoadingModalDialogFragment.newInstance(getString(R.string.please_wait), getString(R.string.submitting_review))
                .show(getFragmentManager(), LoadingModalDialogFragment.TAG);
    }

    private void hideSubmittingDialog() {
        // Looks up the dialog by the tag used in showSubmittingDialog; the null check covers a
        // dialog that is already gone.
        DialogFragment dialogFragment = (DialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(LoadingModalDialogFragment.TAG);
        if (dialogFragment != null) dialogFragment.dismiss();
    }
}
