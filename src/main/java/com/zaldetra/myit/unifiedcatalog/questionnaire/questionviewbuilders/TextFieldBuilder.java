/*
 * Binds a free-text question to an EditText inside a TextInputLayout, with an optional length
 * limit and a live character counter. Answers reach the fragment two ways: a timer task reports
 * the current text once typing pauses for one second, and losing focus reports the text or, if the
 * field is empty, clears the answer. Text reported by the timer is also stored as the item's
 * default answer, so a later bind restores it. Text watchers are kept in view tags keyed by view
 * ids, so a rebind removes the old watcher before adding a new one.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.uihelpers.SimpleTextWatcher;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class TextFieldBuilder extends ViewBuilder {
    /**
     * Debounce window in milliseconds before typed text is reported.
     */
    private static final int DELAY = 1000;

    /**
     * One timer per builder instance: a keystroke in any field bound by the same instance cancels
     * a task that another field scheduled.
     */
    private Timer mTimer = new Timer();

    @Override
    public View create(ViewGroup parent) {
        return super.create(parent, R.layout.conditional_question_text_field);
    }

    @Override
    public void bind(View itemView, final PageItem pageItem, final IConditionalQuestionFragment questionViewCallback) {
        TextView labelTextView = itemView.findViewById(R.id.labelTextView);
        EditText editText = itemView.findViewById(R.id.answerEditText);
        TextView descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        TextInputLayout answerTextInputLayout = itemView.findViewById(R.id.answer_text_input_layout);
        // Shows the item's error description on the input layout, or clears an error left by an
        // earlier bind of this view.
        if (TextUtils.isEmpty(pageItem.getErrorDescription())){
            answerTextInputLayout.setError(null);
        }else {
            answerTextInputLayout.setError(pageItem.getErrorDescription());
        }
        setTextForTitle(pageItem, labelTextView, pageItem.getLabel());
        setDescriptionText(descriptionTextView, pageItem.getDescription());
        setEnabled(editText, pageItem);
        // The limit and the counter both come from getMaxLength, so a missing, non-numeric or
        // negative limit disables both.
        setMaxLength(editText, pageItem);

        TextView counter = itemView.findViewById(R.id.counterTextView);
        setCharacterCounter(counter, editText, pageItem);

        // Second reporting path. On focus loss, non-empty text goes through the error-aware
        // callback and empty text clears the answer.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                if(editText.length()>0){
                    notifyTextFieldAnswerSelected(pageItem, questionViewCallback, editText.getText().toString(),answerTextInputLayout);
                }else
                    questionViewCallback.onAnswerCleared(pageItem);

            }

        });

        // Asks for a plain text keyboard with a Done key. The editor listener below hides the
        // keyboard and clears focus, which triggers the focus-loss report above.
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Every editor action hides the keyboard and clears focus. Only Done returns true, marking
        // the action as consumed.
        editText.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(view);
                editText.clearFocus();
                return true;
            } else if (actionId == EditorInfo.IME_NULL) {
                hideKeyboard(view);
                editText.clearFocus();
            }
            hideKeyboard(view);
            editText.clearFocus();
            return false;
        });

        // The tag holds the watcher from a previous bind. Removing it first stops the old item's
        // callbacks from firing for this item.
        TextWatcher previousWatcher = (TextWatcher) editText.getTag(R.id.answerEditText);
        if(previousWatcher != null) editText.removeTextChangedListener(previousWatcher);
        String defaultAnswer = pageItem.getDefaultAnswer();
        if(defaultAnswer == null) defaultAnswer = "";
        // Set only when different, and before the new answer watcher is attached, so restoring the
        // default neither re-sends the answer nor starts a debounce. The counter watcher is
        // already attached, so it still updates for this text.
        if(!defaultAnswer.equals(editText.getText().toString()))
            editText.setText(defaultAnswer);

        TextWatcher answerWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the answer at once, with no debounce, and cancels any pending
                // report. The next non-empty change creates a fresh timer.
                if(TextUtils.isEmpty(s)) {
                    questionViewCallback.onAnswerCleared(pageItem);
                    mTimer.cancel();
                    // Stores an empty default so a later bind shows an empty field.
                    pageItem.setDefaultAnswer("");
                    return;
                }

                // Each non-empty change cancels the pending task and starts a new timer, so only text left
                // unchanged for 1000 ms is reported. A cancelled Timer cannot schedule again,
                // hence the new instance.
                mTimer.cancel();
                mTimer = new Timer();
                mTimer.schedule(new TimerTask(){
                    @Override
                    public void run(){
                        // Runs on the Timer's thread after 1000 ms with no further change. For
                        // example, typing "a" then "b" within a second cancels the first task, so
                        // only "ab" is sent.
                        notifyTextFieldAnswerSelected(pageItem, questionViewCallback, editText.getText().toString(), answerTextInputLayout);
                        // Saved as the default so rebinding this item restores what was typed.
                        pageItem.setDefaultAnswer(editText.getText().toString());
                    }
                }, DELAY);
            }
        };
        editText.addTextChangedListener(answerWatcher);
        // Remembered under the edit text's id so the next bind can find and remove it.
        editText.setTag(R.id.answerEditText, answerWatcher);
    }

    private void showKeyboard(EditText editText) {
        Context context = editText.getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Uses the error-aware callback, passing the input layout along with the one-element answer.
     */
    private void notifyTextFieldAnswerSelected(PageItem pageItem, IConditionalQuestionFragment questionViewCallback, String dataValue, TextInputLayout answerTextInputLayout) {
        questionViewCallback.onAnswerSelectedWithErrorUI(pageItem, getTextQuestionAnswer(pageItem, dataValue),answerTextInputLayout);
    }

    /**
     * Sets the counter value of the character limit linked to the field.
     * If max length of characters is 0, the counter is hidden.
     * @param text current text of the field.
     * @param counter textView to display the counter value.
     * @param maxLength number of max characters.
     */
    private static void setCharacterCounterText(CharSequence text, TextView counter, int maxLength){
        // A limit of zero means no limit, so the counter is hidden.
        if(maxLength == 0){
            counter.setVisibility(View.GONE);
            return;
        }
        counter.setVisibility(View.VISIBLE);
        // For example, 12 characters with a limit of 50 shows "12 / 50".
        counter.setText(text.length() + " / " + maxLength);
        // The darker colour appears only when the limit is exactly reached; the length filter
        // stops the text from going past it.
        if(text.length() == maxLength){
            counter.setTextColor(counter.getContext().getResources().getColor(R.color.bmc_gray_mine_shaft));
        }
        else{
            counter.setTextColor(counter.getContext().getResources().getColor(R.color.bmc_gray_dusty));
        }
    }

    /**
     * Sets the counter of the character limit linked to the field.
     * If max length of characters not set or equal to zero, it is hidden.
     * @param counter textView to display the counter value.
     * @param editText to obtain information and add a TextWatcher.
     * @param pageItem with the maxLength data.
     */
    private void setCharacterCounter(TextView counter, EditText editText, PageItem pageItem) {
        if(counter == null) return;
        final int maxLength = this.getMaxLength(pageItem);
        // Starts at "0 / max" whatever the current text is. The watcher updates it on the next
        // change, including the default set later in bind.
        setCharacterCounterText("", counter, maxLength);

        // Removes and forgets the old counter watcher, so a rebind with no limit leaves no counter
        // watcher attached.
        TextWatcher previousCounterWatcher = (TextWatcher) editText.getTag(R.id.counterTextView);
        if(previousCounterWatcher != null) editText.removeTextChangedListener(previousCounterWatcher);
        editText.setTag(R.id.counterTextView, null);
        if(maxLength > 0) {
            TextWatcher counterWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    setCharacterCounterText(charSequence, counter, maxLength);
                    // Emptying the field also clears focus, which through the focus listener
                    // clears the answer.
                    if(editText.getText().length()==0) {
                        editText.clearFocus();
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) { }
            };
            editText.addTextChangedListener(counterWatcher);
            editText.setTag(R.id.counterTextView, counterWatcher);
        }
    }

    private void hideKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setMaxLength(TextView textView, PageItem pageItem) {
        int value = getMaxLength(pageItem);
        // With no limit (zero), no length filter is installed.
        if(value > 0){
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(value);
            textView.setFilters(filterArray);
        }
    }

    /**
     * Null, empty or non-digit text gives 0. For example, "250" gives 250, while "-5" fails
     * isNumeric and gives 0.
     */
    private int getMaxLength(PageItem pageItem) {
        String maxLength = pageItem.getMaxLength();
        int value = 0;
        if(StringUtils.isNumeric(maxLength)) {
            try {
                value = Integer.parseInt(maxLength);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        if(value < 0){
            value = 0;
        }
        return value;
    }

    /**
     * Wraps the text as a one-element answer under the item's id.
     */
    @NonNull
    private QuestionAnswer getTextQuestionAnswer(PageItem pageItem, String dataValue) {
        QuestionAnswer answer = createQuestionAnswer();
        answer.questionId = pageItem.getId();

        answer.answers = new ArrayList<>();
        answer.answers.add(dataValue);
        return answer;
    }
}
