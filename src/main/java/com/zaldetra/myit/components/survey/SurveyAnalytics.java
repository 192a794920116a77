/*
 * Sends survey lifecycle events to group analytics, each tagged with where the survey was launched
 * from. Each public log method creates a SurveyEvent of its own type and passes it to
 * fillSurveyAnalyticsCommonData. That method adds the launch source name and survey data, then
 * logs the event's name and properties.
 */
package com.zaldetra.myit.components.survey;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.util.analaytics.MyITGroupAnalytics;
import com.zaldetra.myit.util.analaytics.eventhandler.SurveyEvent;

public class SurveyAnalytics {
    private LaunchedFrom mLaunchedFrom;

    public enum LaunchedFrom {
        IN_APP_NOTIFICATIONS,
        EMAIL,
        PUSH_NOTIFICATION
    }

    public SurveyAnalytics(LaunchedFrom launchedFrom) {
        mLaunchedFrom = launchedFrom;
    }

    public void logSurveyLoaded(SurveyData data, boolean alreadyCompleted) {
        SurveyEvent surveyLoadedEvent = new SurveyEvent(SurveyEvent.EventTypeEnum.SURVEY_LOADED);
        // Put into the properties before the common data is filled, so it is logged along with the
        // rest.
        surveyLoadedEvent.getProperties().put("alreadyCompleted", alreadyCompleted);
        fillSurveyAnalyticsCommonData(surveyLoadedEvent, data);
    }
    public void logSurveyCompleted(SurveyData data) {
        SurveyEvent surveyEvent = new SurveyEvent(SurveyEvent.EventTypeEnum.SURVEY_COMPLETED);
        fillSurveyAnalyticsCommonData(surveyEvent, data);

    }

    public void logSurveyRejected(SurveyData data) {
        SurveyEvent surveyEvent = new SurveyEvent(SurveyEvent.EventTypeEnum.SURVEY_REJECTED);
        fillSurveyAnalyticsCommonData(surveyEvent, data);
    }

    public void logSurveySubmitFailed(SurveyData data) {
        SurveyEvent surveyEvent = new SurveyEvent(SurveyEvent.EventTypeEnum.SURVEY_SUBMIT_FAILED);
        fillSurveyAnalyticsCommonData(surveyEvent, data);
    }

    public void logSurveyOpenFailed(SurveyData data) {
        SurveyEvent surveyEvent = new SurveyEvent(SurveyEvent.EventTypeEnum.SURVEY_OPEN_FAILED);
        fillSurveyAnalyticsCommonData(surveyEvent, data);
    }

    public void logSurveySubmitDismissed(SurveyData data) {
        // Logged with the SURVEY_DISMISSED event type.
        SurveyEvent surveyEvent = new SurveyEvent(SurveyEvent.EventTypeEnum.SURVEY_DISMISSED);
        fillSurveyAnalyticsCommonData(surveyEvent, data);
    }

    private void fillSurveyAnalyticsCommonData(SurveyEvent event, SurveyData data) {

        // mLaunchedFrom must be non-null since name() is called on it; the value sent is the
        // constant's name, for example "EMAIL".
        event.populateSurveyProperties(mLaunchedFrom.name(), data);

        // The analytics instance is fetched at each log call from the application singleton.
        MyITGroupAnalytics.getInstance(MyitApplication.getInstance(),
                MyitApplication.getInstance().getApplicationContext())
                .logEvent(event.getEventName(), event.getProperties());
    }
}
