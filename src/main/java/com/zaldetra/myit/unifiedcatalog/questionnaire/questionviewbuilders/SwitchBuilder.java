/*
 * Shows a yes/no question as a switch whose checked state comes from the default answer. Each
 * change is reported as the string "true" or "false". The title goes through the required-marker
 * helper, and the description is set only when present. The change listener is detached while the
 * initial state is applied and attached again afterwards, so setting the default never sends an
 * answer.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;

import java.util.ArrayList;

public class SwitchBuilder extends ViewBuilder {

    @Override
    public View create(ViewGroup parent) {
        return super.create(parent, R.layout.conditional_question_yes_no);
    }

    @Override
    public void bind(View itemView, final PageItem pageItem, final IConditionalQuestionFragment questionViewCallback) {
        SwitchCompat onOffSwitch = itemView.findViewById(R.id.onOffSwitch);
        TextView labelTextView = itemView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = itemView.findViewById(R.id.descriptionTextView);

        setTextForTitle(pageItem, labelTextView, pageItem.getLabel());
        // A null description skips the call, leaving the description view as the layout or an
        // earlier bind left it.
        if(pageItem.getDescription()!=null)
            setDescriptionText(descriptionTextView, pageItem.getDescription());

        setEnabled(onOffSwitch, pageItem);

        // Cleared first, because the view may still carry a listener from an earlier bind, and the
        // setChecked below would otherwise fire it.
        onOffSwitch.setOnCheckedChangeListener(null);

        String answer = pageItem.getDefaultAnswer();
        // Only the text "true", in any case, checks the switch. For example, "TRUE" checks it,
        // while "yes" or an empty answer leaves it off.
        if(!TextUtils.isEmpty(answer))
            onOffSwitch.setChecked(answer.equalsIgnoreCase(String.valueOf(true)));
        else
            onOffSwitch.setChecked(false);

        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notifySwitchAnswerSelected(pageItem, questionViewCallback, String.valueOf(isChecked));
            }
        });

    }

    /**
     * Sends a one-element answer holding "true" or "false" under the item's id.
     */
    private void notifySwitchAnswerSelected(PageItem pageItem, IConditionalQuestionFragment questionViewCallback, String dataValue) {
        pageItem.getOptions().get(0).getDisplayValue();
        QuestionAnswer answer = createQuestionAnswer();
        answer.questionId = pageItem.getId();
        answer.answers = new ArrayList<>();
        answer.answers.add(dataValue);
        questionViewCallback.onAnswerSelected(pageItem, answer);
    }
}
