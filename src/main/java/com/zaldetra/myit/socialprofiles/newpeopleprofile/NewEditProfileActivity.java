/*
 * Hosts profile editing for one social item: an image fragment declared in the layout and, for
 * PEOPLE items only, a NewEditOwnProfileFragment added under a tag. Callers start it through
 * startEditProfileActivityForResult, which passes id, type, image-edit flag and profile as extras.
 * parseArguments reads these before initUI wires the fragments. Both fragments report changes
 * through onNewDataAdded, which enables the done menu item. Done gathers the editor's JSON and the
 * image change flag, starts any image upload and finishes with a result carrying both flags; close
 * or up finishes cancelled.
 */
package com.zaldetra.myit.socialprofiles.newpeopleprofile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.AddResourceActivity;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.database.LocationFloormapAssetTable;
import com.zaldetra.myit.socialprofiles.EditOwnProfileCallback;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.theartofdev.edmodo.cropper.CropImage;

public class NewEditProfileActivity extends AppCompatActivity implements EditOwnProfileCallback{

    private static final String PROFILE_EDITOR_FRAGMENT_TAG = "PROFILE_EDITOR_FRAGMENT_TAG";
    private static final String ALLOW_EDIT_IMAGE_KEY = "allowEditKey";
    /**
     * Result extra telling whether the profile data changed; setupResult always sets it.
     */
    public static String DATA_CHANGED_KEY = "dataChangedKey";
    /**
     * Result extra telling whether the image changed; setupResult always sets it.
     */
    public static String IMAGE_CHANGED_KEY = "imageChangedKey";

    private NewProfileImageFragment mImageFragment;
    private Fragment mProfileEditorFragment;
    /**
     * Whether the image may be changed: it sets the visibility of the change-photo button and is
     * passed to the image fragment.
     */
    private boolean mAllowEditProfileImage;

    /**
     * Null until onPrepareOptionsMenu runs; change events before then are dropped by
     * setDoneMenuItemEnabling.
     */
    private MenuItem mDoneMenuItem;

    private String mItemId;
    private SocialItemType mItemType;
    private SocialProfileVO mProfile;

    /**
     * Picked image held while the storage permission request is pending.
     */
    private Uri mCropImageUri;

