/*
 * Builds a lookup question: a text field on the question view shows the chosen value, and tapping
 * it opens a full-screen search dialog that queries the data provider as the user types. bind
 * creates that dialog and a Handler once per bind, and every later tap reuses both. doSearch
 * cancels any pending request, waits POST_DELAY, then calls lookUp with mRequestId, the question
 * id and the text, discarding responses for text no longer in the search box. changeLookupState
 * switches the dialog between hint, progress, no-match message and result list. Choosing a result
 * makes it the page item's only option, shows it in the field and reports its data value; the
 * field's right-hand clear icon reports an empty answer instead.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.LookupResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Options;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.adapter.ConditionalQuestionLookupAdapter;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class LookUpBuilder extends ViewBuilder {
    private static final String TAG = "LookUpBuilder";

    /**
     * Index of the right drawable in the array from getCompoundDrawables, which is ordered left,
     * top, right, bottom.
     */
    private static final int DRAWABLE_RIGHT = 2;
    /**
     * Delay in milliseconds before a lookup is sent. A keystroke within this window replaces the
     * pending request.
     */
    private static final long POST_DELAY = 1000;

    /**
     * Sent with every lookUp call alongside the question id and search text.
     */
    private final String mRequestId;

    public LookUpBuilder(String requestId) {
        mRequestId = requestId;
    }

    @Override
    public View create(final ViewGroup container) {
        return create(container, R.layout.conditional_question_lookup);
    }

    @Override
    public void bind(final View questionView, final PageItem pageItem, final IConditionalQuestionFragment
        questionViewCallback) {

        // A Handler made with no arguments uses the looper of the thread calling bind, so the
        // delayed lookups run on that thread.
        final Handler requestHandler = new Handler();

        final Dialog dialog = new Dialog(questionView.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.conditional_question_lookup_dialog);

        TextView descriptionTextView = (TextView) questionView.findViewById(R.id.descriptionTextView);
        setDescriptionText(descriptionTextView, pageItem.getDescription());

        TextView lookupLabel = (TextView) questionView.findViewById(R.id.lookupLabel);
        ListView lookupListView = (ListView) dialog.findViewById(R.id.lookupListView);
        // editText and searchEditText below refer to the same view, both found by R.id.editText.
        final TextView editText = (TextView) questionView.findViewById(R.id.editText);

        final TextView searchEditText = (TextView) questionView.findViewById(R.id.editText);
        setTextForTitle(pageItem, lookupLabel, pageItem.getLabel());
        Drawable searchDrawable = dialog.getContext().getResources().getDrawable(R.drawable.search_icon);
        Drawable closeButtonDrawable = dialog.getContext().getResources().getDrawable(R.drawable.alert_close);
        // Alpha 0 hides the clear icon until a value is chosen; choosing a result sets it to 255
        // and clearing sets it back to 0.
        closeButtonDrawable.setAlpha(0);

        searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, closeButtonDrawable, null);

        // With a default answer present, the field shows the first option's display value rather
        // than looking up the answer among the options.
        if (!TextUtils.isEmpty(pageItem.getDefaultAnswer())) {
            if (pageItem.getOptions() != null && pageItem.getOptions().size() > 0) {
                searchEditText.setText((pageItem.getOptions().get(0).getDisplayValue()));
            }
        }

        SearchView searchView = (SearchView) dialog.findViewById(R.id.searchView);
        // The dialog starts with the current value in its search box and a search already
        // scheduled. No query listener is attached yet, so setQuery alone would not search and
        // doSearch is called directly.
        if (!TextUtils.isEmpty(pageItem.getDefaultAnswer()) && pageItem.getOptions() != null
            && pageItem.getOptions().size() > 0) {
            searchView.setQuery(pageItem.getOptions().get(0).getDisplayValue(),false);
            doSearch(pageItem.getOptions().get(0).getDisplayValue(), requestHandler, pageItem,
                dialog, editText, questionView, lookupListView, questionViewCallback, searchView);
        }
        else {
            searchView.setQuery("", false);
        }

        // On finger lift within the right icon's width from the field's right edge, the answer is
        // cleared, the result list emptied and the hint restored. For example, with a 300 px field
        // and a 40 px icon, x ≥ 260 counts. Returning true consumes the event, so the click that
        // opens the dialog does not fire.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    int drawableRight = searchEditText.getCompoundDrawables()[LookUpBuilder.DRAWABLE_RIGHT]
                        .getBounds().width();
                    if (motionEvent.getX() >= (searchEditText.getWidth() - drawableRight)) {
                        onLookupCancelText(pageItem, searchEditText, questionView, questionViewCallback);
                        ListView listView = (ListView) dialog.findViewById(R.id.lookupListView);
                        listView.setAdapter(null);
                        changeLookupState(LookupState.PRE_LOOKUP, dialog, pageItem.getLookupThreshold());
                        return true;
                    }
                }

                return false;
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLookupSelection(pageItem, questionViewCallback, questionView, requestHandler, dialog);
            }
        });
    }

    /**
     * Reports a one-element answer holding the chosen data value.
     */
    private void notifyLookupAnswerChanged(PageItem pageItem, String value, View questionView,
        IConditionalQuestionFragment
            questionViewCallback)
    {
        QuestionAnswer answer = createQuestionAnswer();
        answer.questionId = pageItem.getId();
        answer.answers = new ArrayList<>();
        answer.answers.add(value);
        questionViewCallback.onAnswerSelected(pageItem, answer);
    }

    /**
     * Reports an answer with an empty list, which unsets the question, then clears the field and
     * hides the clear icon.
     */
    private void onLookupCancelText(PageItem pageItem, TextView editText, View questionView,
        IConditionalQuestionFragment questionViewCallback)
    {
        QuestionAnswer answer = createQuestionAnswer();
        answer.questionId = pageItem.getId();
        answer.answers = new ArrayList<>();
        editText.setText("");
        questionViewCallback.onAnswerSelected(pageItem, answer);
        editText.getCompoundDrawables()[LookUpBuilder.DRAWABLE_RIGHT].setAlpha(0);
    }

    public enum LookupState {
        PRE_LOOKUP, SEARCHING, NO_RESULTS, RESULTS
    }

    /**
     * Static and stateless: it looks the views up in the dialog on every call. For PRE_LOOKUP, a
     * threshold of 0 or 1 hides the hint; otherwise the hint is formatted with the threshold, so 3
     * shows it with "3".
     */
    private static void changeLookupState(LookupState state, Dialog dialog, int lookupThreshold) {
        ListView listView = (ListView) dialog.findViewById(R.id.lookupListView);
        TextView noResultsTextView = (TextView) dialog.findViewById(R.id.noResultsTextView);
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);

        switch (state) {
            case PRE_LOOKUP:
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (lookupThreshold == 1 || lookupThreshold == 0) {
                    noResultsTextView.setVisibility(View.GONE);
                }
                else {
                    noResultsTextView.setVisibility(View.VISIBLE);
                    noResultsTextView.setGravity(Gravity.START);
                    noResultsTextView.setText(String.format(dialog.getContext().getString(R.string
                        .conditional_questions_lookup_hint), String.valueOf(lookupThreshold)));
                }
                break;
            case SEARCHING:
                noResultsTextView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case NO_RESULTS:
                noResultsTextView.setVisibility(View.VISIBLE);
                noResultsTextView.setGravity(Gravity.CENTER);
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noResultsTextView.setText(dialog.getContext().getString(R.string
                    .conditional_questions_lookup_no_matches_found));
                break;
            case RESULTS:
                noResultsTextView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    private void doSearch(final String newText, Handler requestHandler, final PageItem pageItem,
        final Dialog dialog, final TextView searchEditText, final View questionView,
        final ListView listView, final IConditionalQuestionFragment questionViewCallback,
        final SearchView searchView)
    {
        // Drops any request still waiting out its delay, so only the last change within a second
        // is sent. A request already sent is not stopped; the query check in onSuccess handles its
        // late reply.
        requestHandler.removeCallbacksAndMessages(null);

        // For example, with a threshold of 3, "ab" resets to the hint with an empty list, while
        // "abc" shows progress and schedules a lookup. A threshold of 0 lets empty text search
        // too.
        if (newText.length() >= pageItem.getLookupThreshold()) {
            changeLookupState(LookupState.SEARCHING, dialog, pageItem.getLookupThreshold());
            requestHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String questionId = pageItem.getId();
                    DataProviderFactory.create().lookUp(new DataListener<LookupResponse>() {
                        @Override
                        public void onSuccess(final LookupResponse response) {
                            // Results for a query that is no longer in the search box are ignored.
                            if (!newText.equals(searchView.getQuery().toString())) {
                                return;
                            }
                            if (response.getOptions().length == 0) {
                                changeLookupState(LookupState.NO_RESULTS, dialog, pageItem.getLookupThreshold());
                            }
                            else {
                                changeLookupState(LookupState.RESULTS, dialog, pageItem.getLookupThreshold());
                            }

                            // The adapter is given the text currently shown in the question field,
                            // which is the previously chosen value, not the search text.
                            final ConditionalQuestionLookupAdapter adapter = new ConditionalQuestionLookupAdapter
                                (dialog, searchEditText.getText().toString(), questionView.getContext(),
                                    new ArrayList<>(Arrays.asList(response.getOptions())));

                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // position indexes the response array directly, which matches
                                    // the adapter's list because that list was built from the same
                                    // array in the same order.
                                    Options selectedOption = response.getOptions()[position];
                                    // The listener is detached so that putting the chosen value
                                    // into the search box does not start another search;
                                    // showLookupSelection attaches it again on the next opening.
                                    searchView.setOnQueryTextListener(null);
                                    String newValue = selectedOption.getDisplayValue();
                                    searchView.setQuery(newValue, false);
                                    searchEditText.setText(newValue);
                                    // The selected option becomes the page item's only option, so
                                    // later reads of options.get(0), as in bind, refer to this
                                    // choice.
                                    pageItem.setOptions(Arrays.asList(selectedOption));
                                    searchEditText.getCompoundDrawables()[LookUpBuilder.DRAWABLE_RIGHT].setAlpha(255);
                                    notifyLookupAnswerChanged(pageItem, selectedOption.getDataValue(),
                                        questionView,
                                        questionViewCallback);
                                    adapter.setSelectedValue(newValue);
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onError(ErrorCode error) {
                            // After a failure the dialog returns to the hint state, and the list
                            // keeps whatever adapter it had.
                            Log.e(TAG, "Failed to get query results");
                            changeLookupState(LookupState.PRE_LOOKUP, dialog, pageItem.getLookupThreshold());
                        }
                    }, mRequestId, questionId, newText);
                }
            }, POST_DELAY);

        }
        else {
            // Below the threshold, an empty adapter replaces any earlier results.
            changeLookupState(LookupState.PRE_LOOKUP, dialog, pageItem.getLookupThreshold());
            listView.setAdapter(new ConditionalQuestionLookupAdapter(dialog, "", questionView.getContext(),
                new ArrayList<Options>()));
        }
    }

    /**
     * Runs on every tap of the field. The hint state is set only while the list has no adapter, so
     * results from an earlier opening stay visible when the dialog is reopened.
     */
    private void showLookupSelection(final PageItem pageItem, final IConditionalQuestionFragment query, final
    View questionView, final Handler requestHandler, final Dialog dialog) {
        final TextView editText = (TextView) questionView.findViewById(R.id.editText);
        final SearchView searchView = (SearchView) dialog.findViewById(R.id.searchView);
        final ListView listView = (ListView) dialog.findViewById(R.id.lookupListView);
        TextView cancelTextView = (TextView) dialog.findViewById(R.id.textViewCancel);

        TextView lookupLabel = (TextView) dialog.findViewById(R.id.lookupLabel);
        lookupLabel.setText(pageItem.getLabel());

        if (listView.getAdapter() == null) {
            changeLookupState(LookupState.PRE_LOOKUP, dialog, pageItem.getLookupThreshold());
        }

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Each opening replaces the query listener, so every text change from now on goes through
        // doSearch with this page item and dialog.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                doSearch(newText, requestHandler, pageItem, dialog, editText, questionView, listView, query,
                    searchView);
                return false;
            }
        });

        // Resize mode shrinks the dialog window when the keyboard appears, so the keyboard does
        // not cover the result list.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }
}
