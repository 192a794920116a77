/*
 * Lists IT contact phone numbers from the content provider and dials a number when its row is
 * tapped. The hosting activity's intent must carry "contacts_type_key". That value picks the usage
 * type in the query: LOCKEDOUT for the login-help type and HELPDESK for any other. A CursorLoader
 * started in onCreate fills a SimpleCursorAdapter that maps NAME and PHONE to two text views. The
 * cursor is swapped in when loading finishes and removed on reset.
 */
package com.zaldetra.myit.fragments;

import android.Manifest;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ContactITActivity;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.permission.PermissionResolver;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;

public class ITContactInfoPhoneListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The id comes from a shared generator when the class loads, so every instance of this
     * fragment uses the same loader id.
     */
    private static final int IT_CONTACT_INFO_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    private SimpleCursorAdapter adapter;

    /**
     * Stays -1 until onCreate reads the required extra.
     */
    private int contentType = -1;

    private int mActivatedPosition = ListView.INVALID_POSITION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] cursor_columns = { "NAME",
                "PHONE" };
        int[] views = { R.id.nameTextView,
                R.id.phoneTextView };

        // The adapter starts with no cursor, and onLoadFinished supplies one. Flags 0 means the
        // adapter does not re-query on its own.
        adapter = new SimpleCursorAdapter(getActivity(),
                R.layout.it_contact_information_phone_list_item,null,cursor_columns,views,0);

        // The type is read from the activity's intent extras, not from the fragment arguments, and
        // a missing key stops creation with an exception.
        Bundle args = getActivity().getIntent().getExtras();

        if (null == args || !args.containsKey("contacts_type_key")) {
            throw new IllegalArgumentException("contacts_type_key value must be set");
        }
        contentType = args.getInt("contacts_type_key");

        setListAdapter(adapter);

        // Registered with the activity's framework loader manager, which matches the android.app
        // LoaderCallbacks this class implements.
        getActivity().getLoaderManager().initLoader(IT_CONTACT_INFO_LOADER_ID, null, this);
    }


    @Override
    public void onListItemClick(final ListView listView, final View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Make sure the call permission is granted before dialing. If not, request it.
        Cursor cursor = adapter.getCursor();
        // Moves the adapter's cursor to the tapped row so that PHONE is read from that row.
        cursor.moveToPosition(position);
        final String phone = cursor.getString(cursor.getColumnIndexOrThrow("PHONE"));
        PermissionResolver.newInstance()
                .createPermissionRequest(new String[]{Manifest.permission.CALL_PHONE})
                .setPermissionCallback(response ->{
                    if(response.isGranted()) {
                        LaunchHelper.doPhoneCall(getActivity(), phone);
                    }else {
                        LaunchHelper.permissionRequestDenied(getActivity());
                    }
                }).enqueue(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only for a real position, so code that reads it must supply its own
        // default.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The _id column is included because CursorAdapter requires it for row ids.
        String[] itContactInfoProjections = {"_id", "NAME",
                "PHONE", };
        String selection = "USAGETYPE=? AND CONTACTTYPE=?";

        String usageType = "HELPDESK";
        if (contentType == ContactITActivity.LOGIN_HELP_TYPE) {
            usageType = "LOCKEDOUT";
        }

        // The values bind to the two ? placeholders in order, and the contact type is always
        // PHONE.
        String[] selectionArgs = {usageType, "PHONE"};
        return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_CONTACTINFO_URI, itContactInfoProjections, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Removes the adapter's reference to the cursor before the loader releases it.
        adapter.swapCursor(null);
    }
}
