package com.zaldetra.myit.menu.response;

import java.util.List;

/**
 * One entry of the profile endpoint's answer: the users it found.
 */
public class UserResponse {

    private List<User> items;

    public List<User> getItems() {
        return items;
    }
}