    public static void startEditProfileActivityForResult(Activity activity, String itemId, SocialItemType type, SocialProfileVO profile, boolean isImageEditable, int requestCode){
        Intent intent = createProfileDetailActivityIntent(activity, itemId, type, profile, isImageEditable);
        // Nothing starts when the intent is null, which happens for an ASSET item with no matching
        // row.
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * ASSET items open AddResourceActivity in edit mode, and only if a matching asset row exists.
     * Otherwise this method returns null for ASSET. All other types reopen this activity with the
     * type encoded as an int and the profile that the editor shows.
     */
    private static Intent createProfileDetailActivityIntent(Context context, String itemId, SocialItemType type, SocialProfileVO profile, boolean isImageEditable) {
        Intent i = null;
        switch (type) {
            case ASSET: {
                // Looks the asset up by ID in the content provider; only the first row is used.
                Cursor cursor = context.getContentResolver()
                        .query(
                                MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI,
                                null,
                                "ID = ?",
                                new String[]{itemId},
                                null);
                LocationFloorMapAsset floorMapAsset = null;
                if (cursor.moveToFirst()) {
                    floorMapAsset = LocationFloormapAssetTable.createAsset(cursor);
                }
                cursor.close();
                if (floorMapAsset != null) {
                    i = new Intent(context, AddResourceActivity.class);
                    i.putExtra("floormapAsset", floorMapAsset);
                    i.putExtra("editMode", true);
                }
                break;
            }
            default: {
                i = new Intent(context, NewEditProfileActivity.class);
                i.putExtra("id_key", itemId);
                i.putExtra("type_key", IOUtils.encodeEnumToInt(type));
                i.putExtra(ALLOW_EDIT_IMAGE_KEY, isImageEditable);
                i.putExtra("profile_key", profile);
            }
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views are built with
        // it.
        if(DialogThemeHelper.isPhone(this)){
            this.setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_new_edit_profile);

        ToolbarHelper.setToolbarWithUpButton(this);
        // Arguments come first because initUI passes the id, type and edit flag on.
        parseArguments(this.getIntent().getExtras());
        initUI();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a successful pick from the library's chooser is handled; other results are ignored.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                // The request code is 0; onRequestPermissionsResult does not check it and works
                // from mCropImageUri.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                mImageFragment.setNewProfilePhoto(imageUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A toast is shown when permission is denied or no picked image is pending.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mImageFragment.setNewProfilePhoto(mCropImageUri);
        } else {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_new_edit_profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDoneMenuItem = menu.findItem(R.id.action_done);
        // Done is enabled when the editor reports a change or the image fragment has a changed
        // photo; either alone is enough.
        boolean isDataChanged = mProfileEditorFragment != null && mProfileEditorFragment instanceof NewEditOwnProfileFragment ?
                ((NewEditOwnProfileFragment)mProfileEditorFragment).isDataChanged() : false;
        setDoneMenuItemEnabling(isDataChanged | mImageFragment.isImageChanged());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        switch (itemID) {
            // Up and close both finish with no result intent, as cancelled.
            case android.R.id.home:
                // fall through
            case R.id.action_close: {
                this.setResult(Activity.RESULT_CANCELED);
                this.finish();
                return true;
            }
            case R.id.action_done:
                // Sends DONE to the focused text field first, which closes the soft keyboard,
                // before the data is read.
                hideKeyboardIfNeeded();
                submitData();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewDataAdded(boolean isChanged) {
        // Enables or disables done directly from the fragment's flag, without a menu refresh.
        setDoneMenuItemEnabling(isChanged);
    }

    private void parseArguments(Bundle extras) {
        mItemId = extras.getString("id_key");
        int intType = extras.getInt("type_key");
        // Decoded with IOUtils the same way createProfileDetailActivityIntent encoded it.
        mItemType = IOUtils.decodeEnumFromInt(SocialItemType.GROUP, intType);
        mAllowEditProfileImage = extras.getBoolean(ALLOW_EDIT_IMAGE_KEY);
        mProfile = extras.getParcelable("profile_key");
    }

    private void initUI() {
        // The image fragment comes from the layout, so setParameters runs on each creation. It
        // needs the views and data provider that the fragment made in its onCreateView.
        mImageFragment = (NewProfileImageFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.profile_image_fragment);
        mImageFragment.setParameters(mItemId, mItemType, mAllowEditProfileImage);

        mProfileEditorFragment = this.getSupportFragmentManager()
                .findFragmentByTag(PROFILE_EDITOR_FRAGMENT_TAG);

        // After recreation the fragment manager already holds the tagged editor; this also returns
        // before the change-photo button step.
        if (mProfileEditorFragment != null){ // activity was restored after recreation, do nothing
            return;
        }

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                .beginTransaction();

        // For types other than PEOPLE this is null, so the container stays empty and submitData
        // sends no data.
        mProfileEditorFragment = selectEditFragmentByType(mItemType);

        if (mProfileEditorFragment != null) {
            fragmentTransaction.add(R.id.edit_fragment_container, mProfileEditorFragment, PROFILE_EDITOR_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }

        FloatingActionButton actionButton = (FloatingActionButton) findViewById(R.id.change_photo_fab);
        if (actionButton != null) {
            actionButton.setVisibility(mAllowEditProfileImage ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the library's image chooser; the pick comes back to onActivityResult.
     */
    public void changeProfilePhoto(View v) {
        CropImage.startPickImageActivity(this);
    }

    private Fragment selectEditFragmentByType(SocialItemType itemType){
        Fragment fragment = null;
        switch (itemType) {
            case PEOPLE:
                fragment = new NewEditOwnProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString(NewEditOwnProfileFragment.USER_ID_KEY, mItemId);
                bundle.putParcelable("profile_key", mProfile);
                fragment.setArguments(bundle);
                break;
            default:
                Toast.makeText(this, "Not implemented", Toast.LENGTH_SHORT).show();
                break;
        }
        return fragment;
    }

    private void submitData(){
        boolean isDataChanged = false;
        String updatedData = null;
        if (mProfileEditorFragment instanceof NewEditOwnProfileFragment) {
            // isDataChanged is read before getUpdatedData, which writes the new value into the
            // item.
            isDataChanged = ((NewEditOwnProfileFragment) mProfileEditorFragment).isDataChanged();
            updatedData = ((NewEditOwnProfileFragment) mProfileEditorFragment).getUpdatedData();
        }

        // submitImageIfChanged throws IllegalStateException when the image fragment was set up as
        // not editable; its uploads go on after this activity finishes.
        boolean isImageChanged = mImageFragment.submitImageIfChanged();

        setupResult(isImageChanged, isDataChanged, updatedData);
        finish();
    }

    private void setupResult(boolean isImageChanged, boolean isDataChanged, String updatedData){
        // Example: unchanged image and a title edited to "Lead" give RESULT_OK, image flag false,
        // data flag true and the JSON under "updated_data_key". With neither changed the result is
        // RESULT_CANCELED, still with both flags.
        boolean isNeedUpdateActivity = isImageChanged || isDataChanged;

        Intent intent = new Intent();
        intent.putExtra(IMAGE_CHANGED_KEY, isImageChanged);
        intent.putExtra(DATA_CHANGED_KEY, isDataChanged);

        if (updatedData != null)
            intent.putExtra("updated_data_key", updatedData);

        this.setResult(isNeedUpdateActivity ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
    }

    private void hideKeyboardIfNeeded() {
        View currentFocusedView = this.getCurrentFocus();
        // Only an EditText gets the action; other focused views are left alone.
        if (currentFocusedView instanceof EditText)
            ((EditText) currentFocusedView).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void setDoneMenuItemEnabling(boolean enable){
        if(mDoneMenuItem != null)
            mDoneMenuItem.setEnabled(enable);
    }
}
