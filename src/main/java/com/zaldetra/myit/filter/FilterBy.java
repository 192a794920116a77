/*
 * Names the result categories that a filter choice can select.
 */
package com.zaldetra.myit.filter;

public enum FilterBy {

    ALL,
    ITEMS,
    ACTIONS,
    RESOURCES,
    REQUESTS,
    POSTS,
    USERS,
    GROUPS,
    LOCATIONS;

}
