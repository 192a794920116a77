/*
 * Installs an activity's toolbar as its support action bar, turns on the up button, and shows or
 * hides the impersonation bar. The bar is visible only while the preferences hold an impersonation
 * person, whatever name is passed in. The name shown comes from the current user's social profile
 * when one exists, otherwise from the impersonated person.
 */
package com.zaldetra.myit.util;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ImpersonationBar;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

public class ToolbarHelper {

    public static void setToolbarWithUpButton(AppCompatActivity activity) {
        setToolbarWithUpButtonWithoutImpersonation(activity);

        SocialProfileVO socialProfileVO = MyitApplication.getPreferencesManager().getCurrentUserSocialProfile();
        if (socialProfileVO == null) {
            setupImpersonationBar(activity);
        } else {
            setupImpersonationBar(activity, socialProfileVO.getDisplayName());
        }
    }

    public static void setToolbarWithUpButtonWithoutImpersonation(AppCompatActivity activity) {
        setToolbar(activity);
        // Must follow setToolbar, so that getSupportActionBar reflects the toolbar just installed.
        // When there is no action bar, the up button is skipped.
        setToolbarUpButtonEnabled(activity);
    }

    public static void setupImpersonationBar(AppCompatActivity activity) {
        setupImpersonationBar(activity, getImpersonationName());
    }

    /**
     * Returns quietly when there is no activity or the layout has no impersonation bar, so screens
     * without a bar can call this too.
     */
    public static void setupImpersonationBar(AppCompatActivity activity, String name){
        if (activity == null) {
            return;
        }

        ImpersonationBar impersonationBar = (ImpersonationBar) activity.findViewById(R.id.impersonation_bar);
        if (impersonationBar == null) {
            return;
        }

        setImpersonationVisibility(impersonationBar);
        setName(impersonationBar, name);
    }

    private static void setImpersonationVisibility(ImpersonationBar impersonationBar) {
        // Visibility follows the stored impersonation person, not the name argument, so a non-null
        // name can still leave the bar hidden.
        if (getImpersonationName() == null) {
            impersonationBar.setVisibility(View.GONE);
        } else {
            impersonationBar.setVisibility(View.VISIBLE);
        }
    }

    private static void setName(ImpersonationBar impersonationBar, String text) {
        // Skips setName when the text is unchanged.
        if(impersonationBar.getName().equals(text)){
            return;
        }
        impersonationBar.setName(text);
    }

    private static String getImpersonationName() {
        OBOPerson person = MyitApplication.getPreferencesManager().getImpersonationPerson();
        return person == null ? null : person.getDisplayName();
    }

    public static void setToolbar(AppCompatActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Without a toolbar view, the activity keeps whatever action bar it already has.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
    }

    private static void setToolbarUpButtonEnabled(AppCompatActivity activity) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
