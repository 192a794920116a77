/*
 * Shows the detail page of one catalog profile that the host activity holds and reached through
 * IUnifiedCatalogProfileActivity, and runs the page's actions. onAttach keeps the host as the
 * callback, onCreate builds the tab controller and a headless permissions fragment, onCreateView
 * inflates the layout and finds its views, and onViewCreated wires the buttons and, if the host
 * already has a profile, fills every section through refreshUi. The signed-in user's person record
 * is fetched separately and, once it returns, fills the "Request for" line and turns on Add to
 * cart. The Request Now button branches on the profile's item type: it opens a browser for LINK
 * items, starts a service request screen for SRM items, and otherwise asks the host to submit.
 * Results from the person search and the other screens come back through onActivityResult.
 */
package com.zaldetra.myit.unifiedcatalog.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.activities.ImpersonationOBOSearchActivity;
import com.zaldetra.myit.components.FavoriteButton;
import com.zaldetra.myit.components.favorite.FavoriteController;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.AttachmentInfo;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.LoadingModalDialogFragment;
import com.zaldetra.myit.fragments.RequestBaseSupportFragment;
import com.zaldetra.myit.share.DeepLink;
import com.zaldetra.myit.share.DeepLinks;
import com.zaldetra.myit.share.ShareDeepLinkWrapper;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Media;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Review;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartSbeItemData;
import com.zaldetra.myit.unifiedcatalog.activity.UnifiedCatalogProfileActivity;
import com.zaldetra.myit.unifiedcatalog.adapter.ProfileImageCarouselRecycleAdapter;
import com.zaldetra.myit.unifiedcatalog.adapter.QtyAdapter;
import com.zaldetra.myit.unifiedcatalog.adapter.UnifiedCatalogAdapter;
import com.zaldetra.myit.unifiedcatalog.data.SubmitRatingData;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.SbeProfileTabController;
import com.zaldetra.myit.unifiedcatalog.interfaces.IUnifiedCatalogProfileActivity;
import com.zaldetra.myit.unifiedcatalog.interfaces.RequestDetailsListener;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.SbeShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartHolder;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import com.zaldetra.myit.unifiedcatalog.utils.SlideUpPanelHelper;
import com.zaldetra.myit.unifiedcatalog.utils.UnavailableController;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.RequestActionsUtils;
import com.zaldetra.myit.util.StringResourceUtils;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.permissions.PermissionsFragment;
import com.zaldetra.myit.util.permissions.PermissionsListener;
import com.zaldetra.myit.vo.OBOPerson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnnecessaryLocalVariable")
public class UnifiedCatalogProfileFragment extends RequestBaseSupportFragment {
    private final static String LOG_TAG = "UnifiedCatalogProfileFragment";

    /**
     * Root of the inflated layout; almost every refresh method looks its views up through it, so
     * those methods only work after onCreateView has run.
     */
    private View mView;

    private RequestDetailsListener mRequestDetailsCallback;
    /**
     * The host activity, cast in onAttach, so attaching to an activity that does not implement
     * IUnifiedCatalogProfileActivity throws ClassCastException. It supplies the profile and
     * catalog item and receives the chosen OBO person and submit events.
     */
    private IUnifiedCatalogProfileActivity mCallback;

    private ImageDownloader mImageDownloader;
    private LinearLayout mContentLayout;
    private LinearLayout mActionButtonLayout;
    private LinearLayout mRequestForLayout;
    private ProgressBar mProgressBar;
    private TextView mCategoryTextView;
    private TextView mAvailableTextView;
    private TextView mNotAvailableOnDevice;
    private ViewPager mViewPager;
    private ViewGroup mUnavailableContainer;
    private TextView mUnavailableTextView;

    private FavoriteButton mFavorite;
    private FavoriteController mFavoriteController;

    private ProfileImageCarouselRecycleAdapter mProfileImageCarouselRecycleAdapter;
    private QtyAdapter mQtyAdapter;
    private ListView mQtyListView;

    private TextView mRequestNowTextView;
    private TextView mAddToCartTextView;
    private TextView mLinkoutMessage;
    private TextView mLinkoutTitle;

    /**
     * Rating and review stored by setMyRatingReview and read back by getMySubmitingData.
     */
    private float mMyRating;
    private Review mMyReview;
    /**
     * Item type copied from the profile in refreshUi. It chooses the Request Now branch and the
     * visibility of the cart, request-for and action layouts, and it is null until refreshUi has
     * run.
     */
    private SbeProfile.SBEItemType mProfileType;
    /**
     * Filled only for LINK items, and the field below only for SRM items, both in refreshUi; each
     * is read in the Request Now click handler.
     */
    private String mExteranlUrl;
    private String mExteranlWorkflowId;
    /**
     * Id of the shown profile, set in refreshUi and used for favorites, for the SRM intent and for
     * the per-person profile lookup.
     */
    private String mProfileId;


