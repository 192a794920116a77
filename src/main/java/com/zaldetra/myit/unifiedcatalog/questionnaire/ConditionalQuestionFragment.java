/*
 * Shows a service request's conditional questionnaire as an ExpandableListView with one group per
 * page, and keeps the host screen's request state in step with it. The page list comes from the
 * fragment arguments, and a summary or unavailable page is put in front of it. Answers go through
 * QuestionSubmissionController, and the actions it returns (new options, visibility or default
 * answers) are applied to the page items before the adapter is refreshed. Camera and gallery files
 * go through permission checks and AttachmentQuestionController, then are submitted as answers. A
 * requested-for person picked in the search screen is sent with alterRequest or
 * alterBundleRequest, and the result is copied to the host activity and to ShoppingCartHolder.
 * Most steps branch on whether the host is UnifiedCatalogProfileActivity or ShoppingCartActivity.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ImpersonationOBOSearchActivity;
import com.zaldetra.myit.components.InlineSituationalAlert;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.request.AlterRequest;
import com.zaldetra.myit.data.model.response.AlterRequestResponse;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Page;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItemTypeEnum;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.RequestDetails;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartSbeItemData;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.UpdateCartResponse;
import com.zaldetra.myit.unifiedcatalog.activity.UnifiedCatalogProfileActivity;
import com.zaldetra.myit.unifiedcatalog.data.QuestionAnswerAction;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;
import com.zaldetra.myit.unifiedcatalog.interfaces.RequestDetailsListener;
import com.zaldetra.myit.unifiedcatalog.interfaces.ShoppingCartItemListener;
import com.zaldetra.myit.unifiedcatalog.questionnaire.view.RequestSummaryView;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.SbeShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartActivity;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartHolder;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import org.springframework.util.CollectionUtils;
import com.zaldetra.myit.util.permissions.PermissionsFragment;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.util.permissions.PermissionsListener;
import com.zaldetra.myit.vo.OBOPerson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the listener for both controllers, the adapter's QuestionCallback and the quantity
 * picker's RequestDetailsListener, so all of their results come back through the methods below.
 */
