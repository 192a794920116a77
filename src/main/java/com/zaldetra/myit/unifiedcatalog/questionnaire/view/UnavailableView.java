/*
 * Shows a notice that a service, or some of its questions, are unavailable. The constructor
 * inflates the layout and shows a warning alert at once, and the user can dismiss the alert by
 * tapping it. setType is called afterwards to choose the description text below the alert.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.InlineSituationalAlert;

public class UnavailableView extends LinearLayout {

    /**
     * Values accepted by setType. TYPE_SOME is also what any other value falls back to.
     */
    public static final int TYPE_SOME = 0;
    public static final int TYPE_ALL = 1;

    private InlineSituationalAlert mAlert;

    public UnavailableView(Context context) {
        this(context, null, 0, 0);
    }

    public UnavailableView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public UnavailableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UnavailableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.conditional_question_service_unavailable, this, true);
        mAlert = (InlineSituationalAlert) findViewById(R.id.tip);
        // A tap anywhere on the alert hides it. Nothing in this class shows it again after that.
        mAlert.setOnClickListener(view -> mAlert.hide());
        mAlert.setType(InlineSituationalAlert.Type.WARNING);
        mAlert.setMessage(context.getString(R.string.error_service_unavailable_item_unavailable), context.getDrawable(R.drawable.ic_unavailable));
        mAlert.show();
    }

    /**
     * Sets the message from a string resource parsed as HTML. TYPE_ALL selects the "all"
     * description, while TYPE_SOME and any unknown value select the "some" description.
     */
    public void setType(final int type) {
        TextView message = (TextView) findViewById(R.id.message);
        switch (type) {
            case TYPE_SOME:
                message.setText(Html.fromHtml(getContext().getString(R.string.error_service_unavailable_questions_description_some)));
                break;
            case TYPE_ALL:
                message.setText(Html.fromHtml(getContext().getString(R.string.error_service_unavailable_questions_description_all)));
                break;
            default:
                message.setText(Html.fromHtml(getContext().getString(R.string.error_service_unavailable_questions_description_some)));
                break;
        }
    }

}
