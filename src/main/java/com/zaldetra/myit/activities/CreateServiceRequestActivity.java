package com.zaldetra.myit.activities;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ServiceRequestAnswersSingleChoiceAdapter;
import com.zaldetra.myit.adapters.ServiceRequestDefinitionQuestionsAndAnswersArrayAdapter;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.request.CommentRequestWrapperBuilder;
import com.zaldetra.myit.data.model.request.CreateServiceRequest;
import com.zaldetra.myit.data.model.response.DynamicOptionsResponse;
import com.zaldetra.myit.data.model.response.SRDsAndQuestionsResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestResponse;
import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.database.ServiceRequestDefinitionTable;
import com.zaldetra.myit.dialogs.DatePickerDialogFragment;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.fragments.AddAttachmentFragment;
import com.zaldetra.myit.model.srd.actions.ActionExecuteListener;
import com.zaldetra.myit.model.srd.actions.ActionProcessor;
import com.zaldetra.myit.model.srd.actions.ActionProcessorImpl;
import com.zaldetra.myit.model.srd.actions.ActionSubmitListener;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ServiceRequestUtils;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.RequestQuestionOperator;
import com.zaldetra.myit.vo.ServiceRequestDefinition;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAction;
import com.zaldetra.myit.vo.ServiceRequestDefinitionActionExecute;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestionCondition;
import com.zaldetra.myit.vo.SrdHidingData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Asks the questions of one service request definition ("srd_id"), with their conditions, checks
 * and actions, on behalf of the user or another person, with attachments, and submits the new
 * request. In request-again mode ("qa_map") the answers of the earlier request are filled in. The
 * result is RESULT_OK once the request has been created.
 */
