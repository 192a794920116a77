/*
 * Inherits all of TextFieldBuilder's behaviour and only changes create to inflate the password
 * field layout.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;

public class PasswordBuilder extends TextFieldBuilder {
    @Override
    public View create(final ViewGroup container) {
        return super.create(container, R.layout.conditional_question_password_field);
    }
}
