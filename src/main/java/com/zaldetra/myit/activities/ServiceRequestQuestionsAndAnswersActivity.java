/*
 * Shows one service request's details and its list of questions and answers. The data comes from
 * the content provider through cursor loaders when an ID is passed, and otherwise from JSON
 * strings in the intent. onCreate reads the extras or the saved state, then either starts loaders
 * or parses the JSON. The loader callbacks fill the label/value rows and record the status, the
 * service request definition (SRD) ID and whether that definition exists locally. Because the
 * options menu and the loads can finish in either order, both sides store flags and call the same
 * setup methods to decide whether cancel, reopen and request again are visible. Request again
 * opens the creation screen with a map of the current answers and reports its success to this
 * screen's caller.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ServiceRequestAnswersJsonArrayAdapter;
import com.zaldetra.myit.adapters.ServiceRequestQuestionsAndAnswersCursorAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.response.SRReopenResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.datamodels.BaseDataLoader;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.RequestActionsUtils;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as its own LoaderCallbacks; up to three cursor loaders share onCreateLoader, onLoadFinished
 * and onLoaderReset, which tell them apart only by the loader ID fields below.
 */
public class ServiceRequestQuestionsAndAnswersActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Result code set on this activity when the request-again screen returns RESULT_OK, so the
     * caller can tell a new request was created.
     */
    public static final  int    SR_REQUEST_AGAIN_RESULT = 7;
    /**
     * Request code passed to startActivityForResult; onActivityResult reacts only to results
     * carrying this code.
     */
    private static final int    REQUEST_AGAIN_CODE      = 10;
    /**
     * JSON array of answers from the intent or saved state; it is parsed only when no ID was
     * supplied.
     */
    private              String answers;
    /**
     * Starting values are placeholders; onCreate replaces all three loader IDs with generator
     * values before any loader starts.
     */
    private              int    serviceRequestLoaderId  = 0;
    private              int    serviceRequestQuestionsAndAnswersLoaderId = 1;
    private int             serviceRequestDefinitionLoaderId = 0;
    /**
     * Service request ID; when it is null the screen runs from JSON instead of loaders, and it is
     * the selection argument for two of the queries.
     */
    private String          id;
    /**
     * JSON object string for the request, read only in the JSON path.
     */
    private String          serviceRequest;
    /**
     * The TextViews come in label/value pairs, and each pair is made visible only when its value
     * exists.
     */
    private TextView        submittedLabelTextView;
    private TextView        submittedTextView;
    private TextView        modifiedLabelTextView;
    private TextView        modifiedTextView;
    private TextView        requiredDateLabelTextView;
    private TextView        requiredDateTextView;
    private TextView        expectedDateLabelTextView;
    private TextView        expectedDateTextView;
    private TextView        requestedByLabelTextView;
    private TextView        requestedForLabelTextView;
    private TextView        requestedByTextView;
    private TextView        requestedForTextView;
    private TextView        companyLabelTextView;
    private TextView        companyTextView;
    private TextView        phoneLabelTextView;
    private TextView        phoneTextView;
    private TextView        emailLabelTextView;
    private TextView        emailTextView;
    private TextView        turnaroundTimeLabelTextView;
    private TextView        turnAroundTimeTextView;
    private ListView        listView;
    /**
     * Cursor adapter used only in the ID path; the JSON array adapter below is used only in the
     * JSON path, and each replaces the list's adapter.
     */
    private ServiceRequestQuestionsAndAnswersCursorAdapter adapter;
    private ServiceRequestAnswersJsonArrayAdapter          jsonAdapter;
    /**
     * Keys shared by the intent extras and the saved-state bundle.
     */
    public static final  String SERVICE_REQUEST                = "SERVICE_REQUEST";
    public static final  String SERVICE_REQUEST_ANSWERS        = "SERVICE_REQUEST_ANSWERS";
    public static final  String ID                             = "ID";
    public static final  String SRD_AVAILABLE                  = "SRD_AVAILABLE";
    public static final  String CANCEL_ENABLED_MODE            = "CANCEL_ENABLED_MODE";
    public static final  String REQUEST_AGAIN_ENABLED_MODE     = "REQUEST_AGAIN_ENABLED_MODE";
    public static final  String REOPEN_ENABLED_MODE            = "REOPEN_ENABLED_MODE";
    public static final  String FEED_ITEM_ID                   = "FEED_ITEM_ID";
    /**
     * Unit code that selects hours for the turnaround text; 500 selects minutes and every other
     * code is shown as days.
     */
    private final static int    HOURS_UNIT                     = 1000;
    /**
     * Null until the service request row loads; while it is null setupReopenMenuItem leaves the
     * reopen item untouched.
     */
    private Integer statusValue                                = null;
    /**
     * Remembers the cancel visibility derived from status, so onCreateOptionsMenu can apply it if
     * the menu is built after the load.
     */
    private boolean cancelMenuItemVisible                      = true;
    /**
     * The three mode flags default to true and are only lowered by extras or saved state.
     */
    private boolean isCancelEnabledMode                        = true;
    private boolean isRequestAgainEnabledMode                  = true;
    private boolean isReopenEnabledMode                        = true;
    /**
     * Null until onCreateOptionsMenu runs, which is why every setup path checks them for null.
     */
    private MenuItem        cancelMenuItem;
    private MenuItem        menuRequestAgain;
    private MenuItem        menuReopen;
    /**
     * Read from extras, then overwritten by the JSON request in the JSON path; passed on to
     * cancel, reopen and request again.
     */
    private String          providerSourceName;
    /**
     * Taken from the SRDID column or the JSON "srdId" key; it is the selection argument of the
     * definition loader and the "srd_id" extra for request again.
     */
    private String          srdId;
    /**
     * Three states: null means not yet known and keeps request again hidden, while true or false
     * come from the definition loader or a missing srdId.
     */
    private Boolean         isSrdAvailable;
    /**
     * Passed only to the cancel dialog.
     */
    private String feedItemId;
    /**
     * Answers keyed by question ID, built from the cursor or the JSON, and sent as the "qa_map"
     * extra for request again.
     */
    private HashMap<String, ServiceRequestDefinitionAnswer> questionsAndAnswers;
    /**
     * Used only for profile lookups by login ID.
     */
    private DataProvider mDataProvider;


    /**
     * Order matters: the theme, then super, then state restore, loader IDs and the layout, and
     * only then loaders or JSON parsing that write into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is chosen before super.onCreate and setContentView so the layout inflates with
        // it.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);
        mDataProvider = DataProviderFactory.create();
        RotationLocker.lock(this);
        // On first launch the intent must carry an extras bundle, because recdBundle is
        // dereferenced without a null check.
        if (savedInstanceState == null) {
            Bundle recdBundle = getIntent().getExtras();
            providerSourceName = recdBundle.getString("providerSourceName");
            id = recdBundle.getString(ID);
            serviceRequest = recdBundle.getString(SERVICE_REQUEST);
            answers = recdBundle.getString(SERVICE_REQUEST_ANSWERS);
            // Each optional flag is overwritten only when its key is present, so a missing extra
            // keeps the default true.
            if (recdBundle.containsKey(CANCEL_ENABLED_MODE)) {
                isCancelEnabledMode = recdBundle.getBoolean(CANCEL_ENABLED_MODE);
            }
            if (getIntent().hasExtra(REQUEST_AGAIN_ENABLED_MODE)) {
                isRequestAgainEnabledMode = getIntent().getExtras().getBoolean(REQUEST_AGAIN_ENABLED_MODE);
            }
            if (getIntent().hasExtra(REOPEN_ENABLED_MODE)) {
                isReopenEnabledMode = getIntent().getExtras().getBoolean(REOPEN_ENABLED_MODE);
            }
            if (getIntent().hasExtra(FEED_ITEM_ID)) {
                feedItemId = getIntent().getExtras().getString(FEED_ITEM_ID);
            }
        } else {
            // The booleans are read without containsKey because onSaveInstanceState always writes
            // them.
            providerSourceName = savedInstanceState.getString("providerSourceName");
            id = savedInstanceState.getString(ID);
            serviceRequest = savedInstanceState.getString(SERVICE_REQUEST);
            answers = savedInstanceState.getString(SERVICE_REQUEST_ANSWERS);
            isCancelEnabledMode = savedInstanceState.getBoolean(CANCEL_ENABLED_MODE);
            isReopenEnabledMode = savedInstanceState.getBoolean(REOPEN_ENABLED_MODE);
            isRequestAgainEnabledMode = savedInstanceState.getBoolean(REQUEST_AGAIN_ENABLED_MODE);
            feedItemId = savedInstanceState.getString(FEED_ITEM_ID);
        }
        // New IDs are drawn from the shared generator on every creation in a fixed order: service
        // request, answers, definition.
        serviceRequestLoaderId = LoaderIdGenerator.getSingleton().getNextLoaderId();
        serviceRequestQuestionsAndAnswersLoaderId = LoaderIdGenerator.getSingleton().getNextLoaderId();
        serviceRequestDefinitionLoaderId = LoaderIdGenerator.getSingleton().getNextLoaderId();
        // The content view must be set before the findViewById calls below.
        setContentView(R.layout.activity_service_request_questions_and_answers);

        ToolbarHelper.setToolbarWithUpButton(this);
        submittedLabelTextView = ((TextView) findViewById(R.id.submittedLabelTextView));
        submittedTextView = ((TextView) findViewById(R.id.submittedTextView));
        modifiedLabelTextView = ((TextView) findViewById(R.id.modifiedLabelTextView));
        modifiedTextView = ((TextView) findViewById(R.id.modifiedTextView));
        requiredDateLabelTextView = ((TextView) findViewById(R.id.requiredDateLabelTextView));
        expectedDateLabelTextView = ((TextView) findViewById(R.id.expectedDateLabelTextView));
        requestedForLabelTextView = ((TextView) findViewById(R.id.requestedForLabelTextView));
        requestedByLabelTextView = ((TextView) findViewById(R.id.requestedByLabelTextView));
        companyLabelTextView = ((TextView) findViewById(R.id.companyLabelTextView));
        phoneLabelTextView = ((TextView) findViewById(R.id.phoneLabelTextView));
        emailLabelTextView = ((TextView) findViewById(R.id.emailLabelTextView));
        turnaroundTimeLabelTextView = ((TextView) findViewById(R.id.turnaroundTimeLabelTextView));
        requiredDateTextView = ((TextView) findViewById(R.id.requiredDateTextView));
        expectedDateTextView = ((TextView) findViewById(R.id.expectedDateTextView));
        requestedForTextView = ((TextView) findViewById(R.id.requestedForTextView));
        requestedByTextView = ((TextView) findViewById(R.id.requestedByTextView));
        companyTextView = ((TextView) findViewById(R.id.companyTextView));
        phoneTextView = ((TextView) findViewById(R.id.phoneTextView));
        emailTextView = ((TextView) findViewById(R.id.emailTextView));
        turnAroundTimeTextView = ((TextView) findViewById(R.id.turnaroundTimeTextView));
        listView = (ListView) findViewById( R.id.questionsAndAnswersListView );
        // With an ID, the request and answer loaders start now. The definition loader waits for
        // initSrdLoader, because its query needs srdId from the request row. The adapter starts
        // with no cursor and gets one through swapCursor.
        if ( id != null ) {
            getSupportLoaderManager().initLoader(serviceRequestLoaderId, null, this);
            getSupportLoaderManager().initLoader( serviceRequestQuestionsAndAnswersLoaderId, null, this );
            adapter = new ServiceRequestQuestionsAndAnswersCursorAdapter(this, null);
            listView.setAdapter(adapter);
        } else {
            // The request is parsed before the answers so that srdId is set and the definition
            // loader starts first.
            initializeServiceRequestFromJson();
            initializeAnswersFromJson();
        }
    }

    /**
     * Request again and reopen are hidden first, then shown by the setup methods only if the
     * loaders have already supplied what they need; later loads call the same methods.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.activity_service_request_details, menu );
        cancelMenuItem = menu.findItem(R.id.menu_cancel);
        // Cancel needs both the mode flag and the status-derived flag; a disabled mode hides it
        // whatever the status.
        if (isCancelEnabledMode) {
            cancelMenuItem.setVisible(cancelMenuItemVisible);
        } else {
            cancelMenuItem.setVisible(false);
        }

        menuRequestAgain = menu.findItem( R.id.menu_request_again );
        menuRequestAgain.setVisible(false);
        setupRequestAgainMenuItem();

        menuReopen = menu.findItem(R.id.menu_reopen);
        menuReopen.setVisible(false);
        setupReopenMenuItem();
        return true;
    }

    /**
     * Request again is visible only when the feature is allowed, the definition exists and the
     * mode is enabled. Nothing changes while availability is unknown or the menu has not been
     * built. The non-short-circuit & evaluates all three, and unboxing is safe after the null
     * check.
     */
    private void setupRequestAgainMenuItem(){
        if( isSrdAvailable != null && menuRequestAgain != null) {
            if (isRequestAgainAllowed() & isSrdAvailable & isRequestAgainEnabledMode) {
                menuRequestAgain.setVisible(true);
            } else {
                menuRequestAgain.setVisible(false);
            }
        }
    }
    /**
     * When reopen mode is disabled, the menu is missing or the status is unknown, the item keeps
     * the hidden state set in onCreateOptionsMenu.
     */
    private void setupReopenMenuItem(){
        if ( isReopenEnabledMode  && menuReopen != null && statusValue != null) {
            // reopen is offered only for status 6000
            if (statusValue == ServiceRequestDetailsActivity.CODE_STATUS_COMPLETE) {
                menuReopen.setVisible(true);
            } else {
                menuReopen.setVisible(false);
            }
        }
    }
    /**
     * The same feature check also decides whether onLoadFinished builds the answer map in the ID
     * path.
     */
    private boolean isRequestAgainAllowed(){
        return FeatureSettingsHelper.isRequestAgainFeatureAllowed();

    }

    /**
     * Reopens the request with the stored provider and request ID.
     */
    private void onMenuReopenClicked(){
        showReopenServiceRequestDialog(ServiceRequestQuestionsAndAnswersActivity.this, providerSourceName, id);
    }
    /**
     * Delegates to the details screen's shared cancel dialog, passing false and the feed item ID.
     */
    private void onMenuCancelClicked(){
        ServiceRequestDetailsActivity.showCancelServiceRequestDialog(ServiceRequestQuestionsAndAnswersActivity.this, false, providerSourceName, id, feedItemId);
    }

    /**
     * Opens the creation screen pre-filled with the definition ID and answer map; the menu item is
     * only shown when the feature is allowed, which matches when the ID path builds the map.
     */
    private void onMenuRequestAgainClicked(){
        Intent createServiceRequestIntent = new Intent(this, CreateServiceRequestActivity.class);
        createServiceRequestIntent.putExtra("providerSourceName", providerSourceName);
        createServiceRequestIntent.putExtra("srd_id", srdId);
        createServiceRequestIntent.putExtra("qa_map", questionsAndAnswers);
        startActivityForResult(createServiceRequestIntent, REQUEST_AGAIN_CODE);

    }

    /**
     * Shows the indeterminate progress, starts the asynchronous reopen, and sets the result at
     * once, before either callback runs. The result code is RESULT_FIRST_USER + 5, which is 1 + 5
     * = 6. It is set on the activity passed in, which is this activity at the only call.
     */
    public void showReopenServiceRequestDialog(Activity activity, String providerSourceName, String id) {
        setProgressBarIndeterminateVisibility(true);
        // Both callbacks hide the progress; only success hands the response to the shared reopen
        // handler.
        DataListener<SRReopenResponse> reopenListener = new DataListener<SRReopenResponse>() {
            @Override
            public void onSuccess(SRReopenResponse reopenResponse) {
                RequestActionsUtils.handleReopenResult(reopenResponse, ServiceRequestQuestionsAndAnswersActivity.this);
                setProgressBarIndeterminateVisibility(false);

            }

            @Override
            public void onError(ErrorCode error) {
                setProgressBarIndeterminateVisibility(false);
            }
        };
        RequestActionsUtils.reopen(reopenListener, providerSourceName, id, this);
        activity.setResult(Activity.RESULT_FIRST_USER + 5);
    }


    /**
     * Gives every answer a numeric "order" and sorts by it before binding the list.
     */
    private void initializeAnswersFromJson() {
        try {
            JSONArray answersJsonArray = new JSONArray(answers);
            ArrayList<JSONObject> sorted = new ArrayList<JSONObject>();
            for(int i =0; i<answersJsonArray.length(); i++){
                JSONObject jsonObject = answersJsonArray.getJSONObject(i);
                // An absent or JSON-null "order" becomes 0, so the comparator's getInt succeeds;
                // for orders [3, null, 1] the list becomes [0, 1, 3].
                if(jsonObject.has("order")) {
                    if(jsonObject.isNull("order")) {
                        jsonObject.put("order", 0);
                    }
                } else {
                    jsonObject.put("order", 0);
                }
                sorted.add(jsonObject);

            }
            // Collections.sort is stable, so answers with equal order keep their array order.
            Collections.sort( sorted, new AnswerComparator() );
            JSONArray sortedArray = new JSONArray(sorted);
            jsonAdapter = new ServiceRequestAnswersJsonArrayAdapter(this, R.layout.service_request_question_and_answer_list_item, sortedArray);
            listView.setAdapter(jsonAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The map is built from the original string, not from the sorted copy; only the order
        // inside the list differs.
        questionsAndAnswers = prepareAnswersForRequestAgain( answers );
    }
    /**
     * A null srdId settles availability as false at once, so request again stays hidden and no
     * definition query runs.
     */
    private void initSrdLoader(String srdId){
        if( srdId != null){
            getSupportLoaderManager().initLoader(serviceRequestDefinitionLoaderId, null, this);
        } else{
            isSrdAvailable = false;
        }

    }

    /**
     * createDate, modifiedDate, providerSourceName, srdId, turnaroundTime and turnaroundTimeUnits
     * are required keys. The first missing one throws, the catch below ends the method, and every
     * row after that point stays as the layout left it.
     */
    private void initializeServiceRequestFromJson() {
        try {
            JSONObject srObject = new JSONObject(serviceRequest);

            submittedLabelTextView.setVisibility(View.VISIBLE);
            submittedTextView.setVisibility(View.VISIBLE);
            // Dates are stored in seconds and converted to milliseconds, e.g. 1700 becomes
            // 1700000.
            submittedTextView.setText(DateUtil.getDateTimeString( srObject.getLong( "createDate" ) * 1000 ) );

            modifiedLabelTextView.setVisibility(View.VISIBLE);
            modifiedTextView.setVisibility(View.VISIBLE);
            modifiedTextView.setText(DateUtil.getDateTimeString( srObject.getLong( "modifiedDate" ) * 1000 ));

            // Overwrites the provider name read from the intent with the one in the request
            // itself.
            providerSourceName = srObject.getString("providerSourceName");
            srdId = srObject.getString( "srdId" );
            // The definition loader can only start here, once srdId is known.
            initSrdLoader(srdId);

            // Each optional field is shown only when its key exists and is not JSON null.
            if ( srObject.has( "dateRequired" ) && !srObject.isNull("dateRequired")) {
                Long requiredDate = srObject.getLong( "dateRequired" );
                requiredDateLabelTextView.setVisibility(View.VISIBLE);
                requiredDateTextView.setVisibility(View.VISIBLE);
                requiredDateTextView.setText(DateUtil.getDateTimeString( requiredDate * 1000 ) );
            }
            if ( srObject.has( "expectedDate" ) && !srObject.isNull("expectedDate")) {
                Long expectedDate = srObject.getLong( "expectedDate" );
                expectedDateLabelTextView.setVisibility(View.VISIBLE);
                expectedDateTextView.setVisibility(View.VISIBLE);
                expectedDateTextView.setText(DateUtil.getDateTimeString( expectedDate * 1000 ) );
            }
            if ( srObject.has( "requestedByLoginId" ) && !srObject.isNull("requestedByLoginId")) {
                String requestedByLoginId = srObject.getString("requestedByLoginId");
                if ( requestedByLoginId != null ) {
                    requestedByLabelTextView.setVisibility(View.VISIBLE);
                    requestedByTextView.setVisibility(View.VISIBLE);
                    // Shows the literal prefix plus the login ID, then asks for that login's
                    // profile.
                    requestedByTextView.setText("requestedByLoginId" + requestedByLoginId);
                    fetchProfileForLoginId(requestedByLoginId);
                }
            }

            if ( srObject.has( "requestedForLoginId" ) && !srObject.isNull("requestedForLoginId")){
                String requestedForLoginId = srObject.getString("requestedForLoginId");
                if ( requestedForLoginId != null ) {
                    requestedForLabelTextView.setVisibility(View.VISIBLE);
                    requestedForTextView.setVisibility(View.VISIBLE);
                    requestedForTextView.setText("requestedForLoginId" + requestedForLoginId);
                    fetchProfileForLoginId(requestedForLoginId);
                }
            }

            if ( srObject.has( "requestedForCompany" ) && !srObject.isNull("requestedForCompany")){
                String company = srObject.getString("requestedForCompany");
                companyLabelTextView.setVisibility(View.VISIBLE);
                companyTextView.setVisibility(View.VISIBLE);
                companyTextView.setText(company);
            }

            if ( srObject.has( "requestedForPhone" ) && !srObject.isNull("requestedForPhone")) {
                String phone = srObject.getString("requestedForPhone");
                if ( phone != null ) {
                    phoneLabelTextView.setVisibility(View.VISIBLE);
                    phoneTextView.setVisibility(View.VISIBLE);
                    phoneTextView.setText(phone);
                }
            }

            if ( srObject.has( "requestedForEmail" ) && !srObject.isNull("requestedForEmail")) {
                String email = srObject.getString("requestedForEmail");
                if ( email != null ) {
                    emailLabelTextView.setVisibility(View.VISIBLE);
                    emailTextView.setVisibility(View.VISIBLE);
                    emailTextView.setText(email);
                }
            }

            // A turnaround of 0 hides the row. Unit 1000 means hours, 500 minutes and any other
            // unit days, e.g. 1 with 1000 gives "1 " plus the singular hour string, and 3 with another
            // unit gives "3 " plus the plural day string.
            int turnAroundTime = srObject.getInt("turnaroundTime");
            int turnAroundUnit = srObject.getInt("turnaroundTimeUnits");
            String turnAroundDescription = "";
            if (turnAroundTime != 0) {
                turnAroundDescription += turnAroundTime + " ";
                if (HOURS_UNIT == turnAroundUnit) {
                    turnAroundDescription += getResources().getString(
                            (turnAroundTime == 1) ? R.string.hour : R.string.hours);
                } else if (BaseDataLoader.MINUTES_UNIT == turnAroundUnit) {
                    // The minutes branch replaces the text built so far instead of appending,
                    // because the plural resource formats the number itself; e.g. 5 with the
                    // minutes unit becomes the plural string for quantity 5.
                    turnAroundDescription = getResources().getQuantityString(R.plurals.minute, turnAroundTime, turnAroundTime);
                } else {
                    turnAroundDescription += getResources().getString(
                            (turnAroundTime == 1) ? R.string.day : R.string.days);
                }
                turnaroundTimeLabelTextView.setVisibility(View.VISIBLE);
                turnAroundTimeTextView.setVisibility(View.VISIBLE);
                turnAroundTimeTextView.setText(turnAroundDescription);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the people profile for the login ID. Neither callback has a body, so the text the
     * caller set stays on screen.
     */
    private void fetchProfileForLoginId(String loginId) {
        mDataProvider.profile(new DataListener<SocialProfileVO>() {
            @Override
            public void onSuccess(SocialProfileVO result) {
            }

            @Override
            public void onError(ErrorCode error) {
            }
        }, loginId, SocialItemType.PEOPLE);
    }


    /**
     * Writes the same keys onCreate restores, so a recreated screen gets the same mode and data.
     * Definition availability is written only once it is known.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("providerSourceName", providerSourceName);
        outState.putString(ID, id);
        outState.putString(SERVICE_REQUEST, serviceRequest);
        outState.putString(SERVICE_REQUEST_ANSWERS, answers);
        outState.putBoolean(CANCEL_ENABLED_MODE, isCancelEnabledMode);
        outState.putBoolean(REOPEN_ENABLED_MODE, isReopenEnabledMode);
        outState.putBoolean(REQUEST_AGAIN_ENABLED_MODE, isRequestAgainEnabledMode);
        if (isSrdAvailable != null) {
            outState.putBoolean(SRD_AVAILABLE, isSrdAvailable);
        }
        outState.putString(FEED_ITEM_ID, feedItemId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Up finishes the screen; each other handled item goes to its helper, and unknown items fall
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_cancel:
                onMenuCancelClicked();
                return true;
            case R.id.menu_reopen:
                onMenuReopenClicked();
                return true;
            case R.id.menu_request_again:
                onMenuRequestAgainClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the crash reporter to check for crashes on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }

    /**
     * Only a RESULT_OK from the request-again screen becomes result 7 for this screen's caller;
     * any other outcome leaves the current result unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_AGAIN_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                this.setResult(SR_REQUEST_AGAIN_RESULT);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The parameter id shadows the field, so the request ID is read as this.id. An unrecognised
     * loader ID gets a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if ( id == serviceRequestQuestionsAndAnswersLoaderId ) {
            // Only answers with a non-null VALUE are listed, ordered by the ZORDER column.
            String selection = "SRID = ? AND VALUE NOT NULL";
            String[] selectionArgs = new String[]{this.id};
            return  new CursorLoader( this, MyitContentProvider.CONTENT_SRANSWER_URI, null, selection, selectionArgs, "ZORDER");
        } else if( id == serviceRequestLoaderId ) {
            return new CursorLoader( this, MyitContentProvider.CONTENT_SR_URI, null,
                    "ID = ?", new String[]{this.id}, null );
        } else if (id == serviceRequestDefinitionLoaderId) {
            // Only TITLE is projected; the caller uses just the row count to learn whether the
            // definition exists.
            String[] projection = new String[]{"TITLE"};
            String[] selectionArgs  = new String[]{srdId};
            return new CursorLoader( this, MyitContentProvider.CONTENT_SRD_URI, projection,
                    "ID=?", selectionArgs, null );
        }

        return null;
    }

    @Override
    public void onLoadFinished( Loader<Cursor> loader, Cursor cursor) {

        // The map is built before swapCursor so that it reads a fresh cursor from before its first
        // row. The helper then moves the cursor back to its first row for the adapter.
        if ( loader.getId() == serviceRequestQuestionsAndAnswersLoaderId ){
            if(isRequestAgainAllowed()){
                questionsAndAnswers = prepareAnswersForRequestAgain( cursor );
            }
            adapter.swapCursor( cursor );
        } else if (loader.getId() == serviceRequestDefinitionLoaderId){
            // Any matching definition row means request again can be offered.
            if (cursor.getCount() > 0) {
                isSrdAvailable = true;
            } else {
                isSrdAvailable = false;
            }
            setupRequestAgainMenuItem();
        }else if ( loader.getId() == serviceRequestLoaderId ) {
            // Only the first row is used; an empty cursor leaves every view, flag and menu item
            // unchanged.
            if (cursor.moveToFirst()) {
                srdId = cursor.getString(cursor.getColumnIndexOrThrow("SRDID"));
                // The definition lookup starts here in the ID path, once the request row has given
                // its srdId.
                initSrdLoader(srdId);
                statusValue = cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"));
                setupReopenMenuItem();
                // Status 1 hides all detail rows; any other status shows those with values.
                if (statusValue != 1) {
                    if (submittedLabelTextView != null) {
                        submittedLabelTextView.setVisibility(View.VISIBLE);
                    }
                    if (submittedTextView != null) {
                        submittedTextView.setVisibility(View.VISIBLE);
                        submittedTextView.setText(DateUtil.getDateTimeString(cursor.getLong(cursor.getColumnIndexOrThrow("CREATEDATE")) * 1000));
                    }
                    if (modifiedLabelTextView != null) {
                        modifiedLabelTextView.setVisibility(View.VISIBLE);
                    }
                    if (modifiedTextView != null) {
                        modifiedTextView.setVisibility(View.VISIBLE);
                        modifiedTextView.setText(DateUtil.getDateTimeString(cursor.getLong(cursor.getColumnIndexOrThrow("MODIFIEDDATE")) * 1000));
                    }
                    if (requiredDateTextView != null) {
                        // A stored 0 means no date; a required date is scaled to milliseconds
                        // before the check, and the expected date after it, so the check behaves
                        // the same for both.
                        Long requiredDate = cursor.getLong(cursor.getColumnIndexOrThrow("REQUIREDDATE")) * 1000;
                        if (requiredDate != 0) {
                            requiredDateLabelTextView.setVisibility(View.VISIBLE);
                            requiredDateTextView.setVisibility(View.VISIBLE);
                            requiredDateTextView.setText(DateUtil.getDateTimeString(requiredDate));
                        }
                    }
                    if (expectedDateTextView != null) {
                        Long expectedDate = cursor.getLong(cursor.getColumnIndexOrThrow("EXPECTEDDATE"));
                        if (expectedDate != 0) {
                            expectedDateLabelTextView.setVisibility(View.VISIBLE);
                            expectedDateTextView.setVisibility(View.VISIBLE);
                            expectedDateTextView.setText(DateUtil.getDateTimeString(expectedDate * 1000));
                        }
                    }
                    if (requestedByTextView != null) {
                        String requestedByLoginId = cursor.getString(cursor.getColumnIndexOrThrow("REQUESTEDBYLOGINID"));
                        String requestedByFirstName = cursor.getString(cursor.getColumnIndexOrThrow("REQUESTEDBYFIRSTNAME"));
                        String requestedByLastName = cursor.getString(cursor.getColumnIndexOrThrow("REQUESTEDBYLASTNAME"));

                        // The name is shown when either name part is present and not the text
                        // "null", or when no usable login ID exists. For first "Jo" and last "Lee"
                        // it shows "Jo Lee". Otherwise the login ID placeholder is shown and the
                        // profile is requested.
                        if ((requestedByFirstName != null && !requestedByFirstName.equals("null")) || (requestedByLastName != null && !requestedByLastName.equals("null")) || requestedByLoginId == null || requestedByLoginId.equals("null")) {
                            String requestedByName = requestedByFirstName + " " + requestedByLastName;
                            if (requestedByName != null) {
                                requestedByLabelTextView.setVisibility(View.VISIBLE);
                                requestedByTextView.setVisibility(View.VISIBLE);
                                requestedByTextView.setText(requestedByName);
                            }
                        } else {
                            requestedByTextView.setText("requestedByLoginId" + requestedByLoginId);
                            fetchProfileForLoginId(requestedByLoginId);
                        }
                    }
                    if (requestedForTextView != null) {
                        String requestedForLoginId = cursor.getString(cursor.getColumnIndexOrThrow("REQUESTEDFORLOGINID"));
                        String requestedForFirstName = cursor.getString(cursor.getColumnIndexOrThrow("REQUESTEDFORFIRSTNAME"));
                        String requestedForLastName = cursor.getString(cursor.getColumnIndexOrThrow("REQUESTEDFORLASTNAME"));
                        // The same rules as for the requester.
                        if ((requestedForFirstName != null && !requestedForFirstName.equals("null")) || (requestedForLastName != null && !requestedForLastName.equals("null")) || requestedForLoginId == null || requestedForLoginId.equals("null")) {
                            String requestedForName = requestedForFirstName + " " + requestedForLastName;
                            if (requestedForName != null) {
                                requestedForLabelTextView.setVisibility(View.VISIBLE);
                                requestedForTextView.setVisibility(View.VISIBLE);
                                requestedForTextView.setText(requestedForName);
                            }
                        } else {
                            requestedForTextView.setText("requestedForLoginId" + requestedForLoginId);
                            fetchProfileForLoginId(requestedForLoginId);
                        }
                    }
                    // Company, phone and email are each shown only when their column is non-null.
                    if (companyTextView != null) {
                        String company = cursor.getString(cursor.getColumnIndexOrThrow("REQUESTEDFORCOMPANY"));
                        if (company != null) {
                            companyLabelTextView.setVisibility(View.VISIBLE);
                            companyTextView.setVisibility(View.VISIBLE);
                            companyTextView.setText(company);
                        }
                    }
                    if (phoneTextView != null) {
                        String phone = cursor.getString(cursor.getColumnIndexOrThrow("REQUESTEDFORPHONE"));
                        if (phone != null) {
                            phoneLabelTextView.setVisibility(View.VISIBLE);
                            phoneTextView.setVisibility(View.VISIBLE);
                            phoneTextView.setText(phone);
                        }
                    }
                    if (emailTextView != null) {
                        String email = cursor.getString(cursor.getColumnIndexOrThrow("REQUESTEDFOREMAIL"));
                        if (email != null) {
                            emailLabelTextView.setVisibility(View.VISIBLE);
                            emailTextView.setVisibility(View.VISIBLE);
                            emailTextView.setText(email);
                        }
                    }
                    // The turnaround text follows the same rules as the JSON path, including the
                    // minutes branch replacing the text.
                    if (turnAroundTimeTextView != null) {
                        Integer turnAroundTime = cursor.getInt(cursor.getColumnIndexOrThrow("TURNAROUNDTIME"));
                        Integer turnAroundUnit = cursor.getInt(cursor.getColumnIndexOrThrow("TURNAROUNDTIMEUNITS"));
                        String turnAroundDescription = "";
                        if (turnAroundTime != 0) {
                            turnAroundDescription += turnAroundTime + " ";
                            if (HOURS_UNIT == turnAroundUnit) {
                                turnAroundDescription += getResources().getString(
                                        (turnAroundTime == 1) ? R.string.hour : R.string.hours);
                            } else if (BaseDataLoader.MINUTES_UNIT == turnAroundUnit) {
                                turnAroundDescription = getResources().getQuantityString(R.plurals.minute, turnAroundTime, turnAroundTime);
                            } else {
                                turnAroundDescription += getResources().getString(
                                        (turnAroundTime == 1) ? R.string.day : R.string.days);
                            }
                            turnaroundTimeLabelTextView.setVisibility(View.VISIBLE);
                            turnAroundTimeTextView.setVisibility(View.VISIBLE);
                            turnAroundTimeTextView.setText(turnAroundDescription);
                        }
                        // runOnUiThread runs the block immediately when already on the main
                        // thread. The block reads STATUS from the cursor again, so the cursor must
                        // still be on the first row. The stored flag lets a menu built later pick
                        // up the result.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // cancel is hidden for status 6000 and above
                                if (cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")) >= ServiceRequestDetailsActivity.CODE_STATUS_COMPLETE) {
                                    cancelMenuItemVisible = false;
                                    if (cancelMenuItem != null) {
                                        cancelMenuItem.setVisible(cancelMenuItemVisible);
                                    }

                                } else {
                                    // Below the complete status, cancel reappears only in enabled
                                    // mode; hiding above it ignores the mode.
                                    cancelMenuItemVisible = true;
                                    if (cancelMenuItem != null && isCancelEnabledMode) {
                                        cancelMenuItem.setVisible(cancelMenuItemVisible);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // For status 1, every label and value row is hidden.
                    if (submittedLabelTextView != null) {
                        submittedLabelTextView.setVisibility(View.GONE);
                    }
                    if (submittedTextView != null) {
                        submittedTextView.setVisibility(View.GONE);
                    }
                    if (modifiedLabelTextView != null) {
                        modifiedLabelTextView.setVisibility(View.GONE);
                    }
                    if (modifiedTextView != null) {
                        modifiedTextView.setVisibility(View.GONE);
                    }
                    if (requiredDateLabelTextView != null) {
                        requiredDateLabelTextView.setVisibility(View.GONE);
                    }
                    if (expectedDateLabelTextView != null) {
                        expectedDateLabelTextView.setVisibility(View.GONE);
                    }
                    if (requestedByLabelTextView != null) {
                        requestedByLabelTextView.setVisibility(View.GONE);
                    }
                    if (requestedForLabelTextView != null) {
                        requestedForLabelTextView.setVisibility(View.GONE);
                    }
                    if (companyLabelTextView != null) {
                        companyLabelTextView.setVisibility(View.GONE);
                    }
                    if (phoneLabelTextView != null) {
                        phoneLabelTextView.setVisibility(View.GONE);
                    }
                    if (emailLabelTextView != null) {
                        emailLabelTextView.setVisibility(View.GONE);
                    }
                    if (turnaroundTimeLabelTextView != null) {
                        turnaroundTimeLabelTextView.setVisibility(View.GONE);
                    }
                    if (requiredDateTextView != null) {
                        requiredDateTextView.setVisibility(View.GONE);
                    }
                    if (expectedDateTextView != null) {
                        expectedDateTextView.setVisibility(View.GONE);
                    }
                    if (requestedByTextView != null) {
                        requestedByTextView.setVisibility(View.GONE);
                    }
                    if (requestedForTextView != null) {
                        requestedForTextView.setVisibility(View.GONE);
                    }
                    if (companyTextView != null) {
                        companyTextView.setVisibility(View.GONE);
                    }
                    if (phoneTextView != null) {
                        phoneTextView.setVisibility(View.GONE);
                    }
                    if (emailTextView != null) {
                        emailTextView.setVisibility(View.GONE);
                    }
                    if (turnAroundTimeTextView != null) {
                        turnAroundTimeTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    /**
     * Reads from the cursor's current position to its end, so a cursor that was already advanced
     * loses earlier rows. A repeated question ID keeps the last row, and ISCONFIDENTIAL above 0
     * marks the answer confidential. Afterwards the cursor returns to its first row; an empty
     * cursor yields an empty map.
     */
    public static HashMap<String, ServiceRequestDefinitionAnswer> prepareAnswersForRequestAgain( Cursor cursor ){
        HashMap<String, ServiceRequestDefinitionAnswer> questionsAndAnswers  = new  HashMap<String, ServiceRequestDefinitionAnswer>();
        while(cursor.moveToNext()){
            String questionId = cursor.getString(cursor.getColumnIndexOrThrow("QUESTIONID"));
            int format = cursor.getInt(cursor.getColumnIndexOrThrow("FORMAT"));
            String displayValue = cursor.getString(cursor.getColumnIndexOrThrow("DISPLAYVALUE"));
            String value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
            int isConfidential = cursor.getInt(cursor.getColumnIndexOrThrow("ISCONFIDENTIAL"));
            ServiceRequestDefinitionAnswer serviceRequestDefinitionAnswer = new ServiceRequestDefinitionAnswer(questionId, format, displayValue, value);
            serviceRequestDefinitionAnswer.setIsConfidential(isConfidential > 0);
            questionsAndAnswers.put(serviceRequestDefinitionAnswer.getQuestionId(), serviceRequestDefinitionAnswer);
        }
        cursor.moveToFirst();
        return questionsAndAnswers;
    }
    /**
     * Each element needs questionId, format, displayValue and value. A missing key or a parse
     * error stops the loop and returns the answers collected so far, and a repeated question ID
     * keeps the later entry.
     */
    private HashMap<String, ServiceRequestDefinitionAnswer> prepareAnswersForRequestAgain( String answers ){
        HashMap<String, ServiceRequestDefinitionAnswer> questionsAndAnswers   = new  HashMap<String, ServiceRequestDefinitionAnswer>();
        try {
            JSONArray allAnswers = new JSONArray(answers);
            for (int i = 0; i < allAnswers.length(); i++) {
                JSONObject jsonObject = allAnswers.getJSONObject(i);
                String questionId = jsonObject.getString("questionId");
                int format = jsonObject.getInt("format");
                String displayValue = jsonObject.getString("displayValue");
                String value = jsonObject.getString("value");
                ServiceRequestDefinitionAnswer serviceRequestDefinitionAnswer = new ServiceRequestDefinitionAnswer(questionId, format, displayValue, value);
                questionsAndAnswers.put(serviceRequestDefinitionAnswer.getQuestionId(), serviceRequestDefinitionAnswer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return questionsAndAnswers;
    }

    /**
     * Only the answers cursor is held after loading, by the adapter, so it is the only one
     * detached here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(loader.getId() == serviceRequestQuestionsAndAnswersLoaderId ) {
            adapter.swapCursor(null);
        }
    }
    /**
     * Orders answers ascending by their integer "order"; e.g. 2 against 5 gives -1.
     */
    static class AnswerComparator implements Comparator<JSONObject>
    {
        @Override
        public int compare( JSONObject lhs, JSONObject rhs )
        {
            try {
                int lhsPosition = lhs.getInt("order");
                int rhsPosition = rhs.getInt("order");
                if ( lhsPosition > rhsPosition ) {
                    return 1;
                } else if(lhsPosition < rhsPosition) {
                    return -1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0 ;
        }

    }
}
