/*
 * Shows thumbnails for attachments described by JSON objects, each either a Base64 image from the
 * object's thumbnail field or an icon chosen from contentType or the filename extension.
 * setViewThumbnailJson feeds each object to addThumbnail, which writes contentType (when absent)
 * and ext back into the object and stores it as the view's tag. A tap on a tagged thumbnail reads
 * ownerType, ownerId and key from that tag and asks the data provider for the file, which is
 * opened in a viewer on success. The single progress bar doubles as the busy flag: while it is
 * visible, taps are ignored.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.ResourceHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAttachmentViewComponent extends LinearLayout implements View.OnClickListener {

    private LinearLayout thumbnailContainer;
    private ProgressBar loadingProgress;
    private Context ctx;
    /**
     * Last array passed to setViewThumbnailJson. The objects in it are the ones mutated and used
     * as view tags.
     */
    private JSONArray thumbNailJsonArray = null;

    private DataProvider mDataProvider;

    public AllAttachmentViewComponent(Context context) {
        super(context);
        ctx = context;
        init(context);
    }

    public AllAttachmentViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init(context);
    }

    public AllAttachmentViewComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_all_attachments, this);

        thumbnailContainer = (LinearLayout) findViewById(R.id.thumbnailContainer);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgressbar);

        mDataProvider = DataProviderFactory.create();
    }

    /**
     * A visible spinner means a download is running, so the tap is dropped. An untagged view, such
     * as a thumbnail whose image failed to decode, does nothing.
     */
    private void clickAttachment(View view) {
        if (loadingProgress.getVisibility() == VISIBLE) return;

        JSONObject attachmentData = (JSONObject) view.getTag();
        if (attachmentData == null) return;
        try {
            // A missing key throws before the spinner is shown, and the catch below hides it
            // anyway.
            final String ownerType = attachmentData.getString("ownerType");
            final String itemId = attachmentData.getString("ownerId");
            final String key = attachmentData.getString("key");
            loadingProgress.setVisibility(VISIBLE);
            // Both callbacks hide the spinner, which re-enables taps.
            mDataProvider.downloadAttachment(new DataListener<DownloadAttachmentResponse>() {
                @Override
                public void onSuccess(DownloadAttachmentResponse response) {
                    loadingProgress.setVisibility(INVISIBLE);
                    LaunchHelper.launchFileViewerApp(getContext(), new File(response.getFilePath()), response.getMimeType());
                }

                @Override
                public void onError(ErrorCode code) {
                    loadingProgress.setVisibility(INVISIBLE);
                }
            }, ownerType, itemId, key);
        } catch (JSONException e) {
            loadingProgress.setVisibility(INVISIBLE);
        }
    }

    private void addThumbnail(JSONObject attachmentDataObject) {

        if (attachmentDataObject == null) return;

        try {
            String filename = attachmentDataObject.getString("filename");
            String mimeType = "image/*";
            int attachmentImageResId = R.drawable.attachment_generic;
            String originalExtension = ".jpg";

            if ( attachmentDataObject.isNull("contentType") ){
                int lastIndexOfDot = filename.lastIndexOf('.');
                if ( lastIndexOfDot != -1 ){
                    // The extension keeps its dot and comes from the lowercased name.
                    // "Report.DOCX" gives ".docx", which matches the doc branch and sets
                    // application/msword.
                    originalExtension =  TextUtils.substring(filename.toLowerCase(), lastIndexOfDot, filename.length());

                    if (originalExtension.equals(".pdf")) {
                        attachmentImageResId = R.drawable.attachment_pdf;
                        mimeType = "application/pdf";

                    } else if (originalExtension.equals(".doc") || originalExtension.equals(".docx") ) {
                        attachmentImageResId = R.drawable.attachment_doc;
                        mimeType = "application/msword";

                    } else if (originalExtension.equals(".xls") || originalExtension.equals(".xlsx") ) {
                        attachmentImageResId = R.drawable.attachment_xls;
                        mimeType = "application/vnd.ms-excel";

                    } else if (originalExtension.equals(".ppt") || originalExtension.equals(".pptx")) {
                        attachmentImageResId = R.drawable.attachment_ppt;
                        mimeType = "application/vnd.ms-powerpoint";

                    } else if (originalExtension.equals(".txt")) {
                        attachmentImageResId = R.drawable.attachment_text;
                        mimeType = "text/plain";
                    }
                }

            } else{
                mimeType = attachmentDataObject.getString("contentType");
                originalExtension = "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

                // Known types replace the looked-up extension with a fixed one, and every video/
                // subtype is given ".mov".
                if ( mimeType != null ){
                    if (mimeType.equals("application/pdf")) {
                        attachmentImageResId = R.drawable.attachment_pdf;
                        originalExtension = ".pdf";

                    } else if ( mimeType.equals("application/msword")) {
                        attachmentImageResId = R.drawable.attachment_doc;
                        originalExtension = ".doc";

                    } else if ( mimeType.equals("application/vnd.ms-excel")) {
                        attachmentImageResId = R.drawable.attachment_xls;
                        originalExtension = ".xls";

                    } else if ( mimeType.equals("application/vnd.ms-powerpoint")) {
                        attachmentImageResId = R.drawable.attachment_ppt;
                        originalExtension = ".ppt";

                    } else if ( mimeType.equals("text/plain")) {
                        attachmentImageResId = R.drawable.attachment_text;
                        originalExtension = ".txt";

                    } else if ( mimeType.startsWith("video/") ){
                        attachmentImageResId = R.drawable.attachment_video;
                        originalExtension = ".mov";
                    }
                }
            }

            // After this, every object that reaches here carries both contentType and ext for
            // later use.
            if ( attachmentDataObject.isNull("contentType")){
                attachmentDataObject.put("contentType", mimeType);
            }
            attachmentDataObject.put("ext", originalExtension);

            String thumbnail = null;
            if ( !attachmentDataObject.isNull("thumbnail")){
                thumbnail = attachmentDataObject.getString("thumbnail");
            }

            ImageView imageView = new ImageView(ctx);

            // Each thumbnail is a 41dp square with 4dp margins except at the bottom. It is added
            // to the container before any image is set.
            int width = (int)ResourceHelper.dipToPixels(ctx, 41.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            int margin = (int)ResourceHelper.dipToPixels(ctx, 4.0f);
            layoutParams.setMargins(margin, margin, margin, 0);

            thumbnailContainer.addView(imageView, layoutParams);

            imageView.setOnClickListener(this);

            // The whole string is decoded first. If that is not valid Base64 or yields no bitmap,
            // only the part after the first comma is decoded, as in "data:image/png;base64,AAAA".
            // With no comma, indexOf gives -1 and the retry uses the whole string again.
            if ( thumbnail != null && thumbnail.length() > 0 ){
                byte[] decodedString;
                try {
                    decodedString = Base64.decode(thumbnail, Base64.DEFAULT);
                }
                catch (IllegalArgumentException e) {
                    decodedString = Base64.decode(TextUtils.substring(thumbnail, thumbnail.indexOf(',') + 1, thumbnail.length()), Base64.DEFAULT);
                }

                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                if ( decodedByte == null ){
                    decodedString = Base64.decode(TextUtils.substring(thumbnail, thumbnail.indexOf(',') + 1, thumbnail.length()), Base64.DEFAULT);
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                }

                // The tag is set only when a bitmap was produced. Otherwise the added view stays
                // blank and untagged, and taps on it do nothing.
                if ( decodedByte != null ){
                    imageView.setImageBitmap(decodedByte);
                    imageView.setTag(attachmentDataObject);
                }

            } else {
                imageView.setImageResource(attachmentImageResId);
                imageView.setTag(attachmentDataObject);
            }

        } catch (JSONException e) {

        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Appends to the existing thumbnails without clearing them, and ignores null. A JSONException
     * stops the loop at that index, keeping the thumbnails already added.
     */
    public void setViewThumbnailJson(JSONArray thumbNails) {
        if ( thumbNails == null ){
            return;
        }

        thumbNailJsonArray = thumbNails;

        try {
            for ( int i = 0; i < thumbNails.length(); i++ ){
                JSONObject attachmentData = (JSONObject) thumbNailJsonArray.get(i);
                addThumbnail(attachmentData);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Drawables are cleared before removal so the bitmaps are no longer held by the views.
     */
    public void clearImages() {
        int childCount = thumbnailContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = thumbnailContainer.getChildAt(i);

            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                imageView.setImageDrawable(null);
            }
        }

        thumbnailContainer.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        clickAttachment(v);
    }
}
