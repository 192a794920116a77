/*
 * Builds a vertical list of title/value rows under an optional heading, each row with at most one
 * action button for calling, mailing or navigating. Callers pass either ItemInfo objects or nested
 * pairs of type, title and value, and each call clears the container and inflates fresh rows. A
 * row's action comes from an explicit ActionType or, failing that, from its type string. The
 * button gets a ProfileActionClickListener carrying the value or title. Icons and their heights
 * are loaded once per block in ActionImageHolder.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;

import java.util.LinkedList;

public class ProfileInfoBlock extends LinearLayout {

    private static final String TAG = "ProfileInfoBlock";
    private ViewGroup infoItemsContainer;
    private TextView infoBlockLabel;
    private Context context;
    /**
     * Defaults to true; an empty list hides the heading regardless.
     */
    private boolean shouldShowInfoTitle;
    private ActionImageHolder imageHolder;

    /**
     * Handed to each call and mail listener when its row is built. Rows built before
     * setPhoneCallback keep the value they were given.
     */
    private PhoneCallback mPhoneCallback;

    public ProfileInfoBlock(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public ProfileInfoBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    public ProfileInfoBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initUI();
    }

    private void initUI() {
        // Loaded once here; every row this block builds uses these drawables.
        imageHolder = new ActionImageHolder(getResources());
        shouldShowInfoTitle = true;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_info_block_view, this);
        infoItemsContainer = (LinearLayout) findViewById(R.id.info_item_container);
        infoBlockLabel = (TextView) findViewById(R.id.asset_profile_info_label);
    }

    public void setShouldShowInfoTitle(boolean shouldShowInfoTitle) {
        this.shouldShowInfoTitle = shouldShowInfoTitle;
        setupInfoTitleVisibility();
    }

    public void setInfoDataPairsAndShow(LinkedList<Pair<Pair<String, String>, String>> infoDataPairs) {
        LinkedList<ItemInfo> infoData = new LinkedList<>();
        // Example: Pair(Pair("phone", "Mobile"), "123") becomes a row titled "Mobile" with value
        // "123" and type "phone", which later resolves to a call action.
        for (Pair<Pair<String, String>, String> pair : infoDataPairs) {
            Pair<String, String> innerPair = pair.first;
            String itemType = innerPair.first;
            String title = innerPair.second;
            String value = pair.second;
            infoData.add(new ItemInfo(title, value, itemType));
        }
        setInfoDataAndShow(infoData);
    }

    public void setInfoDataAndShow(LinkedList<ItemInfo> infoData) {
        // Rows from an earlier call are dropped first, so each call replaces the list rather than
        // adding to it.
        infoItemsContainer.removeAllViews();
        showInfoBlock(infoData);
    }

    private void setupInfoTitleVisibility() {
        if (!shouldShowInfoTitle) {
            infoBlockLabel.setVisibility(GONE);
        } else {
            infoBlockLabel.setVisibility(VISIBLE);
        }
    }

    private void showInfoBlock(LinkedList<ItemInfo> infoData) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean listIsEmpty = infoData.isEmpty();
        // With no items the heading is hidden, whatever shouldShowInfoTitle says; otherwise that
        // flag decides.
        if (listIsEmpty) {
            infoBlockLabel.setVisibility(GONE);
        } else {
            setupInfoTitleVisibility();
            for (ItemInfo item : infoData) {
                // Null values are logged and skipped. addInfoItem also skips empty strings, so a
                // row appears only for a non-empty value.
                if (item.value != null) {
                    addInfoItem(inflater, item);
                } else {
                    Log.w(getClass().getSimpleName(), "Value shouldn't be not null. Nothing to show in item. Put empty string if you wan to show only title");
                }
            }
        }
    }

    private void addInfoItem(LayoutInflater inflater, ItemInfo item) {
        if (item.value != null && item.value.length() != 0) {
            // Inflated with attachToRoot false so that the row gets the container's layout params
            // and is added explicitly below.
            ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.fragment_asset_profile_info_item, infoItemsContainer, false);
            TextView titleView = (TextView) itemView.findViewById(R.id.asset_info_item_key);
            TextView itemValue = (TextView) itemView.findViewById(R.id.asset_info_item_value);
            ImageButton actionView = (ImageButton) itemView.findViewById(R.id.action_for_info_data);
            View devider = itemView.findViewById(R.id.vertical_devider);
            configureActionButton(actionView, devider, item);
            // With showTitle false, the title view keeps whatever text the row layout sets.
            if (item.showTitle) {
                titleView.setText(item.title);
            }
            itemValue.setText(item.value);
            devider.measure(1, -1);
            devider.setVisibility(GONE);
            infoItemsContainer.addView(itemView);
        }
    }

    private void configureActionButton(ImageButton actionView, View devider, ItemInfo item) {
        ActionType actionType = item.getActionType();
        // NO_ACTION hides both button and divider; any other action shows them before the listener
        // and icon are set.
        if (ActionType.NO_ACTION.equals(actionType)) {
            actionView.setVisibility(GONE);
            devider.setVisibility(GONE);
        } else {
            actionView.setVisibility(VISIBLE);
            devider.setVisibility(VISIBLE);
            // Navigation receives the address: the title where the caller set the action, the
            // value where the "address" type gave it. Call and mail receive the value and the
            // phone callback.
            if (actionType == ActionType.NAVIGATE_TO) {
                actionView.setOnClickListener(new ProfileActionClickListener(context, actionType, item.type == null ? item.title : item.value));
            } else {
                ProfileActionClickListener clickListener = new ProfileActionClickListener(context, actionType, item.value);
                clickListener.setPhoneCallback(mPhoneCallback);
                actionView.setOnClickListener(clickListener);
            }
            // The divider takes the icon's intrinsic height so that it matches the button.
            // NO_ACTION needs no case, since it never reaches this branch.
            switch (actionType) {
                case PHONE_CALL:
                    actionView.setImageDrawable(imageHolder.phoneImage);
                    fitDeviderViewHeight(devider, imageHolder.phoneImageHeight);
                    break;
                case SEND_MAIL:
                    actionView.setImageDrawable(imageHolder.mailImage);
                    fitDeviderViewHeight(devider, imageHolder.mailImageHeight);
                    break;
                case NAVIGATE_TO:
                    actionView.setImageDrawable(imageHolder.navigateImage);
                    fitDeviderViewHeight(devider, imageHolder.navigateImageHeight);
                    break;
            }
        }
    }

    private void fitDeviderViewHeight(View deviderView, int height) {
        deviderView.getLayoutParams().height = height;
    }

    public static class ItemInfo {
        private final String title;
        private final String value;
        private final boolean showTitle;

        private final String type;
        private ActionType actionType;

        /**
         * No type and no action, so this row resolves to NO_ACTION.
         */
        public ItemInfo(String title, String value) {
            this(title, value, true, null, null);
        }

        public ItemInfo(String title, String value, String itemType) {
            this(title, value, true, null, itemType);
        }

        /**
         * Sets the action directly and leaves the type null.
         */
        public ItemInfo(String title, String value, boolean showTitle, ActionType actionType) {
            this(title, value, showTitle, actionType, null);
        }

        public ItemInfo(String title, String value, boolean showTitle, ActionType action, String itemType) {
            // A null title becomes an empty string.
            if (title == null) {
                this.title = "";
            } else {
                this.title = title;
            }
            this.value = value;
            this.showTitle = showTitle;
            this.actionType = action;
            this.type = itemType;
        }

        private ActionType getActionType() {
            // Resolved on first use and cached; an action given to the constructor takes
            // precedence over the type string.
            if (actionType == null) {
                actionType = determineContentAction(type);
            }
            return actionType;
        }

        private ActionType determineContentAction(String type) {
            // Matching is exact and case-sensitive: "phone", "address" and "email" map to call,
            // navigate and mail, and any other string or null gives NO_ACTION.
            return "phone".equals(type) ? ActionType.PHONE_CALL : "address".equals(type) ? ActionType.NAVIGATE_TO : "email".equals(type) ? ActionType.SEND_MAIL : ActionType.NO_ACTION;
        }
    }

    private class ActionImageHolder {
        final Drawable phoneImage, mailImage, navigateImage;
        final int phoneImageHeight, mailImageHeight, navigateImageHeight;

        /**
         * Intrinsic heights are read once here and reused to size each row's divider.
         */
        public ActionImageHolder(Resources resources) {
            phoneImage = resources.getDrawable(R.drawable.profile_phone);
            mailImage = resources.getDrawable(R.drawable.profile_mail);
            navigateImage = resources.getDrawable(R.drawable.profile_direction);
            phoneImageHeight = phoneImage.getIntrinsicHeight();
            mailImageHeight = mailImage.getIntrinsicHeight();
            navigateImageHeight = navigateImage.getIntrinsicHeight();
        }
    }

    public void setPhoneCallback(PhoneCallback phoneCallback) {
        this.mPhoneCallback = phoneCallback;
    }
}
