/*
 * Builds a multi-select question with one checkbox row for each option of the page item,
 * pre-checked from its default answers. Any change to any checkbox, whether the row or the box
 * itself was tapped, rescans every row and reports the full set of checked option values to the
 * callback as the answer. Row views and options are kept in the same index order, so a checked row
 * maps back to its option.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Options;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.springframework.util.CollectionUtils;

public class CheckBoxBuilder extends ViewBuilder {

    @Nullable
    @Override
    public View create(@NonNull ViewGroup parent) {
        return create(parent, R.layout.conditional_question_checkboxs);
    }

    @Override
    public void bind(
            @NonNull View root,
            @NonNull final PageItem pageItem,
            @NonNull final IConditionalQuestionFragment questionViewCallback) {

        final View questionView = root;

        final TextView titleTextView = (TextView) questionView.findViewById(R.id.titleTextView);
        final TextView descriptionTextView = (TextView) questionView.findViewById(R.id.descriptionTextView);

        setTextForTitle(pageItem, titleTextView, pageItem.getLabel());
        setDescriptionText(descriptionTextView, pageItem.getDescription());

        final LinearLayout checkBoxsContainer = (LinearLayout) questionView.findViewById(R.id.checkboxsContainer);
        // Clears rows from an earlier bind so reusing the view does not add duplicates.
        checkBoxsContainer.removeAllViews();

        final List<Options> options = pageItem.getOptions();
        final List<View> checkBoxViewList = new ArrayList<>();

        // The default-answers list wins when it is non-empty; otherwise the single default answer
        // is used; otherwise nothing is pre-checked. Example: an empty list and a single default X
        // give the set {X}. The sorted set is only used for lookups, so duplicate defaults
        // collapse.
        TreeSet<String> answers = new TreeSet<>();
        if (!CollectionUtils.isEmpty(pageItem.getDefaultAnswers()) || pageItem.getDefaultAnswer() != null) {
            if (pageItem.getDefaultAnswers() != null && pageItem.getDefaultAnswers().size() > 0) {
                answers = new TreeSet<>(pageItem.getDefaultAnswers());
            } else if (pageItem.getDefaultAnswer() != null) {
                answers = new TreeSet<>(new ArrayList<>(Arrays.asList(pageItem.getDefaultAnswer())));
            }
        }

        final LayoutInflater inflater = (LayoutInflater)
                questionView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (Options option : options) {
            final View checkBoxView = inflater.inflate(R.layout.conditional_question_checkbox, null);
            final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            setEnabled(checkBox, pageItem);

            final LinearLayout checkBoxContainer = (LinearLayout) checkBoxView.findViewById(R.id.checkboxContainer);

            checkBox.setText(getDisplayText(option));

            // Matching is by data value, not by display text. The box is checked before any
            // listener is attached, so pre-checking the defaults reports no answer.
            if (answers.contains(option.getDataValue())) {
                checkBox.setChecked(true);
            }

            checkBoxViewList.add(checkBoxView);
            checkBoxsContainer.addView(checkBoxView);

            // Tapping anywhere on the row toggles the box.
            checkBoxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    onCheckboxPressed(checkBoxViewList, options, pageItem, questionView, questionViewCallback);
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onCheckboxPressed(checkBoxViewList, options, pageItem, questionView, questionViewCallback);
                }
            });
        }
    }

    /**
     * Builds the answer from the current state of every box rather than from the change that
     * triggered the call. It walks the rows in order and collects the data value of each checked
     * one. Example: options A, B and C with A and C checked give [A's value, C's value]; with
     * nothing checked it gives an empty list.
     */
    private void onCheckboxPressed(final List<View> checkBoxViewList, final List<Options> options,
                                   final PageItem pageItem, final View questionView, IConditionalQuestionFragment callback) {
        List<String> answerValue = new ArrayList<>();
        for (int index = 0; index < checkBoxViewList.size(); index++) {
            final View checkBoxView = checkBoxViewList.get(index);

            final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            if (checkBox.isChecked()) {
                answerValue.add(options.get(index).getDataValue());
            }
        }

        notifyAnswerSelected(pageItem, answerValue, callback);
    }

    /**
     * Wraps the answers with the page item's id and hands them to the callback passed into bind.
     */
    private void notifyAnswerSelected(@NonNull final PageItem pageItem,
                                      @NonNull final List<String> answers,
                                      IConditionalQuestionFragment callback) {

        final QuestionAnswer questionAnswer = createQuestionAnswer();
        questionAnswer.questionId = pageItem.getId();
        questionAnswer.answers = answers;

        callback.onAnswerSelected(pageItem, questionAnswer);
    }
}
