package com.zaldetra.myit.data.provider.service;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.Action;
import com.zaldetra.myit.data.model.response.UpdateServiceResponse;
import com.zaldetra.myit.data.model.service.Service;

import java.util.List;

/**
 * Base interface for all service related data providers
 */
public interface ServiceProvider {

    /**
     * Gets information for locally stored service.
     *
     * @param listener callback which will be executed on operation completed event
     * @param serviceId service id to get information about
     */
    void localService(DataListener<Service> listener, String serviceId);

    /**
     * Gets all services of the logged in user.
     *
     * @param listener callback which will be executed on operation completed event
     */
    void services(DataListener<List<Service>> listener);

    /**
     * Sends the given service to the server and stores the updated service locally.
     *
     * @param listener callback which will be executed on operation completed event
     * @param service  Service object to be sent to the server
     */
    void updateService(DataListener<UpdateServiceResponse> listener, Service service);

    /**
     * Requests all service actions.
     *
     * @param listener callback which will be executed on operation completed event
     */
    void serviceActions(DataListener<List<Action>> listener);
}
