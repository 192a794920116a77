/*
 * Base class for the questionnaire row builders: each subclass picks a layout in create and fills
 * it in bind using the shared helpers here. The helpers mark a required item's title with a red
 * asterisk and render an HTML description with clickable links. They also enable a view unless the
 * item is read-only, choose an option's display text, and build QuestionAnswer objects, including
 * one formatted from a Calendar.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Options;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class ViewBuilder {
    private static final String REQUIRED_SYMBOL = "*";

    protected View create(ViewGroup parent, @LayoutRes int layout) {

        // Passing false for attachToRoot means the parent only supplies layout params; the caller
        // adds the view.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public abstract View create(ViewGroup parent);

    public abstract void bind(View itemView, PageItem item, IConditionalQuestionFragment questionViewCallback);

    protected void setTextForTitle(PageItem item, TextView titleTextView, final String title) {
        if (item.isRequired()) {
            int requiredSymbolColor = titleTextView.getContext().getResources().getColor(R.color.bmc_red);
            String formatString = " %s";
            // Appends a space and an asterisk. For example, "Name" becomes "Name *", and the span
            // from 4 to 6 colours the space and asterisk red.
            Spannable spannableString = new SpannableString(title.concat(String.format(formatString, REQUIRED_SYMBOL)));
            spannableString.setSpan(new ForegroundColorSpan(requiredSymbolColor), title.length(),
                    spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            titleTextView.setText(spannableString);
        } else {
            // Titles that are not required are hidden when null or empty, while required titles
            // are always set.
            displayTextIfNeeded(titleTextView, title);
        }
    }

    protected void setEnabled(View view, PageItem item) {
        boolean readOnly = item.isReadOnly();
        view.setEnabled(!readOnly);
    }

    private void displayTextIfNeeded(TextView titleTextView, String text) {
        if (text != null && text.length() > 0) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(text);
        } else titleTextView.setVisibility(View.GONE);
    }

    protected void setDescriptionText(TextView descTextView, String description) {
        if (description != null && description.length() > 0) {
            // Strips one wrapping paragraph tag pair before parsing. For example, "<p>Hi</p>"
            // becomes "Hi", since 3 and 4 are the lengths of the two tags.
            if (description.startsWith("<p>") && description.endsWith("</p>")) {
                description = description.substring(3, description.length() - 4);
            }
            Spanned spanned = Html.fromHtml(description);
            SpannableString linked = new SpannableString(spanned);
            // Linkify.addLinks drops existing URL spans when it adds detected links, so the
            // anchors from the HTML are copied back with their original ranges and flags.
            Linkify.addLinks(linked, Linkify.ALL);
            for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                linked.setSpan(span, spanned.getSpanStart(span), spanned.getSpanEnd(span), spanned.getSpanFlags(span));
            }

            descTextView.setVisibility(View.VISIBLE);
            descTextView.setText(linked);
            // Without this movement method, link spans do not respond to taps.
            descTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else descTextView.setVisibility(View.GONE);

    }

    static String getDisplayText(Options option) {
        // Falls back to the data value when the option has no display value.
        return option.getDisplayValue() != null ? option.getDisplayValue() : option.getDataValue();
    }

    void notifyCalendarAnswerSelected(Calendar controlCalendar, PageItem pageItem, DateFormat dateFormat, IConditionalQuestionFragment questionViewCallback) {
        questionViewCallback.onAnswerSelected(pageItem, getCalendarQuestionAnswer(controlCalendar, pageItem, dateFormat));
    }

    /**
     * The given format decides the answer text, for example "HH:mm:ss" for time fields.
     */
    @NonNull
    QuestionAnswer getCalendarQuestionAnswer(Calendar controlCalendar, PageItem pageItem, DateFormat dateFormat) {
        QuestionAnswer answer = createQuestionAnswer();
        answer.questionId = pageItem.getId();
        answer.answers = new ArrayList<>();
        answer.answers.add(dateFormat.format(controlCalendar.getTime()));
        return answer;
    }

    /**
     * Every answer built by these builders starts here with the fixed service request id "123".
     * Callers then fill in the question id and the answers list.
     */
    static QuestionAnswer createQuestionAnswer() {
        QuestionAnswer answer= new QuestionAnswer();
        answer.serviceRequestId = "123";
        return answer;
    }
}