public class ConditionalQuestionFragment extends Fragment implements IConditionalQuestionFragment,
        AttachmentQuestionController.EventsListener, QuestionSubmissionController.EventsListener, QuestionCallback, RequestDetailsListener {
    private static final String TAG = ConditionalQuestionFragment.class.getSimpleName();

    /**
     * Keys for the arguments that newInstance writes and onCreate reads; BUNDLE_EXPANDED is also
     * written to the saved state.
     */
    public static final String BUNDLE_PAGES = "BUNDLE_PAGES";
    public static final String BUNDLE_ACTIVE_PAGE_INDEX = "BUNDLE_ACTIVE_PAGE_INDEX";
    public static final String BUNDLE_EXPANDED = "BUNDLE_EXPANDED";
    public static final String BUNDLE_REQUEST_DETAILS = "BUNDLE_REQUEST_DETAILS";
    public static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    public static final String BUNDLE_QUESTIONNAIRE_ID = "BUNDLE_QUESTIONNAIRE_ID";
    public static final String BUNDLE_IS_FIRST_ITEM_IN_CART = "BUNDLE_IS_FIRST_ITEM_IN_CART";
    public static final String BUNDLE_IS_LAST_ITEM_IN_CART = "BUNDLE_IS_LAST_ITEM_IN_CART";
    public static final String BUNDLE_IS_LAST_PAGE = "BUNDLE_IS_LAST_PAGE";
    /**
     * A single request code shared by the camera and the gallery, so onActivityResult cannot tell
     * which of them answered and handles both the same way.
     */
    public static final int ACTIVITY_CHOOSE_FILE = 7;
    public static final String BUNDLE_CART_ID = "BUNDLE_CART_ID";
    public static final String BUNDLE_CART_INDEX = "BUNDLE_CART_INDEX";

    /**
     * Set in onAttach; the data provider callbacks go through it to find out which kind of host
     * activity the fragment is in.
     */
    private WeakReference<Context> mContext;
    private ExpandableListView mQuestionsView;
    /**
     * Either the parent fragment or the activity, whichever implements QuestionCallback; it is
     * chosen in onAttach.
     */
    private QuestionCallback mCallback;
    private AttachmentQuestionController mAttachmentController;
    /**
     * The attachment question that a file is being picked for. It is set in startChooserActivity
     * and is read again when the picker returns and when the upload finishes.
     */
    private PageItem mAttachmentItem;
    private DataProvider mDataProvider;
    private PermissionsFragment mPermissionsFragment;
    /**
     * The media store row the camera writes into. It is kept across the camera launch and cleared
     * as soon as the result arrives.
     */
    private Uri mPhotoURI;
    private boolean mExpanded;
    private QuestionSubmissionController mSubmissionController;
    private QuestionsAdapter mAdapter;
    private boolean mIsLastItemInCart;
    private boolean mIsFirstItemInCart;
    private String mQuestionnaireId;
    /**
     * After initializeQuestions, index 0 holds a summary or unavailable page, so group positions
     * in the list equal indexes in this list and the real question pages start at 1.
     */
    @Nullable
    private List<Page> mPages;
    private RequestDetails mRequestDetails;
    private String mRequestId;
    private ShoppingCartItemListener shoppingCartItemListener;
    /**
     * Only ever set to true, in saveAnswerChanged; hasAnswerChanged checks it before asking the
     * host.
     */
    private boolean mAtLeastOneAnswerSelected;
    private int mBundleItemIndex;
    private SituationalAlert mSituationalAlert;
    /**
     * Stays null until setupRequestSummary is called, so every method that writes to the summary
     * view checks it first.
     */
    private RequestSummaryView mRequestSummaryView;
    /**
     * Limits the prefill tip to a single showing per fragment instance.
     */
    private boolean mTipShown = false;
    private InlineSituationalAlert mTip;

    /**
     * The pages list is cast to ArrayList for the bundle, so the caller must pass an ArrayList of
     * Parcelable pages or a ClassCastException is thrown here.
     */
    public static ConditionalQuestionFragment newInstance(List<Page> pages,
                                                          int currentCategoryIndex,
                                                          RequestDetails requestDetails,
                                                          String questionnaireId,
                                                          String requestId,
                                                          boolean isExpanded,
                                                          boolean isFirstItemInCart,
                                                          boolean isLastItemInCart,
                                                          String iconUrl,
                                                          int bundleItemIndex) {
        ConditionalQuestionFragment fragment = new ConditionalQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_PAGES, (ArrayList<? extends Parcelable>) pages);
        args.putInt(BUNDLE_ACTIVE_PAGE_INDEX, currentCategoryIndex);
        args.putParcelable(BUNDLE_REQUEST_DETAILS, requestDetails);
        args.putString(BUNDLE_QUESTIONNAIRE_ID, questionnaireId);
        args.putString(BUNDLE_REQUEST_ID, requestId);
        args.putBoolean(BUNDLE_EXPANDED, isExpanded);
        args.putBoolean(BUNDLE_IS_FIRST_ITEM_IN_CART, isFirstItemInCart);
        args.putBoolean(BUNDLE_IS_LAST_ITEM_IN_CART, isLastItemInCart);
        // The icon URL is stored under a literal key, which setUpMyStuff reads back with the same
        // string.
        args.putString("BUNDLE_ICON_URL", iconUrl);
        args.putInt(BUNDLE_CART_INDEX, bundleItemIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the copy from the arguments first. Without it, the details come from the host activity,
     * and the shopping cart looks them up by this fragment's request id. Any other host gets null.
     */
    private RequestDetails getRequestDetails() {
        if (mRequestDetails != null) {
            return mRequestDetails;
        } else if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            return ((UnifiedCatalogProfileActivity) getActivity()).getRequestDetails();
        } else if (getActivity() instanceof ShoppingCartActivity) {
            return ((ShoppingCartActivity) getActivity()).getRequestDetails(getArguments().getString(BUNDLE_REQUEST_ID));
        }
        return null;
    }

    /**
     * Has no copy in the arguments, so the profile always comes from the host activity, keyed by
     * request id in the cart; other hosts give null.
     */
    private SbeProfile getSBEProfile() {
        if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            return ((UnifiedCatalogProfileActivity) getActivity()).getSbeProfile();
        } else if (getActivity() instanceof ShoppingCartActivity) {
            return ((ShoppingCartActivity) getActivity()).getSBEProfile(getArguments().getString(BUNDLE_REQUEST_ID));
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; a fragment built another way has none, and
        // this line throws.
        Bundle args = getArguments();
        mPages = args.getParcelableArrayList(BUNDLE_PAGES);
        mRequestDetails = args.getParcelable(BUNDLE_REQUEST_DETAILS);
        mQuestionnaireId = args.getString(BUNDLE_QUESTIONNAIRE_ID);
        mRequestId = args.getString(BUNDLE_REQUEST_ID);
        mExpanded = args.getBoolean(BUNDLE_EXPANDED);
        mIsFirstItemInCart = args.getBoolean(BUNDLE_IS_FIRST_ITEM_IN_CART);
        mIsLastItemInCart = args.getBoolean(BUNDLE_IS_LAST_ITEM_IN_CART);
        mBundleItemIndex = args.getInt(BUNDLE_CART_INDEX);

        // Both controllers report back to this fragment through the EventsListener interfaces it
        // implements.
        mAttachmentController = new AttachmentQuestionController(this);
        mSubmissionController = new QuestionSubmissionController(this);

        // Looks up the headless permissions child by tag first, so a fragment that is being
        // recreated reuses the restored one instead of adding a second.
        mPermissionsFragment = (PermissionsFragment) getChildFragmentManager().findFragmentByTag("PermissionsFragment");
        if (mPermissionsFragment == null) {
            mPermissionsFragment = new PermissionsFragment();
            getChildFragmentManager().beginTransaction()
                    .add(mPermissionsFragment, "PermissionsFragment")
                    .commit();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.conditional_question_list, container, false);

        LinearLayout rootView = (LinearLayout) v.findViewById(R.id.root);
        mQuestionsView = (ExpandableListView) v.findViewById(R.id.questions_view);
        // The adapter gets the fragment and its callback before the list view shows anything,
        // because every next and previous press from a page's buttons comes back through
        // onNextPressed and onPrevPressed.
        mAdapter = new QuestionsAdapter();
        mAdapter.setFragment(this);
        mAdapter.setCallback(this);
        mQuestionsView.setAdapter(mAdapter);
        mQuestionsView.setOnGroupExpandListener(mGroupExpandListener);
        mQuestionsView.setOnGroupClickListener(mGroupClickListener);

        mAdapter.setRequestId(mRequestId);
        mAdapter.setFirstItemInCart(mIsFirstItemInCart);
        mAdapter.setLastItemInCart(mIsLastItemInCart);

        // Made here instead of in onCreate; the OBO and cart update methods that use it are only
        // reached once the view exists.
        mDataProvider = DataProviderFactory.create();

        // The request summary header is added only when request details can be found, because
        // setUpMyStuff reads them without a null check.
        if (getRequestDetails() != null) {
            addHeader(inflater, rootView);
        }

        mTip = (InlineSituationalAlert) v.findViewById(R.id.tip);
        mTip.setOnClickListener(mTipClickListener);

        return v;
    }

    /**
     * Fills in the header in one of two layouts. In the profile activity, a list of one or no
     * multi-request items gives the icon layout; two or more give the text layout with the
     * service, action and bundle names. Any other host keeps the default of true and always gets
     * the text layout.
     */
    private void setUpMyStuff(View v) {

        RequestDetails requestDetails = getRequestDetails();
        LinearLayout mRequestDetailsLayout = (LinearLayout) v.findViewById(R.id.serviceDescriptionContainer);
        RelativeLayout mHeaderLayout = (RelativeLayout) v.findViewById(R.id.iconHeader);

        boolean isMultiRequest = true;
        if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            UnifiedCatalogProfileActivity activity = (UnifiedCatalogProfileActivity) getActivity();
            if (activity.getMultiRequestItems() == null || activity.getMultiRequestItems().size() <= 1) {
                isMultiRequest = false;
            }
        }


        if (isMultiRequest) {
            mHeaderLayout.setVisibility(View.GONE);
            mRequestDetailsLayout.setVisibility(View.VISIBLE);
            TextView serviceNameTxt = (TextView) v.findViewById(R.id.serviceName);
            TextView bundleNameTxt = (TextView) v.findViewById(R.id.bundle_name);
            TextView actionNameTxt = (TextView) v.findViewById(R.id.actionName);
            serviceNameTxt.setText(requestDetails.getServiceName());
            if (requestDetails.getMyStuffName() != null) {
                actionNameTxt.setText(requestDetails.getMyStuffName());
                actionNameTxt.setVisibility(View.VISIBLE);
            }
            // The bundle line is hidden when there is no bundle name, so a reused view does not
            // keep an old one.
            if (requestDetails.getBundleName() != null) {
                bundleNameTxt.setText(getText(R.string.conditional_questions_header_bundle_name)
                        + " " + requestDetails.getBundleName());
                bundleNameTxt.setVisibility(View.VISIBLE);
            } else {
                bundleNameTxt.setVisibility(View.GONE);
            }
        } else {
            mHeaderLayout.setVisibility(View.VISIBLE);
            mRequestDetailsLayout.setVisibility(View.GONE);

            // Read back under the same literal key that newInstance used to store it.
            String serviceCategoryIconUrl = getArguments().getString("BUNDLE_ICON_URL");

            ImageView serviceImage = (ImageView) v.findViewById(R.id.image);
            TextView serviceNameTxt = (TextView) v.findViewById(R.id.imageLabel);
            TextView myStuffLabel = (TextView) v.findViewById(R.id.imageDescriptionLabel);
            MyitApplication.getInstance().getImageDownloader().load(serviceCategoryIconUrl, serviceImage,
                    R.color.unified_catalog_placeholder_gray, R.drawable.ic_srd);

            if (requestDetails.getMyStuffName() != null) {
                myStuffLabel.setText(requestDetails.getMyStuffName());
                myStuffLabel.setVisibility(View.VISIBLE);
            }
            serviceNameTxt.setText(requestDetails.getServiceName());
        }
    }

    /**
     * Added as a header that cannot be selected, is disabled and is hidden from accessibility, so
     * it shows above the groups without acting as a list row.
     */
    private void addHeader(LayoutInflater inflater, ViewGroup rootView) {
        View header = inflater.inflate(R.layout.conditional_question_request_summary, rootView, false);
        header.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        setUpMyStuff(header);
        header.setEnabled(false);
        mQuestionsView.addHeaderView(header, null, false);
    }

    /**
     * Only the profile activity can be in request-again mode; in the cart this is always false.
     */
    private boolean isRequestAgain() {
        if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            return ((UnifiedCatalogProfileActivity) getActivity()).isRequestAgain();
        } else {
            return false;
        }
    }

    /**
     * initializeQuestions must run before any group is expanded, because it adds the leading page
     * and sets the adapter model. The active page index is one lower than its group. For example,
     * an index of 2 opens group 3. Group 0 is opened when the leading page is the only page or
     * when the requested-for user has changed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeQuestions();
        showTip(0);
        Bundle args = getArguments();

        int index = args.getInt(BUNDLE_ACTIVE_PAGE_INDEX);
        if ((mPages != null && mPages.size() == 1) || hasUserChanged()) {
            mQuestionsView.expandGroup(0);
        } else {
            mQuestionsView.expandGroup(index + 1);
        }
    }

    /**
     * In the cart, a standalone item reports its own flag. A bundle child reports the parent's
     * flag only when it is the bundle's first child, so only the first child's page opens on group
     * 0. The profile activity answers for its own request id.
     */
    public boolean hasUserChanged() {
        boolean hasUserChanged = false;
        if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            hasUserChanged = ((UnifiedCatalogProfileActivity) getActivity()).hasOBOChanged(mRequestId);
        } else if (getActivity() instanceof ShoppingCartActivity) {
            ShoppingCartItem item = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId);
            if (item.getBundleId() == null) {
                hasUserChanged = item.userChanged();
            } else {
                ShoppingCartItem parent = ShoppingCartHolder.getInstance().getParentBundle(item);
                if (mRequestId.equalsIgnoreCase(parent.getShoppingCartBundleItems().get(0).getRequestId())) {
                    hasUserChanged = parent.userChanged();
                }
            }
        }
        return hasUserChanged;
    }

    // resets the flag to false eg: after user hit checkout button in shopping cart.
    // the flag is required so the OBO user picker page is shown on resume
    private void updateUserChanged() {
        if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            ((UnifiedCatalogProfileActivity) getActivity()).setOboHasChanged(false);
        } else if (getActivity() instanceof ShoppingCartActivity) {
            ShoppingCartItem item = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId);
            if (item != null) {
                // For a bundle, the parent and every child are cleared, matching the way the OBO
                // success path marks them all as changed.
                if (item.getBundleId() == null) {
                    item.setUserChanged(false);
                } else {
                    ShoppingCartHolder.getInstance().getParentBundle(item).setUserChanged(false);
                    for (ShoppingCartItem subItem : ShoppingCartHolder.getInstance().getParentBundle(item).getShoppingCartBundleItems()) {
                        subItem.setUserChanged(false);
                    }
                }
            }
        }
    }

    /**
     * onViewCreated, onNextPressed and onPrevPressed open groups directly, and this listener
     * closes the others so only one page is open. The loop bound works because getVisibleItems
     * makes one group for each page in mPages.
     */
    private ExpandableListView.OnGroupExpandListener mGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int groupPosition) {

            //collapse all other groups and leave the group that was clicked alone.
            //this behaviour is not implemented in ExpandableListView in android.
            for (int i = 0; i < mPages.size(); i++) {
                if (i != groupPosition) {
                    mQuestionsView.collapseGroup(i);
                }
            }

        }
    };

    // disable the clicking of group items when there is only one question
    // the category header is visible but not clickable
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true marks the click as handled, so the list does not expand or collapse
            // the group itself.
            return mPages.size() <= 1;
        }
    };

    /**
     * Expects the request id to be in ShoppingCartHolder; this is only called from the cart branch
     * of the alterRequest success callback.
     */
    private String getShoppingCartId() {
        return ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId).getShoppingCartItemId();
    }

    /**
     * Runs only in the shopping cart. A bundle child with no cart item id of its own is saved
     * under its parent's id. The server reply is only logged, because the local cart was already
     * updated before this call.
     */
    private void updateCartOnServer(ShoppingCartItem item, OBOPerson oboPerson) {
        if (getActivity() instanceof ShoppingCartActivity) {
            // update to server
            String cartId = item.getShoppingCartItemId();
            if (cartId == null) {
                cartId = item.getShoppingCartParentId();
            }
            ShoppingCartSbeItemData data = new ShoppingCartSbeItemData(item, oboPerson);
            mDataProvider.updateShoppingCartItem(new DataListener<UpdateCartResponse>() {
                @Override
                public void onSuccess(UpdateCartResponse data) {
                    Log.d(TAG, "updated OBO on server");
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    Log.e(TAG, "error updating OBO on server");
                }
            }, cartId, data);
        }
    }

    /**
     * Sends the single picked user id as an AlterRequest. A bundle request id sends it to the
     * bundle; without one it goes to this request alone. The success handlers then update the host
     * and, in the cart, the items in ShoppingCartHolder.
     */
    private void updateOBOPersonOnServer(final OBOPerson oboPerson) {
        List<String> newUserList = new ArrayList<>();
        newUserList.add(oboPerson.getUserId());
        AlterRequest alterRequest = new AlterRequest(newUserList);

        String bundleId = null;
        final ShoppingCartItem item = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId);
        if (getActivity() instanceof ShoppingCartActivity) {
            bundleId = item.getBundleRequestId();
        } else if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            UnifiedCatalogProfileActivity activity = (UnifiedCatalogProfileActivity) getActivity();
            if (activity.getSbeProfile().isMultiRequestBundle()) {
                // A multi-request bundle in the profile activity takes the bundle request id from
                // the second entry of the multi-request item list.
                bundleId = activity.getMultiRequestItems().get(1).getBundleRequestId();
            }
        }
        if (bundleId != null) {
            mDataProvider.alterBundleRequest(new DataListener<AlterRequestResponse>() {

                @Override
                public void onSuccess(AlterRequestResponse data) {
                    // The second argument tells the listener whether the change applied to a whole
                    // bundle.
                    shoppingCartItemListener.onOBOChanged(oboPerson.getDisplayName(), true);
                    if (mContext.get() instanceof UnifiedCatalogProfileActivity) {
                        ((UnifiedCatalogProfileActivity) mContext.get()).onRequestUpdated(oboPerson);
                    } else if (mContext.get() instanceof ShoppingCartActivity) {
                        ShoppingCartActivity activity = (ShoppingCartActivity) mContext.get();
                        ShoppingCartItem cartItem = item;
                        ShoppingCartItem bundle = ShoppingCartHolder.getInstance().getParentBundle(cartItem);
                        // The new person and the changed flag go on the bundle and every child, so
                        // hasUserChanged and the server update see the same user everywhere in the
                        // bundle.
                        bundle.setOboUser(oboPerson);
                        bundle.setUserChanged(true);
                        for (ShoppingCartItem subItem : bundle.getShoppingCartBundleItems()) {
                            subItem.setOboUser(oboPerson);
                            subItem.setUserChanged(true);
                        }
                        activity.onOboBundleChanged(bundle, mRequestId);
                        updateCartOnServer(cartItem, oboPerson);
                    }
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    handleAlterRequestError(errorCode, oboPerson);
                }
            }, bundleId, alterRequest);
        } else {
            mDataProvider.alterRequest(new DataListener<AlterRequestResponse>() {

                @Override
                public void onSuccess(AlterRequestResponse data) {
                    shoppingCartItemListener.onOBOChanged(oboPerson.getDisplayName(), false);

                    if (oboPerson == null || TextUtils.isEmpty(oboPerson.getUserId())) {
                        return;
                    }
                    if (mContext.get() instanceof UnifiedCatalogProfileActivity) {
                        ((UnifiedCatalogProfileActivity) getActivity()).onRequestUpdated(oboPerson);
                    } else if (mContext.get() instanceof ShoppingCartActivity) {
                        // Does this only when the request has a cart item id, and looks the item
                        // up again by that id to set its OBO user.
                        if (getShoppingCartId() != null) {
                            ShoppingCartActivity activity = (ShoppingCartActivity) mContext.get();
                            ShoppingCartItem cartItem = item;
                            cartItem.setUserChanged(true);
                            ShoppingCartHolder.getInstance().getByCartId(getShoppingCartId()).setOboUser(oboPerson);
                            activity.onSingleOboUpdated(mRequestId);
                            updateCartOnServer(cartItem, oboPerson);
                        }
                    }
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    handleAlterRequestError(errorCode, oboPerson);
                }
            }, mRequestId, alterRequest);
        }
        // Runs as soon as the request is sent, before either callback, so the answer-changed flag
        // is cleared whether or not the change later succeeds.
        resetOneAnswerChanged();
    }


    /**
     * Puts the alert in the content view for the profile activity and in the fragment container
     * otherwise. FORBIDDEN gives a not-entitled message with the person's name, in a bundle or
     * single form; any other code gives the generic failure text. The alert lasts until it is
     * closed, or until a next or previous press hides it.
     */
    private void handleAlterRequestError(ErrorCode errorCode, OBOPerson oboPerson) {
        int containerId = mContext.get() instanceof UnifiedCatalogProfileActivity ? R.id.content_view : R.id.fragment_container;
        if (errorCode == ErrorCode.FORBIDDEN) {
            String error_message = getRequestDetails().getBundleId() != null ?
                    String.format(mContext.get().getString(R.string.conditional_questions_not_entitled_bundle_alert_checkout), oboPerson.getDisplayName()) :
                    String.format(mContext.get().getString(R.string.conditional_questions_not_entitled_alert_checkout), oboPerson.getDisplayName());
            mSituationalAlert = new SituationalAlert((AppCompatActivity) mContext.get(),
                    containerId,
                    R.drawable.situational_alert_error_transition)
                    .addIcon(R.drawable.ic_alert_info)
                    .addDuration(SituationalAlertDuration.INFINITE)
                    .addMessage(error_message)
                    .addActionButton(R.drawable.ic_close_white)
                    .addIcon(R.drawable.ic_alert_error);
            mSituationalAlert.show();
        } else {
            String error_message = String.format(mContext.get().getString(R.string.approval_password_error_internal_failure));
            mSituationalAlert = new SituationalAlert((AppCompatActivity) mContext.get(),
                    containerId,
                    R.drawable.situational_alert_error_transition)
                    .addDuration(SituationalAlertDuration.INFINITE)
                    .addIcon(R.drawable.ic_alert_info)
                    .addMessage(error_message)
                    .addActionButton(R.drawable.ic_close_white)
                    .addIcon(R.drawable.ic_alert_error);
            mSituationalAlert.show();
        }
        Log.e(TAG, "Change request for OBO failed");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one setUpOboPicker uses to start the OBO search activity.
        switch (requestCode) {
            // result of the OBO person search
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Assumes an OK result carries the picked person under the obo_person extra.
                    OBOPerson oboPerson = data.getParcelableExtra("obo_person");
                    updateOBOPersonOnServer(oboPerson);
                }
                break;
            case ACTIVITY_CHOOSE_FILE:
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                // Camera and gallery share ACTIVITY_CHOOSE_FILE. The camera writes to mPhotoURI
                // and may return no data Uri, so that Uri is the fallback. If the result is not
                // OK or both are null, nothing is uploaded.
                if (uri == null) {
                    uri = mPhotoURI;
                }
                // Cleared before the result is checked, so a later gallery pick with no data Uri
                // cannot pick up an old camera Uri.
                mPhotoURI = null;
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    mAttachmentController.startUpload(mAttachmentItem, uri, getContext());
                }
                break;
        }
    }

    /**
     * Remembers the question first, so the upload and the answer that follows are tied to it. If
     * the device has a back or front camera, a dialog offers camera or gallery; otherwise the
     * gallery opens directly.
     */
    public void startChooserActivity(PageItem item) {
        mAttachmentItem = item;
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            View dialogView = inflater.inflate(R.layout.add_attachment_dialog_body, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setTitle(getResources().getString(R.string.add_attachment_title));
            alertDialogBuilder.setNeutralButton(R.string.dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // show() returns the dialog, and the style is applied after it is shown; the button
            // listeners below close this same dialog.
            final AlertDialog dialog = alertDialogBuilder.show();
            StyleUtils.applyBmcStyle(dialog);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog before the permission check starts, so it is not left
                    // behind the permission prompt or the picker.
                    dialog.dismiss();
                    switch (v.getId()) {
                        case R.id.camera:
                            getImageFromCamera();
                            break;
                        case R.id.gallery:
                            getImageFromGallery();
                            break;
                    }
                }
            };
            View galleryButton = dialogView.findViewById(R.id.gallery);
            View cameraButton = dialogView.findViewById(R.id.camera);
            galleryButton.setOnClickListener(clickListener);
            cameraButton.setOnClickListener(clickListener);
        } else {
            getImageFromGallery();
        }
    }

    /**
     * Asks for the camera permissions under request code 301. The grant can arrive after the
     * fragment has left its activity, so the photo is only taken while getActivity() is non-null.
     */
    private void getImageFromCamera() {
        mPermissionsFragment.checkPermissions(301, new PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                if (getActivity() != null) {
                    takePhoto();
                }
            }

            @Override
            public void onPermissionsDenied() {
                PermissionsHelper.showAlert(mPermissionsFragment.getActivity());
            }
        });
    }

    /**
     * Inserts an empty image row first, so the camera has a content Uri to write to and
     * onActivityResult has it as a fallback. If the insert gives null, a toast is shown and the
     * camera is not opened.
     */
    private void takePhoto() {
        ContentValues values = new ContentValues();
        mPhotoURI = getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (mPhotoURI != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoURI);
            startActivityForResult(intent, ACTIVITY_CHOOSE_FILE);
        } else {
            Toast.makeText(getActivity(), R.string.image_file_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as the camera path, using request code 300 and the gallery.
     */
    private void getImageFromGallery() {
        mPermissionsFragment.checkPermissions(300, new PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                if (getActivity() != null) {
                    gotoGallery();
                }
            }

            @Override
            public void onPermissionsDenied() {
                PermissionsHelper.showAlert(mPermissionsFragment.getActivity());
            }
        });
    }

    /**
     * Accepts any MIME type, so the chooser offers files as well as images.
     */
    private void gotoGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_a_file)),
                ACTIVITY_CHOOSE_FILE);
    }

    /**
     * The QuestionCallback comes from the parent fragment if it has one, otherwise from the
     * activity. The activity must also be a ShoppingCartItemListener. If either is missing,
     * attaching throws a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = new WeakReference<>(context);
        if (getParentFragment() instanceof QuestionCallback) {
            mCallback = (QuestionCallback) getParentFragment();
        } else if (context instanceof QuestionCallback) {
            mCallback = (QuestionCallback) context;
        } else {
            throw new ClassCastException("Parent should implement QuestionCallback");
        }

        if (context instanceof ShoppingCartItemListener) {
            shoppingCartItemListener = (ShoppingCartItemListener) context;
        } else {
            throw new ClassCastException("Context must implement ShoppingCartItemListener");
        }
    }

    @Override
    public void onAnswerSelected(PageItem item, QuestionAnswer questionAnswer) {
        // Skips submitting a required question whose first answer is empty or only whitespace. For
        // example, a required item answered with a single space is not sent, but the same answer
        // to an optional item is. In both cases the answer is marked as changed.
        if (!(item.isRequired() && questionAnswer.answers.size() > 0
                && StringUtils.isWhitespace(questionAnswer.answers.get(0)))) {
            questionAnswer.questionnaireId = mQuestionnaireId;
            questionAnswer.serviceRequestId = mRequestId;
            mSubmissionController.submit(item, questionAnswer, mRequestId);
        }
        saveAnswerChanged();
    }

    /**
     * No whitespace check here; the controller gets the TextInputLayout to show any error on it.
     */
    @Override
    public void onAnswerSelectedWithErrorUI(PageItem item, QuestionAnswer questionAnswer, TextInputLayout errorText) {
        questionAnswer.questionnaireId = mQuestionnaireId;
        questionAnswer.serviceRequestId = mRequestId;
        mSubmissionController.submit(item, questionAnswer, mRequestId, errorText);
        saveAnswerChanged();
    }

    /**
     * Only touches items that have a default answer, setting it to an empty string.
     */
    @Override
    public void onAnswerCleared(PageItem item) {
        if (TextUtils.isEmpty(item.getDefaultAnswer())) {
            return;
        }
        item.setDefaultAnswer("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_EXPANDED, mExpanded);
    }

    /**
     * Checks this fragment's flag first, then the host's. In the cart, a bundle child reports its
     * parent bundle's flag, as saveAnswerChanged sets it.
     */
    private boolean hasAnswerChanged() {
        if (mAtLeastOneAnswerSelected) {
            return mAtLeastOneAnswerSelected;
        } else if (mContext.get() instanceof UnifiedCatalogProfileActivity) {
            return ((UnifiedCatalogProfileActivity) mContext.get()).isAnswerChanged();
        } else if (mContext.get() instanceof ShoppingCartActivity) {
            ShoppingCartItem item = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId);
            if (item.getBundleRequestId() != null) {
                return ShoppingCartHolder.getInstance().getParentBundle(item).answerChanged();
            }
            return item.answerChanged();
        }
        return false;
    }

    /**
     * Clears the flag in the same place saveAnswerChanged sets it: the profile activity, the
     * parent bundle, or the standalone cart item.
     */
    private void resetOneAnswerChanged() {
        if (mContext.get() instanceof UnifiedCatalogProfileActivity) {
            ((UnifiedCatalogProfileActivity) mContext.get()).setAnswerChanged(false);
        } else if (mContext.get() instanceof ShoppingCartActivity) {
            ShoppingCartItem item = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId);
            if(item.getBundleRequestId()!=null){
                ShoppingCartHolder.getInstance().getParentBundle(item).setAnswerChanged(false);
            }else{
                item.setAnswerChanged(false);
            }
        }
    }

    /**
     * Only the profile activity's SBE profile can mark a quick request.
     */
    private boolean isQuickRequest() {
        if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            return ((UnifiedCatalogProfileActivity) getActivity()).getSbeProfile().isQuickRequest();
        }
        return false;
    }

    /**
     * In the cart, a request id with no item only sets the local flag.
     */
    private void saveAnswerChanged() {
        mAtLeastOneAnswerSelected = true;
        if (mContext.get() instanceof UnifiedCatalogProfileActivity) {
            ((UnifiedCatalogProfileActivity) mContext.get()).setAnswerChanged(true);
        } else if (mContext.get() instanceof ShoppingCartActivity) {
            ShoppingCartItem item = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId);
            if (item != null) {
                if (item.getBundleRequestId() != null) {
                    ShoppingCartHolder.getInstance().getParentBundle(item).setAnswerChanged(true);
                } else {
                    item.setAnswerChanged(true);
                }
            }
        }
    }

    /**
     * Each map key is a question id, and its actions are applied in list order; action types other
     * than these three are ignored.
     */
    private void updateQuestion(Map<String, List<QuestionAnswerAction>> actions) {
        for (Map.Entry<String, List<QuestionAnswerAction>> actionsEntry : actions.entrySet()) {
            for (QuestionAnswerAction action : actionsEntry.getValue()) {
                switch (action.getType()) {
                    case OPTIONS_CHANGE:
                        onActionOptionsChange(actionsEntry.getKey(), action);
                        break;
                    case VISIBILITY_CHANGE:
                        onActionVisibilityChange(actionsEntry.getKey(), action);
                        break;
                    case ANSWER_CHANGE:
                        onActionAnswerChange(actionsEntry.getKey(), action);
                        break;
                }
            }
        }
    }

    /**
     * Sets both the default answer list and its first entry. A null or empty list leaves the item
     * as it was, but the adapter is still refreshed.
     */
    private void onActionAnswerChange(String questionId, QuestionAnswerAction action) {
        PageItem item = getItem(questionId);
        if (item == null) {
            return;
        }
        if (action.getAnswers() != null && action.getAnswers().size() > 0) {
            item.setDefaultAnswers(action.getAnswers());
            item.setDefaultAnswer(action.getAnswers().get(0));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onActionOptionsChange(String questionId, QuestionAnswerAction action) {
        PageItem item = getItem(questionId);
        if (item == null) {
            return;
        }
        item.setOptions(action.getOptions());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A notify is not enough here: hidden items are left out of the adapter's page copies, so the
     * model is rebuilt from mPages.
     */
    private void onActionVisibilityChange(String questionId, QuestionAnswerAction action) {
        PageItem item = getItem(questionId);
        if (item == null) {
            return;
        }

        item.setVisible(action.isVisible());
        List<Page> visibleList = getVisibleItems();
        mAdapter.setModel(visibleList);
    }

    /**
     * Searches every page, including the leading one. The first item with a matching non-empty id
     * wins, and null means no page has it.
     */
    private PageItem getItem(String questionId) {
        for (Page page : mPages) {
            for (PageItem item : page.getPageItems()) {
                if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(questionId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Each page is copied and given its own filtered item list, so mPages keeps its hidden items
     * and a later visibility action can show them again. Pages with no visible items are still
     * kept, so group positions stay equal to page indexes.
     */
    private List<Page> getVisibleItems() {
        List<Page> visibleList = new ArrayList<>();
        for (Page page : mPages) {
            Page visiblePage = new Page(page);
            List<PageItem> items = new ArrayList<>(page.getPageItems());
            for (Iterator<PageItem> iterator = items.iterator(); iterator.hasNext(); ) {
                if (!iterator.next().isVisible()) {
                    iterator.remove();
                }
            }
            visiblePage.setPageItems(items);
            visibleList.add(visiblePage);
        }
        return visibleList;
    }

    /**
     * Adds the leading page only when the first page is not already one of the two fixed ids, so a
     * second call after the view is recreated does not add another. Missing or unavailable request
     * details give the unavailable page; otherwise the summary page is added with its title.
     */
    private void initializeQuestions() {
        if (CollectionUtils.isEmpty(mPages) || (!mPages.get(0).getId().equals("RequestSummary456") &&
                !mPages.get(0).getId().equals("UnavailablePage987"))) {
            if (getRequestDetails() == null || !getRequestDetails().isAvalable()) {
                mPages.add(0, new Page("UnavailablePage987", null));
            } else {
                mPages.add(0, new Page("RequestSummary456",
                        getString(R.string.conditional_questions_header_request_summary)));
            }
        }

        List<Page> visibleList = getVisibleItems();
        mAdapter.setModel(visibleList);
    }

    /**
     * Takes a question-page index and adds one for the leading page. For example, showTip(0) reads
     * the prefilled count of mPages[1]. The tip is hidden when it was already shown, when the
     * index is out of range or when the count is 0.
     */
    private void showTip(int groupIndex) {
        int index = groupIndex + 1;
        if (CollectionUtils.isEmpty(mPages) || mTipShown) {
            mTip.hide();
        } else if (index < 0 || index >= mPages.size()) {
            mTip.hide();
        } else {
            int count = mPages.get(index).getPrefilledAnswersCount();
            if (count > 0) {
                // The count is put into the format string, and the result is shown as HTML.
                String tip = String.format(getActivity().getString(R.string.prefill_questions_tip), count);
                mTip.setMessage(Html.fromHtml(tip));
                mTip.show();
                mTipShown = true;
            } else {
                mTip.hide();
            }
        }
    }

    private View.OnClickListener mTipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPrefillAlert();
        }
    };

    /**
     * A plain cancelable dialog explaining prefilled answers, with one close button.
     */
    private void showPrefillAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);

        builder.setTitle(R.string.prefill_alert_title);
        builder.setMessage(R.string.prefill_alert_message);

        builder.setNegativeButton(R.string.cd_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    @Override
    public void onAttachmentUpdated() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps the uploaded file references as the answer to the question picked in
     * startChooserActivity. That item is submitted, and the answer is marked as changed just as
     * for a typed answer.
     */
    @Override
    public void onAttachmentUploaded(String questionId, List<String> answers) {
        QuestionAnswer qa = new QuestionAnswer();
        qa.questionId = questionId;
        qa.answers = answers;
        qa.questionnaireId = mQuestionnaireId;
        qa.serviceRequestId = mRequestId;
        mSubmissionController.submit(mAttachmentItem, qa, mRequestId);
        mAdapter.notifyDataSetChanged();
        saveAnswerChanged();
    }

    @Override
    public void onAttachmentUploadFailed(String message) {
        Log.e(TAG, "failed to upload file");
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The parent callback hears about the answer first. Then any returned actions change the page
     * items, and the adapter redraws the submitted question.
     */
    @Override
    public void onQuestionSubmitted(PageItem question, Map<String, List<QuestionAnswerAction>> actions) {
        mCallback.onQuestionAnswered();

        if (actions.size() > 0) {
            updateQuestion(actions);
        }

        mAdapter.update(question);
    }

    /**
     * A text field that already has an error description only needs its next buttons updated. In
     * any other case the whole list is refreshed on the UI thread, and only while the fragment is
     * added, since getActivity() is needed.
     */
    @Override
    public void onQuestionSubmitFailed(final PageItem question) {
        if (question != null && question.getType() == PageItemTypeEnum.TEXT_FIELD
                && !TextUtils.isEmpty(question.getErrorDescription())) {
            mAdapter.refreshNextButtons();
        } else {
            if (isAdded()) {
                getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
            }
        }
    }

    /**
     * Opens the next group unless this is the last one. For example, with 4 groups, pressing next
     * on group 1 opens group 2, and showTip(1) reads the prefilled count of page 2. The
     * user-changed flag is cleared before the parent callback is told.
     */
    @Override
    public void onNextPressed(int groupIndex) {
        int index;
        if (groupIndex < mPages.size() - 1) {
            index = groupIndex + 1;
            mQuestionsView.expandGroup(index);
        } else {
            index = groupIndex;
        }
        updateUserChanged();
        showTip(index - 1);

        // clear situational alert
        if (mSituationalAlert != null) {
            mSituationalAlert.hide();
        }

        mCallback.onNextPressed(groupIndex);
    }


    /**
     * On group 0 the index stays 0, so showTip(-1) reads the count of the leading page.
     */
    @Override
    public void onPrevPressed(int groupIndex) {
        // clear situational alert
        if (mSituationalAlert != null) {
            mSituationalAlert.hide();
        }

        int index;
        if (groupIndex > 0) {
            index = groupIndex - 1;
            mQuestionsView.expandGroup(index);
        } else {
            index = groupIndex;
        }

        showTip(index - 1);
        mCallback.onPrevPressed(groupIndex);
    }


    /**
     * In the profile activity, the count is the multi-request item list size minus one and the
     * position comes from the arguments. For example, 4 entries show as 3 items. In the cart, the
     * position is found by identity among the parent's children; an item that is not found gets a
     * position equal to the count. Nothing is shown without a count, a bundle name and a summary
     * view.
     */
    public void showBundleItemIndex() {
        int index = 0;
        int count = 0;
        String bundleName = null;
        if (getActivity() instanceof UnifiedCatalogProfileActivity) {
            UnifiedCatalogProfileActivity activity = (UnifiedCatalogProfileActivity) getActivity();
            if (activity.getSbeProfile().isMultiRequestBundle()) {
                index = mBundleItemIndex;
                count = activity.getMultiRequestItems().size() - 1;
                bundleName = activity.getSbeProfile().getName();
            }
        } else if (getActivity() instanceof ShoppingCartActivity) {
            ShoppingCartItem item = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId);
            ShoppingCartItem parent = ShoppingCartHolder.getInstance().getParentBundle(item);
            if (parent != null) {
                List<SbeShoppingCartItem> childs = parent.getShoppingCartBundleItems();
                count = childs.size();
                for (SbeShoppingCartItem child : childs) {
                    if (child == item) {
                        break;
                    }
                    index++;
                }
                bundleName = item.getParentBundleName();
            }
        }
        if (count > 0 && bundleName != null && mRequestSummaryView != null) {
            mRequestSummaryView.showBundleItemIndex(bundleName, count, index);
        }
    }

    /**
     * Copies the cart item's quantity into the request details before both pickers are redrawn
     * from them.
     */
    public void updateRequestHeader(ShoppingCartItem item) {
        getRequestDetails().setUserSelectedQuantity(item.getUserSelectedQuantity());
        setUpQtyPicker();
        setUpOboPicker();
    }

    /**
     * In the cart, the name comes from the item's OBO user, with the literal "Name" when there is
     * none; other hosts use the request details. Changing the person needs the OBO privilege and
     * is blocked in request-again mode and while impersonating. Without the privilege, the view
     * gets a null listener.
     */
    private void setUpOboPicker() {
        String requestForName;
        if (getActivity() instanceof ShoppingCartActivity) {
            ShoppingCartItem item = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId);
            requestForName = item.getOboUser() != null ? item.getOboUser().getDisplayName() : "Name";
        } else {
            requestForName = getRequestDetails().getRequestFor();
        }

        final OBOPerson oboPerson = new OBOPerson();
        oboPerson.setFullName(requestForName);

        boolean hasChangeUserPrivilege = false;
        hasChangeUserPrivilege = MyitApplication.getPreferencesManager().hasOboPrivileges();
        if (isRequestAgain()) {
            hasChangeUserPrivilege = false;
        }
        // changing the requested-for user is disabled while impersonating
        if (MyitApplication.getPreferencesManager().isImpersonationOn()) {
            hasChangeUserPrivilege = false;
        }

        View.OnTouchListener clickListener = null;
        if (hasChangeUserPrivilege) {
            clickListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Intent intent = new Intent(getActivity(), ImpersonationOBOSearchActivity.class);
                    intent.putExtra("obo_myself_data", oboPerson);
                    // The request details go to the search screen only when some answer has
                    // changed.
                    if (hasAnswerChanged()) {
                        intent.putExtra("REQUEST_DETAILS_FROM_SUMMARY", getRequestDetails());
                    }
                    startActivityForResult(intent, 2);
                    // Returns false so the touch is not consumed.
                    return false;
                }
            };
        }
        if (mRequestSummaryView != null) {
            mRequestSummaryView.changeObo(oboPerson, clickListener);
        }
    }

    /**
     * Does nothing when the request has no quantity info. A quantity that cannot be changed, or
     * request-again mode, gives a null listener. Otherwise the tap opens the host's sliding panel
     * with this fragment as the callback. In the cart, a bundle item shows the cart item's own
     * selected quantity.
     */
    private void setUpQtyPicker() {
        RequestDetails requestDetails = getRequestDetails();

        long qty = requestDetails.getUserSelectedQuantity();
        View.OnClickListener clickListener = null;
        if (requestDetails.getQuantity() != null) {
            if (!requestDetails.getQuantity().isChangeable() || isRequestAgain()) {
                clickListener = null;
            } else {
                if (getActivity() instanceof UnifiedCatalogProfileActivity) {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnifiedCatalogProfileActivity activity = (UnifiedCatalogProfileActivity) getActivity();
                            activity.setRequestDetailsCallback(ConditionalQuestionFragment.this);
                            activity.addQtyButton();
                            activity.getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    };
                } else if (getActivity() instanceof ShoppingCartActivity) {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShoppingCartActivity activity = (ShoppingCartActivity) getActivity();
                            activity.setRequestDetailsCallback(ConditionalQuestionFragment.this);
                            activity.setQtyListForIndex(mRequestId);
                            activity.getPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    };
                    // qty for bundle item
                    if (requestDetails.getBundleId() != null) {
                        long bundleQty = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId).getUserSelectedQuantity();
                        qty = bundleQty;
                    }
                }
            }
            if (mRequestSummaryView != null) {
                mRequestSummaryView.setupQuantity(qty, getBundleItemQuantity(requestDetails), clickListener);
            }
        }
    }

    /**
     * Returns -1 when the request is not in a bundle or no bundle quantity is found. In the
     * profile activity it is matched by request id, ignoring case, among the multi-request items;
     * elsewhere it comes from the cart item.
     */
    private long getBundleItemQuantity(RequestDetails details) {
        long bundleItemQty = -1;
        if (details.getBundleId() != null) {
            // multi-request item
            if (mContext.get() instanceof UnifiedCatalogProfileActivity) {
                UnifiedCatalogProfileActivity activity = (UnifiedCatalogProfileActivity) mContext.get();
                if (activity.getSbeProfile().isMultiRequestBundle()) {
                    for (ShoppingCartItem item : activity.getMultiRequestItems()) {
                        if (item.getBundleQuantity() != null && item.getRequestId() != null &&
                                mRequestId.equalsIgnoreCase(item.getRequestId())) {
                            bundleItemQty = item.getBundleQuantity().getBundleItemQuantity();
                            break;
                        }
                    }
                }
                // shopping cart item
            } else {
                ShoppingCartItem item = ShoppingCartHolder.getInstance().getItemByRequestId(mRequestId);
                if (item!=null && item.getBundleQuantity() != null) {
                    bundleItemQty = item.getBundleQuantity().getBundleItemQuantity();
                }
            }
        }
        return bundleItemQty;
    }

    public void setupRequestSummary(@NonNull RequestSummaryView requestSummaryView) {
        boolean hasChangeUserPrivilege = (MyitApplication.getPreferencesManager().hasOboPrivileges() && !isRequestAgain());
        // Treated as not editable when the details or their quantity info are missing.
        boolean isQtyEditable = getRequestDetails() == null || getRequestDetails().getQuantity() == null ? false : getRequestDetails().getQuantity().isChangeable();
        // if there are no questions and if the user has only a summary page to go to, navigate to next page
        // (only on the shown page of a checkout pager, which also lays out the pages beside it)
        Fragment checkoutPage = getParentFragment() != null ? getParentFragment().getParentFragment() : null;
        boolean isShownPage = checkoutPage == null || checkoutPage.getUserVisibleHint();
        // mPages.size() of 1 or less means only the leading page exists, so there are no questions
        // to answer.
        if(!hasChangeUserPrivilege && !isQtyEditable && !isQuickRequest() && getActivity() instanceof UnifiedCatalogProfileActivity && mPages.size()<=1 && isShownPage) {
            mCallback.onNextPressed(0);
        }
        // Set before the pickers are set up, because they write to the view only when this field
        // is non-null.
        mRequestSummaryView = requestSummaryView;
        mRequestSummaryView.setupRequestDetails(getRequestDetails());
        mRequestSummaryView.setupCost(getSBEProfile());
        showBundleItemIndex();
        setUpOboPicker();
        setUpQtyPicker();
    }


    /**
     * The change comes back from the host's quantity panel, and the view update is posted through
     * runOnUiThread.
     */
    @Override
    public void onQtyChanged(long value) {
        if (mRequestSummaryView != null) {
            getActivity().runOnUiThread(() ->
                    mRequestSummaryView.changeQuantity(value)
            );
        }

    }

    /**
     * As the adapter's QuestionCallback the fragment takes this call but does nothing with it; the
     * parent hears about answers from onQuestionSubmitted instead.
     */
    @Override
    public void onQuestionAnswered() {

    }
}
