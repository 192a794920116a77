/*
 * Drives a favorite toggle button for one catalog item, sends add or remove requests through a
 * DataProvider and keeps the FavoriteModel's favorite id in step. Callers set the item id, source
 * type, provider source name and content view id before a press. setButton applies the model's
 * current state and wires the click listener. A press marks the button pending. On success the
 * async result sets the new state and shows a success alert; on error it restores the old state
 * and shows a failure alert.
 */
package com.zaldetra.myit.components.favorite;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.FavoriteButton;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.unifiedcatalog.FavoriteResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

import java.lang.ref.WeakReference;

public class FavoriteController {
    /**
     * Held weakly so pending requests don't keep the activity alive; get() returns null once it is
     * collected.
     */
    private WeakReference<Activity> mActivityReference;
    private FavoriteButton mButton;
    private int mContentViewId;

    private String mId;
    private String mProviderSourceName;
    private CatalogSourceType mSourceType;
    private FavoriteModel mModel;
    private DataProvider mDataProvider;



    public FavoriteController(Activity activity, FavoriteModel model) {
        mActivityReference = new WeakReference<>(activity);
        mModel = model;
        mDataProvider = DataProviderFactory.create();
    }

    private void initializeButton() {
        // A disabled favorite hides the button entirely (GONE) and leaves its on/off state
        // untouched. The click listener is attached either way.
        mButton.setVisibility(mModel.isFavoriteEnabled() ? View.VISIBLE : View.GONE);
        if (mModel.isFavoriteEnabled()) {
            if (mModel.isFavorited()) {
                mButton.on();
            } else {
                mButton.off();
            }
        }
        mButton.setOnClickListener(mClickListener);
    }

    private void favorite() {
        mDataProvider.favorite(new DataListener<FavoriteResponse>() {
            @Override
            public void onSuccess(FavoriteResponse data) {
                showSuccessSituationalAlert(R.string.unified_catalog_favorites_item_is_added);
                // The button can still be null here, because onFavoritePressed is public and may
                // run without setButton ever being called.
                if (mButton != null) {
                    mButton.on();
                }
                // Stores the new favorite's id so a later press can remove it by that id.
                mModel.setFavoriteId(data.getId());
            }

            @Override
            public void onError(ErrorCode errorCode) {
                showFailSituationalAlert(R.string.unified_catalog_favorites_item_was_not_added);
                if (mButton != null) {
                    mButton.off();
                }
            }
        }, mId, mSourceType, mProviderSourceName);
    }

    private void unFavorite() {
        mDataProvider.unFavorite(new DataListener<FavoriteResponse>() {
            @Override
            public void onSuccess(FavoriteResponse data) {
                showSuccessSituationalAlert(R.string.unified_catalog_favorites_item_is_removed);
                if (mButton != null) {
                    mButton.off();
                }

                mModel.setFavoriteId(null);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                showFailSituationalAlert(R.string.unified_catalog_favorites_item_was_not_removed);
                if (mButton != null) {
                    mButton.on();
                }
            }
        }, mModel.getFavoriteId());
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onFavoritePressed();
        }
    };

    /**
     * Public so callers can trigger the toggle without a click. The pending state stays until the
     * async listener sets the button on or off.
     */
    public void onFavoritePressed() {
        if (mButton != null) {
            mButton.setStatePending();
        }

        if (mModel.isFavorited()) {
            unFavorite();
        } else {
            favorite();
        }
    }

    private SituationalAlert createSituationalAlert(int transition) {
        // Returns null when the activity is gone; both callers check this before calling.
        if (mActivityReference.get() == null) {
            return null;
        }

        // The activity must be an AppCompatActivity, otherwise this cast throws
        // ClassCastException.
        return new SituationalAlert((AppCompatActivity) mActivityReference.get(), mContentViewId, transition)
                .addDuration(SituationalAlertDuration.LONG)
                .addActionButton(R.drawable.ic_close_white);
    }

    private void showSuccessSituationalAlert(int message) {
        if (mActivityReference.get() == null) {
            return;
        }

        createSituationalAlert(R.drawable.situational_alert_success_transition)
                .addIcon(R.drawable.ic_alert_success)
                .addMessage(mActivityReference.get().getString(message))
                .show();
    }

    private void showFailSituationalAlert(int message) {
        if (mActivityReference.get() == null) {
            return;
        }

        createSituationalAlert(R.drawable.situational_alert_error_transition)
                .addIcon(R.drawable.ic_alert_error)
                .addMessage(mActivityReference.get().getString(message))
                .show();
    }

    public void setButton(FavoriteButton button) {
        // The model's enabled and favorited state should be set before this call, because
        // initializeButton reads them only once here.
        mButton = button;
        initializeButton();
    }

    public void setId(String id) {
        mId = id;
    }

    public void setProviderSourceName(String providerSourceName) {
        mProviderSourceName = providerSourceName;
    }

    public void setContentViewId(int contentViewId) {
        mContentViewId = contentViewId;
    }

    public void setSourceType(CatalogSourceType sourceType) {
        mSourceType = sourceType;
    }
}
