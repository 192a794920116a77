/*
 * Shows the unified catalog shopping cart as a fragment inside a host activity and keeps its list,
 * totals, empty state and request button in step with ShoppingCartHolder and the server. init
 * copies the holder's items into mCartItems, and the adapter, edit helper, totals and button
 * checks all read that one list. Quantity changes run from a row tap through a sliding panel of
 * choices, then to updateRequestOnServer, which alters the request and PUTs the cart entry before
 * refreshing the UI. OBO person changes and cart comments go through activities started for a
 * result, and onActivityResult finishes them. Each time the fragment resumes it re-checks item
 * availability and reloads the list from the holder.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ImpersonationOBOSearchActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.errorprovider.ErrorProviderFactory;
import com.zaldetra.myit.data.model.request.AlterRequest;
import com.zaldetra.myit.data.model.response.AlterRequestResponse;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.ProfilePrice;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCart;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartSbeItemData;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.UpdateCartResponse;
import com.zaldetra.myit.unifiedcatalog.activity.ShoppingCartCommentActivity;
import com.zaldetra.myit.unifiedcatalog.adapter.QtyAdapter;
import com.zaldetra.myit.unifiedcatalog.interfaces.IShoppingCartListAdapter;
import com.zaldetra.myit.unifiedcatalog.interfaces.RequestDetailsListener;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout.ShoppingCartItemFragment;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.confirmation.ShoppingCartRequestHelper;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import com.zaldetra.myit.unifiedcatalog.utils.UnavailableController;
import com.zaldetra.myit.unifiedcatalog.view.GifView;
import com.zaldetra.myit.util.ListViewEditHelper;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.PriceUtils;
import com.zaldetra.myit.util.analaytics.MyITGroupAnalytics;
import com.zaldetra.myit.util.analaytics.eventhandler.ShoppingCartEvent;
import com.zaldetra.myit.vo.OBOPerson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends Fragment implements IShoppingCartListAdapter{
    /**
     * Request code for the comment editor; it is told apart from the OBO search, which uses the
     * literal code 2.
     */
    private static final int SHOPPING_CART_COMMENT = 7;
    private static final String LOG_TAG = ShoppingCartFragment.class.getSimpleName();
    private static final String BUNDLE_OBO_PERSON = "BUNDLE_OBO_PERSON";
    /**
     * Relative GIF sizes passed to GifView; getGifCartSize picks 15 in landscape and 50 otherwise.
     */
    private static final int SHOPPING_CART_RELATIVE_LANDSCAPE_SIZE = 15;
    private static final int SHOPPING_CART_RELATIVE_SIZE = 50;

    private static final String TAG = "ShoppingCartFragment";
    private static final String SHOPPING_CART_GIF_PATH = "file:///android_asset/gif/cart_gif.gif";

    /**
     * The host activity must implement this interface: it is told when the user starts a request
     * and when a cart comment has been saved.
     */
    public interface OnBeginRequestListener {
        void onBeginRequestClicked();
        void onShoppingCartCommentSaved(String comment);
    }

    public static ShoppingCartFragment newInstance() {
        return new ShoppingCartFragment();
    }
    private OnBeginRequestListener mOnBeginRequestListener;

    private Button mBeginRequestButton;
    private Button mCloseButton;
    private LinearLayout mAddDescriptionLayout;
    private LinearLayout mCommentDescriptionContainer;
    private TextView mCommentDescription;
    private ListView mCartListView;
    private TextView mYourItemsTextView;
    private LinearLayout mEmptyView;

    private LinearLayout mPriceContainer;
    private ShoppingCartListAdapter mCartListAdapter;
    private DataProvider mDataProvider;
    /**
     * This list is shared. It is handed to the adapter and the edit helper, and the totals, button
     * checks and availability checks all read it.
     */
    private List<ShoppingCartItem> mCartItems = new ArrayList<>();
    /**
     * The signed-in user as an OBO person, used as the default for an item's OBO search; it is
     * saved in the instance state so recreation does not fetch it again.
     */
    private OBOPerson mOboMyself;
    /**
     * Holds the item whose OBO person is being picked, from the row click until the search result
     * has been applied in updateOboOnServer.
     */
    private ShoppingCartItem mTempCartItemOboPending;
    private ListViewEditHelper<ShoppingCartItem> mListViewEditHelper;
    private MenuItem mEditMenuItem;
    private RequestDetailsListener mRequestDetailsCallback;
    private QtyAdapter mQtyAdapter;
    private TextView mCancelQtyTextView;
    private ListView mQTYListView;
    private SlidingUpPanelLayout mPanelLayout;
    /**
     * Written by updateRequestOnServer: the quantity sent in the alter request and the cart id for
     * that item, bundle-parent aware.
     */
    private long mQuantityValue;
    private IShoppingCartListAdapter mIShoppingCartListAdapter;
    private View mFooterView;
    private View mSaveForLaterNotification;
    private SituationalAlert mSituationalAlert;
    private TextView mTvRecurringCost;
    private TextView mTvOneTimeCost;
    private TextView mTvTotalItems;
    private View mTotalCostView;
    private String mCartId;

    /**
     * The data provider is made once, at construction, so every server call in this fragment goes
     * through the same instance.
     */
    public ShoppingCartFragment() {
        mDataProvider = DataProviderFactory.create();
    }

    /**
     * Attaching to an activity that does not implement OnBeginRequestListener throws, so the
     * listener is set from attach to detach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnBeginRequestListener) {
            mOnBeginRequestListener = (OnBeginRequestListener) activity;
        } else {
            throw new ClassCastException("Activity must implement OnSubmitListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnBeginRequestListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The save-for-later footer is inflated with no parent; it joins the cart list only later,
        // through addFooter.
        LayoutInflater inflaterSaveForLaterNotification = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = inflaterSaveForLaterNotification.inflate(R.layout.save_for_later_notification, null, false);
        return inflater.inflate(R.layout.fragment_unified_catalog_shopping_cart, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_OBO_PERSON, mOboMyself);
    }

    /**
     * The quantity panel, its list and its cancel text are looked up in the activity's layout, not
     * in this view, so the host layout must contain them.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setHasOptionsMenu(true);

        // This must be set before init, because init passes it to the adapter as the row callback.
        mIShoppingCartListAdapter = this;
        mPanelLayout = (SlidingUpPanelLayout) getActivity().findViewById(R.id.sliding_layout);
        mQTYListView = (ListView) getActivity().findViewById(R.id.panelOptionListView);
        mCancelQtyTextView = (TextView) getActivity().findViewById(R.id.cancelTextView);
        mCartListView = (ListView) v.findViewById(R.id.cart_list);
        mBeginRequestButton = (Button) v.findViewById(R.id.cart_begin_request);
        mAddDescriptionLayout = (LinearLayout) v.findViewById(R.id.add_description_layout);
        mCommentDescription = (TextView) v.findViewById(R.id.comment_description);
        mCommentDescriptionContainer = (LinearLayout) v.findViewById(R.id.comment_description_container);
        mYourItemsTextView = (TextView) v.findViewById(R.id.your_items_text_view);
        mEmptyView = ((LinearLayout) v.findViewById(R.id.empty_view));
        mCloseButton = ((Button) v.findViewById(R.id.close_button_bottom));
        mSaveForLaterNotification = v.findViewById(R.id.save_for_later_notification);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();
            }
        });
        mTvTotalItems = (TextView) v.findViewById(R.id.tv_totalitems);
        mTvOneTimeCost = (TextView) v.findViewById(R.id.tv_one_time_cost);
        mTvRecurringCost = (TextView) v.findViewById(R.id.tv_recurring_cost);
        mTotalCostView = v.findViewById(R.id.top_bar);
        mPriceContainer = (LinearLayout) v.findViewById(R.id.price_container);
        // init runs after every view is found, since it reads almost all of them; the OBO lookup
        // comes after, so a restored person avoids a server call.
        init();

        if (savedInstanceState != null) {
            mOboMyself = savedInstanceState.getParcelable(BUNDLE_OBO_PERSON);
        }
        if (mOboMyself == null) {
            fetchOboMyselfUser();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.shopping_cart_fragment_menu, menu);

        mEditMenuItem = menu.findItem(R.id.menu_shopping_cart_edit);
        if (ShoppingCartHolder.getInstance().getAll().size() == 0) {
            mEditMenuItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Edit mode is run by ListViewEditHelper; its start, remove and finish events come back to the
     * listener set in init.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_shopping_cart_edit:
                mListViewEditHelper.startEditMode();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches between the list layout and the empty layout. The save-for-later check starts first
     * but answers later, so on an empty cart the footer is also removed here right away.
     */
    private void refreshEmptyUi(boolean isEmpty) {
        refreshSaveForLaterNotification(isEmpty);

        if (isEmpty) {
            removeFooter(mFooterView);

            showYourItems(false);
            showEmptyView(true);
            showDescription(false);
        } else {
            showYourItems(true);
            showEmptyView(false);
        }
    }

    private void refreshSaveForLaterNotification(final boolean isCardEmpty) {
        mDataProvider.shoppingCarts(new DataListener<ShoppingCart[]>() {
            @Override
            public void onSuccess(ShoppingCart[] shoppingCarts) {
                // The carts answer arrives later, so it is dropped if the activity is gone or
                // closing.
                if (getActivity() == null || getActivity().isFinishing()
                        || getActivity().isDestroyed()) {
                    return;
                }
                // Looks for a non-default (saved for later) cart that still holds items
                boolean atLeastOneNonEmpty = false;
                for (ShoppingCart shoppingCart : shoppingCarts) {
                    if (!shoppingCart.isDefaultValue() && shoppingCart.getItems().size() > 0) {
                        atLeastOneNonEmpty = true;
                        break;
                    }
                }
                // The banner shows only when this cart is empty and a saved cart has items; a
                // non-empty cart shows the footer in the list instead. With saved items and an
                // empty cart: visibility is VISIBLE and the footer is removed.
                int visibility = (!isCardEmpty || !atLeastOneNonEmpty) ? View.GONE : View.VISIBLE;
                mSaveForLaterNotification.setVisibility(visibility);
                if (atLeastOneNonEmpty && !isCardEmpty) {
                    addFooter(mFooterView);
                } else {
                    removeFooter(mFooterView);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.e(LOG_TAG, "Can't receive shopping carts");

                removeFooter(mFooterView);
                mSaveForLaterNotification.setVisibility(View.GONE);
            }
        });
    }

    private void addFooter(View footer) {
        // This can run from an async callback, so the list may be missing; the count check keeps
        // the footer from being added more than once.
        if (mCartListView == null) {
            return;
        }
        if (mCartListView.getFooterViewsCount() < 1) {
            mCartListView.addFooterView(footer);
        }
    }

    /**
     * Returns true only when a footer was present and the list reported removing it; with no list
     * or no footers it returns false.
     */
    private boolean removeFooter(View footer) {
        if (mCartListView == null) {
            return false;
        }
        boolean result = false;
        if (mCartListView.getFooterViewsCount() > 0) {
            result = mCartListView.removeFooterView(footer);
        }
        return result;
    }

    /**
     * The back stack listener is registered only while resumed, and the cart is synced each time
     * the fragment returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
        syncAndUpdateCart();
    }

    @Override
    public void onPause() {
        super.onPause();
        getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
    }

    /**
     * Any back stack change, such as returning from an item fragment, reloads the rows from the
     * holder.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    updateItems();
                }
            };

    /**
     * The adapter is emptied and refilled from ShoppingCartHolder. If any item in mCartItems is
     * unavailable, an alert with the count is shown and the description and "your items" label are
     * hidden.
     */
    private void updateItems() {
        List<ShoppingCartItem> updatedItems = ShoppingCartHolder.getInstance().getAll();
        mCartListAdapter.clear();
        mCartListAdapter.addAll(updatedItems);
        mCartListAdapter.notifyDataSetChanged();

        if (unavailableItems().size() > 0) {
            UnavailableController.cartItemsUnavailable(getContext(), getAlertMessage(unavailableItems().size()));
            mAddDescriptionLayout.setVisibility(View.GONE);
            mYourItemsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks singular or plural text by count. For example 0 gives an empty string, 1 gives the
     * single-item alert, and 3 gives the plural alert formatted with 3.
     */
    private String getAlertMessage(int itemsCount) {
        String message = "";

        if (itemsCount > 0) {
            if (itemsCount == 1) {
                message = getString(R.string.cart_item_unavailable_alert);
            } else {
                message = String.format(getString(R.string.cart_items_unavailable_alert), itemsCount);
            }
        }

        return message;
    }

    /**
     * The steps run in order: the panel is set up, the holder's items are copied into mCartItems,
     * then the empty state, totals and button status are worked out from that copy, and only then
     * are the adapter and edit helper built on it.
     */
    private void init() {
        initPanelLayout();

        final List<ShoppingCartItem> items = ShoppingCartHolder.getInstance().getAll();
        mCartItems.clear();
        mCartItems.addAll(items);

        refreshEmptyUi(mCartItems.isEmpty());

        showTotalCost();

        updateButtonRequestStatus();

        mCartListAdapter = new ShoppingCartListAdapter(getActivity(), mCartItems);
        mCartListAdapter.setInterface(mIShoppingCartListAdapter);
        mCartListView.setAdapter(mCartListAdapter);
        // The helper works on the same mCartItems list, and its action-mode menu supplies the
        // remove and select-all item ids.
        mListViewEditHelper = new ListViewEditHelper<>(mCartListView,
                                                       mCartItems,
                                                       R.menu.shopping_cart_activity_action_mode_menu,
                                                       R.id.menu_shopping_cart_remove,
                                                       R.id.menu_shopping_cart_select_all);
        mListViewEditHelper.setListener(new ListViewEditHelper.OnEditListener<ShoppingCartItem>() {
            @Override
            public void onEditStarted() {
                // While editing, the begin button is disabled, so a request cannot start
                // mid-selection.
                mCartListAdapter.setEditMode(true);

                mBeginRequestButton.setEnabled(false);
            }

            @Override
            public void onRemoveButtonPressed(final List<ShoppingCartItem> removedItems) {
                // Removal goes to the server first, then totals, button state and the empty layout
                // are recomputed from the current mCartItems.
                removeItemsOnServer(removedItems);
                showTotalCost();
                updateButtonRequestStatus();

                refreshEmptyUi(mCartItems.isEmpty());
            }

            @Override
            public void onEditFinished() {
                mCartListAdapter.setEditMode(false);

                // This first enables the button whenever items remain; updateButtonRequestStatus
                // then applies the stricter quantity, availability and multi-request checks.
                mBeginRequestButton.setEnabled(!mCartItems.isEmpty());

                mEditMenuItem.setVisible(!mCartItems.isEmpty());

                showTotalCost();
                updateButtonRequestStatus();

                refreshEmptyUi(mCartItems.isEmpty());
            }
        });

        mBeginRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens if the fragment has been detached; otherwise the host is told
                // first and the analytics event is logged after.
                if (mOnBeginRequestListener != null) {
                    mOnBeginRequestListener.onBeginRequestClicked();
                    ShoppingCartEvent shoppingCartEvent = new ShoppingCartEvent(
                            ShoppingCartEvent.EventTypeEnum.BEGIN_REQUEST);
                    MyITGroupAnalytics.getInstance(getActivity().getApplication(), getActivity()).
                            logEvent(shoppingCartEvent.getEventName());
                }
            }
        });

        refreshShoppingCartDescription();

        // The comment row and the add-description row open the same editor, which gets the current
        // text and returns through onActivityResult with SHOPPING_CART_COMMENT.
        View.OnClickListener goToDescriptionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent commentIntent = new Intent(getActivity(), ShoppingCartCommentActivity.class);
                commentIntent.putExtra("ShoppingCartComment",
                        mCommentDescription.getText().toString());
                startActivityForResult(commentIntent, SHOPPING_CART_COMMENT);
            }
        };
        mCommentDescriptionContainer.setOnClickListener(goToDescriptionListener);
        mAddDescriptionLayout.setOnClickListener(goToDescriptionListener);

        GifView emptyViewImage = (GifView)mEmptyView.findViewById(R.id.gifView);
        // The GIF size depends on orientation, and the overview and wide viewport settings let the
        // asset scale to fit.
        emptyViewImage.setGifAssetPath(SHOPPING_CART_GIF_PATH, getGifCartSize());
        emptyViewImage.getSettings().setLoadWithOverviewMode(true);
        emptyViewImage.getSettings().setUseWideViewPort(true);

        mCartListAdapter.setOboChangeListener(new ShoppingCartListAdapter.OnOboChangeListener() {
            @Override
            public void onOboChangeClicked(final ShoppingCartItem cartItem) {
                mTempCartItemOboPending = cartItem;
                OBOPerson oboMyself = mTempCartItemOboPending.getOboUser() != null
                        ? mTempCartItemOboPending.getOboUser()
                        : mOboMyself;

                // Request code 2: OBO person search
                final Intent intent = new Intent(getActivity(), ImpersonationOBOSearchActivity.class);
                intent.putExtra("obo_myself_data", oboMyself);
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Picks one of three states: no items hides both description rows, a null or empty title shows
     * the add prompt, and any other title shows the comment row. Newlines become spaces, so "a\nb"
     * is shown as "a b".
     */
    public void refreshShoppingCartDescription() {
        String comment = ShoppingCartHolder.getInstance().getTitle();

        if (ShoppingCartHolder.getInstance().getAll().size() == 0) {
            mAddDescriptionLayout.setVisibility(View.GONE);
            mCommentDescriptionContainer.setVisibility(View.GONE);
        } else if (comment == null || comment.length() <= 0) {
            mAddDescriptionLayout.setVisibility(View.VISIBLE);
            mCommentDescriptionContainer.setVisibility(View.GONE);
        } else {
            mAddDescriptionLayout.setVisibility(View.GONE);
            mCommentDescriptionContainer.setVisibility(View.VISIBLE);
        }

        String description = comment;
        if (comment != null) {
            description = comment.replace("\n", " ");
        }
        mCommentDescription.setText(description);
    }

    /**
     * Reads the current configuration, so the size follows the orientation at the time init runs.
     */
    private int getGifCartSize() {
        int value = SHOPPING_CART_RELATIVE_SIZE;
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            value = SHOPPING_CART_RELATIVE_LANDSCAPE_SIZE;
        }
        return value;
    }

    private void updateButtonRequestStatus() {
        // The button is enabled only if all four hold: the cart has items, every quantity is
        // within its range, at least one item is available, and no item has more than one OBO
        // user.
        mBeginRequestButton.setEnabled(!mCartItems.isEmpty() && validateQuantity() && atLeastOneAvailable() && !atLeastOneMultiRequest());
    }

    private boolean validateQuantity() {
        boolean validate = true;

        // Items with no quantity bounds are skipped. For example, with min 1, max 5 and selected
        // 7, this returns false.
        for (ShoppingCartItem item : mCartItems) {
            if (item.getQuantity() != null &&
                    (item.getSelectedQuantity() > item.getQuantity().getMax()
                            || item.getSelectedQuantity() < item.getQuantity().getMin())) {
                validate = false;
                break;
            }
        }
        return validate;
    }

    private void fetchOboMyselfUser() {
        mDataProvider.person(new DataListener<Person>() {
            @Override
            public void onSuccess(final Person person) {
                // The answer can arrive after the fragment is detached, and the adapter must not
                // be touched then.
                if (!isAdded()) {
                    return;
                }

                mOboMyself = new OBOPerson(person.getFirstName(), person.getLastName(), person.getLoginId(),
                        person.getEmail(), person.getPhone());

                // The OBO button on each row follows the stored privilege flag, and it is
                // refreshed only once the user is known.
                final boolean hasOboPrivileges = MyitApplication.getPreferencesManager().hasOboPrivileges();
                mCartListAdapter.refreshOboButton(hasOboPrivileges);
            }

            @Override
            public void onError(final ErrorCode errorCode) {
                // On failure the user stays null, so an OBO search for an item with no OBO user
                // gets a null default.
                Log.e(LOG_TAG, "failed to request user's credentials ");
            }
        });
    }

    private void removeItemsOnServer(final List<ShoppingCartItem> items) {
        // If the list is empty at this point, the whole cart is removed on the server instead of
        // each item one by one.
        if(mCartItems.size() == 0){
            ShoppingCartRequestHelper.removeCartOnServer(LOG_TAG);
        } else {
            for (final ShoppingCartItem item : items) {
                ShoppingCartRequestHelper.removeItemOnServer(item, LOG_TAG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OBO result is applied only when it carries a non-empty user id; the list is redrawn
        // even if no item was pending.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            OBOPerson obo = data.getParcelableExtra("obo_person");
            if (obo != null && !TextUtils.isEmpty(obo.getUserId())) {
                if (mTempCartItemOboPending != null) {
                    updateOboOnServer(mTempCartItemOboPending, obo);
                }

                mCartListAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == SHOPPING_CART_COMMENT && resultCode == Activity.RESULT_OK) {
            // The saved comment is shown at once and passed to the host, which handles storing it.
            mCommentDescription.setText(data.getStringExtra("ShoppingCartComment"));

            mOnBeginRequestListener.
                    onShoppingCartCommentSaved(mCommentDescription.getText().toString());
        }
    }

    /**
     * Asks the server for the item's SBE profile as seen by the chosen person. On success the
     * person is set on the pending item, its request is updated, and the field is cleared so a
     * later result cannot reuse it. On error a banner that stays until closed names the person.
     */
    private void updateOboOnServer(final ShoppingCartItem cartItem, final OBOPerson person) {
        String sbeId = cartItem.getId();

        mDataProvider.getSbeProfileForId(new DataListener<SbeProfile>() {

            @Override
            public void onSuccess(SbeProfile sbeProfile) {
                mTempCartItemOboPending.setOboUser(person);
                updateRequestOnServer(mTempCartItemOboPending);
                mTempCartItemOboPending = null;
            }

            @Override
            public void onError(ErrorCode errorCode) {
                String strAlertBannerMessage;
                // The bundle and single-item messages differ, and either one is formatted with the
                // person's display name.
                if (cartItem.isBundle()) {
                    strAlertBannerMessage = getString(R.string.conditional_questions_not_entitled_bundle_alert_checkout);
                } else {
                    strAlertBannerMessage = getString(R.string.conditional_questions_not_entitled_alert_checkout);
                }

                strAlertBannerMessage = String.format(strAlertBannerMessage, person.getDisplayName());
                mSituationalAlert = new SituationalAlert((AppCompatActivity) getContext(), R.id.content_view,
                                R.drawable.situational_alert_error_transition)
                        .addIcon(R.drawable.ic_alert_info)
                        .addDuration(SituationalAlertDuration.INFINITE)
                        .addMessage(strAlertBannerMessage)
                        .addActionButton(R.drawable.ic_close_white)
                        .addIcon(R.drawable.ic_alert_error);
                mSituationalAlert.show();
            }
        }, sbeId, person.getUserId());
    }

    private void updateShoppingCartOnServer(ShoppingCartItem shoppingCartItem) {
        ShoppingCartSbeItemData sbeData = new ShoppingCartSbeItemData(shoppingCartItem, shoppingCartItem.getOboUser());
        // A bundle member is PUT under its parent cart entry's id, and any other item under its
        // own cart item id.
        String cartId = shoppingCartItem.getBundleId() != null
                ? shoppingCartItem.getShoppingCartParentId()
                : shoppingCartItem.getShoppingCartItemId();

        mDataProvider.updateShoppingCartItem(new DataListener<UpdateCartResponse>() {
            @Override
            public void onSuccess(UpdateCartResponse updateCartResponse) {
                // The PUT result is only logged; the UI has already been updated by updateQtyUI
                // before this call.
                LogUtils.d(LOG_TAG, "PUT shopping cart item request succeed");
            }

            @Override
            public void onError(ErrorCode errorCode) {
                LogUtils.e(LOG_TAG, "PUT shopping cart item request failure");
            }
        }, cartId, sbeData);
    }

    /**
     * Quantity changes go to up to two places. An item with a request id first has the request
     * altered, and only on success is the cart entry PUT. An item without a request id is only
     * PUT. The cart id for that PUT is worked out from the item itself in
     * updateShoppingCartOnServer.
     */
    private void updateRequestOnServer(final ShoppingCartItem cartItem) {
        // For items outside a bundle, the selected quantity and the item's own cart id are used.
        mQuantityValue=cartItem.getSelectedQuantity();
        mCartId = cartItem.getShoppingCartItemId();

            // Bundle children are updated through their parent cart entry
            if(cartItem.getBundleId() != null){
                mQuantityValue=cartItem.getUserSelectedQuantity();
                mCartId = cartItem.getShoppingCartParentId();
            }
            if (cartItem.getRequestId() != null) {
                AlterRequest alterRequest = new AlterRequest(mQuantityValue);
                // Items with a bundle request id alter the whole bundle request; other items with
                // a request id alter only their own request.
                if(cartItem.getBundleRequestId() != null) {
                    mDataProvider.alterBundleRequest(new DataListener<AlterRequestResponse>() {
                        @Override
                        public void onSuccess(AlterRequestResponse alterRequestResponse) {
                            // The bundle's parent and every child are set to the user-selected
                            // quantity, so a change to 3 on one child shows 3 on all of them
                            // before the PUT.
                            ShoppingCartItem parentBundle = ShoppingCartHolder.getInstance().getParentBundle(cartItem);
                            for (ShoppingCartItem item : parentBundle.getShoppingCartBundleItems()) {
                                item.setSelectedQuantity(cartItem.getUserSelectedQuantity());
                            }
                            parentBundle.setSelectedQuantity(cartItem.getUserSelectedQuantity());
                            updateQtyUI(cartItem);
                            updateShoppingCartOnServer(cartItem);
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            Log.e(TAG, "Error updating bundle Qty");
                            String message = getString(R.string.gethelp_search_unknown_error);

                            // Only ALTER_QUANTITY_FAILED gets a specific message; any other error
                            // shows the generic unknown-error text.
                            if (errorCode == ErrorCode.ALTER_QUANTITY_FAILED) {
                                message = ErrorProviderFactory.create().getError(ErrorCode.ALTER_QUANTITY_FAILED);
                            }

                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }, cartItem.getBundleRequestId(), alterRequest);
                } else {
                    mDataProvider.alterRequest(new DataListener<AlterRequestResponse>() {
                        @Override
                        public void onSuccess(final AlterRequestResponse alterRequestResponse) {
                            LogUtils.d(LOG_TAG, "quantity updated.");
                            updateQtyUI(cartItem);
                            updateShoppingCartOnServer(cartItem);
                        }

                        @Override
                        public void onError(final ErrorCode errorCode) {
                            String message = getString(R.string.gethelp_search_unknown_error);

                            if (errorCode == ErrorCode.ALTER_QUANTITY_FAILED) {
                                message = ErrorProviderFactory.create().getError(ErrorCode.ALTER_QUANTITY_FAILED);
                            }

                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }, cartItem.getRequestId(), alterRequest);
                }
            } else {

                // With no request on the server yet, the UI is updated and the cart entry is PUT
                // straight away.
                updateQtyUI(cartItem);
                updateShoppingCartOnServer(cartItem);
            }
    }

    /**
     * Fills the quantity panel for the tapped row and moves it out of the hidden state. The item
     * is stored as the list's tag, so the click listener in initPanelLayout knows which item to
     * change.
     */
    @Override
    public void onRowQtyPressed(ShoppingCartItem cartItem) {
        Quantity sbeQuantity = cartItem.getQuantity();

            // A bundle member uses the bundle's quantity range when one exists; the click listener
            // must make the same choice so positions map back to the right values.
            if(cartItem.getBundleId() != null) {
                if(cartItem.getBundleQuantity() != null) {
                    sbeQuantity = cartItem.getBundleQuantity();
                }
            }

        String [] qtyList = getQtyList(sbeQuantity);

        String qtySelected = String.valueOf(cartItem.getUserSelectedQuantity());
        mQtyAdapter = new QtyAdapter(getContext(), qtyList, qtySelected, sbeQuantity);
        mQTYListView.setAdapter(mQtyAdapter);
        mQTYListView.setTag(cartItem);
        mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    // Lists every quantity from min to max inclusive
    private String[] getQtyList(Quantity sbeQuantity) {
        // Size is inclusive. For example, min 2 and max 5 give size 4 and the entries "2", "3",
        // "4", "5".
        long size = sbeQuantity.getMax() - sbeQuantity.getMin() + 1;
        String[] strArray = new String[(int) size];
        int counter = 0;
        for (long i=0; i<size; i++) {
            long qty = i + sbeQuantity.getMin();
            strArray[counter] = String.valueOf(qty);
            counter++;
        }
        return strArray;
    }

    /**
     * The host must be a ShoppingCartActivity for this cast to work.
     */
    private void showToolBar(boolean show) {
        ((ShoppingCartActivity) getActivity()).showToolBar(show);
    }

    /**
     * Despite the name, this looks up by request id, ignoring case. A top-level match ends the
     * loop and is returned; a bundle child's match returns at once. If nothing matches, it returns
     * null.
     */
    public ShoppingCartItem getItemByIndex(String requestId) {
        ShoppingCartItem cartItem = null;
        for (ShoppingCartItem item: mCartItems) {
            if (item.getRequestId() != null && item.getRequestId().equalsIgnoreCase(requestId)) {
                cartItem = item;
                break;
            }
            if (item.isBundle() && item.getShoppingCartBundleItems() != null) {
                for (ShoppingCartItem bundleItem : item.getShoppingCartBundleItems()) {
                    if (bundleItem.getRequestId() != null && bundleItem.getRequestId().equalsIgnoreCase(requestId)) {
                        return bundleItem;
                    }
                }
            }
        }
        return cartItem;
    }

    public SlidingUpPanelLayout getPanelLayout() {
        return mPanelLayout;
    }

    /**
     * The panel starts hidden, and the toolbar is hidden only while the panel is fully expanded.
     */
    private void initPanelLayout() {
        mPanelLayout.setScrollableView(mQTYListView);
        mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        mPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // ANCHORED leaves the toolbar as it is.
                switch (newState) {
                    case ANCHORED:
                        break;
                    case COLLAPSED:
                        showToolBar(true);
                        break;
                    case EXPANDED:
                        showToolBar(false);
                        break;
                    case HIDDEN:
                        showToolBar(true);
                        break;
                }
            }
        });

        mCancelQtyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });

        mQTYListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item comes from the tag set in onRowQtyPressed.
                ShoppingCartItem item = (ShoppingCartItem)mQTYListView.getTag();

                Quantity sbeQuantity = item.getQuantity();

                if(item.getBundleId() != null && item.getBundleQuantity() != null) {
                    sbeQuantity = item.getBundleQuantity();
                }

                mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                // The position is an offset from the range minimum. For example, with min 1,
                // tapping position 2 selects 3, and that is sent through updateRequestOnServer.
                item.setSelectedQuantity((int)sbeQuantity.getMin() + position);
                updateRequestOnServer(item);
            }
        });
    }

    /**
     * With no request-details callback, this fragment refreshes its own totals, button and rows.
     * With one, matching item fragments get the new quantity and the callback is told.
     */
    private void updateQtyUI(ShoppingCartItem cartItem) {
        if (mRequestDetailsCallback == null) {
            showTotalCost();
            updateButtonRequestStatus();
            mCartListAdapter.notifyDataSetChanged();
        } else {
                for (Fragment fragment : getActivity().getSupportFragmentManager()
                        .getFragments()) {
                    if (fragment instanceof ShoppingCartItemFragment) {
                        // Only item fragments in the same bundle are updated; request ids are
                        // compared ignoring case.
                        if (cartItem.getBundleRequestId() != null &&
                                ((ShoppingCartItemFragment) fragment).getShoppingCartItem() != null) {

                            String parentBundleRequestId = cartItem.getBundleRequestId();
                            String childBundleRequestId = ((ShoppingCartItemFragment) fragment)
                                    .getShoppingCartItem().getBundleRequestId();
                            if (parentBundleRequestId != null && childBundleRequestId != null &&
                                    parentBundleRequestId.equalsIgnoreCase(childBundleRequestId)) {
                                ((ShoppingCartItemFragment) fragment).updateQty(cartItem.getUserSelectedQuantity());
                            }
                        }
                    }
                }

            mRequestDetailsCallback.onQtyChanged(cartItem.getUserSelectedQuantity());
        }
    }

    public void setRequestDetailsCallback(RequestDetailsListener callback) {
        this.mRequestDetailsCallback = callback;
    }

    /**
     * Sums each item's one-time and recurring cost times its selected quantity. When addTo reports
     * false, that total is marked unknown. The sums are copied and passed per item to
     * SbeUtils.calculatePriceWithRemovedItems, and the copies are what is shown and logged.
     */
    public void showTotalCost() {
        final ProfilePrice oneTime = new ProfilePrice();
        final ProfilePrice recurring = new ProfilePrice();
        boolean hasUnknownOneTime = false;
        boolean hasUnknownRecurring = false;
        for (ShoppingCartItem shoppingCartItem : mCartItems) {
            ProfilePrice itemOneTime = shoppingCartItem.getOneTimeCost();
            if (itemOneTime != null && !itemOneTime.addTo(oneTime, shoppingCartItem.getSelectedQuantity())) {
                hasUnknownOneTime = true;
            }

            ProfilePrice itemRecurring = shoppingCartItem.getRecurringCost();
            if (itemRecurring != null && !itemRecurring.addTo(recurring, shoppingCartItem.getSelectedQuantity())) {
                hasUnknownRecurring = true;
            }
        }

        final int textColor = getResources().getColor(R.color.bmc_orange);

        ProfilePrice oneTimeClone = SbeUtils.copyPrice(oneTime);
        ProfilePrice recurringClone =SbeUtils.copyPrice(recurring);
        for (ShoppingCartItem shoppingCartItem : mCartItems) {
            SbeUtils.calculatePriceWithRemovedItems(shoppingCartItem.getSbeProfile(), oneTimeClone, recurringClone, shoppingCartItem.getSelectedQuantity());
        }

        // If neither total is valid, the price area is hidden and the analytics event below is not
        // logged.
        if (!oneTimeClone.isValid()
                && !recurringClone.isValid()) {
            mPriceContainer.setVisibility(View.GONE);
            return;
        }
        mPriceContainer.setVisibility(View.VISIBLE);

        final String oneTimePriceTxt;
        if(hasUnknownOneTime){
            oneTimePriceTxt = getString(R.string.shopping_cart_total_unknown);
        } else {
            oneTimePriceTxt = PriceUtils.getLocalizedPrice(getContext(),
                    oneTimeClone.getCurrency(), oneTimeClone.getPrice());
        }
        // A zero one-time cost is hidden only when a known recurring cost is shown instead
        if (hasUnknownOneTime || oneTimeClone.getPriceValue() != 0) {
            mTvOneTimeCost.setVisibility(View.VISIBLE);
            final String text = getContext().getString(R.string.unified_catalog_sbe_one_time_cost);
            SbeUtils.displaySplitColorText(mTvOneTimeCost, textColor, text, oneTimePriceTxt);
        } else if (!hasUnknownRecurring && recurringClone.getPriceValue() != 0) {
            mTvOneTimeCost.setVisibility(View.GONE);
        } else {
            mTvOneTimeCost.setVisibility(View.VISIBLE);
            mTvOneTimeCost.setText(oneTimePriceTxt);
            mTvOneTimeCost.setTextColor(textColor);
        }

        final String recurringTxt;
        if(hasUnknownRecurring){
            recurringTxt = getString(R.string.shopping_cart_total_unknown);
        } else {
            // A known recurring total is shown as price/schedule, for example a monthly amount
            // followed by the localized schedule.
            recurringTxt = String.format("%s/%s", PriceUtils.getLocalizedPrice(getContext(),
                    recurringClone.getCurrency(), recurringClone.getPrice()),
                    SbeUtils.localizePaymentSchedule(recurringClone.getPaymentSchedule()));
        }
        // The recurring line is shown only when it is unknown or non-zero.
        if (hasUnknownRecurring || recurringClone.getPriceValue() != 0) {
            mTvRecurringCost.setVisibility(View.VISIBLE);
            final String text = getContext().getString(R.string.unified_catalog_sbe_recurring_cost);
            SbeUtils.displaySplitColorText(mTvRecurringCost, textColor, text, recurringTxt);
        } else {
            mTvRecurringCost.setVisibility(View.GONE);
        }

        // This is logged every time totals are shown with a valid price, including after every
        // quantity change and edit.
        ShoppingCartEvent event = new ShoppingCartEvent(ShoppingCartEvent.EventTypeEnum.CART_MENU_OPENED);
        event.populateCartMenuOpenedProperties(oneTimeClone, recurringClone, mCartItems.size());
        MyITGroupAnalytics.getInstance(getActivity().getApplication(), getActivity()).logEvent(
                event.getEventName(), event.getProperties());
    }

    private void syncAndUpdateCart() {
        // Asks the holder to refresh item availability; the list is reloaded from the holder once
        // the sync finishes.
        ShoppingCartHolder.getInstance().updateCartAvailability(new ShoppingCartHolder.SyncListener() {
            @Override
            public void onFinish() {
                // The last profile can answer after the fragment was detached.
                if (isAdded()) {
                    updateItems();
                }
            }
        });
    }

    /**
     * An empty cart returns false, which also keeps the begin button disabled.
     */
    private boolean atLeastOneAvailable() {
        for (ShoppingCartItem item : mCartItems) {
            if (item.available()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An item with two or more OBO users counts as a multi-request, and any such item blocks the
     * begin button.
     */
    private boolean atLeastOneMultiRequest() {
        boolean multiRequest = false;
        for (ShoppingCartItem item : mCartItems) {
            if (item.getOboUsers() != null && item.getOboUsers().size() > 1) {
                multiRequest = true;
                break;
            }
        }
        return multiRequest;
    }

    /**
     * Builds a fresh list on each call, so updateItems works it out twice.
     */
    private List<ShoppingCartItem> unavailableItems() {
        List<ShoppingCartItem> result = new ArrayList<>();

        for (ShoppingCartItem item : mCartItems) {
            if (!item.available()) {
                result.add(item);
            }
        }
        return result;
    }

    private void showYourItems(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mYourItemsTextView.setVisibility(visibility);
        mTotalCostView.setVisibility(visibility);
        mBeginRequestButton.setVisibility(visibility);
    }

    /**
     * The close button is shown and enabled only together with the empty view.
     */
    private void showEmptyView(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        boolean enabled = visible ? true : false;
        mEmptyView.setVisibility(visibility);
        mCloseButton.setVisibility(visibility);
        mCloseButton.setEnabled(enabled);
    }

    /**
     * refreshEmptyUi calls this only to hide both rows; refreshShoppingCartDescription decides
     * which one to show when there are items.
     */
    private void showDescription(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mAddDescriptionLayout.setVisibility(visibility);
        mCommentDescriptionContainer.setVisibility(visibility);
    }
}
