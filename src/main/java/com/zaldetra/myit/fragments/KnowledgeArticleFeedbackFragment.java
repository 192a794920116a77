/*
 * Collects a reader's feedback on a knowledge article passed in through the fragment arguments.
 * The article's feedback ranges become radio buttons inside a sliding-up panel, and a free-text
 * field with a live character counter adds an optional comment. Choosing an answer records its
 * list index, hides the panel, shows the chosen label and enables the send action. Sending posts
 * the chosen range and text through a RoboSpice manager that is started in onStart and stopped in
 * onStop. A nested listener then hides the loading dialog and shows a success or failure alert,
 * and clears the form only on success.
 */
package com.zaldetra.myit.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.dialogs.LoadingModalDialogFragment;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.knowledgearticle.FeedbackRange;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;
import com.zaldetra.myit.spice.request.knowledgearticle.feedback.ArticleFeedbackRequest;
import com.zaldetra.myit.spice.request.knowledgearticle.feedback.PostArticleFeedback;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.uihelpers.SimpleTextWatcher;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class KnowledgeArticleFeedbackFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "KnowledgeArticleFeedbackFragment";

    protected SpiceManager mSpiceManager;

    private KnowledgeArticle mKnowledgeArticle;
    /**
     * Holds -1 while nothing is chosen. AnswerCheckedChangeListener sets it from the checked radio
     * id, and sendFeedback reads it as a position in the article's feedback range list.
     */
    private int mSelectedAnswerIndex = -1;

    /**
     * Stays null until onPrepareOptionsMenu captures it, which is why setSendMenuItemEnabled
     * checks for null before touching it.
     */
    private MenuItem mSendMenuItem;
    private SlidingUpPanelLayout mAnswersSlidingPanel;
    private RadioGroup mAnswersRadioGroup;
    private TextView mCounterTextAnswerTextView;
    private EditText mTextAnswerEditText;
    private TextView mOpenAnswersPanelTextView;


    /**
     * Stores the article in the arguments Bundle under the same key that initData reads back in
     * onCreate.
     */
    public static KnowledgeArticleFeedbackFragment newInstance(KnowledgeArticle article) {
        KnowledgeArticleFeedbackFragment fragment = new KnowledgeArticleFeedbackFragment();

        Bundle args = new Bundle();
        args.putParcelable("extra_knowledge_article", article);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the menu callbacks below are never invoked and the send action never
        // appears.
        setHasOptionsMenu(true);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledge_article_feedback, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so initUI has already set mAnswersRadioGroup, and getActivity
        // is available as the context for the new buttons.
        populateAnswersIfExist();
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The manager is stopped only if it was started, so a repeated stop is skipped.
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.knowledge_article_feedback_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the send item's enabled state follows whatever
        // answer is currently checked in the group.
        initSendMenuItem(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.action_send) {
            return super.onOptionsItemSelected(item);
        } else {
            sendFeedback();
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismisses the keyboard first, then shows the answers panel in its collapsed state.
            case R.id.open_answers_panel_text_view:
                hideKeyboard();
                openSlidingUpPanel();
                break;
            case R.id.close_answers_panel_text_view:
                closeSlidingUpPanel();
                break;
        }
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mKnowledgeArticle = arguments.getParcelable("extra_knowledge_article");
        }

        // Creates one manager per fragment instance; it only runs requests between onStart and
        // onStop.
        mSpiceManager = new SpiceManager(MyitSpiceService.class);
    }

    private void initUI(View view) {

        mOpenAnswersPanelTextView = (TextView) view.findViewById(R.id.open_answers_panel_text_view);
        mOpenAnswersPanelTextView.setOnClickListener(this);

        mAnswersSlidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.answers_sliding_panel_layout);
        // The answers panel starts hidden and becomes visible only through the open-answers text
        // view.
        setAnswersSlidingUpPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        mAnswersRadioGroup = (RadioGroup) view.findViewById(R.id.answers_radio_group);
        mAnswersRadioGroup.setOnCheckedChangeListener(new AnswerCheckedChangeListener());

        mTextAnswerEditText = (EditText) view.findViewById(R.id.text_answer_edit_text);
        mTextAnswerEditText.addTextChangedListener(new AnswerTextChangedListener());

        mCounterTextAnswerTextView = (TextView) view.findViewById(R.id.counter_text_answer_text_view);
        // Shows a count of 0 before any typing; after that AnswerTextChangedListener keeps the
        // counter current.
        setCounterText(0);

        view.findViewById(R.id.close_answers_panel_text_view).setOnClickListener(this);
    }

    private void initSendMenuItem(Menu menu) {

        mSendMenuItem = menu.findItem(R.id.action_send);

        // RadioGroup reports -1 when no button is checked, so send starts disabled until the user
        // picks an answer.
        boolean hasSelectedAnswer = mAnswersRadioGroup.getCheckedRadioButtonId() != -1;
        setSendMenuItemEnabled(hasSelectedAnswer);
    }

    private void populateAnswersIfExist() {
        // A null range list leaves the group empty, so no answer can be checked and send stays
        // disabled.
        if (mKnowledgeArticle.getFeedbackRangesList() != null) {
            for (FeedbackRange feedbackRange : mKnowledgeArticle.getFeedbackRangesList()) {
                RadioButton radioButton = createAnswerRadioButton(feedbackRange);
                mAnswersRadioGroup.addView(radioButton);
            }
        }
    }

    private RadioButton createAnswerRadioButton(FeedbackRange feedbackRange) {
        RadioButton radioButton = new RadioButton(getActivity());
        // Uses the range code as the view id. The checked-change listener turns the id back into a
        // list index by subtracting the first range's code. For example, codes 5, 6 and 7 map id 7
        // to index 2, which only lines up when codes run consecutively in list order.
        radioButton.setId(feedbackRange.getCode());
        radioButton.setText(feedbackRange.getLabel());
        return radioButton;
    }

    private void openSlidingUpPanel() {
        setAnswersSlidingUpPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    private void closeSlidingUpPanel() {
        setAnswersSlidingUpPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    private void sendFeedback() {

        showLoadingDialog();

        // The send item is enabled only after a check, and that check is what sets
        // mSelectedAnswerIndex to a non-negative value.
        FeedbackRange feedbackRange = mKnowledgeArticle.getFeedbackRangesList().get(mSelectedAnswerIndex);
        ArticleFeedbackRequest feedbackRequest = new ArticleFeedbackRequest(feedbackRange, mTextAnswerEditText.getText().toString());

        // Falls back to getId when the article id is null or empty.
        String articleId = !TextUtils.isEmpty(mKnowledgeArticle.getArticleId()) ? mKnowledgeArticle.getArticleId() : mKnowledgeArticle.getId();

        PostArticleFeedback postArticleFeedbackRequest = new PostArticleFeedback(
                mKnowledgeArticle.getProviderSourceName(),
                articleId,
                feedbackRequest);

        // Executed with a null cache key and a -1 expiry. Both outcomes are handled by
        // FeedbackRequestListener.
        mSpiceManager.execute(postArticleFeedbackRequest, null, -1L, new FeedbackRequestListener());
    }

    /**
     * Builds the parts shared by both alerts: it attaches to R.id.content_view of the host
     * activity, uses a long duration and adds a close button. Callers add the icon and message.
     */
    private SituationalAlert createSituationalAlert(int backgroundTransitionDrawable) {
        return new SituationalAlert((AppCompatActivity) getActivity(), R.id.content_view, backgroundTransitionDrawable)

                .addDuration(SituationalAlertDuration.LONG)

                .addActionButton(R.drawable.ic_close_white);
    }

    private void showSuccessSituationalAlert() {

        createSituationalAlert(R.drawable.situational_alert_success_transition)

                .addIcon(R.drawable.ic_alert_success)

                .addMessage(createBoldText(getString(R.string.knowledge_article_feedback_success_message)))

                .show();
    }

    private void showFailSituationalAlert() {

        createSituationalAlert(R.drawable.situational_alert_error_transition)

                .addIcon(R.drawable.ic_alert_error)

                .addMessage(createFailSituationalMessage())

                .show();
    }

    private void showLoadingDialog() {
        LoadingModalDialogFragment.newInstance(
                getString(R.string.please_wait),
                getString(R.string.knowledge_article_feedback_submitting))
                .show(getFragmentManager(), LoadingModalDialogFragment.TAG);
    }

    private void hideLoadingDialog() {
        // Closes the dialog that showLoadingDialog added to the same fragment manager.
        LoadingModalDialogFragment.hide(getFragmentManager());
    }

    private void setSendMenuItemEnabled(boolean enabled) {
        if (mSendMenuItem != null) {
            mSendMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Clearing the check makes RadioGroup report -1, which disables send. Clearing the text makes
     * the watcher reset the counter to 0. Finally the panel label returns to the
     * select-your-reason prompt.
     */
    private void clearSentData() {
        mSelectedAnswerIndex = -1;
        mAnswersRadioGroup.clearCheck();
        mTextAnswerEditText.setText(null);
        mOpenAnswersPanelTextView.setText(R.string.knowledge_article_feedback_select_your_reason);
    }

    private void setAnswersSlidingUpPanelState(SlidingUpPanelLayout.PanelState panelState) {
        mAnswersSlidingPanel.setPanelState(panelState);
    }

    private void setCounterText(int value) {
        mCounterTextAnswerTextView.setText(getString(R.string.knowledge_article_feedback_counter, value));
    }

    private void hideKeyboard() {
        // Sends an IME_ACTION_DONE editor action to the text field instead of calling the input
        // method manager.
        mTextAnswerEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private SpannableStringBuilder createFailSituationalMessage() {
        String failMessagePartOne = getString(R.string.knowledge_article_feedback_fail_message_part_1);
        String failMessagePartTwo = getString(R.string.knowledge_article_feedback_fail_message_part_2);

        // Only the first part is bold; the second is appended as plain text.
        SpannableStringBuilder sb = createBoldText(failMessagePartOne);
        sb.append(failMessagePartTwo);

        return sb;
    }

    private SpannableStringBuilder createBoldText(String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the second fail-message
        // part, out of the bold span.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Both callbacks hide the loading dialog first so it never stays on top of the alert.
     */
    private class FeedbackRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideLoadingDialog();
            showFailSituationalAlert();
        }

        @Override
        public void onRequestSuccess(String result) {
            hideLoadingDialog();
            showSuccessSituationalAlert();
            // Clearing happens only on success, so after a failure the chosen answer and the typed
            // text remain for another attempt.
            clearSentData();
        }
    }

    private class AnswerCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // A value of -1 arrives when the group is cleared, for example from clearSentData.
            if (checkedId != -1) {
                int startIndex = 0;

                if (mKnowledgeArticle != null
                        && mKnowledgeArticle.getFeedbackRangesList() != null
                        && mKnowledgeArticle.getFeedbackRangesList().size() > 0
                        && mKnowledgeArticle.getFeedbackRangesList().get(0) != null) {
                    // Takes the first range's code as the offset; it stays 0 when the article or
                    // its list is missing or empty.
                    startIndex = mKnowledgeArticle.getFeedbackRangesList().get(0).getCode();
                }

                mSelectedAnswerIndex = checkedId - startIndex;

                setAnswersSlidingUpPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                setSendMenuItemEnabled(true);

                // Shows the chosen answer's label in place of the prompt on the panel opener.
                mOpenAnswersPanelTextView.setText(mKnowledgeArticle.getFeedbackRangesList().get(mSelectedAnswerIndex).getLabel());
            } else {
                setSendMenuItemEnabled(false);
            }
        }
    }

    private class AnswerTextChangedListener extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Fires after every change, including the programmatic clear in clearSentData.
            setCounterText(s.length());
        }
    }
}
