package com.zaldetra.myit;

/**
 * Custom permission names declared by the application.
 */
public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.zaldetra.myit.permission.MAPS_RECEIVE";
    }

}
