/*
 * Binds AttachmentInfo entries to list rows that show a file name, a readable size and a
 * thumbnail. Rows are recycled, with a ViewHolder stored as the view tag. getCount and getItem
 * read mItems, the same list given to ArrayAdapter, and swapItems replaces its contents in place
 * before notifying.
 */
package com.zaldetra.myit.knowledgearticle.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.spice.model.knowledgearticle.AttachmentInfo;
import com.zaldetra.myit.util.StringUtils;

import java.util.List;

public class AttachmentsAdapter extends ArrayAdapter<AttachmentInfo> {

    private LayoutInflater mInflater;
    /**
     * Same list object passed to the super constructor, so the base adapter and these overrides
     * see identical data.
     */
    private List<AttachmentInfo> mItems;

    static class ViewHolder  {
        public TextView  tvName;
        public TextView  tvSize;
        public ImageView ivThumbnail;

        public ViewHolder(View view)   {
            tvName = (TextView) view.findViewById(R.id.name);
            tvSize = (TextView) view.findViewById(R.id.size);
            ivThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    public AttachmentsAdapter(Context context, int textViewResourceId, List<AttachmentInfo> objects) {
        super(context, textViewResourceId, objects);
        this.mItems = objects;
        
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AttachmentInfo getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A row is inflated and given its holder only when no recycled view is offered; otherwise
        // the existing tag is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.knowledge_article_attachment_list_item, parent, false);

            view.setTag(new ViewHolder(view));
        }

        AttachmentInfo attachment = getItem(position);
        ViewHolder holder = (ViewHolder)view.getTag();

        // The default icon comes from the MIME type derived from the attachment's file name. It is
        // set on every bind so a recycled row never keeps the previous row's image.
        final int attachmentThumbnail = AttachmentHelper.getAttachmentThumbnailByMimeType(AttachmentHelper.getAttachmentMimeType(attachment.name));

        holder.ivThumbnail.setImageResource(attachmentThumbnail);

        // A non-empty base64 thumbnail replaces that icon with the decoded bitmap.
        if (attachment.thumbnail != null && !TextUtils.isEmpty(attachment.thumbnail)) {
        	holder.ivThumbnail.setImageBitmap(AttachmentHelper.base64ToBitmap(attachment.thumbnail));
        } 

        holder.tvName.setText(attachment.name);
        holder.tvSize.setText(StringUtils.getHumanReadableBytesCount(attachment.size));

        return view;
    }

    /**
     * Contents are swapped rather than the reference, keeping the list shared with ArrayAdapter.
     */
    public void swapItems(List<AttachmentInfo> items)   {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }
}