public class CreateServiceRequestActivity extends AppCompatActivity implements ActionExecuteListener,
        AddAttachmentFragment.Callbacks {

    private static final int REQUEST_OBO_PERSON = 20;

    private DataProvider mDataProvider;
    private ActionProcessor mActionProcessor;
    private ServiceRequestDefinition mDefinition;
    private SRD mSrd;
    private ServiceRequestDefinitionQuestionsAndAnswersArrayAdapter mAdapter;
    private ServiceRequestDefinitionQuestion mCurrentQuestion;
    private AddAttachmentFragment mAddAttachmentFragment;

    private String mSrdId;
    private String mProviderSourceName;
    private HashMap<String, ServiceRequestDefinitionAnswer> mPreviousAnswers;

    private OBOPerson mOboMyself;
    private OBOPerson mOboPerson;
    private ArrayList<OBOPerson> mOboPersons;

    private ListView mQuestionsListView;
    private TextView mRequestedForTextView;
    private TextView mRequiredHintTextView;
    private Button mSubmitButton;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        setContentView(R.layout.activity_create_service_request);
        ToolbarHelper.setToolbarWithUpButton(this);

        mDataProvider = DataProviderFactory.create();
        mSrdId = getIntent().getStringExtra("srd_id");
        mProviderSourceName = getIntent().getStringExtra("providerSourceName");
        mPreviousAnswers = (HashMap<String, ServiceRequestDefinitionAnswer>) getIntent().getSerializableExtra("qa_map");

        mQuestionsListView = (ListView) findViewById(R.id.questionsListView);
        mRequestedForTextView = (TextView) findViewById(R.id.requestedForTextView);
        mRequiredHintTextView = (TextView) findViewById(R.id.requiredHintTextView);
        mSubmitButton = (Button) findViewById(R.id.submitButton);
        mSubmitButton.setEnabled(false);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.requestedForLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseOboPerson();
            }
        });
        mQuestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                answerQuestion(mDefinition.getVisibleQuestions().get(position));
            }
        });

        loadMyself();

        // The local copy gives the provider source name; the definition is then fetched again with
        // its questions and read back from the database.
        mSrd = querySrd();
        if (mSrd != null && mProviderSourceName == null) {
            mProviderSourceName = mSrd.getProviderSourceName();
        }
        mDataProvider.SRDById(new DataListener<SRDsAndQuestionsResponse>() {
            @Override
            public void onSuccess(SRDsAndQuestionsResponse data) {
                showDefinition();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                showDefinition();
            }
        }, mProviderSourceName, mSrdId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- called by the questions adapter

    public void setCurrentQuestion(ServiceRequestDefinitionQuestion question) {
        mCurrentQuestion = question;
    }

    public ServiceRequestDefinitionQuestion getCurrentQuestion() {
        return mCurrentQuestion;
    }

    public void clearOnFocusQuestion() {
        mDefinition.clearOnFocusQuestion();
    }

    /**
     * The answers that depended on the question's old answer no longer hold.
     */
    public void clearAffectedQuestionAnswer(ServiceRequestDefinitionQuestion question) {
        for (String affectedId : question.getAffectedQuestionIds()) {
            ServiceRequestDefinitionQuestion affected = mDefinition.getQuestion(affectedId);
            if (affected != null) {
                affected.setAnswer(new ServiceRequestDefinitionAnswer(affected.getId(), affected.getType()));
            }
        }
    }

    /**
     * Submit is offered only while every required question that is shown has an answer.
     */
    public void checkRequiredQuestionAnswered() {
        boolean answered = mDefinition.isAllRequiredQuestionsAnswered();
        mSubmitButton.setEnabled(answered);
        mRequiredHintTextView.setVisibility(answered ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens a link of the definition's instructions inside the app.
     */
    public static class WebViewLinkOpenerClickableSpan extends ClickableSpan {
        private final String mUrl;

        public WebViewLinkOpenerClickableSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            LaunchHelper.showUrlInWebview(widget.getContext(), mUrl);
        }
    }

    // ---- actions

    @Override
    public void onActionExecutesReceived(List<ServiceRequestDefinitionActionExecute> actionExecutes) {
        for (ServiceRequestDefinitionActionExecute execute : actionExecutes) {
            ServiceRequestDefinitionQuestion question = mDefinition.getQuestion(execute.getQuestionId());
            if (question != null) {
                question.setAnswer(new ServiceRequestDefinitionAnswer(question.getId(), question.getType(),
                        execute.getDisplayValue(), execute.getValue()));
            }
        }
        onAnswersChanged();
    }

    @Override
    public void onActionTriggered() {
    }

    // ---- attachments

    @Override
    public void numberOfAttachmentsChanged(int numberOfAttachments) {
    }

    // ---- definition

    private SRD querySrd() {
        Cursor cursor = getContentResolver().query(MyitContentProvider.CONTENT_SRD_URI, null, "ID = ?", new String[]{mSrdId}, null);
        if (cursor == null) {
            return null;
        }
        SRD srd = ServiceRequestDefinitionTable.createSRD(cursor);
        if (srd != null) {
            // createSRD leaves the provider source name out
            srd.setProviderSourceName(cursor.getString(cursor.getColumnIndexOrThrow(ServiceRequestDefinitionTable.COLUMN_PROVIDER_SOURCE_NAME)));
        }
        cursor.close();
        return srd;
    }

    private void showDefinition() {
        if (isFinishing()) {
            return;
        }
        mSrd = querySrd();
        if (mSrd == null) {
            ErrorHandler.handleOpenError(this);
            finish();
            return;
        }
        mDefinition = new ServiceRequestDefinition();
        mDefinition.setId(mSrd.getId());
        mDefinition.setTitle(mSrd.getTitle());
        mDefinition.setDescription(mSrd.getDesc());
        mDefinition.setInstructions(mSrd.getInstructions());
        mDefinition.setProviderSourceName(mSrd.getProviderSourceName());
        mDefinition.setAttachmentEnabled(mSrd.isAttachmentEnabled());
        mDefinition.setHasObo(mSrd.hasOboPrivileges());
        mDefinition.setQuestions(queryQuestions());
        mDefinition.setActions(queryActions());
        mDefinition.processDynamicQueryQuestions();
        mDefinition.updateVisibleQuestions();

        setTitle(mSrd.getTitle());
        TextView descriptionTextView = (TextView) findViewById(R.id.srdDescriptionTextView);
        descriptionTextView.setText(mSrd.getDesc());
        TextView instructionsTextView = (TextView) findViewById(R.id.srdInstructionsTextView);
        instructionsTextView.setText(toInstructions(mSrd.getInstructions()));
        if (mDefinition.isAttachmentEnabled() && mAddAttachmentFragment == null) {
            mAddAttachmentFragment = new AddAttachmentFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.attachmentContainer, mAddAttachmentFragment).commit();
        }

        mActionProcessor = new ActionProcessorImpl(this, true);
        mAdapter = new ServiceRequestDefinitionQuestionsAndAnswersArrayAdapter(this,
                R.layout.service_request_definition_question_item, mDefinition.getVisibleQuestions(), mActionProcessor);
        mQuestionsListView.setAdapter(mAdapter);
        mActionProcessor.initActions(mDefinition);
        showRequestedFor();
        checkRequiredQuestionAnswered();
    }

    /**
     * The questions in the order of the definition's question map. A question of a
     * sub-questionnaire carries that questionnaire's id.
     */
    private List<ServiceRequestDefinitionQuestion> queryQuestions() {
        List<ServiceRequestDefinitionQuestion> questions = new ArrayList<>();
        Cursor map = getContentResolver().query(MyitContentProvider.CONTENT_SRDQUESTIONMAP_URI, null,
                "SERVICEREQUESTDEFINITIONID = ?", new String[]{mSrdId}, "ZORDER");
        while (map != null && map.moveToNext()) {
            ServiceRequestDefinitionQuestion question = queryQuestion(map.getString(map.getColumnIndexOrThrow("QUESTIONID")));
            if (question != null) {
                question.setQuestionnaireId(map.getString(map.getColumnIndexOrThrow("QUESTIONNAIREID")));
                question.setQuestionContions(queryConditions(question.getId()));
                setInitialAnswer(question);
                questions.add(question);
            }
        }
        if (map != null) {
            map.close();
        }
        return questions;
    }

    private ServiceRequestDefinitionQuestion queryQuestion(String questionId) {
        String[] args = {questionId};
        Cursor c = getContentResolver().query(MyitContentProvider.CONTENT_SRDQUESTIONTEXT_URI, null, "ID = ?", args, null);
        ServiceRequestDefinitionQuestion question = null;
        if (c != null && c.moveToFirst()) {
            question = newQuestion(c);
            question.setDefaultValue(c.getString(c.getColumnIndexOrThrow("DEFAULTVALUE")));
            question.setMaxChars(c.getInt(c.getColumnIndexOrThrow("MAXCHARS")));
            question.setNumLines(c.getInt(c.getColumnIndexOrThrow("NUMLINES")));
            question.setValidationExpression(c.getString(c.getColumnIndexOrThrow("VALIDATIONEXPRESSION")));
        }
        close(c);
        if (question != null) {
            return question;
        }
        c = getContentResolver().query(MyitContentProvider.CONTENT_SRDQUESTIONNUMBER_URI, null, "ID = ?", args, null);
        if (c != null && c.moveToFirst()) {
            question = newQuestion(c);
            question.setRangeMinValue(c.getInt(c.getColumnIndexOrThrow("MINVALUE")));
            question.setRangeMaxValue(c.getInt(c.getColumnIndexOrThrow("MAXVALUE")));
            question.setRangeMinValueLabel(c.getString(c.getColumnIndexOrThrow("MINLABEL")));
            question.setRangeMaxValueLabel(c.getString(c.getColumnIndexOrThrow("MAXLABEL")));
            // -1 stands for no default (SRDQuestionNumber)
            int defaultValue = c.getInt(c.getColumnIndexOrThrow("DEFAULTVALUE"));
            if (defaultValue != -1) {
                question.setDefaultValue(String.valueOf(defaultValue));
            }
        }
        close(c);
        if (question != null) {
            return question;
        }
        c = getContentResolver().query(MyitContentProvider.CONTENT_SRDQUESTIONCHOICE_URI, null, "ID = ?", args, null);
        if (c != null && c.moveToFirst()) {
            question = newQuestion(c);
            question.setRelatedQuestionIds(c.getString(c.getColumnIndexOrThrow("RELATEDQUESTIONS")));
            question.setChoiceOptions(queryChoiceOptions(questionId));
        }
        close(c);
        if (question != null) {
            return question;
        }
        c = getContentResolver().query(MyitContentProvider.CONTENT_SRDQUESTIONDATE_URI, null, "ID = ?", args, null);
        if (c != null && c.moveToFirst()) {
            question = newQuestion(c);
            question.setHasDate(c.getInt(c.getColumnIndexOrThrow("HASDATE")) == 1);
            question.setHasTime(c.getInt(c.getColumnIndexOrThrow("HASTIME")) == 1);
        }
        close(c);
        return question;
    }

    /**
     * The columns every question table has.
     */
    private ServiceRequestDefinitionQuestion newQuestion(Cursor c) {
        ServiceRequestDefinitionQuestion question = new ServiceRequestDefinitionQuestion();
        question.setType(c.getInt(c.getColumnIndexOrThrow("FORMAT")));
        question.setId(c.getString(c.getColumnIndexOrThrow("ID")));
        question.setLabel(c.getString(c.getColumnIndexOrThrow("LABEL")));
        question.setInstructions(toInstructions(c.getString(c.getColumnIndexOrThrow("INSTRUCTIONS"))));
        question.setHidden(c.getInt(c.getColumnIndexOrThrow("ISHIDDEN")) == 1);
        question.setReadOnly(c.getInt(c.getColumnIndexOrThrow("ISREADONLY")) == 1);
        question.setRequired(c.getInt(c.getColumnIndexOrThrow("ISREQUIRED")) == 1);
        question.setConfidentiality(c.getString(c.getColumnIndexOrThrow("CONFIDENTIALITY")));
        return question;
    }

    private List<SRDQuestionChoiceOption> queryChoiceOptions(String questionId) {
        List<SRDQuestionChoiceOption> options = new ArrayList<>();
        Cursor c = getContentResolver().query(MyitContentProvider.CONTENT_SRDQUESTIONCHOICEOPTION_URI, null,
                "QUESTIONID = ?", new String[]{questionId}, "ZORDER");
        while (c != null && c.moveToNext()) {
            options.add(new SRDQuestionChoiceOption(c.getString(c.getColumnIndexOrThrow("ID")),
                    c.getString(c.getColumnIndexOrThrow("LABEL")), c.getString(c.getColumnIndexOrThrow("VALUE")),
                    c.getInt(c.getColumnIndexOrThrow("ZORDER")), c.getInt(c.getColumnIndexOrThrow("ISDEFAULT")) == 1));
        }
        close(c);
        return options;
    }

    private List<ServiceRequestDefinitionQuestionCondition> queryConditions(String questionId) {
        List<ServiceRequestDefinitionQuestionCondition> conditions = new ArrayList<>();
        Cursor c = getContentResolver().query(MyitContentProvider.CONTENT_SRDQUESTIONCONDITIONMAP_URI, null,
                "SERVICEREQUESTDEFINITIONID = ? AND PARENTQUESTIONID = ?", new String[]{mSrdId, questionId}, null);
        while (c != null && c.moveToNext()) {
            conditions.add(new ServiceRequestDefinitionQuestionCondition(c.getString(c.getColumnIndexOrThrow("QUESTIONNAIREID")),
                    c.getString(c.getColumnIndexOrThrow("QUESTIONCONDITIONVALUES")),
                    RequestQuestionOperator.getRequestQuestionOperatorByString(c.getString(c.getColumnIndexOrThrow("OPERATOR")))));
        }
        close(c);
        return conditions;
    }

    private List<ServiceRequestDefinitionAction> queryActions() {
        List<ServiceRequestDefinitionAction> actions = new ArrayList<>();
        Cursor c = getContentResolver().query(MyitContentProvider.CONTENT_SRDACTIONS_URI, null,
                "SERVICEREQUESTDEFINITIONID = ?", new String[]{mSrdId}, "ZORDER");
        while (c != null && c.moveToNext()) {
            actions.add(ServiceRequestDefinitionAction.populateFromCursor(c));
        }
        close(c);
        return actions;
    }

    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Request again takes the earlier answer; otherwise a choice starts on its default option.
     */
    private void setInitialAnswer(ServiceRequestDefinitionQuestion question) {
        if (mPreviousAnswers != null && mPreviousAnswers.containsKey(question.getId())) {
            question.setAnswer(mPreviousAnswers.get(question.getId()));
            return;
        }
        for (SRDQuestionChoiceOption option : question.getChoiceOptions()) {
            if (option.isDefault()) {
                setChoiceAnswer(question, option);
            }
        }
    }

    /**
     * Links of the instructions open inside the app.
     */
    private static Spanned toInstructions(String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        SpannableString instructions = new SpannableString(Html.fromHtml(html));
        for (URLSpan span : instructions.getSpans(0, instructions.length(), URLSpan.class)) {
            int start = instructions.getSpanStart(span);
            int end = instructions.getSpanEnd(span);
            instructions.removeSpan(span);
            instructions.setSpan(new WebViewLinkOpenerClickableSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return instructions;
    }

    // ---- answering

    /**
     * Text and range questions are answered in their rows; the other kinds open a chooser.
     */
    private void answerQuestion(final ServiceRequestDefinitionQuestion question) {
        if (question.isReadOnly()) {
            return;
        }
        switch (question.getType()) {
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_RADIO_BUTTONS:
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_STATIC_MENU:
                chooseOne(question, question.getChoiceOptions());
                break;
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_QUERY_MENU:
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DYNAMIC_QUERY:
                mDataProvider.dynamicOptions(new DataListener<DynamicOptionsResponse>() {
                    @Override
                    public void onSuccess(DynamicOptionsResponse data) {
                        chooseOne(question, data.getOptions());
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        chooseOne(question, question.getChoiceOptions());
                    }
                }, mDefinition, question);
                break;
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_CHECK_BOXES:
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_MULTI_SELECT:
                chooseSeveral(question);
                break;
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_TIME:
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_ONLY:
                chooseDate(question);
                break;
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_TIME_ONLY:
                chooseTime(question, Calendar.getInstance());
                break;
            default:
                break;
        }
    }

    private void chooseOne(final ServiceRequestDefinitionQuestion question, final List<SRDQuestionChoiceOption> options) {
        int selected = -1;
        Object value = question.getAnswer() != null ? question.getAnswer().getValue() : null;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getValue() != null && options.get(i).getValue().equals(value)) {
                selected = i;
            }
        }
        final ServiceRequestAnswersSingleChoiceAdapter choiceAdapter = new ServiceRequestAnswersSingleChoiceAdapter(this, selected, options);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(question.getLabel())
                .setAdapter(choiceAdapter, (d, which) -> {
                    setChoiceAnswer(question, choiceAdapter.getItem(which));
                    onQuestionAnswered(question);
                })
                .show();
        StyleUtils.applyBmcStyle(dialog);
    }

    private void chooseSeveral(final ServiceRequestDefinitionQuestion question) {
        final List<SRDQuestionChoiceOption> options = question.getChoiceOptions();
        String[] labels = new String[options.size()];
        final boolean[] checked = new boolean[options.size()];
        String answered = question.getAnswer() != null && question.getAnswer().getValue() != null
                ? ";" + question.getAnswer().getValue() + ";" : "";
        for (int i = 0; i < options.size(); i++) {
            labels[i] = options.get(i).getLabel();
            checked[i] = answered.contains(";" + options.get(i).getValue() + ";");
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(question.getLabel())
                .setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.dialog_ok, (d, which) -> {
                    List<String> values = new ArrayList<>();
                    List<String> displayValues = new ArrayList<>();
                    for (int i = 0; i < options.size(); i++) {
                        if (checked[i]) {
                            values.add(options.get(i).getValue());
                            displayValues.add(options.get(i).getLabel());
                        }
                    }
                    setAnswer(question, TextUtils.join(";", values), TextUtils.join(", ", displayValues));
                    onQuestionAnswered(question);
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
        StyleUtils.applyBmcStyle(dialog);
    }

    private void chooseDate(final ServiceRequestDefinitionQuestion question) {
        DatePickerDialogFragment.newInstance(DateUtil.getMinSupportedDate(), (datePicker, year, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 0, 0, 0);
            if (question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_TIME) {
                chooseTime(question, calendar);
            } else {
                setDateAnswer(question, calendar, DateUtil.getDateString(calendar.getTimeInMillis()));
            }
        }).show(getSupportFragmentManager(), DatePickerDialogFragment.class.getSimpleName());
    }

    private void chooseTime(final ServiceRequestDefinitionQuestion question, final Calendar calendar) {
        new TimePickerDialog(this, (timePicker, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            setDateAnswer(question, calendar, question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_TIME_ONLY
                    ? DateUtil.getTimeString(calendar.getTimeInMillis()) : DateUtil.getDateTimeString(calendar.getTimeInMillis()));
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * Dates are answered in seconds since the epoch.
     */
    private void setDateAnswer(ServiceRequestDefinitionQuestion question, Calendar calendar, String displayValue) {
        setAnswer(question, String.valueOf(calendar.getTimeInMillis() / 1000), displayValue);
        onQuestionAnswered(question);
    }

    private void setChoiceAnswer(ServiceRequestDefinitionQuestion question, SRDQuestionChoiceOption option) {
        setAnswer(question, option.getValue(), option.getLabel());
    }

    private void setAnswer(ServiceRequestDefinitionQuestion question, String value, String displayValue) {
        boolean confidential = question.getAnswer() != null && question.getAnswer().isConfidential();
        ServiceRequestDefinitionAnswer answer = new ServiceRequestDefinitionAnswer(question.getId(), question.getType(), displayValue, value);
        answer.setIsConfidential(confidential);
        question.setAnswer(answer);
    }

    private void onQuestionAnswered(ServiceRequestDefinitionQuestion question) {
        clearAffectedQuestionAnswer(question);
        mActionProcessor.handleAnswerChanges(question, question.getAnswer().getDisplayValue());
        onAnswersChanged();
    }

    /**
     * An answer may show or hide the sub-questions of a condition.
     */
    private void onAnswersChanged() {
        mDefinition.updateVisibleQuestions();
        mAdapter.notifyDataSetChanged();
        checkRequiredQuestionAnswered();
    }

    // ---- on behalf of

    private void loadMyself() {
        mDataProvider.person(new DataListener<Person>() {
            @Override
            public void onSuccess(Person person) {
                if (person != null) {
                    mOboMyself = new OBOPerson(person.getFirstName(), person.getLastName(), person.getLoginId(),
                            person.getEmail(), person.getPhone());
                    mOboMyself.setMyself(true);
                    if (mOboPerson == null) {
                        mOboPerson = mOboMyself;
                    }
                    showRequestedFor();
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        });
    }

    private void showRequestedFor() {
        if (mOboPerson != null) {
            mRequestedForTextView.setText(mOboPerson.isMyself() ? getString(R.string.obo_for_myself) : mOboPerson.getDisplayName());
        }
    }

    private void chooseOboPerson() {
        Intent intent = new Intent(this, SearchOBOPersonWrapperActivity.class);
        intent.putExtra(SearchOBOPersonWrapperActivity.BUNDLE_MYSELF_DATA, mOboMyself);
        intent.putExtra(SearchOBOPersonWrapperActivity.BUNDLE_PREV_OBO_PERSON_DATA, mOboPerson);
        intent.putExtra(SearchOBOPersonWrapperActivity.EXTRA_SRD_HAS_OBO, mDefinition != null && mDefinition.isHasObo());
        if (mSrd != null) {
            intent.putExtra(SearchOBOPersonWrapperActivity.EXTRA_SRD_HIDING_DATA, new SrdHidingData(mSrd.isEmailHidden(), mSrd.isPhoneHidden()));
        }
        if (mOboPersons != null) {
            intent.putParcelableArrayListExtra(SearchOBOPersonWrapperActivity.EXTRA_BUNDLE_OBO_LIST, mOboPersons);
        }
        startActivityForResult(intent, REQUEST_OBO_PERSON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OBO_PERSON && data != null) {
            ArrayList<OBOPerson> persons = data.getParcelableArrayListExtra(SearchOBOPersonWrapperActivity.EXTRA_BUNDLE_OBO_LIST);
            if (persons != null) {
                mOboPersons = persons;
            }
            OBOPerson person = data.getParcelableExtra(SearchOBOPersonWrapperActivity.EXTRA_PERSON);
            if (resultCode == RESULT_OK && person != null) {
                mOboPerson = person;
                showRequestedFor();
                if (mActionProcessor != null) {
                    mActionProcessor.handleOBOUserChanges(person.getUserId());
                }
            }
        }
    }

    // ---- submit

    private void submit() {
        if (!mAdapter.validateInput()) {
            return;
        }
        mSubmitButton.setEnabled(false);
        mActionProcessor.performActionOnSubmit(new ActionSubmitListener() {
            @Override
            public void onActionSubmitComplete() {
                createServiceRequest();
            }
        });
    }

    private void createServiceRequest() {
        String tempCreateId = UUID.randomUUID().toString();
        CreateServiceRequest.ServiceRequest serviceRequest = new CreateServiceRequest.ServiceRequest();
        serviceRequest.setProviderSourceName(mDefinition.getProviderSourceName());
        serviceRequest.setTempCreateId(tempCreateId);
        serviceRequest.setSrdId(mDefinition.getId());
        serviceRequest.setRequestedByLoginId(MyitApplication.getPreferencesManager().getUserLogin());
        if (mOboPerson != null) {
            serviceRequest.setRequestedForLoginId(mOboPerson.getUserId());
            serviceRequest.setRequestedForEmail(mOboPerson.getEmail());
            serviceRequest.setRequestedForPhone(mOboPerson.getPhone());
        } else {
            serviceRequest.setRequestedForLoginId(MyitApplication.getPreferencesManager().getUserLogin());
        }
        serviceRequest.setQuantity(1);
        serviceRequest.setAssetId(getIntent().getStringExtra("asset_id"));

        List<CreateServiceRequest.CreateServiceRequestAnswer> answers = new ArrayList<>();
        List<ServiceRequestDefinitionQuestion> questions = mDefinition.getQuestions();
        for (int i = 0; i < questions.size(); i++) {
            ServiceRequestDefinitionQuestion question = questions.get(i);
            ServiceRequestDefinitionAnswer answer = question.getAnswer();
            if (question.isQuestionActive() && answer != null && answer.getValue() != null) {
                CreateServiceRequest.CreateServiceRequestAnswer requestAnswer = new CreateServiceRequest.CreateServiceRequestAnswer();
                requestAnswer.setTempCreateId(tempCreateId);
                requestAnswer.setQuestionId(question.getId());
                requestAnswer.setOrder(i);
                requestAnswer.setValue(answer.getValue().toString());
                requestAnswer.setConfidential(answer.isConfidential());
                answers.add(requestAnswer);
            }
        }
        CreateServiceRequest request = new CreateServiceRequest();
        request.setServiceRequest(serviceRequest);
        request.setServiceRequestAnswers(answers);

        // Details sent along by the screen that opened this one become the request's first comment.
        List<ServiceRequestActivityLog> comments = new ArrayList<>();
        String metadata = getIntent().getStringExtra("srd_metadata");
        if (!TextUtils.isEmpty(metadata)) {
            comments.add(new CommentRequestWrapperBuilder().setNotes(metadata).createCommentRequestRequest()
                    .getServiceRequestActivityLog());
        }

        ServiceRequestUtils.createServiceRequest(mDataProvider, request,
                mAddAttachmentFragment != null ? mAddAttachmentFragment.getAttachmentsUris() : new ArrayList<Uri>(), comments,
                new DataListener<ServiceRequestResponse>() {
                    @Override
                    public void onSuccess(ServiceRequestResponse data) {
                        Toast.makeText(CreateServiceRequestActivity.this, R.string.service_request_submitted, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        ErrorHandler.handleSimpleError(CreateServiceRequestActivity.this, getString(R.string.service_request_submit_error));
                        checkRequiredQuestionAnswered();
                    }
                });
    }
}
