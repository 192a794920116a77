/*
 * Shows a vertical list of attachment rows for one activity log entry, each row an icon picked
 * from the MIME type or file name plus the file name, and downloads and opens a row's file when it
 * is tapped. Rows come from three entry points: a content provider query keyed by the log id, a
 * model list filtered by that id, or a generic attachment list with a caller-supplied click
 * listener. A tap goes through clickAttachment to the data provider, and the result comes back to
 * downloadListener, which opens the file in a viewer app. Only one download runs at a time:
 * bDownloading is set on the tap and cleared by updateUIAfterAttachmentDownload on either outcome.
 * The tapped row's spinner stays in loadingProgress until then, and providerSourceName should be
 * set before a tap because every request carries it.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.LaunchHelper;

import java.io.File;
import java.util.List;

public class ActivityLogAttachmentViewComponent extends LinearLayout implements View.OnClickListener {

    /**
     * Values of the loadingPosition styleable attribute that decide on which side of the row's
     * spinner the attachment icon is anchored while it loads.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 2;

    private LinearLayout thumbnailContainer;
    private ProgressBar loadingProgress;
    private View attachmentView;
    /**
     * Read from XML with RIGHT as the default. When the view is built without attributes it keeps
     * the int default 0, which is LEFT, and any other value adds no alignment rule.
     */
    private int loadingPosition;
    /**
     * Busy flag, true from the tap until the listener reports success or error. Taps made in
     * between are dropped.
     */
    private boolean bDownloading = false;
    private String providerSourceName;
    private Context ctx;

    /**
     * Set by both setActivityLogId overloads but not by initAttachments. clickAttachment does
     * nothing while it is null.
     */
    private String activityLogId = null;

    protected DataProvider mDataProvider;

    /**
     * Holder stored as each row's tag so the click handler can tell which attachment was tapped.
     * addThumbnail may overwrite its type with a MIME type derived from the name.
     */
    public static class Attachment {
        public String logId;
        public String id;
        public String type;
        public String name;

        public Attachment(String activityLogId, String id, String name, String type) {
            this.logId = activityLogId;
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    /**
     * Shared by every download started here. Both callbacks end in updateUIAfterAttachmentDownload
     * so the busy flag and spinner are reset. Success opens the saved file with the reported MIME
     * type, and an error only shows a short toast.
     */
    protected DataListener<DownloadAttachmentResponse> downloadListener = new DataListener<DownloadAttachmentResponse>() {

        @Override
        public void onSuccess(DownloadAttachmentResponse response) {
            LaunchHelper.launchFileViewerApp(getContext(), new File(response.getFilePath()), response.getMimeType());
            updateUIAfterAttachmentDownload();
        }

        @Override
        public void onError(ErrorCode code) {
            Toast.makeText(getContext(), R.string.gethelp_search_unknown_error, Toast.LENGTH_SHORT).show();
            updateUIAfterAttachmentDownload();
        }
    };

    public ActivityLogAttachmentViewComponent(Context context) {
        super(context);
        ctx = context;
        init(context, null);
    }

    public ActivityLogAttachmentViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init(context, attrs);
    }

    public ActivityLogAttachmentViewComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, inflate attaches the layout and returns this view itself, so the
        // component is its own row container and is forced vertical so rows stack.
        thumbnailContainer = (LinearLayout) inflater.inflate(R.layout.component_activity_log_attachments, this);
        thumbnailContainer.setOrientation(LinearLayout.VERTICAL);

        mDataProvider = DataProviderFactory.create();

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActivityLogAttachmentViewComponent);

            try {
                loadingPosition = a.getInt(R.styleable.ActivityLogAttachmentViewComponent_loadingPosition, RIGHT);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * The flag is raised before validation, so every early exit below must lower it again or later
     * taps would be ignored for good.
     */
    private void clickAttachment(View view) {
        if (bDownloading) return;

        bDownloading = true;
        Attachment attachmentData = (Attachment) view.getTag();

        try {
            // A row with incomplete data, or no current log id, is a no-op.
            if (attachmentData.id == null || attachmentData.name == null || attachmentData.type == null || activityLogId == null) {
                bDownloading = false;
                return;
            }

            // Looked up inside the tapped row and kept in fields so the callback hides the spinner
            // of the row that started the download.
            loadingProgress = (ProgressBar)view.findViewById(R.id.loadingProgressbar);
            attachmentView = view.findViewById(R.id.attachment);

            if (loadingProgress != null) {
                loadingProgress.setVisibility(VISIBLE);
                alignAttachmentPositionPosition();
            }

            downloadAttachment(attachmentData.id);

        } catch (Exception e) {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(INVISIBLE);
                loadingProgress = null;
            }

            bDownloading = false;
        }
    }

    /**
     * Protected so a subclass can route the download elsewhere. The provider reports back through
     * downloadListener with the current source name and log id.
     */
    protected void downloadAttachment(final String attachmentId) {
        mDataProvider.downloadActivityLogAttachment(downloadListener, providerSourceName, activityLogId, attachmentId);
    }

    /**
     * Runs for both outcomes. GONE, not INVISIBLE, also gives back the space the spinner took.
     */
    private void updateUIAfterAttachmentDownload() {
        bDownloading = false;
        if (loadingProgress != null) {
            loadingProgress.setVisibility(GONE);
            loadingProgress = null;
        }
    }

    /**
     * Align attachment contents to the left/right
     */
    private void alignAttachmentPositionPosition() {

        // The row's icon is assumed to sit in a RelativeLayout, since its layout params are cast
        // to that type. The icon is placed after the spinner for LEFT (LEFT_OF/START_OF) and
        // before it for RIGHT (RIGHT_OF/END_OF).
        if ( attachmentView != null ){
            if ( loadingPosition == LEFT ){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) attachmentView.getLayoutParams();

                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.loadingProgressbar);
                layoutParams.addRule(RelativeLayout.START_OF, R.id.loadingProgressbar);
                attachmentView.setLayoutParams(layoutParams);

            } else if ( loadingPosition == RIGHT ){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) attachmentView.getLayoutParams();

                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.loadingProgressbar);
                layoutParams.addRule(RelativeLayout.END_OF, R.id.loadingProgressbar);
                attachmentView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Rows lacking id, name or type are skipped. Otherwise an icon is chosen and one row is
     * appended, tagged with the attachment and wired to the given listener.
     */
    private void addThumbnail(Attachment attachmentDataObject, OnClickListener listener) {

        if (attachmentDataObject == null || attachmentDataObject.id == null || attachmentDataObject.name == null || attachmentDataObject.type == null)
            return;

        String originalExtension = "";

        // For the generic binary type, the type is re-derived from the name, e.g. report.pdf gives
        // extension pdf and type application/pdf. An unknown extension keeps the generic type.
        if ( attachmentDataObject.type.equals("application/octet-stream") ){
            // when type is unknown
            int lastIndexOfDot = attachmentDataObject.name.lastIndexOf('.');
            if ( lastIndexOfDot > -1){
                originalExtension = attachmentDataObject.name.substring(lastIndexOfDot + 1);
                String derivedType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(originalExtension);
                if (derivedType != null) attachmentDataObject.type = derivedType;
            }
        } else {
            final String mimeType = attachmentDataObject.type;
            // contentType could be 'text/html;charset=UTF-8', only the first part is needed to find the extension
            String mimeTypeWithoutCharSet = mimeType;
            if (!TextUtils.isEmpty(mimeType) && mimeType.contains(";")) {
                mimeTypeWithoutCharSet = mimeType.split(";")[0];
            }
            // An unknown MIME type gives a null extension. The icon block below is then skipped
            // and the generic icon stays, even for video/ or image/ types.
            originalExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeTypeWithoutCharSet);
        }

        int attachmentImageResId = R.drawable.attachment_generic;

        // With the generic binary type and no dot in the name, the extension stays an empty
        // string. The block runs but nothing matches, so the icon is generic unless the type is
        // video or image.
        if ( originalExtension != null ){
            String originalExtensionLowerCase = originalExtension.toLowerCase();

            // Video and image types take precedence over the extension.
            if ( attachmentDataObject.type != null && attachmentDataObject.type.startsWith("video/") ){
                attachmentImageResId = R.drawable.movie_attachment;

            } else if ( attachmentDataObject.type != null && attachmentDataObject.type.startsWith("image/") ){
                attachmentImageResId = R.drawable.attachment_image;

            } else if (originalExtensionLowerCase.equals("pdf")) {
                attachmentImageResId = R.drawable.attachment_pdf;

            } else if (originalExtensionLowerCase.equals("doc") || originalExtensionLowerCase.equals("docx") ) {
                attachmentImageResId = R.drawable.attachment_doc;

            } else if (originalExtensionLowerCase.equals("xls") || originalExtensionLowerCase.equals("xlsx") ) {
                attachmentImageResId = R.drawable.attachment_xls;

            } else if (originalExtensionLowerCase.equals("ppt") || originalExtensionLowerCase.equals("pptx")) {
                attachmentImageResId = R.drawable.attachment_ppt;

            } else if (originalExtensionLowerCase.equals("txt")) {
                attachmentImageResId = R.drawable.attachment_text;
            }
        }

        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the row's root layout_ attributes are dropped and addView
        // gives it the container's default params.
        ViewGroup thumbnailLayout = (ViewGroup)inflater.inflate(R.layout.component_activity_log_single_attachment, null);

        thumbnailLayout.setTag(attachmentDataObject);
        thumbnailLayout.setOnClickListener(listener);

        ImageView imageView = (ImageView)thumbnailLayout.findViewById(R.id.attachment);
        imageView.setImageResource(attachmentImageResId);

        TextView textView = (TextView)thumbnailLayout.findViewById(R.id.filenameTextView);
        textView.setText(attachmentDataObject.name);

        thumbnailContainer.addView(thumbnailLayout);
    }

    /**
     * Only stored; it takes effect on the next download request.
     */
    public void setProvideSourceName(String sourceName) {
        providerSourceName = sourceName;
    }

    /**
     * Replaces the rows and keeps the view hidden unless the query returns at least one row. A
     * null or empty id leaves it empty and hidden. Rows with a null column are skipped but still
     * count toward visibility, and any exception during reading is swallowed.
     */
    public void setActivityLogId(String activityLogId) {
        clearImages();
        setVisibility(View.GONE);
        this.activityLogId = activityLogId;

        if ( this.activityLogId == null || this.activityLogId.length() <= 0){
            return;
        }

        // The id is passed as a bind argument to the ACTIVITYLOGID = ? selection rather than
        // spliced into the text.
        final Cursor c = getContext().getContentResolver().query(
                MyitContentProvider.CONTENT_SRACTIVITYLOGATTACHMENT_URI,
                null, "ACTIVITYLOGID = ?", new String[]{ this.activityLogId }, null);

        try {
            if (c.moveToFirst()) {
                setVisibility(View.VISIBLE);

                do {
                    String id = c.getString(c.getColumnIndexOrThrow("ID"));
                    String attachmentName = c.getString(c.getColumnIndexOrThrow("ATTACHMENTNAME"));
                    String attachmentContentType = c.getString(c.getColumnIndexOrThrow("ATTACHMENTCONTENTTYPE"));

                    if ( this.activityLogId == null || id == null || attachmentName == null || attachmentContentType == null ){
                        continue;
                    }

                    addThumbnail(new ActivityLogAttachmentViewComponent.Attachment(this.activityLogId, id, attachmentName, attachmentContentType), this) ;

                } while (c.moveToNext());

                c.close();
            }

        }catch (Exception e) {

        } finally {
            c.close();
        }
    }

    /**
     * Unlike the other overload, this leaves visibility as it is.
     */
    public void setActivityLogId(String activityLogId, List<ServiceRequestActivityLogAttachment> attachmentList) {
        clearImages();
        this.activityLogId = activityLogId;
        setViewThumbnail(attachmentList);
    }

    private void setViewThumbnail(List<ServiceRequestActivityLogAttachment> attachmentList) {
        if(attachmentList == null) {
            return;
        }
        for (ServiceRequestActivityLogAttachment attachment : attachmentList ){
            if ( attachment == null || attachment.getActivityLogId() == null || attachment.getId() == null || attachment.getAttachmentName() == null || attachment.getAttachmentContentType() == null ){
                continue;
            }
            // Only entries belonging to the current log id become rows. Entries with any null
            // field were already skipped above.
            if(attachment.getActivityLogId().equals(activityLogId)) {
                addThumbnail(new ActivityLogAttachmentViewComponent.Attachment(attachment.getActivityLogId(),
                        attachment.getId(), attachment.getAttachmentName(), attachment.getAttachmentContentType()), this);
            }
        }
    }

    /**
     * Drawables are cleared before the rows are removed so the icons are released from the image
     * views.
     */
    public void clearImages() {
        int childrenCount = thumbnailContainer.getChildCount();
        for ( int i = 0; i < childrenCount; i++ ){
            final View child = thumbnailContainer.getChildAt(i);
            View childImageView = child.findViewById(R.id.attachment);

            if ( childImageView != null && childImageView instanceof ImageView){
                ImageView imgView = (ImageView)childImageView;

                imgView.setImageDrawable(null);
            }
        }

        thumbnailContainer.removeAllViews();
    }

    /**
     * Used as the row listener by both setActivityLogId paths, so those rows download through
     * clickAttachment.
     */
    @Override
    public void onClick(View v) {
        clickAttachment(v);
    }

    /**
     * The list must be non-null because it is iterated directly. The item is used as every
     * attachment's log id, and the given listener replaces this one, so taps here do not reach
     * clickAttachment. The view is shown even when the list is empty.
     */
    public void initAttachments(List<com.zaldetra.myit.data.model.Attachment> attachmentList, String item, View.OnClickListener listener) {
        clearImages();
        for(com.zaldetra.myit.data.model.Attachment attachment : attachmentList) {
            addThumbnail(new Attachment(item, attachment.getId(), attachment.getName(), attachment.getContentType()), listener);
        }
        this.setVisibility(VISIBLE);
    }

    protected String getActivityLogId() {
        return activityLogId;
    }
}
