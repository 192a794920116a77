/*
 * Called once submit actions have replied, timed out, or were unnecessary.
 */
package com.zaldetra.myit.model.srd.actions;

public interface ActionSubmitListener {
    void onActionSubmitComplete();
}
