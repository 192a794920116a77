/*
 * Builds a choice question shown as a text field that opens a full-screen picker dialog when
 * tapped. bind fills the title, description, a hint chosen by the page item type, and any preset
 * answer. showMultiSelectDropdown then keeps one TreeSet of selected display values, which is
 * shared by the search filter, the row taps and the done button and is passed to every adapter it
 * creates. On commit, getDataValues turns display values back into data values.
 * onDoneMultiSelectPressed then reports the answer to the callback, updates the field text and
 * dismisses the dialog.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Options;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItemTypeEnum;
import com.zaldetra.myit.unifiedcatalog.adapter.MultiSelectAdapter;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;
import com.zaldetra.myit.util.StringResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.util.CollectionUtils;

public class DropdownBuilder extends ViewBuilder {
    @Override
    public View create(final ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context
            .LAYOUT_INFLATER_SERVICE);
        // Passing false leaves attaching the inflated view to the caller, while still using
        // container for layout parameters.
        return inflater.inflate(R.layout.conditional_question_multi_select_dropdown, container,
            false);
    }

    @Override
    public void bind(final View questionView, final PageItem pageItem, final IConditionalQuestionFragment
        questionViewCallback) {
        TextView titleTextView = (TextView) questionView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView) questionView.findViewById(R.id.descriptionTextView);
        final EditText multiListButton = (EditText) questionView.findViewById(R.id.multiListButton);
        final Spinner spinner = (Spinner) questionView.findViewById(R.id.dropDownSpinner);

        // A new Drawable is made from the spinner background's constant state, so the text field
        // can show the same image as its end drawable without two views sharing one Drawable
        // object.
        Drawable contentDrawable = spinner.getBackground().getConstantState().newDrawable();

        multiListButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, contentDrawable, null);

        setTextForTitle(pageItem, titleTextView, pageItem.getLabel());
        setDescriptionText(descriptionTextView, pageItem.getDescription());
        List<String> defaultAnswers = pageItem.getDefaultAnswers();

        // A list of default answers takes precedence over a single default answer, which is
        // wrapped in a one-element list. With neither, the field text is left as inflated.
        if (!CollectionUtils.isEmpty(defaultAnswers)) {
            setMultiSelectText(multiListButton, pageItem.getDefaultAnswers(), pageItem.getOptions());
        }
        else if (!TextUtils.isEmpty(pageItem.getDefaultAnswer())) {
            defaultAnswers = new ArrayList<>();
            defaultAnswers.add(pageItem.getDefaultAnswer());
            setMultiSelectText(multiListButton, defaultAnswers, pageItem.getOptions());
        }

        if (pageItem.getType() == PageItemTypeEnum.DROPDOWN) {
            multiListButton.setHint(multiListButton.getContext().getString(R.string.conditional_questions_select_option));
        }
        else if (pageItem.getType() == PageItemTypeEnum.MULTI_SELECT_DROPDOWN) {
            multiListButton.setHint(multiListButton.getContext().getString(R.string.conditional_questions_select_options));
        }
        else if (titleTextView.getText() != null) {
            multiListButton.setHint(StringResourceUtils.getConcatWithSpace(multiListButton.getContext().getString
                (R.string.dialog_select), titleTextView.getText().subSequence(0, titleTextView.getText().length
                () - 1).toString()));
        }else{
            multiListButton.setHint(multiListButton.getContext().getString(R.string.dialog_select));
        }
        multiListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiSelectDropdown(pageItem, questionViewCallback, questionView);
            }
        });
        setEnabled(multiListButton, pageItem);
    }

    /**
     * Shared commit path for the done button and for a single-choice row tap. values must be data
     * values, not display values, because they go both into the answer and into
     * setMultiSelectText, which matches on data values.
     */
    public void onDoneMultiSelectPressed(List<String> values, PageItem pageItem, EditText multiListButton,
        View questionView, IConditionalQuestionFragment questionViewCallback, Dialog dialog) {
        QuestionAnswer answer = createQuestionAnswer();
        answer.questionId = pageItem.getId();
        answer.answers = values;

        setMultiSelectText(multiListButton, values, pageItem.getOptions());
        questionViewCallback.onAnswerSelected(pageItem, answer);
        dialog.dismiss();
    }

    /**
     * The checkmark's visibility is the row's selection state. Each call flips it and adds or
     * removes the row's text in selectedItems, so the set and the visible rows stay in step.
     */
    public void refreshMultiRequestRowSelected(View view, Set<String> selectedItems) {

        ImageView checkmark = (ImageView) view.findViewById(R.id.checkmark);
        TextView primaryTextView = (TextView) view.findViewById(R.id.primaryTextView);
        boolean isSelected = checkmark.getVisibility() == View.VISIBLE;

        if (isSelected) {
            checkmark.setVisibility(View.INVISIBLE);
            selectedItems.remove(primaryTextView.getText());
            view.setSelected(false);
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
        }
        else {
            checkmark.setVisibility(View.VISIBLE);
            selectedItems.add((String) primaryTextView.getText());
            view.setSelected(true);
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.accent_green_color_context));
        }
    }

    /**
     * For each answer in order, every option whose data value matches it ignoring case adds its
     * display value, joined by ", ". For example, answers ["b","a"] with options a→Apple and
     * b→Banana give "Banana, Apple". Answers with no match add nothing, and an empty answer list
     * clears the text.
     */
    private void setMultiSelectText(final EditText multiListButton, List<String> defaultAnswers, List<Options> options) {
        StringBuilder builder = new StringBuilder();
        String[] list = new String[defaultAnswers.size()];

        for (int i = 0; i < defaultAnswers.size(); i++) {
            for (Options option : options) {
                if (defaultAnswers.get(i).equalsIgnoreCase(option.getDataValue())) {
                    list[i] = option.getDisplayValue();

                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(option.getDisplayValue());
                }
            }
        }

        multiListButton.setText(builder.toString());
    }

    private void showMultiSelectDropdown(final PageItem pageItem, final IConditionalQuestionFragment
        questionViewCallback, final View questionView) {
        final EditText editText = (EditText) questionView.findViewById(R.id.multiListButton);

        // A new dialog is built on every tap, so selection state never carries over from a
        // previous opening except through the page item's defaults.
        final Dialog dialog = new Dialog(questionView.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.conditional_question_multi_select_dialog);

        final ListView listView = (ListView) dialog.findViewById(R.id.multiListView);
        TextView label = (TextView) dialog.findViewById(R.id.multiSelectLabel);
        final TextView description = (TextView) dialog.findViewById(R.id.multiSelectDescription);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancelTextView);
        TextView done = (TextView) dialog.findViewById(R.id.doneMultiSelect);
        SearchView searchView = (SearchView) dialog.findViewById(R.id.searchView);
        dialog.show();

        // Maps data value to display value. If two options share a data value, the later option's
        // display value wins.
        Map<String, String> optionsMap = new HashMap<>();
        for (Options options : pageItem.getOptions()) {
            optionsMap.put(options.getDataValue(), options.getDisplayValue());
        }

        String[] selectedItemsArray = new String[0];

        // Default answers are turned into display values. Any without a matching option become
        // null and are skipped when the selection set is filled below.
        if (pageItem.getDefaultAnswers() != null && pageItem.getDefaultAnswers().size() > 0) {
            selectedItemsArray = new String[pageItem.getDefaultAnswers().size()];
            for (int i = 0; i < pageItem.getDefaultAnswers().size(); i++) {
                selectedItemsArray[i] = optionsMap.get(pageItem.getDefaultAnswers().get(i));
            }
        }
        else if (pageItem.getDefaultAnswer() != null) {
            selectedItemsArray = new String[]{ optionsMap.get(pageItem.getDefaultAnswer()) };
        }

        // A single-choice dropdown commits as soon as a row is tapped, so the count header and
        // done button are hidden.
        if (pageItem.getType() == PageItemTypeEnum.DROPDOWN) {
            description.setVisibility(View.INVISIBLE);
            done.setVisibility(View.INVISIBLE);
        }

        // A TreeSet keeps selected display values unique and in natural order. getSortedList walks
        // it in that order, so selected rows appear first, alphabetically: for example, {Pear,
        // Apple} puts Apple before Pear.
        final Set<String> currentSelection = new TreeSet<>();
        for (String defaultAnswer : selectedItemsArray) {
            if(defaultAnswer != null) currentSelection.add(defaultAnswer);
        }

        updateMultiSelectHeader(description, currentSelection);
        final MultiSelectAdapter adapter;

        adapter = new MultiSelectAdapter(questionView.getContext(),
            getSortedList(getMultiSelectList(pageItem.getOptions()), currentSelection), currentSelection);

        listView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Keeps options whose display value contains the typed text, ignoring case. Empty
                // text matches every option. The adapter is rebuilt on each change with the same
                // selection set, so selections survive filtering, and the list is hidden when
                // nothing matches.
                List<Options> newOptions = new ArrayList();
                for(Options option : pageItem.getOptions()) {
                    if (option.getDisplayValue().toLowerCase().contains(newText.toLowerCase()))
                        newOptions.add(option);
                }
                MultiSelectAdapter newAdapter = new MultiSelectAdapter(questionView.getContext(),
                    getSortedList(getMultiSelectList(newOptions), currentSelection), currentSelection);
                listView.setAdapter(newAdapter);
                if (newOptions.size() == 0) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        label.setText(pageItem.getLabel());
        // ----BUTTONS----
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the display values collected in the set into data values before
                // committing.
                onDoneMultiSelectPressed(getDataValues(currentSelection, pageItem.getOptions()), pageItem, editText, questionView, questionViewCallback, dialog);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: the tapped row replaces any earlier selection and is committed at
                // once.
                if (pageItem.getType() == PageItemTypeEnum.DROPDOWN) {
                    TextView primaryTextView = (TextView) view.findViewById(R.id.primaryTextView);
                    currentSelection.clear();
                    currentSelection.add((String) primaryTextView.getText());

                    onDoneMultiSelectPressed(getDataValues(currentSelection, pageItem.getOptions()), pageItem, editText, questionView, questionViewCallback, dialog);
                }
                else {
                    // Multiple choice: toggles the row, redraws the list and refreshes the "n
                    // selected" header. Nothing is reported until done is pressed.
                    refreshMultiRequestRowSelected(view, currentSelection);
                    listView.invalidate();
                    updateMultiSelectHeader(description, currentSelection);
                }
            }
        });
    }

    /**
     * Shows the selection count through a format string when at least one item is selected;
     * otherwise shows the prompt to pick one or more.
     */
    private void updateMultiSelectHeader(TextView header, Set<String> currentSelection) {
        if (currentSelection.size() > 0) {
            header.setText(String.format(header.getContext().getString(R.string.conditional_questions_selected), String
                .valueOf(currentSelection.size())));
        }
        else {
            header.setText(header.getContext().getString(R.string.conditional_questions_multi_select_one_or_more));
        }
    }

    /**
     * Moves selected entries to the front; the rest keep their order. For example, [A,B,C,D] with
     * {C} gives [C,A,B,D]. The result is always as long as the input. Selected entries absent
     * from the input are left out, so [B] with {C} gives [B].
     */
    private String[] getSortedList(String[] multiSelectList, Set<String> currentSelection) {

        // With a null or empty selection, the input array itself is returned, not a copy.
        if (currentSelection != null && currentSelection.size() > 0) {
            String[] soredArray = new String[multiSelectList.length];
            List<String> data = new ArrayList<>();
            List<String> items = new ArrayList<>();

            for (String selectedItem : multiSelectList) {
                data.add(selectedItem);
            }

            for (String selectedItem : currentSelection) {
                // remove drops only the first equal entry. If display values repeat, one copy
                // moves to the front and the others stay in place.
                if (data.remove(selectedItem)) {
                    items.add(selectedItem);
                }
            }

            for (int i = 0; i < items.size(); i++) {
                if (i < soredArray.length) {
                    soredArray[i] = items.get(i);
                }
            }

            for (int i = 0; i < data.size(); i++) {
                int index  = i + items.size();
                if (index < soredArray.length) {
                    soredArray[index] = data.get(i);
                }
            }
            return soredArray;
        }
        else {
            return multiSelectList;
        }
    }

    /**
     * Display values in the same order as options. The result has the same length, so an empty
     * options list gives an empty array.
     */
    private String[] getMultiSelectList(List<Options> options) {
        String multiSelectList[] = new String[options.size()];

        for (int i = 0; i < options.size(); i++) {
            multiSelectList[i] = options.get(i).getDisplayValue();
        }

        return multiSelectList;
    }

    /**
     * Each selected display value maps to the first option whose display value matches it ignoring
     * case. Values with no match are dropped, and the output follows the set's iteration order.
     */
    private List<String> getDataValues(Set<String> selectedItems, List<Options> options) {
        List<String> selectedDataValues = new ArrayList<>(selectedItems.size());
        for (String selectedItem : selectedItems) {
            for (Options option : options) {
                if (option.getDisplayValue().equalsIgnoreCase(selectedItem)) {
                    selectedDataValues.add(option.getDataValue());
                    break;
                }
            }
        }

        return selectedDataValues;
    }
}
