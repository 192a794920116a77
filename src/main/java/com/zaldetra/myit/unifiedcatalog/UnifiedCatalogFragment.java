/*
 * Shows the catalog sections in a list with pull-to-refresh, loading and empty views, an inline
 * search view, a browse-categories button, a shopping cart counter and a footer with help actions.
 * update() fires four DataProvider requests at once (catalog, cart items, feature settings,
 * rebranding), and each listener writes its result back into mItems, ShoppingCartHolder or the
 * footer views. Sections pass through an AND of two filter criteria before the adapter sees them,
 * and the adapter shares the mItems list instance, which is refilled in place. The
 * browse-categories config is cached in a field, saved with the instance state and stored in the
 * "UnifiedCatalog" preferences. onStart and onStop send impersonation start and end loading
 * broadcasts, and every catalog reply sends the end broadcast too.
 */
package com.zaldetra.myit.unifiedcatalog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.AppointmentActivityNew;
import com.zaldetra.myit.activities.ContactITActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.zaldetra.myit.data.model.settings.RebrandingSettings;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.filter.unifiedcatalog.AndCriteria;
import com.zaldetra.myit.filter.unifiedcatalog.DoNotShowCriterion;
import com.zaldetra.myit.filter.unifiedcatalog.OriginalSortingCriterion;
import com.zaldetra.myit.fragments.RequestBaseFragment;
import com.zaldetra.myit.loading.ImpersonationLoadingActivity;
import com.zaldetra.myit.search.unifiedcatalog.SearchViewStrategy;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.socialprofiles.TimelineFragment;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.UnifiedCatalogBrowseCategoriesConfig;
import com.zaldetra.myit.unifiedcatalog.adapter.UnifiedCatalogAdapter;
import com.zaldetra.myit.unifiedcatalog.catalogfiltering.BrowseCategoriesFragment;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartCounterController;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartHolder;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.util.ActivityStreamNotificationsHelper;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.analaytics.MyITGroupAnalytics;
import com.zaldetra.myit.util.analaytics.eventhandler.CatalogEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnifiedCatalogFragment extends RequestBaseFragment {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; both sides must use
	 * the same constants.
	 */
	private static final String     BUNDLE_UNIFIED_CATALOG_ITEMS            = "unifiedCatalogItems";
    private static final String     BUNDLE_BROWSE_CATEGORIES_CONFIG         = "unifiedCatalogBrowseCategoriesConfig";

	private static final String     TAG                                    = UnifiedCatalogFragment.class.getSimpleName();

    public static final int         FRAGMENT_TITLE_RESOURCE_ID             = R.string.menu_unified_catalog;

    private SwipeRefreshLayout mItemsSwipeRefreshLayout;
	private View                    mLoadingView;
	private View                    mNoDataView;
	private Button                  mRefreshButtonEmptyView;

    private DataProvider            mDataProvider;
    
    /**
     * Last value passed to setLoading; onPrepareOptionsMenu re-applies it when the menu is
     * rebuilt.
     */
    private boolean                 isLoading                              = false;

    private ListView                mList;
    /**
     * The adapter is built on this exact list in init, so it must only be mutated in place (see
     * updateAdapter); it is replaced only in onCreate, before any adapter exists.
     */
    private List<CatalogSection>    mItems                                 = new ArrayList<CatalogSection>();
    private UnifiedCatalogAdapter   mAdapter;
    /**
     * Non-null only while a footer is attached to mList; it stays null while impersonation is on.
     */
    private View                    mListFooter;

    /**
     * ========== search view
     */
    private SearchView            	mSearchView;
    private SearchViewStrategy      mSearchViewStrategy;
    /**
     * ==========
     */

    private ImageView                       mOpenCatalogFilteringButton;
    private UnifiedCatalogBrowseCategoriesConfig mBrowseCategoriesConfig;
    /**
     * Filter applied to every catalog reply in fetchUnifiedCatalog before the sections reach
     * mItems.
     */
    private Criteria<CatalogSection> mFilterCriteria;

    {
        // Instance initializer, so the filter exists before any lifecycle callback; the sorting
        // criterion is listed first and the do-not-show criterion second, both combined by
        // AndCriteria.
        List<Criteria<CatalogSection>> criteriaList = new ArrayList<Criteria<CatalogSection>>();
        criteriaList.add(new OriginalSortingCriterion());
        criteriaList.add(new DoNotShowCriterion());
        mFilterCriteria = new AndCriteria(criteriaList);
    }

    private TextView mShoppingCartCounter;
    private ImageView mShoppingCartIcon;
    private RelativeLayout mShoppingCartContainer;
    private ShoppingCartCounterController mShoppingCartCounterController;

    /**
     * Set when an error arrives while the fragment is not added; onResume shows the stored message
     * through showPendingError.
     */
    private boolean                 mErrorPending;
    private String                  mErrorPendingMessage;

    {
        // Created in an initializer, so every fetch method can use it from construction onwards;
        // all requests of this fragment share this one provider.
        mDataProvider = DataProviderFactory.create();
    }

	public static UnifiedCatalogFragment newInstance() {
		return new UnifiedCatalogFragment();
	}

	public UnifiedCatalogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

        // If the bundle lacks the items key, mItems stays the empty list and onResume starts a
        // fresh load.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(BUNDLE_UNIFIED_CATALOG_ITEMS)) {
                mItems = savedInstanceState.getParcelableArrayList(BUNDLE_UNIFIED_CATALOG_ITEMS);
            }
            if(savedInstanceState.containsKey(BUNDLE_BROWSE_CATEGORIES_CONFIG)) {
                mBrowseCategoriesConfig = savedInstanceState.getParcelable(BUNDLE_BROWSE_CATEGORIES_CONFIG);
            }
        }

        // Notifications are requested once per creation; swipe refresh requests them again.
        ActivityStreamNotificationsHelper.loadNotifications();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_unified_catalog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRefreshButtonEmptyView = (Button) view.findViewById(R.id.refresh);

		mItemsSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.items_swiperefreshlayout);
		mList = (ListView) view.findViewById(R.id.list);
        // A new view means a new ListView without a footer, so the old reference is dropped; the
        // next call adds a footer unless impersonation is on.
        mListFooter = null;
        updateFooterBasedOnTheImpersonation();

		mNoDataView = view.findViewById(android.R.id.empty);
		mLoadingView = view.findViewById(R.id.loading_view);

        mOpenCatalogFilteringButton = (ImageView) view.findViewById(R.id.open_catalog_filtering_button);
        mSearchView = (SearchView) view.findViewById(R.id.search_view);
        mShoppingCartIcon = (ImageView) view.findViewById(R.id.shopping_cart_icon_image_view);
        mShoppingCartCounter = (TextView) view.findViewById(R.id.shopping_cart_counter);
        mShoppingCartContainer = (RelativeLayout) view.findViewById(R.id.shopping_cart_container);

        // init needs every view looked up above and would fail on a null reference if it ran
        // earlier.
        init();
	}

	private void init() {
        // The cart counter is shown or hidden from the "SBE" feature flag read at this moment.
        mShoppingCartCounterController = new ShoppingCartCounterController(mShoppingCartIcon, mShoppingCartCounter, mShoppingCartContainer);
        boolean sbeFeatureSetting = FeatureSettingsHelper.isFeatureEnabled("SBE");
        mShoppingCartCounterController.checkForEnabling(sbeFeatureSetting);

        mRefreshButtonEmptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-view button hides itself, then reloads both the catalog and the
                // browse-categories config.
                showNoDataView(false);
                update();
                fetchBrowseCategoriesConfig();
            }
        });

		mItemsSwipeRefreshLayout
				.setOnRefreshListener(new ItemsRefreshListener());

		// The adapter receives mItems itself, not a copy, which is why later updates call
		// notifyDataSetChanged.
		mAdapter = new UnifiedCatalogAdapter(getActivity(), mItems, mImageDownloader, mTypefaceProvider, mItemsSwipeRefreshLayout);
		mList.setAdapter(mAdapter);

        // Only hides the empty view here; loading an empty list is left to onResume.
        if(mItems.isEmpty()) {
            showNoDataView(false);
        }

        /**
         * ========== search view
         */
        mSearchView.setVisibility(View.VISIBLE);
        // Created again with each view so it wraps the current search view. The previous one is
        // released first, and the last one is released in onDestroy.
        if (mSearchViewStrategy != null) {
            mSearchViewStrategy.onDestroy();
        }
        mSearchViewStrategy = createCorrespondingMenuStrategy();
        // The new strategy wraps the search view just found, so it has to be created after
        // mSearchView is assigned.
        mSearchViewStrategy.onCreateInlineSearch();

        mSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the collapsed search view focuses it and expands it for
                // typing.
                mSearchView.requestFocus();
                mSearchView.setIconified(false);
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The analytics event is logged only when focus is gained, not when it is lost.
				if (hasFocus) {
					CatalogEvent catalogEvent = new CatalogEvent(CatalogEvent.EventTypeEnum.SEARCH_BAR_FOCUS);
					MyITGroupAnalytics.getInstance(mActivity.getApplication(), mActivity).logEvent(catalogEvent.getEventName());
				}
			}
		});

        /**
         * ==========
         */
        mOpenCatalogFilteringButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The categories screen replaces whatever is in categories_container and is put on
                // the back stack, so Back returns to the catalog.
                BrowseCategoriesFragment fragment = BrowseCategoriesFragment.newInstance(null);
                getFragmentManager().beginTransaction().replace(R.id.categories_container, fragment, BrowseCategoriesFragment.FRAGMENT_TAG).
                        addToBackStack(BrowseCategoriesFragment.BACK_STACK_TAG).commit();

                CatalogEvent catalogEvent = new CatalogEvent(CatalogEvent.EventTypeEnum.BROWSE_CATEGORIES_OPENED);
                MyITGroupAnalytics.getInstance(mActivity.getApplication(), mActivity).logEvent(catalogEvent.getEventName());
            }
        });
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Items are copied into a list of Parcelable for the bundle; the config may be null here,
        // and onResume then fetches it again.
        outState.putParcelableArrayList(BUNDLE_UNIFIED_CATALOG_ITEMS, new ArrayList<Parcelable>(mItems));
        outState.putParcelable(BUNDLE_BROWSE_CATEGORIES_CONFIG, mBrowseCategoriesConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the spinner and shows the list; replies arriving later check isAdded before
		// touching the views.
		setLoading(false);
		showLoadingView(false);
        mShoppingCartCounterController.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Shows an error that arrived while the fragment was detached.
        showPendingError();
        // The config is requested only when it was not restored; otherwise the button visibility
        // comes from the cached value.
        if(mBrowseCategoriesConfig == null) {
            fetchBrowseCategoriesConfig();
        } else {
            mOpenCatalogFilteringButton.setVisibility(mBrowseCategoriesConfig.isEnabled() ? View.VISIBLE : View.GONE);
        }
        // Reloads only when there is nothing to show, so returning to a filled list keeps it
        // without a request.
        if (mItems.isEmpty()) {
            update();
        }
        // Another screen can mark one section as changed; if it set id "x", this resume refetches
        // only section "x" and clears the mark, so the fetch runs once.
        String catalogSectionUpdated = DataProviderState.getInstance().catalogSectionUpdated();
        if(!TextUtils.isEmpty(catalogSectionUpdated)) {
            fetchUnifiedCatalogSectionById(catalogSectionUpdated);
            DataProviderState.getInstance().catalogSectionUpdated(null);
        }
        mShoppingCartCounterController.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.unified_catalog_fragment_menu_without_shopping, menu);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private SearchViewStrategy createCorrespondingMenuStrategy() {
        // Wraps the current mSearchView, so it has to be rebuilt whenever the view is recreated,
        // as init does.
        return new SearchViewStrategy.InlineSearchViewStrategy(getFragmentManager(), mSearchView);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Re-applying false here stops a swipe spinner that may still be showing after the menu is
        // rebuilt.
        setLoading(isLoading);
    }

    /**
     * Shows a toast while attached; otherwise the message is kept for showPendingError, and only
     * the latest message is kept.
     */
    public void showErrorMessage(String message) {
		if (isAdded()) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		} else {
			mErrorPending = true;
			mErrorPendingMessage = message;
		}
	}

	/**
	 * Inflates the footer, attaches it as a non-selectable footer view with no data, and wires one
	 * click listener to its three entries.
	 */
	private View createListFooter(ListView list) {
	    LayoutInflater inflater = LayoutInflater.from(getActivity());
	    View footer = inflater.inflate(R.layout.unified_catalog_footer,null, false);

	    list.addFooterView(footer, null, false);

	    View appointment = footer.findViewById(R.id.appointment);
        View contact_it = footer.findViewById(R.id.contact_it);
        View existing_requests = footer.findViewById(R.id.existing_requests);

        // Read once here and captured by the listener below, so the timeline type chosen on click
        // reflects the flag at footer creation.
        final boolean AppointmentEnabled = FeatureSettingsHelper.isFeatureEnabled("Appointment");

        // Without appointments, the existing-requests label switches to the requests-only text.
        if (!AppointmentEnabled) {
            TextView txt = (TextView) footer.findViewById(R.id.existingRequestsText);
            if (txt != null) txt.setText(getString(R.string.view_existing_requests_only));
        }

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                   int clickViewId = v.getId();
                   // One listener serves all three entries and branches on the id of the clicked
                   // view.
                   switch (clickViewId) {
                   case R.id.appointment:
                       Intent appointmentsIntent = new Intent(getActivity(), AppointmentActivityNew.class);
                       startActivity(appointmentsIntent);
                       break;
                   case R.id.contact_it:
                       Intent intent = new Intent(getActivity(), ContactITActivity.class);
                       intent.putExtra("contacts_type_key", 1);
                       startActivity(intent);
                       break;
	               case R.id.existing_requests:
	                   // With appointments enabled the profile timeline opens with no type filter;
	                   // otherwise it opens on REQUESTS.
	                   TimelineFragment.TimelineDisplayType type = TimelineFragment.TimelineDisplayType.NO_TYPE;
	                   if (!AppointmentEnabled) {
	                      type = TimelineFragment.TimelineDisplayType.REQUESTS;
	                   }
	                   PreferencesManager preferencesManager = MyitApplication.getPreferencesManager();
	                   ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), preferencesManager.getUserLogin(), SocialItemType.PEOPLE, type);
                       break;
                   }
               }

        };
        appointment.setOnClickListener(clickListener);
        contact_it.setOnClickListener(clickListener);
        existing_requests.setOnClickListener(clickListener);

        // Visibility and rebranded labels are applied immediately, and again by updateFooters
        // whenever settings are refreshed.
        updateFooterItems(footer);
	    return footer;
	}

    /**
     * Shows or hides the appointment and Contact IT entries from the current flags; a rebranded
     * label replaces the default text only when RebrandingHelper returns non-null.
     */
    private void updateFooterItems(View footer){
        View appointment = footer.findViewById(R.id.appointment);
        final boolean AppointmentEnabled = FeatureSettingsHelper.isFeatureEnabled("Appointment");
        if (AppointmentEnabled) {
            appointment.setVisibility(View.VISIBLE);
        } else {
            appointment.setVisibility(View.GONE);
        }

        if (AppointmentEnabled) {
            String makeAppointmentText = RebrandingHelper.getString(footer.getContext(), "SERVICEDESKAPPOINTMENTS");
            if(makeAppointmentText != null) {
                TextView txt = (TextView) appointment.findViewById(R.id.makeAppointmentText);
                if (txt != null) txt.setText(makeAppointmentText);
            }
        }

        View contact_it = footer.findViewById(R.id.contact_it);
        if(FeatureSettingsHelper.isFeatureEnabled("ContactIT")) {
            contact_it.setVisibility(View.VISIBLE);
            String contactItText = RebrandingHelper.getString(footer.getContext(), "CONTACTIT");
            if(contactItText != null) {
                TextView contact_it_text = (TextView) contact_it.findViewById(R.id.contactItText);
                contact_it_text.setText(contactItText);
            }
        } else {
            contact_it.setVisibility(View.GONE);
        }
    }

	/**
	 * Refills the shared list in place so the adapter, which holds the same list, sees the new
	 * content after notifyDataSetChanged.
	 */
	private void updateAdapter(List<CatalogSection> catalogSections) {
		mItems.clear();
        mItems.addAll(catalogSections);

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

    /**
     * Public entry for a full reload; the spinner is posted so it starts after the layout is
     * ready, then the catalog, the config and the footer are refreshed.
     */
    public void refresh() {
        mItemsSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mItemsSwipeRefreshLayout.setRefreshing(true);
            }
        });
        update();
        fetchBrowseCategoriesConfig();
        updateFooterBasedOnTheImpersonation();
    }

    /**
     * Does nothing before the view exists; with impersonation on the footer is removed, otherwise
     * one is created if missing, so repeated calls never add a second footer.
     */
    private void updateFooterBasedOnTheImpersonation() {
        if(mList != null) {
            boolean isImpersonationOn = MyitApplication.getPreferencesManager().isImpersonationOn();
            if(isImpersonationOn) {
                if(mListFooter != null) {
                    mList.removeFooterView(mListFooter);
                    mListFooter = null;
                } else {
                    return;
                }
            } else {
                if(mListFooter == null) {
                    mListFooter = createListFooter(mList);
                }
            }
        }
    }

	/**
	 * Make a request to get the list of available catalog sections. This method
	 * updates different views basing on the request result.
	 */
	private void update() {
		// The full-screen loading view appears only when the list is empty, so refreshing a filled
		// list keeps it visible under the spinner.
		setLoading(true);
		showNoDataView(false);
		if (mItems.isEmpty())
			showLoadingView(true);

        // Clearing the image cache makes section images download again with the new data.
        mImageDownloader.clearCache();

        // The four requests run in parallel; only the catalog reply ends the loading state.
        fetchUnifiedCatalog();
        fetchShoppingCartItems();
        refreshFeatureSettings();
        refreshRebranding();
	}

    private void fetchUnifiedCatalogSectionById(String sectionId) {
        // Only the swipe spinner is used here, so the list stays visible while one section is
        // reloaded; the adapter swaps in the returned section.
        mItemsSwipeRefreshLayout.setRefreshing(true);

        mDataProvider.catalogSection(new DataListener<CatalogSection>() {
            @Override
            public void onSuccess(CatalogSection result) {
                mAdapter.updateSection(result);
                mItemsSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.e(TAG, "Request failure: " + errorCode);
                mItemsSwipeRefreshLayout.setRefreshing(false);
            }
        }, sectionId);
    }

    private void refreshFeatureSettings() {
        // The returned list is not read; updateFooters re-reads the flags through
        // FeatureSettingsHelper, and on error the footer keeps its previous state.
        mDataProvider.featureSettings(new DataListener<List<FeatureSettings>>() {
            @Override
            public void onSuccess(List<FeatureSettings> result) {
                updateFooters();
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        });
    }

    private void refreshRebranding() {
        // Like the feature settings refresh, the result only triggers updateFooters, which reads
        // the rebranded texts through RebrandingHelper.
        mDataProvider.rebrandingSettings(new DataListener<List<RebrandingSettings>>() {
            @Override
            public void onSuccess(List<RebrandingSettings> result) {
                updateFooters();
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        });
    }

    /**
     * Caches the config, shows the filtering button only when it is enabled, and stores the
     * full-catalog flag that fetchUnifiedCatalog later reads for analytics; on error the button is
     * hidden.
     */
    public void fetchBrowseCategoriesConfig() {
        mDataProvider.browseCategoriesConfig(new DataListener<UnifiedCatalogBrowseCategoriesConfig>() {
            @Override
            public void onSuccess(UnifiedCatalogBrowseCategoriesConfig result) {
                // getActivity and the views can no longer be used once the fragment is detached,
                // so late replies are dropped.
                if (!isAdded()) {
                    return;
                }
                mBrowseCategoriesConfig = result;
                mOpenCatalogFilteringButton.setVisibility(mBrowseCategoriesConfig.isEnabled() ? View.VISIBLE : View.GONE);

                SharedPreferences preferences = getActivity().getSharedPreferences("UnifiedCatalog", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFullCatalogEnabled", mBrowseCategoriesConfig.isFullCatalogView()).apply();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if(!isAdded()) {
                    return;
                }
                mOpenCatalogFilteringButton.setVisibility(View.GONE);
            }
        });
    }

    private void fetchUnifiedCatalog() {
        // The catalog is requested for the impersonated user when impersonation is on, and with
        // null otherwise.
        String impersonatedUserId = null;
        if(MyitApplication.getPreferencesManager().isImpersonationOn()){
            impersonatedUserId = MyitApplication.getPreferencesManager().getImpersonationPerson().getUserId();
        }
        mDataProvider.getCatalog(new DataListener<CatalogSection[]>() {
            @Override
            public void onSuccess(CatalogSection[] result) {
                if (!isAdded()) {
                    return;
                }
                // Arrays.asList wraps the reply array without copying it before filtering.
                List<CatalogSection> filteredResult = mFilterCriteria.meetCriteria(Arrays.asList(result));
                updateAdapter(filteredResult);
                setLoading(false);
                showLoadingView(false);
                // The empty view appears only when nothing survives the filter; for example three
                // returned sections all removed by the do-not-show criterion still leave it empty.
                if (filteredResult.isEmpty()) {
                    showNoDataView(true);
                }

				Map<String, String> properties = new HashMap<>();
				SharedPreferences preferences = getActivity().getSharedPreferences("UnifiedCatalog", Context.MODE_PRIVATE);
				int sectionsCount = filteredResult.size();
				List<String> sectionTitles = new ArrayList<String>();
				for (CatalogSection section : filteredResult) {
					sectionTitles.add(section.getTitle());
				}

				CatalogEvent catalogEvent = new CatalogEvent(CatalogEvent.EventTypeEnum.CATALOG_LOADED);
				// The full-catalog flag defaults to true if fetchBrowseCategoriesConfig has never
				// stored it.
				catalogEvent.populateCatalogLoadedProperties(sectionsCount, sectionTitles, preferences.getBoolean("isFullCatalogEnabled", true));
				MyITGroupAnalytics.getInstance(mActivity.getApplication(), mActivity).logEvent(catalogEvent.getEventName(), catalogEvent.getProperties());

                // Ends the impersonation loading broadcast that onStart began; the error path
                // sends the same broadcast.
                Intent intent = new Intent(ImpersonationLoadingActivity.IMPERSONATION_END_LOADING_KEY);
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (!isAdded()) {
                    return;
                }
                Log.e(TAG, "Request failure");
                showErrorMessage(getString(R.string.error_network_unknown));
                setLoading(false);
                showLoadingView(false);
                Intent intent = new Intent(ImpersonationLoadingActivity.IMPERSONATION_END_LOADING_KEY);
                getActivity().sendBroadcast(intent);
            }
        }, impersonatedUserId);
    }

    private void fetchShoppingCartItems() {
        mDataProvider.shoppingCartItems(new DataListener<List<ShoppingCartItem>>() {
            @Override
            public void onSuccess(List<ShoppingCartItem> result) {
                if(!isAdded()) {
                    return;
                }
                // The cart is replaced as a whole; each item's removed bundle entries are copied
                // into its profile's list before it is added.
                ShoppingCartHolder.getInstance().clearItems();
                for(ShoppingCartItem item : result) {
                    if (item.getRemovedBundleItems() != null) {
                        item.getSbeProfile().setRemovedBundleItemList(new ArrayList<>(item.getRemovedBundleItems()));
                    }
                    ShoppingCartHolder.getInstance().add(item);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // The cart is cleared before the isAdded check, so it is emptied even after the
                // fragment is detached.
                ShoppingCartHolder.getInstance().clearItems();
                if(!isAdded()) {
                    return;
                }
                Log.e(TAG, "GetShoppingCartItems request failure error: " + errorCode);
            }
        });
    }

	/**
	 * Passing false stops the swipe spinner; passing true does not start it, since the swipe or
	 * refresh() starts it.
	 */
	private void setLoading(boolean loading) {
		isLoading = loading;
		if (!isLoading) {
			mItemsSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * The loading view and the list are shown one at a time, never together.
	 */
	private void showLoadingView(boolean show) {
		mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		mList.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private void showNoDataView(boolean show) {
		mNoDataView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called from onResume, once the fragment is added, so showErrorMessage reaches the toast
	 * branch.
	 */
	private void showPendingError()
	{
		if (mErrorPending) {
			showErrorMessage(mErrorPendingMessage);
		}
	}

	/**
	 * This is a refresh listener of the items swipe layout.
	 */
	private class ItemsRefreshListener implements
			SwipeRefreshLayout.OnRefreshListener {
		/**
		 * A swipe reloads the catalog and config like refresh(), and also reloads notifications,
		 * but leaves the footer as it is.
		 */
		@Override
		public void onRefresh() {
			update();
            fetchBrowseCategoriesConfig();
            ActivityStreamNotificationsHelper.loadNotifications();
		}
	}

	@Override
	public void onDetach() {
	    // Hides the keyboard and clears focus from whatever view holds it in the activity.
	    super.onDetach();
	    //Hide the soft keyboard and clear the focus on detach.
	    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
	        Context.INPUT_METHOD_SERVICE);
	    View f = getActivity().getCurrentFocus();

	    if (null != f) {
	        inputMethodManager.hideSoftInputFromWindow(f.getWindowToken(), 0);
	        f.clearFocus();
	    }
	}

	@Override
	public int getTitleResource()
	{
		return FRAGMENT_TITLE_RESOURCE_ID;
	}

    @Override
    public void onDestroy() {
        // Releases the strategy that the last init created.
        if (mSearchViewStrategy != null) {
            mSearchViewStrategy.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Skips the footer when detached, and also with impersonation on, because then
     * updateFooterBasedOnTheImpersonation has removed it.
     */
    private void updateFooters() {
        if (isAdded()) {
            boolean isImpersonationOn = MyitApplication.getPreferencesManager().isImpersonationOn();
            if (isImpersonationOn) {
                return;
            }

            updateFooterItems(mListFooter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The impersonation bar needs the host activity, which this cast requires to be an
        // AppCompatActivity.
        ToolbarHelper.setupImpersonationBar((AppCompatActivity) getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Signals that loading starts each time the fragment becomes visible; onStop sends the
        // matching end broadcast.
        Intent intent = new Intent(ImpersonationLoadingActivity.IMPERSONATION_START_LOADING_KEY);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        Intent intent = new Intent(ImpersonationLoadingActivity.IMPERSONATION_END_LOADING_KEY);
        getActivity().sendBroadcast(intent);
    }
}
