/*
 * Shows and replaces the profile picture of a social item inside the edit screen. The activity
 * calls setParameters, which downloads the current picture through DataProvider unless a file URI
 * is already known; a placeholder is shown on failure. Picking a photo or tapping the image turns
 * on the crop overlay and marks the photo changed. On submit, submitImageIfChanged uploads the
 * full photo and asks the view for the crop, whose callback uploads it as the avatar. Id, type,
 * edit flag, changed flag and file URI are kept across recreation in the saved state.
 */
package com.zaldetra.myit.socialprofiles.newpeopleprofile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.request.ImageRequest;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.socialprofiles.EditOwnProfileCallback;
import com.zaldetra.myit.util.BitmapUtils;
import com.zaldetra.myit.util.DecodeUtils;
import com.zaldetra.myit.util.IOUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class NewProfileImageFragment extends Fragment implements CropImageView.OnGetCroppedImageCompleteListener {

    /**
     * Saved-state keys; ALLOW_EDIT_KEY has the same text as the activity's image edit key.
     */
    public static final String ITEM_ID_KEY = "idKey";
    public static final String ITEM_TYPE_KEY = "typeKey";
    public static final String ALLOW_EDIT_KEY = "allowEditKey";

    private static final String TAG = NewProfileImageFragment.class.getSimpleName();
    private static final String IMAGE_CHANGED_KEY = "imageChangedKey";
    private static final String FILE_URI_KEY = "fileUriKey";

    /**
     * Either the downloaded file path or the picked photo; once set, setParameters skips the
     * download and submit can upload it.
     */
    private Uri mFileUri;
    private boolean mIsEditable;
    /**
     * Set by picking a photo or tapping the image, and never cleared in this class.
     */
    private boolean mPhotoChanged;

    private String mItemId;
    private SocialItemType mItemType;


    private EditOwnProfileCallback mEditOwnProfileCallback;
    private DataProvider mDataProvider;

    private CropImageView mProfileImage;
    private TextView mTapToEditTextView;
    private ProgressBar mDownloadImgProgress;


    public NewProfileImageFragment() {
        // requires empty default constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.view_new_profile_image_block, container, false);
        // Fields are restored before initUI, but the image is reloaded only after it, since
        // applyRestoredState needs mProfileImage.
        if(savedInstanceState != null){
            restoreState(savedInstanceState);
        }
        initUI(viewGroup);
        if(savedInstanceState != null){
            applyRestoredState();
        }
        // Made here, so setParameters, which may start a download, must come after this method has
        // run.
        mDataProvider = DataProviderFactory.create();
        return viewGroup;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without the callback, change events are dropped.
        if(activity instanceof EditOwnProfileCallback){
            mEditOwnProfileCallback = (EditOwnProfileCallback) activity;
        }
    }

    private void applyRestoredState() {
        mProfileImage.setImageUriAsync(mFileUri);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ITEM_ID_KEY, mItemId);
        outState.putInt(ITEM_TYPE_KEY, IOUtils.encodeEnumToInt(mItemType));
        outState.putBoolean(ALLOW_EDIT_KEY, mIsEditable);
        outState.putBoolean(IMAGE_CHANGED_KEY, mPhotoChanged);
        outState.putParcelable(FILE_URI_KEY, mFileUri);
    }

    @Override
    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
        // Uploads only after a successful crop. A failed upload is told with a toast, since the
        // screen has closed on submit.
        if(error == null && bitmap != null){
            // The application context outlives the closed screen, so the toast can still be shown.
            final Context context = view.getContext().getApplicationContext();
            Handler handler = new Handler(); // run in UI thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The cropped bitmap is turned into bytes by BitmapUtils and sent as
                    // image.jpg.
                    mDataProvider.uploadProfileAvatar(new DataListener<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            Toast.makeText(context, R.string.error_network_unknown, Toast.LENGTH_LONG).show();
                        }
                    }, getImageRequest(BitmapUtils.convertToByteArray(bitmap)));
                }
            });
        }
    }

    @DrawableRes
    public static int selectImagePlaceHolderForItemType(SocialItemType type){
        // Example: ROOM maps to the room placeholder; any type not listed keeps the mobile device
        // placeholder.
        @DrawableRes
        int resourceImgId = R.drawable.profile_img_mobile_device_placeholder;
        switch (type){
            case PEOPLE:
                resourceImgId = R.drawable.profile_img_person_placeholder;
                break;
            case GROUP:
                resourceImgId = R.drawable.profile_img_group_placeholder;
                break;
            case LOCATION:
                resourceImgId = R.drawable.profile_img_location_placeholder;
                break;
            case ROOM:
                resourceImgId = R.drawable.profile_img_room_placeholder;
                break;
            case SERVICE:
                resourceImgId = R.drawable.profile_img_service_placeholder;
                break;
        }
        return resourceImgId;
    }

    private void restoreState(Bundle savedInstanceState) {
        mItemId = savedInstanceState.getString(ITEM_ID_KEY);
        // Gives -1 when the key is absent, which IOUtils decodes with GROUP as its first argument.
        int intType = savedInstanceState.getInt(ITEM_TYPE_KEY, -1);
        mItemType = IOUtils.decodeEnumFromInt(SocialItemType.GROUP, intType);
        mIsEditable = savedInstanceState.getBoolean(ALLOW_EDIT_KEY, false);
        mPhotoChanged = savedInstanceState.getBoolean(IMAGE_CHANGED_KEY);
        mFileUri = savedInstanceState.getParcelable(FILE_URI_KEY);
    }

    public boolean submitImageIfChanged() {
        // Callers must only submit on an instance set up as editable.
        if(!mIsEditable){
            throw new IllegalStateException(this.getClass().getSimpleName() + " was started in"
                    + " NOT editable mode. See ALLOW_EDIT_KEY.");
        }
        // Example: after a pick, mFileUri is the picked URI and the overlay is on, so both the
        // full photo and the crop are uploaded. Tapping the image alone also does both when a
        // downloaded file URI is set. The return value is known before either upload ends.
        if (mPhotoChanged && mFileUri != null){
            uploadProfilePhoto();
        }
        if(mProfileImage.isShowCropOverlay()) {
            mProfileImage.getCroppedImageAsync();
        }
        return mPhotoChanged;
    }

    protected void initUI(ViewGroup viewGroup) {
        mProfileImage = (CropImageView) viewGroup.findViewById(R.id.profile_image);
        mDownloadImgProgress = (ProgressBar) viewGroup.findViewById(R.id.profile_image_download_progress_bar);
        mDownloadImgProgress.setVisibility(View.INVISIBLE);

        // Crops asked for by getCroppedImageAsync come back to onGetCroppedImageComplete.
        mProfileImage.setOnGetCroppedImageCompleteListener(this);
        mProfileImage.setOnClickListener(new ProfilePhotoOnClickListener());
        mTapToEditTextView = (TextView) viewGroup.findViewById(R.id.tap_to_edit_text_view);
    }

    /**
     * Called by the activity after this view exists, since it uses the hint view and the data
     * provider.
     */
    public void setParameters(String itemId, SocialItemType type, boolean isImageEditable){
        mItemId = itemId;
        mItemType = type;
        mIsEditable = isImageEditable;
        // After recreation with a restored URI, the image comes from applyRestoredState and no
        // download runs.
        if(mFileUri == null){
            downloadProfileImage();
        }
        mTapToEditTextView.setVisibility(isImageEditable ? View.VISIBLE : View.GONE);
    }

    public void setNewProfilePhoto(Uri croppedUri) {
        // The URI is also stored for upload and saved state, and the activity is told so done is
        // enabled.
        mProfileImage.setImageUriAsync(croppedUri);
        mPhotoChanged = true;
        enablePhotoCropping(true);
        sendImageChangedEvent(true);
        mFileUri = croppedUri;
    }

    public boolean isImageChanged() {
        return mPhotoChanged;
    }

    private void downloadProfileImage() {
        // The item type is turned into the type parameter the download expects.
        String type = SocialItemType.convertEditFollowingSocialTypeParamForImages(mItemType);

        mDataProvider.downloadAttachment(new DataListener<DownloadAttachmentResponse>() {
            @Override
            public void onSuccess(DownloadAttachmentResponse data) {
                handleDownloadResponse(data);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                handleDownloadError();
            }
        }, type, mItemId, "profileImage");
        // Progress shows and the image hides until the success or error path calls
        // updateUIAfterImageDownload.
        mDownloadImgProgress.setVisibility(View.VISIBLE);
        mProfileImage.setVisibility(View.INVISIBLE);
    }

    private void handleDownloadError() {
        // The placeholder follows the item type.
        mProfileImage.setImageResource(selectImagePlaceHolderForItemType(mItemType));
        updateUIAfterImageDownload();
    }

    private void handleDownloadResponse(DownloadAttachmentResponse data) {
        // An error answer, such as the one for an item without a picture, brings no file: the
        // placeholder shows, as on a failed download.
        if (data.getFilePath() == null) {
            handleDownloadError();
            return;
        }
        // CENTER_CROP is set only for a downloaded picture.
        mProfileImage.setScaleType(CropImageView.ScaleType.CENTER_CROP);
        mFileUri = Uri.parse(data.getFilePath());
        try {
            mProfileImage.setImageUriAsync(mFileUri);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "DownloadAttachmentReceiver", e);
            mProfileImage.setImageResource(selectImagePlaceHolderForItemType(mItemType));
        }
        updateUIAfterImageDownload();
    }

    private void updateUIAfterImageDownload() {
        mDownloadImgProgress.setVisibility(View.INVISIBLE);
        mProfileImage.setVisibility(View.VISIBLE);
    }

    private void sendImageChangedEvent(boolean enable){
        if(mEditOwnProfileCallback != null)
            mEditOwnProfileCallback.onNewDataAdded(enable);
    }

    private void enablePhotoCropping(boolean enable){
        // The tap hint hides while the crop overlay is on and shows again when it is off.
        mTapToEditTextView.setVisibility(enable ? View.GONE : View.VISIBLE);
        mProfileImage.setShowCropOverlay(enable);
    }

    private class ProfilePhotoOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Unlike setNewProfilePhoto, this does not notify the activity, so done is updated
            // only when the menu is next prepared.
            enablePhotoCropping(true);

            mPhotoChanged = true;
        }
    }

    private void uploadProfilePhoto() {
        InputStream inputStream = null;
        try {
            // A URI that cannot be opened is logged and nothing is uploaded.
            inputStream = getActivity().getContentResolver().openInputStream(mFileUri);
        } catch(FileNotFoundException e) {
            Log.e(TAG, "Error getting InputStream by URI: " + e.getMessage());
        }

        if (inputStream != null) {
            final InputStream finalInputStream = inputStream;
            // The screen closes on submit, so a failed upload is told through the application context
            final Context context = getActivity().getApplicationContext();
            final Handler handler = new Handler(); // run in UI thread
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The stream is read into bytes by DecodeUtils when this task runs, then sent
                    // as image.jpg.
                    mDataProvider.uploadProfilePhoto(new DataListener<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                        }

                        @Override
                        public void onError(ErrorCode errorMessage) {
                            Toast.makeText(context, R.string.error_network_unknown, Toast.LENGTH_LONG).show();
                        }
                    }, getImageRequest(DecodeUtils.getBytesFromInputStream(finalInputStream)));
                }
            });
        }
    }

    private ImageRequest getImageRequest(byte[] bytes) {
        // Every upload is named image.jpg and typed image/jpeg, whatever its source.
        return new ImageRequest("image.jpg", "image/jpeg", bytes);
    }
}
