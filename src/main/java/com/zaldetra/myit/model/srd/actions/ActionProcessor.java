/*
 * Contract for feeding form events into conditional actions: set them up from a definition, then
 * report answer changes, OBO user changes and submission.
 */
package com.zaldetra.myit.model.srd.actions;

import com.zaldetra.myit.vo.ServiceRequestDefinition;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

public interface ActionProcessor {

    void handleAnswerChanges(ServiceRequestDefinitionQuestion question, String newValue);
    void handleOBOUserChanges(String userName);
    void initActions(ServiceRequestDefinition serviceRequestDefinition);
    void performActionOnSubmit(ActionSubmitListener actionSubmitListener);
}
