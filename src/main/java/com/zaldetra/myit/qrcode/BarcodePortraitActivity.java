/*
 * Restyles the scanner screen of the ZXing embedded capture activity. Once the base activity has
 * built its views, it hides the viewfinder frame and turns the status text below it into a
 * full-width, centered, padded banner with a background color.
 */
package com.zaldetra.myit.qrcode;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class BarcodePortraitActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the scanner layout already exists and the view can be
        // found.
        DecoratedBarcodeView decoratedBarcodeView =(DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        // Hide square box around bar code
        decoratedBarcodeView.getViewFinder().setVisibility(View.INVISIBLE);

        // Fill large text view underneath QR code, and center it
        TextView textView = decoratedBarcodeView.getStatusView();
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackgroundColor(Color.parseColor("#80000000"));

        // Converts 20 dp to pixels and rounds to the nearest whole pixel, so at density 2.0 this
        // gives (int)(40 + 0.5) = 40 px.
        int padding = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        textView.setPadding(padding, padding, padding, padding);
    }
}
