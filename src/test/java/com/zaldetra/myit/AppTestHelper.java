package com.zaldetra.myit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.activities.LoginActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.activities.MyItStarterActivity;
import com.zaldetra.myit.stubdevice.AndroidKeyStoreProvider;
import com.zaldetra.myit.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared test helper: starts the server replacement (stubs/server) and goes through the start
 * and the login screen as a user would (launcher activity, licence dialog, server and port,
 * Connect, user name and password, Log In, first sync), ending on the main screen.
 */
public final class AppTestHelper {

    /** The user of the server replacement's seed (stubs/server/seed.json, key "core"). */
    public static final String USER = "allen";
    public static final String PASSWORD = "password";

    /**
     * Time to wait for the server replacement's answers: long enough for a slow or busy machine;
     * a wait ends as soon as its condition holds.
     */
    private static final long TIMEOUT_MS = 300000;

    static {
        // Retrofit and OkHttp pick their Android platform (answers handed to the main thread)
        // by this property, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private AppTestHelper() {
    }

    /**
     * Starts the server replacement on a free port, with the device's AndroidKeyStore stand-in
     * (stubs/device) installed for the saved password.
     */
    public static StubServer startServer() throws Exception {
        AndroidKeyStoreProvider.install();
        StubServer server = new StubServer();
        server.start();
        return server;
    }

    /**
     * Ends a test: destroys every activity it left alive, so that their loaders stop, and loads
     * still on their way reach no screen of the next test, then stops the server replacement.
     */
    public static void finish(StubServer server) {
        for (Stage stage : new Stage[] { Stage.CREATED, Stage.STARTED, Stage.RESUMED, Stage.PAUSED, Stage.STOPPED }) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
        server.stop();
    }

    /**
     * Starts the launcher activity and the login screen it forwards to, and accepts the licence
     * dialog; the login screen then asks for server and port.
     */
    public static LoginActivity openLoginScreen() {
        Activity starter = Robolectric.buildActivity(MyItStarterActivity.class).setup().get();
        Intent loginIntent = shadowOf(starter).getNextStartedActivity();
        // the start is also kept as started "for a result"; drop it so that only the sign-in page counts there
        while (shadowOf(starter).getNextStartedActivityForResult() != null) {
            // drained
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        idle();
        AlertDialog licence = login.getBmcDialog().getAlertDialog();
        if (licence != null && licence.isShowing()) {
            licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return login;
    }

    /**
     * Types server and port and taps Connect; waits until the server has answered (the user name
     * field, an error dialog, or the sign-in service page).
     */
    public static void connect(LoginActivity login, String server, String port) {
        type(login, R.id.txtServer, server);
        type(login, R.id.txtPort, port);
        login.findViewById(R.id.btnConnect).performClick();
        waitFor(() -> login.findViewById(R.id.txtUser).getVisibility() == View.VISIBLE
                || errorDialog(login) != null || shadowOf(login).peekNextStartedActivityForResult() != null);
    }

    /** Types user name and password and taps Log In (the answer is not waited for). */
    public static void enterCredentials(LoginActivity login, String user, String password) {
        type(login, R.id.txtUser, user);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * The whole start: login screen, the server replacement's host and port, the seed user,
     * first sync, and the main screen with its menu and launch item.
     */
    public static MainActivity logIn(StubServer server) {
        LoginActivity login = openLoginScreen();
        connect(login, server.getHost(), String.valueOf(server.getPort()));
        enterCredentials(login, USER, PASSWORD);
        Intent mainIntent = waitForStart(login, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("main_fragment") != null);
        return main;
    }

    /**
     * Waits until the activity has started the given activity and returns its intent; other
     * started activities are passed over. Fails early when the login screen shows an error.
     */
    public static Intent waitForStart(Activity activity, Class<? extends Activity> started) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                    intent = shadowOf(activity).getNextStartedActivity()) {
                if (intent.getComponent() != null && started.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            if (activity instanceof AppCompatActivity && errorDialog((AppCompatActivity) activity) != null) {
                throw new AssertionError("instead of " + started.getSimpleName() + ": "
                        + dialogText((AppCompatActivity) activity));
            }
            return false;
        });
        return found[0];
    }

    /** Sets the text of an EditText of the activity. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The error dialog the login screen shows ("errorDialog"), or null. */
    public static DialogFragment errorDialog(AppCompatActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("errorDialog");
        return fragment instanceof DialogFragment ? (DialogFragment) fragment : null;
    }

    /** The message of the login screen's error dialog, or null. */
    public static String dialogText(AppCompatActivity activity) {
        DialogFragment fragment = errorDialog(activity);
        if (fragment == null || fragment.getDialog() == null) {
            return null;
        }
        return messageOf(fragment.getDialog());
    }

    /** The message text of a shown dialog. */
    public static String messageOf(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, giving the server's answers (other
     * threads) time to arrive; the looper's clock moves on with the waiting, so delayed work
     * (debounced searches, alerts shown after a delay) runs too.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
