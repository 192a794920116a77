package com.zaldetra.myit.data.provider.state;

/**
 * This provider contains state of data loaded with {@code DataProvider}. Can contain information about the state of
 * buttons, fields or any other state that it must be saved when activity will be destroyed. 
 */
public interface StateProvider {

    /**
     * Checks if activity feed must be updated after return to View with UI components  
     * @return true if activity feed must be updated
     */
    boolean activityFeedNeedUpdate();

    /**
     * Checks if timeline must be updated after return to View with UI components
     * @return true if timeline must be updated
     */
    boolean timelineNeedUpdate();

    /**
     * Checks if profile image on toolbar must be updated after return to View with UI components
     * @return true if profile image must be updated
     */
    boolean profileThumbnailNeedUpdate();

    /**
     * Returns the time stamp when activity feed was updated last time
     * @return time stamp when activity feed was updated last time
     */
    long activityFeedUpdateTime();

    /**
     * Returns the time stamp when timeline was updated last time
     * @return time stamp when timeline was updated last time
     */
    long timelineUpdateTime();

    /**
     * Indicates must be activity feed refreshed after return back to View with UI components.
     * @param update - flag indicates must be activity feed updated or not.
     */
    void activityFeedNeedUpdate(boolean update);

    /**
     * Indicates must be activity feed notifications refreshed after return back to View with UI components.
     * @param update - flag indicates must be activity feed notifications updated or not.
     */
    void activityFeedNotificationNeedUpdate(boolean update);

    /**
     * Checks if activity feed notifications must be refreshed after return back to View with UI components.
     * @return True if they should, False otherwise.
     */
    boolean activityFeedNotificationNeedUpdate();

    /**
     * Indicated when activity feed was updated last time.
     * @param time time stamp of the update.
     */
    void activityFeedUpdateTime(long time);

    /**
     * Indicates must be timeline refreshed after return back to View with UI components.
     * @param update - flag indicates must be timeline updated or not.
     */
    void timelineNeedUpdate(boolean update);

    /**
     * Indicates must be profile thumbnail image refreshed after return back to View with UI components.
     * @param update - flag indicates must be profile image updated or not.
     */
    void profileThumbnailNeedUpdate(boolean update);

    /**
     * Indicated when timeline was updated last time.
     * @param time time stamp of the update.
     */
    void timelineUpdateTime(long time);

    /**
     * Stores the ID of the updated catalog section.
     * @param serviceId The updated catalog section ID.
     */
    void catalogSectionUpdated(String serviceId);

    /**
     * Get last updated catalog section ID.
     * @return Id of the updated catalog section.
     */
    String catalogSectionUpdated();

}
