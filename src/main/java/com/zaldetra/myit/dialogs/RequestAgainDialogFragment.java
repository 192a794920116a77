/*
 * Reloads an existing service request and reopens it for a fresh submission. newInstance packs the
 * provider code, request IDs and request code into arguments and makes the dialog non-cancelable.
 * onCreateDialog shows a progress dialog, and the first onStart fetches the request by ID through
 * the data provider. On success the returned answers become a map keyed by question ID, which goes
 * to CreateServiceRequestActivity in request-again mode. That activity is started for result from
 * the target fragment when one is set, else from the activity, and on either outcome the dialog
 * then dismisses itself.
 */
package com.zaldetra.myit.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestAnswer;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;

import java.util.HashMap;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class RequestAgainDialogFragment extends DialogFragment {
    public static final String TAG = "RequestAgainDialogFragment";

    /**
     * Argument keys; the values are written by newInstance and read back in
     * loadQuestionsAndAnswers and launchServiceRequestActivity.
     */
    private static final String BUNDLE_ORIGIN_REQUEST_ID = "BUNDLE_ORIGIN_REQUEST_ID";
    private static final String BUNDLE_SRD_ID = "BUNDLE_SRD_ID";
    private static final String BUNDLE_SR_ID = "BUNDLE_SR_ID";
    private static final String BUNDLE_PROVIDER_CODE = "BUNDLE_PROVIDER_CODE";
    private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";

    /**
     * Set on the first onStart and kept only in memory, not in saved state.
     */
    private boolean mLoadStarted;

    public RequestAgainDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param providerCode    code of the provider the request belongs to.
     * @param requestId       SR ID.
     * @param srdId           SRD ID.
     * @param originRequestId unique name of the original request.
     * @param requestCode     the code of the request, using which caller's onActivityResult will be invoked.
     * @return A new instance of fragment RequestAgainDialogFragment.
     */
    public static RequestAgainDialogFragment newInstance(String providerCode, String requestId, String srdId,
                                                         String originRequestId,
                                                         int requestCode) {
        RequestAgainDialogFragment fragment = new RequestAgainDialogFragment();
        // Back presses and outside touches do not cancel the dialog, so it closes through the
        // dismiss calls in the data callbacks.
        fragment.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(BUNDLE_SR_ID, requestId);
        args.putString(BUNDLE_SRD_ID, srdId);
        args.putString(BUNDLE_ORIGIN_REQUEST_ID, originRequestId);
        args.putInt(BUNDLE_REQUEST_CODE, requestCode);
        args.putString(BUNDLE_PROVIDER_CODE, providerCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The progress dialog carries only a title and stays up until a data callback dismisses
        // the fragment.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.menu_request_again);
        return progressDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not shown as a dialog, so styling is skipped
        // then.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            StyleUtils.applyBmcStyle(dialog);
        }
        // This runs on every start, but the request goes out on the first only, so a stop and
        // restart before the callback arrives does not issue it again.
        if (!mLoadStarted) {
            mLoadStarted = true;
            loadQuestionsAndAnswers();
        }
    }

    private void loadQuestionsAndAnswers() {
        // Fetching needs only the SR ID and provider code; the other arguments are read at launch
        // time.
        final String srId = getArguments().getString(BUNDLE_SR_ID);
        final String providerCode = getArguments().getString(BUNDLE_PROVIDER_CODE);

        final DataListener<ServiceRequestsResponse> dataListener = new DataListener<ServiceRequestsResponse>() {
            @Override
            public void onSuccess(ServiceRequestsResponse data) {
                // A callback that arrives after the fragment was detached (rotation, host finished)
                // has no activity to start from; a recreated dialog loads again.
                if (!isAdded()) {
                    return;
                }
                // The fetched request's answers seed the new form; a null or empty list yields an
                // empty map.
                final List<ServiceRequestAnswer> answers = data.getAnswers();
                final HashMap<String,
                        ServiceRequestDefinitionAnswer> qAMap = prepareAnswersForRequestAgain(answers);
                // Launch happens before dismissal, while isAdded has just confirmed the fragment
                // is attached and getActivity and getTargetFragment still refer to the host.
                launchServiceRequestActivity(qAMap);
                // dismissAllowingStateLoss is used because the callback may arrive after the host
                // saved its state, when a plain dismiss would throw.
                RequestAgainDialogFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public void onError(ErrorCode error) {
                if (!isAdded()) {
                    return;
                }
                // On failure the dialog only closes; nothing else is shown or started from here.
                RequestAgainDialogFragment.this.dismissAllowingStateLoss();
            }
        };

        // Fetches the original request by provider code and SR ID, and the listener above decides
        // what follows.
        DataProviderFactory.create().serviceRequestById(
                dataListener,
                providerCode,
                srId);
    }

    /**
     * Builds the map passed as qa_map by copying each answer's question ID, format, display value,
     * value and confidential flag. Keys are question IDs, so a repeated ID keeps the last answer:
     * [q1=a, q2=b, q1=c] gives two entries, with q1 mapped to c.
     */
    public HashMap<String, ServiceRequestDefinitionAnswer> prepareAnswersForRequestAgain(List<ServiceRequestAnswer> answers) {
        final HashMap<String, ServiceRequestDefinitionAnswer> qAMap = new HashMap<>();
        // Spring's CollectionUtils.isEmpty is true for null as well as for an empty list, so both
        // give an empty map.
        if (CollectionUtils.isEmpty(answers)) {
            return qAMap;
        }

        for (ServiceRequestAnswer eachAnswer : answers) {
            final ServiceRequestDefinitionAnswer answer = new ServiceRequestDefinitionAnswer(
                    eachAnswer.getQuestionId(),
                    eachAnswer.getFormat(),
                    eachAnswer.getDisplayValue(),
                    eachAnswer.getValue());
            answer.setIsConfidential(eachAnswer.isConfidential());
            qAMap.put(eachAnswer.getQuestionId(), answer);
        }
        return qAMap;
    }

    private void launchServiceRequestActivity(HashMap<String, ServiceRequestDefinitionAnswer> qAMap) {
        final String srdId = getArguments().getString(BUNDLE_SRD_ID);
        final String srId = getArguments().getString(BUNDLE_SR_ID);
        final String originRequestId = getArguments().getString(BUNDLE_ORIGIN_REQUEST_ID);
        final int requestCode = getArguments().getInt(BUNDLE_REQUEST_CODE);

        // The extra keys must match what CreateServiceRequestActivity reads; the HashMap goes in
        // through the Serializable overload of putExtra.
        final Intent intent = new Intent(getActivity(), CreateServiceRequestActivity.class);
        intent.putExtra("sr_id", srId);
        intent.putExtra("srd_id", srdId);
        intent.putExtra("request_again_mode_key", true);
        intent.putExtra("qa_map", qAMap);
        intent.putExtra("request_unique_name", originRequestId);

        // With a target fragment set, the result arrives in that fragment's onActivityResult under
        // requestCode; otherwise it goes to the host activity.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            targetFragment.startActivityForResult(intent, requestCode);
        } else {
            getActivity().startActivityForResult(intent, requestCode);
        }
    }
}
