/*
 * Shows one survey as either a rating screen or a completed screen, chosen by the completed flag
 * of a SurveyResponse, and submits the chosen rating through a DataProvider. On first launch it
 * reads ids and options from intent extras and loads the response asynchronously. After recreation
 * it rebuilds the screen from the saved response and the saved rating state instead of loading
 * again. The options-menu send item is enabled once a smile is picked and hidden once the survey
 * counts as rated. Each exit path, submission and load result is reported to SurveyAnalytics.
 */
package com.zaldetra.myit.survey;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.survey.SurveyAnalytics;
import com.zaldetra.myit.components.survey.SurveyData;
import com.zaldetra.myit.components.survey.SurveyRating;
import com.zaldetra.myit.components.survey.SurveyRatingCompletedStub;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.request.SurveyRequest;
import com.zaldetra.myit.data.model.response.SurveyResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SurveyActivity extends AppCompatActivity implements SurveyRating.SurveyViewResult {

    public static final String TAG = "SurveyActivity";
    /**
     * Keys shared by intent extras and the saved-state bundle, so onCreate reads both sources with
     * the same constants; the provider source name instead uses the literal key
     * "providerSourceName" in both places.
     */
    public static final String SURVEY_DATA_KEY = "surveyData@333";
    public static final String LAUNCHED_ITEM_KEY = "launchedItem@333";
    public static final String RESPONSE_ITEM_KEY = "responceItem@333";
    public static final String USER_DATA_ITEM_KEY = "userDataItem@333";
    public static final String ITEM_ID_KEY = "itemid@333";
    public static final String NOTIFICATION_ID_KEY = "notification@333";
    public static final String LAUNCHED_FROM_KEY = "launchedFrom@333";

    /**
     * Rating labels in order, so RATE_1 is position 0 and RATE_5 is position 4 in both mapping
     * methods at the end of the class.
     */
    public static final int RATE_1 = R.string.rate1;
    public static final int RATE_2 = R.string.rate2;
    public static final int RATE_3 = R.string.rate3;
    public static final int RATE_4 = R.string.rate4;
    public static final int RATE_5 = R.string.rate5;

    private SurveyAnalytics mSurveyAnalytics;
    private SurveyRatingCompletedStub mSurveyRatingCompletedStub;
    private SurveyRating mSurveyRating;
    private SurveyRating.SurveyRatingUserDataState mSurveyRatingUserDataState;
    private DataProvider mDataProvider;
    private SurveyResponse mSurveyResponse;
    private MenuItem mSendMenuItem;

    /**
     * Set only after a successful submit; while false, leaving the screen logs a rejection.
     */
    private boolean mSurveyRated;
    private boolean mSmileChosen;

    /**
     * These defaults are used whenever the matching extra is absent on first launch; after
     * recreation they are replaced by whatever was saved, which may be null.
     */
    private String mItemId = "tempItemId331123";
    private String mNotificationId = "notificationId331123";
    private String mProviderSourceName;
    /**
     * Used as an index into SurveyAnalytics.LaunchedFrom.values(), so it must be a valid ordinal;
     * when no extra is given it stays 0.
     */
    private int mLaunchedFrom;
    private SurveyData mSurveyData;
    private String mLaunchedSmile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so that the views created afterwards
        // pick it up; tablets keep the manifest theme.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);

        invalidateOptionsMenu();
        // Disable screen rotation for survey screen
        RotationLocker.lock(this);

        setContentView(R.layout.activity_survey);

        ToolbarHelper.setToolbarWithUpButton(this);

        mDataProvider = DataProviderFactory.create();

        // A null bundle means a fresh launch, so the response is fetched; otherwise everything,
        // including the response, comes from the bundle and no network load happens.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra("providerSourceName")) {
                mProviderSourceName = getIntent().getExtras().getString("providerSourceName");
            }
            if (getIntent().hasExtra(ITEM_ID_KEY)) {
                mItemId = getIntent().getExtras().getString(ITEM_ID_KEY);
            }
            if (getIntent().hasExtra(NOTIFICATION_ID_KEY)) {
                mNotificationId = getIntent().getExtras().getString(NOTIFICATION_ID_KEY);
            }
            if (getIntent().hasExtra(LAUNCHED_FROM_KEY)) {
                mLaunchedFrom = getIntent().getExtras().getInt(LAUNCHED_FROM_KEY);
            }
            if (getIntent().hasExtra(SURVEY_DATA_KEY)) {
                mSurveyData = (SurveyData) getIntent().getExtras().getSerializable(SURVEY_DATA_KEY);
            }
            if (getIntent().hasExtra(LAUNCHED_ITEM_KEY)) {
                mLaunchedSmile = getIntent().getExtras().getString(LAUNCHED_ITEM_KEY);
            }
            loadSurvey();
        } else {
            mProviderSourceName = savedInstanceState.getString("providerSourceName");
            mItemId =  savedInstanceState.getString(ITEM_ID_KEY);
            mNotificationId = savedInstanceState.getString(NOTIFICATION_ID_KEY);
            mLaunchedFrom = savedInstanceState.getInt(LAUNCHED_FROM_KEY);
            mSurveyData = (SurveyData) savedInstanceState.getSerializable(SURVEY_DATA_KEY);
            mLaunchedSmile = savedInstanceState.getString(LAUNCHED_ITEM_KEY);
            // Can be null if the activity was recreated before the load returned, in which case
            // restoreSurvey shows the error and finishes.
            mSurveyResponse = (SurveyResponse) savedInstanceState.getSerializable(RESPONSE_ITEM_KEY);
            mSurveyRatingUserDataState = (SurveyRating.SurveyRatingUserDataState) savedInstanceState.getSerializable(USER_DATA_ITEM_KEY);
            restoreSurvey(mSurveyResponse);
        }
        mSurveyAnalytics = new SurveyAnalytics(SurveyAnalytics.LaunchedFrom.values()[mLaunchedFrom]);
        // Runs on every creation, including recreation after a state save.
        markReadNotification();

    }

    /**
     * Null response means nothing can be shown, so the error path finishes the activity.
     */
    private void restoreSurvey(SurveyResponse surveyResponse) {
        if (surveyResponse == null) {
            showError();
            return;
        }
        // A completed survey must carry a rate that matches one of the five labels; null gives -1
        // and an unknown string gives -2, and both lead to the error.
        if (surveyResponse.completed)  {
            int position = getSurveyPositionFromString (surveyResponse.rate);
            if (position < 0) {
                showError();
                finish();
                return;
            }
            showCompletedScreen(surveyResponse, position);
        } else {
            // Here a launched smile that does not match a label just yields a negative position,
            // and the rating screen opens with nothing preselected.
            showRateScreen(surveyResponse, getSurveyPositionFromString(mLaunchedSmile));
        }
    }

    private void loadSurvey () {
        mDataProvider.getSurveyById (new DataListener<SurveyResponse>() {
            @Override
            public void onSuccess(@Nullable SurveyResponse data) {
                mSurveyResponse = data;
                // Analytics gets a placeholder SurveyData; the completed flag is false when the
                // provider returns null.
                mSurveyAnalytics.logSurveyLoaded(new SurveyData(-1, "", ""), mSurveyResponse != null && mSurveyResponse.completed);
                restoreSurvey(data);
            }

            @Override
            public void onError(@NonNull ErrorCode code) {
                mSurveyAnalytics.logSurveyOpenFailed(new SurveyData(-1, "", ""));
                showError();
            }
        },mProviderSourceName, mItemId);
    }

    private void showCompletedScreen(SurveyResponse surveyResponse, int position) {

        mSurveyRatingCompletedStub = new SurveyRatingCompletedStub(new WeakReference<>(this), surveyResponse, position);
        if (mSendMenuItem != null) {
            mSendMenuItem.setVisible(false);
        }
    }

    /**
     * Saved user state wins over the launched smile, so a screen rebuilt after recreation keeps
     * what the user had entered rather than resetting to the smile from the intent.
     */
    private void showRateScreen(SurveyResponse surveyResponse, int position) {
        mSurveyRating = new SurveyRating(new WeakReference<>(this) , surveyResponse);
        if (mSurveyRatingUserDataState != null) {
            mSurveyRating.setUserDataState(mSurveyRatingUserDataState);
        } else if (position >= 0) {
            mSurveyRating.setActiveOption(position);
        }
        restoreUI();
    }

    /**
     * Skips the work once the activity is going away, since it may run from a delayed Handler
     * post; the send view is recolored only when it is a TextView.
     */
    private void setColor(int color) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        View view = findViewById(R.id.send);
        if (view != null && view instanceof TextView) {
            TextView nextSubmitButton = (TextView) view;
            nextSubmitButton.setTextColor(color);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_send, menu);
        mSendMenuItem = menu.findItem(R.id.send);
        mSendMenuItem.setEnabled(mSmileChosen);
        // Rated when mSurveyData is set or the response is completed; e.g. null data with an
        // incomplete response gives false, so the send item stays visible.
        boolean surveyIsRated = !(mSurveyData == null && ((mSurveyResponse == null) || !mSurveyResponse.completed));
        mSendMenuItem.setVisible(!surveyIsRated);
        // The color is applied 100 ms later, reading the item's enabled state at that moment:
        // white when enabled, gray otherwise.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSendMenuItem.isEnabled()) {
                    setColor(Color.WHITE);
                } else {
                    setColor(Color.GRAY);
                }
            }
        }, 100);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("providerSourceName", mProviderSourceName);
        outState.putString(ITEM_ID_KEY, mItemId);
        outState.putString(NOTIFICATION_ID_KEY, mNotificationId);
        outState.putInt(LAUNCHED_FROM_KEY, mLaunchedFrom);
        outState.putSerializable(SURVEY_DATA_KEY, mSurveyData);
        outState.putSerializable(LAUNCHED_ITEM_KEY, mLaunchedSmile);
        outState.putSerializable(RESPONSE_ITEM_KEY, mSurveyResponse);
        // Takes a fresh snapshot from the live rating view; without one, the state restored
        // earlier is saved again unchanged.
        if (mSurveyRating != null) {
            mSurveyRatingUserDataState = mSurveyRating.getUserDataState();
        }
        outState.putSerializable(USER_DATA_ITEM_KEY, mSurveyRatingUserDataState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }

    private void restoreUI() {
        if (mSurveyData != null) {
            mSurveyRating.restoreCompletedSurveyContainer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button logs a rejection with rating -1 whether or not a smile was picked,
            // unlike onBackPressed.
            if (!mSurveyRated) {
                SurveyData surveyData = new SurveyData(-1, null, null);
                mSurveyAnalytics.logSurveyRejected(surveyData);
            }
            finish();
            return true;
        } else if (item.getItemId() == R.id.send) {
            // A negative selection means no option is chosen, so a toast is shown and nothing is
            // sent.
            if (mSurveyRating.getSelectedItem() < 0) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.survey_empty_rate_error), Toast.LENGTH_LONG);
                toast.show();
                return true;
            }
            mSurveyRating.performSurvey();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSendPressed(SurveyData surveyData) {
        // submitSurvey reads mSurveyData, so it has to be stored first.
        mSurveyData = surveyData;
        submitSurvey();
    }

    @Override
    public void onSmileSelected () {
        // If the menu is not created yet, onCreateOptionsMenu later reads this flag to enable the
        // send item.
        mSmileChosen = true;
        if (mSendMenuItem != null ) {
            mSendMenuItem.setEnabled(mSmileChosen);
            setColor(Color.WHITE);
        }
    }

    private void submitSurvey() {

        // Turns the position back into label text, e.g. 2 becomes the RATE_3 string; an
        // out-of-range value sends an empty string.
        String ratingValue = getSurveyPositionFromInt (mSurveyData.ratingValue);
        SurveyRequest surveyRequest = new SurveyRequest(ratingValue, mSurveyData.commentValue);
        mDataProvider.submitSurvey(new DataListener<SurveyResponse>() {
            @Override
            public void onSuccess(@Nullable SurveyResponse data) {
                // Success dismisses the notification, hides the form and the send item, and flags
                // the activity feed and its notifications for refresh.
                dismissNotification();
                mSurveyAnalytics.logSurveyCompleted(mSurveyData);
                mSurveyRating.hideSurveyContainer();
                mSendMenuItem.setVisible(false);
                mSurveyRated = true;
                DataProviderState.getInstance().activityFeedNotificationNeedUpdate(true);
                DataProviderState.getInstance().activityFeedNeedUpdate(true);
            }

            @Override
            public void onError(@NonNull ErrorCode code) {
                // A failure is only logged; the form and send item stay, so the user can send
                // again.
                mSurveyAnalytics.logSurveySubmitFailed(mSurveyData);
            }
        }, mProviderSourceName, mItemId, surveyRequest);
    }

    private void dismissNotification() {
        // A null id can come back from a saved bundle and an empty one is skipped, so neither
        // reaches the provider.
        if (mNotificationId != null && !mNotificationId.isEmpty()) {
            mDataProvider.dismissNotification(new DataListener<Void>() {
                @Override
                public void onSuccess(@Nullable Void data) {
                }

                @Override
                public void onError(@NonNull ErrorCode code) {

                }
            }, mNotificationId);
        }
    }

    private void markReadNotification() {

        // Always a one-element list; when no extra was given it holds the default id. Both
        // callbacks ignore the result.
        ArrayList <String> ids = new ArrayList<>();
        ids.add(mNotificationId);

        mDataProvider.markNotificationsAsRead(new DataListener<Void>() {
            @Override
            public void onSuccess(@Nullable Void data) {
            }

            @Override
            public void onError(@NonNull ErrorCode code) {
            }
        }, ids);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity; the rejection is still logged afterwards,
        // with 1 when a smile was chosen and -1 otherwise.
        super.onBackPressed();
        if (mSurveyRated) {
            return;
        }
        int rateStatus = mSmileChosen ? 1 : -1;
        SurveyData surveyData = new SurveyData(rateStatus, "", null);
        mSurveyAnalytics.logSurveyRejected(surveyData);
    }

    public  void showError() {
        // Public so other code holding this activity can trigger the same unavailable message and
        // close.
        ErrorHandler.surveyUnavailable(this);
        finish();
    }

    // mapping rate string resources to positions of rates
    public int getSurveyPositionFromString (String rateValue){

        // Returns 0 to 4 for a matching label, -1 for null and -2 for any other text; matching is
        // exact equality against the label text of the current resources.
        if (rateValue == null) {
            return -1;
        }

         String rate1 =getResources().getString (RATE_1);
         String rate2 =getResources().getString (RATE_2);
         String rate3 =getResources().getString (RATE_3);
         String rate4 =getResources().getString (RATE_4);
         String rate5 =getResources().getString (RATE_5);

        if (rateValue.equals(rate1)) {
            return 0;
        } else if (rateValue.equals(rate2)) {
            return 1;
        } else if (rateValue.equals(rate3)) {
            return 2;
        } else if (rateValue.equals(rate4)) {
            return 3;
        } else if (rateValue.equals(rate5)) {
            return 4;
        } else {
            return -2;
        }
    }

    // mapping positions of rates to string resources
    public String getSurveyPositionFromInt (int rateValue){

        // Inverse of getSurveyPositionFromString for 0 to 4; any other value gives an empty string
        // rather than failing.
        switch (rateValue) {
            case 0:
                return getResources().getString (RATE_1);
            case 1:
                return getResources().getString (RATE_2);
            case 2:
                return getResources().getString (RATE_3);
            case 3:
                return getResources().getString (RATE_4);
            case 4:
                return getResources().getString (RATE_5);
            default:
                return "";
        }
    }
}
