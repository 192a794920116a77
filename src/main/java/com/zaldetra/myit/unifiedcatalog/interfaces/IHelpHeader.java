/*
 * Callbacks for presses on a header's help and left controls.
 */
package com.zaldetra.myit.unifiedcatalog.interfaces;

public interface IHelpHeader {

	void onHelpHeaderPressed();
    void onLeftHeaderPressed();
}
