/*
 * Shows a loading screen with the name and picture of the user whose session is starting: the
 * impersonated person or, when none is set, the signed-in user. onCreate picks that person from
 * the preferences manager, fills the views, schedules a finish after five seconds and builds a
 * receiver. onStart registers the receiver and starts the spice manager, and onStop undoes both.
 * An end broadcast closes the screen at once, while a start broadcast cancels the timer so the
 * screen stays until the end broadcast arrives.
 */
package com.zaldetra.myit.loading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.menu.request.GetUserProfile;
import com.zaldetra.myit.menu.response.UserResponse;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.util.BitmapUtils;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImpersonationLoadingActivity extends AppCompatActivity {

  public static String IMPERSONATION_END_LOADING_KEY = "IMPERSONATION_END_LOADING_KEY";
  public static String IMPERSONATION_START_LOADING_KEY = "IMPERSONATION_START_LOADING_KEY";
  public static String LOG_TAG = ImpersonationLoadingActivity.class.getSimpleName();
  private static String IMPERSONATION_ERROR =
      "Impersonation is off, could not start impersonation loading";

  private static final long LIVE_TIME = 5;
  private TextView mUserName;
  private ImageView mUserImage;

  private BroadcastReceiver mBroadcastReceiver;
  private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
  private String mUserNameText;
  private String mUserId;
  private SpiceManager mSpiceManager;
  /**
   * Static, so it outlives each instance: onCreate compares it case-insensitively with the current
   * impersonated id and resets it to null when no impersonation is set.
   */
  private static String mCurrentPersonationPersonId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSpiceManager = new SpiceManager(MyitSpiceService.class);
    setContentView(R.layout.impersonation_loading_activity);
    mUserName = (TextView) findViewById(R.id.user_name_impersonation);
    mUserImage = (ImageView) findViewById(R.id.user_image_impersonation);

    OBOPerson impersonationPerson =
        MyitApplication.getPreferencesManager().getImpersonationPerson();

    // is impersonation still active, but activity already started
    if (impersonationPerson != null && mCurrentPersonationPersonId != null
        && mCurrentPersonationPersonId.equalsIgnoreCase(impersonationPerson.getUserId())) {
      // Finishing inside onCreate skips onStart and onStop, so the receiver, still null here, is
      // never registered, and onDestroy's null check on the executor covers this path.
      finish();
      return;
    }

    if (impersonationPerson != null) {
      mCurrentPersonationPersonId = impersonationPerson.getUserId();
    } else {
      mCurrentPersonationPersonId = null;
    }

    // Without impersonation the signed-in user's profile is shown; its thumbnail is base64 text
    // decoded locally and skipped when blank.
    if (impersonationPerson == null) {
      SocialProfileVO currentUser =
          MyitApplication.getPreferencesManager().getCurrentUserSocialProfile();
      if (currentUser == null) {
        Log.e(LOG_TAG, IMPERSONATION_ERROR);
        finish();
        return;
      }
      mUserNameText = currentUser.getDisplayName();
      mUserId = currentUser.getId();

      String userThumbnail = currentUser.getThumbnail();
      if (userThumbnail != null && !userThumbnail.trim().isEmpty()) {
        mUserImage.setImageBitmap(BitmapUtils.decodeImageFromBase64(userThumbnail));
      }
    } else {
      mUserNameText = impersonationPerson.getDisplayName();
      mUserId = impersonationPerson.getUserId();
      // The impersonated person's picture is not stored locally, so it comes from a network
      // request.
      loadUserImage();
    }

    if (mUserName != null) {
      mUserName.setText(mUserNameText);
    }

    // A single thread serves the one timed task; shutdownNow in onDestroy drops it if it has not
    // run yet.
    mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);


    final ScheduledFuture scheduledFuture =
        mScheduledThreadPoolExecutor.schedule(new Runnable() {
          @Override
          public void run() {
            // Skips finish when a broadcast or the user has already closed the screen.
            if (isFinishing()) {
              return;
            }
            finish();
          }
        }, LIVE_TIME, TimeUnit.SECONDS);
    // START cancels the timer with false, so a run already in progress is not interrupted, and the
    // screen then waits for END.
    mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(IMPERSONATION_END_LOADING_KEY)) {
          if (isFinishing()) {
            return;
          }
          finish();
        }
        if (action.equals(IMPERSONATION_START_LOADING_KEY)) {
          if (scheduledFuture.isCancelled()) {
            return;
          }
          scheduledFuture.cancel(false);
        }
      }
    };


  }

  /**
   * The request is cached under the user id for one day. Only the first item of the first response
   * is read; empty or missing data only logs, keeping the layout's default image.
   */
  private void loadUserImage() {
    final GetUserProfile getUserProviderProfile =
        new GetUserProfile(mUserId);
    mSpiceManager.execute(getUserProviderProfile, mUserId, DurationInMillis.ONE_DAY,
        new RequestListener<UserResponse[]>() {
          @Override
          public void onRequestFailure(SpiceException spiceException) {
            Log.i(LOG_TAG, "could not load impersonation user thumbnail");

          }

          @Override
          public void onRequestSuccess(UserResponse[] userResponses) {
            if (userResponses.length <= 0 || userResponses[0] == null
                || userResponses[0].getItems() == null || userResponses[0].getItems().size() <= 0) {
              Log.i(LOG_TAG, "could not read impersonation user thumbnail");
              return;
            }


            Bitmap bm = null;
            if (userResponses[0].getItems().get(0).getThumbnail() != null) {
              bm =
                  BitmapUtils.decodeImageFromBase64(userResponses[0].getItems().get(0)
                      .getThumbnail());
            }
            if (bm != null) {
              mUserImage.setImageBitmap(bm);
            }

          }
        });

  }

  @Override
  public void onStart() {

    super.onStart();
    mSpiceManager.start(ImpersonationLoadingActivity.this);
    // Registered here and unregistered in onStop, so broadcasts reach the screen only while it is
    // started.
    IntentFilter filter = new IntentFilter(IMPERSONATION_END_LOADING_KEY);
    filter.addAction(IMPERSONATION_START_LOADING_KEY);
    registerReceiver(mBroadcastReceiver, filter);
  }

  @Override
  public void onStop() {
    super.onStop();
    // shouldStop is called only on a manager that is still running.
    if (mSpiceManager.isStarted()) {
      mSpiceManager.shouldStop();
    }
    unregisterReceiver(mBroadcastReceiver);
  }

  @Override
  protected void onDestroy() {
    if (mScheduledThreadPoolExecutor != null) {
      mScheduledThreadPoolExecutor.shutdownNow();
    }
    super.onDestroy();
  }
}