    private SituationalAlertsController mAlertsController;
    private SbeProfileTabController mProfileTabController;

    /**
     * Obtained from the factory when the fragment object is constructed, before any lifecycle
     * callback runs.
     */
    private DataProvider mDataProvider = DataProviderFactory.create();
    /**
     * Person picked in the "Request for" line. The cart and the Change link fall back to
     * mOBOPersonMyself, which is built from the signed-in user's record, when this is null.
     */
    private OBOPerson mOBOPersonOther;
    private OBOPerson mOBOPersonMyself;

    /**
     * Weak reference to the host, taken in onCreate and used by the Request for span for resources
     * and the search intent.
     */
    private WeakReference<AppCompatActivity> mActivity;

    /**
     * Becomes true once refreshUi has filled the views; it is never reset in this class.
     */
    private boolean mIsLoaded;

    private PermissionsFragment mPermissionsFragment;

    /**
     * Gives the fragment an empty arguments bundle; the profile data comes from the host callback,
     * not from arguments.
     */
    public static UnifiedCatalogProfileFragment newInstance() {
        UnifiedCatalogProfileFragment fragment = new UnifiedCatalogProfileFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = (IUnifiedCatalogProfileActivity) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = new WeakReference<>((AppCompatActivity)getActivity());

        // Built before any view exists; refreshUi later hands it the inflated view through init.
        mProfileTabController =
                new SbeProfileTabController(
                        this,
                        mSpiceManager,
                        mCallback
                );
        setHasOptionsMenu(true);

        // Looks up the child by tag first, so a permissions fragment restored by the child
        // FragmentManager after recreation is reused instead of a second one being added.
        mPermissionsFragment = (PermissionsFragment)
                getChildFragmentManager().findFragmentByTag("PermissionsFragment");

        if (mPermissionsFragment == null) {
            mPermissionsFragment = new PermissionsFragment();
            FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
            fragTransaction.add(mPermissionsFragment, "PermissionsFragment").commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.unified_catalog_profile, container, false);

        mLinkoutMessage = (TextView) mView.findViewById(R.id.tv_linkout_message);
        mLinkoutTitle = (TextView) mView.findViewById(R.id.tv_linkout_title);
        mAddToCartTextView = (TextView) mView.findViewById(R.id.add_to_cart_textview);
        mRequestNowTextView = (TextView) mView.findViewById(R.id.request_now_textview);
        mFavorite = (FavoriteButton) mView.findViewById(R.id.favorite);

        // The cast assumes the Application object is a MyitApplication.
        mImageDownloader = ((MyitApplication) getActivity().getApplication())
                .getImageDownloader();
        mContentLayout = (LinearLayout) mView.findViewById(R.id.contentLayout);
        mActionButtonLayout = (LinearLayout) mView.findViewById(R.id.action_button_layout);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mAvailableTextView = (TextView) mView.findViewById(R.id.availableTextView);
        mCategoryTextView = (TextView) mView.findViewById(R.id.categoryTextView);
        mNotAvailableOnDevice = (TextView) mView.findViewById(R.id.notAvailableOnDevice);
        mUnavailableContainer = (ViewGroup) mView.findViewById(R.id.unavailableContainer);
        mUnavailableTextView = (TextView) mView.findViewById(R.id.serviceUnavailableText);

        mRequestForLayout = (LinearLayout) mView.findViewById(R.id.requestForContainer);

        // The alerts controller is bound to this view, so a new one is created each time the view
        // is recreated.
        mAlertsController = new SituationalAlertsController(mView);

        return mView;
    }

    public void setRequestDetailsCallback(RequestDetailsListener callback) {
        mRequestDetailsCallback = callback;
    }

    /**
     * Needs mProfileId, so refreshUi calls it last, after the id has been copied from the profile.
     */
    private void initializeFavoriteController() {
        mFavoriteController = new FavoriteController(getActivity(), mCallback.getSbeProfile());
        mFavoriteController.setId(mProfileId);
        mFavoriteController.setButton(mFavorite);
        mFavoriteController.setContentViewId(R.id.frame_layout);
        mFavoriteController.setSourceType(CatalogSourceType.SBE);
    }

    /**
     * Moves the adapter's selection, the label and the profile's selected quantity to the given
     * value. mQtyAdapter must already exist, which refreshQuantity guarantees, and qty must parse
     * as a long, or parseLong throws NumberFormatException.
     */
    public void setQtyText(String qty) {
        String label = getResources().getString(R.string.details_quantity_label);
        TextView tvQty = (TextView) mView.findViewById(R.id.quantity_textview);

        mQtyAdapter.setCurrentSelectedValue(qty);
        mQtyAdapter.notifyDataSetChanged();
        tvQty.setText(String.format("%s %s", label, qty));

        SbeProfile profile = mCallback.getSbeProfile();
        profile.setSelectedQuantity(Long.parseLong(qty));
    }

