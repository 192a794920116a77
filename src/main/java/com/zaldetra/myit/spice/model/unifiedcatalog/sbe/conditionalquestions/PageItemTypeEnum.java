package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

/**
 * Kind of a questionnaire item; each has its own view builder.
 */
public enum PageItemTypeEnum {
    TEXT_FIELD, PASSWORD_FIELD, TEXT_AREA, RADIOBUTTONS, DROPDOWN, MULTI_SELECT_DROPDOWN, YES_NO, CHECKBOX,
    DATE_FIELD, TIME_FIELD, DATE_TIME_FIELD, LOOKUP, FILE_ATTACHMENT_QUESTIONS, DESCRIPTION_WIDGET, SECTION_WIDGET
}
