/*
 * A full-size loading overlay that inflates a layout with a title, a user name, a message and an
 * AnimatedCirclesViewGroup. It shows and hides itself on the UI thread of its context, which must
 * be an Activity. showLoader() resets the text and shows the overlay after a 700 ms delay.
 * showLoader(deadline) shows it at once and schedules a hide after the deadline; until then,
 * hasDeadline blocks other show and hide calls. Showing brings the view to the front and starts
 * the circles, and hiding stops them and sets GONE. Detaching removes both pending runnables from
 * the one shared Handler.
 */
package com.zaldetra.myit.loading.dotsloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.zaldetra.myit.R;

public class DotsLoaderView extends ConstraintLayout {

    public static final long STANDARD_DEADLINE = 3000;
    /**
     * Delay in ms before a showLoader() call becomes visible. Because hideLoader cancels
     * showViewRunnable, work that ends within this time never flashes the overlay.
     */
    private static final int BEGIN_TIME = 700;

    private AnimatedCirclesViewGroup loaderCircles;
    /**
     * While true, every showLoader and hideLoader call is ignored, so a timed show stays up for
     * its whole deadline.
     */
    private Boolean hasDeadline = false;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the view must be
     * built on a thread with a looper.
     */
    final Handler handler = new Handler();

    final Runnable hideLoaderRunnable = () -> {
        // Cleared first so that the !hasDeadline check in hideLoader passes and the overlay really
        // hides.
        hasDeadline = false;
        ((Activity) getContext()).runOnUiThread(this::hideLoader);
    };

    final Runnable showViewRunnable = () -> ((Activity) getContext()).runOnUiThread(this::showView);

    public DotsLoaderView(Context context) {
        this(context, null);
    }

    public DotsLoaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface LoaderListener {

        void showLoader();

        void hideLoader();
    }

    public DotsLoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_dots_loader, this, true);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.dots_loader_title));
        ((TextView) findViewById(R.id.message)).setText(getResources().getString(R.string.dots_loader_message));
        loaderCircles = findViewById(R.id.loader_circles);
        // The loader starts GONE with its circles stopped, and reset hides the text parts.
        hideLoader();
        reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(showViewRunnable);
        handler.removeCallbacks(hideLoaderRunnable);
        // The deadline runnable was just removed and will never clear the flag. Without this line,
        // a reattached loader would ignore every show and hide call.
        hasDeadline = false;
    }

    public void reset() {
        ConstraintLayout layout = findViewById(R.id.loader_container);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = 0;
        layout.setLayoutParams(layoutParams);

        findViewById(R.id.title).setVisibility(GONE);
        findViewById(R.id.userName).setVisibility(GONE);
        findViewById(R.id.message).setVisibility(GONE);
    }

    private void showView() {
        ViewParent parent = getParent();
        // Nothing is shown, and the circles are not started, unless the view has a ViewGroup
        // parent.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).bringChildToFront(DotsLoaderView.this);
            setVisibility(View.VISIBLE);
            loaderCircles.startLoading();
        }
    }

    private void showLoader(boolean resetNeeded, boolean delay, long deadline) {
        if (hasDeadline) {
            return;
        }

        if (resetNeeded) {
            reset();
        }

        if (delay) {
            // Removing before posting keeps a single pending show, so a repeated call restarts the
            // 700 ms wait instead of queuing a second show.
            handler.removeCallbacks(showViewRunnable);
            handler.postDelayed(showViewRunnable, BEGIN_TIME);
        } else {
            showView();
        }

        // For example, showLoader(3000) shows now and hides 3000 ms later. A deadline of 0 or less
        // schedules no automatic hide.
        if (deadline > 0) {
            hasDeadline = true;
            handler.removeCallbacks(hideLoaderRunnable);
            handler.postDelayed(hideLoaderRunnable, deadline);
        }
    }

    public void showLoader() {
        ((Activity) getContext()).runOnUiThread(() -> showLoader(true, true, 0));
    }

    /**
     * Skips reset, so text set up by setupLoaderWithMessage survives. This makes it the variant to
     * pair with that method, since showLoader() would undo it.
     */
    public void showLoader(long deadline) {
        ((Activity) getContext()).runOnUiThread(() -> showLoader(false, false, deadline));
    }

    public void hideLoader() {
        if (!hasDeadline) {
            // Cancels a delayed show that has not happened yet, so a loader hidden within 700 ms
            // never appears.
            handler.removeCallbacks(showViewRunnable);
            ((Activity) getContext()).runOnUiThread(() -> {
                loaderCircles.stopLoading();
                setVisibility(GONE);
            });
        }
    }

    /**
     * Turns the container into a white panel pushed down by topMargin, showing the title and the
     * given text, plus the message when showWellDone is true. reset reverts all of this.
     */
    public void setupLoaderWithMessage(String message, boolean showWellDone, int topMargin) {
        ConstraintLayout layout = findViewById(R.id.loader_container);
        layout.setBackgroundColor(Color.WHITE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layout.setLayoutParams(layoutParams);

        TextView userNameTxt = findViewById(R.id.userName);
        userNameTxt.setText(message);
        userNameTxt.setVisibility(View.VISIBLE);

        findViewById(R.id.title).setVisibility(View.VISIBLE);
        findViewById(R.id.message).setVisibility(showWellDone ? View.VISIBLE : View.GONE);
    }
}
