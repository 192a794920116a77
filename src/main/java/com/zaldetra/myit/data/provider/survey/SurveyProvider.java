/*
 * Declares survey submission and lookup by survey name and instance id, both reporting a
 * SurveyResponse through a DataListener.
 */
package com.zaldetra.myit.data.provider.survey;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.request.SurveyRequest;
import com.zaldetra.myit.data.model.response.SurveyResponse;

public interface SurveyProvider {

    void submitSurvey(DataListener<SurveyResponse> listener, String surveyName, String instanceId,
                      SurveyRequest request);

    void getSurveyById(DataListener<SurveyResponse> listener, String surveyName, String instanceId);
}
