/*
 * Shows a single-choice question as a radio group. The title and description come from the shared
 * base helpers, then one radio button is inflated for each option and pre-checked when its data
 * value matches the item's default answer, ignoring case. Tapping a button builds a one-element
 * answer holding that option's data value and hands it to the fragment callback.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Options;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonsBuilder extends ViewBuilder {

    @Override
    public View create(ViewGroup parent) {
        return super.create(parent, R.layout.conditional_question_radio_buttons);
    }

    @Override
    public void bind(View itemView, final PageItem item, final IConditionalQuestionFragment questionViewCallback) {
        TextView titleTextView = itemView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = itemView.findViewById(R.id.descriptionTextView);

        setTextForTitle(item, titleTextView, item.getLabel());
        setDescriptionText(descriptionTextView, item.getDescription());

        RadioGroup radioGroup = itemView.findViewById(R.id.radioButtonsContainer);

        // Clears buttons added by an earlier bind of the same view, so a second bind does not
        // stack a second set of options under the first.
        radioGroup.removeAllViews();

        List<Options> options = item.getOptions();

        LayoutInflater inflater = (LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the group stays empty, so no option can be chosen.
        if (inflater == null) {
            return;
        }
        for (int i=0 ; i<options.size(); i++) {
            RadioButton b = (RadioButton) inflater.inflate(R.layout.conditional_question_radio_button, null);
            // Gives each inflated button its own id so the RadioGroup can track every option's
            // checked state separately.
            b.setId(View.generateViewId());
            b.setText(getDisplayText(options.get(i)));
            String defaultAnswer = item.getDefaultAnswer();

            // A null or empty default checks nothing. For example, a default of "yes" checks an
            // option whose data value is "YES".
            if(!TextUtils.isEmpty(defaultAnswer)&& defaultAnswer.equalsIgnoreCase(options.get(i).getDataValue())){
                b.setChecked(true);
            }
            radioGroup.addView(b);

            // Captured on each pass of the loop, so every listener reports its own option's value.
            final String dataValue = options.get(i).getDataValue();

            // This is a click listener, not a check-change listener, so the pre-check from the
            // default answer above never reports an answer.
            b.setOnClickListener(v -> notifyRadioButtonAnswerSelected(item, questionViewCallback, dataValue));

            setEnabled(b, item);
        }

    }

    /**
     * Builds an answer for the item's id whose list holds only the tapped option's data value.
     */
    private static void notifyRadioButtonAnswerSelected(PageItem item, IConditionalQuestionFragment questionViewCallback, String dataValue) {
        QuestionAnswer answer = createQuestionAnswer();
        answer.questionId = item.getId();
        answer.answers = new ArrayList<>();
        answer.answers.add(dataValue);
        questionViewCallback.onAnswerSelected(item, answer);
    }

}