    /**
     * The sliding panel lives in the activity's layout, not in this fragment's view, so it is
     * found through getActivity; it starts hidden until the quantity button opens it.
     */
    private void initializeSlidingPanel() {
        SlidingUpPanelLayout panelLayout = (SlidingUpPanelLayout)
                getActivity().findViewById(R.id.sliding_layout);
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * Only NORMAL items that carry a quantity range get the picker; every other profile has the
     * quantity container hidden. Each call resets the selection to the minimum, so an earlier
     * choice is dropped on refresh.
     */
    public void refreshQuantity() {
        SbeProfile mProfile = mCallback.getSbeProfile();

        LinearLayout mQuantityContainerLayout = (LinearLayout) mView
                .findViewById(R.id.quantity_container);
        LinearLayout mQuantityContainer = (LinearLayout) mView.findViewById(R.id.quantity_button);
        if (mProfile.getQuantity() != null
                && mProfileType == SbeProfile.SBEItemType.NORMAL) {
            SlidingUpPanelLayout mSlidingUpPanel =
                    (SlidingUpPanelLayout) getActivity().findViewById(R.id.sliding_layout);
            ImageView arrowImageView = (ImageView) mView.findViewById(R.id.quantity_arrow_imageview);
            mQtyListView = (ListView) getActivity().findViewById(R.id.panelOptionListView);
            TextView cancel = (TextView) getActivity().findViewById(R.id.cancelTextView);
            TextView minimumTextView = (TextView) mView.findViewById(R.id.min_quantity_textview);

            Quantity quantity = mCallback.getSbeProfile().getQuantity();
            // Seeds the profile's selected quantity with the minimum so that a cart or submit made
            // without opening the picker still sends a valid amount.
            mCallback.getSbeProfile().setSelectedQuantity(
                    mCallback.getSbeProfile().getQuantity().getMin());
            String qty = String.valueOf(mProfile.getQuantity().getMin());
            mQtyAdapter = new QtyAdapter(
                    getContext(),
                    getQtyList(mCallback.getSbeProfile()),
                    qty,
                    mProfile.getQuantity()
            );
            mQtyListView.setAdapter(mQtyAdapter);

            arrowImageView.setColorFilter(getResources().getColor(R.color.grey));

            setQtyText(String.valueOf(mProfile.getQuantity().getMin()));

            // The minimum hint appears only when the minimum exceeds one; with a minimum of 3 the
            // text reads as the label followed by ": 3".
            if (mProfile.getQuantity().getMin() > 1) {
                String label = getResources().getString(R.string.minimum_quantity);
                minimumTextView.setText(String.format("%s: %s", label, mProfile.getQuantity().getMin()));
                mQuantityContainer.setVisibility(View.VISIBLE);
            }

            // Equal bounds mean one allowed value, so there is no picker: the arrow and the hint
            // are hidden and the background is removed so the row does not look tappable. For
            // example, min = max = 2 leaves only "2".
            if (quantity.getMin() == quantity.getMax()) {
                arrowImageView.setVisibility(View.INVISIBLE);
                minimumTextView.setVisibility(View.GONE);
                mQuantityContainer.setBackground(null);
            } else {
                // With a real range, the list is registered as the panel's scrollable view so the
                // library can tell list scrolling from panel dragging, then the open and cancel
                // buttons are wired.
                mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                mSlidingUpPanel.setScrollableView(mQtyListView);

                SlideUpPanelHelper.initQtyOpenPanelButton(mQuantityContainer, this, mSlidingUpPanel);
                SlideUpPanelHelper.initCancelPanelButton(cancel, mSlidingUpPanel);
            }
        } else {
            mQuantityContainerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the inclusive list from min to max as strings; min 2 and max 5 give size 4 and
     * "2","3","4","5". When max is one below min the array is empty, a larger gap makes the size
     * negative and throws NegativeArraySizeException, and a null quantity throws
     * NullPointerException.
     */
    public static String[] getQtyList(SbeProfile profile) {
        Quantity quantity = profile.getQuantity();
        long quantitySize = quantity.getMax() - quantity.getMin() + 1;
        String[] ret = new String[(int) quantitySize];
        for (int i = 0; i < quantitySize; i++) {
            ret[i] = String.valueOf(quantity.getMin() + i);
        }
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the views must be set up first, initializeImageCarousel must find
        // mViewPager before refreshUi uses it, and initializeButtons disables Add to cart until
        // the person lookup answers.
        initializeBaseViews(savedInstanceState);
        initializeButtons();
        initializeSlidingPanel();
        initializeImageCarousel();

        // With no profile yet, the spinner from initializeBaseViews stays up and the public
        // refreshUi has to be called once the host has loaded one.
        if (mCallback.getSbeProfile() != null) {
            refreshUi();
            refreshImageCarousel();
        }

        // Asynchronous; its callback re-runs initializeRequestForUI and enables Add to cart.
        getUserOBOPerson();
    }

    public void showToolBar(boolean show) {
        mCallback.showToolBar(show);
    }

    public void setMyRatingReview(float mMyRating, Review mMyReview) {
        this.mMyRating = mMyRating;
        this.mMyReview = mMyReview;
    }

    /**
     * Without a stored review, the title and content are sent as empty strings along with the
     * rating.
     */
    public SubmitRatingData getMySubmitingData() {
        if (mMyReview != null) {
            return new SubmitRatingData(
                    mMyRating,
                    mMyReview.getTitle(),
                    mMyReview.getContent()
            );
        } else {
            return new SubmitRatingData(
                    mMyRating,
                    "",
                    ""
            );
        }
    }

    private void refreshCategories() {
        SbeUtils.displayCategories(mCallback.getSbeProfile().getCategories(), mCategoryTextView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sbe_profile_fragment_menu, menu);

        MenuItem shareMenuItem = menu.findItem(R.id.share_link);

        if (shareMenuItem != null) {
            // Shares a deep link built from the catalog item's provider source name and external
            // id; returning true marks the click as handled.
            shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ShareDeepLinkWrapper.shareContentItem(new DeepLink(
                            mCallback.getCatalogSectionItem().getProviderSourceName(),
                            mCallback.getCatalogSectionItem().getExternalId(),
                            DeepLinks.SB_PROFILE
                    ), mSpiceManager, getActivity());
                    return true;
                }
            });
        }

    }

