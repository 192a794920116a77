/*
 * Extends CategoryBase with a service request definition id, exposed through a getter only.
 */
package com.zaldetra.myit.data.model.servicerequest;

public class CategorySRDMap extends CategoryBase {

    private String serviceRequestDefinitionId;

    public String getServiceRequestDefinitionId() {
        return serviceRequestDefinitionId;
    }
}
