/*
 * Analytics event for survey outcomes. populateSurveyProperties records the source and whether the
 * user typed a comment or picked a rating, both as strings.
 */
package com.zaldetra.myit.util.analaytics.eventhandler;

import com.zaldetra.myit.components.survey.SurveyData;

import java.util.Map;

public class SurveyEvent extends BaseEvent {

    public SurveyEvent(Enum eventTypeEnum) {
        super(eventTypeEnum);
    }

    public void populateSurveyProperties(String source, SurveyData surveyData) {
        getProperties().put("source", source);

        // Both flags are stored as the strings "true" or "false", not as booleans; a null or empty
        // comment counts as not typed.
        String commentTyped = surveyData.commentValue != null && !surveyData.commentValue.isEmpty() ? "true" : "false";
        // Any negative rating counts as no smile selected, so -1 gives "false" while 0 gives
        // "true".
        String smileSelected = surveyData.ratingValue < 0 ? "false" : "true";

        getProperties().put("commentTyped", commentTyped);
        getProperties().put("smileSelected", smileSelected);
    }

    @Override
    public String getEventName() {
        return ((EventTypeEnum) mEventTypeEnum).getEventName();
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }

    public enum EventTypeEnum {

        SURVEY_COMPLETED("Survey completed"),
        SURVEY_REJECTED("Survey rejected"),
        SURVEY_LOADED("Survey loaded"),
        SURVEY_SUBMIT_FAILED("Survey submit failed"),
        SURVEY_OPEN_FAILED("Survey open failed"),
        SURVEY_DISMISSED("Survey dismissed");


        private String eventName;

        EventTypeEnum(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

    }
}
