/*
 * Finds the drawer's requested-as name, layout and portrait in a window and fills them from an
 * ImpersonationDataModel. The constructor looks the views up once; if the window is gone or the
 * name or layout is missing, nothing is drawn and refresh later only stores the model. Drawing
 * shows the layout with the display name when a person is set and hides it otherwise, and sets the
 * portrait from the thumbnail or a placeholder.
 */
package com.zaldetra.myit.menu.impersonation;

import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.vo.OBOPerson;

import java.lang.ref.WeakReference;

public class ImpersonationView {

    private static String LOG_TAG = "ImpersonationView";
    private ImpersonationDataModel mImpersonationDataModel;
    private WeakReference<Window> mParentWindow;
    private TextView mImpersonationName;
    private RelativeLayout mImpersonationLayout;
    private ImageView mImpersonationUserPicture;
    private InnerCallback mInnerCallback;

    protected ImpersonationView(WeakReference<Window> window,
            ImpersonationDataModel impersonationDataModel,
            InnerCallback innerCallback) {

        mParentWindow = window;
        mImpersonationDataModel = impersonationDataModel;
        mInnerCallback = innerCallback;

        // Drawing only runs when the window was live and the required views were found.
        if (initializeViews()) {
            init();
        }
    }

    private boolean initializeViews() {
        Window window = mParentWindow.get();
        if (window == null) {
            Log.e(LOG_TAG, "main window is invalid, = " + mParentWindow.get());
            return false;
        }
        mImpersonationName = (TextView) window.findViewById(R.id.requested_as_name);
        mImpersonationLayout = (RelativeLayout) window.findViewById(R.id.drawer_requested_as_layout);
        mImpersonationUserPicture = (ImageView) window.findViewById(R.id.requested_as_portrait);

        return checkViews(mImpersonationName, mImpersonationLayout);
    }

    /**
     * Stops at the first null; an empty argument list counts as all present.
     */
    private boolean checkViews(View... views) {
        boolean result = true;
        for (int i = 0; i < views.length; i++) {
            result &= (views[i] != null);
            if (!result) return result;
        }
        return result;
    }

    private void initializeViewData() {
        OBOPerson person = mImpersonationDataModel.getOboPerson();
        String displayName = person.getDisplayName();

        // A null or empty name leaves whatever text the view already had.
        if (displayName == null || displayName.isEmpty()) {
            Log.w(LOG_TAG, "no display name for OBO person trying to show first and second name" + person.toString());
        } else {
            mImpersonationName.setText(displayName);
        }

    }

    /**
     * A null person is the only case that hides the layout.
     */
    private boolean checkViewData() {
        OBOPerson person = mImpersonationDataModel.getOboPerson();
        return person != null;
    }

    private void init() {
        if (checkViewData()) {
            initializeViewData();
            mImpersonationLayout.setVisibility(View.VISIBLE);
        } else {
            mImpersonationLayout.setVisibility(View.GONE);
        }

        // The picture is set whether or not a person is present.
        if (mImpersonationDataModel.getThumbnail() == null) {
            mImpersonationUserPicture.setImageResource(R.drawable.placeholder_profile_70);
        } else {
            mImpersonationUserPicture.setImageBitmap(mImpersonationDataModel.getThumbnail());
        }
    }

    public void refresh(ImpersonationDataModel model) {
        // The model is kept even when no redraw happens.
        mImpersonationDataModel = model;
        if (checkViews(mImpersonationName, mImpersonationLayout)) {
            init();
        }
    }

    public void setVisibility(int visibility) {
        // Does nothing if the layout was never found.
        if (checkViews(mImpersonationLayout)) {
            mImpersonationLayout.setVisibility(visibility);
        }
    }

    protected interface InnerCallback {
        void onImpersonationLinkClicked();
    }

}
