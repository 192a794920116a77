/*
 * Lets the user pick people to add to a group and returns the picks to the caller as a parcelable
 * list. A CursorLoader fills the list from locally stored followed profiles of type "user". Typing
 * three or more characters in either search view replaces that list with results from the data
 * provider, and clearing the query restores the local list. Both paths drop members found in the
 * caller's ignore list. Tapping a row toggles its selection, and Done or the menu action gathers
 * the selected rows into the result, while the lists and the load flag survive recreation through
 * the saved state bundle.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.GroupMemberArrayAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.GroupMember;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupAddMembersActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Queries of one or two characters leave the list as it is; only empty queries and queries of
     * at least this length change it.
     */
    public static final int MIN_QUERY_LENGTH = 3;

    /**
     * Intent extra key for members already in the group, which both fill paths filter out.
     */
    public static final String GROUP_MEMBERS_TO_IGNORE = "group_members_to_ignore";
    /**
     * Result extra key holding only the rows whose selected flag is set when leaving.
     */
    public static final String SELECTED_GROUP_MEMBERS = "selected_group_members";

    /**
     * Taken from the shared generator when the class is first loaded, so the id stays the same
     * across recreations of this activity within one process.
     */
    private static final int FOLLOWING_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    private ListView memberListView;
    /**
     * Backing list of the adapter; both fill paths clear and refill this same instance, and it is
     * reassigned only in onCreate before initMemberListView hands it to the adapter.
     */
    private ArrayList<GroupMember> availableGroupMembers;
    private GroupMemberArrayAdapter adapter;
    private Button doneButton;
    private DataProvider mDataProvider;

    private SearchView memberSearchView;

    /**
     * Stays null until the first onLoadFinished; the local fill reads it directly.
     */
    private Cursor cursorFollowing = null;
    /**
     * Set once the first cursor has built the list, so later cursor deliveries and restored
     * instances keep the current list instead of resetting it to the full local set.
     */
    private boolean followingLoaded = false;

    /**
     * Filled from the intent or the saved bundle; each candidate is checked with contains, so
     * matching depends on GroupMember equality.
     */
    private ArrayList<GroupMember> groupMembersToIgnore = new ArrayList<>();

    /**
     * Allows at most one server search in flight. This flag is saved together with the list it
     * guards, but starts false after recreation, since a pending reply goes to the old instance.
     */
    private boolean waitForServerResults = false;

    // for maintaining the search string when moving to and from landscape mode
    private boolean searchIconified = true;
    /**
     * Read back only when the toolbar search was expanded at save time.
     */
    private String savedSearchQuery = "";

    /**
     * Null until the options menu is created.
     */
    private SearchView actionbarSearchView;

    public CreateGroupAddMembersActivity() {
        // Created here so the field is never null before onCreate; restoring state may replace it.
        availableGroupMembers = new ArrayList<GroupMember>();
    }

    //region Lifecycle methods

    /*
        Called when the activity is starting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock the screen rotation
        RotationLocker.lock(this);


        // Saved state wins over the intent, so after recreation the ignore list and current
        // results come from the bundle and the intent extra is read only on a first start.
        if (savedInstanceState != null) {
            groupMembersToIgnore = savedInstanceState.getParcelableArrayList("groupMembersToIgnore");
            availableGroupMembers = savedInstanceState.getParcelableArrayList("availableGroupMembers");
            waitForServerResults = false;
            followingLoaded = savedInstanceState.getBoolean("followingLoaded");

            // get the state of the embedded search view action
            this.searchIconified = savedInstanceState.getBoolean("searchIconified", true);
            if (!this.searchIconified) {
                this.savedSearchQuery = savedInstanceState.getString("savedSearchQuery", "");
            }

        } else if (getIntent().hasExtra(GROUP_MEMBERS_TO_IGNORE)) {
            groupMembersToIgnore = getIntent().getParcelableArrayListExtra(GROUP_MEMBERS_TO_IGNORE);
        }

        // The layout must be set before the init methods below look up their views.
        setContentView(R.layout.activity_create_group_add_members);

        // set the toolbar with an up button
        ToolbarHelper.setToolbarWithUpButton(this);

        // Initialize the support view for people search
        initMemberSearchView();

        //Initialize the remaining UI components
        initMemberListView();
        initDoneButton();

        //Load the followed users
        getLoaderManager().initLoader(FOLLOWING_LOADERID, null, this);

        // Provider used by searchAt for each server query.
        mDataProvider = DataProviderFactory.create();
    }

    /**
     * Called to define click handling for toolbar buttons
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up finishes without setting a result, so the caller gets a cancel and adds nobody.
            case android.R.id.home:
                finish();
                return true;
            // Toolbar counterpart of the Done button, which is shown only when there is no action
            // bar.
            case R.id.menu_done:
                returnSelectedMembers();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Save action state (whether search is expanded or not)
     *
     * @param outState Bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("groupMembersToIgnore", groupMembersToIgnore);
        outState.putParcelableArrayList("availableGroupMembers", availableGroupMembers);

        outState.putBoolean("waitForServerResults", waitForServerResults);
        outState.putBoolean("followingLoaded", followingLoaded);

        // Null when the menu was never created; then no search keys are written and onCreate falls
        // back to collapsed with an empty query.
        if (this.actionbarSearchView != null) {
            outState.putBoolean("searchIconified", actionbarSearchView.isIconified());// store expand/collapse state of action
            if (!actionbarSearchView.isIconified()) {
                String query = this.actionbarSearchView.getQuery().toString();
                // save the query if the action is extended
                outState.putString("savedSearchQuery", query != null ? query : "");
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Used to set supported actions (and action listeners)
     *
     * @param menu Menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_create_group_add_members, menu);

        final MenuItem item = menu.findItem(R.id.menu_search);
        this.actionbarSearchView = (SearchView) item.getActionView();
        // The saved state is restored before the query listener is attached, so setting the saved
        // query below starts no search.
        this.actionbarSearchView.setIconified(this.searchIconified);
        if (!this.searchIconified) {
            item.expandActionView();
            this.actionbarSearchView.setIconified(false);
            this.actionbarSearchView.setQuery(this.savedSearchQuery, false); // restore the query that was saved upon exit/cleanup
        }
        this.actionbarSearchView.setQueryHint(this.getResources().getString(R.string.reserve_asset_find));

        this.actionbarSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Submit runs the same search as typing; if a search for this text is still
                // pending, the flag drops this call.
                searchForUsersOnServer(text);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // This toggles rather than hides the keyboard, so the effect depends on whether it
                // is shown at that moment.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Fires on every keystroke; for example, typing "anna" starts a search at "ann",
                // and "anna" is dropped if the reply for "ann" has not arrived yet.
                searchForUsersOnServer(text);
                return true;
            }
        });

        // Let the search action expand and collapse
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.menu_search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });

        return true;
    }

    //endregion

    /**
     * Initialize the Done button (shown only when there is no action bar).
     */
    private void initDoneButton() {
        doneButton = (Button) findViewById(R.id.doneButton);
        // Visible only without a support action bar; otherwise the menu_done item does this job.
        doneButton.setVisibility(getSupportActionBar() == null ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedMembers();
            }
        });
    }

    /*
        Returns the selected members to the Parent Activity.
     */
    private void returnSelectedMembers() {
        // Only members in the current list count, so a member selected before a new search
        // replaced the list is not returned, because each refill creates new objects.
        ArrayList<GroupMember> selectedGroupMembers = new ArrayList<>();

        for (GroupMember groupMember : availableGroupMembers) {
            if (groupMember.isSelected()) {
                selectedGroupMembers.add(groupMember);
            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra(SELECTED_GROUP_MEMBERS, selectedGroupMembers);
        // RESULT_OK is set even when nothing is selected; the caller then gets an empty list.
        setResult(Activity.RESULT_OK, returnIntent);

        // Done, now return
        finish();
    }

    /*
        Initializes the ListView containing the available Group members.
     */
    private void initMemberListView() {
        memberListView = (ListView) findViewById(R.id.memberListView);

        // The adapter wraps availableGroupMembers itself, so notifyDataSetChanged after each
        // refill is what updates the rows.
        adapter = new GroupMemberArrayAdapter(this, R.layout.create_group_member_list_item,
                availableGroupMembers, true);

        memberListView.setAdapter(adapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The position indexes availableGroupMembers directly because the adapter shows
                // that list in order.
                GroupMember groupMember = availableGroupMembers.get(position);
                groupMember.setSelected(!groupMember.isSelected()); // Toggle the selection
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        CrashReporter.checkForCrashes(this);
    }

    /**
     * Initialize the MemberSearchView (i.e. the component used to search available users by name).
     */
    private void initMemberSearchView() {
        memberSearchView = (SearchView) findViewById(R.id.memberSearchView);
        // Visible only without a support action bar; with one, the toolbar search action is used
        // instead.
        memberSearchView.setVisibility(getSupportActionBar() == null ? View.VISIBLE : View.GONE);

        if(memberSearchView.getVisibility() == View.VISIBLE){
            memberSearchView.setQueryHint(this.getResources().getString(R.string.reserve_asset_find));
            // Kept expanded because this embedded field has no toolbar icon to open it.
            memberSearchView.setIconifiedByDefault(false);
            memberSearchView.setQueryHint(this.getResources().getString(R.string.menu_search));

            memberSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String text) {
                    searchForUsersOnServer(text);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); // Toggles the soft keyboard

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    searchForUsersOnServer(text);
                    return true;
                }
            });
        }
    }

    /*
        Does a search on the server if the string length is sufficient.
     */
    private void searchForUsersOnServer(String searchString) {
        // An empty query rebuilds the list from the cursor with no filter and discards any server
        // results.
        if (TextUtils.isEmpty(searchString))  {
            // Restore the list from the content in local storage
            setMemberListFromLocalStorage("");

        } else if (searchString.length() >= MIN_QUERY_LENGTH && !TextUtils.isEmpty(searchString)) {
            setProgressBarIndeterminateVisibility(true);
            // Start a query to get support staff based on the query string
            if (!waitForServerResults) {
                waitForServerResults = true;
                searchAt(searchString);
            }
        }
    }

    private void searchAt(final String query) {
        // Both callbacks clear the flag so the next keystroke can search again; on error the list
        // keeps its previous contents.
        mDataProvider.searchMembers(new DataListener<List<SearchAtResponse>>() {
            @Override
            public void onSuccess(List<SearchAtResponse> data) {
                // The typed response is turned back into JSON so it can go through the JSON parser
                // below.
                String results = new Gson().toJson(data);
                setMemberListFromJson(query, results);
                // The flag is cleared only after the list has been rebuilt.
                waitForServerResults = false;
            }

            @Override
            public void onError(ErrorCode errorCode) {
                waitForServerResults = false;
            }
        }, query);
    }
    /*
     * Read the list of users from local storage
     */
    private void setMemberListFromLocalStorage(String searchString) {
        // The list is cleared first, so an empty cursor leaves it empty.
        availableGroupMembers.clear();

        if (cursorFollowing.moveToFirst()) {
            do {
                // Rows without a display name are skipped; the match is a case-insensitive
                // substring, so "ann" matches "Joanna".
                String userName = cursorFollowing.getString(cursorFollowing.getColumnIndex("DISPLAYNAME"));

                if (userName != null && userName.length() != 0
                        && (searchString.length() == 0 || userName.toLowerCase().contains(searchString.toLowerCase()))) {

                    // The element id becomes the member id used when checking the ignore list.
                    String userId = cursorFollowing.getString(cursorFollowing.getColumnIndex("ELEMENTID"));

                    GroupMember availableMember = new GroupMember(userId, userName);
                    if (!groupMembersToIgnore.contains(availableMember)) {
                        availableGroupMembers.add(availableMember);
                    }
                }
            } while (cursorFollowing.moveToNext());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Populates the memberListView with the member elements.
     *
     * @param json  - The json object in the format contact elements.
     * @param prefix - Users starting with the prefix will be ignored
     */
    private void setMemberListFromJson(String prefix, String json) {
        // The list is cleared before parsing, so a null reply or a parse error leaves it empty.
        availableGroupMembers.clear();

        if (json == null) {
            return;
        }

        try {
            JSONArray members = new JSONArray(json);
            if (members.length() > 0) {
                // Only the "items" array of the first response object is read; any other objects
                // in the reply are not used.
                JSONArray membersJson = members.getJSONObject(0).getJSONArray("items");

                if (membersJson != null) {
                    for (int i = 0; i < membersJson.length(); i++) {
                        JSONObject c = membersJson.getJSONObject(i);

                        String elementId = c.getString("elementId");

                        // Members whose element id starts with the query text, ignoring case, are
                        // skipped; for example, query "abc" drops id "ABC123" but keeps "xabc".
                        if (elementId == null || elementId.toLowerCase().startsWith(prefix.toLowerCase())) {
                            continue;
                        }

                        String displayName = c.getString("displayName");

                        GroupMember availableMember = new GroupMember(elementId, displayName);
                        if (!groupMembersToIgnore.contains(availableMember)) {
                            availableGroupMembers.add(availableMember);
                        }
                    }

                    // Server results are sorted here by display name, ignoring case, while the
                    // local list keeps the cursor's order.
                    Collections.sort(availableGroupMembers, new Comparator<GroupMember>() {
                        @Override
                        public int compare(GroupMember lhs, GroupMember rhs) {
                            if (lhs.getDisplayName() == null || rhs.getDisplayName() == null) {
                                return -1;
                            }

                            return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
                        }
                    });
                }
            }

        } catch (JSONException e) {
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects followed profiles whose type is "user", ordered by display name.
        if (id == FOLLOWING_LOADERID) {
            // Returns a new CursorLoader
            return new CursorLoader(
                    this,   // Parent activity context
                    MyitContentProvider.CONTENT_FOLLOWING_URI,        // Table to query
                    null,     // Projection to return
                    "PROFILETYPE=?",            // Selection clause
                    new String[]{"user"},            // Selection arguments
                    "DISPLAYNAME"             // Sort order
            );
        } else {
            // Unknown loader ids get no loader.
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() == FOLLOWING_LOADERID) {
            // Stored on every delivery, so later empty-query refills use the newest cursor even
            // though only the first delivery builds the list here.
            this.cursorFollowing = cursor;

            if (!followingLoaded) {
                followingLoaded = true;
                setMemberListFromLocalStorage("");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == FOLLOWING_LOADERID) {
            // Rebuilds from whatever cursor reference is currently stored.
            setMemberListFromLocalStorage("");
        }
    }
}
