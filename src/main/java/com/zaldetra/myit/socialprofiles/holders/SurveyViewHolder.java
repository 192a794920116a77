/*
 * Binds a plain survey row: the question, the modified date, the request image, title and id, and
 * a dismiss button. The dismiss button's tag carries the survey's id and provider source name for
 * the caller's click listener, and the row has no rating buttons.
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

public class SurveyViewHolder extends CommonViewHolder {

    private TextView tvQuestion;
    private TextView tvDate;
    private ImageView ivRequestIcon;
    private TextView tvRequestTitle;
    private TextView tvRequestID;
    private ImageView ivDismiss;

    public SurveyViewHolder(View itemView) {
        super(itemView);

        tvQuestion = (TextView) itemView.findViewById(R.id.question);
        tvDate = (TextView) itemView.findViewById(R.id.date);
        ivRequestIcon = (ImageView) itemView.findViewById(R.id.requestIcon);
        tvRequestTitle = (TextView) itemView.findViewById(R.id.requestTitle);
        tvRequestID = (TextView) itemView.findViewById(R.id.requestID);
        ivDismiss = (ImageView) itemView.findViewById(R.id.dismiss);
    }

    public void bind(SurveyVO model, View.OnClickListener listener){
        // Requires the model's feed data to be a SurveyFeedData; the cast throws otherwise.
        SurveyFeedData feedData = (SurveyFeedData)model.getFeedData();
        tvQuestion.setText(feedData.question);

        // Full month name, day, year and 12-hour time with an AM/PM marker, in the device's
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy - h:mm a", Locale.getDefault());
        tvDate.setText(format.format(new Date(model.getModifiedDate())));

        MyitApplication.getInstance().getImageDownloader()
                .load(feedData.imageUrl, ivRequestIcon);

        tvRequestTitle.setText(feedData.requestTitle);
        Context context = tvRequestID.getContext();
        // The label and id are concatenated directly, with no separator.
        String strReqID = context.getString(R.string.survey_request_id) + feedData.requestId;
        tvRequestID.setText(strReqID);

        ActivityFeedCursorAdapter.ViewData viewData = new ActivityFeedCursorAdapter.ViewData();
        viewData.id = model.getId();
        // This dismiss tag adds the provider source name parsed from the raw feed JSON to the
        // model id.
        viewData.providerSourceName = ProviderSourceUtils.getProviderSourceName(model.getFeedDataStr());
        ivDismiss.setTag(viewData);
        ivDismiss.setOnClickListener(listener);
    }
}
