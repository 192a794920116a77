package com.zaldetra.myit.data.provider.action;

import com.zaldetra.myit.data.DataListener;

/**
 * Interface declaring a set of methods to work with actions
 */
public interface ActionProvider {

    /**
     * The two methods below take no ActionType; each kind has its own method.
     */
    enum ActionType {
        ASSET,
        SERVICE;
    }

    void assetAction(DataListener<String> dataListener, String assetId, String actionId);
    void serviceAction(DataListener<String> dataListener, String id, String actionId);
}
