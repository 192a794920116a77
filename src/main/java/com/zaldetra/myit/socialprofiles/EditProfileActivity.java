/*
 * Hosts the profile editing screen, made of an image fragment plus, for people profiles, an editor
 * fragment, and returns to the caller a result saying whether the image or the profile data
 * changed. Callers go through startEditProfileActivityForResult, which builds an intent whose
 * extras parseArguments reads back in onCreate before initUI wires the fragments. The Done menu
 * item is enabled from the editor's change flag and the image fragment's change flag. Submitting
 * collects both flags, the editor's updated data and any new image into the result intent before
 * finishing. Asset items are instead routed to AddResourceActivity in edit mode.
 */
package com.zaldetra.myit.socialprofiles;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.AddResourceActivity;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.database.LocationFloormapAssetTable;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

public class EditProfileActivity extends AppCompatActivity implements EditOwnProfileCallback {

    /**
     * Tag under which the editor fragment is added, so initUI can find an instance the fragment
     * manager has already restored.
     */
    private static final String PROFILE_EDITOR_FRAGMENT_TAG = "PROFILE_EDITOR_FRAGMENT_TAG";

    /**
     * Public result-extra keys the caller reads from the intent built in setupResult; the updated
     * data itself travels under a separate literal key.
     */
    public static final String IMAGE_CHANGED_KEY = "imageChangedKey";
    public static final String DATA_CHANGED_KEY = "dataChangedKey";
    public static final String UPDATED_IMAGE = "updatedImage";

    /**
     * Used both when writing the intent extras and when reading them in parseArguments, so the two
     * stay in step.
     */
    private static final String ALLOW_EDIT_IMAGE_KEY = "allowEditKey";
    private SocialProfileVO mProfile;

    /**
     * Builds the intent for the item type and starts it for a result. When no intent can be built,
     * as for an asset id with no matching row, nothing is started and the caller gets no result.
     */
    public static void startEditProfileActivityForResult(Activity context,
                                                         String id,
                                                         SocialItemType type, SocialProfileVO profile,
                                                         boolean allowEditImage,
                                                         int requestCode) {
        final Intent intent = createProfileDetailActivityIntent(context, id,
                type, profile, allowEditImage);
        if (intent == null) return;
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks the target screen by type. For ASSET it loads the asset row whose ID equals id from
     * the content provider and, if one is found, opens AddResourceActivity in edit mode, ignoring
     * profile and allowEdit; with no matching row, null is returned. Every other type opens this
     * activity with the id, the type encoded as an int, the image-edit flag and the profile, under
     * the keys parseArguments reads.
     */
    private static Intent createProfileDetailActivityIntent(Context context,
                                                            String id, SocialItemType type, SocialProfileVO profile,
                                                            boolean allowEdit) {
        Intent intent = null;
        switch (type) {
            case ASSET:
                //create AddResourceActivity instance for edit
                final ContentResolver contentResolver = context.getContentResolver();
                String[] assetProjection = null;
                String selection = "ID = ?";
                String[] selectionArgs = new String[]{id};

                Cursor query = contentResolver.query(MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, assetProjection, selection, selectionArgs, null);
                LocationFloorMapAsset asset = null;
                // Only the first matching row is used, and the cursor is closed whether or not a
                // row was found.
                if (query.moveToFirst()) {
                    asset = LocationFloormapAssetTable.createAsset(query);
                }
                query.close();
                if (asset != null) {
                    intent = new Intent(context, AddResourceActivity.class);
                    intent.putExtra("floormapAsset", asset);
                    intent.putExtra("editMode", true);
                }

                break;

            default:
                intent = new Intent(context, EditProfileActivity.class);
                intent.putExtra("id_key", id);
                // Stored as an int so parseArguments can turn it back into the enum with
                // IOUtils.decodeEnumFromInt.
                intent.putExtra("type_key", IOUtils.encodeEnumToInt(type));
                intent.putExtra(ALLOW_EDIT_IMAGE_KEY, allowEdit);
                intent.putExtra("profile_key", profile);
                break;
        }
        return intent;
    }

    private ProfileImageFragment imageFragment;
    private Fragment profileEditorFragment;

    private SocialItemType itemType;
    private String itemId;
    private boolean allowEditProfileImage;
    private MenuItem mDoneMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it is in effect when the
        // window and views are created.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        ToolbarHelper.setToolbarWithUpButton(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(R.string.edit_profile_cancel);
        }

