/*
 * Hosts the notification list inside a popup and passes calls for its sticky ids and for
 * refreshing through to it. A "view all" link opens the signed-in user's own profile. The list
 * fragment is found by id in the child fragment manager first, then in the parent manager. If
 * neither holds it, getNotificationIds returns null and refreshData does nothing.
 */
package com.zaldetra.myit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.PreferencesManager;

import java.util.ArrayList;

public class NotificationsPopupFragment extends Fragment {

	private TextView mViewAll;
	private NotificationsListFragment notificationsFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_notification_popup, container, false);
		// The lookup runs each time the view is created, so the reference follows whichever list
		// fragment currently has this id.
		notificationsFragment = (NotificationsListFragment) getChildFragmentManager().findFragmentById(R.id.notification_list_fragment);
		if (notificationsFragment == null) {
			notificationsFragment = (NotificationsListFragment) getFragmentManager().findFragmentById(R.id.notification_list_fragment);
		}
		mViewAll = (TextView) layout.findViewById(R.id.view_all);
		initOnClickListeners();
		return layout;
	}
	
	/** Initialize all click listeners for UI components on this screen */
	private void initOnClickListeners() {
		mViewAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchOwnProfile();
			}
		});
	}
	
	private void launchOwnProfile() {
		PreferencesManager preferencesManager = MyitApplication.getPreferencesManager();
		// Opens a PEOPLE profile for the login stored in preferences.
		ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), preferencesManager.getUserLogin(), SocialItemType.PEOPLE, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		CrashReporter.checkForCrashes(getActivity());
	}

	public ArrayList<String> getNotificationIds() {
		if (notificationsFragment == null) {
			return null;
		}

		// Copies the set, so callers cannot change the list fragment's set. The order follows
		// HashSet iteration, not cursor order.
		return new ArrayList<>(notificationsFragment.getNewItemList());
	}

	public void refreshData() {
		if (notificationsFragment == null) {
			return;
		}

		notificationsFragment.refreshData();
	}
}
