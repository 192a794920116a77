/*
 * Reuses the text field's binding, debounced reporting and character counter with a text-area
 * layout.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;

public class TextAreaBuilder extends TextFieldBuilder {

    @Override
    public View create(ViewGroup parent) {
        return super.create(parent, R.layout.conditional_question_text_area);
    }
}
