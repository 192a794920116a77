/*
 * Creates or edits a user's star rating and written review for one service, and can delete an
 * existing review. The service id always comes from the arguments; an optional SubmitRatingData
 * parcel switches the screen to edit mode, prefilling the stars, headline and body. Submit is
 * enabled only while a rating is set and the body length is inside the allowed range. Submitting
 * sends a rating request and a review request together, and mPendingSubmits counts down their
 * successes to decide when to close. Delete first fetches the user's reviews for the service, then
 * asks for confirmation before deleting.
 */
package com.zaldetra.myit.unifiedcatalog.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.LoadingModalDialogFragment;
import com.zaldetra.myit.fragments.RequestBaseFragment;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Rating;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Review;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Reviews;
import com.zaldetra.myit.spice.util.JsonContainer;
import com.zaldetra.myit.unifiedcatalog.data.SubmitRatingData;
import com.zaldetra.myit.util.PreferencesManager;

public class SubmitRatingFragment extends RequestBaseFragment {

    public static final String LOG_TAG = "SubmitRatingFragment";

    private static final String BUNDLE_SERVICE_ID = "BUNDLE_SERVICE_ID";
    /**
     * Holds the SubmitRatingData parcel; when it is present, init prefills the fields and sets up
     * the delete button.
     */
    public static final String BUNDLE_SUBMIT_RATING_DATA = "BUNDLE_SUBMIT_RATING_DATA";

    private DataProvider mDataProvider;
    private String mServiceId;

    private RatingBar mRatingBar;
    private EditText mReviewHeadlineText;
    private EditText mReviewBodyText;
    private TextView mRemainedCharacterLabel;
    private Button mSubmitButton;
    private Button mDeleteReviewButton;
    /** Requests of the last submit still to succeed before the screen closes. */
    private int mPendingSubmits;

    PreferencesManager mPreferencesManager = MyitApplication.getPreferencesManager();

    public SubmitRatingFragment() { }

