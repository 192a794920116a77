/*
 * Shows the profile picture of one item and lets the user pick a new one. A host supplies id, type
 * and edit flag through setParameters, which loads the stored image. A tap opens
 * ProfileCropImageActivity for a result, and the returned bytes are decoded into the ImageView and
 * kept in imageData. The change is reported to the host activity when it implements
 * EditOwnProfileCallback, and the host later reads isImageChanged and getImageData. Id, type,
 * flag, bytes and the changed flag are saved with the instance state and reapplied in onCreateView
 * on re-creation.
 */
package com.zaldetra.myit.socialprofiles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ProfileCropImageActivity;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.ProfileUtils;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;

public class ProfileImageFragment extends Fragment {

    public static final String ITEM_ID_KEY = "idKey";
    public static final String ITEM_TYPE_KEY = "typeKey";
    public static final String ALLOW_EDIT_KEY = "allowEditKey";

    private static final String IMAGE_DATA_KEY = "imageDataKey";
    private static final String IMAGE_CHANGED_KEY = "imageChangedKey";
    /**
     * Matched in onActivityResult to recognise the crop screen's result.
     */
    private static final int PROFILE_IMAGE_REQUEST_CODE = 11;

    //init params
    private String itemId;
    private SocialItemType itemType;
    private boolean isEditable;

    /**
     * Null until a new picture is picked or restored; while it is null, the stored image is loaded
     * by id instead.
     */
    private byte[] imageData = null;
    private ImageView profileImage;
    private boolean imageChanged;
    private TextView tapToEditLabel;
    private ProgressBar downloadImgProgress;

    private EditOwnProfileCallback mEditOwnProfileCallback;

    /**
     * The type is saved as an int by encodeEnumToInt and read back here, as -1 when absent, then
     * decoded. A missing edit flag reads as false.
     */
    private void restoreState(Bundle savedInstanceState) {
        imageData = savedInstanceState.getByteArray(IMAGE_DATA_KEY);
        itemId = savedInstanceState.getString(ITEM_ID_KEY);
        int typeValue = savedInstanceState.getInt(ITEM_TYPE_KEY, -1);
        itemType = IOUtils.decodeEnumFromInt(SocialItemType.GROUP, typeValue);
        isEditable = savedInstanceState.getBoolean(ALLOW_EDIT_KEY, false);
        imageChanged = savedInstanceState.getBoolean(IMAGE_CHANGED_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.profile_image_block, container, false);

        // State is restored before initUI so that the placeholder is picked from the restored
        // type.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        initUI(view);
        initOnClickListeners();
        // This runs only on re-creation; on first creation the view shows the placeholder until
        // setParameters loads the image. Picked bytes take precedence over reloading, so a picked
        // but unsaved image survives rotation.
        if (savedInstanceState != null) {
            setEditLabelVisibility(isEditable);
            if (imageData != null) {
                setImage(imageData);
            } else {
                ProfileUtils.loadProfileImage(itemType, itemId, profileImage);
            }
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is optional; without it, image changes are still kept but no one is
        // notified.
        if (activity instanceof EditOwnProfileCallback) {
            mEditOwnProfileCallback = (EditOwnProfileCallback) activity;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putByteArray(IMAGE_DATA_KEY, imageData);
        outState.putString(ITEM_ID_KEY, itemId);
        outState.putInt(ITEM_TYPE_KEY, IOUtils.encodeEnumToInt(itemType));
        outState.putBoolean(ALLOW_EDIT_KEY, isEditable);
        outState.putBoolean(IMAGE_CHANGED_KEY, imageChanged);
    }

    protected void initUI(ViewGroup view) {
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        downloadImgProgress = (ProgressBar) view.findViewById(R.id.profile_image_download_progress_bar);
        downloadImgProgress.setVisibility(View.INVISIBLE);

        tapToEditLabel = (TextView) view.findViewById(R.id.tap_to_edit_text_label);
        // The placeholder depends on the item type at this moment.
        profileImage.setImageResource(ProfileUtils.getImagePlaceholder(itemType));
    }

    private void initOnClickListeners() {
        // The listener is set whatever isEditable is; that flag only drives the label.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfileCropImageActivity.class);
                startActivityForResult(intent, PROFILE_IMAGE_REQUEST_CODE);
            }
        });
    }

    public void setParameters(String itemId, SocialItemType itemType, boolean isEditable) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.isEditable = isEditable;
        // Before onCreateView the label does not exist yet, so only the fields change.
        if (tapToEditLabel != null) {
            setEditLabelVisibility(this.isEditable);
        }
        ProfileUtils.loadProfileImage(itemType, itemId, profileImage);
    }

    private void setEditLabelVisibility(boolean isVisible) {
        if (isVisible) {
            tapToEditLabel.setVisibility(View.VISIBLE);
        } else {
            tapToEditLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PROFILE_IMAGE_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // An OK result must carry an intent. The picture arrives as encoded bytes
                    // under "extraBitmap", and without that extra nothing changes.
                    if (data.hasExtra("extraBitmap")) {
                        imageData = data.getByteArrayExtra("extraBitmap");
                        setImage(imageData);
                        imageChanged = true;
                        sendImageChangedEvent(true);
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // A cancel shows the permission alert only when the crop screen reports the
                    // denial code; a plain cancel, or a null intent, does nothing.
                    if (data != null && data.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
                        PermissionsHelper.showAlert(getActivity());
                    }
                    break;
            }
        }
    }

    /**
     * Sets image to ImageView
     */
    private void setImage(byte[] bytes) {
        // BitmapFactory returns null for bytes it cannot decode, which leaves the view empty.
        // CENTER_CROP fills the view and trims the overflow.
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        profileImage.setImageBitmap(imageBitmap);
        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void sendImageChangedEvent(boolean isChanged) {
        if (mEditOwnProfileCallback != null) {
            mEditOwnProfileCallback.onNewDataAdded(isChanged);
        }
    }

    /**
     * True once any new picture was picked in this fragment's life, including across re-creation.
     */
    public boolean isImageChanged() {
        return imageChanged;
    }

    public byte[] getImageData() {
        return imageData;
    }
}
