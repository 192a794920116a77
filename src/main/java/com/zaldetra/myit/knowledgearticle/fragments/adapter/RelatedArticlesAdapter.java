/*
 * Renders KnowledgeRelation rows with a cleaned title, an optional description, a "found helpful"
 * ratio and a preview button. The list passed in is the ArrayAdapter's backing store, so a caller
 * can mutate it and call notifyDataSetChanged. Rows are recycled through an ItemViewHolder tag,
 * and bindView resets every field and listener per position.
 */
package com.zaldetra.myit.knowledgearticle.fragments.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeRelation;
import com.zaldetra.myit.util.LaunchHelper;

import java.util.List;

public class RelatedArticlesAdapter extends ArrayAdapter<KnowledgeRelation> {

    private String mProviderSourceName;

    static public class ItemViewHolder {
        private TextView mTitle;
        private TextView mDescription;
        private TextView mUsefulCount;
        private Button mPreview;

        public ItemViewHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.title);
            mDescription = (TextView) v.findViewById(R.id.description);
            mUsefulCount = (TextView) v.findViewById(R.id.usefulCount);
            mPreview = (Button) v.findViewById(R.id.preview_button);
        }

    }

    public RelatedArticlesAdapter(Context context, String providerSourceName, List<KnowledgeRelation> objects) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, objects);
        this.mProviderSourceName = providerSourceName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder itemViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.knowledge_related_article_list_item, parent, false);

            itemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        }

        itemViewHolder = (ItemViewHolder) convertView.getTag();

        bindView(itemViewHolder, position);

        return convertView;
    }

    private void bindView(ItemViewHolder itemViewHolder, final int position) {

        String title = getItem(position).getRealObject().getTitle();
        // Empty or null titles show "N/A". Otherwise square brackets are stripped, so "[KB] Reset"
        // becomes "KB Reset".
        if (TextUtils.isEmpty(title)) {
            itemViewHolder.mTitle.setText("N/A");
        } else {
            title = title.replaceAll("\\[|\\]", "");
            itemViewHolder.mTitle.setText(title);
        }

        String description = getItem(position).getDesc();
        // A null description leaves the old text on a recycled row, but the visibility check below
        // hides it.
        if (description != null) {
            description = description.replaceAll("\\[|\\]", "");
            itemViewHolder.mDescription.setText(description);
        }

        // Visibility is set on every bind. Null or whitespace-only descriptions are hidden.
        if (description == null || description.trim().isEmpty()) {
            itemViewHolder.mDescription.setVisibility(View.GONE);
        } else {
            itemViewHolder.mDescription.setVisibility(View.VISIBLE);
        }

        // The text is built from useful count over total votes: useCount 3 and notUseful 1 give
        // "<b>3/4 </b>". This is inserted into the localized string, wrapped in gray, and rendered
        // through Html.fromHtml.
        String usefulCont = "<b>" + getItem(position).getRealObject().getUseCount() + "/"
                + (getItem(position).getRealObject().getUseCount() + getItem(position).getRealObject().getNotUsefulCount())
                + " </b>";
        String htmlFormatUseful = "<font color=\"#B0B0B0\">" + getContext().getString(R.string.knowledge_article_found_helpful, usefulCont) + "</font>";
        itemViewHolder.mUsefulCount.setText(Html.fromHtml(htmlFormatUseful));

        // The listener is replaced on each bind, so a recycled button previews the item at its
        // current position, by its real object's id.
        itemViewHolder.mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchHelper.showRkmPreview(getContext(), mProviderSourceName, getItem(position).getRealObject().getId());
            }
        });

    }


}
