/*
 * Loads the ratings and reviews state of one catalog item and, when a request for it exists, shows
 * an info alert with the date of the latest completed or closed request. Unless the user dismissed
 * that alert for the item earlier, the alert also invites a rating: its close button records the
 * dismissal in preferences and tapping it opens SubmitRatingActivity. initAlerts must run first,
 * because it stores the fragment that every alert and callback uses. onRatingSubmitted then
 * replaces the alert with a thanks message, and hideSituationAlert hides whichever alert is
 * current.
 */
package com.zaldetra.myit.unifiedcatalog.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.MySbeRequestData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.MySbeRequestStatus;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.MySbeRequests;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RatingsAndReviewsResult;
import com.zaldetra.myit.unifiedcatalog.activity.SubmitRatingActivity;
import com.zaldetra.myit.unifiedcatalog.data.SubmitRatingData;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.PreferencesManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SituationalAlertsController {
    private static final String LOG_TAG = "SituationalAlertsController";

    private final Context mContext;
    private final PreferencesManager mPreferencesManager;
    /**
     * The alert in use, replaced on each load and on rating submit; null until the first one is
     * created.
     */
    private SituationalAlert mSituationalAlert;
    private Fragment mFragment;
    /**
     * Medium date style of the default locale, used to reformat request start times.
     */
    private final DateFormat mDateFormatter;

    public SituationalAlertsController(View view) {
        mContext = view.getContext();
        mPreferencesManager = MyitApplication.getPreferencesManager();
        mDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    /**
     * Results arrive in the listener built by makeRequest; the fragment stored here is the one
     * later cast back to UnifiedCatalogProfileFragment.
     */
    public void initAlerts(DataProvider dataProvider, UnifiedCatalogProfileFragment fragment, String itemId) {
        mFragment = fragment;
        makeRequest(dataProvider, itemId);
    }

    private void makeRequest(DataProvider dataProvider, final String itemId) {
        dataProvider.reviewsAndRatings(new DataListener<RatingsAndReviewsResult>() {
            @Override
            public void onSuccess(RatingsAndReviewsResult ratingsAndReviewsResult) {
                // ignore results arriving after the fragment was detached
                if (!mFragment.isAdded()) {
                    return;
                }
                // REQUEST_WAS_NOT_SUBMITTED ends here with no alert; both rating statuses first
                // hand the current rating and review to the fragment, and any other status throws.
                switch (ratingsAndReviewsResult.getStatus()) {
                    case REQUEST_WAS_NOT_SUBMITTED:
                        return;
                    case RATING_WAS_NOT_SUBMITTED:
                    case RATING_WAS_SUBMITTED:
                        ((UnifiedCatalogProfileFragment) mFragment).setMyRatingReview(
                                ratingsAndReviewsResult.mRatings.getCurrentRating(),
                                ratingsAndReviewsResult.mReviews.getCurrentReview());
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown: " + ratingsAndReviewsResult);
                }

                // A stored dismissal for this item chooses between a plain alert with only a close
                // button and one that also offers rating.
                boolean wasDismissed = mPreferencesManager.situationalAlertDismissed(itemId);

                mSituationalAlert = createInfoSituationalAlert();
                boolean isRating = true;
                if (wasDismissed) {
                    isRating = false;
                    initRequestedSituationalAlert();
                    mSituationalAlert.show();
                } else {
                    initRequestedWithRatingsSituationalAlert(itemId);
                    mSituationalAlert.show();
                }
                // The tap-to-rate line is added only when the rating branch was taken and no
                // rating was submitted yet; with RATING_WAS_SUBMITTED only the request date is
                // shown.
                setDateText(ratingsAndReviewsResult.getSbeRequests(), isRating
                        && ratingsAndReviewsResult.getStatus() == RatingsAndReviewsResult.Status.RATING_WAS_NOT_SUBMITTED);
            }

            @Override
            public void onError(ErrorCode code) {
                // ignore errors arriving after the fragment was detached
                if (!mFragment.isAdded()) {
                    return;
                }
                Log.e(LOG_TAG, "Failed to receive info about requests and ratings");
            }
        }, itemId, mPreferencesManager.getUserLogin());
    }

    /**
     * Sets last request date
     *
     * @param requests {@link MySbeRequests}
     */
    private void setDateText(MySbeRequests requests, boolean isRatingMessage) {
        // No message is added when no request is completed or closed.
        MySbeRequestData request = findLastRequestedRequest(requests.getData());
        if (request != null) {
            // Starts from the raw start time string; if ISO 8601 parsing succeeds it is replaced
            // by the formatted date, and on a parse error the raw text is kept and the error
            // logged.
            String myRequestMessage = mContext.getString(R.string.already_requested, request.getStartTime());
            try {
                Date date = DateUtil.ISO8601.toCalendar(request.getStartTime()).getTime();
                myRequestMessage = mContext.getString(R.string.already_requested, mDateFormatter.format(date));
            } catch (ParseException e) {
                Log.e(LOG_TAG, "Unable to parse date: " + request.getStartTime());
            }
            if (isRatingMessage) {
                String tapTheRated = mFragment.getString(R.string.tap_to_rate_this);
                // The rating prompt comes first, then a line break, then the request date message.
                String message = tapTheRated.concat("\n").concat(myRequestMessage);
                mSituationalAlert.addMessage(message);
            } else {
                mSituationalAlert.addMessage(myRequestMessage);
            }
        }
    }

    /**
     * Sorts the given list in place, newest first, and returns the first completed or closed
     * request, or null. For requests started on days 3, 2 and 1 with statuses open, closed and
     * completed, it returns the day-2 request.
     */
    private MySbeRequestData findLastRequestedRequest(List<MySbeRequestData> requestsList) {
        sortMyRequestsByDate(requestsList);

        for (MySbeRequestData request : requestsList) {
            MySbeRequestStatus status = request.getStatus();
            if (status == MySbeRequestStatus.COMPLETED || status == MySbeRequestStatus.CLOSED) {
                return request;
            }
        }

        return null;
    }

    private void sortMyRequestsByDate(List<MySbeRequestData> requestsList) {
        Collections.sort(requestsList, new Comparator<MySbeRequestData>() {
            @Override
            public int compare(MySbeRequestData lhs, MySbeRequestData rhs) {
                // A null entry or missing start time counts as the current time, so it sorts ahead
                // of dated requests; if the left date fails to parse, the right one is not parsed
                // either and both keep the current time taken at the start of the comparison.
                Date dateL = new Date();
                Date dateR = new Date();
                try {
                    if (lhs != null && lhs.getStartTime() != null) {
                        dateL = DateUtil.ISO8601.toCalendar(lhs.getStartTime()).getTime();
                    }
                    if (rhs != null && rhs.getStartTime() != null) {
                        dateR = DateUtil.ISO8601.toCalendar(rhs.getStartTime()).getTime();
                    }
                } catch (ParseException e) {
                    Log.e(LOG_TAG, "Compare failed, unable to parse date: "
                            + (lhs != null ? lhs.getStartTime() : null) + ", "
                            + (rhs != null ? rhs.getStartTime() : null));
                }
                // Comparing right against left orders the list by descending start time.
                return dateR.compareTo(dateL);
            }
        });
    }

    /**
     * Needs initAlerts first, since the alert is built on the stored fragment's activity.
     */
    public void onRatingSubmitted() {
        mSituationalAlert = createRatingsSubmitAlert();
        initThanksSituationalAlert();
        mSituationalAlert.show();
    }

    private SituationalAlert createInfoSituationalAlert() {
        SituationalAlert situationalAlert = new SituationalAlert((AppCompatActivity) mFragment.getActivity(),
                R.id.content_view, R.drawable.situational_alert_info_transition);

        situationalAlert.addDuration(SituationalAlertDuration.INFINITE)
                .addIcon(R.drawable.ic_alert_info);

        return situationalAlert;
    }

    /**
     * Uses the success transition with the info icon; initThanksSituationalAlert then adds a LONG
     * duration, the thanks message and the success icon.
     */
    private SituationalAlert createRatingsSubmitAlert() {
        SituationalAlert situationalAlert = new SituationalAlert((AppCompatActivity) mFragment.getActivity(),
                R.id.content_view, R.drawable.situational_alert_success_transition);

        situationalAlert.addDuration(SituationalAlertDuration.INFINITE)
                .addIcon(R.drawable.ic_alert_info);

        return situationalAlert;
    }

    private void initRequestedSituationalAlert() {
        // Plain variant: a close button only, with no dismissal recorded and no rating tap.
        mSituationalAlert.addActionButton(R.drawable.ic_close_white);
    }

    private void initRequestedWithRatingsSituationalAlert(final String itemId) {
        mSituationalAlert.addActionButton(R.drawable.ic_close_white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored per item, so the next load for this item takes the dismissed branch and
                // no longer offers rating.
                mPreferencesManager.situationalAlertDismissed(true, itemId);
            }
        }).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started for result from the fragment so the outcome is delivered to it; rating
                // data entered earlier is passed along when the fragment has any.
                Intent intent = new Intent(mFragment.getActivity(), SubmitRatingActivity.class);
                intent.putExtra("BUNDLE_SERVICE_ID", itemId);

                SubmitRatingData submitRatingData = ((UnifiedCatalogProfileFragment) mFragment).getMySubmitingData();
                if (submitRatingData != null) {
                    // pass the rating data entered before
                    intent.putExtra("BUNDLE_SUBMIT_RATING_DATA", submitRatingData);
                }
                mFragment.startActivityForResult(intent, 100);
            }
        });
    }

    private void initThanksSituationalAlert() {
        mSituationalAlert.addDuration(SituationalAlertDuration.LONG)
                .addMessage(mFragment.getString(R.string.thanks_you_for_review))
                .addActionButton(R.drawable.ic_close_white)
                .addIcon(R.drawable.ic_alert_success);
    }

    public void hideSituationAlert() {
        // Null until an alert has been created, in which case nothing is hidden.
        if (mSituationalAlert != null) {
            mSituationalAlert.hide();
        }
    }

}
