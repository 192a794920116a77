package com.zaldetra.myit.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * The modal loading dialog, shown with newInstance(title, message).show(manager, TAG) and closed
 * with hide(manager).
 */
public class LoadingModalDialogFragment extends LoadingModalDialogSupportFragment {

    /**
     * Dismisses the dialog shown under TAG; finding none is tolerated.
     */
    public static void hide(FragmentManager fragmentManager) {
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
