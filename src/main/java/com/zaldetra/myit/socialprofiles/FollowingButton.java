/*
 * Shows a follow/following button by wrapping an AssetActionButton in a FrameLayout and checking
 * whether the item is already followed. The inner button starts disabled. initState starts a
 * cursor loader over the following content for rows whose ELEMENTID equals the item id. When the
 * loader finishes, the row count picks the Follow or Following look, the event listener is told,
 * and the button is enabled. Click listeners are forwarded to the inner button, and toggle and
 * setFollowing(boolean) only change the local flag and look.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.AssetActionButton;
import com.zaldetra.myit.contentprovider.MyitContentProvider;

public class FollowingButton extends FrameLayout {

    /**
     * Checked in both onCreateLoader and onLoadFinished, so only this loader's results are
     * handled.
     */
    private static final int SELECT_DO_I_FOLLOW_LOADER = R.id.profile_fragment_base__select_do_i_follow_loader;

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public interface EventListener {
        void onInit();
    }

    private EventListener mEventListener;
    private Context context;
    private boolean isFollowing;
    private String itemId;
    private AssetActionButton buttonImpl;

    /**
     * Each constructor builds the inner button with the same arguments, so XML attributes and
     * style reach it, then runs initUI.
     */
    public FollowingButton(Context context) {
        super(context);
        buttonImpl = new AssetActionButton(context);
        initUI(context);
    }

    public FollowingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonImpl = new AssetActionButton(context, attrs);
        initUI(context);
    }

    public FollowingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonImpl = new AssetActionButton(context, attrs, defStyleAttr);
        initUI(context);
    }

    /**
     * Stays disabled until parseFollowerData has read the follow state.
     */
    private void initUI(Context context) {
        this.context = context;
        addView(buttonImpl);
        buttonImpl.configureProgressBar(true);
        buttonImpl.setButtonBackground(R.drawable.white_shape_button);
        buttonImpl.disableButton();
    }


    /**
     * itemId must be set before initLoader because onCreateLoader reads it for the selection. If
     * the manager already holds a loader with this id, that loader is reused and its last result
     * is delivered instead of running a new query.
     */
    public void initState(LoaderManager manager, String itemId) {
        this.itemId = itemId;
        manager.initLoader(SELECT_DO_I_FOLLOW_LOADER, null, new LoaderHandler());
    }

    private class LoaderHandler implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> cursorLoader = null;
            switch (id) {
                case SELECT_DO_I_FOLLOW_LOADER:
                    String[] projection = new String[]{"ELEMENTID"};
                    String selection = "ELEMENTID = ?";
                    String[] selectionArgs = new String[]{String.valueOf(itemId)};
                    cursorLoader = new CursorLoader(context, MyitContentProvider.CONTENT_FOLLOWING_URI,
                            projection, selection, selectionArgs, null
                    );
                    break;
                default:
                    //do nothing
                    break;
            }
            return cursorLoader;

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == SELECT_DO_I_FOLLOW_LOADER) {
                parseFollowerData(data);
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }


    }

    /**
     * Zero rows means not followed and one row means followed; any other count leaves the current
     * state as it is. In every case the listener is notified and the button is enabled.
     */
    private void parseFollowerData(Cursor cursor) {
        switch (cursor.getCount()) {
            case 0:
                setFollow();
                break;
            case 1:
                setFollowing();
                break;
            default:
                break;

        }
        if (mEventListener != null) {
            mEventListener.onInit();
        }
        buttonImpl.enableButton();
    }

    /**
     * Overridden so click listeners attach to the inner button rather than to the frame.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        buttonImpl.setOnClickListener(l);
    }

    public void setFollowing() {
        isFollowing = true;
        buttonImpl.setText(R.string.people_profile_detail_following_btn);
        buttonImpl.setLeftDrawable(R.drawable.button_following);

    }

    public void setFollow() {
        isFollowing = false;
        buttonImpl.setText(R.string.people_profile_detail_follow_btn);
        buttonImpl.setLeftDrawable(R.drawable.button_follow);
    }

    /**
     * Flips only the local flag and the look, then re-enables the button in case it was disabled.
     */
    public void toggle() {
        if (isFollowing) {
            setFollow();
        } else {
            setFollowing();
        }
        enable();
    }

    public void setFollowing(boolean following) {
        if (following) {
            setFollowing();
        } else {
            setFollow();
        }
        enable();
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void enable() {
        buttonImpl.enableButton();
    }

    public void disable() {
        buttonImpl.disableButton();
    }
}
