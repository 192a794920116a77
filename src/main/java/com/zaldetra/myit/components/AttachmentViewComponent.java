/*
 * Shows up to three attachment previews built from JSON descriptions and opens an attachment when
 * its preview is tapped. setViewThumbnailJson feeds each entry, with its position, to
 * addThumbnail. addThumbnail derives a mime type, extension and icon, writes contentType and ext
 * back into the JSON, and fills the matching ImageView with a decoded thumbnail bitmap or a type
 * icon. The filled view keeps that JSON as its tag. A tap reads the tag's ownerType, ownerId and
 * key, asks the DataProvider to download the file and launches a file viewer with the result, and
 * the progress bar marks a download in progress.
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
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.LaunchHelper;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentViewComponent extends LinearLayout {

    /**
     * Its visibility doubles as the busy flag that clickAttachment checks before starting another
     * download.
     */
    private ProgressBar loadingProgress;
    private ImageView attachment_one;
    private ImageView attachment_two;
    private ImageView attachment_three;
    private DataProvider mDataProvider;

    public AttachmentViewComponent(Context context) {
        super(context);
        init(context);
    }

    public AttachmentViewComponent(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    public AttachmentViewComponent(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_superbox_attachment, this);
        // One provider per component, reused for every attachment click.
        mDataProvider = DataProviderFactory.create();

        attachment_one = (ImageView) findViewById(R.id.attachment_one);
        attachment_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAttachment(0, v);
            }
        });
        // Each slot starts hidden and becomes visible only when addThumbnail fills it through
        // setAttachmentData.
        attachment_one.setVisibility(GONE);

        attachment_two = (ImageView) findViewById(R.id.attachment_two);
        attachment_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAttachment(1, v);
            }
        });
        attachment_two.setVisibility(GONE);

        attachment_three = (ImageView) findViewById(R.id.attachment_three);
        attachment_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAttachment(2, v);
            }
        });
        attachment_three.setVisibility(GONE);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgressbar);
    }

    private void clickAttachment(int index, View v) {
        // Taps during a running download are ignored. The success callback, the error callback and
        // the JSON failure path below each hide the bar again.
        if (loadingProgress.getVisibility() == VISIBLE) {
            return;
        }
        // The tag is the JSONObject stored by setAttachmentData; a missing ownerType, ownerId or
        // key throws JSONException before any download starts.
        JSONObject clickedView = (JSONObject) v.getTag();
        try {
            loadingProgress.setVisibility(VISIBLE);
            mDataProvider.downloadAttachment(
                new DataListener<DownloadAttachmentResponse>() {
                    @Override
                    public void onSuccess(DownloadAttachmentResponse model) {
                        LaunchHelper.launchFileViewerApp(getContext(),
                            new File(model.getFilePath()), model.getMimeType());
                        loadingProgress.setVisibility(GONE);
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        // Every error code gets the same generic message.
                        String unknownErrorText = getResources().getString(R.string.gethelp_search_unknown_error);
                        Toast.makeText(getContext(), unknownErrorText, Toast.LENGTH_SHORT).show();
                        loadingProgress.setVisibility(GONE);
                    }
                },
                clickedView.getString("ownerType"),
                clickedView.getString("ownerId"),
                clickedView.getString("key")
            );
        } catch (JSONException e) {
            loadingProgress.setVisibility(GONE);
        }
    }

    private void addThumbnail(int index, JSONObject jsonOb) {
        if (jsonOb == null || index >= 3) {
            // this makes sure no more than 3 thumbnail are required for timeline
            return;
        }
        int type = R.drawable.attachment_generic;
        try {
            String fileName = jsonOb.getString("filename");
            String mimeType = "image/*";
            String extension = ".jpg";
            //Here we should make add the "ext" extension parameter.
            if (jsonOb.isNull("contentType")) {
                // Derive the type from the file name extension, supporting
                // images, docs, presentation, worksheet, text & pdf file types.
                int dotPos = fileName.lastIndexOf('.');
                // Example: "Report.PDF" has its last dot at index 6, so the lowercased substring
                // from 6 is ".pdf", which selects the pdf icon and "application/pdf". A name
                // without a dot keeps the defaults.
                if (dotPos != -1) {
                    extension = TextUtils.substring(fileName.toLowerCase(), dotPos, fileName.length());
                    /* Here we should match the attached extension type and change the
                    * contenttype and image icon type
                    * pdf, doc, docx, xls, xlsx, ppt, pptx, txt
                    */
                    if (extension.equals(".pdf")) {
                        type = R.drawable.attachment_pdf;
                        mimeType = "application/pdf";
                    } else if (extension.equals(".doc") || extension.equals(".docx")) {
                        type = R.drawable.attachment_doc;
                        mimeType = "application/msword";
                    } else if (extension.equals(".xls") || extension.equals(".xlsx")) {
                        type = R.drawable.attachment_xls;
                        mimeType = "application/vnd.ms-excel";
                    } else if (extension.equals(".ppt") || extension.equals(".pptx")) {
                        type = R.drawable.attachment_ppt;
                        mimeType = "application/vnd.ms-powerpoint";
                    } else if (extension.equals(".txt")) {
                        type = R.drawable.attachment_text;
                        mimeType = "text/plain";
                    }
                }
            } else {
                /* When content type is present, the "ext" is taken from the
                * mime type and the icon is matched to known document types.
                */
                mimeType = jsonOb.getString("contentType");
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // Other types keep the MimeTypeMap lookup; the recognised types below override it
                // with a fixed extension and icon.
                extension = "." + mime.getExtensionFromMimeType(mimeType);
                if (mimeType != null) {
                    if (mimeType.equals("application/pdf")) {
                        type = R.drawable.attachment_pdf;
                        extension = ".pdf";
                    } else if (mimeType.equals("application/msword")) {
                        type = R.drawable.attachment_doc;
                        extension = ".doc";
                    } else if (mimeType.equals("application/vnd.ms-excel")) {
                        type = R.drawable.attachment_xls;
                        extension = ".xls";
                    } else if (mimeType.equals("application/vnd.ms-powerpoint")) {
                        type = R.drawable.attachment_ppt;
                        extension = ".ppt";
                    } else if (mimeType.equals("text/plain")) {
                        type = R.drawable.attachment_text;
                        extension = ".txt";
                    } else if (mimeType.startsWith("video/")) {
                        type = R.drawable.movie_attachment;
                        extension = ".mov";
                    }
                }
            }
            // A contentType already sent is kept, and a derived one is added only when missing,
            // while ext is always overwritten; the updated JSON becomes the slot's tag.
            if (jsonOb.isNull("contentType")) {
                jsonOb.put("contentType", mimeType);
            }
            jsonOb.put("ext", extension);
            String b64 = null;
            if (jsonOb.isNull("thumbnail")) {
                b64 = null;
            } else {
                b64 = jsonOb.getString("thumbnail");
            }
            // A null or empty thumbnail skips decoding and shows the type icon instead.
            if (b64 != null && b64.length() > 0) {
                byte buffer[];
                // Decoding throws IllegalArgumentException for invalid base64
                try {
                    // The whole string is tried first. On failure the text after the first comma
                    // is tried, e.g. "data:image/png;base64,AAAA" becomes "AAAA". With no comma,
                    // indexOf gives -1, so the retry uses the full string again.
                    buffer = Base64.decode(b64, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    //This is a delimiter for a base 64 encode
                    int location = b64.indexOf(',');
                    String newB64 = TextUtils.substring(b64, location + 1, b64.length());
                    try {
                        buffer = Base64.decode(newB64, Base64.DEFAULT);
                    } catch (IllegalArgumentException e2) {
                        // Still not valid base64, so the slot stays hidden.
                        return;
                    }
                }
                // Bytes can be valid base64 yet not an image, so a null bitmap triggers the same
                // after-comma retry.
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                if (bitmap == null) {
                    //This is a delimiter for a base 64 encode
                    int location = b64.indexOf(',');
                    String newB64 = TextUtils.substring(b64, location + 1, b64.length());
                    try {
                        buffer = Base64.decode(newB64, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                }
                // If both attempts yield no bitmap, the slot stays hidden and untagged.
                if (bitmap != null) {
                    switch (index) {
                        case 0:
                            setAttachmentDataWithBitmap(attachment_one, jsonOb, bitmap);
                            break;
                        case 1:
                            setAttachmentDataWithBitmap(attachment_two, jsonOb, bitmap);
                            break;
                        case 2:
                            setAttachmentDataWithBitmap(attachment_three, jsonOb, bitmap);
                            break;
                    }
                }
            } else {
                // Without a thumbnail, the icon chosen above fills the slot.
                switch (index) {
                    case 0:
                        setAttachmentDataWithResource(attachment_one, jsonOb, type);
                        break;
                    case 1:
                        setAttachmentDataWithResource(attachment_two, jsonOb, type);
                        break;
                    case 2:
                        setAttachmentDataWithResource(attachment_three, jsonOb, type);
                        break;
                }
            }

        } catch (JSONException e) {
        }
    }

    private void setAttachmentDataWithBitmap(ImageView imageView, JSONObject jsonOb,
                                             Bitmap bm) {

        setAttachmentData(imageView, jsonOb);
        imageView.setImageBitmap(bm);
    }

    private void setAttachmentDataWithResource(ImageView imageView, JSONObject jsonOb,
                                               int resourceID) {

        setAttachmentData(imageView, jsonOb);
        imageView.setImageResource(resourceID);
    }

    private void setAttachmentData(ImageView imageView, JSONObject jsonOb) {

        imageView.setVisibility(VISIBLE);
        // clickAttachment later reads this tag to build the download request.
        imageView.setTag(jsonOb);
    }

    public void setViewThumbnailJson(JSONArray thumbnails) {
        if (thumbnails == null) {
            return;
        }
        try {
            int ct = 0;
            // Positions follow array order, and addThumbnail ignores entries from index 3 on. A
            // JSONException ends the loop, leaving slots filled so far.
            while (ct < thumbnails.length()) {
                Object thumbnail = thumbnails.get(ct);
                JSONObject tJson = (JSONObject) thumbnail;
                addThumbnail(ct++, tJson);
            }
        } catch (JSONException e) {
            //We failed...
        }
    }

    public void setViewThumbnailJson(List<String> thumbnails) {
        if (thumbnails == null) {
            return;
        }
        try {
            int ct = 0;
            for (String jsonString : thumbnails) {
                // A malformed string throws and stops the remaining entries; earlier slots stay
                // filled.
                JSONObject tJson = new JSONObject(jsonString);
                addThumbnail(ct++, tJson);
            }
        } catch (JSONException e) {
            //We failed...
        }
    }

    /**
     * Only the images are cleared; visibility and tags from earlier calls remain.
     */
    public void clearImages() {
        attachment_one.setImageDrawable(null);
        attachment_two.setImageDrawable(null);
        attachment_three.setImageDrawable(null);
    }
}
