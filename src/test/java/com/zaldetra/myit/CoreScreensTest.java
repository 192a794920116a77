/*
 * Robolectric tests that build one screen or service at a time from an intent carrying the extras
 * it reads, act on it through its views or lifecycle, and check what it shows, starts or posts.
 * The permission test is a two-step round trip: PermissionResolver starts an intent from a bare
 * host activity, and that same intent then builds PermissionActivity, whose result is fed in
 * directly. The push test reads the notification back through the NotificationManager shadow. The
 * certificate test recreates the login screen and looks for the restored dialog. The text helper
 * turns a TextView's content into a String so the assertions can compare plain strings.
 */
package com.zaldetra.myit;

import static com.zaldetra.myit.AppTestHelper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zaldetra.myit.activities.LoginActivity;
import com.zaldetra.myit.activities.MyItStarterActivity;
import com.zaldetra.myit.dialogs.SSLUntrustedDialog;
import com.zaldetra.myit.error.BundledServiceUnavailableActivity;
import com.zaldetra.myit.error.ErrorActivity;
import com.zaldetra.myit.error.ServiceUnavailableActivity;
import com.zaldetra.myit.fcm.AppFirebaseMessagingService;
import com.zaldetra.myit.fcm.FirebaseMessagingUtils;
import com.zaldetra.myit.permission.PermissionActivity;
import com.zaldetra.myit.permission.PermissionResolver;
import com.zaldetra.myit.permission.PermissionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The error screens, the permission helper screen, a push message and the untrusted-certificate
 * question, each started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

    @Test
    public void errorScreenShowsTitleAndDescriptionAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
                .putExtra(ErrorActivity.ARG_TITLE, "Link Unavailable")
                .putExtra(ErrorActivity.ARG_DESCRIPTION, "The item this link points to is not available.");
        // setup() takes the activity through create, start and resume, so the extras are already
        // bound to the views when they are read.
        Activity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();

        assertEquals("Link Unavailable", text(error, R.id.error_title));
        assertEquals("The item this link points to is not available.", text(error, R.id.error_message));
        // The screen counts as closed only if the close handler called finish(), which is what
        // isFinishing() reports.
        error.findViewById(R.id.error_close).performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void serviceUnavailableNamesTheService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceUnavailableActivity.class)
                .putExtra(ServiceUnavailableActivity.BUNDLE_SERVICE_NAME, "Laptop Repair");
        Activity screen = Robolectric.buildActivity(ServiceUnavailableActivity.class, intent).setup().get();

        // The expected sentence starts with the service-name extra, so a screen that ignored the
        // extra would not produce it.
        assertEquals("Laptop Repair is no longer available.", text(screen, R.id.primaryText));
        screen.findViewById(R.id.button_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bundledServiceUnavailableShowsItsMessage() {
        Activity screen = Robolectric.buildActivity(BundledServiceUnavailableActivity.class).setup().get();

        // The expected text is compared with the string resource rather than a literal, so the
        // test still holds for another locale.
        assertEquals(screen.getString(R.string.bundled_service_unavailable_message), text(screen, R.id.primaryText));
        screen.findViewById(R.id.icon_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionScreenAsksAndReportsTheAnswer() {
        // A plain Activity serves as host, so the only activity started is the one the resolver
        // asks for, and the shadow can hand it back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<PermissionResponse> answer = new AtomicReference<>();
        PermissionResolver.newInstance()
                .createPermissionRequest(new String[]{Manifest.permission.CAMERA})
                .setPermissionCallback(answer::set)
                .enqueue(host);
        // This started intent is reused to build PermissionActivity, so whatever the resolver put
        // into it reaches the second screen unchanged.
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());

        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Robolectric shows no system permission dialog, so the result is delivered by hand. Each
        // grant result pairs by index with the permission in the array.
        permission.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer is read only after idle(), so that delivery to the callback is not skipped by
        // reading it too early.
        idle();

        assertTrue(answer.get().isGranted());
        assertTrue(permission.isFinishing());
    }

    @Test
    public void pushMessageBecomesNotificationThatOpensTheApp() {
        Intent push = new Intent()
                .putExtra("myit", "comNot")
                .putExtra("payload", "Kim Chen commented on your request")
                .putExtra("myit_context", "{\"type\":\"request\",\"id\":\"SR1001\"}");

        // The push extras go in as the start intent. startCommand(0, 1) passes no flags and start
        // id 1.
        Robolectric.buildService(AppFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one posted notification is required, so posting it twice would fail here as
        // surely as posting none.
        assertEquals(1, posted.size());
        assertEquals("Kim Chen commented on your request",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow reveals the intent wrapped in the PendingIntent; the context JSON must reach
        // it byte for byte under CONTEXT_JSON_KEY.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MyItStarterActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"type\":\"request\",\"id\":\"SR1001\"}", tap.getStringExtra(FirebaseMessagingUtils.CONTEXT_JSON_KEY));
    }

    /** The untrusted-certificate question on the login screen keeps its text when the screen is turned. */
    @Test
    public void untrustedCertificateQuestionSurvivesTurning() {
        // The controller is kept because recreate() needs it; get() alone would lose the handle.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Both button listeners do nothing; only the message text is under test.
        SSLUntrustedDialog.Compatible.newInstance(R.string.ssl_untrusted_question, (dialog, which) -> { },
                (dialog, which) -> { }).show(controller.get().getSupportFragmentManager(), null);
        idle();

        // recreate() destroys the activity and builds a new instance from saved state. The dialog
        // fragment is then a restored object, so it is found by type, not by reference.
        LoginActivity turned = controller.recreate().get();
        idle();

        // The loop returns at the first matching fragment, so reaching the throw means no
        // certificate dialog was restored.
        for (Fragment fragment : turned.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SSLUntrustedDialog.Compatible) {
                assertEquals(turned.getString(R.string.ssl_untrusted_question),
                        AppTestHelper.messageOf(((SSLUntrustedDialog.Compatible) fragment).getDialog()));
                return;
            }
        }
        throw new AssertionError("no untrusted-certificate question after turning");
    }

    /**
     * This throws ClassCastException if the id belongs to a view that is not a TextView, and
     * NullPointerException if the id is missing from the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
