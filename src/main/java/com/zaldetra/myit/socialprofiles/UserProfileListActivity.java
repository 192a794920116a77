/*
 * Shows a titled list of social profiles that the launching intent supplies, and opens a people
 * detail screen when a row is tapped. onCreate locks rotation, sets the layout and toolbar, then
 * runs setupData, setupUI and setupList in that order: the list must be read before the adapter is
 * built, and the list view must be found before it gets the adapter. Each row's ViewHolder is
 * stored as the row's tag and carries the element id of the profile last bound to it. The click
 * listener reads that id from the tag instead of looking up the clicked position.
 */
package com.zaldetra.myit.socialprofiles;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;

public class UserProfileListActivity extends AppCompatActivity {
    /**
     * Extras the caller must supply: a string title under this key and a parcelable ArrayList of
     * SocialProfileVO under the next one.
     */
    public static final String LIST_TYPE_NAME_KEY = "list_type_name_key";
    public static final String LIST_DATA_KEY = "list_data_key";
    private ListView usersListView;

    private ArrayList<SocialProfileVO> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);

        setContentView(R.layout.activity_users_profiles_list);

        ToolbarHelper.setToolbarWithUpButton(this);

        setupData();
        setupUI();
        setupList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button arrives as android.R.id.home and simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
          return super.onOptionsItemSelected(item);
    }

    //~ Methods ...................................................................................................

    private void setupData() {
        Bundle bundle = getIntent().getExtras();
        // Launching without any extras fails immediately rather than showing an empty screen.
        if (bundle == null) {
            throw new IllegalArgumentException("Initial parameters are absent");
        }

        String listTitle = bundle.getString(LIST_TYPE_NAME_KEY);
        // The list read here becomes the adapter's backing data as is, and the title read above
        // becomes the screen title.
        items = bundle.getParcelableArrayList(LIST_DATA_KEY);

        setTitle(listTitle);
    }

    private void setupUI() {
        usersListView = (ListView) findViewById(R.id.users_list_view);
    }

    private void setupList() {
        ProfileListAdapter adapter = new ProfileListAdapter(items);
        usersListView.setAdapter(adapter);
        usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getView set the tag to a ViewHolder, so the id comes from the profile actually
                // bound to the tapped row, not from position i or id l.
                ProfileListAdapter.ViewHolder holder = (ProfileListAdapter.ViewHolder)view.getTag();
                String elementId = holder.getItemId();
                ProfileDetailBaseActivity.startProfileDetailActivity(UserProfileListActivity.this, elementId, SocialItemType.PEOPLE);
            }
        });
    }

    //~ Inner Classes .............................................................................................

    private class ProfileListAdapter extends BaseAdapter {
        /**
         * Backs the rows; getCount and getItem both read this list, so it must be non-null when
         * the adapter is used.
         */
        private ArrayList<SocialProfileVO> items;
        private final LayoutInflater li;

        public ProfileListAdapter(ArrayList<SocialProfileVO> items) {
            this.items = items;

            li = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The row count equals the list size, so an empty list shows no rows.
            return items.size();
        }

        @Override
        public SocialProfileVO getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id; the profile's own element id lives in the
            // ViewHolder instead.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewGroup rowView = (ViewGroup) view;
            UserSmallItemView profileItem;
            ViewHolder holder;

            // A null view means no recycled row is available, so a new one is inflated and its
            // holder attached as the tag; otherwise the holder already on the recycled row is
            // reused.
            if (rowView == null) {
                rowView = (ViewGroup) li.inflate(R.layout.user_profile_list_item, null, false);
                profileItem = (UserSmallItemView) rowView.findViewById(R.id.small_user_profile_item);
                holder = new ViewHolder(profileItem);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
                profileItem = holder.profileItem;
            }

            SocialProfileVO spv = getItem(i);
            // Both the view data and the holder's id are rebound on every call, because a recycled
            // row still carries the previous profile.
            profileItem.setUserData(spv);
            holder.itemId = spv.getElementId();

            return rowView;
        }

        //~ Inner Classes ..........................................................................................

        class ViewHolder {
            private final UserSmallItemView profileItem;
            private String itemId;

            public ViewHolder(UserSmallItemView profileItem) {
                this.profileItem = profileItem;
            }

            String getItemId() {
                return itemId;
            }
        }
    }
}
