/*
 * Fetches the analytics settings as an array with a GET to a fixed path joined to the REST URL;
 * the array type passed to the base constructor is also used when a mock asset is parsed.
 */
package com.zaldetra.myit.spice.request.analytics;

import com.zaldetra.myit.spice.model.analytics.AnalyticsConfiguration;
import com.zaldetra.myit.spice.request.BaseRequest;

import org.springframework.web.client.RestTemplate;

public class GetAnalyticsConfiguration extends BaseRequest<AnalyticsConfiguration[]> {

    public static final String PATH = "/rest/settings/analytics";

    public GetAnalyticsConfiguration() {
        super(AnalyticsConfiguration[].class);
    }

    @Override
    protected AnalyticsConfiguration[] loadData() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        String restUrl = buildUriString(PATH);
        return restTemplate.getForObject(restUrl, AnalyticsConfiguration[].class);
    }
}
