/*
 * Keeps the catalog items whose label, description or, for SbeExtData items, HTML-stripped excerpt
 * contains the configured text, all compared in lower case, in a new list.
 */
package com.zaldetra.myit.filter.unifiedcatalog;

import android.text.Html;
import android.text.TextUtils;

import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;

import java.util.ArrayList;
import java.util.List;

public class ContainsTextCriterion<T extends CatalogSectionItem> implements Criteria<T> {

    private final String mText;

    public ContainsTextCriterion(String text) {
        if (text != null) {
            // The query is lowercased and trimmed once here, so "  VPN " searches for "vpn" as a
            // substring.
            mText = text.toLowerCase().trim();
        } else {
            mText = null;
        }
    }

    @Override
    public List<T> meetCriteria(List<T> items) {
        List<T> filteredItems = new ArrayList<T>();
        // Null or whitespace-only text copies every item through unfiltered.
        if (TextUtils.isEmpty(mText)) {
            filteredItems.addAll(items);
            return filteredItems;
        }
        for (T result : items) {
            String title = result.getLabel();
            String description = result.getDescription();
            String excerpt = null;
            if (result.getExtData() instanceof SbeExtData) {
                SbeExtData sbeExtData = (SbeExtData) result.getExtData();
                if (sbeExtData.getExcerpt() != null) {
                    // Html.fromHtml turns the excerpt's markup into plain text, so tags and
                    // entities neither cause nor block a match.
                    excerpt = Html.fromHtml(sbeExtData.getExcerpt()).toString();
                }
            }
            // && binds tighter than ||, so each field is tested only when it is non-null, and a
            // hit in any one field keeps the item.
            if (title != null && title.toLowerCase().contains(mText) || description != null && description.toLowerCase()
                    .contains(mText) || excerpt != null && excerpt.toLowerCase().contains(mText)) {
                filteredItems.add(result);
            }
        }
        return filteredItems;
    }

}
