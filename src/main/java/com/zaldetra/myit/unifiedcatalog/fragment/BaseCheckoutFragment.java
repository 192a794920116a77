/*
 * Runs a checkout flow as a pager of cart items that cannot be swiped, with a tab strip above it
 * where each tab shows the item's icon and a questionnaire status icon. Subclasses supply the
 * items through getShoppingCartItems or override init. initTabs wires the adapter, the tab
 * decorator and the page listener, then either disables every tab but the first or restores saved
 * statuses. Item pages report status through onStatusChanged, which stores it in
 * mQuestionnaireStatus and may redraw the tab; setStatusIcon turns a stored status into an icon
 * plus an enabled or disabled tab.
 */
package com.zaldetra.myit.unifiedcatalog.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.components.NonScrollingViewPager;
import com.zaldetra.myit.components.SlidingTabLayout;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartStatusListener;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout.QuestionnaireStatus;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout.ShoppingCartCheckoutItemAdapter;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout.ShoppingCartItemFragment;
import com.zaldetra.myit.util.StringResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCheckoutFragment extends Fragment implements ShoppingCartStatusListener {

    public static final String TAG = BaseCheckoutFragment.class.getCanonicalName();
    /**
     * Bundle key under which the position-to-status map is saved in onSaveInstanceState and read
     * back in initTabs.
     */
    private static final String BUNDLE_QUESTIONNAIRE_STATUSES = "BUNDLE_QUESTIONNAIRE_STATUSES";

    private SlidingTabLayout mTabLayout;
    private ShoppingCartCheckoutItemAdapter mShoppingCartCheckoutItemAdapter;
    /**
     * Tab views by pager position, filled by the tab decorator in initTabs; every icon change and
     * enable or disable call finds its tab through this map.
     */
    private Map<Integer, View> mTabStripViews = new HashMap<>();
    /**
     * Questionnaire status by pager position, declared as HashMap so it can be put into the Bundle
     * as Serializable and cast back on restore; setStatusIcon treats a position with no entry as
     * UNKNOWN.
     */
    private HashMap<Integer, QuestionnaireStatus> mQuestionnaireStatus = new HashMap<>();
    protected NonScrollingViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_cart_checkout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (NonScrollingViewPager) view.findViewById(R.id.pager);
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingTabLayout);
        // Runs only after both views are found, because init builds the tabs on mPager and
        // mTabLayout.
        init(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_QUESTIONNAIRE_STATUSES, mQuestionnaireStatus);
    }

    /**
     * Needs initTabs to have run, since the adapter is created there; returns the page fragment at
     * the pager's current index.
     */
    public ShoppingCartItemFragment getCurrentFragment() {
        return mShoppingCartCheckoutItemAdapter.getShoppingCartFragment(mPager.getCurrentItem());
    }

    /**
     * Hook called from onViewCreated; the default builds tabs from every item, while a subclass
     * may filter the list or not build tabs at all.
     */
    protected void init(Bundle savedInstanceState) {
        initTabs(savedInstanceState, getShoppingCartItems());
    }

    public abstract List<ShoppingCartItem> getShoppingCartItems();

    protected void initTabs(Bundle savedInstanceState, final List<ShoppingCartItem> cartItems) {
        // The adapter reports item status back to this fragment through onStatusChanged.
        mShoppingCartCheckoutItemAdapter = new ShoppingCartCheckoutItemAdapter(getFragmentManager(), cartItems);
        mShoppingCartCheckoutItemAdapter.setShoppingCartStatusListener(this);
        mPager.setAdapter(mShoppingCartCheckoutItemAdapter);
        // With swiping off, pages change only through moveToNextItem, moveToPrevItem or a direct
        // setCurrentItem call.
        mPager.setScrollEnabled(false);

        mTabLayout.setDistributeEvenly(true);
        mTabLayout.setCustomTabView(R.layout.view_shopping_cart_custom_tab_header, R.id.label);
        mTabLayout.setTabViewDecorator((position, view) -> {
            ImageView logo = (ImageView) view.findViewById(R.id.image);
            // The spoken label uses a 1-based step, so position 0 reads as the item name followed
            // by ", step 1".
            logo.setContentDescription(cartItems.get(position).getName() + ", step " + (position + 1));
            MyitApplication.getInstance().getImageDownloader().load(cartItems.get(position).getIconUrl(), logo,
                    R.color.unified_catalog_placeholder_gray, R.drawable.ic_srd);
            // Recording the view here is what lets later status and enable calls find the tab for
            // this position.
            mTabStripViews.put(position, view);
        });
        mTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.orange_since_2_6);
            }

            @Override
            public int getTabColor(int position) {
                return getResources().getColor(R.color.white);
            }
        });
        mTabLayout.setViewPager(mPager);
        // change selected tab
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // no op
            }

            @Override
            public void onPageSelected(int position) {
                // The status icon is applied before the tab is enabled because setStatusIcon
                // disables the tab for an UNKNOWN status; in this order the selected tab stays
                // enabled even with no status yet.
                setStatusIcon(position);
                mTabStripViews.get(position).setEnabled(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // no op
            }
        });

        if (savedInstanceState == null) {
            // only for a Profile with more items
            enableFirstTab();
        } else {
            // Takes back the statuses saved in onSaveInstanceState so each tab can be redrawn from
            // them.
            mQuestionnaireStatus = (HashMap<Integer, QuestionnaireStatus>) savedInstanceState
                    .getSerializable(BUNDLE_QUESTIONNAIRE_STATUSES);
            refreshTabsState();
        }
    }

    /**
     * Works on whatever tab views the decorator has recorded: with exactly one tab that tab is
     * left disabled, and with none nothing changes.
     */
    private void enableFirstTab() {
        // disable all tabs
        for (View tabView : mTabStripViews.values()) {
            tabView.setEnabled(false);
        }
        if (mTabStripViews.size() > 1) {
            mTabStripViews.get(0).setEnabled(true);
        }
    }

    protected void refreshTabsState() {
        // On restore, each saved status is applied again, so every restored tab gets back its
        // icon and enabled state.
        for (Map.Entry<Integer, QuestionnaireStatus> entry : mQuestionnaireStatus.entrySet()) {
            setStatusIcon(entry.getKey());
        }
    }

    protected void setQuestionnaireStatus(int position, QuestionnaireStatus status, boolean setIcons) {
        //getting status changes from ShoppingCartItemFragments
        mQuestionnaireStatus.put(position, status);
        if (!setIcons) {
            // only the status is stored, the tab icon is left unchanged
            return;
        }
        // The icon change is posted to the UI thread, so this can be called from any thread; it is
        // dropped when the fragment is not added or has no activity, while the stored status
        // remains.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() -> setStatusIcon(position));
        }
    }

    /**
     * Turns the stored status of one tab into its icon, spoken description and enabled state;
     * returns without change when no tab view is recorded for the position.
     */
    private void setStatusIcon(int position) {
        View tabView = mTabStripViews.get(position);
        if (tabView == null) {
            return;
        }
        ImageView statusIcon = (ImageView) tabView.findViewById(R.id.status_icon);
        QuestionnaireStatus status = mQuestionnaireStatus.get(position);
        if (status == null) {
            status = QuestionnaireStatus.UNKNOWN;
        }
        switch (status) {
            case QUESTIONNAIRE_OK:
                // Removes any yellow tint left on this view by an earlier WARNING before the
                // checked image is shown.
                statusIcon.clearColorFilter();
                statusIcon.setImageResource(R.drawable.checked_circle);
                statusIcon.setContentDescription(StringResourceUtils.getConcatWithSpace(getString(R.string.status),
                        getString(R.string.change_status_completed)));
                mTabStripViews.get(position).setEnabled(true);
                break;
            case WARNING:
                // SRC_IN tints the opaque pixels of the alert image yellow.
                statusIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.bmc_yellow), PorterDuff.Mode.SRC_IN);
                statusIcon.setImageResource(R.drawable.alert_issue);
                statusIcon.setContentDescription(StringResourceUtils.getConcatWithSpace(getString(R.string.status),
                        getString(R.string.change_status_not_completed)));
                mTabStripViews.get(position).setEnabled(true);
                break;
            case UNKNOWN:
            default:
                // UNKNOWN or a missing status removes the icon and its description and disables
                // the tab.
                statusIcon.setImageDrawable(null);
                statusIcon.setContentDescription(null);
                mTabStripViews.get(position).setEnabled(false);
                break;
        }
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    /**
     * Moves the pager to the next item
     *
     * @return true if has move to next, false if has no next
     */
    public boolean moveToNextItem() {
        if (isAdded()) {
            // The last index is count minus one: with 3 items, index 2 returns false and index 1
            // moves on to 2.
            if (mPager.getCurrentItem() >= (mPager.getAdapter().getCount() - 1)) {
                return false;
            } else {
                int nextItem = mPager.getCurrentItem() + 1;
                mPager.setCurrentItem(nextItem, true);
                // The new index is also passed to the adapter's onPageSelected.
                mShoppingCartCheckoutItemAdapter.onPageSelected(nextItem);
                return true;
            }
        }
        // Also false when the fragment is not added.
        return false;
    }

    /**
     * Moves the pager to the previous item
     */
    public void moveToPrevItem() {
        if (isAdded()) {
            // From index 0 this passes -1, which ViewPager clamps to the first page; nothing
            // happens when the fragment is not added.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
        }
    }

    @Override
    public void onStatusChanged(int position, QuestionnaireStatus status, boolean updateIcon) {
        // The icon is redrawn only for position 0 or when updateIcon is true; for example position
        // 2 with updateIcon false only stores the status.
        boolean isCurrentPage = position == 0;
        if (updateIcon) {
            isCurrentPage = true;
        }
        setQuestionnaireStatus(position, status, isCurrentPage);
    }
}
