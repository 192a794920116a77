/*
 * Inflates a layout into a ViewStub found through a caller-supplied lookup. It returns the
 * inflated view, or null when no stub with that id is found.
 */
package com.zaldetra.myit.util;

import android.view.View;
import android.view.ViewStub;

public class StubInflater {

    public static View inflateStub(IFindViewById iFindViewById, int id, int resLayoutID) {
        View view = null;
        ViewStub viewStub = iFindViewById.findViewById(id);
        if (viewStub != null) {
            viewStub.setLayoutResource(resLayoutID);
            view = viewStub.inflate();
        }
        return view;
    }

    public interface IFindViewById {
        ViewStub findViewById(int id);
    }
}
