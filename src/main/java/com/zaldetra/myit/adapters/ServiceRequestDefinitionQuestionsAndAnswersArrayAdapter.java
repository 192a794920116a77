/*
 * Builds one list row per service request question, inflating the given layout into a new
 * RelativeLayout and filling in the label, instructions, range hint, confidentiality toggle and an
 * answer widget chosen by question type. Text and range rows write typed text straight into the
 * question's answer object and report changes to the ActionProcessor and the host
 * CreateServiceRequestActivity. A change to the current question, when it affects other questions,
 * clears their answers and redraws the list. Rows are rebuilt on every redraw, so editing state is
 * kept in fields: mAnsweredId and the question's editing flag bring focus back, and the position
 * and cursor of the last text field left are restored. Leaving a text field with a new value
 * schedules a refresh that runs after 300 ms, or at once when a layout listener sees the keyboard
 * shrink.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.model.srd.actions.ActionProcessor;
import com.zaldetra.myit.requests.questions.Confidentiality;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.util.List;

/**
 * Text and range fields register with one QuestionValidator, keyed by list position, and
 * validateInput asks it to check all of them together.
 */
public class ServiceRequestDefinitionQuestionsAndAnswersArrayAdapter extends ArrayAdapter<ServiceRequestDefinitionQuestion> {

    private static final String LOG_TAG = ServiceRequestDefinitionQuestionsAndAnswersArrayAdapter.class.getSimpleName();
    /**
     * Id of the question that was last touched or changed through its editor. getView reads it and
     * sets it back to null, so focus returns to the rebuilt row only once.
     */
    private String mAnsweredId;
    int mResource;
    private final CreateServiceRequestActivity mActivity;
    /**
     * Created again each time a delayed refresh is scheduled and stays null until the first one,
     * so the keyboard listener only uses it when myRunnable is set.
     */
    private Handler mHandler;

    /**
     * The pending refresh. It is set to null when it runs or when the keyboard listener posts it
     * early, so one scheduled refresh runs once.
     */
    private Runnable myRunnable;
    /**
     * Field whose refresh is pending. If focus leaves a field while this is set, the field's row
     * position and cursor are saved so a later redraw can put focus back there; -1 means there is
     * nothing to restore.
     */
    private EditText mEditingEditText;
    private int mEditingEditTextPosition = -1;
    private int mEditingEditTextSelectionStart;
    private final QuestionValidator mQuestionValidator;
    private final ActionProcessor mActionProcessor;
    private boolean mIsRTL;

    /**
     * Largest keyboard-area height seen so far, in pixels. It starts at 0, takes the first
     * measured value and only grows after that.
     */
    private int mKeyboardHeightDiff;

