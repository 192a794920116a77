/*
 * Binds a survey notification row that has inline rating buttons. bind reads the survey fields
 * from the model's SurveyFeedData, formats the modified date and loads the request image. It then
 * tags the dismiss view and the five rating views with ActivityFeedCursorAdapter.ViewData objects,
 * so the caller's shared click listeners can read which survey a click belongs to.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ActivityFeedCursorAdapter;
import com.zaldetra.myit.util.ProviderSourceUtils;
import com.zaldetra.myit.vo.SurveyVO;
import com.zaldetra.myit.vo.feeddata.SurveyFeedData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SurveyNotificationViewHolder extends CommonViewHolder {

    private TextView tvQuestion;
    private TextView tvDate;
    private ImageView ivRequestIcon;
    private TextView tvRequestTitle;
    private TextView tvRequestID;
    private ImageView ivDismiss;
    private TextView terrible;
    private TextView disliked;
    private TextView ok;
    private TextView good;
    private TextView excellent;

    public SurveyNotificationViewHolder(View itemView) {
        super(itemView);

        tvQuestion = (TextView) itemView.findViewById(R.id.question);
        tvDate = (TextView) itemView.findViewById(R.id.date);
        ivRequestIcon = (ImageView) itemView.findViewById(R.id.requestIcon);
        tvRequestTitle = (TextView) itemView.findViewById(R.id.requestTitle);
        tvRequestID = (TextView) itemView.findViewById(R.id.requestID);
        ivDismiss = (ImageView) itemView.findViewById(R.id.dismiss);

        terrible = (TextView) itemView.findViewById(R.id.terrible);
        disliked = (TextView) itemView.findViewById(R.id.disliked);
        ok = (TextView) itemView.findViewById(R.id.ok);
        good = (TextView) itemView.findViewById(R.id.good);
        excellent = (TextView) itemView.findViewById(R.id.excellent);
    }

    public void bind(SurveyVO model, View.OnClickListener listener, View.OnClickListener surveyVoteClickListener){
        // The model's feed data must be a SurveyFeedData, or this cast throws.
        SurveyFeedData feedData = (SurveyFeedData)model.getFeedData();
        tvQuestion.setText(feedData.question);

        // Full month name, unpadded day, four-digit year and 12-hour time with an AM/PM marker, in
        // the device's default locale; a new formatter is built on every bind.
        SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy - h:mm a", Locale.getDefault());
        tvDate.setText(format.format(new Date(model.getModifiedDate())));

        MyitApplication.getInstance().getImageDownloader()
                .load(feedData.imageUrl, ivRequestIcon);

        tvRequestTitle.setText(feedData.requestTitle);
        Context context = tvRequestID.getContext();
        // The localized label and the request id are joined with no separator, so any spacing has
        // to come from the string resource.
        String strReqID = context.getString(R.string.survey_request_id) + feedData.requestId;
        tvRequestID.setText(strReqID);

        ActivityFeedCursorAdapter.ViewData viewData = new ActivityFeedCursorAdapter.ViewData();
        // The dismiss tag carries only the model's id, with no provider source name.
        viewData.id = model.getId();
        ivDismiss.setTag(viewData);
        ivDismiss.setOnClickListener(listener);

        ActivityFeedCursorAdapter.ViewData viewDataVoting = new ActivityFeedCursorAdapter.ViewData();
        // Votes are keyed by the survey's feed id rather than the model id, together with the
        // provider source name read from the raw feed JSON.
        viewDataVoting.id = ((SurveyFeedData) model.getFeedData()).feedId;
        viewDataVoting.providerSourceName = ProviderSourceUtils.getProviderSourceName(model.getFeedDataStr());
        // All five rating views share one ViewData instance, so the tag is identical for every
        // rating and only the clicked view itself differs.
        terrible.setTag(viewDataVoting);
        disliked.setTag(viewDataVoting);
        ok.setTag(viewDataVoting);
        good.setTag(viewDataVoting);
        excellent.setTag(viewDataVoting);

        terrible.setOnClickListener(surveyVoteClickListener);
        disliked.setOnClickListener(surveyVoteClickListener);
        ok.setOnClickListener(surveyVoteClickListener);
        good.setOnClickListener(surveyVoteClickListener);
        excellent.setOnClickListener(surveyVoteClickListener);
    }
}
