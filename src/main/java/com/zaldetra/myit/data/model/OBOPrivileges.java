package com.zaldetra.myit.data.model;

/**
 * Wraps one boolean, hasOBOPrivileges, which is read through a getter of the same name.
 */
public class OBOPrivileges {
    private boolean hasOBOPrivileges;

    public boolean hasOBOPrivileges() {
        return hasOBOPrivileges;
    }
}