    /**
     * The context is cast to CreateServiceRequestActivity, so any other context throws
     * ClassCastException here.
     */
    public ServiceRequestDefinitionQuestionsAndAnswersArrayAdapter(Context context, int resource, List<ServiceRequestDefinitionQuestion> questions, ActionProcessor actionProcessor) {

        super(context, resource, questions);
        mActivity = (CreateServiceRequestActivity) context;
        mResource = resource;
        mActionProcessor = actionProcessor;
        mQuestionValidator = new QuestionValidator();
        // Watches layout passes on the activity's content view to tell when the soft keyboard
        // closes, so a pending refresh is not held back by the 300 ms delay.
        final View activityRootView = mActivity.findViewById(android.R.id.content);
        ViewTreeObserver viewTreeObserver = activityRootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = activityRootView.getRootView().getHeight();

                // Root height minus visible frame height. Example: root 1920, frame top 0 and
                // bottom 1200 gives 720. If 75 is measured first and then 800 with the keyboard
                // open, the stored value rises to 800; a later reading of 75 counts as a close.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (mKeyboardHeightDiff == 0) {
                    mKeyboardHeightDiff = keypadHeight;
                }
                // A drop below the largest height seen means the keyboard closed. The delayed post
                // is removed and the same runnable is posted to run right away.
                if (keypadHeight < mKeyboardHeightDiff) {
                    if (myRunnable != null) {
                        Log.i(this.getClass().getSimpleName(), " Keyboard close");
                        mHandler.removeCallbacks(myRunnable);
                        mHandler.post(myRunnable);
                        myRunnable = null;
                    }
                } else if (keypadHeight > mKeyboardHeightDiff) {
                    mKeyboardHeightDiff = keypadHeight;
                }
            }
        });

        // Layout direction is read once, and getView uses it to place the required mark before the
        // label in right-to-left layouts.
        Configuration configuration = context.getResources().getConfiguration();
        mIsRTL = configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * convertView is ignored and a new row is inflated on each call, so every listener below holds
     * its own question and position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final RelativeLayout questionView = new RelativeLayout(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mResource, questionView, true);

        final ServiceRequestDefinitionQuestion question = getItem(position);
        final TextView questionTextView = (TextView) questionView.findViewById(R.id.questionTextView);
        final TextView instructionsTextView = (TextView) questionView.findViewById(R.id.questionInstructions);
        final TextView rangeTextView = (TextView) questionView.findViewById(R.id.questionRange);
        final RelativeLayout confidentialityRelativeLayout = (RelativeLayout) questionView.findViewById(R.id.confidentiality_relativelayout);
        final ToggleButton toggleButton = (ToggleButton) questionView.findViewById(R.id.confidentiality_togglebutton);
        // Set before the setChecked calls below, so a state change made by those calls is also
        // written into the answer when one exists.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (question.getAnswer() != null) {
                    question.getAnswer().setIsConfidential(isChecked);
                } else {
                    Log.d("unexpectedData", "Question have no answer :: confidential state is not applied");
                }
            }
        });
        Spanned instructions = question.getInstructions();
        if (TextUtils.isEmpty(instructions)) {
            instructionsTextView.setVisibility(View.GONE);
        } else {
            instructionsTextView.setVisibility(View.VISIBLE);
            instructionsTextView.setText(instructions);
            instructionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Links stay clickable only when the instructions hold exactly one
            // WebViewLinkOpenerClickableSpan. With none or several, the movement method is
            // removed.
            if (instructions instanceof SpannableString) {
                SpannableString spannedString = (SpannableString) instructions;
                CreateServiceRequestActivity.WebViewLinkOpenerClickableSpan[] urlSpans = spannedString.getSpans(0, spannedString.length(), CreateServiceRequestActivity.WebViewLinkOpenerClickableSpan.class);
                if (urlSpans != null && urlSpans.length == 1) {
                    if (instructionsTextView.getMovementMethod() == null) {
                        instructionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    instructionsTextView.setMovementMethod(null);
                }
            }
        }
        // type 3 is a range question
        if (question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_RANGE_CHOICE) {
            rangeTextView.setVisibility(View.VISIBLE);

            // With min 1 and max 10, the hint reads as the min label followed by (1), then " - ",
            // then the max label followed by (10).
            String beginString = mActivity.getString(R.string.srd_range_question_min) + " (" + question.getRangeMinValue() + ")";
            String endStr = mActivity.getString(R.string.srd_range_question_max) + " (" + question.getRangeMaxValue() + ")";
            String range = beginString + " - " + endStr;
            rangeTextView.setText(range);
        } else {
            rangeTextView.setVisibility(View.GONE);
        }
        // YES shows the toggle checked and locked, OPTIONAL shows the answer's current flag and
        // lets the user change it, and any other value hides the toggle unchecked.
        switch (Confidentiality.getConfidentialityByString(question.getConfidentiality())) {
            case YES:
                toggleButton.setChecked(true);
                confidentialityRelativeLayout.setVisibility(View.VISIBLE);
                toggleButton.setEnabled(false);
                break;
            case OPTIONAL:
                toggleButton.setChecked(question.getAnswer() != null && question.getAnswer().isConfidential());
                confidentialityRelativeLayout.setVisibility(View.VISIBLE);
                toggleButton.setEnabled(true);
                break;
            default:
                toggleButton.setChecked(false);
                confidentialityRelativeLayout.setVisibility(View.GONE);
                toggleButton.setEnabled(false);
                break;
        }

        String required;
        if (question.isRequired()) {
            required = " *";
        } else {
            required = "";
        }

        // A null label becomes empty so the span offsets below stay valid.
        String label;
        if (question.getLabel() != null) {
            label = question.getLabel();
        } else {
            label = "";
        }
        questionTextView.setText(label);

        int questionViewColor;
        int labelTextColor;
        // Read-only rows get a light grey background and grey label text. Editable rows keep a
        // transparent background and a dark blue label.
        if (question.isReadOnly()) {
            questionViewColor = Color.LTGRAY;
            labelTextColor = Color.GRAY;
        } else {
            questionViewColor = Color.TRANSPARENT;
            labelTextColor = Color.parseColor("#003366");
        }
        ForegroundColorSpan foregroundLabelSpan = new ForegroundColorSpan(labelTextColor);
        ForegroundColorSpan foregroundRequiredSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.required_mark));
        SpannableStringBuilder stringToDisplay;
        // Example with label "Name" and required " *": left-to-right builds "Name *" with the
        // label span 0..4 and the red-mark span 4..6, and right-to-left builds " *Name" with spans
        // 0..2 and 2..6. When not required, the mark span is empty.
        if (mIsRTL) {
            stringToDisplay = new SpannableStringBuilder(required + label);
            stringToDisplay.setSpan(foregroundRequiredSpan, 0, required.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            stringToDisplay.setSpan(foregroundLabelSpan, required.length(), stringToDisplay.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            stringToDisplay = new SpannableStringBuilder(label + required);
            stringToDisplay.setSpan(foregroundLabelSpan, 0, label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            stringToDisplay.setSpan(foregroundRequiredSpan, label.length(), stringToDisplay.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        questionView.setBackgroundColor(questionViewColor);
        questionTextView.setText(stringToDisplay);
        // type 0 is a text question, type 3 a range question
        if (question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_TEXT) {
            setupTextAnswerView(position, questionView, question);
        } else if (question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_RANGE_CHOICE) {
            setupRangeAnswerView(position, questionView, question);
        } else {
            setupDefaultAnswerView(questionView, question);
        }

        // The row that was last touched or changed gets its editor focused again after the list
        // redraws. mAnsweredId is cleared first so later rows for the same id do not take focus.
        if (question.getId() != null && question.getId().equals(mAnsweredId) && question.isEditing()) {
            mAnsweredId = null;
            if (question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_TEXT) {
                EditText multiLineEditText = (EditText) questionView.findViewById(R.id.textEditText);
                if (multiLineEditText != null)
                    multiLineEditText.requestFocus();
            } else if (question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_RANGE_CHOICE) {
                EditText rangeEditText = (EditText) questionView.findViewById(R.id.rangeEditText);
                if (rangeEditText != null)
                    rangeEditText.requestFocus();
            }
        }

        // Cleared on every bind, so a flag set by a touch or a text change only affects the next
        // redraw.
        question.setIsEditing(false);

        return questionView;
    }


    private void setupRangeAnswerView(
            final int position,
            final View questionView,
            final ServiceRequestDefinitionQuestion question) {

        // Range answers use the single range field. The multi-line field and the answer text are
        // hidden.
        final EditText multiLineeditText = (EditText) questionView.findViewById(R.id.textEditText);
        final EditText editText = (EditText) questionView.findViewById(R.id.rangeEditText);
        final TextView answerTextView = (TextView) questionView.findViewById(R.id.answerTextView);

        answerTextView.setVisibility(View.GONE);
        multiLineeditText.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        editText.setEnabled(!question.isReadOnly());
        // Shows the answer's display value when there is one, otherwise the question's default
        // value, then puts the cursor at the end.
        if (question.getAnswer() != null) {
            if (question.getAnswer().getDisplayValue() != null) {
                editText.setText(question.getAnswer().getDisplayValue());
            } else {
                editText.setText(question.getDefaultValue());
            }
        } else {
            editText.setText(question.getDefaultValue());
        }
        String str = editText.getText().toString();
        if (str != null) {
            editText.setSelection(str.length());
        }

        // For a question that affects others, a touch makes it the activity's current question and
        // moves the on-focus mark to it, so the rebuilt row takes focus back.
        if (!question.getAffectedQuestionIds().isEmpty()) {
            if (question.isOnFocus()) {
                editText.requestFocus();
                mActivity.setCurrentQuestion(question);
            }

            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mActivity.setCurrentQuestion(question);
                    mActivity.clearOnFocusQuestion();
                    question.setOnFocus(true);
                    saveStatesAnsweredQuestion(question);
                    return false;
                }
            });
        } else {
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    saveStatesAnsweredQuestion(question);
                    return false;
                }
            });
        }

        int min = question.getRangeMinValue();
        int max = question.getRangeMaxValue();
        // The message is formatted with the range bounds, and the field is registered at this row
        // position for validation.
        String validationMessage = String.format(mActivity.getString(R.string.range_validation_message), min, max);
        QuestionValidator.TextField field = new QuestionValidator.TextField(editText, question, validationMessage);
        mQuestionValidator.addTextFieldToValidate(position, field);

        editText.addTextChangedListener(new TextWatcher() {

            // Text before the edit, kept so an edit that goes over the line limit can be undone.
            private String text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editableText) {

                // The answer must exist before needToUpdate, which reads its value without a null
                // check. needToUpdate must also run before setAnswer, which overwrites the value
                // being compared.
                checkForCreatingEmptyAnswer(question);
                boolean needToUpdate = needToUpdate(editableText, question);
                setAnswer(question, editableText);
                // If the edit pushes the field past the question's line count, the earlier text is
                // put back. That setText runs this watcher again.
                int numLines = question.getNumLines();
                if (numLines > 0) {
                    int currentNumLines = editText.getLineCount();
                    if (currentNumLines > numLines) {
                        editText.setText(text);
                    }
                }

                mActionProcessor.handleAnswerChanges(question, editText.getText().toString());

                // When this is the current question and it affects others, their answers are
                // cleared and the list is redrawn to show the change.
                if (mActivity.getCurrentQuestion() != null) {
                    if (question.equals(mActivity.getCurrentQuestion())) {
                        if (!question.getAffectedQuestionIds().isEmpty()) {
                            mActivity.clearAffectedQuestionAnswer(question);
                            notifyDataSetChanged();
                        }
                    }
                }

                // Validates this position again, then has the activity check that the required
                // questions are answered.
                mQuestionValidator.onTextFieldChanged(position);
                mActivity.checkRequiredQuestionAnswered();

                if (needToUpdate) {
                    mActivity.checkRequiredQuestionAnswered();
                    saveStatesAnsweredQuestion(question);
                }
            }
        });
    }

    private void setupTextAnswerView(
            final int position,
            final View questionView,
            final ServiceRequestDefinitionQuestion question) {

        final EditText editText = (EditText) questionView.findViewById(R.id.textEditText);
        final TextView answerTextView = (TextView) questionView.findViewById(R.id.answerTextView);
        answerTextView.setVisibility(View.GONE);

        // A count of 1 makes the field single-line, a larger count fixes the height to that many
        // lines, and 0 or less keeps the layout's own setting.
        int numberOfLines = question.getNumLines();
        if (numberOfLines > 0) {
            if (numberOfLines != 1) {
                editText.setLines(question.getNumLines());
                editText.setMaxLines(question.getNumLines());
            } else {
                editText.setSingleLine();
            }
        }

        if (question.isReadOnly()) {
            String displayValue;
            if (question.getAnswer() != null) {
                if (question.getAnswer().getDisplayValue() != null) {
                    displayValue = question.getAnswer().getDisplayValue();
                } else {
                    displayValue = question.getDefaultValue();
                }
            } else {
                displayValue = question.getDefaultValue();
            }

            // A read-only field is hidden when its value is empty or is the text "null" after
            // trimming, and is disabled in every case.
            if (TextUtils.isEmpty(displayValue) || displayValue.trim().equals("null")) {
                editText.setVisibility(View.GONE);
            } else {
                editText.setVisibility(View.VISIBLE);
            }
            editText.setEnabled(false);
        } else {
            editText.setVisibility(View.VISIBLE);
        }

        // Text fields are only validated when the question has a validation expression.
        if (!TextUtils.isEmpty(question.getValidationExpression())) {
            String validationMessage = mActivity.getString(R.string.validation_error);
            QuestionValidator.TextField field = new QuestionValidator.TextField(editText, question, validationMessage);
            mQuestionValidator.addTextFieldToValidate(position, field);
        }

        // Same save order as the range watcher, but the ActionProcessor is called on focus changes
        // instead of on every keystroke.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editableText) {

                checkForCreatingEmptyAnswer(question);
                boolean needToUpdate = needToUpdate(editableText, question);
                setAnswer(question, editableText);

                if (needToUpdate) {
                    // TODO Should we update required section in case of text answer?
                    mActivity.checkRequiredQuestionAnswered();
                    saveStatesAnsweredQuestion(question);
                }
            }
        });

        if (!question.getAffectedQuestionIds().isEmpty()) {
            if (question.isOnFocus()) {
                editText.requestFocus();
                mActivity.setCurrentQuestion(question);
            }

            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mActivity.setCurrentQuestion(question);
                    mActivity.clearOnFocusQuestion();
                    question.setOnFocus(true);
                    saveStatesAnsweredQuestion(question);
                    return false;
                }
            });
        } else {
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    saveStatesAnsweredQuestion(question);
                    return false;
                }
            });
        }

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            /*
             * when focus leaves a field holding non-empty text that differs from the last
             * handled value, a delayed api call is scheduled to refresh the other questions
             */
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(this.getClass().getSimpleName(), "onFocusChanged: " + hasFocus);

                // Focus coming back to the field whose refresh is pending cancels that refresh, so
                // it is not sent while editing goes on.
                if (hasFocus) {
                    if (mEditingEditText == editText) {
                        mHandler.removeCallbacks(myRunnable);
                        Log.i(this.getClass().getSimpleName(), "remove handler: ");
                    }
                } else {
                    if (mEditingEditText != null) {
                        mEditingEditTextSelectionStart = editText.getSelectionStart();
                        mEditingEditTextPosition = position;
                        mEditingEditText = null;
                    }
                }

                String typeValue = editText.getText().toString();

                // Non-empty text is compared to the last value handled, ignoring case. With "Abc"
                // stored, typing "abc" schedules nothing, and typing "abd" stores "abd" and
                // schedules a refresh.
                if (!hasFocus && typeValue.length() > 0) {
                    if (question.getAnswer() == null) {
                        question.setAnswer(new ServiceRequestDefinitionAnswer(question.getId(), question.getType()));
                    }

                    String oldValue = (String) question.getAnswer().getLastValue();
                    if (oldValue == null || !typeValue.equalsIgnoreCase(oldValue)) {
                        Log.i(this.getClass().getSimpleName(), "trigger handler: " + position);

                        question.getAnswer().setLastValue(typeValue);
                        mEditingEditText = editText;
                        // Only the newest runnable is kept in myRunnable, so the keyboard listener
                        // can only post that one early.
                        mHandler = new Handler();
                        myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mEditingEditText = null;
                                // Clears the shared reference only if it still points to this
                                // runnable, so a refresh scheduled after this one is kept.
                                if (myRunnable == this) {
                                    myRunnable = null;
                                }

                                apiCall();
                            }
                        };
                        mHandler.postDelayed(myRunnable, 300);
                    }
                }

                // Runs on every focus change, whether focus is gained or lost, and whether or not
                // a refresh was scheduled.
                mActionProcessor.handleAnswerChanges(question, editText.getText().toString());
            }

            // The delayed part: reports the text, clears the answers of affected questions if this
            // is the current question, then validates this position and checks required questions.
            public void apiCall() {
                Log.i(this.getClass().getSimpleName(), "ApiCall");

                mActionProcessor.handleAnswerChanges(question, editText.getText().toString());

                if (mActivity.getCurrentQuestion() != null) {
                    if (question.equals(mActivity.getCurrentQuestion())) {
                        if (!question.getAffectedQuestionIds().isEmpty()) {
                            mActivity.clearAffectedQuestionAnswer(question);
                            notifyDataSetChanged();
                        }
                    }
                }

                mQuestionValidator.onTextFieldChanged(position);
                mActivity.checkRequiredQuestionAnswered();
            }
        });

        // The text is set after the watcher is added, so the watcher runs here too. With no answer
        // and a default of "x", an empty answer is created, needToUpdate returns true and the row
        // is marked for focus restore.
        if (question.getAnswer() != null) {
            if (question.getAnswer().getDisplayValue() != null) {
                editText.setText(question.getAnswer().getDisplayValue());
            } else {
                editText.setText(question.getDefaultValue());
            }
        } else {
            editText.setText(question.getDefaultValue());
        }

        // Example: with a resource limit of 1000, a question maximum of 200 gives 200, and a
        // maximum of 0 or 5000 keeps 1000.
        int maxChar = getContext().getResources().getInteger(R.integer.service_request_description_max_length);
        if (question.getMaxChars() > 0 && question.getMaxChars() < maxChar) {
            maxChar = question.getMaxChars();
        }

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChar)});

        // After a redraw, the field that was left with a pending refresh gets focus back. The
        // saved cursor is applied only if it still fits the new text.
        if (mEditingEditTextPosition >= 0 && position == mEditingEditTextPosition) {
            mEditingEditTextPosition = -1;
            editText.requestFocus();
            if (mEditingEditTextSelectionStart <= editText.length()) {
                editText.setSelection(mEditingEditTextSelectionStart);
            }
        } else {
            if (!question.isReadOnly()) {
                String str = editText.getText().toString();
                if (str != null) {
                    editText.setSelection(str.length());
                }
            }
        }
    }

    /**
     * Other question types show only the answer's display value, or empty text, and hide the
     * editor. The answer text's visibility is not changed here.
     */
    private void setupDefaultAnswerView(View questionView, ServiceRequestDefinitionQuestion question) {

        final EditText editText = (EditText) questionView.findViewById(R.id.textEditText);
        final TextView answerTextView = (TextView) questionView.findViewById(R.id.answerTextView);

        editText.setVisibility(View.GONE);

        if (question.getAnswer() != null) {
            if (question.getAnswer().getDisplayValue() != null) {
                answerTextView.setText(question.getAnswer().getDisplayValue());
                Log.d(LOG_TAG, "answerTextView filled with: " + answerTextView.getText().toString());
            } else {
                answerTextView.setText("");
            }
        } else {
            answerTextView.setText("");
        }
    }

    /**
     * Asks the validator to check every field registered at any position.
     */
    public boolean validateInput() {
        return mQuestionValidator.validateInput();
    }

    /**
     * Gives the question an empty answer with its id and type, so the editors can write into it.
     */
    private void checkForCreatingEmptyAnswer(ServiceRequestDefinitionQuestion realQuestion) {
        if (realQuestion.getAnswer() == null) {
            realQuestion.setAnswer(new ServiceRequestDefinitionAnswer(realQuestion.getId(), realQuestion.getType()));
        }
    }

    /**
     * Expects a non-null answer. Example: value null and text "" gives false, value null and text
     * "a" gives true, and value "a" with text "a" gives false.
     */
    private boolean needToUpdate(Editable editText, ServiceRequestDefinitionQuestion question) {
        if (question.getAnswer().getValue() == null) {
            return !TextUtils.isEmpty(editText.toString());
        }
        return !editText.toString().equals(question.getAnswer().getValue().toString());
    }

    /**
     * Value and display value both take the raw text, so the redraw shows exactly what was typed.
     */
    private void setAnswer(ServiceRequestDefinitionQuestion question, Editable editText) {
        question.getAnswer().setValue(editText.toString());
        question.getAnswer().setDisplayValue(editText.toString());
    }

    /**
     * Marks the question so the next getView focuses its editor again and then clears both marks.
     */
    private void saveStatesAnsweredQuestion(ServiceRequestDefinitionQuestion question) {
        mAnsweredId = question.getId();
        question.setIsEditing(true);
    }
}
