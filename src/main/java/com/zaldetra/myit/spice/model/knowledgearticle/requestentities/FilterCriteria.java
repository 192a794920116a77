/*
 * Pairs a list of assignees with a list of status mappings. The constructor stores the caller's
 * lists by reference, so later changes to those lists show through this object.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.requestentities;

import com.zaldetra.myit.spice.model.knowledgearticle.Person;

import java.util.List;

public class FilterCriteria {

    private final List<Person> assignees;
    private final List<String> statusMappings;

    public FilterCriteria(final List<Person> assignees, final List<String> statusMappings) {
        this.assignees = assignees;
        this.statusMappings = statusMappings;
    }
}
