/*
 * Runs one shopping cart item's questionnaire page during checkout: it finds or creates a server
 * request for the item, loads that request's questionnaire and shows it in a nested questionnaire
 * fragment. Loading starts in init(), reached from onCreateView, onPageSelected or init(boolean);
 * it removes any shown child, shows the host's loader, and either creates a request through
 * initiateNewRequest (which records request ids on the item and its bundle siblings, then fetches
 * the questionnaire and updates the cart) or goes straight to getQuestionnaire. Both paths end in
 * handleAnswerSuccess or handleAnswerFailed, which hide the loader, report status to the host and
 * the status listener, and usually call showQuestionnaireFragment. The host activity must
 * implement ShoppingCartItemListener and DotsLoaderView.LoaderListener, and the arguments must
 * carry a ShoppingCartItem.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.loading.dotsloader.DotsLoaderView;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.QuestionnaireRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.RequestDetails;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartSbeItemData;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.UpdateCartResponse;
import com.zaldetra.myit.unifiedcatalog.activity.UnifiedCatalogProfileActivity;
import com.zaldetra.myit.unifiedcatalog.fragment.UnifiedCatalogQuestionnaireFragment;
import com.zaldetra.myit.unifiedcatalog.interfaces.ShoppingCartItemListener;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.SbeShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartHolder;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartStatusListener;
import com.zaldetra.myit.vo.OBOPerson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the questionnaire fragment's bottom-button callback so that next and previous presses
 * are turned into calls on the host activity's listener.
 */
public class ShoppingCartItemFragment extends Fragment implements UnifiedCatalogQuestionnaireFragment.BottomControlButtonsCallback {

    private static final String LOG_TAG = ShoppingCartItemFragment.class.getSimpleName();
    /**
     * Key for the loaded questionnaire response in saved state; the three keys below carry the
     * page position given to newInstance.
     */
    private static final String BUNDLE_QUESTIONNAIRE_RESPONSE = "BUNDLE_QUESTIONNAIRE_RESPONSE";
    private static final String BUNDLE_FIRST_QUESTIONNAIRE = "BUNDLE_FIRST_QUESTIONNAIRE";
    private static final String BUNDLE_LAST_QUESTIONNAIRE = "BUNDLE_LAST_QUESTIONNAIRE";
    private static final String BUNDLE_QUESTIONNAIRE_INDEX = "BUNDLE_QUESTIONNAIRE_INDEX";
    public static final String BUNDLE_SHOPPING_CART_ITEM = "BUNDLE_SHOPPING_CART_ITEM";

    /**
     * Created in onCreate; every server call in this class goes through it.
     */
    private DataProvider mDataProvider;
    private DotsLoaderView.LoaderListener mLoaderListener;
    private ShoppingCartItemListener mBottomButtonClickListener;
    /**
     * Last successful questionnaire response; handleAnswerFailed sets it back to null.
     */
    private QuestionnaireRequestResponse mQuestionnaireResponse;
    private UnifiedCatalogQuestionnaireFragment mQuestionnaireFragment;
    private static final String QUESTIONNAIRE_FRAGMENT_TAG = "QuestionnaireFragment";
    /**
     * Page position flags read from the arguments; they decide whether next completes the request
     * and whether previous is ignored.
     */
    private boolean mFirstQuestionnaire;
    private boolean mLastQuestionnaire;
    private ShoppingCartItem mShoppingCartItem;
    private int mQuestionnaireIndex;
    /**
     * Held only in this field, not in the arguments, so it is set only through newInstance or the
     * setter; every use checks it for null.
     */
    private ShoppingCartStatusListener mShoppingCartStatusListener;
    /**
     * Built once by getRequestDetails and reused, except when the host is a
     * UnifiedCatalogProfileActivity.
     */
    private RequestDetails mRequestDetails;
    private String requestId;
    /**
     * Set true or false only when a status listener exists; showQuestionnaireFragment turns false
     * into a SERVICE_UNAVAILABLE error on the details it shows.
     */
    private boolean bAvailable = true;
    public static final String RELOAD_QUESTIONNAIRE = "RELOAD_QUESTIONNAIRE";
    /**
     * Passed with each questionnaire fetch; null until setPrefillIds is called.
     */
    private List<String> mPrefillIds;
    /**
     * Forwarded with every status change; only init(boolean) changes it, and the value is kept for
     * later loads.
     */
    private boolean bResetIcons = false;

