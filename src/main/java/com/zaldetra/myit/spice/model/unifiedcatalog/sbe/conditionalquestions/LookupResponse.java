package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

/**
 * Options found by a lookup question's search.
 */
public class LookupResponse {

    private Options[] options;

    public Options[] getOptions() {
        return options;
    }
}
