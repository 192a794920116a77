/*
 * Drives the login screen through three network steps: a session check, a server ping that chooses
 * plain or single sign-on login, and a credential login followed by a full data sync before
 * MainActivity opens. Startup reads deep-link extras and shows the opt-in dialog, and
 * continueAfterOptIn takes an opt-in answer and either fills the fields and connects automatically
 * or waits for the user. checkConnectionStep asks for the session status, connect pings, and login
 * authenticates. Every login result passes through sendLoginBroadcast into handleLoginBroadcast,
 * which starts the sync whose outcome reaches handleSyncResponse. Fields such as isSAML,
 * isSyncing, mWasLoginSuccessful and isServerPingChecked carry state between these callbacks and
 * across recreation, and the Status enum records whether a login is running for test idling
 * resources.
 */
package com.zaldetra.myit.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.TextInputLayout;
import android.support.test.espresso.IdlingResource;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.errorprovider.ErrorProvider;
import com.zaldetra.myit.data.errorprovider.ErrorProviderFactory;
import com.zaldetra.myit.data.model.request.login.LoginType;
import com.zaldetra.myit.data.model.response.GcmTokenResponse;
import com.zaldetra.myit.data.model.response.LoginResponse;
import com.zaldetra.myit.data.model.response.SessionStatusResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.data.provider.session.SessionUtils;
import com.zaldetra.myit.dialogs.BmcOptInDialog;
import com.zaldetra.myit.dialogs.ConnectionErrorDialogFragment;
import com.zaldetra.myit.dialogs.LoginErrorDialogFragment;
import com.zaldetra.myit.dialogs.SSLUntrustedDialog;
import com.zaldetra.myit.fcm.ApprovalNotificationBody;
import com.zaldetra.myit.fcm.FirebaseMessagingUtils;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.idling.LoginIdlingResource;
import com.zaldetra.myit.idling.PingIdlingResource;
import com.zaldetra.myit.restrictions.AppRestrictionsManager;
import com.zaldetra.myit.spice.util.ApacheHttpClient;
import com.zaldetra.myit.util.AppConfigUtils;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.EncodeUtils;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.StrictMode;
import com.zaldetra.myit.util.analaytics.MyITGroupAnalytics;
import com.zaldetra.myit.util.analaytics.eventhandler.AuthenticationEvent;
import com.zaldetra.myit.util.cookie.CookieUtils;
import com.zaldetra.myit.vo.SsoLoginConfig;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data-provider callbacks below call the UI methods directly, so the screen's step is held in
 * instance fields that each step reads and rewrites.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String LOG_TAG = LoginActivity.class.getSimpleName();
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Static, so the plain-versus-SSO choice outlives activity recreation in the same process. It
     * is set from the ping reply in connect and forced true when the session check reports an
     * external firewall. It decides whether failures unlock the orientation and return to the
     * connect step or return to the login step.
     */
    public static boolean isSAML = false;

    // Request code used when starting the SSO login activity.
    public static final int SSO_LOGIN_REQUEST_CODE = 0;

    /**
     * The only ping replies isPingSuccess accepts; any other reply, including an empty one, is
     * treated as the host being offline.
     */
    public static final String NOSAML = "1";
    public static final String SAML = "2";

    /**
     * Extra keys on the Intent that login hands to the data provider; EXTRA_SERVER holds
     * "server:port", and EXTRA_PASSWORD may hold the stored encrypted password when the field is
     * blank.
     */
    public static final String EXTRA_SERVER = "extraServer";
    public static final String EXTRA_USER = "extraUser";
    public static final String EXTRA_PASSWORD = "extraPassword";

    /**
     * Extra keys read by handleLoginBroadcast and the sync receiver: a success flag, an optional
     * message shown in a dialog or toast, and an error code that selects a dialog branch.
     */
    public static final String MYIT_ERROR_CODE = "myitErrorCode";
    public static final String RESPONSE_SUCCESS_STATUS = "resStatus";
    public static final String RESPONSE_ERROR_MESSAGE = "resErrorMessage";

    /**
     * Intent action for launching straight into an item; ensureIsAutoLogin turns its "type" and
     * "id" extras into launchContextJSON.
     */
    public static final String ACTION_EXTERNAL_LAUNCH_IN_CONTEXT = "com.zaldetra.myit.LaunchInContext";

    // False while the activity is paused, so that no dialog fragments are shown then.
    private volatile boolean canFragmentDialogBeShow = true;
    /**
     * Set true by showLoginUI and false by showConnectUI. It is saved across recreation so
     * continueAfterOptIn re-checks the stored server only when the login step had been reached,
     * and it is reported to tests through getPingStatus.
     */
    private boolean isServerPingChecked = false;

    public static final String SERVER_PING_CHECKED_KEY = "is_server_pinged_key";

    /**
     * Compared against the MYIT_ERROR_CODE extra: this value shows a host-offline connection
     * dialog, while the rejected-client value returns to the login step and shows the server's
     * message.
     */
    public static final String MYIT_ERROR_CONNECTION_FAILURE = "ERROR_10001";

    public static final String MYIT_ERROR_CONNECTION_REJECTED = "MOBILITY_ERROR_CLIENT_NOT_SUPPORTED";

    private LinearLayout containerLayout;

    private TextInputLayout tilServer;
    private EditText txtServer;
    private TextInputLayout tilPort;
    private EditText txtPort;
    private TextInputLayout tilUser;
    private EditText txtUser;
    private TextInputLayout tilPassword;
    private EditText txtPassword;
    private Button btnLogin;
    private Button btnConnect;
    private TextView txtMessage;
    private TextView messageSubTitleTextView;
    private TextView textDisplay;
    private TextView textProblems;
    private View dividerProblemView;
    private ProgressBar progress;
    private Button changeServer;
    private Spinner testServers, testUsers;

    private PreferencesManager mPreferencesManager;
    private DataProvider mDataProvider;
    private BmcOptInDialog mBmcOptInDialog;

    private FutureTask<List<String>> pingTask;

    private static final String ACTION_LOGIN = "action.login";
    private static final String ACTION_PING = "action.ping";

    /**
     * Built in createBroadcastReceivers; on a successful result it unregisters itself and enters
     * the app, otherwise it shows the result's message or a generic sync-failed toast.
     */
    private BroadcastReceiver syncCompleteBroadcastReceiver;
    private static final String STATE_SYNCING = "stateSync";

    /**
     * Set true after a successful login and false after a plain login failure; showConnectUI keeps
     * the typed user and password only while it is true.
     */
    private boolean mWasLoginSuccessful;
    private String oldServer = null;
    private String oldUser = null;

    // indicates whether an automatic login is being performed
    private boolean bPerformingAutoLogin = false;

    /**
     * True from a successful login until the sync fails; saved under STATE_SYNCING so a recreated
     * activity shows the syncing screen instead of the opt-in dialog.
     */
    private boolean isSyncing = false;

    /**
     * Read from preferences in continueAfterOptIn; while true the built-in auto-login values are
     * not used, and login writes it back whenever it saves credentials.
     */
    private boolean bOverrideAutoLogin = false;

    /**
     * Read once in onCreate from the rebranding resource flag and used only to choose the subtitle
     * colour on the restored syncing screen.
     */
    private boolean isOldRebrandingBuild = false;

    /**
     * Enabled in onResume and disabled in onPause, so it is active only while the activity is in
     * the foreground.
     */
    private AppRestrictionsManager mAppRestrictionsManager;

    /**
     * Deep-link data copied from the launch Intent by ensureIsAutoLogin and forwarded to
     * MainActivity by enterApplication.
     */
    private boolean isDeepLink = false;
    private String launchContextJSON = null;
    private String extraData = null;
    private ApprovalNotificationBody approvalNotificationBody = null;
    /**
     * Created on first request by the test getters below; null until then.
     */
    @Nullable
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    private LoginIdlingResource loginIdlingResource;
    @Nullable
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    private PingIdlingResource pingIdlingResource;

    /**
     * Saves the UI state to restore it afterwards.
     *
     * @param outState The state to save.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the two flags read back later: isSyncing chooses the syncing screen in
        // onCreate, and the ping flag decides in continueAfterOptIn whether the stored server is
        // checked again.
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SYNCING, isSyncing);
        outState.putBoolean(SERVER_PING_CHECKED_KEY, isServerPingChecked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);

        // clear any data we might have about a person we have impersonated
        MyitApplication.getPreferencesManager().clearImpersonationPerson();

        // A launcher MAIN intent delivered to a task that already holds other activities just
        // closes this instance, so tapping the app icon does not stack a second login screen on a
        // running task.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // setContentView must come before initUI, which looks up every view in this layout;
        // handleSyncResponse repeats the same pair after a failed sync.
        setContentView(R.layout.activity_login_rebranded);
        mPreferencesManager = MyitApplication.getPreferencesManager();
        // A fresh provider is created again after a successful login in handleLoginBroadcast.
        mDataProvider = DataProviderFactory.create();

        isOldRebrandingBuild = getResources().getBoolean(R.bool.isRebrandingBuild);

        mAppRestrictionsManager = new AppRestrictionsManager(this, mPreferencesManager);

        // Only isSyncing is restored here; the ping flag is read from the same bundle later, in
        // continueAfterOptIn.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SYNCING))
            isSyncing = savedInstanceState.getBoolean(STATE_SYNCING, false);

        initUI();

        // ensureIsAutoLogin is called for its side effect of copying deep-link extras into fields,
        // and its return value, the stored auto-login preference, is passed on to the opt-in
        // dialog.
        createBroadcastReceivers(savedInstanceState, ensureIsAutoLogin());
    }

    /**
     * Copies launch context from the Intent extras and returns the stored auto-login preference. A
     * notification launch supplies the context JSON, optional extra data and the deep-link flag
     * directly; an ACTION_EXTERNAL_LAUNCH_IN_CONTEXT launch with type "T" and id "7" becomes
     * {"type":"T","id":"7"}; an approval notification body is read independently of both. With no
     * extras nothing is set.
     */
    private boolean ensureIsAutoLogin() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(FirebaseMessagingUtils.CONTEXT_JSON_KEY)) {
                isDeepLink = extras.getBoolean("is_deep_link", false);
                launchContextJSON = extras.getString(FirebaseMessagingUtils.CONTEXT_JSON_KEY);
                extraData = extras.getString(FirebaseMessagingUtils.EXTRA_DATA_KEY, null);
            } else if (ACTION_EXTERNAL_LAUNCH_IN_CONTEXT.equals(intent.getAction())) {
                String type = extras.getString("type");
                String id = extras.getString("id");
                // Both extras are required; if either is missing launchContextJSON stays null and
                // enterApplication adds no launch extras.
                if ((type != null) && (id != null)) {
                    JSONObject launchContext = new JSONObject();
                    try {
                        launchContext.put("type", type);
                        launchContext.put("id", id);
                        launchContextJSON = launchContext.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (extras.containsKey(FirebaseMessagingUtils.EXTRA_APPROVAL_NOTIFICATION_BODY)) {
                approvalNotificationBody = extras.getParcelable(FirebaseMessagingUtils.EXTRA_APPROVAL_NOTIFICATION_BODY);
            }
        }

        return mPreferencesManager.isAutoLogin();
    }

    /**
     * Binds every view of the current layout to its field and attaches the key and text listeners.
     * It must run after each setContentView, since fields bound earlier point at views no longer
     * shown. In rebranding builds three decorative views are hidden, each only if the layout
     * contains it.
     */
    private void initUI() {
        if (getResources().getBoolean(R.bool.isRebrandingBuild)) {
            final View topShadowView = findViewById(R.id.top_shadow_login_view);
            if (topShadowView != null) {
                topShadowView.setVisibility(View.GONE);
            }
            final TextView logoTextView = (TextView)findViewById(R.id.logo_text);
            if (logoTextView != null) {
                logoTextView.setVisibility(View.GONE);
            }
            final ImageView poweredImageView = (ImageView)findViewById(R.id.ivPowered);
            if (poweredImageView != null) {
                poweredImageView.setVisibility(View.GONE);
            }
        }

        containerLayout = (LinearLayout) findViewById(R.id.login_layout_container);
        textDisplay = (TextView) findViewById(R.id.textDisplay);
        tilServer = (TextInputLayout) findViewById(R.id.tilServer);
        txtServer = (EditText) findViewById(R.id.txtServer);
        tilPort = (TextInputLayout) findViewById(R.id.tilPort);
        txtPort = (EditText) findViewById(R.id.txtPort);
        tilUser = (TextInputLayout) findViewById(R.id.tilUser);
        txtUser = (EditText) findViewById(R.id.txtUser);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        progress = (ProgressBar) findViewById(R.id.operationProgressBar);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnConnect = (Button) findViewById(R.id.btnConnect);
        dividerProblemView = findViewById(R.id.divider_problem_view);
        textProblems = (TextView) findViewById(R.id.btnProblems);
        txtMessage = (TextView) findViewById(R.id.textMessage);
        messageSubTitleTextView = (TextView) findViewById(R.id.message_sub_title_text_view);

        // Each edit of the user field re-evaluates the login button, so it is enabled exactly when
        // the user text is non-empty.
        txtUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LoginActivity.this.adjustLoginBtnStateDependingUsername();
            }
        });

        /*
        * Set the action on the keyboard "Enter" key in the port/password edit text boxes.
        * This will allow easy connect/login functionality for the user.
         */
        txtPort.setImeActionLabel(getResources().getString(R.string.login_connect), KeyEvent.KEYCODE_ENTER);
        txtPassword.setImeActionLabel(getResources().getString(R.string.login_login), KeyEvent.KEYCODE_ENTER);
        // Enter in the port field starts a manual connection check, the same as the connect
        // button, and consumes the key; every other key returns false so normal editing continues.
        txtPort.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Perform action on key press
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                // simulate press of the connect button
                                checkConnectionStep(true);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

        // Enter in the password field runs login with credential saving, the same as the login
        // button.
        txtPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Perform action on key press
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                // simulate press on the login button
                                login(true);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

        // The test spinners get their selection handling only through checkTestServers.
        testServers = (Spinner) findViewById(R.id.test_servers_spinner);
        testUsers = (Spinner) findViewById(R.id.test_accounts_spinner);

        changeServer = (Button) findViewById(R.id.btnChangeServer);
    }

    /**
     * Shows the test server spinner; choosing any entry after the first copies it into the server
     * field and sets the port to 9000, while position 0 leaves both fields unchanged.
     */
    private void checkTestServers(){
            testServers.setVisibility(View.VISIBLE);
            testServers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String defPort = "9000";
                    if ( position == 0 )
                        return;
                    String item = parent.getSelectedItem().toString();
                    txtServer.setText(item);
                    txtPort.setText(defPort);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });



    }

    /**
     * Click handler taking a View; it calls login with saving enabled, unlike the automatic login
     * in connect, which passes false.
     */
    public void onLoginClick(View view) {
        LoginActivity.this.login(true);
    }

    /**
     * A manual check also stores the typed server and port in preferences before contacting the
     * server.
     */
    public void onConnectClick(View v) {
        // check whether the server can be reached
        checkConnectionStep(true);
    }

    /**
     * Opens ContactITActivity; the login button's visibility tells which step is on screen, so the
     * login step requests lockout info with contacts type 0 and the connect step uses contacts
     * type 1.
     */
    public void onProblemsTextClick(View v){
        final Intent startIntent = new Intent(this, ContactITActivity.class);
        startIntent.putExtra("launchMode", ContactITActivity.LaunchMode.DEFAULT);

        // The login step is shown
        if (btnLogin.getVisibility() == View.VISIBLE) {
            // Show the lockout info
            startIntent.putExtra("showLockoutInfo", true);
            startIntent.putExtra("contacts_type_key", 0);
        } else {
            startIntent.putExtra("contacts_type_key", 1);
        }
        startActivity(startIntent);
    }

    /**
     * Receives the outcome of the syncAll started in handleLoginBroadcast. Success opens the app.
     * Failure must rebuild the form, because showSyncing removed every view from the container:
     * the four field values are read first, the layout is inflated again, initUI binds the new
     * views, the values are restored, and the connect or login step is shown depending on isSAML.
     */
    private void handleSyncResponse(boolean isSuccess) {
        if (isSuccess) {
            enterApplication();
        } else {
            if (isSAML) unlockOrientation();

            Toast.makeText(this, getResources().getString(R.string.login_sync_failed), Toast.LENGTH_LONG).show();
            isSyncing = false;
            final String server = txtServer.getText().toString();
            final String port = txtPort.getText().toString();
            final String user = txtUser.getText().toString();
            final String password = txtPassword.getText().toString();
            // After this call the old views are gone, which is why the texts were copied into
            // locals above.
            setContentView(R.layout.activity_login_rebranded);
            initUI();
            txtServer.setText(server);
            txtPort.setText(port);
            txtUser.setText(user);
            txtPassword.setText(password);
            hideLoadingState();
            if (isSAML) showConnectUI(); else showLoginUI();
        }
    }

    /**
     * Builds the sync result receiver and loads feature and rebranding settings from their tables.
     * Then it either restores the syncing screen, when isSyncing came back from saved state, or
     * shows the opt-in dialog with the auto-login flag and the saved state.
     */
    private void createBroadcastReceivers(Bundle savedInstanceState, boolean isAutoLogin) {
        syncCompleteBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing success extra counts as failure.
                if (intent.getBooleanExtra(RESPONSE_SUCCESS_STATUS, false)) {
                    // Unregister this receiver
                    LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(syncCompleteBroadcastReceiver);
                    enterApplication();
                } else {
                    if(isSAML) unlockOrientation();
                    String serviceErrorMessage = intent.getStringExtra(RESPONSE_ERROR_MESSAGE);
                    // An empty or absent message falls back to the generic sync-failed text.
                    if (serviceErrorMessage != null && serviceErrorMessage.length() > 0) {
                        Toast.makeText(LoginActivity.this, serviceErrorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_sync_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        FeatureSettingsHelper.populateFromTable(this);
        RebrandingHelper.populateFromTable(this);

        // A recreation during sync skips the opt-in dialog, so continueAfterOptIn and the
        // connection check are not repeated; the layout is rearranged inline as in showSyncing,
        // always with the subtitle and a colour chosen by build type.
        if (isSyncing) {
            containerLayout.removeAllViews();
            textDisplay.setVisibility(View.VISIBLE);
            textDisplay.setText(getResources().getString(R.string.login_updating_data));
            containerLayout.addView(textDisplay);
            ((LinearLayout.LayoutParams) textDisplay.getLayoutParams()).gravity = (Gravity.CENTER_HORIZONTAL);
            ((LinearLayout.LayoutParams) progress.getLayoutParams()).gravity = (Gravity.CENTER_HORIZONTAL);

            messageSubTitleTextView.setText(getResources().getString(R.string.login_sync_message));
            messageSubTitleTextView.setVisibility(View.VISIBLE);

            if (isOldRebrandingBuild) {
                messageSubTitleTextView.setTextColor(getResources().getColor(R.color.white));
            } else {
                messageSubTitleTextView.setTextColor(getResources().getColor(R.color.medium_gray_text_color));
            }
            containerLayout.addView(messageSubTitleTextView);

            containerLayout.addView(progress);

            showProgress(true);
        } else {
            // Kept in a field so tests can reach the dialog through getBmcDialog.
            mBmcOptInDialog = new BmcOptInDialog(LoginActivity.this, isAutoLogin, savedInstanceState);
            mBmcOptInDialog.show();
        }
    }

    /**
     * Handles each login result passed from sendLoginBroadcast. It re-enables the controls and
     * clears the running flag; on success it stores the locale, creates a fresh data provider,
     * starts a full sync and shows the syncing screen. On failure it picks an error dialog from
     * the error code extra and isSAML: SAML failures release the orientation locked in login,
     * plain failures return to the login step. Status.LOGIN is reset at the end in every case.
     */
    private void handleLoginBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this);

        boolean isSuccess = intent.getBooleanExtra(RESPONSE_SUCCESS_STATUS, false);

        // Passing false for isTryingToConnect makes the user and password group visible again
        // before the outcome is shown.
        enableUI(true, false);

        Status.LOGIN.setIsInProgress(false);

        // if login was successful, sync data
        if (isSuccess) {
            isSyncing = true;
            // Store the current locale
            mPreferencesManager.setLocale(Locale.getDefault().toString());
            // Recreate the data provider
            mDataProvider = DataProviderFactory.create();
            // Both outcomes go to handleSyncResponse, which either enters the app or rebuilds the
            // form.
            mDataProvider.syncAll(new DataListener<Void>() {
                @Override
                public void onSuccess(Void response) {
                    // Handle sync response
                    handleSyncResponse(true);
                }

                @Override
                public void onError(ErrorCode error) {
                    // Handle sync error
                    handleSyncResponse(false);
                }
            }, false);
            LogUtils.d("ACTION_SYNC_ALL", "Raised from LoginActivity");

            // showSyncing clears the container, so the form views stay removed until
            // handleSyncResponse re-inflates them after a failure.
            showSyncing();

            mWasLoginSuccessful = true;
        } else {

            String server = txtServer.getText().toString();
            String port = txtPort.getText().toString();

            String errorMessage;

            // The error code extra chooses the branch; an intent with no code, such as the ones
            // built by sendLoginBroadcast, reaches the last branch.
            if (MYIT_ERROR_CONNECTION_FAILURE.equals(intent.getStringExtra(MYIT_ERROR_CODE))) {
                errorMessage = getResources().getString(R.string.login_host_offline);
                final DialogFragment fragment = ConnectionErrorDialogFragment.newInstance(server + ":" + port, errorMessage);

                // canFragmentDialogBeShow is cleared in onPause, before state can be saved,
                // because committing a fragment transaction after the state is saved throws an
                // exception.
                if (canFragmentDialogBeShow)
                    fragment.show(getSupportFragmentManager(), "errorDialog");

            } else if (MYIT_ERROR_CONNECTION_REJECTED.equals(intent.getStringExtra(MYIT_ERROR_CODE))) {

                if(!isSAML) {
                    showLoginUI();
                } else {
                    unlockOrientation();
                }

                errorMessage = intent.getStringExtra(RESPONSE_ERROR_MESSAGE);
                final LoginErrorDialogFragment.Configuration configuration = new LoginErrorDialogFragment.Configuration();
                configuration.setServer(server + ":" + port);
                configuration.setSAML(isSAML);

                final DialogFragment fragment = LoginErrorDialogFragment.newInstance(errorMessage, configuration);
                if (canFragmentDialogBeShow)
                    fragment.show(getSupportFragmentManager(), "errorDialog");

            } else {

                // For a SAML failure the dialog configuration carries the server and the SAML
                // flag, and the orientation locked in login is released.
                if (isSAML) {
                    errorMessage = intent.getStringExtra(RESPONSE_ERROR_MESSAGE);
                    final LoginErrorDialogFragment.Configuration configuration = new LoginErrorDialogFragment.Configuration();
                    configuration.setServer(server + ":" + port);
                    configuration.setSAML(true);
                    final DialogFragment fragment = LoginErrorDialogFragment.newInstance(errorMessage, configuration);
                    if (canFragmentDialogBeShow)
                        fragment.show(getSupportFragmentManager(), "errorDialog");
                    unlockOrientation();

                } else {
                    showLoginUI();
                    errorMessage = intent.getStringExtra(RESPONSE_ERROR_MESSAGE);
                    final LoginErrorDialogFragment.Configuration configuration = new LoginErrorDialogFragment.Configuration();
                    configuration.setServer(server + ":" + port);
                    final DialogFragment fragment = LoginErrorDialogFragment.newInstance(errorMessage, configuration);
                    if (canFragmentDialogBeShow)
                        fragment.show(getSupportFragmentManager(), "errorDialog");

                    // Marking the failure makes the next showConnectUI clear the typed user and
                    // password.
                    mWasLoginSuccessful = false;

                    if (isSAML)
                        unlockOrientation();
                }
            }
        }

        // Clears the running flag together with any message the LOGIN receiver captured while the
        // activity was paused.
        Status.LOGIN.finish();
    }

    /**
     * Replaces the form with a centred status text and progress bar. The subtitle about the first
     * sync is added only when isInitialSync finds no stored sync time, so a repeat login shows
     * just the status text.
     */
    private void showSyncing() {
        containerLayout.removeAllViews();
        textDisplay.setVisibility(View.VISIBLE);
        textDisplay.setText(getResources().getString(R.string.login_updating_data));
        containerLayout.addView(textDisplay);
        ((LinearLayout.LayoutParams) textDisplay.getLayoutParams()).gravity = (Gravity.CENTER_HORIZONTAL);
        ((LinearLayout.LayoutParams) progress.getLayoutParams()).gravity = (Gravity.CENTER_HORIZONTAL);
        if (isInitialSync()) {
            messageSubTitleTextView.setText(getResources().getString(R.string.login_sync_message));
            messageSubTitleTextView.setVisibility(View.VISIBLE);
            containerLayout.addView(messageSubTitleTextView);
        }
        containerLayout.addView(progress);
        showProgress(true);
    }

    /**
     * Chooses the first step after an opt-in answer. In an auto-login build that is not overridden
     * and with opt-in accepted, the built-in server and port plus stored or built-in credentials
     * are filled and an automatic check starts. Otherwise a stored server is re-checked when there
     * is no saved state or the saved state says the login step was reached; a declined opt-in
     * turns off non-secure SSL and leaves credentials blank. Without a stored server the connect
     * step is shown.
     */
    public void continueAfterOptIn(boolean bmcOptInAccepted, Bundle savedInstanceState) {

        SharedPreferences myITPrefsRaw = getApplicationContext().getSharedPreferences("DigitalWorkplace", Context.MODE_PRIVATE);

        bOverrideAutoLogin = mPreferencesManager.isOverrideAutoLogin();
        boolean autoLoginBuild = getResources().getBoolean(R.bool.isAutoLoginBuild);
        if (!bOverrideAutoLogin && autoLoginBuild && bmcOptInAccepted) {
            // Auto-login build: fill in the configured connection and credentials, then connect
            final String autoLoginServer = getString(R.string.auto_server);
            final String autoLoginPort = getString(R.string.auto_port);
            String autoLoginUser = getString(R.string.auto_user);
            String autoLoginPassword = getString(R.string.auto_password);

            // Focusing any field selects all of its text, so a prefilled value is replaced by
            // typing.
            View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) ((EditText) v).selectAll();
                }
            };

            txtServer.setOnFocusChangeListener(listener);
            txtPort.setOnFocusChangeListener(listener);
            txtUser.setOnFocusChangeListener(listener);
            txtPassword.setOnFocusChangeListener(listener);

            // A stored password means an earlier login saved credentials, so the stored user and
            // password replace the built-in ones.
            if (mPreferencesManager.getUserPassword() != null) {
                autoLoginUser = mPreferencesManager.getUserLogin();
                autoLoginPassword = mPreferencesManager.getUserPassword();
            }

            oldServer = autoLoginServer;
            oldUser = autoLoginUser;
            txtServer.setText(autoLoginServer);
            txtPort.setText(autoLoginPort);
            txtUser.setText(oldUser);
            txtPassword.setText(autoLoginPassword);
            mPreferencesManager.setServer(autoLoginServer);
            mPreferencesManager.setPort(autoLoginPort);

            bPerformingAutoLogin = true;  // this will tell the ping callback to do the login
            checkConnectionStep(false);
        } else {

            final boolean serverExists = !TextUtils.isEmpty(mPreferencesManager.getServer());
            // No saved state counts as pinged, so a fresh start always re-checks a stored server.
            // After recreation the saved flag is true only if showLoginUI ran last; a rotation on
            // the connect step saves false and leads to showConnectUI without a network call.
            final boolean isServerPinged = (savedInstanceState == null) ? true : savedInstanceState.getBoolean(SERVER_PING_CHECKED_KEY, true);

            if (serverExists && isServerPinged) {
                // Set OnFocusListeners on text boxes

                View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) ((EditText) v).selectAll();
                    }
                };

                txtServer.setOnFocusChangeListener(listener);
                txtPort.setOnFocusChangeListener(listener);
                txtUser.setOnFocusChangeListener(listener);
                txtPassword.setOnFocusChangeListener(listener);

                if (!bmcOptInAccepted) {
                    SharedPreferences.Editor editor = myITPrefsRaw.edit();

                    // If the BMC Opt-In is declined by the user, disallow SSL self cert
                    editor.putBoolean("allowNonSecureSSL", false);
                    // commit writes synchronously, so the setting is stored before the connection
                    // check below starts.
                    editor.commit();
                }

                oldServer = mPreferencesManager.getServer();
                oldUser = mPreferencesManager.getUserLogin();
                txtServer.setText(oldServer);
                txtPort.setText(mPreferencesManager.getPort());
                // Only populate user and password fields if they have Opted-In to BMC
                if (bmcOptInAccepted) {
                    txtUser.setText(oldUser);
                    txtPassword.setText(mPreferencesManager.getUserPassword());
                }

                // Connect automatically if the BMC Opt-In is accepted and
                // there is no saved instance state.
                if (bmcOptInAccepted && (savedInstanceState == null)) {
                    bPerformingAutoLogin = true;  // going to perform auto-login
                    checkConnectionStep(false);
                } else {
                    // Every other case runs a manual check, which also writes the field values
                    // back to preferences, and stops at the login step because
                    // bPerformingAutoLogin is not set here.
                    checkConnectionStep(true);
                }
            } else {
                // show connect UI because there is no server to pre-populate
                // the next login attempt with
                showConnectUI();
            }
        }
    }

    @Override
    protected void onResume() {
        // Dialogs may be shown again, and the LOGIN receiver registered in onPause is removed, so
        // login broadcasts are captured only while the activity is paused.
        super.onResume();
        mAppRestrictionsManager.enable();
        canFragmentDialogBeShow = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Status.LOGIN.getReceiver());
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so any callback that arrives during the pause already sees
        // it.
        canFragmentDialogBeShow = false;
        super.onPause();
        mAppRestrictionsManager.disable();
        LocalBroadcastManager.getInstance(this).registerReceiver(Status.LOGIN.getReceiver(), Status.LOGIN.getFilter());
    }

    public void startSSOLoginActivity(boolean clearCookies) {

        String restAPIURL;
        String port = txtPort.getText().toString();

        if (port != null && !port.equals("") && !"80".equals(port) && !"443".equals(port)) {
            // A non-default port is set, append it to the URL
            restAPIURL =
                    String.format("%s://%s:%s/dwp/restapi/SSOLogin", mDataProvider.getProtocol(), txtServer.getText().toString(), txtPort.getText().toString());
        } else {
            // Do not append the port to the URL for the default HTTP or HTTPS ports
            restAPIURL =
                    String.format("%s://%s/dwp/restapi/SSOLogin", mDataProvider.getProtocol(), txtServer.getText().toString());
        }

        final Intent intent = new Intent(this, SSOLoginActivity.class);
        intent.putExtra("ssoUrl", restAPIURL);
        intent.putExtra("clearCookie", clearCookies);
        startActivityForResult(intent, SSO_LOGIN_REQUEST_CODE);
    }

    /**
     * Only SSO_LOGIN_REQUEST_CODE is handled. RESULT_OK with an SsoLoginConfig copies its user and
     * authentication value into the fields and logs in with saving; RESULT_FAILED clears cookies
     * and starts a new session but leaves the screen unchanged; any other result code, such as a
     * cancel, hides the loading state and returns to the connect step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch(requestCode) {
            case SSO_LOGIN_REQUEST_CODE: {
                switch (resultCode) {
                    case RESULT_OK: {
                        Bundle extras = data.getExtras();
                        if (data.hasExtra("ssLoginConfig")) {
                            SsoLoginConfig config = (SsoLoginConfig)extras.getParcelable("ssLoginConfig");
                            if (config != null) {
                                txtUser.setText(config.getUser());
                                txtPassword.setText(config.getAuthentication());
                                // The authentication value travels in the password field, so login
                                // stores it the same way as a typed password.
                                login(true);
                            }
                        }
                        break;
                    }
                    case SSOLoginActivity.RESULT_FAILED: {
                        // Start a new session with cleared cookies
                        CookieUtils.clearAllCookies();
                        SessionUtils.newSession();
                        break;
                    }
                    default:
                        hideLoadingState();
                        showConnectUI();
                }
                break;
            }
        }
    }

    /**
     * Accepts only the two login-type replies: "2" (SAML) or "1" (NOSAML) pass, while null, an
     * empty string or any other text such as "3" fail.
     */
    private boolean isPingSuccess(final String responseString) {
        return !TextUtils.isEmpty(responseString)
                && (responseString.equals(LoginActivity.SAML) || responseString.equals(LoginActivity.NOSAML));
    }

    /**
     * First network step. It checks the network, stores server and port when isManual, and
     * requests the session status with a wipe flag. An active session with cookie persistence
     * skips ping and login and reports success; an active session without persistence, an expired
     * session or no session clears cookies where needed and continues to connect. Certificate,
     * firewall and other errors each have their own handling.
     */
    private void checkConnectionStep(final boolean isManual) {

        final String server = txtServer.getText().toString();

        // If encoding gives an empty string the typed text is used as it is.
        String encodedServer = EncodeUtils.encode(server);

        if (TextUtils.isEmpty(encodedServer)){
            encodedServer = server;
        }

        final String port = txtPort.getText().toString();
        final String serverString = encodedServer + ":" + port;

        // Either change asks the session check to wipe local data; for example the same server
        // with a new device locale still wipes.
        final boolean wipeDatabase = AppConfigUtils.serverChanged(encodedServer) ||
                AppConfigUtils.localeChanged(Locale.getDefault().toString());

        LogUtils.d(TAG, "==> checkConnectionStep: wipeDB=" + wipeDatabase);

        if (DetectNetworkConnection.isNetworkAvailable(this)) {

            if (isManual) {
                mPreferencesManager.setServer(encodedServer);
                mPreferencesManager.setPort(port);
            }

            txtMessage.setText(R.string.login_connecting);
            // Disabling the form hides both field groups and shows the progress bar and connecting
            // message until a callback re-enables it.
            enableUI(false, true);

            mDataProvider.sessionStatus(new DataListener<SessionStatusResponse>() {
                @Override
                public void onSuccess(SessionStatusResponse response) {
                    enableUI(true, true);
                    if (response.getSession() != null) {
                        switch (response.getSession()) {
                            case ACTIVE:
                                // With persisted cookies the existing session is reused: cookies
                                // are synced for the REST URL and success goes straight to
                                // handleLoginBroadcast, which starts the sync without sending a
                                // password.
                                if (mPreferencesManager.isUserSessionCookiePersistenceEnabled()) {
                                    final String url = mPreferencesManager.getRestUrlWithPath();
                                    CookieUtils.sync(url);
                                    Status.LOGIN.setIsInProgress(false);
                                    sendLoginBroadcast(true);
                                }
                                else {
                                    // Without persistence the old session cookies are dropped
                                    // before the ping, so the following login starts a new
                                    // session.
                                    CookieUtils.clearAllCookies();
                                    connect(isManual);
                                }
                                break;
                            case EXPIRED:
                                connect(isManual);
                                break;
                        }
                    } else {
                        CookieUtils.clearAllCookies();
                        connect(isManual);
                    }
                }

                @Override
                public void onError(ErrorCode error) {
                    // Certificate errors: while paused the screen only returns to the connect
                    // step; otherwise non-strict mode asks whether to trust the server, and strict
                    // mode shows an untrusted-certificate notice with no trust option.
                    if(ErrorCode.INVALID_CERTIFICATE == error) {
                        if (!canFragmentDialogBeShow) {
                            // No dialog while paused: back to the connect step, to connect again
                            hideLoadingState();
                            showConnectUI();
                        } else if(!StrictMode.enabled(LoginActivity.this)) {
                            SSLUntrustedDialog.Compatible.newInstance(R.string.ssl_untrusted_question, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting stores the permission, recreates the HTTP client
                                    // and repeats the check as a manual one.
                                    mPreferencesManager.allowNonSecureSSL(true);
                                    ApacheHttpClient.recreateHttpClient();
                                    checkConnectionStep(true);
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mPreferencesManager.allowNonSecureSSL(false);
                                    showConnectUI();
                                }
                            }).show(getSupportFragmentManager(), null);
                        } else {
                            SSLUntrustedDialog.Strict.newInstance().show(getSupportFragmentManager(), null);
                        }
                    } else if (ErrorCode.EXTERNAL_FIREWALL_DETECTED == error) {
                        LogUtils.d(LOG_TAG, "==> Session status: FAIL! External firewall detected");

                        // initiate the SAML login
                        LoginActivity.this.showConnectUI();
                        // The SAML flag and stored login type are set before the SSO activity
                        // starts, so the login that follows its result locks orientation and
                        // failures take the SAML paths.
                        isSAML = true;
                        mPreferencesManager.loginType(LoginType.SAML);
                        startSSOLoginActivity(false);
                    } else {
                        hideLoadingState();
                        String errorMessage;
                        final DialogFragment fragment;

                        errorMessage = LoginActivity.this.getString(R.string.login_host_offline);
                        String server = LoginActivity.this.txtServer.getText().toString() + ":" + LoginActivity.this.txtPort.getText().toString();
                        fragment = ConnectionErrorDialogFragment.newInstance(server, errorMessage);
                        if (LoginActivity.this.canFragmentDialogBeShow)
                            fragment.show(LoginActivity.this.getSupportFragmentManager(), "errorDialog");

                        LoginActivity.this.showConnectUI();
                    }
                }
            }, wipeDatabase);
        } else {
            // Internet is not available - display error message
            String errorMessage = getResources().getString(R.string.login_internet_offline);
            final DialogFragment fragment = ConnectionErrorDialogFragment.newInstance(serverString, errorMessage);
            if (canFragmentDialogBeShow)
                fragment.show(getSupportFragmentManager(), "errorDialog");

            showConnectUI();
        }
    }

    /**
     * Second network step: hides the keyboard, checks the network, stores server and port when
     * isManual and pings the server. A valid reply sets the stored login type and isSAML; SAML
     * opens the SSO activity, otherwise an automatic run logs in and a manual run shows the login
     * step. An invalid reply or an error shows the host-offline dialog and the connect step.
     */
    private void connect(final boolean isManual) {

        final String server = txtServer.getText().toString();

        String encodedServer = EncodeUtils.encode(server);

        if (TextUtils.isEmpty(encodedServer)){
            encodedServer = server;
        }

        final String port = txtPort.getText().toString();
        final String serverString = encodedServer + ":" + port;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtServer.getWindowToken(), 0);
        txtServer.clearFocus();
        imm.hideSoftInputFromWindow(txtPort.getWindowToken(), 0);
        txtPort.clearFocus();

        if (DetectNetworkConnection.isNetworkAvailable(this)) {

            if (isManual) {
                mPreferencesManager.setServer(encodedServer);
                mPreferencesManager.setPort(port);
            }

            txtMessage.setText(R.string.login_connecting);
            enableUI(false, true);

            mDataProvider.ping(new DataListener<String>() {
                @Override
                public void onSuccess(String response) {
                    enableUI(true, true);
                    if (LoginActivity.this.isPingSuccess(response)) {

                        final LoginType loginType = LoginType.fromString(response);
                        LogUtils.d(LOG_TAG, "==> Ping: OK\n==> Login type: " + loginType);

                        mPreferencesManager.loginType(loginType);
                        isSAML = (loginType == LoginType.SAML);
                        if (isSAML) {
                            LoginActivity.this.showConnectUI();
                            startSSOLoginActivity(false);
                        } else {
                            if (bPerformingAutoLogin) {
                                // Passes false because these credentials came from preferences or
                                // built-in values, so they are not written again.
                                login(false);
                            } else {
                                LoginActivity.this.showLoginUI();
                            }
                        }
                    } else {
                        String errorMessage = LoginActivity.this.getResources().getString(R.string.login_host_offline);
                        final DialogFragment fragment;
                        fragment = ConnectionErrorDialogFragment.newInstance(LoginActivity.this.txtServer.getText().toString() + ":" +
                                LoginActivity.this.txtPort.getText().toString(), errorMessage);
                        if (LoginActivity.this.canFragmentDialogBeShow)
                            fragment.show(LoginActivity.this.getSupportFragmentManager(), "errorDialog");

                        LoginActivity.this.showConnectUI();
                    }
                }

                @Override
                public void onError(ErrorCode error) {
                    hideLoadingState();
                    String errorMessage;
                    final DialogFragment fragment;
                    errorMessage = LoginActivity.this.getString(R.string.login_host_offline);
                    String server = LoginActivity.this.txtServer.getText().toString() + ":" + LoginActivity.this.txtPort.getText().toString();
                    fragment = ConnectionErrorDialogFragment.newInstance(server, errorMessage);
                    if (LoginActivity.this.canFragmentDialogBeShow)
                        fragment.show(LoginActivity.this.getSupportFragmentManager(), "errorDialog");

                    LoginActivity.this.showConnectUI();
                }
            });
        } else {
            // Internet is not available - display error message
            String errorMessage = getResources().getString(R.string.login_internet_offline);
            final DialogFragment fragment = ConnectionErrorDialogFragment.newInstance(serverString, errorMessage);
            if (canFragmentDialogBeShow)
                fragment.show(getSupportFragmentManager(), "errorDialog");

            showConnectUI();
        }
    }

    /**
     * Third step. An empty user name only shows the login step. Otherwise the wipe flag is set
     * when the user or locale changed, SAML logins lock the current orientation, credentials and
     * server are saved when requested, and the provider gets an Intent with server:port, user,
     * password and wipe flag. Any non-null response counts as success. Without network only an
     * offline dialog is shown and the form is left as it is.
     */
    private void login(boolean saveCredentials) {

        final String server = txtServer.getText().toString();
        final String port = txtPort.getText().toString();
        final String serverString = server + ":" + port;
        final String username = txtUser.getText().toString();
        final String password = txtPassword.getText().toString();

        if (username == null || username.length() < 1) {
            showLoginUI();
            return;
        }

        final boolean wipeDatabase = AppConfigUtils.userLoginChanged(username) ||
                AppConfigUtils.localeChanged(Locale.getDefault().toString());

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtUser.getWindowToken(), 0);
        txtUser.clearFocus();
        imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
        txtPassword.clearFocus();

        if (DetectNetworkConnection.isNetworkAvailable(this)) {

            // For SAML, lock orientation here; it is unlocked again when auth fails.
            if (isSAML) lockOrientation();

            // The change-server button is hidden as soon as an attempt starts with network
            // available.
            changeServer.setVisibility(View.GONE);

            if (saveCredentials) {

                mPreferencesManager.setUserLogin(username);
                mPreferencesManager.setUserPassword(txtPassword.getText().toString());

                mPreferencesManager.setServer(server);
                mPreferencesManager.setPort(txtPort.getText().toString());

                // The override flag is stored only together with saved credentials.
                if (bOverrideAutoLogin) mPreferencesManager.setOverrideAutoLogin(true);
            }

            txtMessage.setText(R.string.login_authenticating);
            enableUI(false, false);

            // Login parameters passed to the data provider
            final Intent intent = new Intent();
            intent.putExtra(EXTRA_SERVER, serverString);
            intent.putExtra(EXTRA_USER, username);
            String thePassword = password;
            // A blank or whitespace-only field is replaced by the stored encrypted password; for
            // example a field holding two spaces sends the stored value instead.
            if (thePassword == null || thePassword.trim().isEmpty()) {
                thePassword = MyitApplication.getPreferencesManager().getEncUserPassword();
            }
            intent.putExtra(EXTRA_PASSWORD, thePassword);
            intent.putExtra("extraWipeDB", wipeDatabase);

            mDataProvider.login(new DataListener<LoginResponse>() {

                @Override
                public void onSuccess(LoginResponse response) {
                    boolean isSuccess = (response != null) ? true : false;
                    LoginActivity.this.parseLoginResult(isSuccess);
                }

                @Override
                public void onError(ErrorCode error) {
                    final ErrorProvider errorProvider = ErrorProviderFactory.create();
                    // Only these three errors carry a message from the error provider into the
                    // failure dialog; every other error is reported without one.
                    switch (error) {
                        case COMMUNICATION_SOCIAL_SERVER_FAILED:
                        case AUTHENTICATION_FAILED:
                        case AUTHENTICATION_PASSWORD_EXPIRED:
                            LoginActivity.this.sendLoginBroadcast(false, errorProvider.getError(error));
                            break;
                        default:
                            LoginActivity.this.sendLoginBroadcast(false);
                    }
                }
            }, intent);

            // Marks the login as running for getLoginStatus; handleLoginBroadcast and
            // Status.finish clear it.
            Status.LOGIN.setIsInProgress(true);
        } else {
            // Internet is not available - display error message
            String errorMessage = getResources().getString(R.string.login_internet_offline);
            final DialogFragment fragment = ConnectionErrorDialogFragment.newInstance(serverString, errorMessage);
            if (canFragmentDialogBeShow)
                fragment.show(getSupportFragmentManager(), "errorDialog");
        }
    }

    /**
     * On success, sets up analytics for the session (anonymous id, reset super properties with
     * their stored flag set to false, a log-in event), sends a stored push registration id if one
     * exists and requests the current mode; both requests ignore their replies. Every outcome then
     * goes to sendLoginBroadcast.
     */
    private void parseLoginResult(boolean isSuccess) {
        if (isSuccess) {

            SharedPreferences myITPrefsRaw = getApplicationContext().getSharedPreferences("DigitalWorkplace", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = myITPrefsRaw.edit();

            String anonymizedIdentifier = mPreferencesManager.getAnonymizedId();
            MyITGroupAnalytics.getInstance(getApplication(), this).setAnonymousId(anonymizedIdentifier);

            // Reset existing analytics super properties
            MyITGroupAnalytics.getInstance(getApplication(), this).queResetSuperProperties();

            boolean property = false;
            // Mark the super property as not set
            editor.putBoolean("ANALYTICS_SUPER_PROP_SET", property);
            editor.apply();

            final AuthenticationEvent event = new AuthenticationEvent(AuthenticationEvent.EventTypeEnum.LOG_IN);
            MyITGroupAnalytics.getInstance(getApplication(), this).logEvent(event.getEventName());



            // If there is a GCM Registration ID, send it to the server
            if (mPreferencesManager.getRegistrationId() != null) {
                sendRegistrationToServer(mPreferencesManager.getRegistrationId());
            }

            // Request the current mode
            requestCurrentMode();
        }
        // Handle the result of the login
        sendLoginBroadcast(isSuccess);
    }

    private void sendLoginBroadcast(boolean success) {
        sendLoginBroadcast(success, null);
    }

    /**
     * Packs the result into an Intent and hands it straight to handleLoginBroadcast on the current
     * thread; nothing passes through LocalBroadcastManager. No error code extra is set here.
     */
    private void sendLoginBroadcast(boolean success, String errorText) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(RESPONSE_SUCCESS_STATUS, success);
        resultIntent.putExtra(RESPONSE_ERROR_MESSAGE, errorText);
        LogUtils.d(LOG_TAG, "==> Login: " + (success ? "OK" : "FAIL"));
        handleLoginBroadcast(resultIntent);
    }

    /**
     * Fire-and-forget request; both callbacks are empty.
     */
    private void requestCurrentMode()
    {
        mDataProvider.getCurrentMode(new DataListener<String>() {
            @Override
            public void onSuccess(String response) {
                // Do nothing
            }
            @Override
            public void onError(ErrorCode error) {
                // Do nothing
            }
        });
    }

    /**
     * Uses its own data provider instance rather than mDataProvider, and ignores the reply.
     */
    private void sendRegistrationToServer(final String registrationId) {
        final DataProvider dataProvider = DataProviderFactory.create();
        dataProvider.sendGcmToken(new DataListener<GcmTokenResponse>() {
            @Override
            public void onSuccess(final GcmTokenResponse response) {
                // Do nothing
            }

            @Override
            public void onError(ErrorCode error) {
                // Do nothing
            }
        }, registrationId);
    }

    /**
     * Shows the server and port step: focuses and opens the keyboard on the first empty field of
     * server then port, makes connect the only active button, marks the ping as not done and,
     * unless the last login succeeded, clears the user and password.
     */
    public void showConnectUI() {
        showServerAndPort(true);
        showUserAndPassword(false);

        if (txtServer.getText().toString().isEmpty()) {
            txtServer.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(txtServer, 0);
        } else if (txtPort.getText().toString().isEmpty()) {
            txtPort.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(txtPort, 0);
        }

        btnConnect.setEnabled(true);
        btnConnect.setVisibility(View.VISIBLE);
        btnLogin.setEnabled(false);
        btnLogin.setVisibility(View.INVISIBLE);

        dividerProblemView.setVisibility(View.VISIBLE);
        textProblems.setText(Html.fromHtml(getString(R.string.login_problems)));
        textProblems.setEnabled(true);
        textProblems.setVisibility(View.VISIBLE);

        // Tests waiting on getPingStatus treat the ping as unfinished again from here.
        isServerPingChecked = false;

        // If the login was unsuccessful, then clear the username & password
        if (!mWasLoginSuccessful) {
            txtUser.setText("");
            txtPassword.setText("");
        }
        LogUtils.d(TAG, "showConnectUI()");
    }

    /**
     * Shows the user and password step, focusing the first empty field of user then password. The
     * login button becomes visible but stays disabled while the user field is empty.
     */
    private void showLoginUI() {
        showServerAndPort(false);
        dividerProblemView.setVisibility(View.VISIBLE);
        textProblems.setText(Html.fromHtml(getString(R.string.login_problems)));
        textProblems.setEnabled(true);
        textProblems.setVisibility(View.VISIBLE);
        showUserAndPassword(true);

        if (txtUser.getText().toString().isEmpty()) {
            txtUser.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(txtUser, 0);
        } else if (txtPassword.getText().toString().isEmpty()) {
            txtPassword.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(txtPassword, 0);
        }

        btnLogin.setEnabled(true);
        btnLogin.setVisibility(View.VISIBLE);
        adjustLoginBtnStateDependingUsername();
        btnConnect.setEnabled(false);
        btnConnect.setVisibility(View.INVISIBLE);

        // Remember that the Server Ping was already processed successfully
        isServerPingChecked = true;

        LogUtils.d(TAG, "showLoginUI()");
    }

    /**
     * Only null or zero-length user text counts as empty; a single space enables the button.
     */
    private void adjustLoginBtnStateDependingUsername() {
        if (txtUser.getText() == null || txtUser.getText().toString().length() <= 0) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }
    }

    /**
     * With enable false, both buttons, the problems link and both field groups are hidden and the
     * progress bar and txtMessage are shown. With enable true, all controls are enabled, login is
     * disabled again for an empty user, and the connect group is shown when isTryingToConnect or
     * the login group otherwise; the other group keeps its current visibility.
     */
    private void enableUI(boolean enable, boolean isTryingToConnect) {
        txtServer.setEnabled(enable);
        txtPort.setEnabled(enable);
        txtUser.setEnabled(enable);
        txtPassword.setEnabled(enable);
        btnLogin.setEnabled(enable);
        btnConnect.setEnabled(enable);
        textProblems.setEnabled(enable);

        LogUtils.d(TAG, "enableUI() enable = " + enable);
        if (enable) {
            if (txtUser.getText() == null || txtUser.getText().toString().length() == 0){
                btnLogin.setEnabled(false);
            }

            if (isTryingToConnect) {
                btnConnect.setVisibility(View.VISIBLE);
                showServerAndPort(true);
            } else {
                btnLogin.setVisibility(View.VISIBLE);
                showUserAndPassword(true);
            }

            dividerProblemView.setVisibility(View.VISIBLE);
            textProblems.setVisibility(View.VISIBLE);
            hideLoadingState();
        } else {
            btnLogin.setVisibility(View.GONE);
            dividerProblemView.setVisibility(View.GONE);
            textProblems.setVisibility(View.GONE);
            btnConnect.setVisibility(View.GONE);
            showServerAndPort(false);
            showProgress(true);
            txtMessage.setVisibility(View.VISIBLE);
            showUserAndPassword(false);
        }
    }

    // determines whether no sync time is stored yet, i.e. we are fetching data from server for the first time
    private boolean isInitialSync() {
        boolean isInitial = true;
        // A null cursor leaves the result true, as does an empty table; any row makes it false.
        // The cursor is closed in finally even when moveToFirst throws.
        final Cursor cursor = getContentResolver().query(MyitContentProvider.CONTENT_SYNCTIME_URI, null, null, null, null);
        try {
            if (cursor != null) {
                // if there is any data, this is false
                isInitial = !cursor.moveToFirst();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isInitial;
    }

    /**
     * Opens MainActivity with CLEAR_TOP, adding the deep-link extras only when launchContextJSON
     * was set and the approval body when present, then finishes this activity and resets
     * Status.LOGIN.
     */
    private void enterApplication() {
        final Intent startIntent = new Intent(this, MainActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (launchContextJSON != null) {
            startIntent.putExtra("launchContextJSON", launchContextJSON);
            startIntent.putExtra("notification_extra_data", extraData);
            startIntent.putExtra("is_deep_link", isDeepLink);
        }
        if (approvalNotificationBody != null) {
            startIntent.putExtra(FirebaseMessagingUtils.EXTRA_APPROVAL_NOTIFICATION_BODY, approvalNotificationBody);
        }
        startActivity(startIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
        Status.LOGIN.finish();
    }

    /**
     * Pins the orientation currently on screen. Rotation alone is not enough because it is
     * relative to the device's natural orientation: at ROTATION_90 a 1920x1080 size is landscape,
     * while 1080x1920 means a landscape-natural device and maps to reverse portrait. Equal width
     * and height fall into the else branch of each case.
     */
    private void lockOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;
        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            case Surface.ROTATION_180:
                if (height > width) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_270:
                if (width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            default :
                if (height > width) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
        }
    }

    /**
     * Lets the system choose orientation again; used on the SAML failure paths after
     * lockOrientation.
     */
    private void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Does nothing when the progress view was not found.
     */
    private void showProgress(boolean show) {
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toggles both the TextInputLayout wrapper and the EditText, and disables a field while it is
     * hidden; returns early if initUI has not bound the fields.
     */
    private void showServerAndPort(boolean show) {
        if (txtServer == null || txtPort == null) {
            return;
        }

        tilServer.setVisibility(show ? View.VISIBLE : View.GONE);
        txtServer.setEnabled(show);
        txtServer.setVisibility(show ? View.VISIBLE : View.GONE);
        tilPort.setVisibility(show ? View.VISIBLE : View.GONE);
        txtPort.setEnabled(show);
        txtPort.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showUserAndPassword(boolean show) {
        if (txtUser == null || txtPassword == null) {
            return;
        }

        tilUser.setVisibility(show ? View.VISIBLE : View.GONE);
        txtUser.setEnabled(show);
        txtUser.setVisibility(show ? View.VISIBLE : View.GONE);
        tilPassword.setVisibility(show ? View.VISIBLE : View.GONE);
        txtPassword.setEnabled(show);
        txtPassword.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideLoadingState() {
        showProgress(false);
        txtMessage.setVisibility(View.GONE);
    }

    //region Test only methods

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public BmcOptInDialog getBmcDialog() {
        return mBmcOptInDialog;
    }

    /**
     * Reads the LOGIN flag directly; finished means no login has started or its result was already
     * handled.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public LoginStatus getLoginStatus() {
        return new LoginStatus() {
            @Override
            public boolean isLoginFinished() {
                return !LoginActivity.Status.LOGIN.mIsInProgress;
            }
        };
    }

    @NonNull
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public IdlingResource getLoginIdlingResource() {
        // Created on the first call and the same instance is returned on every later call.
        if (loginIdlingResource == null) {
            loginIdlingResource = new LoginIdlingResource();
            loginIdlingResource.setLoginStatus(getLoginStatus());
        }
        return loginIdlingResource;
    }

    @NonNull
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public IdlingResource getPingIdlingResource() {
        if (pingIdlingResource == null) {
            pingIdlingResource = new PingIdlingResource();
            pingIdlingResource.setPingStatus(getPingStatus());
        }
        return pingIdlingResource;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public PingStatus getPingStatus() {
        // Finished means showLoginUI ran more recently than showConnectUI.
        return new PingStatus() {
            @Override
            public boolean isPingFinished() {
                return isServerPingChecked;
            }
        };
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public interface PingStatus {
        boolean isPingFinished();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public interface LoginStatus {
        boolean isLoginFinished();
    }

    //endregion



    enum Status {
        /**
         * LOGIN records whether a login is running and, through its receiver, captures a login
         * broadcast that arrives while the activity is paused.
         */
        LOGIN("action.login"),
        CONNECT("action.ping");

        private boolean mIsInProgress = false;
        private boolean mHasScheduledMessage = false;
        private Intent mScheduledIntent;
        /**
         * Registered in onPause only for LOGIN; on receipt it clears the running flag, keeps the
         * intent and marks a message as waiting until finish clears it.
         */
        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                setIsInProgress(false);
                mScheduledIntent = intent;
                onMessageScheduled();
            }
        };
        private final IntentFilter mFilter;

        Status(final String action) {
            mFilter = new IntentFilter(action);
        }

        synchronized boolean isInProgress() {
            return mIsInProgress;
        }

        synchronized void setIsInProgress(final boolean inProgress) {
            mIsInProgress = inProgress;
        }

        BroadcastReceiver getReceiver() {
            return mReceiver;
        }

        IntentFilter getFilter() {
            return mFilter;
        }

        void onMessageScheduled() {
            mHasScheduledMessage = true;
        }

        boolean hasScheduledMessage() {
            return mHasScheduledMessage;
        }

        Intent getScheduledIntent() {
            return mScheduledIntent;
        }

        /**
         * Clears the running flag, the waiting-message mark and the stored intent; called after
         * each handled login result and on entering the app.
         */
        void finish() {
            mIsInProgress = false;
            mHasScheduledMessage = false;
            mScheduledIntent = null;
        }
    }
}
