package com.zaldetra.myit.data.provider;

import com.zaldetra.myit.MyitApplication;

/**
 * Provides method to get DataProvider instance
 */
public class DataProviderFactory {

    /**
     * Gets DataProvider instance
     * @return DataProvider instance
     */
    public static DataProvider create() {
        // Returns the provider held by the application, so every caller shares one instance
        // instead of getting a new one.
        return MyitApplication.getInstance().getDataProvider();
    }
}