    /**
     * Edit-mode factory: the parcel carries the current rating, headline and body.
     */
    public static Fragment newInstance(String serviceId, SubmitRatingData submitRatingData) {
        SubmitRatingFragment fragment = new SubmitRatingFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_SERVICE_ID, serviceId);
        args.putParcelable(BUNDLE_SUBMIT_RATING_DATA, submitRatingData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * New-review factory: without the parcel, init hides delete and starts with submit disabled.
     */
    public static SubmitRatingFragment newInstance(String serviceId) {
        SubmitRatingFragment fragment = new SubmitRatingFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_SERVICE_ID, serviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServiceId = getArguments().getString(BUNDLE_SERVICE_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submit_rating, container, Boolean.FALSE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDataProvider = DataProviderFactory.create();
        mRatingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        mReviewHeadlineText = (EditText) view.findViewById(R.id.review_headline);
        mReviewBodyText = (EditText) view.findViewById(R.id.review_body);
        mRemainedCharacterLabel = (TextView) view.findViewById(R.id.character_remained_label);
        mSubmitButton = (Button) view.findViewById(R.id.submit_button);
        mDeleteReviewButton = (Button) view.findViewById(R.id.delete_review_button);

        init();
    }

    /**
     * No loading dialog is shown here; success closes the screen with RESULT_OK, and failure logs
     * and shows a toast.
     */
    private void deleteReview(String reviewId) {
        mDataProvider.deleteReview(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (!isAdded()) return;

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.e(LOG_TAG, "failed to delete review");
                // The error is logged before the isAdded guard, so it is recorded even after the
                // fragment has been detached.
                if (!isAdded()) return;

                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }, reviewId);
    }

    private void initDeleteButton(){
        Boolean isDeleteButtonActive = false;
        if(mReviewBodyText.getText().length()>0){
            isDeleteButtonActive = true;
        }
        // Visibility depends on the body text already set by init, so a prefilled review with an
        // empty body hides the button even though init showed it just before.
        mDeleteReviewButton.setVisibility(!isDeleteButtonActive ? View.GONE : View.VISIBLE);
        mDeleteReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review id is looked up on every click by service id and user login, and the
                // confirmation dialog appears only after that lookup succeeds.
                mDataProvider.getReviews(new DataListener<Reviews>() {
                    @Override
                    public void onSuccess(final Reviews reviews) {
                        // A null or empty list ends the click silently, with no dialog shown.
                        if (reviews.getReviews() == null || reviews.getReviews().isEmpty()) return;
                        new AlertDialog.Builder(mActivity)
                                .setMessage(mActivity.getString(R.string.are_you_sure_delete_review))
                                .setPositiveButton(mActivity.getString(R.string.review_button_delete),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Deletes the first review returned for this service
                                                // and user.
                                                deleteReview(reviews.getReviews().get(0).getId());
                                            }
                                        })
                                .setNegativeButton(mActivity.getString(R.string.dialog_cancel), null)
                                .show();
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        // A failed lookup is only logged, and the user sees no feedback.
                        Log.e(LOG_TAG, "failed to delete review");
                    }
                }, mServiceId, mPreferencesManager.getUserLogin());
            }
        });
    }

    private void init() {
        // This is null when the fragment was made through the one-argument newInstance.
        SubmitRatingData submitRatingData = getArguments().getParcelable(BUNDLE_SUBMIT_RATING_DATA);

        if (submitRatingData != null) {
           // The stored rating is a fraction of five stars: 0.8 becomes 4 stars here, and
           // submitReview divides by 5 on the way back.
           mRatingBar.setRating(submitRatingData.getRating() * 5);
            mReviewHeadlineText.setText(submitRatingData.getTitle());
            mReviewBodyText.setText(submitRatingData.getBody());

            mDeleteReviewButton.setVisibility(View.VISIBLE);
            // Called after the body text is set, because it reads the body length.
            initDeleteButton();
        } else {
            mDeleteReviewButton.setVisibility(View.GONE);
        }

        mRemainedCharacterLabel.setText(getString(R.string.remained_characters, 0));

        // Submit starts disabled for a new review or a stored rating of zero; otherwise its state
        // is not changed here.
        if (submitRatingData == null || submitRatingData.getRating() == 0f) {
            mSubmitButton.setEnabled(Boolean.FALSE);
        }

        // Any rating change re-checks the submit rule.
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                updateSubmitButton();
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReview();
            }
        });

        mReviewBodyText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* nothing */}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { /* nothing */ }

            @Override
            public void afterTextChanged(Editable s) {
                // Counted after every edit, and it feeds both the label and the submit rule.
                int length = s.toString().length();
                mRemainedCharacterLabel.setText(getString(R.string.remained_characters, length));
                updateSubmitButton();
            }
        });
    }

    private void updateSubmitButton() {
        int bodyLength = mReviewBodyText.getText().length();
        // All three conditions must hold: for example 3 stars with 999 characters enables submit,
        // while 1000 characters or 0 stars disables it.
        boolean enabled = mRatingBar.getRating() > 0 && bodyLength > 0 && bodyLength < 1000;
        mSubmitButton.setEnabled(enabled);
    }

    private void submitReview() {
        showSubmittingDialog();
        // The count is set before either request starts, so even a callback delivered at once sees
        // both requests as pending.
        mPendingSubmits = 2;
        // Converted back to a fraction of five stars: 4 stars gives 0.8, and 3.5 gives 0.7.
        Rating rating = new Rating(mServiceId, mRatingBar.getRating() / 5d);
        // Rating and review are two separate requests started together. The screen closes once
        // both have succeeded, or when the rating fails; a failed review shows an error and keeps
        // the screen open with its text.
        mDataProvider.submitRating(new DataListener<JsonContainer>() {
            @Override
            public void onSuccess(JsonContainer response) {
                if (!isAdded()) return;

                // The result is set before the count check, so RESULT_OK is already in place when
                // the rating succeeds, whatever the review does later.
                getActivity().setResult(Activity.RESULT_OK);
                if (--mPendingSubmits > 0) return;
                hideSubmittingDialog();
                getActivity().finish();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.e(LOG_TAG, "Submit rating failed");
                if (!isAdded()) return;

                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                // A failed rating closes the screen after the toast.
                getActivity().finish();
            }
        }, rating, mPreferencesManager.getUserLogin());

        String title = mReviewHeadlineText.getText().toString();
        String body = mReviewBodyText.getText().toString();

        // Fall back to a star-count headline when none was entered
        if (title == null || title.length() == 0){
            // The float rating is truncated, so 3.5 stars gives 3; the value picks the plural form
            // and is also its format argument.
            int stars = (int)mRatingBar.getRating();
            title = getResources().getQuantityString(R.plurals.profile_review_timeline_stars, stars, stars);
        }

        Review review = new Review(mServiceId, title, body);
        mDataProvider.submitReview(new DataListener<JsonContainer>() {
            @Override
            public void onSuccess(JsonContainer response) {
                // isAdded is checked first, so a detached fragment skips the decrement as well.
                if (!isAdded() || --mPendingSubmits > 0) return;

                hideSubmittingDialog();
                getActivity().finish();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.e(LOG_TAG, "Submit review failed");
                if (!isAdded()) return;

                // A failed review leaves the count unchanged, so a later rating success cannot
                // close the screen.
                hideSubmittingDialog();
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }, review, mPreferencesManager.getUserLogin());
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
