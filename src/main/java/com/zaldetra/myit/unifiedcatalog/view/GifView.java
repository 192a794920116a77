/*
 * Shows one image file, centered, in a transparent WebView by loading a generated HTML page.
 */
package com.zaldetra.myit.unifiedcatalog.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GifView extends WebView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setGifAssetPath(String filePath, int width) {
        setBackgroundColor(Color.TRANSPARENT);

        // Splitting at the last slash turns "a/b/c.gif" into base "a/b/" and file "c.gif", so the
        // page references the image relative to its folder. A path without a slash gives an empty
        // base and uses the whole path as the file name.
        String baseUrl = filePath.substring(0, filePath.lastIndexOf("/") + 1);
        String imageFileUrl = filePath.substring(filePath.lastIndexOf("/") + 1);
        String html = "<html><head><style type='text/css'>body{margin:auto auto;text-align:center;} img{width:100%25;} </style></head><body><img src=\"" + imageFileUrl + "\" width=\"" + String.valueOf(width) + "%\" /></body></html>";
        loadDataWithBaseURL(baseUrl, html,"text/html", "utf-8", null);
    }
}
