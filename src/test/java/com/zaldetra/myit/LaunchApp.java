/*
 * Runs the app's real start-up path inside Robolectric against the stub server and records what
 * each screen shows at three points. launch() finds the launcher activity through the package
 * manager and builds it. It then follows the launcher's first started intent into a login screen
 * and accepts the licence dialog if one is showing. After that it logs in through AppTestHelper
 * and opens the side drawer. At each point print() writes the title and a dump() of the visible
 * view tree, then renders the window into a PNG. The stub server is stopped in a finally block, so
 * a failure at any step still releases it.
 */
package com.zaldetra.myit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.activities.LoginActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a regular test (its name does not match Surefire's *Test pattern): the start of the app.
 * Run: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the server replacement (stubs/server), resolves the launcher activity from the
 * manifest and starts it, prints the screen it leads to (the login screen, after the licence
 * dialog is accepted) and writes target/launch-screen.png; then it logs in as the seed user and
 * prints the main screen (target/launch-main.png) and its side menu (target/launch-menu.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer server = AppTestHelper.startServer();
        try {
            System.out.println("== server replacement: " + server.baseUrl());
            Context ctx = RuntimeEnvironment.getApplication();
            // The package manager returns null when no activity declares the MAIN action with the
            // LAUNCHER category; that case becomes an AssertionError instead of a
            // NullPointerException on the next line.
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (intent == null) {
                throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
            }
            String cls = intent.getComponent().getClassName();
            System.out.println("== launcher activity: " + cls);
            // The class name comes from the manifest, so the unchecked cast holds as long as the
            // launcher entry names an Activity subclass.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(cls);
            // setup() takes the activity through create, start, resume and visible, so the
            // launcher's start-up code runs here.
            Activity launcher = Robolectric.buildActivity(activityClass, intent).setup().get();
            // Robolectric records the intents an activity starts without running them; null means
            // the launcher did not forward anywhere and is itself the screen to print.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity screen = launcher;
            if (next != null) {
                System.out.println("== forwards to: " + next.getComponent().getClassName());
                // Whatever component the forwarded intent names, it is built as LoginActivity;
                // passing the intent itself hands over its extras.
                LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
                AppTestHelper.idle();
                AlertDialog licence = login.getBmcDialog().getAlertDialog();
                // The dialog may be missing or already dismissed, so the click happens only when
                // it is actually showing.
                if (licence != null && licence.isShowing()) {
                    System.out.println("== dialog: " + AppTestHelper.messageOf(licence) + " -> "
                            + licence.getButton(DialogInterface.BUTTON_POSITIVE).getText());
                    licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                screen = login;
            }
            AppTestHelper.idle();
            print(screen, "target/launch-screen.png");

            System.out.println("== logging in as " + AppTestHelper.USER);
            MainActivity main = AppTestHelper.logIn(server);
            print(main, "target/launch-main.png");

            System.out.println("== side menu");
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            AppTestHelper.idle();
            print(main, "target/launch-menu.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the activity's class name, title and action bar title, then the view dump and the
     * screenshot. The action bar line appears only for AppCompat activities that have one.
     */
    private static void print(Activity activity, String pngPath) throws Exception {
        System.out.println("== activity: " + activity.getClass().getName() + ", title: " + activity.getTitle());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            System.out.println("== action bar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        // The decor view holds the whole window, action bar included, so both the dump and the
        // image cover more than the content layout.
        View root = activity.getWindow().getDecorView();
        System.out.println("== view tree (" + root.getWidth() + "x" + root.getHeight() + "):");
        dump(root, 0);

        // Bitmap.createBitmap throws IllegalArgumentException for a width or height of zero, so
        // this relies on the window having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(pngPath);
        // Try-with-resources closes the file even if compress fails; the quality value of 100 does
        // not matter for PNG, which is lossless.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * Writes one line per view, indented two spaces per level of depth. A view that is not VISIBLE
     * is skipped together with its whole subtree. For example, a TextView at depth 2 with id
     * title, placed at 16,8, size 200x40 and text Hi prints as: four spaces, then TextView #title
     * [16,8 200x40] "Hi".
     */
    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry, such as ones assigned at runtime, make the lookup
                // throw Resources.NotFoundException, a RuntimeException. Those ids are printed as
                // hex instead.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        // Empty text is left out, so blank text views print only their type, id and bounds.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getContentDescription() != null) {
            sb.append(" desc=\"").append(v.getContentDescription()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
