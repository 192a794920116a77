/*
 * Drives the app's start screens under Robolectric against a stub server that is started fresh
 * before each test and handed back to AppTestHelper after it. Each test builds an activity, then
 * checks what it does next: the intent it starts, the error dialog it shows, or the requests the
 * stub recorded. Tests that change the stub's state JSON do so before opening the login screen or
 * logging in, because that data is only read while the app connects and runs its first sync. The
 * AppTestHelper calls open the login screen, connect to a host and port, enter credentials and
 * poll until a condition holds.
 */
package com.zaldetra.myit;

import static com.zaldetra.myit.AppTestHelper.connect;
import static com.zaldetra.myit.AppTestHelper.dialogText;
import static com.zaldetra.myit.AppTestHelper.enterCredentials;
import static com.zaldetra.myit.AppTestHelper.errorDialog;
import static com.zaldetra.myit.AppTestHelper.openLoginScreen;
import static com.zaldetra.myit.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldetra.myit.activities.DeepLinkReceiver;
import com.zaldetra.myit.activities.LoginActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.activities.MyItStarterActivity;
import com.zaldetra.myit.activities.SSOLoginActivity;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.dialogs.ConnectionErrorDialogFragment;
import com.zaldetra.myit.dialogs.LoginErrorDialogFragment;
import com.zaldetra.myit.fcm.FirebaseMessagingUtils;
import com.zaldetra.myit.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowRestrictionsManager;

import android.database.Cursor;

