/*
 * Checkout pager for several requested items, taken from the hosting activity through
 * IUnifiedCatalogProfileActivity. Before tabs are built, items whose profile is a multi-request
 * bundle are dropped and the rest are renumbered; when none remain a long error alert is shown and
 * no tabs are built. reloadBundleQuestionnaires resets every status and reinitializes the item
 * pages for a new OBOPerson.
 */
package com.zaldetra.myit.unifiedcatalog.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zaldetra.myit.R;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.unifiedcatalog.interfaces.IUnifiedCatalogProfileActivity;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout.QuestionnaireStatus;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout.ShoppingCartItemFragment;
import com.zaldetra.myit.vo.OBOPerson;

import java.util.ArrayList;
import java.util.List;

public class MultiRequestCheckoutFragment extends BaseCheckoutFragment {

    public static final String TAG = MultiRequestCheckoutFragment.class.getCanonicalName();

    private IUnifiedCatalogProfileActivity mCallback;

    public static MultiRequestCheckoutFragment newInstance() {
        return new MultiRequestCheckoutFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement IUnifiedCatalogProfileActivity, otherwise this cast
        // throws ClassCastException.
        mCallback = (IUnifiedCatalogProfileActivity) context;
    }

    @Override
    public List<ShoppingCartItem> getShoppingCartItems() {
        return mCallback.getMultiRequestItems();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        List<ShoppingCartItem> allItemsForList = new ArrayList<>();
        for (ShoppingCartItem item : getShoppingCartItems()) {
            if (!item.getSbeProfile().isMultiRequestBundle()) {
                allItemsForList.add(item);
                // The cart index is the position in the filtered list, so for items A, a bundle,
                // and C, A gets 0 and C gets 1, which matches their tab positions.
                item.setCartIndex(allItemsForList.size() - 1);
            }
        }

        // initTabs is not called in this case, so the pager gets no adapter from this fragment.
        if (allItemsForList.size() == 0) {
            String errorMsg = getString(R.string.profile_unknown_error_message);
            SituationalAlert alert = new SituationalAlert((AppCompatActivity) getActivity(), R.id.content_view,
                    R.drawable.situational_alert_error_transition);

            alert.addDuration(SituationalAlertDuration.LONG)
                    .addIcon(R.drawable.ic_alert_error)
                    .addMessage(errorMsg)
                    .addActionButton(R.drawable.ic_close_white)
                    .show();
        } else {
            initTabs(savedInstanceState, allItemsForList);
        }
    }

    public void reloadBundleQuestionnaires(OBOPerson oboPerson) {
        for (int i = 0; i < getShoppingCartItems().size(); i++) {
            // Counts over the unfiltered item list; each UNKNOWN status is set with the icon
            // update on, which clears that tab's icon and disables it.
            setQuestionnaireStatus(i, QuestionnaireStatus.UNKNOWN, true);
        }

        //reset pager and reload all questions
        mPager.setCurrentItem(0);

        // Item pages are found through the activity's support fragment manager rather than through
        // the pager adapter.
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShoppingCartItemFragment) {
                ShoppingCartItemFragment shoppingCartItemFragment = (ShoppingCartItemFragment) fragment;
                shoppingCartItemFragment.updateObo(oboPerson);
                shoppingCartItemFragment.getShoppingCartItem().setUserChanged(true);
                // Each page is marked user-changed and initialized again, with true passed only
                // for the page whose cart index is 0.
                shoppingCartItemFragment.init(shoppingCartItemFragment.getShoppingCartItem().getCartIndex() == 0);
            }
        }
    }
}
