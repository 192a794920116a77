/*
 * Shows who liked one activity stream post, as a list filled from a content provider cursor, and
 * opens the liker's profile when a row is tapped. The post id comes from the fragment arguments,
 * or else from the host activity's intent extra. The cursor loader is started only when an id is
 * found. On start, if the network is available, the data provider is asked for that post's likes.
 * The list itself changes only through the loader callbacks, which swap cursors into the adapter
 * built in onCreateView.
 */
package com.zaldetra.myit.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ActivityFeedLikeCursorAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.LoaderIdGenerator;

import java.util.List;

public class ActivityFeedPostLikesFragment extends MyitBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {


    public static final String ARG_STREAM_ITEM_ID = "stream_item_id";

    public static final int    FRAGMENT_TITLE_RESOURCE_ID = R.string.title_activity_stream_like;

    /**
     * Loader id drawn once, when the class is initialised, and shared by all instances; every
     * loader callback compares against it before acting.
     */
    private static final int likesLoader = LoaderIdGenerator.getSingleton().getNextLoaderId();

    private ListView lstLikes;
    private ActivityFeedLikeCursorAdapter adapter;

    private DataProvider mDataProvider;

    private String itemId = null;

    public ActivityFeedPostLikesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority over the activity intent extra; if neither holds the key, itemId
        // stays null and no loader is started.
        if (getArguments() != null && getArguments().containsKey(ARG_STREAM_ITEM_ID)) {
            itemId = getArguments().getString(ARG_STREAM_ITEM_ID);
        } else if (getActivity().getIntent().hasExtra(ARG_STREAM_ITEM_ID)){
            itemId = getActivity().getIntent().getStringExtra(ARG_STREAM_ITEM_ID);
        }
        if(itemId != null) {
            // The support LoaderManager delivers results once the fragment is started, by which
            // time onCreateView has created the adapter that onLoadFinished swaps into.
            getLoaderManager().initLoader(likesLoader, null, this);
        }
        mDataProvider = DataProviderFactory.create();
    }

    @Override
    public void onStart(){
        super.onStart();
        // When offline the check shows a toast and the request is skipped; both listener methods
        // are empty, so what the list shows comes only from the loader's cursor.
        if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
            mDataProvider.likes(new DataListener<List<Like>>() {
                @Override
                public void onSuccess(List<Like> data) {
                }

                @Override
                public void onError(ErrorCode errorCode) {
                }
            }, itemId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_post_like, container, false);
        lstLikes = (ListView) root.findViewById(R.id.lstLikes);
        lstLikes.setOnItemClickListener(this);
        // Built with a null cursor and empty column mappings; rows appear only after
        // onLoadFinished swaps in the loaded cursor.
        adapter = new ActivityFeedLikeCursorAdapter(getActivity(), R.layout.activityfeed_like_list_item, null,
                new String[] {}, new int[] {} , 0);
        lstLikes.setAdapter(adapter);
        return root;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(id == likesLoader){
            // Queries the whole likes URI with no projection, selection or sort order; any other
            // id gets null.
            return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_ACTIVITY_LIKE_URI, null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(loader.getId() == likesLoader) {
            // swapCursor hands back the old cursor without closing it, leaving closing to the
            // loader that owns it.
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(loader.getId() == likesLoader) {
            // Drops the adapter's reference before the loader releases the cursor, so the list no
            // longer reads from it.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
            Cursor cursor = adapter.getCursor();
            // Read the row that was clicked, not whichever row was bound last.
            cursor.moveToPosition(position);
            String creatorId = cursor.getString(cursor.getColumnIndex("CREATEDBYID"));
            String creatorType = cursor.getString(cursor.getColumnIndex("CREATEDBYTYPE"));
            // Maps the creator type column to a profile kind: for example "asset" becomes ASSET
            // and "user" becomes PEOPLE; any other value leaves it null when passed to the profile
            // activity.
            SocialItemType socialItemType = null;
            if (creatorType.equals("location")) {
                socialItemType = SocialItemType.LOCATION;
            } else if (creatorType.equals("asset")) {
                socialItemType = SocialItemType.ASSET;
            } else if (creatorType.equals("service")) {
                socialItemType = SocialItemType.SERVICE;
            } else if (creatorType.contentEquals("user")) {
                socialItemType = SocialItemType.PEOPLE;
            } else if (creatorType.contentEquals("group")) {
                socialItemType = SocialItemType.GROUP;
            }
            ProfileDetailBaseActivity.startProfileDetailsActivity(getActivity(), creatorId, socialItemType);
            // The host activity is finished right after the profile screen is launched, so going
            // back does not return to this list.
            getActivity().finish();
        }
    }

    @Override
    public int getTitleResource() {
        return FRAGMENT_TITLE_RESOURCE_ID;
    }
}
