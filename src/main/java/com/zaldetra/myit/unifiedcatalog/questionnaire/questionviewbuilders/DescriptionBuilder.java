/*
 * Builds a read-only block that shows only the page item's description; it sets no title and
 * reports no answer.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;

public class DescriptionBuilder extends ViewBuilder {

    @Override
    public View create(@NonNull final ViewGroup parent) {
        return create(parent, R.layout.conditional_question_description_widget);
    }

    @Override
    public void bind(@NonNull final View view,
                     @NonNull final PageItem pageItem,
                     @NonNull final IConditionalQuestionFragment fragment) {

        // The description is written into the view with the id titleTextView, the text view this
        // builder looks up in its layout.
        final TextView descriptionTextView = (TextView) view.findViewById(R.id.titleTextView);
        setDescriptionText(descriptionTextView, pageItem.getDescription());
    }
}
