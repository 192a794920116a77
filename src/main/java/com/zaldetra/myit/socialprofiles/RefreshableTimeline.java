package com.zaldetra.myit.socialprofiles;

/**
 * Interface for screens with a refreshable profile timeline view.
 */
public interface RefreshableTimeline {
    /**
     * Used to reset the last update state for updates list
     */
    void resetLastUpdatesState();

    /**
     * Trigger to refresh the last updates list
     */
    void retrieveLastUpdates();

    /**
     * Trigger to refresh/reload the content of overall timeline view
     */
    void refreshAll();
}
