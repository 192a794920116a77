/*
 * Shows the user's own timeline with a filter spinner, a search box, an add button and a
 * request-status filter button, all driving one child TimelineFragment. Creating the view builds
 * the spinner entries from string arrays and feature flags, then attaches listeners. Spinner
 * selection, debounced search text and the two filter screens all end in a setContentFilter or
 * set...Filters call on the timeline, which receives the current query, request statuses and
 * approval statuses. An asynchronous loader over the SRD settings decides whether quick requests
 * are enabled, and that flag later controls the add button and the entries offered in the "add
 * new" dialog.
 */
package com.zaldetra.myit.socialprofiles;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.AppointmentActivityNew;
import com.zaldetra.myit.activities.RequestFilterActivity;
import com.zaldetra.myit.activities.ReserveAssetActivity;
import com.zaldetra.myit.activities.SuperboxActivity;
import com.zaldetra.myit.approvalfilter.ApprovalFilterActivity;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.featuresetting.status.StatusHelper;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.DebugMode;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.vo.ApprovalStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OwnUserTimelineFragment extends Fragment implements RefreshableTimeline {

	/**
	 * Tag under which the child timeline is stored, so a recreated fragment finds and reuses the
	 * existing instance instead of adding a second one.
	 */
	private static final String TIMELINE_FRAGMENT = "timeline_fragment_tag";
	private static final String REQUEST_STATUS_FILTER_BUNDLE = "requestStatusFilter";
	/**
	 * Milliseconds the search waits after the last keystroke before it filters the timeline.
	 */
	private static final int FILTER_DELAY = 1000;


	private TimelineFragment timeline;

	/**
	 * Starts true and is cleared as soon as initControls adds any spinner entry; it stays true
	 * only when every feature is disabled, which hides both the spinner and the add button.
	 */
	private boolean mHideFilterSpinner = true;
	private ArrayList<FilterType> filterItems;
	private Spinner spinFilter;
	private SearchView svSearch;

	private TimelineFragment.TimelineDisplayType currentDisplayType;
	/**
	 * Checked request status codes passed to the timeline and to RequestFilterActivity; restored
	 * from the saved state bundle or from StatusHelper in onCreate.
	 */
	private List<Integer> requestStatusFilter;
	/**
	 * Static, so it is shared by every instance of this fragment; each onCreate replaces it with
	 * the statuses ApprovalUtils loads.
	 */
	private static List<ApprovalStatus> approvalStatusFilters;

	/**
	 * These values are both positions in the timeline_filter_array and timeline_add_array
	 * resources and the FilterType.index of each entry, so the order of the arrays must match
	 * them.
	 */
	private static final int ALL = 0;
	private static final int POSTS = 1;
	private static final int REQUESTS = 2;
	public static final int APPOINTMENTS = 3;
	private static final int RESERVATIONS = 4;
	private static final int APPROVALS = 5;
	/**
	 * The two request codes are compared only in onActivityResult; any other result code is
	 * forwarded to the timeline.
	 */
	private static final int APPROVAL_FILTER_REQUEST_CODE = 6;
	private static final int REQUEST_FILTER_REQUEST_CODE = 7;
	private Timer filterTimer  = new Timer();

	/**
	 * Loader id is taken from the shared generator once, when the class loads, so it cannot clash
	 * with ids other loaders get from the same generator.
	 */
	private static final int SRD_SETTINGS_LOADER = LoaderIdGenerator.getSingleton().getNextLoaderId();

	/**
	 * False until the SRD settings loader finishes, so before that the request entry is left out
	 * of the add dialog and the add button stays hidden on the requests filter.
	 */
	private boolean mQuickRequestEnabled;

	/**
	 * Click handler for the add button; with an ImageView it acts on the spinner's current entry,
	 * otherwise the view's id is taken as the entry index.
	 */
	class NewItemClickedListener implements View.OnClickListener {

		boolean addNewHaveJustCalled = false;

		@Override
		public void onClick(View v) {

			int viewIndex = v.getId();
			if (v instanceof ImageView) {
				viewIndex = ((FilterType) spinFilter.getSelectedItem()).index;
			}

			// ALL has nothing to create on its own, so it opens the chooser dialog; every other
			// index goes straight to processCreateNew.
			if (viewIndex == ALL) {
				plusAllClicked();
			} else {
				processCreateNew(viewIndex);
			}

			if (timeline.getContentFilter() == TimelineFragment.TimelineDisplayType.NO_TYPE && addNewHaveJustCalled) {
				addNewHaveJustCalled = false;
			}
		}
	}



	/**
	 * Only has an effect when called before onCreateView, because the initial spinner selection is
	 * read from this value in initControls.
	 */
	public void setCurrentDisplayType(TimelineFragment.TimelineDisplayType timelineDisplayType) {
		currentDisplayType = timelineDisplayType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start loads the persisted status choices; a restore uses the bundle's list, and
		// falls back to the persisted choices when the key is absent.
		if (savedInstanceState == null) {
			requestStatusFilter = new ArrayList<Integer>();
			requestStatusFilter.addAll(StatusHelper.loadCheckedStatuses(getActivity()));
		} else if (savedInstanceState.containsKey(REQUEST_STATUS_FILTER_BUNDLE)) {
			requestStatusFilter = savedInstanceState.getIntegerArrayList(REQUEST_STATUS_FILTER_BUNDLE);
		} else {
			requestStatusFilter = new ArrayList<Integer>();
			requestStatusFilter.addAll(StatusHelper.loadCheckedStatuses(getActivity()));
		}


		approvalStatusFilters = new ArrayList<ApprovalStatus>();
		approvalStatusFilters.addAll(ApprovalUtils.loadCheckedApprovalStatuses(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.own_profile_timeline, container, false);

		initUI(rootView);

		// The search box is collapsed by default, so only an expanded saved state needs to be
		// reapplied.
		if (savedInstanceState != null) {
			boolean iconified = savedInstanceState.getBoolean("searchIconified", true);
			if (!iconified) {
				svSearch.setIconified(iconified);
			}
		}

		// Runs after initUI because the loader callback reads spinFilter and svSearch, which
		// initControls assigns.
		checkQuickAddButtonVisibility(rootView);

		return rootView;
	}


	// Don't display 'Add Request' button in case request SRD is not specified in settings or
	// neither Assistance nor UnifiedCatalog feature is available.
	private void checkQuickAddButtonVisibility(final ViewGroup rootView) {
		// initLoader reuses an existing loader with this id, so a recreated view receives the last
		// cursor again without a new query.
		getLoaderManager().initLoader(SRD_SETTINGS_LOADER,
				null, new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
						if (loaderId == SRD_SETTINGS_LOADER) {
							String[] projection = new String[] {"DEFAULTREQUESTSRDID"};
							return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SRDSETTINGS_URI,
									projection, null, null, null);
						}
						return null;
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
						if (loader.getId() == SRD_SETTINGS_LOADER) {
							// An empty settings table leaves mQuickRequestEnabled false and the
							// button visibility untouched.
							if (cursor.moveToFirst()) {
								String requestAssignmentGroupId = cursor.getString(cursor.getColumnIndex("DEFAULTREQUESTSRDID"));
								// Example: a non-empty DEFAULTREQUESTSRDID with only
								// "UnifiedCatalog" enabled gives true; an empty id gives false
								// whatever the features.
								mQuickRequestEnabled = !TextUtils.isEmpty(requestAssignmentGroupId)
										&& (FeatureSettingsHelper.isFeatureEnabled("Assistance") ||
											FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog"));


								ImageView ivAdd = (ImageView) rootView.findViewById(R.id.ivAdd);

								if (spinFilter != null) {
									FilterType selectedItem = (FilterType) spinFilter.getSelectedItem();

									// Repeats the visibility rules of the spinner listener, now
									// that mQuickRequestEnabled is known: requests depend on quick
									// requests, ALL hides when the dialog would be empty, anything
									// else follows mHideFilterSpinner.
									if (selectedItem != null && selectedItem.index == REQUESTS) {
										ivAdd.setVisibility(mQuickRequestEnabled ? View.VISIBLE : View.GONE);
									} else if (selectedItem != null && selectedItem.index == ALL && getPlusItems().isEmpty()) {
										ivAdd.setVisibility(View.GONE);
									} else {
										ivAdd.setVisibility(mHideFilterSpinner ? View.GONE : View.VISIBLE);
									}

									// On phones an expanded search box takes the header, so the
									// add button stays hidden whatever the filter.
									if (!getResources().getBoolean(R.bool.isTablet)
											&& svSearch.isIconfiedByDefault() && !svSearch.isIconified()) {
										ivAdd.setVisibility(View.GONE);
									}
								}
							}
						}
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
					}
		});
	}

	@Override
	public void onDestroy() {
		// Stops any search still waiting in the debounce timer so it does not run against a
		// destroyed fragment.
		filterTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("searchIconified", svSearch.isIconified());
		// Copied into a new ArrayList because the bundle method needs that concrete type.
		outState.putIntegerArrayList(REQUEST_STATUS_FILTER_BUNDLE, new ArrayList<Integer>(requestStatusFilter));
	}

	/**
	 * Fragments first so that timeline exists before any control listener can call into it.
	 */
	private void initUI(ViewGroup rootView) {
		initFragments();
		initControls(rootView);
	}

	private void initFragments() {
		// After a configuration change the child manager already holds the timeline, so it is
		// found by tag and reused.
		timeline = (TimelineFragment) getChildFragmentManager().findFragmentByTag(TIMELINE_FRAGMENT);
		if (timeline == null) {
			timeline = new TimelineFragment();

			getChildFragmentManager().beginTransaction()
					.replace(R.id.own_timeline_fragment_container, timeline, TIMELINE_FRAGMENT)
					.commit();
		}

		// Shows the timeline in a separate transaction in case an earlier state left it hidden.
		getChildFragmentManager().beginTransaction()
				.show(timeline)
				.commit();
	}


	private void onTimelineFilterClick(TimelineFragment.TimelineDisplayType type) {
		// The query is only used while the search box is visible; an empty query becomes null,
		// which is also what the search listeners pass for "no text".
		String query = svSearch.getVisibility() == View.VISIBLE ? svSearch.getQuery().toString() : null;
		if (query != null && query.length() == 0) {
			query = null;
		}

		timeline.setContentFilter(type, query, requestStatusFilter, approvalStatusFilters);
		if (timeline.isHidden()) {
			getChildFragmentManager().beginTransaction().show(timeline).commit();
		}
	}

	/**
	 * Spinner adapter whose rows wrap the given layout in a LinearLayout and fill its iv icon and
	 * tv label from a FilterType.
	 */
	private class FilterArrayAdapter extends ArrayAdapter<FilterType> {
		int resource;
		private ContentResolver contentResolver;

		public FilterArrayAdapter(Context context, int resource, List<FilterType> objects) {
			super(context, resource, objects);
			this.resource = resource;
			contentResolver = context.getContentResolver();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;

			FilterType item = getItem(position);

			// A recycled row is assumed to be one of this adapter's LinearLayout wrappers, so it
			// is cast and refilled instead of inflated again.
			if (convertView == null) {
				rowView = new LinearLayout(getContext());
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li;
				li = (LayoutInflater)getContext().getSystemService(inflater);
				li.inflate(resource, rowView, true);
			} else {
				rowView = (LinearLayout) convertView;
			}

			ImageView imageView = (ImageView)rowView.findViewById(R.id.iv);
			TextView textView = (TextView)rowView.findViewById(R.id.tv);

			imageView.setImageResource(item.iconResource);

			textView.setText(item.name);
			return rowView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;

			FilterType item = getItem(position);

			if (convertView == null) {
				rowView = new LinearLayout(getContext());
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li;
				li = (LayoutInflater)getContext().getSystemService(inflater);
				li.inflate(resource, rowView, true);
			} else {
				rowView = (LinearLayout) convertView;
			}

			ImageView imageView = (ImageView)rowView.findViewById(R.id.iv);
			TextView textView = (TextView)rowView.findViewById(R.id.tv);

			imageView.setImageResource(item.iconResource);
			// Only the closed spinner view clears the icon padding; dropdown rows keep the padding
			// from the layout.
			imageView.setPadding(0,0,0,0);
			textView.setText(item.name);
			return rowView;
		}
	}

	private void initControls(ViewGroup rootView) {
		String[] filters = getResources().getStringArray(R.array.timeline_filter_array);
		String[] adds = getResources().getStringArray(R.array.timeline_add_array);

		// Entries are added only for enabled features, so the list can be shorter than the arrays
		// and positions in it need not equal FilterType.index.
		filterItems = new ArrayList<FilterType>(filters.length);
		
		boolean isRequestsEnabled = FeatureSettingsHelper.isFeatureEnabled("Assistance")
				|| FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog")
				|| FeatureSettingsHelper.isFeatureEnabled("AppStore");
		boolean isPostsEnabled = FeatureSettingsHelper.isFeatureEnabled("Updates");
		boolean isReservationsEnabled = !getResources().getBoolean(R.bool.removeReserveFromFloormap) && FeatureSettingsHelper.isFeatureEnabled("Location");
		boolean isAppointmentsEnabled = FeatureSettingsHelper.isFeatureEnabled("Appointment");
		boolean isApprovalsEnable = FeatureSettingsHelper.isFeatureEnabled("Approvals");

		int index = 0;
		for (String filter : filters) {
			FilterType type = new FilterType();
			type.name = filter;
			// Reads adds at the same position, so timeline_add_array must be at least as long as
			// timeline_filter_array.
			type.addName = adds[index];
			type.index = index;

			boolean add = false;
			switch (index) {
				case ALL: {
					type.iconResource = R.drawable.timeline_filter_all;
					type.type = TimelineFragment.TimelineDisplayType.NO_TYPE;

					// The ALL entry is shown only when more than one feature is enabled: with
					// Updates and Appointment both on the count is 2 and ALL appears; with only
					// Updates it is 1 and the spinner holds just the posts entry.
					int availableAddsCount = 0;
					if (isPostsEnabled) availableAddsCount++;
					if (isRequestsEnabled) availableAddsCount++;
					if (isReservationsEnabled) availableAddsCount++;
					if (isAppointmentsEnabled) availableAddsCount++;
					if (isApprovalsEnable) availableAddsCount++;

					if (availableAddsCount > 1) {
						add = true;
					}
					break;
				}
				case POSTS:
					add = isPostsEnabled;
					type.iconResource = R.drawable.timeline_filter_post;
					type.type = TimelineFragment.TimelineDisplayType.POST;
					break;
				case REQUESTS: {
					add = isRequestsEnabled;

					type.iconResource = R.drawable.timeline_filter_request;
					type.type = TimelineFragment.TimelineDisplayType.REQUESTS;
					break;
				}
				case RESERVATIONS:
					add = isReservationsEnabled;

					type.iconResource = R.drawable.timeline_filter_reservation;
					type.type = TimelineFragment.TimelineDisplayType.RESERVATIONS;
					break;
				case APPOINTMENTS:
					add = isAppointmentsEnabled;

					type.iconResource = R.drawable.timeline_filter_appointment;
					type.type = TimelineFragment.TimelineDisplayType.APPOINTMENTS;
					break;
				case APPROVALS:
					add = isApprovalsEnable;

					type.iconResource = R.drawable.timeline_filter_approvals;
					type.type = TimelineFragment.TimelineDisplayType.APPROVALS;
				default:
					break;
			}

			if (add) {
				filterItems.add(type);
				mHideFilterSpinner = false;
			}

			index++;
		}
		final ImageView ivAdd = (ImageView) rootView.findViewById(R.id.ivAdd);
		final ImageView ivType = (ImageView) rootView.findViewById(R.id.ivType);
		final ImageView ivRequestFilter = (ImageView) rootView.findViewById(R.id.ivRequestFilter);

		spinFilter = (Spinner) rootView.findViewById(R.id.spinFilter);
		final FilterArrayAdapter adapter = new FilterArrayAdapter(getActivity(),
				R.layout.simple_spinner_left_icon_text, filterItems);
		adapter.setDropDownViewResource(R.layout.simple_spinner_left_icon_text);
		spinFilter.setAdapter(adapter);

		// getIndexOfCurrentDisplayType returns 0 when no entry matches, so an unmatched or null
		// display type selects the first entry.
		int typeIndex = getIndexOfCurrentDisplayType();
		if (typeIndex >= 0) {
			spinFilter.setSelection(typeIndex);
		}

		// INVISIBLE keeps the spinner's space in the layout while the add button is removed
		// entirely.
		if (mHideFilterSpinner) {
			spinFilter.setVisibility(View.INVISIBLE);
			ivAdd.setVisibility(View.GONE);
		}

		spinFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				FilterType selectedItem = (FilterType) spinFilter.getSelectedItem();
				if (selectedItem != null) {
					ivType.setImageResource(selectedItem.iconResource);
				}

				// Every case starts from the default visibility and then narrows it for its own
				// filter.
				ivAdd.setVisibility(mHideFilterSpinner ? View.GONE : View.VISIBLE);

				switch (selectedItem.index) {
					case ALL : {
						onTimelineFilterClick(TimelineFragment.TimelineDisplayType.NO_TYPE);

						svSearch.setVisibility(View.VISIBLE);
						ivAdd.setImageResource(R.drawable.plus);
						ivRequestFilter.setVisibility(View.GONE);

						// The add dialog can be empty, for example with only request entries while
						// quick requests are disabled, so the button is hidden instead of opening
						// an empty list.
						List<DialogItemCreateNew> plusItems = getPlusItems();
						if (plusItems == null || plusItems.isEmpty()) {
							ivAdd.setVisibility(View.GONE);
						}
						break;
					}

					case REQUESTS: {
						onTimelineFilterClick(TimelineFragment.TimelineDisplayType.REQUESTS);

						svSearch.setVisibility(View.VISIBLE);
						ivAdd.setImageResource(R.drawable.plus);
						ivRequestFilter.setVisibility(View.VISIBLE);

						// The add button on this filter opens the quick request flow, which needs
						// the SRD setting checked by the loader.
						if (!mQuickRequestEnabled) {
							ivAdd.setVisibility(View.GONE);
						}
						break;
					}

					case POSTS: {
						onTimelineFilterClick(TimelineFragment.TimelineDisplayType.POST);

						svSearch.setVisibility(View.VISIBLE);
						ivAdd.setImageResource(R.drawable.plus);
						ivRequestFilter.setVisibility(View.GONE);
						break;
					}

					case APPOINTMENTS: {
						onTimelineFilterClick(TimelineFragment.TimelineDisplayType.APPOINTMENTS);

						svSearch.setVisibility(View.VISIBLE);
						ivAdd.setImageResource(R.drawable.plus);
						ivRequestFilter.setVisibility(View.GONE);
						break;
					}

					case RESERVATIONS: {
						onTimelineFilterClick(TimelineFragment.TimelineDisplayType.RESERVATIONS);

						svSearch.setVisibility(View.VISIBLE);
						ivAdd.setImageResource(R.drawable.plus);
						ivRequestFilter.setVisibility(View.GONE);
					    break;
					}

                    case APPROVALS: {
                        onTimelineFilterClick(TimelineFragment.TimelineDisplayType.APPROVALS);
                        svSearch.setVisibility(View.VISIBLE);
                        // For approvals the same button opens the approval status filter (see
                        // processCreateNew), so it shows a filter icon instead of a plus.
                        ivAdd.setImageResource(R.drawable.filter);
                        ivRequestFilter.setVisibility(View.GONE);
                        break;
                    }
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		svSearch = (SearchView) rootView.findViewById(R.id.svSearch);

		// Layout changes are used to notice the search box expanding or collapsing, since both
		// change its size.
		svSearch.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				SearchView sv = (SearchView) v;
				// Tablets have room for both, so only phones swap the header controls.
				if (!getResources().getBoolean(R.bool.isTablet)) {
					if (sv.isIconfiedByDefault() && !sv.isIconified()) {
						spinFilter.setVisibility(View.GONE);
						ivAdd.setVisibility(View.GONE);
						// While searching on a phone the spinner is replaced by the icon of the
						// selected filter, which the query listeners keep up to date.
						ivType.setVisibility(View.VISIBLE);
						ivRequestFilter.setVisibility(View.GONE);
					} else {
						spinFilter.setVisibility(View.VISIBLE);
						ivAdd.setVisibility(mHideFilterSpinner ? View.GONE : View.VISIBLE);
						ivType.setVisibility(View.GONE);

						// Restores the per-filter rules of the spinner listener after the search
						// box collapses.
						if (spinFilter != null) {
							FilterType selectedItem = (FilterType) spinFilter.getSelectedItem();

							if (selectedItem != null) {
								switch (selectedItem.index) {

									case REQUESTS:
										ivRequestFilter.setVisibility(View.VISIBLE);

										if (!mQuickRequestEnabled) {
											ivAdd.setVisibility(View.GONE);
										}
										break;

									case ALL:
										ivRequestFilter.setVisibility(View.GONE);
										List<DialogItemCreateNew> plusItems = getPlusItems();
										if (plusItems == null || plusItems.isEmpty()) {
											ivAdd.setVisibility(View.GONE);
										}

										break;

									default:
										ivRequestFilter.setVisibility(View.GONE);
										break;
								}
							}
						}
					}
				}
			}
		});

		svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String newText) {
				if (svSearch.getVisibility() != View.VISIBLE) {
					return true;
				}

				// An empty submitted query is passed as null so that the timeline treats it as no
				// search.
				if (newText != null && newText.length() == 0) {
					newText = null;
				}

				FilterType selectedItem = (FilterType) spinFilter.getSelectedItem();
				if (selectedItem != null) {
					ivType.setImageResource(selectedItem.iconResource);
				}

				// Keeps the timeline's current display type and only replaces the query and status
				// filters.
				timeline.setContentFilter(timeline.getContentFilter(), newText, requestStatusFilter, approvalStatusFilters);

				// hide keyboard on search
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// Text change callbacks can arrive after the fragment is detached, when
				// getActivity would be null.
				if (!isAdded()) {
					return true;
				}

				if (svSearch.getVisibility() != View.VISIBLE) {
					return true;
				}

				FilterType selectedItem = (FilterType) spinFilter.getSelectedItem();
				if (selectedItem != null) {
					ivType.setImageResource(selectedItem.iconResource);
				}

				// A cancelled Timer cannot schedule again, so each keystroke cancels the pending
				// search and creates a new timer; only the last change in any 1000 ms window runs.
				filterTimer.cancel();
				filterTimer = new Timer();
				filterTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The task runs on the timer thread, so it checks that the fragment still
						// has an activity and then switches to the UI thread to touch views and
						// the timeline.
						final Activity activity = getActivity();
						if (activity == null) {
							return;
						}

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.d(TimelineFragment.class.getSimpleName(), "onQueryChange: " + newText);

								// Reads the search box at the moment the timer fires rather than
								// using newText, so the filter uses whatever text is current then.
								timeline.setContentFilter(timeline.getContentFilter(), TextUtils.isEmpty(svSearch.getQuery().toString()) ? null : svSearch.getQuery().toString(), requestStatusFilter, approvalStatusFilters);
							}
						});
					}
				}, FILTER_DELAY);
				return true;
			}
		});

		ivAdd.setOnClickListener(new NewItemClickedListener());

		ivRequestFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), RequestFilterActivity.class);
				// Sends a copy so the filter screen cannot change this list; the chosen statuses
				// come back through onActivityResult.
				intent.putIntegerArrayListExtra(RequestFilterActivity.FILTER_EXTRA, new ArrayList<Integer>(requestStatusFilter));
				startActivityForResult(intent, REQUEST_FILTER_REQUEST_CODE);
			}
		});
	}

	/**
	 * Returns the position in filterItems, not FilterType.index, of the first entry whose display
	 * type equals currentDisplayType, or 0 if none does.
	 */
	private int getIndexOfCurrentDisplayType() {
		int counter = 0;
		for (FilterType type : filterItems) {
			if (type.type == currentDisplayType) {
				return counter;
			}
			counter++;
		}
		return 0;
	}


	/**
	 * One spinner entry: its label, the label of its add action, its icon, its position constant
	 * such as POSTS, and the timeline display type it selects.
	 */
	private static class FilterType {

		public String name;
		public String addName;
		public int iconResource;
		public int index;
		public TimelineFragment.TimelineDisplayType type;

		public String toString() {
			return name;
		}

	}

	/**
	 * One row of the "add new" dialog; its text is the add label of the linked filter entry.
	 */
	private static class DialogItemCreateNew {
		final FilterType filterType;
		final int icon;
		private DialogItemCreateNew(FilterType filterType, int icon) {
			this.filterType = filterType;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return filterType.addName;
		}
	}

	/**
	 * Builds the add dialog rows by comparing each entry's add label with the reservation, post,
	 * appointment and request strings; entries matching none of them are left out, and a request
	 * row is added only when quick requests are enabled.
	 */
	private List<DialogItemCreateNew> getPlusItems() {
		List<DialogItemCreateNew> availableAdds = new ArrayList<DialogItemCreateNew>();
		for (FilterType filterItem : filterItems) {
			String addName = filterItem.addName;
			if (addName != null) {
				if (addName.equals(getString(R.string.own_profile_timeline_add_reservation)) ||
						addName.equals(getString(R.string.own_profile_timeline_add_post)) ||
						addName.equals(getString(R.string.own_profile_timeline_add_appointment))){

					// Picks the icon from the label already matched: reservation gives the
					// reservation icon, post the post icon, and anything else here can only be the
					// appointment label.
					int resId = addName.equals(getString(R.string.own_profile_timeline_add_reservation)) ?
							R.drawable.timeline_filter_reservation : addName.equals(getString(R.string.own_profile_timeline_add_post))
							? R.drawable.timeline_filter_post : R.drawable.timeline_filter_appointment;

					availableAdds.add(new DialogItemCreateNew(filterItem, resId));

				} else if (addName.equals(getString(R.string.own_profile_timeline_add_request))) {
					if (mQuickRequestEnabled) {
						availableAdds.add(new DialogItemCreateNew(filterItem, R.drawable.timeline_filter_request));
					}
				}
			}
		}
		return availableAdds;
	}

	/**
	 * Shows the chooser for the ALL filter; picking a row runs processCreateNew with that row's
	 * entry index.
	 */
	private void plusAllClicked() {

		List<DialogItemCreateNew> availableAdds = getPlusItems();

		final TimelineTypesArrayAdapter itemsAdapter = new TimelineTypesArrayAdapter(getActivity(), R.layout.timeline_service_type_item, availableAdds);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.edit_own_profile_add_new_item);
		builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				DialogItemCreateNew item = itemsAdapter.getItem(which);
				FilterType filterType = item.filterType;

				processCreateNew(filterType.index);
			}
		});

		builder.setCancelable(true);

		final AlertDialog dialog = builder.create();

		dialog.show();

		// Styling is applied after show, once the dialog's views exist.
		StyleUtils.applyBmcStyle(dialog);

		// Posted to the current thread's queue, so the 300 dp width is set after show and styling
		// have returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = (int) ResourceHelper.dipToPixels(getActivity(), 300.0F);
				dialog.getWindow().setAttributes(params);
			}
		});
	}

	/**
	 * Dialog adapter whose rows wrap the given layout in a LinearLayout and fill its icon_left and
	 * item_name views.
	 */
	private class TimelineTypesArrayAdapter extends ArrayAdapter<DialogItemCreateNew> {

		int resource;

		public TimelineTypesArrayAdapter(Context context, int resourceId, List<DialogItemCreateNew> objects) {
			super(context, resourceId, objects);
			resource = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout timelineTypesView;

			DialogItemCreateNew item = getItem(position);

			//Inflate layout
			//Only inflate layout if view is null, same as a list view
			if (convertView == null) {
				timelineTypesView = new LinearLayout(getContext());
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater layoutInflater;
				layoutInflater = (LayoutInflater) getContext()
						.getSystemService(inflater);
				layoutInflater.inflate(resource, timelineTypesView, true);
			}
			else {
				timelineTypesView = (LinearLayout) convertView;
			}

			ImageView imageView;
			imageView = (ImageView) timelineTypesView.findViewById(R.id.icon_left);

			TextView textView;
			textView = (TextView) timelineTypesView.findViewById(R.id.item_name);

			imageView.setImageResource(item.icon);
			textView.setText(item.toString());

			return timelineTypesView;
		}

	}

	/**
	 * These delegates need timeline, which is assigned only once onCreateView has run.
	 */
	@Override
	public void refreshAll() {
		timeline.refreshAll();
	}

	@Override
	public void retrieveLastUpdates() {
		timeline.retrieveLastUpdates();
	}

	@Override
	public void resetLastUpdatesState() {
		// Only logs, and only in debug builds.
		if (DebugMode.ENABLED) {
			Log.i(getClass().getSimpleName(), "OwnUserTimelineFragment :: resetLastUpdatesState() :: not implemented!");
		}
	}

	/**
	 * Opens the screen for the given entry index: the post composer, the composer limited to quick
	 * requests, the reservation screen, the appointment screen, or the approval status filter;
	 * indices with no case do nothing.
	 */
	private void processCreateNew(int viewIndex) {
		switch (viewIndex) {
			case POSTS: {
                    Intent intent = new Intent(getActivity(), SuperboxActivity.class);

                    // The post targets the item the timeline currently shows, passed as its id and
                    // its type encoded to an int.
                    int postType = IOUtils.encodeEnumToInt(timeline.getItemType());

                    intent.putExtra("extraDestId", timeline.getItemId());
                    intent.putExtra("extraDestType", postType);

			  		// Results from the composer and appointment screens carry no code handled
			  		// here, so onActivityResult forwards them to the timeline.
			  		startActivityForResult(intent, 1282);
			  		break;
                }

			case REQUESTS: {
					Intent intent = new Intent(getActivity(), SuperboxActivity.class);
					intent.putExtra("quickRequestOnlyMode", true);

					startActivityForResult(intent, 1282);
					break;
				}

            case RESERVATIONS: {
				Intent intent = new Intent(getActivity(), ReserveAssetActivity.class);
				startActivity(intent);
				break;
			}

            case APPOINTMENTS: {
				Intent intent = new Intent(getActivity(), AppointmentActivityNew.class);
				startActivityForResult(intent, TimelineFragment.TIMELINE_CAN_CHANGE_REQUEST);

				break;
			}

            case APPROVALS: {
                Intent intent = new Intent(getActivity(), ApprovalFilterActivity.class);
                intent.putParcelableArrayListExtra(ApprovalFilterActivity.FILTER_EXTRA, new ArrayList<ApprovalStatus>(approvalStatusFilters));
                startActivityForResult(intent, APPROVAL_FILTER_REQUEST_CODE);
				break;
            }
		}

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both filter results are ignored unless RESULT_OK, so cancelling keeps the current
        // filters.
        if (requestCode == APPROVAL_FILTER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Replaces the shared static list, hands it to the timeline and persists it so the
                // next onCreate loads the same choices.
                approvalStatusFilters = data.getParcelableArrayListExtra(ApprovalFilterActivity.FILTER_EXTRA);
                timeline.setApprovalStatusFilters(approvalStatusFilters);
                ApprovalUtils.saveCheckedApprovalStatuses(approvalStatusFilters, getActivity());
            }
        } else if (requestCode == REQUEST_FILTER_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// The new request statuses are saved before they are passed to the timeline;
				// onSaveInstanceState and the next onCreate then use this list.
				requestStatusFilter = data.getIntegerArrayListExtra(RequestFilterActivity.FILTER_EXTRA);
				StatusHelper.saveCheckedStatuses(requestStatusFilter, getActivity());
				timeline.setRequestStatusFilters(requestStatusFilter);
			}
		} else {
            timeline.onActivityResult(requestCode, resultCode, data);
        }
    }
}
