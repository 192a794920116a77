package com.zaldetra.myit.data.model.settings;

import com.zaldetra.myit.data.model.BaseItem;

/**
 * A person as the MYIT_PERSON_BY_LOGIN_ID query returns it (see PersonRequest), stored in the
 * PERSON table.
 */
public class Person extends BaseItem {

    private String loginId;
    private String firstName;
    private String lastName;
    private String fullName;
    private String company;
    private String email;
    private String phone;
    private long getTime;

    public String getLoginId() {
        return loginId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * First and last name joined by a space, a missing part left out.
     */
    public String getFirstAndLastName() {
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public long getGetTime() {
        return getTime;
    }
}
