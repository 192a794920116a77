/*
 * Exercises the main screen after a real login against the stub server. setUp starts a fresh
 * server and logs in before each test, and tearDown passes the server to AppTestHelper.finish.
 * Robolectric only records the activities that main starts. Tests read those intents back and
 * build the target activity themselves, or deliver a result back with receiveResult. Checks cover
 * the requests the server recorded, the next started activity, or view state. waitFor covers work
 * that finishes asynchronously after a server call. pickMenuItem and findText are the shared
 * helpers for the drawer menu and for finding text in a view tree.
 */
package com.zaldetra.myit;

import static com.zaldetra.myit.AppTestHelper.idle;
import static com.zaldetra.myit.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.activities.AboutActivity;
import com.zaldetra.myit.activities.ImpersonationOBOSearchActivity;
import com.zaldetra.myit.activities.LoginActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.activities.ServiceRequestDetailsActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.settings.UserPreferences;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.fragments.ImpersonationOBOSearchFragment;
import com.zaldetra.myit.fragments.SettingsFragment;
import com.zaldetra.myit.loading.ImpersonationLoadingActivity;
import com.zaldetra.myit.stubserver.StubServer;
import com.zaldetra.myit.vo.MenuObject;
import com.zaldetra.myit.vo.OBOPerson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The main screen after login: menu, settings, about, logout, requesting for someone else, a
 * notification's item and the no-network alert.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Both fields are replaced in setUp before every test, so no state carries over between tests.
     */
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppTestHelper.startServer();
        main = AppTestHelper.logIn(server);
    }

    @After
    public void tearDown() {
        AppTestHelper.finish(server);
    }

    @Test
    public void settingsFromMenuThenAbout() {
        pickMenuItem("Settings");

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_fragment") instanceof SettingsFragment);
        assertEquals("Settings", main.getSupportActionBar().getTitle());
        // The preferences search is sent after the settings screen opens. Waiting for it first
        // keeps get(0) on the next line from failing on an empty list.
        waitFor(() -> !server.searches("MYIT_USER_PREFERENCES").isEmpty());
        assertTrue(server.searches("MYIT_USER_PREFERENCES").get(0).jsonObject().getAsJsonObject("attributes").has("UserPreferences"));

        main.findViewById(R.id.btnAbout).performClick();
        // The About screen is not run by Robolectric, so it is built from the intent that main
        // recorded.
        Intent about = AppTestHelper.waitForStart(main, AboutActivity.class);
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // This local variable shadows the field, which is why the port is read through
        // this.server. The label text is also the assertion message, so a failure shows what was
        // displayed.
        String server = ((TextView) aboutScreen.findViewById(R.id.labServer)).getText().toString();
        assertTrue(server, server.contains(String.valueOf(this.server.getPort())));
    }

    @Test
    public void logoutReturnsToLoginScreen() {
        pickMenuItem("Log Out");

        assertNotNull(AppTestHelper.waitForStart(main, LoginActivity.class));
        // Logging out must also reach the server's session DELETE endpoint, not only return to the
        // login screen locally.
        assertFalse(server.received("DELETE", "dwp/rest/users/sessions/logout").isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void requestForSomeoneElse() {
        View link = main.findViewById(R.id.change_user);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The link starts the search for a result, so the intent is read from the for-result
        // queue. The same intent is reused in receiveResult so the request code matches.
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImpersonationOBOSearchActivity.class.getName(), search.intent.getComponent().getClassName());

        ImpersonationOBOSearchActivity searchScreen =
                Robolectric.buildActivity(ImpersonationOBOSearchActivity.class, search.intent).setup().get();
        // The search is started on the fragment directly, bypassing the search field.
        searchScreen.mImpersonationOBOSearchFragment.performPersonSearch("Chen");
        ListView people = (ListView) searchScreen.findViewById(R.id.personList);
        waitFor(() -> people.getAdapter().getCount() > 2);
        // The last row of the list is a footer, as delegationPickerIgnoresFooterTap shows, so
        // count minus 2 is the last person. With 5 rows, for example, row 3 is picked and row 4 is
        // the footer.
        int last = people.getAdapter().getCount() - 2;
        people.performItemClick(null, last, last);
        assertEquals(Activity.RESULT_OK, shadowOf(searchScreen).getResultCode());

        // The picker's result is handed back to main by hand, and idle() then lets main act on it.
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
        idle();

        // Choosing someone turns on impersonation in the preferences, shows the impersonation bar
        // and starts the impersonation loading screen.
        assertTrue(MyitApplication.getPreferencesManager().isImpersonationOn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.impersonation_bar).getVisibility());
        assertNotNull(AppTestHelper.waitForStart(main, ImpersonationLoadingActivity.class));
    }

    /** A short query typed and submitted at once keeps its results on the person picker. */
    @Test
    public void shortQuerySubmittedKeepsItsResults() {
        main.findViewById(R.id.change_user).performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        ImpersonationOBOSearchActivity searchScreen =
                Robolectric.buildActivity(ImpersonationOBOSearchActivity.class, search).setup().get();
        ListView people = (ListView) searchScreen.findViewById(R.id.personList);

        ((SearchView) searchScreen.findViewById(R.id.search_view)).setQuery("Ch", true);
        waitFor(() -> people.getAdapter().getCount() > 2);
        // Advancing the main looper by a second runs any delayed task left by the query change.
        // The later check therefore catches anything that clears the list after results arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(people.getAdapter().getCount() > 2);
    }

    /** In the delegation picker a tap on the footer row under the people does nothing. */
    @Test
    public void delegationPickerIgnoresFooterTap() {
        // The intent is built by hand in delegation mode, with the logged-in user as the myself
        // person, instead of going through the main screen's link.
        Intent intent = new Intent(main, ImpersonationOBOSearchActivity.class)
                .putExtra(ImpersonationOBOSearchActivity.ACTION_MODE, ImpersonationOBOSearchFragment.DELEGATION_UPDATE_PREF)
                .putExtra(ImpersonationOBOSearchActivity.BUNDLE_MYSELF_DATA,
                        new OBOPerson("Allen", "Avery", AppTestHelper.USER, null, null));
        ImpersonationOBOSearchActivity picker =
                Robolectric.buildActivity(ImpersonationOBOSearchActivity.class, intent).setup().get();
        ListView people = (ListView) picker.findViewById(R.id.personList);

        // The footer is the last adapter row; tapping it must not finish the picker with a result.
        int footer = people.getAdapter().getCount() - 1;
        people.performItemClick(null, footer, footer);
        idle();

        assertFalse(picker.isFinishing());
    }

    @Test
    public void notificationOpensItsItem() {
        // The id and psn from the notification's JSON are expected to reach the details screen as
        // the ID and providerSourceName extras.
        Intent fromNotification = new Intent(main, MainActivity.class)
                .putExtra("launchContextJSON", "{\"type\":\"request\",\"id\":\"SR1001\",\"psn\":\"SRM\"}");
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();

        Intent details = AppTestHelper.waitForStart(opened, ServiceRequestDetailsActivity.class);
        assertEquals("SR1001", details.getStringExtra("ID"));
        assertEquals("SRM", details.getStringExtra("providerSourceName"));
    }

    @Test
    public void lostNetworkShowsAlert() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network tells the connectivity manager's callers that there is no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The broadcast triggers main's reaction to the connectivity change; the alert text is
        // then looked for in the content view.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        waitFor(() -> findText(main.findViewById(R.id.content_view), main.getString(R.string.no_internet_connectivity_for_alert)));
    }

    /** Syncs that overlap (the feed's and a screen's, such as Support's) each report their end. */
    @Test
    public void overlappingSyncsEachEnd() {
        DataProvider provider = ((MyitApplication) main.getApplication()).getDataProvider();
        AtomicInteger ended = new AtomicInteger();
        // An error becomes an AssertionError instead of a count, so ended reaches 2 only when both
        // syncs succeed.
        DataListener<Void> end = new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                ended.incrementAndGet();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                throw new AssertionError(errorCode);
            }
        };
        provider.syncSRDs(end);
        provider.syncSupport(end);
        // If one sync's end were lost while the other ran, ended would stay at 1 and this wait
        // would not succeed.
        waitFor(() -> ended.get() == 2);
    }

    /** A preference change that the server turns down is reported as an error, not as saved. */
    @Test
    public void rejectedPreferenceUpdateIsAnError() {
        // Every UserPreferences update is answered with HTTP 500, so the provider sees a rejected
        // save.
        server.update("UserPreferences", request -> StubServer.Response.error(500, "ERROR", "The update failed."));
        UserPreferences preferences = new UserPreferences();
        preferences.setId("UP1");
        preferences.setSrPhoneCommunication(1);
        // The reference holds "saved" on success or the ErrorCode on failure; it stays null until
        // the callback runs, which is what the wait below checks.
        AtomicReference<Object> answer = new AtomicReference<>();
        ((MyitApplication) main.getApplication()).getDataProvider().updateUserPreferences(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                answer.set("saved");
            }

            @Override
            public void onError(ErrorCode errorCode) {
                answer.set(errorCode);
            }
        }, preferences);
        waitFor(() -> answer.get() != null);

        assertEquals(ErrorCode.INVALID_RESPONSE, answer.get());
    }

    /**
     * Finds the first menu entry whose MenuObject name equals the given name exactly. It clicks
     * that entry with a real row view from the adapter, then idles so the click's effects have
     * run. A missing name fails with an AssertionError.
     */
    private void pickMenuItem(String name) {
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (name.equals(((MenuObject) menu.getAdapter().getItem(i)).name)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string and stops at the first
     * match. contentEquals compares the CharSequence directly, so styled text matches on its
     * characters alone.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
