/*
 * Describes a new group by its member list, description and name, and makes the first member the
 * admin.
 */
package com.zaldetra.myit.data.model.request;

import java.util.List;

@SuppressWarnings({"unused","unchecked"})
public class GroupCreateRequest {

    private List<String> members;
    private String admin;
    private String description;
    private String name;

    public GroupCreateRequest(List<String> members, String description, String name) {
        this.members = members;
        // The admin is taken from index 0 only when the list is non-null and non-empty. Otherwise
        // admin stays null and members is kept as given.
        if (null != members && members.size() > 0)
            this.admin = members.get(0);
        this.description = description;
        this.name = name;
    }
}
