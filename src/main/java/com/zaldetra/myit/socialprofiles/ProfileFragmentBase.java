/*
 * Loads profile-related rows from the app's content provider and hands each result to a subclass.
 * onCreate first takes the item id and type from the host activity's intent. Subclasses then start
 * loaders by fixed id. onCreateLoader maps each id to a provider query, and onLoadFinished routes
 * the finished cursor to an empty parse hook that subclasses override. The profile-detail and
 * service-info queries read the itemId field, while the location and floormap queries read the id
 * from their loader's argument bundle. Helpers attach a single tagged child fragment, show or hide
 * fragments, and request the call permission before dialling.
 */
package com.zaldetra.myit.socialprofiles;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.permission.PermissionResolver;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LaunchHelper;

/**
 * Base fragment for profile screens.
 * Subclasses get loader capabilities through this class.
 */
public abstract class ProfileFragmentBase extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for the item id. parseArgs reads it from the intent extras, and initLoader writes
     * it into loader argument bundles.
     */
    protected static final String ID_KEY = "id_key";
    /**
     * Loader ids are generated resource ids, so each one is distinct. Each selects a query in
     * onCreateLoader and a parse hook in onLoadFinished.
     */
    protected static final int PROFILE_DETAIL_LOADER = R.id.profile_fragment_base__profile_detail_loader;
    protected static final int SERVICE_INFO_LOADER = R.id.profile_fragment_base__service_info_loader;
    protected static final int FLOORMAP_ASSETS_LOADER = R.id.profile_fragment_base__floormap_assets_loader;
    protected static final int FLOORMAP_ASSETS_TYPE_LOADER = R.id.profile_fragment_base__floormap_assets_type_loader;
    protected static final int LOCATION_FLOORMAPS_LOADER = R.id.profile_fragment_base__location_floormaps_loader;
    protected static final int LOCATION_LOADER = R.id.profile_fragment_base__location_loader;
    protected static final int USER_PREFERENCES_LOADER = R.id.profile_fragment_base__user_preferences_loader;
    protected static final int DEFAULT_SRD_FOR_SERVICES_LOADER = R.id.profile_fragment_base__default_srd_for_services_loader;
    protected static final int FOLLOWER_LIST_FOR_USER_LOADER = R.id.profile_fragment_base__follower_list_for_user_loader;

    /**
     * Stored for subclasses; nothing in this class calls it.
     */
    protected ProfileDetailBaseActivity.AllowEditListener allowEditListener;

    /**
     * Set in onCreate from the intent extras. The profile-detail and service-info queries read
     * this field rather than their loader bundle.
     */
    protected String itemId;
    protected SocialItemType itemType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from the host activity's intent, not from getArguments(), so every
        // fragment in that activity gets the same id and type. The intent must carry extras, since
        // parseArgs reads the bundle directly.
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        Bundle args = intent.getExtras();
        parseArgs(args);
    }

    /**
     * Init loaders for this fragment
     */
    protected void initLoaders(int[] loaderIds) {
        // Every id here starts with no argument bundle, so this suits only ids whose query reads
        // itemId or nothing; the location and floormap ids need a bundle. Per LoaderManager, an id
        // that already has a loader keeps it and gets its last result again.
        LoaderManager loaderManager = getLoaderManager();
        for (int loaderId : loaderIds) {
            loaderManager.initLoader(loaderId, null, this);
        }
    }

    /**
     * Init loaders for this fragment, each with its own arguments
     */
    protected void initLoaders(int[] loaderIds, Bundle[] params) {
        // params is paired by index with loaderIds and must be at least as long. A null entry fits
        // only ids whose query ignores the bundle.
        LoaderManager loaderManager = getLoaderManager();
        for (int i = 0; i < loaderIds.length; i++) {
            loaderManager.initLoader(loaderIds[i], params[i], this);
        }
    }

    /**
     * Init loader with the given item id as argument
     */
    protected void initLoader(int id, String itemId) {
        LoaderManager loaderManager = getLoaderManager();
        // The id goes under ID_KEY, which the location and floormap cases of onCreateLoader read.
        // If a loader with this id already exists, LoaderManager keeps it and ignores this bundle,
        // so a second call with a different itemId does not change the query.
        Bundle bundle = new Bundle();
        bundle.putString(ID_KEY, itemId);
        loaderManager.initLoader(id, bundle, this);
    }

    /**
     * Extract parameters from bundle
     */
    private void parseArgs(Bundle args) {
        itemId = args.getString(ID_KEY);
        // A missing "type_key" reads as 0 from getInt. The int is turned back into an enum by
        // IOUtils.decodeEnumFromInt, with SocialItemType.GROUP passed alongside it.
        int typeValue = args.getInt("type_key");

        itemType = IOUtils.decodeEnumFromInt(SocialItemType.GROUP, typeValue);
    }

    /**
     * Attach a fragment to the container
     */
    protected void attachFragment(Fragment fragment, int container, Bundle params) {
        FragmentManager fragmentManager = getFragmentManager();
        // Every fragment added here gets the tag "floormap", so once one is attached, later calls
        // do nothing, whatever fragment or container they pass. commitAllowingStateLoss lets the
        // add run after the activity saved its state, but such a change may not survive a restore.
        boolean isFloormapVisible = fragmentManager.findFragmentByTag("floormap") != null;
        if (!isFloormapVisible) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragment.setArguments(params);
            transaction.add(container, fragment, "floormap");
            transaction.commitAllowingStateLoss();
        }
    }

    public void setAllowEditListener(ProfileDetailBaseActivity.AllowEditListener allowEditListener) {
        this.allowEditListener = allowEditListener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cursorLoader = null;
        String condition;
        // Example: initLoader(LOCATION_LOADER, "42") puts "42" under ID_KEY, and this builds a
        // query on the location URI with selection "ID = ?" and argument "42". String.valueOf
        // turns a null id into the text "null", and the query then matches on that text.
        switch (i) {
            case PROFILE_DETAIL_LOADER:
                condition = "ELEMENTID = ?";
                cursorLoader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_PROFILE_URI, null, condition,
                        new String[]{String.valueOf(itemId)}, null);
                break;
            case SERVICE_INFO_LOADER:
                condition = "ID = ?";
                cursorLoader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SERVICEAVAILABILITY_URI, null, condition,
                        new String[]{String.valueOf(itemId)}, null);
                break;
            case FOLLOWER_LIST_FOR_USER_LOADER:
                // No selection is given, so the follower list, user preferences and SRD settings
                // queries get all rows the provider returns for their URI.
                cursorLoader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_OTHER_USER_FOLLOWING_URI, null,
                        null, null, null);
                break;
            case LOCATION_LOADER:
                condition = "ID = ?";
                cursorLoader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATION_URI, null,
                        condition, new String[]{String.valueOf(bundle.getString(ID_KEY))}, null);
                break;
            case FLOORMAP_ASSETS_LOADER:
                condition = "ID = ?";
                cursorLoader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, null,
                        condition, new String[]{String.valueOf(bundle.getString(ID_KEY))}, null);
                break;
            case FLOORMAP_ASSETS_TYPE_LOADER:

                condition = "ID = ?";
                cursorLoader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI, null,
                        condition, new String[]{String.valueOf(bundle.getString(ID_KEY))}, null);
                break;
            case LOCATION_FLOORMAPS_LOADER:
                condition = "LOCATIONID = ?";
                // Rows sort by FLOORORDER first, then by NAME, ignoring letter case through the
                // SQLite NOCASE collation.
                cursorLoader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, null,
                        condition, new String[]{String.valueOf(bundle.getString(ID_KEY))}, "FLOORORDER" + ", "
                        + "NAME" + " COLLATE NOCASE");
                break;
            case USER_PREFERENCES_LOADER:
                cursorLoader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_USERPREFERENCES_URI, null, null, null, null);
                break;
            case DEFAULT_SRD_FOR_SERVICES_LOADER:
                    cursorLoader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SRDSETTINGS_URI, null, null, null, null);
                break;


        }

        // Null for any id without a case above.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An IllegalArgumentException from any hook, such as Cursor.getColumnIndexOrThrow on a
        // missing column, is caught and dropped. The rest of that hook's work is skipped without
        // an error reaching the loader.
        try {
            // Ids without a case here, including SERVICE_INFO_LOADER, reach no hook.
            switch (cursorLoader.getId()) {
                case PROFILE_DETAIL_LOADER:
                    // The profile is parsed only when exactly one row matches; zero or several
                    // rows leave the hook uncalled.
                    int cursorCount = cursor.getCount();
                    switch (cursorCount) {
                        case 1:
                            parseProfileData(cursor);
                            break;
                        default:
                            break;
                    }
                    break;
                case FLOORMAP_ASSETS_LOADER:
                    parseAssetData(cursor);
                    break;
                case FLOORMAP_ASSETS_TYPE_LOADER:
                    parseAssetTypeData(cursor);
                    break;
                case FOLLOWER_LIST_FOR_USER_LOADER:
                    parseOtherUserFollowingList(cursor);
                    break;
                case LOCATION_FLOORMAPS_LOADER:
                    parseLocationFloormapData(cursor);
                    break;
                case LOCATION_LOADER:
                    parseLocationData(cursor);
                    break;
                case USER_PREFERENCES_LOADER:
                    parseUserPreferencesData(cursor);
                    break;
                case DEFAULT_SRD_FOR_SERVICES_LOADER:
                    parseDefaultSrdForServicesLoader(cursor);
                    break;

            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Parse hooks are empty here, and subclasses override the ones for the loaders they start. The
     * cursor stays owned by its CursorLoader.
     */
    protected void parseProfileData(Cursor data) {
    }

    protected void parseOtherUserFollowingList(Cursor data) {
    }

    protected void parseLocationData(Cursor data) {
    }

    protected void parseLocationFloormapData(Cursor cursor) {
    }

    protected void parseAssetTypeData(Cursor cursor) {}
    protected void parseAssetData(Cursor cursor) {
    }

    protected void parseFollowerData(Cursor cursor) {
    }

    protected void parseUserPreferencesData(Cursor data) {
    }

    protected void parseDefaultSrdForServicesLoader(Cursor data) {
    }

    public void profileLoadingFailed() {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Helper method that can be used to enable/disable visibility of fragments
     */
    protected void setFragmentVisibility(Fragment fragment, boolean enableVisibility) {
        // A null fragment makes this a no-op.
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (enableVisibility) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        // Show and hide only change visibility; the fragment stays added and keeps its state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Each call asks PermissionResolver for CALL_PHONE and enqueues the request on the current
     * context. Dialling happens only in the callback once the permission is granted; otherwise
     * LaunchHelper reports the denial. getActivity and getContext are read at call time, so the
     * fragment must still be attached.
     */
    protected PhoneCallback mPhoneCallback = phoneNumber -> PermissionResolver.newInstance()
            .createPermissionRequest(new String[]{"android.permission.CALL_PHONE"})
            .setPermissionCallback(permissionResponse -> {
                if (permissionResponse.isGranted()) {
                    LaunchHelper.doPhoneCall(getActivity(), phoneNumber);
                } else {
                    LaunchHelper.permissionRequestDenied(getActivity());
                }
            }).enqueue(getContext());
}