        // Arguments must be parsed before initUI, which hands itemId, itemType and the image flag
        // to the fragments.
        parseArguments(getIntent().getExtras());
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Activated here and deactivated in onPause, so the connectivity helper works with this
        // activity only while it is resumed.
        NetworkConnectivityHelper.getInstance().activate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkConnectivityHelper.getInstance().deactivate();
    }

    /**
     * Reads back the extras written by createProfileDetailActivityIntent, so the keys must match
     * the ones used there. It expects the intent to carry extras, as it does when the activity is
     * started through startEditProfileActivityForResult.
     */
    private void parseArguments(Bundle bundle) {
        //get data from the bundle
        itemId = bundle.getString("id_key");
        final int typeCode = bundle.getInt("type_key");
        itemType = IOUtils.decodeEnumFromInt(SocialItemType.GROUP, typeCode);
        allowEditProfileImage = bundle.getBoolean(ALLOW_EDIT_IMAGE_KEY);
        mProfile = (SocialProfileVO) bundle.getParcelable("profile_key");
    }

    private void initUI() {
        //image fragment gets init by args
        imageFragment = (ProfileImageFragment) getSupportFragmentManager().findFragmentById(R.id.profile_image_fragment);
        imageFragment.setParameters(itemId, itemType, allowEditProfileImage);

        // After a configuration change the fragment manager restores the editor under its tag;
        // adding a new one here would put a second editor in the container.
        profileEditorFragment = getSupportFragmentManager().findFragmentByTag(PROFILE_EDITOR_FRAGMENT_TAG);

        //return if fragment is already created
        if (profileEditorFragment != null) return;

        //first creation: add the editor fragment for the item type
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // For types without an editor this is null, so nothing is added and Done later depends
        // only on the image flag.
        profileEditorFragment = selectEditFragmentByType(itemType);
        if (profileEditorFragment != null) {
            transaction.add(R.id.edit_fragment_container, profileEditorFragment, PROFILE_EDITOR_FRAGMENT_TAG);
            transaction.commit();
        }

    }

    /**
     * Only PEOPLE gets an editor: an EditOwnProfileFragment whose arguments carry the item id and
     * the profile. Any other type shows a short toast and yields null.
     */
    private Fragment selectEditFragmentByType(SocialItemType type) {
        switch (type) {
            case PEOPLE:
                final EditOwnProfileFragment fragment = new EditOwnProfileFragment();
                final Bundle args = new Bundle();
                args.putString("user_id_key", itemId);
                args.putParcelable("profile_key", mProfile);
                fragment.setArguments(args);
                return fragment;
            default:
                //another types
                Toast.makeText(this, "Not implemented", Toast.LENGTH_SHORT).show();
                break;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_edit_profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The Done item is cached so later change callbacks can enable or disable it; before this
        // runs, setDoneMenuItemEnabling has nothing to act on.
        mDoneMenuItem = menu.findItem(R.id.action_done);
        // Done is enabled when the editor reports changed data or the image fragment reports a
        // changed image, and a fragment that is not an editor counts as unchanged. The
        // non-short-circuit | evaluates both sides.
        setDoneMenuItemEnabling((profileEditorFragment != null && profileEditorFragment instanceof EditOwnProfileFragment
                ? ((EditOwnProfileFragment) profileEditorFragment).isDataChanged()
                : false)
                | imageFragment.isImageChanged());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation discards any edits and returns RESULT_CANCELED with no extras.
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            case R.id.action_done:
                // With no network the screen stays open and only the connectivity error is shown,
                // so no result is set.
                if (!DetectNetworkConnection.isNetworkAvailable(this)) {
                    NetworkConnectivityHelper.getInstance().showConnectivityError(this);
                    return true;
                }
                hideKeyboardIfNeeded();
                submitData();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewDataAdded(boolean changed) {
        setDoneMenuItemEnabling(changed);
    }

    /**
     * Submits directly, skipping the network check and keyboard step that the Done menu path runs
     * first.
     */
    public void onDoneClick(View view) {
        submitData();
    }

    /**
     * Takes the editor's change flag and updated data only when the editor is an
     * EditOwnProfileFragment; otherwise the data counts as unchanged and carries no payload. The
     * result is set before finish so the caller receives it.
     */
    private void submitData() {
        boolean dataChanged = false;
        String updatedData = null;
        if (profileEditorFragment instanceof EditOwnProfileFragment) {
            dataChanged = ((EditOwnProfileFragment) profileEditorFragment).isDataChanged();
            updatedData = ((EditOwnProfileFragment) profileEditorFragment).getUpdatedData();
        }

        setupResult(imageFragment.isImageChanged(), dataChanged, updatedData);
        finish();

    }

    private void setupResult(boolean imageChanged, boolean dataChanged, String updatedData) {
        //setup result data
        final int result = imageChanged || dataChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        final Intent intent = new Intent();
        intent.putExtra(IMAGE_CHANGED_KEY, imageChanged);
        intent.putExtra(DATA_CHANGED_KEY, dataChanged);

        if (updatedData != null) {
            intent.putExtra("updated_data_key", updatedData);
        }

        if (imageChanged) {
            intent.putExtra(UPDATED_IMAGE, imageFragment.getImageData());
        }
        setResult(result, intent);
    }

    /**
     * Hides nothing right away. It installs an editor action listener on the focused EditText that
     * hides the keyboard when the IME Done action fires. Returning false leaves the event to the
     * default handling.
     */
    private void hideKeyboardIfNeeded() {
        // If an EditText is focused, hide the keyboard on its IME done action
        final View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            if (currentFocus instanceof EditText) {
                ((EditText) currentFocus).setOnEditorActionListener(
                        (v, actionId, event) -> {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputManager != null) {
                                    inputManager.hideSoftInputFromWindow(
                                            currentFocus.getWindowToken(),
                                            0
                                    );
                                }
                            }
                            return false;
                        }
                );
            }
        }
    }

    /**
     * Ignored until onPrepareOptionsMenu has cached the menu item.
     */
    private void setDoneMenuItemEnabling(boolean enabled) {
        if (mDoneMenuItem != null) {
            mDoneMenuItem.setEnabled(enabled);
        }
    }

}
