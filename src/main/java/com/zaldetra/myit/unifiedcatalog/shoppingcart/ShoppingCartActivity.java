/*
 * Hosts the shopping cart screen and its checkout flow. onCreate places a ShoppingCartFragment in
 * the container, or finds the restored one after recreation. Beginning a request stacks a
 * ShoppingCartCheckoutFragment on the back stack, and the activity then drives it by tag for next,
 * previous, current item, activity results and bundle reloads. The title follows the cart size
 * through a ShoppingCartHolder subscription held between onResume and onPause, and through a
 * back-stack listener that restores it once checkout is popped. Submitting marks items failed,
 * calls createOrder, turns per-request errors into item statuses, then opens
 * ShoppingCartConfirmationActivity and finishes.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.LoadingModalDialogSupportFragment;
import com.zaldetra.myit.loading.dotsloader.DotsLoaderView;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.CreateOrderResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.RequestDetails;
import com.zaldetra.myit.unifiedcatalog.interfaces.RequestDetailsListener;
import com.zaldetra.myit.unifiedcatalog.interfaces.ShoppingCartItemListener;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout.ShoppingCartCheckoutFragment;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout.ShoppingCartItemFragment;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.confirmation.ShoppingCartConfirmationActivity;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShoppingCartActivity extends AppCompatActivity
        implements ShoppingCartHolder.ShoppingCartSubscriber, ShoppingCartFragment.OnBeginRequestListener,
        ShoppingCartItemListener, DotsLoaderView.LoaderListener {

    private static final String LOG_TAG = ShoppingCartActivity.class.getSimpleName();
    /**
     * Key for the saved title, so a recreated activity shows the same text it had, for example the
     * checkout title instead of the cart count.
     */
    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";

    private ShoppingCartFragment mShoppingCartFragment;
    private DataProvider mDataProvider;
    private DotsLoaderView mLoaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // uses it; only phones switch to MaterialTheme.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        setContentView(R.layout.activity_unified_catalog_shopping_cart);

        ToolbarHelper.setToolbarWithUpButton(this);

        mDataProvider = DataProviderFactory.create();
        // Only a fresh start adds the fragment. After recreation the fragment manager restores its
        // fragments itself, so adding again would stack a second copy; the field is instead
        // pointed at the restored instance found by scanning the fragment list.
        if (savedInstanceState == null) {
            mShoppingCartFragment = ShoppingCartFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, mShoppingCartFragment)
                    .commit();
            updateTitle(ShoppingCartHolder.getInstance().size());
        } else {
            // The saved title is used rather than recomputing it, because at save time it may have
            // been the checkout title and not the cart count.
            String title = savedInstanceState.getString(BUNDLE_TITLE);
            setTitle(title);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ShoppingCartFragment) {
                    mShoppingCartFragment = (ShoppingCartFragment) fragment;
                    break;
                }
            }
        }
        // onBeginRequestClicked replaces the title with the checkout title, so when the back stack
        // empties again (checkout popped) the cart count title is put back.
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        updateTitle(ShoppingCartHolder.getInstance().size());
                    }
                }
        );
        mLoaderView = (DotsLoaderView) findViewById(R.id.dots_loader);
    }

    public void showToolBar(Boolean show) {
        View toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateTitle(int cartSize) {
        setTitle(getString(R.string.your_cart, cartSize));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the recreation branch of onCreate can restore exactly what was showing.
        outState.putString(BUNDLE_TITLE, this.getTitle().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unsubscribe in onPause, so cart changes reach onShoppingCartUpdated only
        // while this screen is in the foreground.
        ShoppingCartHolder.getInstance().subscribe(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShoppingCartHolder.getInstance().unsubscribe(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results arrive at the activity, so they are forwarded to the page currently shown inside
        // the checkout fragment; when checkout is not on screen nothing beyond super handles them.
        Fragment checkoutFragment = getSupportFragmentManager().findFragmentByTag(ShoppingCartCheckoutFragment.TAG);
        if (checkoutFragment != null) {
            Fragment currentCheckoutFragment = ((ShoppingCartCheckoutFragment) checkoutFragment).getCurrentFragment();
            currentCheckoutFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Resolves the row to a cart item through the cart fragment and starts quantity handling for
     * it; relies on mShoppingCartFragment having been set in onCreate.
     */
    public void setQtyListForIndex(String rowNum) {
        mShoppingCartFragment.onRowQtyPressed(mShoppingCartFragment.getItemByIndex(rowNum));
    }

    public SlidingUpPanelLayout getPanelLayout(){
        return mShoppingCartFragment.getPanelLayout();
    }

    @Override
    public void onShoppingCartCommentSaved(final String text) {
        // On success the holder's title takes the new text and the first ShoppingCartFragment
        // found redraws its description; on error the failure is only logged and the holder keeps
        // its previous title.
        DataListener<Void> dataListener = new DataListener<Void>() {
            @Override
            public void onSuccess(Void response) {
                Log.d(LOG_TAG, "Request success");
                //update shopping cart description
                ShoppingCartHolder.getInstance().setTitle(text);
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ShoppingCartFragment) {
                        ((ShoppingCartFragment) fragment).refreshShoppingCartDescription();
                        break;
                    }
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.e(LOG_TAG, "Description save failed");
            }
        };

        mDataProvider.submitShoppingCartComment(dataListener, text);
    }

    /**
     * Up navigation: with an empty back stack the activity closes; otherwise the top entry (the
     * checkout) is popped, which fires the back-stack listener that restores the cart title.
     */
    private void onBackEventPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackEventPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShoppingCartUpdated(Collection<ShoppingCartItem> shoppingCartItems) {
        // Keeps the title in step with the cart; for example three items give the your_cart string
        // formatted with 3.
        updateTitle(shoppingCartItems.size());
    }

    @Override
    public void onBeginRequestClicked() {
        // add rather than replace keeps the cart fragment alive underneath, and addToBackStack
        // lets Back or Up return to it; its menu is hidden so the cart actions do not show over
        // the checkout.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container,
                        ShoppingCartCheckoutFragment.newInstance(),
                        ShoppingCartCheckoutFragment.TAG)
                .addToBackStack(null)
                .commit();
        setTitle(R.string.checkout);
        if (mShoppingCartFragment != null) {
            mShoppingCartFragment.setMenuVisibility(false);
        }
    }

    @Override
    public void onOBOChanged(String message, Boolean isOBO) {
        // Shows the loader with the given message and the OBO flag, then displays it for 3000 ms.
        mLoaderView.setupLoaderWithMessage(message, isOBO, 0);
        mLoaderView.showLoader(3000L);
    }

    @Override
    public void onNextClicked() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShoppingCartCheckoutFragment.TAG);
        if (fragment != null) {
            // moveToNextItem returns false when there is no further item, for example on the last
            // one, so that Next press submits the order instead.
            boolean isSubmission = !((ShoppingCartCheckoutFragment) fragment).moveToNextItem();
            if (isSubmission) {
                onCompleteRequestClicked();
            }
        }
    }

    @Override
    public int getCurrentItem(){
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(ShoppingCartCheckoutFragment.TAG);
        if (fragment != null) {
           return ((ShoppingCartCheckoutFragment) fragment).getCurrentItem();
        }
        // Zero is returned when the checkout fragment is not shown.
        return 0;
    }

    @Override
    public void onPrevClicked() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShoppingCartCheckoutFragment.TAG);
        if (fragment != null) {
            ((ShoppingCartCheckoutFragment) fragment).moveToPrevItem();
        }
    }

    @Override
    public void onCompleteRequestClicked() {
        // Every item is preset to SUBMISSION_FAILED before the call, so only items the success
        // path explicitly clears end up SUBMITTED; on error all stay failed.
        showSubmittingDialog();
        final List<ShoppingCartItem> cartItems = ShoppingCartHolder.getInstance().getAllWithMultiRequest();
        for (ShoppingCartItem cartItem : cartItems) {
            cartItem.setStatus(ShoppingCartItem.Status.SUBMISSION_FAILED);
        }
        DataProviderFactory.create().createOrder(new DataListener<CreateOrderResponse>() {
            @Override
            public void onSuccess(CreateOrderResponse response) {
                // Bundles are skipped here and so keep the SUBMISSION_FAILED status set above.
                // Items with a request id are compared case-insensitively with each returned
                // error; any match stores that error's message as the fail reason and leaves the
                // item failed, and no match marks it SUBMITTED.
                for (ShoppingCartItem cartItem : cartItems) {
                    //do not update bundles
                    if (cartItem.isBundle()) {
                        continue;
                    }
                    if (cartItem.getRequestId() != null) {
                        boolean isNoErrors = true;
                        for (CreateOrderResponse.OrderError error : response.getRequestErrors()) {
                            if (error.getId() != null && error.getId() != null && error.getId() != null && error.getId().equalsIgnoreCase(cartItem.getRequestId())) {
                                isNoErrors = false;
                                cartItem.setFailReason(error.getMessage());
                            }
                        }
                        if (isNoErrors) {
                            cartItem.setStatus(ShoppingCartItem.Status.SUBMITTED);
                        }
                    } else {
                        // An item without a request id stays failed, and an error entry is added
                        // to the response list so the confirmation screen counts it among the
                        // failures.
                        cartItem.setStatus(ShoppingCartItem.Status.SUBMISSION_FAILED);
                        response.getRequestErrors().add(new CreateOrderResponse.OrderError(cartItem.getRequestId(), ""));
                    }
                }
                // The modal is dismissed before navigating so it is not left attached to the
                // finishing activity.
                hideSubmittingDialog();
                proceedToConfirmation(response.getOrderId(), response.getRequestErrors());
            }

            @Override
            public void onError(ErrorCode errorCode) {
                hideSubmittingDialog();
                // When the whole call fails, every item, bundles included, is reported as an error
                // with an empty message, and the order id passed on is null.
                List<CreateOrderResponse.OrderError> listOfErrors = new ArrayList<>();
                for (ShoppingCartItem cartItem : cartItems) {
                    listOfErrors.add(new CreateOrderResponse.OrderError(cartItem.getRequestId(), ""));
                }
                proceedToConfirmation(null, listOfErrors);
            }
        }, cartItems, ShoppingCartHolder.getInstance().getTitle());
    }

    @Override
    public void onItemQuestionnaireLoaded(boolean result, ShoppingCartItem item, String requestId) {
        // The holder may keep its own instance of the item, so both that instance and the passed
        // item receive the request id and status; the holder's instance is only updated when it
        // has no bundle id. For example result false gives QUESTIONNAIRE_NOT_LOADED on both.
        ShoppingCartItem cartItem = ShoppingCartHolder.getInstance().get(item);
        ShoppingCartItem.Status status = ShoppingCartItem.Status.QUESTIONNAIRE_NOT_LOADED;
        if (result) {
            status = ShoppingCartItem.Status.QUESTIONNAIRE_LOADED;
        }
        if (cartItem != null) {
            if (cartItem.getBundleId() == null) {
                cartItem.setRequestId(requestId);
                cartItem.setStatus(status);
            }
        }
        item.setRequestId(requestId);
        item.setStatus(status);
    }

    private void proceedToConfirmation(final String orderId, final List<CreateOrderResponse.OrderError> requestErrors) {

        Intent intent = new Intent(this, ShoppingCartConfirmationActivity.class);
        // Items carrying a bundle id are left out of the list sent to the confirmation screen, so
        // only top-level cart items are shown there.
        ArrayList<ShoppingCartItem> allItems = new ArrayList<>(ShoppingCartHolder.getInstance().getAllWithMultiRequest());
        //filter out bundle order items
        ArrayList<ShoppingCartItem> items = new ArrayList<>();
        for(ShoppingCartItem cartItem : allItems){
            if(cartItem.getBundleId() == null){
                items.add(cartItem);
            }
        }
        intent.putExtra("BUNDLE_ITEMS", items);
        intent.putExtra("ORDER_ID", orderId);
        intent.putParcelableArrayListExtra("REQUEST_ERRORS", (ArrayList<? extends Parcelable>) requestErrors);
        startActivity(intent);
        // Finishing removes the cart screen, so Back from the confirmation does not return to the
        // submitted cart.
        finish();
    }

    /**
     * The dialog is shown under LoadingModalDialogSupportFragment.TAG so hideSubmittingDialog can
     * find it again by that tag.
     */
    private void showSubmittingDialog() {
        final LoadingModalDialogSupportFragment loadingModalDialog =
                LoadingModalDialogSupportFragment
                        .newInstance(getString(R.string.submit), getString(R.string.conditional_questions_submit_text));

        loadingModalDialog.show(getSupportFragmentManager(), LoadingModalDialogSupportFragment.TAG);
    }

    private void hideSubmittingDialog() {
        final DialogFragment dialogFragment = (DialogFragment)
                getSupportFragmentManager().findFragmentByTag(LoadingModalDialogSupportFragment.TAG);

        if (dialogFragment != null) {
            // dismissAllowingStateLoss lets the dialog close from the asynchronous order callback
            // even if the activity state was already saved, where a plain dismiss could throw.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public void setRequestDetailsCallback(RequestDetailsListener requestDetailsListener){
        mShoppingCartFragment.setRequestDetailsCallback(requestDetailsListener);
    }

    /**
     * Returns the details of the first item fragment whose request id matches case-insensitively;
     * a null id or no match gives null.
     */
    public RequestDetails getRequestDetails(String requestId){
        if(requestId != null) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ShoppingCartItemFragment) {
                    ShoppingCartItemFragment itemFragment = (ShoppingCartItemFragment) fragment;
                    if (requestId.equalsIgnoreCase(itemFragment.getRequestId())) {
                        return itemFragment.getRequestDetails();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getRequestDetails, returning the matching item fragment's SBE profile, or
     * null for a null id or no match.
     */
    public SbeProfile getSBEProfile(String requestId){
        if(requestId != null) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ShoppingCartItemFragment) {
                    ShoppingCartItemFragment itemFragment = (ShoppingCartItemFragment) fragment;
                    if (requestId.equalsIgnoreCase(itemFragment.getRequestId())) {
                        return itemFragment.getSBEProfile();
                    }
                }
            }
        }
        return null;
    }

    /**
     * For a bundle, finds the position of the bundle item whose request id matches, ignoring case;
     * the index stays 0 when the item is not a bundle or nothing matches. For example bundle items
     * A, B, C with requestId "b" give index 1, and the checkout fragment reloads questionnaires
     * from there.
     */
    public void onOboBundleChanged(ShoppingCartItem item, String requestId){
        ShoppingCartCheckoutFragment fragment = ((ShoppingCartCheckoutFragment) getSupportFragmentManager()
                .findFragmentByTag(ShoppingCartCheckoutFragment.TAG));
        int index = 0;
        if(item.isBundle()){
            for(int i=0; i < item.getShoppingCartBundleItems().size(); i++){
                if(item.getShoppingCartBundleItems().get(i).getRequestId().equalsIgnoreCase(requestId)){
                    index = i;
                    break;
                }
            }
        }
        fragment.reloadBundleQuestionnaires(item, index);
    }

    @Override
    public void showLoader() {
        mLoaderView.showLoader();
    }

    @Override
    public void hideLoader() {
        mLoaderView.hideLoader();
    }

    /**
     * Unlike the lookups above, every matching item fragment is reinitialised, not just the first;
     * requestId must be non-null since equalsIgnoreCase is called on it.
     */
    public void onSingleOboUpdated(String requestId){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ShoppingCartItemFragment) {
                ShoppingCartItemFragment itemFragment = (ShoppingCartItemFragment) fragment;
                if (requestId.equalsIgnoreCase(itemFragment.getRequestId())) {
                    itemFragment.init(true);
                }
            }
        }
    }
}