/**
 * The start: launcher, deep link, the login screen against the server replacement and its error
 * paths, managed settings and the sign-in service page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Replaced before every test, so state changes made by one test never reach the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A failure here stops the test before any activity is built.
        server = AppTestHelper.startServer();
    }

    @After
    public void tearDown() {
        AppTestHelper.finish(server);
    }

    @Test
    public void launcherForwardsToLoginScreen() {
        // setup() runs the activity through create, start and resume, so it has already forwarded
        // by the time get() returns.
        Activity starter = Robolectric.buildActivity(MyItStarterActivity.class).setup().get();

        // getNextStartedActivity removes the intent it returns, so a second call would give the
        // next started activity or null.
        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The starter finishes itself, so going back from the login screen does not return to it.
        assertTrue(starter.isFinishing());
    }

    @Test
    public void pushNotificationExtrasReachLoginScreen() {
        // The extras are set the way a tapped notification would deliver them; the asserts below
        // require both to reach the login screen unchanged.
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MyItStarterActivity.class)
                .putExtra(FirebaseMessagingUtils.CONTEXT_JSON_KEY, "{\"type\":\"request\",\"id\":\"SR1001\"}")
                .putExtra(FirebaseMessagingUtils.EXTRA_DATA_KEY, "srNot");
        Activity starter = Robolectric.buildActivity(MyItStarterActivity.class, tapped).setup().get();

        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"type\":\"request\",\"id\":\"SR1001\"}", next.getStringExtra(FirebaseMessagingUtils.CONTEXT_JSON_KEY));
        assertEquals("srNot", next.getStringExtra(FirebaseMessagingUtils.EXTRA_DATA_KEY));
    }

    @Test
    public void deepLinkQueryBecomesLaunchContext() throws Exception {
        // Both type and sourceType are RKM here, so the extra-data assert cannot tell which
        // parameter fills that extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myit://open?type=RKM&id=KBA00000101&sourceType=RKM"));
        Activity receiver = Robolectric.buildActivity(DeepLinkReceiver.class, link).setup().get();

        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The receiver turns the query into a JSON string; the test only checks the id field of
        // that string.
        JSONObject context = new JSONObject(next.getStringExtra(FirebaseMessagingUtils.CONTEXT_JSON_KEY));
        assertEquals("KBA00000101", context.getString("id"));
        assertEquals("RKM", next.getStringExtra(FirebaseMessagingUtils.EXTRA_DATA_KEY));
        assertTrue(next.getBooleanExtra("is_deep_link", false));
        // the login screen starts a fresh task, without the screens that were open
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void loginLeadsThroughFirstSyncToMainScreenWithMenu() {
        // logIn goes through the login screen and the first sync, and returns the main screen that
        // opens afterwards.
        MainActivity main = AppTestHelper.logIn(server);

        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        // containsAll ignores the order of the items and any extra items.
        assertTrue(menuNames(menu).containsAll(java.util.Arrays.asList("Updates", "Catalog", "Locations", "Settings", "Log Out")));
        // the launch item that feature settings name (Updates in the seed)
        assertEquals("Updates", main.getSupportActionBar().getTitle());
        // received lists the requests the stub recorded for this method and path, so a non-empty
        // list shows that the login went through the stub.
        assertFalse(server.received("POST", "dwp/rest/users/sessions/login").isEmpty());
        // the first sync stored the feature settings the menu is built from
        Cursor features = main.getContentResolver().query(MyitContentProvider.CONTENT_FEATURESETTINGS_URI,
                null, null, null, null);
        // The cursor is closed by hand because this query is not in a try-with-resources block.
        assertTrue(features.getCount() > 0);
        features.close();
    }

    @Test
    public void featureSettingsGateMenuItemsAndNameTheLaunchItem() {
        // Marks only UnifiedCatalog as the landing page and every other feature as not, and
        // disables Location, all before logging in.
        for (com.google.gson.JsonElement feature : server.state("core").getAsJsonArray("features")) {
            com.google.gson.JsonObject row = feature.getAsJsonObject();
            String name = row.get("name").getAsString();
            row.addProperty("landingPage", "UnifiedCatalog".equals(name));
            if ("Location".equals(name)) {
                row.addProperty("enabled", false);
            }
        }

        MainActivity main = AppTestHelper.logIn(server);

        java.util.List<String> names = menuNames((ListView) main.findViewById(R.id.lstMenu));
        assertFalse(names.contains("Locations"));
        // The landing-page feature moves to the top of the menu, so Catalog comes first even
        // though Updates comes first in the seed.
        assertEquals("Catalog", names.get(0));
        assertEquals("Catalog", main.getSupportActionBar().getTitle());

        // My Activity opens a screen of its own: the launch item on top stays checked
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        // My Activity is found by its menuId rather than by position, because the positions depend
        // on which features are enabled.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((com.zaldetra.myit.vo.MenuObject) menu.getAdapter().getItem(i)).menuId
                    == com.zaldetra.myit.fragments.MenuFragment.MY_ACTIVITY) {
                // The item's view comes from the adapter, and the position doubles as the row id.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        // Position 0 is the Catalog launch item.
        assertEquals(0, menu.getCheckedItemPosition());
    }

    @Test
    public void emptyServerShowsConnectionError() {
        LoginActivity login = openLoginScreen();

        // With an empty host the message has nothing before the colon, for example "Cannot connect
        // to the server :8080." for port 8080.
        connect(login, "", String.valueOf(server.getPort()));

        assertTrue(errorDialog(login) instanceof ConnectionErrorDialogFragment);
        assertEquals("Cannot connect to the server :" + server.getPort() + ".", dialogText(login));
    }

    @Test
    public void emptyUserNameKeepsLoginButtonOff() {
        LoginActivity login = openLoginScreen();
        connect(login, server.getHost(), String.valueOf(server.getPort()));

        ((EditText) login.findViewById(R.id.txtUser)).setText("");

        // Clearing the user name is enough to turn the button off; no login request is made.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void wrongPasswordShowsLoginFailed() {
        LoginActivity login = openLoginScreen();
        connect(login, server.getHost(), String.valueOf(server.getPort()));

        enterCredentials(login, AppTestHelper.USER, "not-the-password");
        // The dialog only appears once the stub has answered the login request, so the test polls
        // until it shows.
        waitFor(() -> errorDialog(login) != null);

        assertTrue(errorDialog(login) instanceof LoginErrorDialogFragment);
        // the server's message, as the code words it (R.string.local_error_pattern)
        assertEquals("The user name or password is not correct. (1006)", dialogText(login));
        // peekNextStartedActivity leaves the queue as it is; null means the failed login started
        // no screen.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void serverNotAnsweringShowsHostOffline() {
        LoginActivity login = openLoginScreen();
        String host = server.getHost();
        String port = String.valueOf(server.getPort());
        // Stopped before connecting, so nothing answers on the port; the host and port are read
        // first so that the expected message can still be built.
        server.stop();

        connect(login, host, port);

        assertTrue(errorDialog(login) instanceof ConnectionErrorDialogFragment);
        assertEquals("Cannot connect to the server " + host + ":" + port + ".", dialogText(login));
    }

    @Test
    public void managedSettingsPrefillServer() {
        // The port is stored as an int, while the login screen shows it as text (see the assert
        // below).
        Bundle restrictions = new Bundle();
        restrictions.putString("host", server.getHost());
        restrictions.putInt("port", server.getPort());
        RestrictionsManager restrictionsManager = (RestrictionsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.RESTRICTIONS_SERVICE);
        ((ShadowRestrictionsManager) Shadow.extract(restrictionsManager)).setApplicationRestrictions(restrictions);

        LoginActivity login = openLoginScreen();

        assertEquals(server.getHost(), ((EditText) login.findViewById(R.id.txtServer)).getText().toString());
        assertEquals(String.valueOf(server.getPort()), ((EditText) login.findViewById(R.id.txtPort)).getText().toString());
    }

    @Test
    public void signInServicePageLogsIn() throws Exception {
        // With loginType "2", connecting starts SSOLoginActivity for a result instead of the
        // password login. ssoTokens maps token-1 to the test user, so the stub can accept that
        // token.
        server.state("core").addProperty("loginType", "2");
        server.state("core").getAsJsonObject("ssoTokens").addProperty("token-1", AppTestHelper.USER);
        LoginActivity login = openLoginScreen();
        connect(login, server.getHost(), String.valueOf(server.getPort()));
        // The intent is kept because it is reused both to build the sign-in activity and to
        // deliver its result back to the login screen.
        ShadowActivity.IntentForResult ssoStart = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SSOLoginActivity.class.getName(), ssoStart.intent.getComponent().getClassName());

        SSOLoginActivity sso = Robolectric.buildActivity(SSOLoginActivity.class, ssoStart.intent).setup().get();
        WebView page = (WebView) sso.findViewById(R.id.ssoWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is passed as the assert message, so a failure shows what was actually loaded.
        assertTrue(url, url.endsWith("/dwp/restapi/SSOLogin"));
        // the signed-in page's body, as its script hands it over
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The script object is reached by reflection, with processContent taking the body that the
        // page would post: the user name and the token that ssoTokens accepts.
        Object pageScript = shadowOf(page).getJavascriptInterface("SSOAuthResponse");
        pageScript.getClass().getMethod("processContent", String.class)
                .invoke(pageScript, "{\"user\":\"" + AppTestHelper.USER + "\",\"authentication\":\"token-1\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());

        // Hands the sign-in activity's result intent to the login screen, as if the system
        // returned it.
        shadowOf(login).receiveResult(ssoStart.intent, Activity.RESULT_OK, shadowOf(sso).getResultIntent());

        // waitForStart waits until the login screen has started MainActivity.
        assertNotNull(AppTestHelper.waitForStart(login, MainActivity.class));
    }

    /**
     * Names are collected in adapter order, which the test checking that Catalog comes first
     * relies on.
     */
    private static java.util.List<String> menuNames(ListView menu) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            names.add(((com.zaldetra.myit.vo.MenuObject) menu.getAdapter().getItem(i)).name);
        }
        return names;
    }
}
