/*
 * Builds a heading row: it inflates a description-widget layout and shows the item's title. It
 * reports no answer and ignores the callback.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;

public class SectionBuilder extends ViewBuilder {

    @Override
    public View create(ViewGroup parent) {
        return super.create(parent, R.layout.conditional_question_description_widget);
    }

    @Override
    public void bind(View itemView, PageItem item, IConditionalQuestionFragment callback) {
        TextView title = itemView.findViewById(R.id.titleTextView);
        // Uses getTitle rather than getLabel, and adds no required marker.
        title.setText(item.getTitle());
    }
}
