package com.zaldetra.myit.data.errorprovider;

import com.zaldetra.myit.MyitApplication;

/**
 * Return the application's instance of {@link ErrorProvider}
 */
public class ErrorProviderFactory {

    /**
     * Needs MyitApplication.getInstance() to be set; the provider comes from the application
     * object.
     */
    public static ErrorProvider create() {
        return MyitApplication.getInstance().getErrorProvider();
    }

}