    /**
     * Checks the host for both listener interfaces and throws ClassCastException otherwise, so
     * later calls through the two listener fields cannot fail on type.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof ShoppingCartItemListener)) {
            throw new ClassCastException("Activity must implement ShoppingCartItemListener");
        }
        mBottomButtonClickListener = (ShoppingCartItemListener) activity;

        if (!(activity instanceof DotsLoaderView.LoaderListener)) {
            throw new ClassCastException(
                    "Activity must implement DotsLoaderView.LoaderListener (" + activity.getLocalClassName() + ")");
        }
        mLoaderListener = (DotsLoaderView.LoaderListener) activity;
    }

    /**
     * Puts the item and page position into the arguments so they survive recreation; the status
     * listener is set directly on the instance.
     */
    public static ShoppingCartItemFragment newInstance(ShoppingCartItem item,
                                                       boolean firstQuestionnaire,
                                                       boolean lastQuestionnaire,
                                                       int questionnaireIndex,
                                                       ShoppingCartStatusListener shoppingCartStatusListener) {
        ShoppingCartItemFragment fragment = new ShoppingCartItemFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SHOPPING_CART_ITEM, item);
        bundle.putBoolean(BUNDLE_FIRST_QUESTIONNAIRE, firstQuestionnaire);
        bundle.putBoolean(BUNDLE_LAST_QUESTIONNAIRE, lastQuestionnaire);
        bundle.putInt(BUNDLE_QUESTIONNAIRE_INDEX, questionnaireIndex);
        fragment.setArguments(bundle);
        fragment.setShoppingCartStatusListener(shoppingCartStatusListener);

