/*
 * Wraps a layout resource id for the fragment-data base class.
 */
package com.zaldetra.myit.comments.message;

import com.zaldetra.myit.dialogs.FragmentData;

public class MessageData extends FragmentData {

    public MessageData(int viewID) {
        super(viewID);
    }

}
