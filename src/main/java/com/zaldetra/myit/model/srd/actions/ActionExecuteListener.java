/*
 * Told when an action request is sent and when its results arrive.
 */
package com.zaldetra.myit.model.srd.actions;

import com.zaldetra.myit.vo.ServiceRequestDefinitionActionExecute;

import java.util.List;

public interface ActionExecuteListener {
    void onActionExecutesReceived(List<ServiceRequestDefinitionActionExecute> actionExecutes);
    void onActionTriggered();
}
