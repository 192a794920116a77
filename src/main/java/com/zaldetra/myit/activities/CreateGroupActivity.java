/*
 * Screen for creating a new group or editing an existing one, chosen by whether a group id arrives
 * in the saved state or the launching intent. In edit mode a cursor loader fills the name and
 * description from the content provider, and a data provider call fills the member list, flagging
 * admins from the intent's admin array. The members and image screens return their picks through
 * onActivityResult, and validateDoneButton keeps the done button and menu item enabled only while
 * the name has non-blank text. onDone or the delete dialog sends the create, update or delete
 * request through the data provider, sets the activity result and finishes without waiting for the
 * listener.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.error.ServerErrorAlertHelper;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.ProfileUtils;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.vo.GroupMember;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.CollectionUtils;

public class CreateGroupActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keys shared by the saved-state bundle and the intent extras; GROUP_ID is read from both,
     * GROUP_ADMINS only from the launching intent.
     */
    public static final String DESCRIPTION = "description";
    public static final String IMAGE_CHANGED = "imageChanged";
    public static final String NAME = "name";
    public static final String MEMBERS = "members";
    public static final String GROUP_ADMINS = "group_admins";

    /**
     * A code to indicate group was deleted
     */
    public static final int RESULT_DELETED = 500;
    public static final String GROUP_ID = "group_id";

    private EditText nameEditText;
    private EditText descriptionEditText;
    private Button membersButton;
    private Button doneButton;
    private MenuItem doneMenuItem;

    /**
     * Relevant only if an existing group is being edited. for existing group this variable
     * holds the group ID. if this variable holds null, new group is being created.
     */
    private String groupId;

    /**
     * Static, so the id is taken once when the class loads and reused by every instance of this
     * screen.
     */
    private static final int GROUP_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    /**
     * Set when the user picks a new image; the result intent then carries the updated image.
     */
    private boolean imageChanged = false;

    private ImageView profileImageView;
    /**
     * Bytes of the newly picked image; null until a pick succeeds, and passed as is to the create
     * and update calls.
     */
    private byte[] image = null;
    /**
     * The two request codes let onActivityResult tell a member-picker result from an image-crop
     * result.
     */
    private static final int PROFILE_IMAGE_REQUEST_CODE = 1;

    private static final int MEMBER_REQUEST_CODE = 0;

    // keeps the data for the group members. This data will be sent to the server if the group is
    // created or edited (in onOptionsItemSelected)
    private ArrayList<GroupMember> groupMembers = new ArrayList<>();
    /**
     * Admin ids copied from the launching intent; fetchGroupMembers checks each fetched member
     * against this list.
     */
    private List<String> lstAdmins = new ArrayList<String>();

    private Button deleteButton;

    private DataProvider mDataProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }

        super.onCreate(savedInstanceState);

        RotationLocker.lock(this);

        mDataProvider = DataProviderFactory.create();

        // Saved state wins over the intent so a recreated activity keeps the id it saved,
        // including a null id for a new group.
        if (savedInstanceState != null) {
            groupId = savedInstanceState.getString(GROUP_ID);
        }
        else if (getIntent().hasExtra(GROUP_ID)) {
            groupId = getIntent().getStringExtra(GROUP_ID);
        }

        setContentView(R.layout.activity_create_group);

        ToolbarHelper.setToolbarWithUpButton(this);

        // groupId must already be set here, because initDescEditText only adds its watcher in edit
        // mode, and the name field must exist before initDoneButton validates it.
        initNameEditText();
        initDescEditText();
        initMembersButton();
        initDoneButton();
        initImageButton();
        deleteButton = (Button) findViewById(R.id.deleteButton);
        deleteButton.setVisibility(View.GONE);
        if(getIntent().hasExtra(GROUP_ADMINS)) {
            String[] lstAdminStr = getIntent().getStringArrayExtra(GROUP_ADMINS);

            for (String admin: lstAdminStr) {
                lstAdmins.add(admin);

                // The delete button is shown only when the logged-in user's login exactly matches
                // one of the admin strings; otherwise it stays hidden.
                if(MyitApplication.getPreferencesManager().getUserLogin().equals(admin)) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs after initImageButton so profileImageView is set; does nothing for a new group.
        downloadProfileImage();

        // After recreation the fields come from the bundle and the loader is not started, so it
        // cannot overwrite what the user typed; members also come from the bundle instead of being
        // fetched again.
        if (savedInstanceState != null) {
            imageChanged = savedInstanceState.getBoolean(IMAGE_CHANGED);
            descriptionEditText.setText(savedInstanceState.getString(DESCRIPTION));
            nameEditText.setText(savedInstanceState.getString(NAME));

            groupMembers = savedInstanceState.getParcelableArrayList(MEMBERS);
        }
        else if (groupId != null) {
            setTitle(R.string.group_edit_title);
            getLoaderManager().initLoader(GROUP_LOADER_ID, null, this);

            fetchGroupMembers();
        }
    }

    /**
     * Hides the soft keyboard for both text fields' windows; called right before each finish.
     */
    public void hideKeyboard()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(descriptionEditText.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The Up button leaves without saving and reports RESULT_CANCELED.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                hideKeyboard();
                finish();
                return true;
            case R.id.menu_done:
                onDone();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offline, nothing is sent and the screen stays open. Online, the request is dispatched and
     * the result set at once; the listener's outcome is not awaited, and a failure only shows the
     * toast from handleError.
     */
    private void onDone() {
        if(DetectNetworkConnection.isNetworkAvailable(this)) {
            if (groupId == null) {
                sendCreateGroupRequest();
                setResult(RESULT_OK);
            } else {
                sendUpdateGroupRequests();
                // Only the edit path returns an intent, carrying the image and change flags built
                // by getResultIntent.
                setResult(RESULT_OK, getResultIntent());
            }
            hideKeyboard();
            finish();
        } else {
            NetworkConnectivityHelper.getInstance().showConnectivityError(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with activate in onResume so the helpers only act on this activity while it is in
        // the foreground.
        NetworkConnectivityHelper.getInstance().deactivate();
        ServerErrorAlertHelper.getInstance().deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
        NetworkConnectivityHelper.getInstance().activate(this);
        ServerErrorAlertHelper.getInstance().activate(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IMAGE_CHANGED, imageChanged);
        outState.putString(GROUP_ID, groupId);
        outState.putString(DESCRIPTION, descriptionEditText.getText().toString());
        outState.putString(NAME, nameEditText.getText().toString());
        // The admin list and picked image bytes are not saved here; the admin list is rebuilt from
        // the intent on recreation.
        outState.putParcelableArrayList(MEMBERS, groupMembers);

        super.onSaveInstanceState(outState);
    }

    private void initImageButton() {
        profileImageView = (ImageView) findViewById(R.id.profileImageView);
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateGroupActivity.this,ProfileCropImageActivity.class);
                startActivityForResult(intent, PROFILE_IMAGE_REQUEST_CODE);
            }
        });
    }

    private void initDoneButton() {
        doneButton = (Button) findViewById(R.id.doneButton);

        /* show this button only if there is no action bar */
        doneButton.setVisibility(getSupportActionBar() == null ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        // doneMenuItem is still null at this point, so only the button is updated.
        validateDoneButton();
    }

    /**
     * Takes a View so it can serve as a click handler; the confirm dialog cannot be dismissed by
     * tapping outside it.
     */
    public void onDeleteGroup(View v){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.group_members_delete);
        alertDialogBuilder
                .setMessage(R.string.group_delete_message)
                .setCancelable(false)
                .setPositiveButton(R.string.group_members_delete,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // When offline the dialog closes on the button press but the screen stays
                        // open and no request is sent.
                        if(DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(CreateGroupActivity.this))
                        {
                            sendDeleteGroupRequest();
                            // RESULT_DELETED tells the caller the group is gone rather than
                            // edited.
                            setResult(RESULT_DELETED);
                            hideKeyboard();
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.menu_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Styling is applied after show, once the dialog's views exist.
        StyleUtils.applyBmcStyle(alertDialog);
    }

    private void fetchGroupMembers() {
        mDataProvider.groupMembers(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onSuccess(List<SocialProfileVO> members) {
                // A null or empty reply leaves the current member list untouched.
                if (CollectionUtils.isEmpty(members)) {
                    return;
                }

                // Rebuilds the list from the server reply, so it replaces any members loaded
                // before; for example, with admins ["a"] and fetched ids "a" and "b", only "a" is
                // flagged admin.
                groupMembers.clear();
                for (SocialProfileVO member : members) {
                    GroupMember groupMember = new GroupMember(member.getElementId(),
                            member.getDisplayName());
                    if(lstAdmins.contains(member.getElementId()))
                        groupMember.setAdmin(true);

                    groupMembers.add(groupMember);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // Without the member list an update would replace the members with an empty
                // list, so the screen is closed instead.
                handleError();
                setResult(RESULT_CANCELED);
                finish();
            }
        }, groupId);

    }

    private void downloadProfileImage() {
        if (groupId == null) {
            return;
        }

        ProfileUtils.loadProfileImage(SocialItemType.GROUP, groupId, profileImageView);
    }

    private void handleError() {
        Toast.makeText(this, getResources().getString(R.string.gethelp_search_unknown_error),
                Toast.LENGTH_SHORT).show();
    }

    private void initMembersButton() {

        membersButton = (Button) findViewById(R.id.membersButton);
        membersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateGroupActivity.this,
                        CreateGroupMembersActivity.class);
                // The current list goes to the picker, which returns the edited list under the
                // same key.
                intent.putParcelableArrayListExtra("group_members",
                        groupMembers);
                startActivityForResult(intent, MEMBER_REQUEST_CODE);
            }
        });
    }

    private void initNameEditText() {
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit, so clearing the name, or leaving only spaces,
                // disables done immediately.
                validateDoneButton();
            }
        });
    }

    private void initDescEditText() {
        descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);

        // Only in edit mode does a description change re-run the name check, and it updates only
        // the menu item, not the done button.
        if (groupId != null) {
            descriptionEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean isValidName = nameEditText.getText().toString().trim().length() > 0;
                    if (doneMenuItem != null){
                        doneMenuItem.setEnabled(isValidName);
                    }
                }
            });
        }
    }

    private void setImage(byte[] bytes) {
        // decodeByteArray returns null for bytes it cannot decode, in which case the view shows no
        // image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        profileImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, before doneMenuItem or the button state could otherwise be stale
        // after returning.
        validateDoneButton();
        if(requestCode == MEMBER_REQUEST_CODE ) {
            if(resultCode == Activity.RESULT_OK) {
                // The member list is replaced only on RESULT_OK; a cancelled picker keeps the
                // previous members.
                groupMembers = data.getParcelableArrayListExtra("group_members");
            }
        }
        else if(requestCode == PROFILE_IMAGE_REQUEST_CODE) {
            switch (resultCode){
                case RESULT_OK:
                    if( data.hasExtra( "extraBitmap" ) ) {
                        // The bytes are kept for the create or update request and the result
                        // intent, not only for display.
                        image = data.getByteArrayExtra("extraBitmap");
                        setImage( image );
                        imageChanged = true;
                        validateDoneButton();
                    }
                    break;
                case RESULT_CANCELED:
                    // 400 marks a missing storage permission
                    if ( data != null && data.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE){
                        PermissionsHelper.showAlert(this);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done_only, menu);
        // From here on validateDoneButton also drives the menu item, so it is run once to set its
        // initial state.
        doneMenuItem = menu.findItem(R.id.menu_done);
        validateDoneButton();
        return true;
    }

    private void validateDoneButton() {
        boolean isValidName = nameEditText.getText().toString().trim().length() > 0;
        // doneMenuItem stays null until onCreateOptionsMenu runs, so calls before that change
        // only the button.
        if (doneMenuItem != null){
            doneMenuItem.setEnabled(isValidName);
        }
        doneButton.setEnabled(isValidName);
    }

    private void sendDeleteGroupRequest() {
        mDataProvider.deleteGroup(new DataListener<Void>() {
            @Override
            public void onSuccess(Void nothing) {
                //not in use
            }

            @Override
            public void onError(ErrorCode errorCode) {
                handleError();
            }
        }, groupId);
    }

    private void sendUpdateGroupRequests() {
        String name = nameEditText.getText().toString();
        String description = descriptionEditText.getText().toString();
        // The request carries only member ids; admin flags on GroupMember are not sent.
        List<String> members = new ArrayList<>();

        for (GroupMember member : groupMembers) {
            members.add(member.getId());
        }

        mDataProvider.updateGroup(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onSuccess(List<SocialProfileVO> data) {
                //not in use
            }

            @Override
            public void onError(ErrorCode errorCode) {
                handleError();
            }
        }, groupId, name, description, members, image);
    }

    private void sendCreateGroupRequest() {

        String name = nameEditText.getText().toString();
        String description = descriptionEditText.getText().toString();
        List<String> members = new ArrayList<>();

        for (GroupMember member : groupMembers) {
            members.add(member.getId());
        }

        mDataProvider.createGroup(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onSuccess(List<SocialProfileVO> data) {
                //not in use
            }

            @Override
            public void onError(ErrorCode errorCode) {
                handleError();
            }
        }, name, description, members, image);
    }

    public Intent getResultIntent() {
        Intent returnIntent = new Intent();
        // The image is reported only when a new, non-empty one was picked; dataChangedKey is
        // always set, since every edit path returns through here.
        if (imageChanged && !ArrayUtils.isEmpty(image)) {
            returnIntent.putExtra("imageChangedKey", true);
            returnIntent.putExtra("updatedImage", image);
        }
        returnIntent.putExtra("dataChangedKey", true);
        return returnIntent;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the profile row whose ID column equals groupId, bound as a selection argument;
        // the null projection returns all columns.
        return new CursorLoader(this, MyitContentProvider.CONTENT_PROFILE_URI,
                null,
                "ID = ?",
                new String[] { groupId }, null );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first row is used; an empty cursor leaves the fields unchanged, and a missing
        // DISPLAYNAME or DESC column throws.
        if (cursor.moveToFirst()){
            String name = cursor.getString(cursor.getColumnIndexOrThrow("DISPLAYNAME"));
            String desc = cursor.getString(cursor.getColumnIndexOrThrow("DESC"));
            nameEditText.setText(name);
            descriptionEditText.setText(desc);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