    /**
     * Shows whatever content exists, stops the spinner and reports the failure with a toast.
     */
    public void onRequestFail() {
        mContentLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), "Profile request failure",
                Toast.LENGTH_SHORT).show();
    }

    public void refreshCost(SbeProfile profile) {
        TextView costTextView = (TextView) mView.findViewById(R.id.costTextView);
        TextView recurringCostTextView = (TextView) mView.findViewById(R.id.recurringCostTextView);

        SbeUtils.displayPriceLong(costTextView, recurringCostTextView, profile);
    }

    /**
     * Fills every section from the host's current profile, which must not be null. It can run more
     * than once, so each branch sets visibilities explicitly rather than relying on the layout
     * defaults.
     */
    public void refreshUi() {
        SbeProfile sbeProfile = mCallback.getSbeProfile();

        mContentLayout.setVisibility(View.VISIBLE);

        mProgressBar.setVisibility(View.GONE);
        mIsLoaded = true;

        ImageView thumbNailImageView = (ImageView) mView.findViewById(R.id.iconImageView);
        ImageView entitledThumbNailImageView = (ImageView) mView.findViewById(R.id.entitledIcon);
        TextView titleTextView = (TextView) mView.findViewById(R.id.labelTextView);
        RatingBar ratingBar = (RatingBar) mView.findViewById(R.id.ratingBar);
        TextView reviewTextView = (TextView) mView.findViewById(R.id.ratingBarTextView);
        LinearLayout ratingBarContainer = (LinearLayout) mView.findViewById(R.id.rating_bar_container);

        setSubmitButtonEnabled(true);

        if (sbeProfile.getIconUrl() != null) {
            mImageDownloader.load(
                    sbeProfile.getIconUrl(),
                    thumbNailImageView,
                    R.color.unified_catalog_placeholder_gray,
                    R.drawable.ic_srd
            );
        }

        // The entitled badge needs both the full-catalog preference, which counts as true when
        // absent, and an entitled profile. Nothing here hides it again, so once shown it stays
        // shown on later refreshes.
        if (mView.getContext()
                .getSharedPreferences(
                        "UnifiedCatalog",
                        Context.MODE_PRIVATE)
                .getBoolean("isFullCatalogEnabled", true)) {
            if (sbeProfile.isEntitled()) {
                entitledThumbNailImageView.setVisibility(View.VISIBLE);
            }
        }

        String activityTitle = getString(R.string.profile_details_activity_title);
        getActivity().setTitle(String.format(activityTitle, sbeProfile.getName()));
        titleTextView.setText(sbeProfile.getName());

        refreshCost(sbeProfile);

        // The profile rating is multiplied by 5 before display, so 0.8 shows as 4.0; the 0.01 step
        // lets partial values render instead of snapping to whole steps.
        ratingBar.setMax(5);
        ratingBar.setStepSize(0.01f);
        ratingBar.setRating(sbeProfile.getRating() * 5);

        ratingBar.invalidate();

        reviewTextView.setText(String.format("(%d)", sbeProfile.getRatingCount()));
        // Builds the spoken description from the bar's rating, its star count and the review
        // count, so accessibility matches what is drawn.
        ratingBarContainer.setContentDescription(
                StringResourceUtils.getFormattedRating(
                        ratingBar.getRating(),
                        ratingBar.getNumStars(),
                        sbeProfile.getRatingCount()
                )
        );

        mProfileType = sbeProfile.getSBEItemType();
        mProfileId = sbeProfile.getId();

        // Resets the label before the switch because the LINK branch replaces it; without this, a
        // profile refreshed from LINK to another type would keep the "go to site" text.
        mRequestNowTextView.setText(R.string.profile_request_now);
        // The default branch covers NORMAL and any type not listed. A null item type would throw
        // NullPointerException here.
        switch (mProfileType) {
            default:
                mAddToCartTextView.setVisibility(View.VISIBLE);
                mLinkoutMessage.setVisibility(View.GONE);
                mLinkoutTitle.setVisibility(View.GONE);
                break;
            case LINK:
                mExteranlUrl = sbeProfile.getExternalUrl();
                mAddToCartTextView.setVisibility(View.GONE);
                mLinkoutMessage.setVisibility(View.VISIBLE);
                mLinkoutTitle.setVisibility(View.VISIBLE);
                mRequestNowTextView.setText(R.string.profile_go_to_site);
                break;
            case SRM:
                mExteranlWorkflowId = sbeProfile.getWorkflowId();
                mAddToCartTextView.setVisibility(View.GONE);
                // The SRM request button takes the full row width because Add to cart is hidden
                // for this type.
                mRequestNowTextView.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );
                mLinkoutMessage.setVisibility(View.GONE);
                mLinkoutTitle.setVisibility(View.GONE);
                break;
            case CLM:
                // CLM items hide the whole action row and show the not-available-on-device notice
                // instead.
                mActionButtonLayout.setVisibility(View.GONE);
                mNotAvailableOnDevice.setVisibility(View.VISIBLE);
                break;
        }

        refreshImageCarousel();
        refreshSLA(sbeProfile);
        refreshCategories();
        setSubmitButtonEnabled(true);
        // Must come after mProfileType is set, since refreshQuantity only shows the picker for
        // NORMAL items.
        refreshQuantity();

        // Can run before the person lookup returns; refreshRequestFor then returns early on a null
        // person and is called again from the lookup's callback.
        initializeRequestForUI();

        mAlertsController.initAlerts(mDataProvider, this, sbeProfile.getId());

        mProfileTabController.init(mView, sbeProfile);

        updateRequestButtons();


        // Runs after the type switch so that an unavailable profile's hidden actions override the
        // visibilities set above.
        handleAvailability(sbeProfile);
        initializeFavoriteController();
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        mRequestNowTextView.setEnabled(enabled);
    }

    public void setAddToCartEnabled(boolean enabled) {
        mAddToCartTextView.setEnabled(enabled);
    }

    public ProfileImageCarouselRecycleAdapter getCarouselAdapter() {
        return mProfileImageCarouselRecycleAdapter;
    }

    public ViewPager getCarouselRecycleView() {
        return mViewPager;
    }

    /**
     * Shows the Request for row only for users with OBO privileges viewing an available NORMAL
     * item. An impersonated person is preferred unless the page was opened as a request-again, in
     * which case the signed-in user is used.
     */
    private void initializeRequestForUI() {
        boolean isAvailable = mCallback.getSbeProfile() != null &&
                mCallback.getSbeProfile().isAvailable();

        boolean hasOBOPrivileges =
                MyitApplication.getPreferencesManager().hasOboPrivileges();
        OBOPerson impersonatedPerson =
                MyitApplication.getPreferencesManager().getImpersonationPerson();

        if (hasOBOPrivileges
                && mProfileType == SbeProfile.SBEItemType.NORMAL
                && isAvailable) {
            mRequestForLayout.setVisibility(View.VISIBLE);
            if (impersonatedPerson != null && !isRequestAgain()) {
                refreshRequestFor(impersonatedPerson);
            } else {
                refreshRequestFor(mOBOPersonMyself);
            }
        } else {
            mRequestForLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false whenever the host is not a UnifiedCatalogProfileActivity.
     */
    public boolean isRequestAgain() {
        boolean retVal = false;
        if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            retVal
                    = ((UnifiedCatalogProfileActivity) getActivity()).isRequestAgain();
        }
        return retVal;
    }

    /**
     * Ignores a null person, which is the case until the lookup has filled mOBOPersonMyself.
     * Otherwise it records the person, passes it to the host and rebuilds the text; during
     * impersonation the line is hidden instead.
     */
    private void refreshRequestFor(final OBOPerson oboPersonOther) {
        if (oboPersonOther == null) {
            return;
        }
        mOBOPersonOther = oboPersonOther;

        mCallback.setOBOPerson(mOBOPersonOther);
        final TextView tvRequestFor = (TextView) mView.findViewById(R.id.requestForTextView);

        if (MyitApplication.getPreferencesManager().isImpersonationOn()) {
            tvRequestFor.setVisibility(View.GONE);
        } else {
            tvRequestFor.setVisibility(View.VISIBLE);

            String requestForText =
                    getString(R.string.profile_details_activity_request_for);
            String changeText = getString(R.string.profile_details_activity_change);
            final int blue = mActivity.get().getResources().getColor(R.color.blue);
            // The clickable range covers only the trailing Change text: with a text of length 30
            // and a Change word of length 6, the span runs from 24 to 30.
            final String text = String.format("%s %s %s",
                    requestForText, oboPersonOther.getDisplayName(), changeText);

            SpannableString span = new SpannableString(text);
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Opens the person search with request code 2; the pick returns through
                    // onActivityResult.
                    OBOPerson oboPerson = mOBOPersonOther != null ?
                            mOBOPersonOther : mOBOPersonMyself;
                    Intent oboIntent = new Intent(mActivity.get(),
                            ImpersonationOBOSearchActivity.class);
                    oboIntent.putExtra("obo_myself_data",
                            oboPerson);
                    oboIntent.putExtra("obo_person",
                            mOBOPersonMyself);
                    startActivityForResult(oboIntent,
                            2);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the Change link in blue without an underline, replacing the default
                    // link style.
                    ds.setUnderlineText(false);
                    ds.setColor(blue);
                }
            }, text.length() - changeText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRequestFor.setText(span);
            // LinkMovementMethod is needed for the TextView to pass taps to the ClickableSpan.
            tvRequestFor.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void getUserOBOPerson() {
        mDataProvider.person(new DataListener<Person>() {
            @Override
            public void onSuccess(Person responseInfo) {
                // The reply can arrive after the fragment has been detached, when touching views
                // or resources would fail, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                // A null response leaves mOBOPersonMyself unchanged, which is null on the first
                // load, and that value is still passed to the host.
                if (responseInfo != null) {
                    mOBOPersonMyself = new OBOPerson(responseInfo.getFirstName(),
                            responseInfo.getLastName(), responseInfo.getLoginId(),
                            responseInfo.getEmail(),
                            responseInfo.getPhone());
                    mOBOPersonMyself.setMyself(true);
                }
                mCallback.setOBOPerson(mOBOPersonMyself);

                initializeRequestForUI();
                setAddToCartEnabled(true);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.e(LOG_TAG, "failed to request user's credentials ");
                // Add to cart is enabled on failure too, so the button is not left disabled; the
                // cart then uses whatever person is set, possibly none.
                setAddToCartEnabled(true);
            }
        });
    }

    /**
     * A fresh start shows the spinner until refreshUi; a restored state shows the content straight
     * away.
     */
    private void initializeBaseViews(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void refreshSLA(SbeProfile profile) {
        if (profile == null) {
            return;
        }

        SbeUtils.displaySLALongText(profile.getProvisioningTime(), mAvailableTextView);
    }

    /**
     * Prefers the plain image URL list, wrapping each URL as IMAGE media, over the media list, and
     * hides the pager and its dots when neither has entries.
     */
    private void refreshImageCarousel() {
        SbeProfile profile = mCallback.getSbeProfile();
        List<Media> medias = profile.getMedia();

        if (profile.getImages() != null && profile.getImages().size() > 0) {
            mViewPager.setVisibility(View.VISIBLE);
            List<Media> imageListForCarousel = new ArrayList<>();
            for (String imageUrl : profile.getImages()) {
                imageListForCarousel.add(new Media(Media.MediaType.IMAGE, imageUrl));
            }
            mProfileImageCarouselRecycleAdapter = new ProfileImageCarouselRecycleAdapter(
                    mCallback,
                    getActivity(),
                    mImageDownloader,
                    imageListForCarousel
            );
            mViewPager.setAdapter(mProfileImageCarouselRecycleAdapter);
        } else if (medias != null && medias.size() > 0) {
            mViewPager.setVisibility(View.VISIBLE);
            mProfileImageCarouselRecycleAdapter = new ProfileImageCarouselRecycleAdapter(
                    mCallback,
                    getActivity(),
                    mImageDownloader,
                    medias
            );
            mViewPager.setAdapter(mProfileImageCarouselRecycleAdapter);
        } else {
            LinearLayout linearViewPagerCountDots = (LinearLayout) mView.findViewById(R.id.viewPagerCountDots);

            linearViewPagerCountDots.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
        }

        // The dot indicator and starting page follow the media list size even when the carousel
        // was built from the image URLs.
        if (medias != null && medias.size() > 0) {
            UnifiedCatalogAdapter.createHeroViewPagerIndicator(mView, medias.size(), getContext());
            UnifiedCatalogAdapter.setHeroPagerIndicatorListener(mView, getContext(), null, null);
            // Starts at half of size × 100; with 4 media items this is item 200, and the jump is
            // not animated.
            mViewPager.setCurrentItem(medias.size() * 100 / 2, false);
        }
    }

    private void initializeImageCarousel() {
        mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
    }

    private void initializeButtons() {
        mRequestNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carousel videos are paused and any situational alert is hidden before every
                // action, whatever the item type.
                mCallback.onPauseCarouselVideos();
                if (getAlertController() != null) {
                    getAlertController().hideSituationAlert();
                }
                if (mProfileType == SbeProfile.SBEItemType.LINK) {
                    LaunchHelper.openUrlInBrowser(getContext(), mExteranlUrl);
                } else if (mProfileType == SbeProfile.SBEItemType.SRM) {
                    Intent intent = new Intent(v.getContext(), CreateServiceRequestActivity.class);
                    intent.putExtra("srd_id", mExteranlWorkflowId);
                    intent.putExtra("catalog_item_id", mProfileId);
                    intent.putExtra("handle_sbe_item", true);

                    getContext().startActivity(intent);
                } else {
                    // Disabled to block a second submit; refreshUi re-enables it when the profile
                    // is refreshed.
                    setSubmitButtonEnabled(false);
                    mCallback.onSubmitPressed(v);
                }
            }
        });
        mAddToCartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onPauseCarouselVideos();
                // The cart item is built from SbeProfile.copy rather than from the host's profile,
                // and its request id is cleared before it is stored.
                SbeProfile profile = SbeProfile.copy(mCallback.getSbeProfile());

                CatalogSectionItem catalogSectionItem = mCallback.getCatalogSectionItem();
                final SbeShoppingCartItem item = new SbeShoppingCartItem(profile);
                item.setOboUser(mOBOPersonOther != null ? mOBOPersonOther : mOBOPersonMyself);
                item.getSbeProfile().setRequestId(null);

                // The server request carries the catalog item's external id, the chosen person or
                // the signed-in user, the selected quantity and any bundle items the user removed.
                ShoppingCartSbeItemData requestData = new ShoppingCartSbeItemData(
                        catalogSectionItem.getExternalId(),
                        mOBOPersonOther != null ? mOBOPersonOther : mOBOPersonMyself,
                        profile.getSelectedQuantity(),
                        profile.getRemovedBundleItemList()
                );
                mDataProvider.addShoppingCartItem(new DataListener<String>() {
                    @Override
                    public void onSuccess(String id) {
                        // Skips the UI work if the fragment was detached while the request was
                        // running.
                        if (!isAdded()) {
                            return;
                        }
                        // The cart item is added to the local cart holder first, then given the
                        // server id, and only then is the cart screen opened.
                        ShoppingCartHolder.getInstance().add(item);
                        Log.d(LOG_TAG, "Post shopping cart item request succeed, id: " + id);
                        item.setShoppingCartItemId(id);

                        LaunchHelper.showShoppingCart(getContext());
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        if (!isAdded()) {
                            return;
                        }
                        Log.e(LOG_TAG, "Post shopping cart item request failure");
                    }
                }, requestData);
            }
        });

        // Add to cart starts disabled; the person lookup's success or error enables it.
        setAddToCartEnabled(false);

    }

    /**
     * Only multi-request bundles are affected: requesting and adding to the cart are enabled only
     * while the bundle still has services.
     */
    public void updateRequestButtons() {
        SbeProfile profile = mCallback.getSbeProfile();
        if (profile != null && profile.isMultiRequestBundle()) {
            mCallback.enableRequestAndAddToCart(!profile.isBundleServicesEmpty());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 refreshes alerts, the timeline and the profile after a rating, code 1282 posts
        // to the feed, and code 2 is the person search launched by the Change link.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    mAlertsController.onRatingSubmitted();
                    mProfileTabController.onTimelineUpdated();
                    mCallback.refreshProfile();
                }
                break;
            case 1282:
                if (resultCode == Activity.RESULT_OK) {
                    submitPost(data);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    final OBOPerson person = data
                            .getParcelableExtra("obo_person");
                    if (person != null && !TextUtils.isEmpty(person.getUserId())) {
                        // The profile is fetched again for the picked person, and the Request for
                        // line changes only if that call succeeds; the returned profile itself is
                        // not used. On failure a service-unavailable error is shown.
                        mDataProvider.getSbeProfileForId(new DataListener<SbeProfile>() {
                            @Override
                            public void onSuccess(SbeProfile responseInfo) {
                                refreshRequestFor(person);
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                RequestActionsUtils.showServiceUnavailableError(
                                        (AppCompatActivity) getActivity());
                            }
                        }, mProfileId, person.getUserId());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The impersonation bar is set up only when a current user social profile exists.
        if (MyitApplication.getPreferencesManager().getCurrentUserSocialProfile() != null) {
            ToolbarHelper.setupImpersonationBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Does nothing for a null profile. The unavailable-bundled-items alert is shown only for
     * available profiles, since an unavailable one already shows the full unavailable notice.
     */
    private void handleAvailability(SbeProfile sbeProfile) {
        if (sbeProfile != null) {
            boolean available = sbeProfile.isAvailable();

            showActions(available);
            showUnavailable(!available);

            if (available && sbeProfile.hasUnavailableOptionalBundledItems()) {
                showUnavailableBundledItemsAlert(sbeProfile);
            }
        }
    }

    /**
     * The action row needs an available profile that is not CLM. The Request for row uses the same
     * tests as initializeRequestForUI: available, NORMAL and OBO privileges.
     */
    private void showActions(boolean show) {
        mActionButtonLayout.setVisibility(show && mProfileType != SbeProfile.SBEItemType.CLM
                ? View.VISIBLE : View.GONE);
        mRequestForLayout.setVisibility(show && mProfileType == SbeProfile.SBEItemType.NORMAL
                && MyitApplication.getPreferencesManager().hasOboPrivileges()
                ? View.VISIBLE : View.GONE);
    }

    private void showUnavailable(boolean show) {
        mUnavailableContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // The wording depends on whether the profile has bundled services, and the text is set
        // even when the container is hidden.
        boolean hasBundledServices = ((mCallback.getSbeProfile().getBundledServices()
                != null) && (mCallback.getSbeProfile().getBundledServices().size()
                != 0));

        if (hasBundledServices) {
            mUnavailableTextView.setText(
                    getString(R.string.service_unavailable_description_multiple));
        } else {
            mUnavailableTextView.setText(getString(R.string.service_unavailable_description_single));
        }
    }


    private void submitPost(Intent intent) {
        // The dialog is shown before the request starts, and both callbacks dismiss it, so it is
        // closed whether the post succeeds or fails.
        showSubmittingDialog();

        PostToFeedRequest request = intent.getParcelableExtra("request");
        // The post is attached to the feed whose id is the shown profile's id.
        request.setFeedId(mCallback.getSbeProfile().getId());
        AttachmentInfo attachmentInfo = intent.getParcelableExtra("attachment");
        mDataProvider.postToFeed(new DataListener<FeedItem>() {
            @Override
            public void onSuccess(FeedItem responseInfo) {
                hideSubmittingDialog();

                // A null item only closes the dialog; otherwise the timeline tab is told to
                // reload.
                if (responseInfo == null) {
                    return;
                }

                mProfileTabController.onTimelineUpdated();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                hideSubmittingDialog();
            }
        }, request, attachmentInfo);
    }

    /*
     * Method to show Unavailable optional bundled items alert
     */
    private void showUnavailableBundledItemsAlert(SbeProfile sbeProfile) {
        UnavailableController.bundledItemsUnavailable(getContext(),
                getUnavailableOptionalBundledItemsString(sbeProfile));
    }

    /**
     * Builds HTML text naming the first unavailable item. Three or more items also pass the count
     * of the others, so 4 items give the first name and 3, while exactly 2 pass only the first
     * name. With none, the message stays empty.
     */
    public Spanned getUnavailableOptionalBundledItemsString(SbeProfile sbeProfile) {
        String message = "";
        if (sbeProfile.hasUnavailableOptionalBundledItems()) {
            List<SbeProfile> unavailableItems = sbeProfile.getUnavailableOptionalBundledItems();
            String item = unavailableItems.get(0).getName();
            switch (unavailableItems.size()) {
                case 1:
                    message = String.format(getString(R.string.one_service_unavailable),
                            item);
                    break;
                case 2:
                    message = String.format(getString(R.string.two_services_unavailable),
                            item);
                    break;
                default:
                    message = String.format(getString(R.string.many_services_unavailable),
                            item, unavailableItems.size() - 1);
            }
        }
        return Html.fromHtml(message);
    }

    /**
     * Re-applies availability to the current profile; it is public so the host can call it when
     * availability changes.
     */
    public void availabilityUpdate() {
        SbeProfile sbeProfile = mCallback.getSbeProfile();
        if (sbeProfile != null) {
            handleAvailability(sbeProfile);
        }
    }

    private void showSubmittingDialog() {
        LoadingModalDialogFragment.newInstance(
                getString(R.string.please_wait),
                getString(R.string.submitting_review)
        ).show(getFragmentManager(), LoadingModalDialogFragment.TAG);
    }

    private void hideSubmittingDialog() {
        // Looks the loading dialog up by its tag and dismisses it only if it is found, so calling
        // this with no dialog showing does nothing.
        DialogFragment submittingDialog = (DialogFragment) getActivity()
                .getSupportFragmentManager()
                .findFragmentByTag(LoadingModalDialogFragment.TAG);
        if (submittingDialog != null) {
            submittingDialog.dismiss();
        }
    }

    public void checkPermissions(PermissionsListener listener) {
        // Hands the check to the headless permissions fragment with request code 300; the listener
        // receives the outcome.
        mPermissionsFragment.checkPermissions(300, listener);
    }

    public SituationalAlertsController getAlertController() {
        return mAlertsController;
    }
}
