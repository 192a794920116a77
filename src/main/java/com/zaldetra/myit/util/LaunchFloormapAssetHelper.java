/*
 * Turns a scanned barcode result carried in an intent into a floormap launch.
 * resolveAssetIdentifier splits the text on '|' to decide whether it is an asset id or raw QR
 * data. launchFloormapWithAsset routes that result to one of two launchers, which start
 * FloormapActivity with different extras. An unrecognised shape shows an invalid-QR toast, and a
 * null or empty identifier shows a short error toast.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.FloormapActivity;

public class LaunchFloormapAssetHelper {

    public enum IdType {ASSET_ID, QRCODE_DATA};

    /**
     * Example: "a|42|b" gives ("42", ASSET_ID), "xyz" gives ("xyz", QRCODE_DATA), and "a|b" gives
     * null. split drops trailing empty parts, so "a|42|" has two parts and also gives null. The
     * intent must carry a "barcodeResult" string, because split is called on it directly.
     */
    static public Pair<String, IdType> resolveAssetIdentifier(Intent intent) {
        // Retrieves the id linked to an asset from the scanned barcode:
        // a single element is raw QR code data, 3 or 4 elements carry the asset id second
        String barcodeData = intent.getStringExtra("barcodeResult");
        Pair<String, IdType> resolvedPair = null;

        String[] barcodeDataElements = barcodeData.split("\\|");
        switch (barcodeDataElements.length) {
            case 3:
            case 4:
                resolvedPair = new Pair<String, IdType>(barcodeDataElements[1], IdType.ASSET_ID);
                break;
            case 1:
                resolvedPair = new Pair<String, IdType>(barcodeDataElements[0], IdType.QRCODE_DATA);
                break;
            default:
                break;
        }

        return resolvedPair;
    }

    /**
     * Opens the floormap for the asset identified by the scanned barcode
     *
     * @param context context used to start the activity
     * @param intent intent holding the barcode result
     */
    static public void launchFloormapWithAsset(Context context, Intent intent) {

        Pair<String, IdType> assetIdentifier = resolveAssetIdentifier(intent);
        if(assetIdentifier == null) {
            printToastInvalidQRCode(context);
        } else {
            // Both enum values are handled, so no default branch is needed.
            switch (assetIdentifier.second) {
                case ASSET_ID:
                    launchFloormapWithAssetByAssetId(context, assetIdentifier.first);
                    break;
                case QRCODE_DATA:
                    launchFloormapWithAssetByQRCodeData(context, assetIdentifier.first);
                    break;
            }
        }
    }

    public static void printToastInvalidQRCode(Context context) {
        Toast.makeText(context, R.string.invalid_qr_code, Toast.LENGTH_LONG).show();
    }

    public static void printToastQRCodeAssetNotFound(Context context) {
        Toast.makeText(context, R.string.qr_code_asset_not_found, Toast.LENGTH_LONG).show();
    }

    /**
     * A null or empty id shows a fixed English toast instead of starting the activity; otherwise
     * FloormapActivity receives the id in the "selectedAssetId" extra.
     */
    public static void launchFloormapWithAssetByAssetId(Context context, String assetId) {
        if (assetId == null || assetId.length() <= 0){
            Toast.makeText(context, "Floormap Asset ID Error.", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, FloormapActivity.class);
            intent.putExtra("selectedAssetId", assetId);

            context.startActivity(intent);
        }
    }

    /**
     * Same checks as the asset-id launcher, but the data travels in the "assetQRdata" extra. For
     * example, an empty barcode resolves to QRCODE_DATA with "" and ends at this toast.
     */
    public static void launchFloormapWithAssetByQRCodeData(Context context, String qrCodeData) {
        if (qrCodeData == null || qrCodeData.length() <= 0){
            Toast.makeText(context, "Floormap Asset ID Error.", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, FloormapActivity.class);
            intent.putExtra("assetQRdata", qrCodeData);

            context.startActivity(intent);
        }
    }
}
