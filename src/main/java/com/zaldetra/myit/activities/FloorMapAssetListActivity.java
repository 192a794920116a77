/*
 * Shows floor map assets in a list and lets the user narrow it by search text or switch between a
 * following-only view and an all-assets view, using two toggle buttons kept as a pair in which one
 * is always checked. Text from either search view goes through handleSearchForTerm, which builds a
 * LIKE filter over NAME and DESC and passes it to the list fragment. When the fragment reports a
 * chosen asset, onItemSelected does one of two things. It returns the asset id and floor map id to
 * the caller as the activity result, or it opens the asset's profile. Which one depends on the
 * selecting-home flag and on whether the asset's coordinates fall inside the map size given in the
 * intent.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.FloorMapAssetListFragment;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.FloorMapAssetVO;

/**
 * Implements the fragment's Callbacks, so the list fragment reports each chosen asset through
 * onItemSelected.
 */
public class FloorMapAssetListActivity extends AppCompatActivity implements FloorMapAssetListFragment.Callbacks {
    
    /**
     * The first four keys are read from the launching intent, and the last two are written into
     * the result; FloorMapAssetDetailsActivity also reads the selected-asset key.
     */
    public final static String ARG_FOLLOWING_ONLY = "followingOnly";
    public final static String ARG_FLOORMAP_WIDTH = "floormapWidth";
    public final static String ARG_FLOORMAP_HEIGHT = "floormapHeight";
    public final static String ARG_SELECTING_HOME = "selectingHome";
    public final static String ARG_SELECTED_ASSET_ID = "selectedAssetId";
    public final static String ARG_SELECTED_FLOORMAP_ID = "selectedFloorMapId";
    
    private FloorMapAssetListFragment floorMapAssetListView;
    /**
     * A value of -1, or any value not above zero, means no map size is known, and onItemSelected
     * then skips the upper-bound test on that axis.
     */
    private int floormapWidth = -1;
    private int floormapHeight = -1;
    /**
     * When true, every chosen asset is returned as the result, whatever its position.
     */
    private boolean selectingHome = false;
    /**
     * When the Updates feature is off, the toggle row is hidden and the list starts in all-assets
     * mode.
     */
    private boolean isUpdatesEnabled = true;
    
    private SearchView searchViewPopup;
    
    private ToggleButton togFollowing;
    private ToggleButton togAll;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views inflated afterwards pick it up.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        
        isUpdatesEnabled = FeatureSettingsHelper.isFeatureEnabled("Updates");
        
        setContentView(R.layout.activity_floormap_asset_list);
        ToolbarHelper.setToolbarWithUpButton(this);
        
        Intent intent = getIntent();
        
        boolean followingOnly = true;
        // The intent's value, defaulting to true, is consulted only on first creation; when state
        // is being restored, the local default of true is used.
        if (savedInstanceState == null && intent != null) {
            followingOnly = intent.getBooleanExtra(ARG_FOLLOWING_ONLY, true);
        }
        
        this.selectingHome = intent.getBooleanExtra(ARG_SELECTING_HOME, false);
        this.floormapWidth = intent.getIntExtra(ARG_FLOORMAP_WIDTH, -1);
        this.floormapHeight = intent.getIntExtra(ARG_FLOORMAP_HEIGHT, -1);
        
        if (!isUpdatesEnabled) {
            findViewById(R.id.layoutTogglesContainer).setVisibility(View.GONE);
            // This is forced to false before the toggles are initialized, so the hidden pair
            // starts with "all" checked.
            followingOnly = false;
        }
        
        initializeToggleFollowing(followingOnly);
        initializeToggleAll(followingOnly);
        
        // Every toggle and search callback calls into this fragment.
        floorMapAssetListView = (FloorMapAssetListFragment) getFragmentManager().findFragmentById(R.id.floormap_asset_list);
        
