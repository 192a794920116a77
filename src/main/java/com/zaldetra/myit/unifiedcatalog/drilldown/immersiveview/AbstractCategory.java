/*
 * A named category that can be stored in a Bundle as a Parcelable.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview;

import android.os.Parcelable;

public interface AbstractCategory extends Parcelable {
    String getName();
}
