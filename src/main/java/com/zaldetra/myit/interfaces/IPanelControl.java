package com.zaldetra.myit.interfaces;

/**
 * Control of the right side panel of the main screen (the connection panel).
 */
public interface IPanelControl {

    boolean isOpen();

    void hide();

    void showConnection();

    /**
     * @param lockMode one of the DrawerLayout LOCK_MODE_* values
     */
    void setPanelDrawerLockMode(int lockMode);
}
