/*
 * Carries the OBOPerson and optional thumbnail that ImpersonationView renders, on top of the view
 * id kept by FragmentData; both fields are mutable and may be null.
 */
package com.zaldetra.myit.menu.impersonation;

import android.graphics.Bitmap;

import com.zaldetra.myit.dialogs.FragmentData;
import com.zaldetra.myit.vo.OBOPerson;

public class ImpersonationDataModel extends FragmentData {

    private OBOPerson mOboPerson;
    /**
     * Null until set; the view then shows a placeholder picture instead.
     */
    private Bitmap mThumbnail;

    public ImpersonationDataModel(int viewId, OBOPerson oboPerson) {
        super(viewId);
        mOboPerson = oboPerson;
    }

    public OBOPerson getOboPerson() {
        return mOboPerson;
    }

    public void setOboPerson(OBOPerson oboPerson) {
        this.mOboPerson = oboPerson;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap thumnail) {
        mThumbnail = thumnail;
    }
}