        return fragment;
    }

    /**
     * Reads the arguments with defaults of first page true, last page false and index 0, and
     * refuses to run without an item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataProvider = DataProviderFactory.create();
        mShoppingCartItem = getArguments().getParcelable(BUNDLE_SHOPPING_CART_ITEM);
        mFirstQuestionnaire = getArguments().getBoolean(BUNDLE_FIRST_QUESTIONNAIRE, true);
        mLastQuestionnaire = getArguments().getBoolean(BUNDLE_LAST_QUESTIONNAIRE, false);
        mQuestionnaireIndex = getArguments().getInt(BUNDLE_QUESTIONNAIRE_INDEX, 0);

        if (mShoppingCartItem == null) {
            throw new IllegalArgumentException("Must provide BUNDLE_SHOPPING_CART_ITEM argument");
        }

        // The restored response is the one onSaveInstanceState wrote; init() still fetches again
        // when the view is created.
        if (savedInstanceState != null) {
            mQuestionnaireResponse = savedInstanceState.getParcelable(BUNDLE_QUESTIONNAIRE_RESPONSE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_QUESTIONNAIRE_RESPONSE, mQuestionnaireResponse);
    }

    /**
     * Every view creation calls init(), so returning to this page reloads the request and
     * questionnaire.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shopping_cart_questionnaire_item, container, false);
        init();

        return rootView;
    }

    /**
     * Results arrive at this fragment, so they are passed on to the questionnaire child found by
     * its tag; a child must already be shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getChildFragmentManager().findFragmentByTag(QUESTIONNAIRE_FRAGMENT_TAG).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads when the pager brings this item's page into view.
     */
    public void onPageSelected() {
        init();
    }

    /**
     * Falls back to the item's own request id when init() has not yet resolved one.
     */
    public String getRequestId() {
        if (requestId == null) {
            requestId = mShoppingCartItem.getRequestId();
        }

        return requestId;
    }

    /**
     * Stores the icon reset flag for the status calls of this and later loads, then reloads.
     */
    public void init(boolean bResetIcons) {
        this.bResetIcons = bResetIcons;
        init();
    }

    private void init() {
        UnifiedCatalogQuestionnaireFragment fragment = (UnifiedCatalogQuestionnaireFragment)
                getChildFragmentManager().findFragmentByTag(QUESTIONNAIRE_FRAGMENT_TAG);
        FragmentTransaction ft;
        // Removes the current child so an old questionnaire is not shown while loading;
        // showQuestionnaireFragment adds the new one.
        if (fragment != null) {
            if (fragment.isAdded()) {
                ft = getChildFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        }
        mLoaderListener.showLoader();
        String id = mShoppingCartItem.getSbeProfile().getId();
        // Prefers the per-service id from the item's request id map, keyed by its profile id.
        // Example: map {"A":"r1"} with profile id "B" gives null, so a new request is created; an
        // empty or null map uses getRequestId instead.
        requestId = mShoppingCartItem.getRequestIds() != null && mShoppingCartItem.getRequestIds().size() != 0 ? mShoppingCartItem.getRequestIds().get(id) : mShoppingCartItem.getRequestId();
        if (TextUtils.isEmpty(requestId)) {
            initiateNewRequest();
        } else {
            getQuestionnaire(requestId);
        }
        // Clears the item's user-changed flag once the reload is under way.
        mShoppingCartItem.setUserChanged(false);
    }

    /**
     * Items inside a bundle known to ShoppingCartHolder report the parent bundle's profile; others
     * report their own.
     */
    public SbeProfile getSBEProfile() {
        if (ShoppingCartHolder.getInstance().getParentBundle(mShoppingCartItem) != null)
            return ShoppingCartHolder.getInstance().getParentBundle(mShoppingCartItem).getSbeProfile();

        return mShoppingCartItem.getSbeProfile();
    }

    /**
     * Changes the shared item and pushes it into the shown child without a reload.
     */
    public void updateObo(OBOPerson person) {
        mShoppingCartItem.setOboUser(person);
        updateChildren();
    }

    public void updateQty(long qty) {
        mShoppingCartItem.setSelectedQuantity(qty);
        updateChildren();
    }

    /**
     * Does nothing when no questionnaire child is shown yet.
     */
    private void updateChildren() {
        UnifiedCatalogQuestionnaireFragment fragment = (UnifiedCatalogQuestionnaireFragment)
                getChildFragmentManager().findFragmentByTag(QUESTIONNAIRE_FRAGMENT_TAG);

        if (fragment != null) {
            fragment.updateItem(mShoppingCartItem);
        }
    }

    /**
     * Creates a new server request for this item, or for its whole bundle, on behalf of the
     * selected user if any.
     */
    private void initiateNewRequest() {
        String requestedForId = null;
        if (mShoppingCartItem.getOboUser() != null) {
            requestedForId = mShoppingCartItem.getOboUser().getUserId();
        }

        // Bundle items use the user-selected quantity in place of the selected quantity.
        long qty = mShoppingCartItem.getSelectedQuantity();
        if (mShoppingCartItem.getBundleId() != null) {
            qty = mShoppingCartItem.getUserSelectedQuantity();
        }
        Request request = new Request();
        request.setQuantity(qty);

        // A bundle item requests the whole bundle minus excluded items; the profile activity keeps
        // the removed items on this item, other hosts on the parent bundle from
        // ShoppingCartHolder.
        if (mShoppingCartItem.getBundleId() != null) {
            request.setServiceId(mShoppingCartItem.getBundleId());
            if (getActivity() instanceof UnifiedCatalogProfileActivity) {
                request.setExcludedServiceIds(mShoppingCartItem.getRemovedBundleItems());
            } else {
                request.setExcludedServiceIds(ShoppingCartHolder.getInstance().getParentBundle(mShoppingCartItem).getRemovedBundleItems());
            }
        } else {
            request.setServiceId(mShoppingCartItem.getSbeProfile().getId());
        }

        request.setRequestedForLoginId(requestedForId);
        mDataProvider.request(new DataListener<RequestResponse>() {
            @Override
            public void onSuccess(RequestResponse response) {
                // A response with neither a request id nor a request list stops here with the
                // loader hidden and no questionnaire shown.
                if (TextUtils.isEmpty(response.getRequestId()) && response.getRequests() == null) {
                    mLoaderListener.hideLoader();
                    return;
                }

                if (mShoppingCartItem.getBundleId() != null) {
                    ShoppingCartItem sciParent = ShoppingCartHolder.getInstance().getParentBundle(mShoppingCartItem);
                    // Request ids are spread over the bundle children only when the response has
                    // one request per child. Example: three children and three requests give each
                    // child an entry keyed by its service id.
                    if (sciParent != null && (response.getRequests().size() == sciParent.getShoppingCartBundleItems().size())) {
                        for (ShoppingCartItem sci : sciParent.getShoppingCartBundleItems()) {
                            for (RequestResponse.Request request : response.getRequests()) {
                                // Service ids are matched without regard to case.
                                if (request.getServiceId().equalsIgnoreCase(sci.getSbeProfile().getId())) {
                                    sci.getRequestIds().put(request.getServiceId(), request.getRequestId());
                                }
                            }
                            // Each pass replaces the parent's map, so after the loop the parent
                            // holds the last child's map.
                            sciParent.setRequestIds(sci.getRequestIds());
                        }

                        // Maps each child request id to the single bundle request id in response
                        // order; the same map instance is then given to every child, the parent
                        // and this item.
                        Map<String, String> bundleRequestIds = new LinkedHashMap<>();
                        for (RequestResponse.Request request : response.getRequests()) {
                            bundleRequestIds.put(request.getRequestId(), response.getBundleRequestId());
                        }

                        for (ShoppingCartItem sci : sciParent.getShoppingCartBundleItems()) {
                            sci.setBundleRequestIds(bundleRequestIds);
                        }

                        sciParent.setBundleRequestIds(bundleRequestIds);
                        mShoppingCartItem.setBundleRequestIds(bundleRequestIds);
                    }
                    // This item's id comes from its own map by profile id, and is null if the loop
                    // above did not fill it.
                    requestId = mShoppingCartItem.getRequestIds().get(mShoppingCartItem.getSbeProfile().getId());
                } else {
                    requestId = response.getRequestId();
                }
                // Loads the questionnaire and records the ids in the cart; the two calls run
                // independently.
                getQuestionnaire(requestId);
                updateCart(requestId);
            }

            @Override
            public void onError(ErrorCode error) {
                mLoaderListener.hideLoader();
                handleAnswerFailed(error);
            }
        }, request);
    }

    /**
     * Fetches the questionnaire for the given request id with any prefill ids and routes the
     * result to the success or failure handler.
     */
    private void getQuestionnaire(String requestId) {
        List<String> requestIds = new ArrayList<>();
        requestIds.add(mShoppingCartItem.getRequestId());

        mDataProvider.questionnaire(new DataListener<QuestionnaireRequestResponse>() {
            @Override
            public void onSuccess(QuestionnaireRequestResponse response) {
                handleAnswerSuccess(response);
            }

            @Override
            public void onError(ErrorCode error) {
                handleAnswerFailed(error);
            }
        }, requestId, mPrefillIds);
    }

    public ShoppingCartItem getShoppingCartItem() {
        return mShoppingCartItem;
    }

    /**
     * Sends the item's request ids to the server cart; bundle children update under the parent's
     * cart id, other items under their own, and nothing is sent when that id is empty.
     */
    private void updateCart(final String requestId) {
        if (mShoppingCartItem == null) {
            return;
        }
        String scID = null;
        if (mShoppingCartItem.getShoppingCartParentId() != null) {
            scID = mShoppingCartItem.getShoppingCartParentId();
        } else {
            scID = mShoppingCartItem.getShoppingCartItemId();
        }

        if (TextUtils.isEmpty(scID)) {
            return;
        }
        ShoppingCartSbeItemData shoppingCartSbeItemData = new ShoppingCartSbeItemData(mShoppingCartItem, mShoppingCartItem.getOboUser());
        // For a bundle child, the parent takes this item's bundle request ids and the payload
        // merges every sibling's id map, a later sibling replacing an earlier entry with the same
        // key.
        if (mShoppingCartItem.getShoppingCartParentId() != null) {
            ShoppingCartItem parent = ShoppingCartHolder.getInstance().getParentBundle(mShoppingCartItem);
            parent.setBundleRequestIds(mShoppingCartItem.getBundleRequestIds());
            for (SbeShoppingCartItem item : parent.getShoppingCartBundleItems()) {
                shoppingCartSbeItemData.getRequestIds().putAll(item.getRequestIds());
            }
        } else {
            shoppingCartSbeItemData.getRequestIds().put(mShoppingCartItem.getSbeProfile().getId(), requestId);
        }

        // On success the id is stored in the item's map so the next init() reuses it; on error the
        // map is left as it was.
        mDataProvider.updateShoppingCartItem(new DataListener<UpdateCartResponse>() {
            @Override
            public void onSuccess(UpdateCartResponse response) {
                mShoppingCartItem.getRequestIds().put(mShoppingCartItem.getSbeProfile().getId(), requestId);
            }

            @Override
            public void onError(ErrorCode error) {

            }
        }, scID, shoppingCartSbeItemData);
    }

    /**
     * Does nothing once detached, since strings, the host listeners and the child fragment manager
     * need an attached fragment.
     */
    private void handleAnswerSuccess(QuestionnaireRequestResponse response) {

        if (!isAdded()) return;

        Log.d(LOG_TAG, "Request success");
        mLoaderListener.hideLoader();

        mBottomButtonClickListener.onItemQuestionnaireLoaded(true, mShoppingCartItem, response.getRequestId());

        mQuestionnaireResponse = response;
        // Pages are cleaned up before the child receives the response.
        if (response.getQuestionnaire() != null) {
            response.getQuestionnaire().cleanUpPages();
        }

        // Without a status listener, no status is reported and bAvailable keeps its earlier value.
        if (mShoppingCartStatusListener != null) {
            mShoppingCartStatusListener.onStatusChanged(mShoppingCartItem.getCartIndex(), QuestionnaireStatus.QUESTIONNAIRE_OK, bResetIcons);
            bAvailable = true;
        }
        showQuestionnaireFragment(getRequestDetails());
    }

    public void setShoppingCartStatusListener(ShoppingCartStatusListener shoppingCartStatusListener) {
        mShoppingCartStatusListener = shoppingCartStatusListener;
    }

    /**
     * Returns the cached details, the profile activity's own details, or details built from the
     * item, using the unknown string when no on-behalf-of user is set.
     */
    public RequestDetails getRequestDetails() {
        if (mRequestDetails != null) {
            return mRequestDetails;
        }

        if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            return ((UnifiedCatalogProfileActivity) getActivity()).getRequestDetails();
        }

        if (mRequestDetails == null) {

            String oboName = mShoppingCartItem.getOboUser() != null ? mShoppingCartItem.getOboUser().getDisplayName() : getString(R.string.unknown);
            // Bundle items show the bundle quantity in place of the item's own quantity.
            Quantity qty = mShoppingCartItem.getBundleId() != null ? mShoppingCartItem.getBundleQuantity() : mShoppingCartItem.getQuantity();

            mRequestDetails = new RequestDetails(mShoppingCartItem.getShoppingCartItemId(), mShoppingCartItem.getName(), oboName, qty,
                    mShoppingCartItem.getParentBundleName());
            // A bundle-request item whose parent is unknown returns before the user quantity and
            // bundle id are set; the details are already cached, so a later call sets them.
            if (mShoppingCartItem.getBundleRequestId() != null) {
                if (ShoppingCartHolder.getInstance().getParentBundle(mShoppingCartItem) == null) {
                    return mRequestDetails;
                }
            }
        }

        // Refreshed on each call so later quantity changes show up in the cached details.
        mRequestDetails.setUserSelectedQuantity(mShoppingCartItem.getUserSelectedQuantity());
        mRequestDetails.setBundleId(mShoppingCartItem.getBundleId());

        return mRequestDetails;
    }

    /**
     * Reports failure to the host and status listener, records a fail reason on the item, and then
     * shows an error questionnaire or an alert.
     */
    private void handleAnswerFailed(ErrorCode errorMessage) {
        if (!isAdded()) return;

        mBottomButtonClickListener.onItemQuestionnaireLoaded(false, mShoppingCartItem, null);

        String errorText = errorMessage.toString();
        Log.d(LOG_TAG, "Request failure:" + errorText);

        if (mShoppingCartStatusListener != null) {
            mShoppingCartStatusListener.onStatusChanged(mShoppingCartItem.getCartIndex(), QuestionnaireStatus.WARNING, bResetIcons);
            bAvailable = false;
        }

        // An unauthorized error gets the no-access message, SERVICE_UNAVAILABLE records the
        // unavailable title as the reason, and any other error keeps its raw text.
        if (errorText.equalsIgnoreCase("Problem: Unauthorized")) {
            errorText = getString(R.string.profile_request_not_access_item);
            mShoppingCartItem.setFailReason(errorText);
        } else if (errorMessage == ErrorCode.SERVICE_UNAVAILABLE) {
            errorText = getString(R.string.error_service_unavailable_item_unavailable);
            mShoppingCartItem.setFailReason(getString(R.string.error_service_unavailable_title));
        } else
            mShoppingCartItem.setFailReason(errorText);

        mLoaderListener.hideLoader();

        // Without a response, isAllQuestionsAnsweredAndValidated depends only on the child
        // fragment.
        mQuestionnaireResponse = null;
        switch (errorMessage) {
            case SERVICE_UNAVAILABLE:
                // The error is set on the cached details, but showQuestionnaireFragment sets the
                // copy's error again from bAvailable.
                RequestDetails rd = getRequestDetails();
                rd.setRequestError(errorMessage);
                showQuestionnaireFragment(rd);
                break;
            // Shows an alert instead of a questionnaire. It needs an AppCompatActivity host with
            // R.id.content_view.
            case FORBIDDEN:
                String message;
                String oboName = mShoppingCartItem.getOboUser() != null ? mShoppingCartItem.getOboUser().getDisplayName() : getString(R.string.unknown);
                // A bundle item gets the bundle wording; both messages insert the on-behalf-of
                // user's name.
                if (getRequestDetails() != null && getRequestDetails().getBundleId() != null) {
                    message = String.format(getString(R.string.conditional_questions_not_entitled_bundle_alert_checkout),
                            oboName);
                } else {
                    message = String.format(getString(R.string.conditional_questions_not_entitled_alert_checkout),
                            oboName);
                }

                // The infinite duration keeps the alert on screen until it is dismissed; no
                // questionnaire child is added in this case.
                SituationalAlert situationalAlert = new SituationalAlert((AppCompatActivity) getContext(), R.id.content_view, R.drawable.situational_alert_error_transition)
                        .addIcon(R.drawable.ic_alert_info)
                        .addDuration(SituationalAlertDuration.INFINITE)
                        .addMessage(message)
                        .addActionButton(R.drawable.ic_close_white)
                        .addIcon(R.drawable.ic_alert_error);

                situationalAlert.show();
                break;
            default:
                showQuestionnaireFragment(getRequestDetails());
        }
    }

    /**
     * Works on a copy so the per-show error and service name do not change the cached details.
     */
    private void showQuestionnaireFragment(RequestDetails rd) {
        if (!isAdded()) return;

        RequestDetails requestDetails = RequestDetails.copy(rd);

        // Availability decides the shown error, replacing any error already on the passed details.
        if (bAvailable) {
            requestDetails.setRequestError(null);
        } else {
            requestDetails.setRequestError(ErrorCode.SERVICE_UNAVAILABLE);
        }
        requestDetails.setServiceName(mShoppingCartItem.getName());

        // A new child is built each time from the current response, which is null after a failure,
        // and this page's position.
        mQuestionnaireFragment = UnifiedCatalogQuestionnaireFragment.newInstance(mQuestionnaireResponse, mFirstQuestionnaire, mLastQuestionnaire, mQuestionnaireIndex, requestDetails, mShoppingCartItem.getShoppingCartItemId(),
                mShoppingCartItem.getIconUrl(), mShoppingCartItem.getRequestId());
        mQuestionnaireFragment.setHasOptionsMenu(false);

        if (isAdded()) {
            // Committing after state is saved throws IllegalStateException; it is logged, and the
            // child is then not shown.
            try {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.questionnaire_fragment_container, mQuestionnaireFragment, QUESTIONNAIRE_FRAGMENT_TAG)
                        .commit();
            } catch (IllegalStateException e) {
                Log.e("ShoppingCartItemFrag", e.getMessage());
            }
        }
    }

    /**
     * On the last page next completes the whole request; on any other page it moves forward.
     */
    @Override
    public void onNextPressed(String questionnaireId, String questionId) {
        if (mLastQuestionnaire) {
            mBottomButtonClickListener.onCompleteRequestClicked();
        } else {
            mBottomButtonClickListener.onNextClicked();
        }
    }

    /**
     * Previous is ignored on the first page, index 0.
     */
    @Override
    public void onPrevPressed(String questionnaireId, String questionId) {
        if (mQuestionnaireIndex != 0) {
            mBottomButtonClickListener.onPrevClicked();
        }
    }

    /**
     * A loaded response without a questionnaire has nothing to answer and counts as done;
     * otherwise the shown child decides, and no child, as while loading or after FORBIDDEN, gives
     * false.
     */
    public boolean isAllQuestionsAnsweredAndValidated() {
        if (mQuestionnaireResponse != null) {
            if (mQuestionnaireResponse.getQuestionnaire() == null) return true;
        }

        Fragment fragment = getChildFragmentManager().findFragmentByTag(QUESTIONNAIRE_FRAGMENT_TAG);
        if (fragment instanceof UnifiedCatalogQuestionnaireFragment) {
            UnifiedCatalogQuestionnaireFragment unifiedCatalogQuestionnaireFragment = (UnifiedCatalogQuestionnaireFragment) fragment;
            return unifiedCatalogQuestionnaireFragment.isAllQuestionsAnsweredAndValidated();
        } else
            return false;
    }

    /**
     * Takes effect on the next questionnaire fetch, so it must be set before init() runs for it to
     * apply.
     */
    public void setPrefillIds(List<String> prefillIds) {
        this.mPrefillIds = prefillIds;
    }
}