        searchViewPopup = (SearchView) findViewById(R.id.searchFilter);
        // The inline search is shown only on tablets, while onCreateOptionsMenu shows the menu
        // search only on phones, so only one search entry is visible at a time.
        searchViewPopup.setVisibility(getResources().getBoolean(R.bool.isTablet) ? View.VISIBLE : View.GONE);
        searchViewPopup.setQueryHint(getResources().getString(R.string.reserve_asset_find));
        searchViewPopup.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                FloorMapAssetListActivity.this.handleSearchForTerm(query);
                
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                
                return true;
            }
            
            @Override public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters the list at once, so the list follows the text as it
                // is typed.
                FloorMapAssetListActivity.this.handleSearchForTerm(newText);
                return true;
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }
    
    /**
     * Makes the following toggle behave like one half of a radio pair. Suppose "all" is checked:
     * clicking "following" checks it, unchecks "all", and its checked-change listener switches the
     * fragment to following mode. If "following" is already checked, the click unchecks it, and
     * the click handler checks it again at once, so it stays on.
     */
    private void initializeToggleFollowing(boolean followingOnly) {
        togFollowing = (ToggleButton) findViewById(R.id.togFollowing);
        // The state is set before any listener is attached, so no callback reaches
        // floorMapAssetListView, which is still null at this point.
        togFollowing.setChecked(followingOnly);
        
        togFollowing.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (togFollowing.isChecked()) {
                    togAll.setChecked(false);
                }
                else {
                    togFollowing.setChecked(true);
                }
            }
        });
        
        togFollowing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    floorMapAssetListView.setFollowingMode(true);
                }
            }
        });
    }
    
    /**
     * Mirrors initializeToggleFollowing: checking "all" unchecks "following" and puts the fragment
     * into all-assets mode, and clicking an already-checked "all" leaves it checked and keeps
     * all-assets mode.
     */
    private void initializeToggleAll(boolean followingOnly) {
        togAll = (ToggleButton) findViewById(R.id.togAll);
        // This always starts as the opposite of the following toggle, so exactly one of the two is
        // checked at first.
        togAll.setChecked(!followingOnly);
        
        togAll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (togAll.isChecked()) {
                    togFollowing.setChecked(false);
                }
                else {
                    togAll.setChecked(true);
                    floorMapAssetListView.setFollowingMode(false);
                }
            }
        });
        
        togAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    floorMapAssetListView.setFollowingMode(false);
                }
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_floormap_asset_list, menu);
        
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The menu search item appears only on phones; tablets use the inline searchFilter view
        // set up in onCreate.
        boolean showSearch = !getResources().getBoolean(R.bool.isTablet);
        searchItem.setVisible(showSearch);
        
        SearchView searchOnPodView = (SearchView) searchItem.getActionView();
        searchOnPodView.setQueryHint(getResources().getString(R.string.reserve_asset_find));
        // The listener behaves the same as the inline one, so both search entries filter the list
        // in the same way.
        searchOnPodView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                FloorMapAssetListActivity.this.handleSearchForTerm(query);
                
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                
                return true;
            }
            
            @Override public boolean onQueryTextChange(String newText) {
                FloorMapAssetListActivity.this.handleSearchForTerm(newText);
                return true;
            }
        });
        
        return true;
    }
    
    /**
     * Sends the chosen asset's id and floor map id back under the ARG_SELECTED keys with
     * RESULT_OK, then closes this screen.
     */
    private void returnSelection(FloorMapAssetVO description) {
        String selectedAssetId = description.getId();
        String selectedFloorMapId = description.getFloorMapId();
        
        Intent resultIntent = new Intent();
        resultIntent.putExtra(ARG_SELECTED_ASSET_ID, selectedAssetId);
        resultIntent.putExtra(ARG_SELECTED_FLOORMAP_ID, selectedFloorMapId);
        
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    
    /**
     * Opens the profile screen for the asset, passing its id and the ASSET social item type
     * encoded as an int.
     */
    private void launchAssetProfile(FloorMapAssetVO description) {
        String id = description.getId();
        
        Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(FloorMapAssetListActivity.this);
        intent.putExtra("id_key", id);
        intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.ASSET));
        startActivity(intent);
    }
    
    @Override
    public void onItemSelected(FloorMapAssetVO description) {
        if (this.selectingHome) {
            returnSelection(description);
            return;
        }
        
        // Assets without a valid position on the floor map open their profile instead
        int x = description.getxPos();
        int y = description.getyPos();
        // Position test, for example with width 100 and height 50: (99,49) is returned; (0,0),
        // (-1,5) and (100,10) open the profile instead. When the width is -1, x = 5000 still
        // passes, because the upper bound is skipped.
        if (!(x == 0 && y == 0)
                && (x >= 0 && y >= 0)
                && !(this.floormapWidth > 0 && x > this.floormapWidth - 1)
                && !(this.floormapHeight > 0 && y > this.floormapHeight - 1)) {
            returnSelection(description);
        }
        else {
            launchAssetProfile(description);
        }
    }
    
    private void handleSearchForTerm(String query) {
        // A null or empty query removes any filter, so the full list shows again.
        if ((query == null) || (query.length() <= 0)) {
            this.floorMapAssetListView.setFilter(null);
            return;
        }
        
        String searchparam = query;
        
        // Strip characters that would break the quoted LIKE pattern
        if (searchparam.contains("\"")) {
            searchparam = query.replaceAll("\"", " ");
        }
        
        // The regex "\\\\" matches one literal backslash, and each backslash becomes a space.
        if (searchparam.contains("\\")) {
            searchparam = searchparam.replaceAll("\\\\", " ");
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        
        // A query made only of quotes and spaces, such as "\"  \"", becomes empty here. The string
        // "()" is then built, but the filter is cleared instead.
        query = searchparam.trim().toLowerCase();
        
        if (query != null && query.length() > 0) {
            final String LIKE = " LIKE ";
            final String OR = " OR ";
            
            // With the query "Printer ", the filter becomes (LOWER (NAME LIKE "%printer%") OR
            // (DESC LIKE "%printer%")).
            sb.append("LOWER (").append("NAME").append(LIKE).append("\"%").append(query).append("%\"").append(')');
            sb.append(OR);
            sb.append('(').append("DESC").append(LIKE).append("\"%").append(query).append("%\"").append(')');
        }
        
        sb.append(")");
        String filter = sb.toString();
        if (query.length() > 0) {
            this.floorMapAssetListView.setFilter(filter);
        }
        else {
            this.floorMapAssetListView.setFilter(null);
        }
    }
    
}
