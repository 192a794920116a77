/*
 * Lets the user create or edit a floor map asset. The form starts from the asset passed in the
 * launching intent. A loader reads the asset types the user may create from the content provider
 * and fills the type spinner. Done writes the form back into that same asset object and sends it
 * to the DataProvider asynchronously. In edit mode, once the types load, setData copies the asset
 * into the fields, looks up its parent locally and downloads its profile image. Child activities
 * return an image, a QR code or a parent asset through onActivityResult, and the image bytes and
 * parent asset survive recreation through the saved instance state.
 */
package com.zaldetra.myit.activities;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.model.location.LocationFloorMapAssetType;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.database.LocationFloormapAssetTable;
import com.zaldetra.myit.database.LocationFloormapAssetTypeTable;
import com.zaldetra.myit.qrcode.QRCodeActivity;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.vo.FloorMapAssetVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddResourceActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra key; when true, the screen edits the passed asset through updateFloorMap and
     * returns a result, otherwise it creates one through createFloorMap.
     */
    public static final String EXTRA_EDIT_MODE = "editMode";

    /**
     * Request codes that onActivityResult uses to tell apart the crop-image, QR scanner and
     * parent-selection activities; they must stay distinct.
     */
    private static final int PROFILE_IMAGE_REQUEST_CODE = 0;

    private static final int QRCODE_ACTIVITY_REQUEST_CODE = 1;

    private static final int PARENT_RESOURCE_REQUEST_CODE = 2;

    /**
     * Loader id taken from the shared generator so it does not collide with other loaders;
     * onCreateLoader and onLoadFinished compare against it.
     */
    private static final int FLOORMAP_ASSET_TYPES = LoaderIdGenerator.getSingleton().getNextLoaderId();

    /**
     * Every asset type delivered by the loader, unfiltered; getAssetTypeObject searches this list.
     */
    private List<LocationFloorMapAssetType> floorMapAssetTypes = new ArrayList<LocationFloorMapAssetType>();

    private ArrayAdapter<LocationFloorMapAssetType> adapterTypes;

    private ArrayAdapter<String> adapterStatusValues;

    /**
     * Backing list of adapterTypes: only the types whose alias is "0" up to assetTypeKeys.length -
     * 1, sorted by name.
     */
    private List<LocationFloorMapAssetType> assetItems;

    /**
     * Backing list of adapterStatusValues, always three labels in the order unknown, good, bad, so
     * a spinner position doubles as the asset status value 0, 1 or 2.
     */
    private List<String> typeStatusValues = new ArrayList<String>();

    private EditText txtName;

    private EditText txtDesc;

    private EditText txtTag;

    private EditText txtQr;

    private EditText txtEmail;

    private LocationFloorMapAsset asset = null;

    /**
     * Encoded bytes of the image picked in the crop activity, or restored from saved state; null
     * when nothing was picked.
     */
    private byte[] image = null;

    private FloorMapAssetVO parentAsset = null;

    private boolean isEditMode = false;

    private TextView asset_name;
    
    private TextView asset_description;
    
    private ImageView iconStatus;

    private ProfileImageIcon ivProfile;

    private TextView labParentHint;

    private Spinner spinType;

    private Spinner spinStatus;

    private ProgressBar loadingProgress;

    /**
     * Set only when image holds newly picked or restored bytes; createFloorMap and updateFloorMap
     * send the bytes as the logo only in that case.
     */
    private boolean imageChanged = false;

    /**
     * True after recreation from saved state; onLoadFinished then skips setData so the restored
     * field contents are not replaced by the asset's stored values.
     */
    private boolean stateRestored = false;
    
    private DataProvider mDataProvider;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The image bytes and parent asset are not kept by any view's own state, so they are saved
        // here and read back in onCreate.
        outState.putByteArray("image", image);
        outState.putParcelable("parentAsset", parentAsset);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views inflated below
        // use it.
        if (DialogThemeHelper.isPhone(this)) {
            // phone
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        setContentView(R.layout.activity_add_resource);
        ToolbarHelper.setToolbarWithUpButton(this);
        mDataProvider = DataProviderFactory.create();
        Intent intent = getIntent();
        if (intent != null) {
            // The asset object is edited in place by onDoneClick and is required by
            // onParentResourceClick and onDoneClick; if the extra is absent it stays null and Done
            // does nothing.
            asset = intent.getParcelableExtra("floormapAsset");
            isEditMode = intent.getBooleanExtra(EXTRA_EDIT_MODE, false);
            if (isEditMode) {
                setTitle(R.string.edit_resource);
            }
        }

        // without an action bar a separate Done button is shown
        if (getSupportActionBar() == null) {
            Button btnDone = (Button) findViewById(R.id.btnDone);
            btnDone.setVisibility(View.VISIBLE);
        }

        txtName = ((EditText) findViewById(R.id.txtName));
        setupTextName();

        spinType = (Spinner) findViewById(R.id.spinType);
        spinStatus = (Spinner) findViewById(R.id.spinStatus);
        txtDesc = (EditText) findViewById(R.id.txtDesc);
        txtTag = (EditText) findViewById(R.id.txtTag);
        txtQr = (EditText) findViewById(R.id.txtQR);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        ivProfile = (ProfileImageIcon) findViewById(R.id.ivProfile);
        labParentHint = (TextView) findViewById(R.id.labParentHint);
        asset_name = (TextView) findViewById(R.id.asset_name);
        iconStatus = (ImageView) findViewById(R.id.iconStatus);
        asset_description = (TextView) findViewById(R.id.asset_description);
        assetItems = new ArrayList<LocationFloorMapAssetType>();
        adapterTypes = new ArrayAdapter<LocationFloorMapAssetType>(this, android.R.layout.simple_spinner_item, assetItems);
        adapterTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinType.setAdapter(adapterTypes);
        // Rebuilds the status labels whenever a type is chosen. Each of the three labels falls
        // back to the default string when the type's label is null or empty. For example, a type
        // with only a good label yields [status_unknown text, that good label, status_bad text].
        // The order must stay unknown, good, bad because onDoneClick stores the selected position
        // as the status.
        spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                typeStatusValues.clear();
                LocationFloorMapAssetType item = adapterTypes.getItem(position);
                String statusValue = item.getUnknownStatusLabel();
                if (statusValue != null && statusValue.length() > 0) {
                    typeStatusValues.add(statusValue);
                } else {
                    typeStatusValues.add(getString(R.string.status_unknown));
                }
                statusValue = item.getGoodStatusLabel();
                if (statusValue != null && statusValue.length() > 0) {
                    typeStatusValues.add(statusValue);
                } else {
                    typeStatusValues.add(getString(R.string.status_good));
                }
                statusValue = item.getBadStatusLabel();
                if (statusValue != null && statusValue.length() > 0) {
                    typeStatusValues.add(statusValue);
                } else {
                    typeStatusValues.add(getString(R.string.status_bad));
                }
                adapterStatusValues.notifyDataSetChanged();
                // The status spinner is hidden for types that do not let the user update status,
                // but onDoneClick still reads its selected position.
                if (item.isUserCanUpdateStatus()) {
                    spinStatus.setVisibility(View.VISIBLE);
                } else {
                    spinStatus.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Default labels so the status spinner has three entries before any type has been
        // selected.
        typeStatusValues.add(getString(R.string.status_unknown));
        typeStatusValues.add(getString(R.string.status_good));
        typeStatusValues.add(getString(R.string.status_bad));

        adapterStatusValues = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeStatusValues);
        adapterStatusValues.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinStatus.setAdapter(adapterStatusValues);

        // On recreation, the picked image is shown again and counted as changed so it is still
        // uploaded on Done, and the chosen parent is redisplayed.
        if (savedInstanceState != null) {
            stateRestored = true;
            image = savedInstanceState.getByteArray("image");
            if (image != null && image.length > 0) {
                setImage(image);
                imageChanged = true;
            }
            parentAsset = savedInstanceState.getParcelable("parentAsset");
            if (parentAsset != null) {
                setParentAsset(parentAsset);
            }
        }

        loadingProgress = (ProgressBar) this.findViewById(R.id.loadingProgressbar);

        // The extras are passed as loader args, but onCreateLoader ignores them and selects on the
        // loader id only.
        getLoaderManager().initLoader(FLOORMAP_ASSET_TYPES, getIntent().getExtras(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CrashReporter.checkForCrashes(this);
    }

    /**
     * Each edit of the name invalidates the options menu, so onCreatePanelMenu runs again and
     * enables or disables Done to match.
     */
    private void setupTextName() {
        txtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // done button (Enabled/Disabled)
                supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code given to startActivityForResult. In both the QR and image
        // branches, a cancelled result that carries the permission-denied code shows the
        // permission alert.
        switch (requestCode) {
            case QRCODE_ACTIVITY_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        String result = data.getStringExtra("barcodeResult");
                        txtQr.setText(result);
                        break;
                    case RESULT_CANCELED:
                        if (data != null && data.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
                            PermissionsHelper.showAlert(this);
                        }
                        break;
                }
                break;
            // The cropped image arrives as encoded bytes. It is displayed, kept for upload and
            // marked changed; a result without the extra leaves the current image alone.
            case PROFILE_IMAGE_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // User chose a cropped image
                        if (data.hasExtra("extraBitmap")) {
                            image = data.getByteArrayExtra("extraBitmap");
                            setImage(image);
                            imageChanged = true;

                        }
                        break;
                    case RESULT_CANCELED:
                        if (data != null && data.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
                            PermissionsHelper.showAlert(this);
                        }
                        break;
                }
                break;
            // The selected parent asset becomes the asset's parent only when Done is pressed;
            // until then it is only shown and kept in parentAsset.
            case PARENT_RESOURCE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    final FloorMapAssetVO assetVO = data.getParcelableExtra("assetvo");
                    if (assetVO != null) {
                        setParentAsset(assetVO);
                    }
                }
                break;
        }
    }

    /**
     * Decodes the picked image's bytes into the preview; the Uri overload below shows the file
     * downloaded by loadProfileImage in the same view.
     */
    private void setImage(byte[] byteArray) {
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        ImageView iv = (ImageView) this.findViewById(R.id.ivImage);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(bmp);
    }

    private void setImage(Uri uri) {
        ImageView iv = (ImageView) this.findViewById(R.id.ivImage);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageURI(uri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                // The menu Done item and the layout's Done button, shown when there is no action
                // bar, share onDoneClick.
                onDoneClick(null);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done_only, menu);

        boolean hasText = false;
        // txtName may still be null if the panel menu is built before onCreate assigns it; in that
        // case Done starts out disabled.
        if ((txtName != null) && (txtName.length() > 0)) {
            hasText = true;
        }

        MenuItem item = menu.findItem(R.id.menu_done);
        item.setEnabled(hasText);

        // "disabled" or real "enabled"
        if (hasText) {
            item.setActionView(null);
        } else {
            // menu done disabled can't be clicked!
            View view = LayoutInflater.from(this).inflate(R.layout.resource_item_done_disable, null, false);
            TextView label_done = (TextView) view.findViewById(R.id.tv_done);
            String text = label_done.getText().toString();
            label_done.setText(text.toUpperCase());
            item.setActionView(view);
        }

        return true;

    }

    public void onImageClick(final View view) {
        Intent intent = new Intent(this, ProfileCropImageActivity.class);
        startActivityForResult(intent, PROFILE_IMAGE_REQUEST_CODE);
    }

    public void onQrButtonClick(final View view) {
        Intent intent = new Intent(this, QRCodeActivity.class);
        startActivityForResult(intent, QRCODE_ACTIVITY_REQUEST_CODE);
    }

    public void onParentResourceClick(final View view) {
        Intent intent = new Intent(this, SelectHomeAssetActivity.class);
        // Reads location and floor map ids from asset, so asset must be non-null here; the picker
        // uses them to scope its choices.
        intent.putExtra("locationId", asset.getLocationId());
        intent.putExtra("floormapId", asset.getFloorMapId());
        startActivityForResult(intent, PARENT_RESOURCE_REQUEST_CODE);
    }

    /**
     * Shows the chosen parent in place of the hint and starts a thumbnail task for its profile
     * image. Status 0 maps to the orange icon, 2 to red and any other value to green, which
     * matches the unknown, good, bad order of the status spinner.
     */
    private void setParentAsset(final FloorMapAssetVO assetVO) {
        parentAsset = assetVO;
        labParentHint.setVisibility(View.GONE);
        asset_name.setText(assetVO.getName());
        asset_name.setVisibility(View.VISIBLE);
        asset_description.setText(assetVO.getDesc());
        asset_description.setVisibility(View.VISIBLE);
        switch (assetVO.getAssetStatus()) {
        case 0:
            iconStatus.setImageResource(R.drawable.status_small_orange);
            break;
            
        case 2:
            iconStatus.setImageResource(R.drawable.status_small_red);
            break;

        default:
            iconStatus.setImageResource(R.drawable.status_small_green);
            break;
        
        }
        iconStatus.setVisibility(View.VISIBLE);
        ivProfile.setDefaultIcon(R.drawable.placeholder_workspace_70);
        ProfileThumbnailTask task = new ProfileThumbnailTask(this, assetVO.getId(), ivProfile, SocialItemType.ASSET);
        task.execute();
    }

    public void onDoneClick(final View view) {
        final String name = txtName.getText().toString();

        // Whitespace-only names pass the menu's length check but are rejected here with a toast.
        if ((name == null) || (name.trim().length() == 0)) {
            Toast.makeText(this, R.string.add_resource_name_missing, Toast.LENGTH_SHORT).show();
            return;
        }

        // Without an asset or a network connection nothing is written or sent.
        if ((asset == null) || !DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(this)) {
            return;
        }

        // set the values
        asset.setName(name);

        // The name has already been written into asset when this returns for a missing type; the
        // other fields are left as they were.
        LocationFloorMapAssetType assetType = (LocationFloorMapAssetType) spinType.getSelectedItem();
        if (assetType == null) {
            return;
        }
        asset.setAssetTypeId(assetType.getId());

        asset.setDesc(txtDesc.getText().toString());

        asset.setTag(txtTag.getText().toString());

        asset.setQrCodeData(txtQr.getText().toString());

        asset.setEmail(txtEmail.getText().toString());

        if (parentAsset != null) {
            asset.setParentId(parentAsset.getId());
        }

        // The status is the spinner position, for example position 2 (bad) stores status 2.
        int position = spinStatus.getSelectedItemPosition();
        asset.setAssetStatus(position);

        // Create and update are asynchronous. The activity finishes once the request succeeds and
        // stays open with a message if it fails.
        if (isEditMode) {
            // In edit mode the result is set before the request is sent, so the caller is told
            // about changed data. It also learns of an image change only when new bytes exist.
            // updateFloorMap replaces this with RESULT_CANCELED if the request fails.
            Intent data = new Intent();
            if (imageChanged && (image != null) && (image.length > 0)) {
                data.putExtra("imageChangedKey", true);
            }
            data.putExtra("dataChangedKey", true);
            setResult(RESULT_OK, data);
        }

        if (isEditMode) {
            updateFloorMap();
        } else {
            createFloorMap();
        }
    }

    /**
     * Sends the filled asset as a new record with the picked image, or null when none was picked.
     * On success the activity closes; on error it shows a toast and stays open so the user can
     * retry.
     */
    private void createFloorMap() {
        byte[] logo = null;
        if (imageChanged && (image != null) && (image.length > 0)) {
            logo = image;
        }
        //used async op
        mDataProvider.createLocationFloorMapAsset(new DataListener<Void>() {
            @Override
            public void onError(ErrorCode code) {
                Toast.makeText(AddResourceActivity.this, R.string.gethelp_search_unknown_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Void avoid) {
                finish();
            }
        }, asset, logo);
    }

    /**
     * Like createFloorMap but updates the existing record. An error also resets the result to
     * RESULT_CANCELED, so the caller is not told that data changed.
     */
    private void updateFloorMap() {
        byte[] logo = null;
        if (imageChanged && (image != null) && (image.length > 0)) {
            logo = image;
        }
        //used async op
        mDataProvider.updateLocationFloorMapAsset(new DataListener<Void>() {
            @Override
            public void onError(ErrorCode code) {
                setResult(RESULT_CANCELED);
                Toast.makeText(AddResourceActivity.this, R.string.gethelp_search_unknown_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Void avoid) {
                finish();
            }
        }, asset, logo);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        if (FLOORMAP_ASSET_TYPES == id) {
            // Loads only the asset types whose USERCANCREATE column is 1; any other id gets no
            // loader.
            return new CursorLoader(this, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI, null, "USERCANCREATE = 1", null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // floorMapAssetTypes is cleared and refilled on each delivery. getAssetTypeObject returns
        // the first alias match.
        if (FLOORMAP_ASSET_TYPES == loader.getId()) {
            floorMapAssetTypes.clear();
            // With an empty cursor, floorMapAssetTypes ends up empty but the spinner's list is
            // left as it was.
            if (data.moveToFirst()) {
                do {
                    LocationFloorMapAssetType type = LocationFloormapAssetTypeTable.createAssetType(data);
                    floorMapAssetTypes.add(type);
                } while (data.moveToNext());

                // LoaderManager delivers onLoadFinished on the main thread, where runOnUiThread
                // runs the block at once, so assetItems is filled before setData below searches
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assetItems.clear();

                        // Keeps only types whose alias is a decimal index below
                        // assetTypeKeys.length. For example, with three keys the aliases "0", "1"
                        // and "2" are looked up, and a type with alias "7" is dropped. An alias
                        // with no type is skipped.
                        for (int j = 0; j < FloormapAssetFilterListActivity.assetTypeKeys.length; j++) {
                            LocationFloorMapAssetType item = getAssetTypeObject("" + j);
                            if (item != null) {
                                assetItems.add(item);
                            }
                        }
                        Collections.sort(assetItems, new FloormapAssetTypeComparator());
                        adapterTypes.notifyDataSetChanged();
                    }
                });

            }
            // A first load in edit mode fills every field from the asset. After recreation, only
            // the server image is fetched again, and only if no picked image was restored.
            if (isEditMode && !stateRestored) {
                setData(asset);
            } else if (isEditMode && image == null) {
                loadProfileImage();
            }
        }
    }

    private void setData(final LocationFloorMapAsset asset) {
        if (asset != null) {
            this.asset = asset;

            txtName.setText(asset.getName());

            supportInvalidateOptionsMenu();

            // The loop does not stop at a match, so if several entries had the same id the last
            // one would be selected.
            for (int i = 0; i < assetItems.size(); i++) {
                if (assetItems.get(i).getId().equals(asset.getAssetTypeId())) {
                    spinType.setSelection(i);
                }
            }

            txtDesc.setText(this.asset.getDesc());
            txtTag.setText(this.asset.getTag());
            txtQr.setText(this.asset.getQrCodeData());
            txtEmail.setText(this.asset.getEmail());

            if ((this.asset.getParentId() != null) && (this.asset.getParentId().length() > 0)) {
                // The parent is looked up synchronously in the local content provider by id. If no
                // row matches, the parent is simply not shown, and parentAsset stays null so Done
                // keeps the asset's existing parentId.
                Cursor cursor = getContentResolver().query(MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, null, "ID = ?", new String[] {
                    this.asset.getParentId()
                }, null);
                FloorMapAssetVO parentAssetVO = null;
                if (cursor.moveToFirst()) {
                    parentAssetVO = LocationFloormapAssetTable.createAssetVO(cursor);
                }
                cursor.close();
                if (parentAssetVO != null) {
                    setParentAsset(parentAssetVO);
                }
            }

            // The stored status is used directly as a spinner position, so it must be 0, 1 or 2.
            spinStatus.setSelection(this.asset.getAssetStatus());
            
            loadProfileImage();
        }
    }

    private void loadProfileImage() {
        //set profile image
        try {
        // Asks the DataProvider for the asset's "profileImage" attachment and shows the returned
        // file path as a Uri. A failed download only shows a toast, while an exception thrown by
        // the call itself hides the loading progress bar.
        mDataProvider.downloadAttachment(new DataListener<DownloadAttachmentResponse>() {
            @Override
            public void onSuccess(final DownloadAttachmentResponse result) {
                final Uri fileUri = Uri.parse(result.getFilePath());
                setImage(fileUri);
            }

            @Override
            public void onError(final ErrorCode errorCode) {
            String emailErrorMessage = getResources().getString(R.string.gethelp_search_unknown_error);
            Toast.makeText(AddResourceActivity.this, emailErrorMessage, Toast.LENGTH_SHORT).show();
            }
        }, "LocationFloorMapAsset", this.asset.getId(), "profileImage");
        } catch (Exception e) {

            //Without image the loading should be resolved
            loadingProgress.setVisibility(View.GONE);

        }
    }

    /**
     * Linear search returning the first type with an exactly equal alias, or null when none
     * matches.
     */
    private LocationFloorMapAssetType getAssetTypeObject(final String alias) {
        for (LocationFloorMapAssetType item : floorMapAssetTypes) {
            if (item.getAlias().equals(alias)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

    }

    /**
     * Orders types by String.compareTo on their names, which is case-sensitive: "Zebra" sorts
     * before "apple".
     */
    private class FloormapAssetTypeComparator implements Comparator<LocationFloorMapAssetType> {

        @Override
        public int compare(final LocationFloorMapAssetType object1, final LocationFloorMapAssetType object2) {
            return object1.getName().compareTo(object2.getName());
        }
    }

}
