/*
 * Loads a user's social profile by ELEMENTID and shows its thumbnail, display name and
 * availability status in whichever views were passed, and/or hands it to a listener.
 * doInBackground checks the following table first (on the first attempt only), then the profile
 * table. If neither has the profile and the network is up, it makes an online profile request
 * through DataProvider and pauses a second. When nothing is found, onPostExecute starts a new
 * instance with count plus one, so a later attempt rereads the profile table, until count reaches
 * 4.
 */
package com.zaldetra.myit.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.StringResourceUtils;
import com.zaldetra.myit.vo.socialprofile.AvailabilityExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

/**
 * Responsible for fetching profile thumbnails from local SQLite DB
 */
public class ProfileThumbnailTask extends AsyncTask<Void, Void, SocialProfileVO> {

    /**
     * ContentProvider query string
     */
    private String query = "ELEMENTID = ?";

    /**
     * ProfileImageIcon which thumbnail should be assigned to
     */
    private ProfileImageIcon icon;

    /**
     * TextView that will be used to show the name of the profile
     */
    private TextView nameTextView;

    private ImageView statusImageView;

    private TextView statusTextView;

    /**
     * Context
     */
    private Context context;

    /**
     * profile id
     */
    private String userId;

    /**
     * Optional listener that gets the profile when one is found, or null once the last attempt has
     * failed.
     */
    private ThumbnailLoadListener resHandler;

    /**
     * Attempt number, starting at 1; the following-table lookup and the online request run only
     * when it is 1, and 4 is the last attempt.
     */
    private int count;
    private DataProvider mDataProvider;
    private SocialItemType type;

    public interface ThumbnailLoadListener {
        public void onDataReceived(SocialProfileVO socialProfileVO);
    }


    public ProfileThumbnailTask(Context context, String userId, ProfileImageIcon icon,
                                ThumbnailLoadListener resHandler, TextView nameTextView, ImageView statusImageView,
                                TextView statusTextView, SocialItemType type, int count) {
        super();
        this.context = context;
        this.userId = userId;
        this.icon = icon;
        this.resHandler = resHandler;
        this.nameTextView = nameTextView;
        this.statusImageView = statusImageView;
        this.statusTextView = statusTextView;
        this.type = type;
        this.count = count;
        // A null userId is rejected with IllegalArgumentException at construction, before the data
        // provider is created.
        validateParameters();
        mDataProvider = DataProviderFactory.create();
    }

    public ProfileThumbnailTask(Context context, String userId, ProfileImageIcon icon,
                                TextView nameTextView, ImageView statusImageView, TextView statusTextView, SocialItemType type) {
        // Convenience constructors pass null for the views and listener they omit; onPostExecute
        // checks each of these for null before using it.
        this(context, userId, icon, null, nameTextView, statusImageView, statusTextView, type, 1);
    }

    public ProfileThumbnailTask(Context context, String userId, ProfileImageIcon icon,
                                TextView nameTextView, SocialItemType type) {
        this(context, userId, icon, null, nameTextView, null, null, type, 1);
    }

    public ProfileThumbnailTask(Context context, String userId, ProfileImageIcon icon, SocialItemType type) {
        this(context, userId, icon, null, null, null, null, type, 1);
    }

    /**
     * With no icon or views, this variant delivers results only through the listener.
     */
    public ProfileThumbnailTask(Context context, String userId, ThumbnailLoadListener listener, SocialItemType type) {
        this(context, userId, null, listener, null, null, null, type, 1);
    }

    private void validateParameters() {
        if (userId == null) {
            throw new IllegalArgumentException("userId  can't be null");
        }
    }


    @Override
    protected SocialProfileVO doInBackground(Void... args) {
        SocialProfileVO socialProfileVO = null;
        // fetch in following first
        if (count == 1) {
            Cursor cursor = null;
            try {
                // A RuntimeException from the query leaves the cursor null, which is handled the
                // same as no row.
                cursor = context.getContentResolver().query(MyitContentProvider.CONTENT_FOLLOWING_URI,
                        null, query, new String[]{userId}, null);
            } catch (RuntimeException ex) {
                // query failures are treated as "not found"
            }

            if (cursor != null) {
                // A hit in the following table returns at once, skipping the profile table and the
                // online request.
                if (cursor.moveToFirst()) {
                    socialProfileVO = new SocialProfileVO(cursor);
                    cursor.close();
                    return socialProfileVO;
                }
                cursor.close();
            }
        }

        // fetch in profile if not in following
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MyitContentProvider.CONTENT_PROFILE_URI,
                    null, query, new String[]{userId}, null);
        } catch (RuntimeException ex) {
            // query failures are treated as "not found"
        }

        // The profile table is queried on every attempt, unlike the following table.
        if (cursor != null && cursor.moveToFirst()) {
            socialProfileVO = new SocialProfileVO(cursor);
        } else {

            if (DetectNetworkConnection.isNetworkAvailable(context)) {
                // call online service related profile id
                if (count == 1) {
                    // The online request is made only on attempt 1; later attempts re-query the
                    // local tables only.
                    mDataProvider.profile(new DataListener<SocialProfileVO>() {
                        @Override
                        public void onError(ErrorCode errorCode) {

                        }

                        @Override
                        public void onSuccess(SocialProfileVO socialProfileVO) {

                        }
                    }, userId, type);
                }

                try {
                    // This pause makes each attempt that takes the online branch last at least one
                    // second before onPostExecute can start the next one.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Offline, count jumps to 4 so onPostExecute stops retrying; for example, attempt
                // 1 offline sets count to 4, 4 is not below 4, and the listener gets null.
                count = 4;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return socialProfileVO;

    }

    /**
     * Assigns the thumbnail to <code>icon</code> and fills the name and status views.
     */
    @Override
    protected void onPostExecute(SocialProfileVO socialProfileVO) {

        if (socialProfileVO != null) {

            if (icon != null) {
                // The thumbnail is passed as base64 data together with the parsed profile type.
                icon.setImageDataBase64(socialProfileVO.getThumbnail(), socialProfileVO.getProfileTypeParsed());
            }


            if (nameTextView != null) {
                nameTextView.setText(socialProfileVO.getDisplayName());
                // The icon's content description is the display name and this title joined by a
                // space, and it is set only when both the name view and the icon exist.
                String contentDescription = StringResourceUtils.getResource(R.string.profile_details_activity_default_scr_title);
                if (icon != null) {
                    icon.setContentDescription(StringResourceUtils.getConcatWithSpace(socialProfileVO.getDisplayName(), contentDescription));
                }
            }

            if (statusImageView != null) {
                // Status is read from the "availabilityOverlay" extra and applied only when that
                // extra exists; the constructors pass either both status views or neither.
                AvailabilityExtraData ed = (AvailabilityExtraData) socialProfileVO.getExtraData("availabilityOverlay");
                if (ed != null) {
                    ed.applyStatusIconToImageView(statusImageView);
                    ed.applyStatusTextToTextView(statusTextView, true);
                }
            }

            if (resHandler != null) {
                resHandler.onDataReceived(socialProfileVO);
            }


        } else {
            // if not found, retry until the attempt limit is reached
            if (count < 4) {
                // With the network up and no profile found, attempts 1, 2 and 3 each start the
                // next, and attempt 4 reports null, so there are at most four tasks per request.
                new ProfileThumbnailTask(context, userId, icon, resHandler, nameTextView,
                        statusImageView, statusTextView, type, count + 1).execute();
            } else {
                if (resHandler != null) {
                    resHandler.onDataReceived(null);
                }
            }
        }
    }

}
