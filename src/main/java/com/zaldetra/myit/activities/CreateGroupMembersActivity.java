/*
 * Edits the member list of a group being created and returns it to the caller under the same extra
 * key it came in with. The list comes from the intent on a first start or from saved state after
 * recreation. An add button or menu item opens the picker screen with the current members as its
 * ignore list, and the members picked there are appended on return. Leaving by Back or Done
 * reports the whole list with RESULT_OK, while Up leaves without a result.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.GroupMemberArrayAdapter;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.GroupMember;

import java.util.ArrayList;

public class CreateGroupMembersActivity extends AppCompatActivity {
    /**
     * Key used both for the incoming list and for the result.
     */
    public static final String GROUP_MEMBERS = "group_members";

    private ImageButton addButton;
    private Button doneButton;
    private ListView memberListView;
    private LinearLayout emptyLayout;
    /**
     * Starts empty; replaced from the bundle or intent before the adapter wraps it.
     */
    private ArrayList<GroupMember> groupMembers = new ArrayList<>();

    private GroupMemberArrayAdapter adapter;

    /**
     * The only request this screen starts; onActivityResult checks it.
     */
    private static final int ADD_MEMBER_REQUEST_CODE = 0;

    //region Lifecycle methods

    /*
        Called when the activity is starting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before any views are inflated.
        if (DialogThemeHelper.isPhone(this)) {
            // Use the Material theme on phones
            setTheme(R.style.MaterialTheme);
        }

        super.onCreate(savedInstanceState);

        // Lock the screen rotation
        RotationLocker.lock(this);

        // Saved state wins over the intent, so edits made before recreation are kept.
        if (savedInstanceState != null) {
            groupMembers = savedInstanceState.getParcelableArrayList("groupMembers");

        } else if (getIntent().hasExtra(GROUP_MEMBERS)) {
            groupMembers = getIntent().getParcelableArrayListExtra(GROUP_MEMBERS);
        }

        setContentView(R.layout.activity_create_group_members);

        // set the toolbar with an up button
        ToolbarHelper.setToolbarWithUpButton(this);

        // Looked up before initMemberListView, which changes its visibility.
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);

        initAddButton();
        initDoneButton();
        initMemberListView();
    }

    /**
     * Called to define click handling for toolbar buttons
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up finishes without a result, so the caller gets a cancel and the edits made here
            // are dropped.
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_add:
                launchAddMemberActivity();
                return true;

            // Done goes through onBackPressed so it shares the path that sets the result.
            case R.id.menu_done:
                // Return the members to the caller
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }

    /**
     * Save the current group members
     *
     * @param outState Bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("groupMembers", groupMembers);
        super.onSaveInstanceState(outState);
    }

    /**
     * Used to set supported actions
     *
     * @param menu Menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_create_group_members, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(GROUP_MEMBERS, groupMembers);
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
    }

    private void initAddButton() {
        addButton = (ImageButton) findViewById(R.id.addButton);
        // Visible only without a support action bar; otherwise the menu_add item opens the picker.
        addButton.setVisibility(getSupportActionBar() == null ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchAddMemberActivity();
            }
        });
    }

    /**
     * Initialize the Done button (shown only when there is no action bar).
     */
    private void initDoneButton() {
        doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setVisibility(getSupportActionBar() == null ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Return the members to the caller
                onBackPressed();
            }
        });
    }

    /**
     * Opens the screen for picking the members to add.
     */
    private void launchAddMemberActivity() {
        Intent addMemberIntent = new Intent(this, CreateGroupAddMembersActivity.class);
        // Current members are passed as the ignore list so the picker does not offer anyone
        // already added.
        addMemberIntent.putParcelableArrayListExtra(CreateGroupAddMembersActivity.GROUP_MEMBERS_TO_IGNORE,
                groupMembers);

        startActivityForResult(addMemberIntent, ADD_MEMBER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_MEMBER_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<Parcelable> selectedGroupMembers = data.getParcelableArrayListExtra(CreateGroupAddMembersActivity.SELECTED_GROUP_MEMBERS);
            // Picks are appended in the picker's order with no duplicate check here; the ignore
            // list passed to the picker keeps existing members out.
            for (Parcelable parcelable : selectedGroupMembers) {
                GroupMember groupMember = (GroupMember) parcelable;
                groupMembers.add(groupMember);
            }

            // Switches to the list view after any OK result from the picker.
            emptyLayout.setVisibility(View.GONE);
            memberListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    //endregion

    /*
        Initializes the ListView containing the available Group members.
     */
    private void initMemberListView() {
        memberListView = (ListView) findViewById(R.id.memberListView);

        adapter = new GroupMemberArrayAdapter(this, R.layout.create_group_member_list_item,
                groupMembers, false);

        memberListView.setAdapter(adapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
            }
        });

        // Only a non-empty starting list swaps the empty view for the list; otherwise the layout's
        // own visibility is kept.
        if (groupMembers.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            memberListView.setVisibility(View.VISIBLE);
        }
    }
}
