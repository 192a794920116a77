package com.zaldetra.myit.data.model.deserializer.datasource;

import static org.junit.Assert.assertEquals;

import com.zaldetra.myit.data.model.deserializer.strategy.ServiceRequestStrategy;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/**
 * The named data sources of a service request answer are handed to the strategy, which fills
 * one response from them; the sync time comes from the ServiceRequest section.
 */
public class ResponseDeserializerTest {

    @Test
    public void strategyBuildsResponseFromNamedDataSources() {
        Gson gson = new GsonBuilder().registerTypeAdapter(ServiceRequestsResponse.class,
                new ResponseDeserializer<>(new ServiceRequestStrategy())).create();

        ServiceRequestsResponse response = gson.fromJson("["
                + "{\"dataSourceName\":\"ServiceRequest\",\"syncTime\":77,\"items\":[{\"id\":\"SR1\"},{\"id\":\"SR2\"}]},"
                + "{\"dataSourceName\":\"ServiceRequestActivityLog\",\"items\":[{\"id\":\"L1\",\"notes\":\"hi\"}]},"
                + "{\"items\":[{\"id\":\"ignored\"}]}]", ServiceRequestsResponse.class);

        assertEquals(2, response.getRequests().size());
        assertEquals("SR2", response.getRequests().get(1).getId());
        assertEquals(77L, response.getSyncTime());
        assertEquals("hi", response.getActivityLogs().get(0).getNotes());
    }
}
