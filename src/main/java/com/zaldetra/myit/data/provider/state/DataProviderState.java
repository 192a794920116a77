package com.zaldetra.myit.data.provider.state;

import com.zaldetra.myit.MyitApplication;

/**
 * This holds plain in-memory state only. Flags start false, times 0 and the section id null until
 * a setter runs. Each getter and setter pair shares a name and differs only by parameter.
 */
public class DataProviderState implements StateProvider {

    /** Flag indicates if profile picture on action bar must be updated after get back to activity. */
    private boolean mProfileUpdate;
    /** Flag indicates if timeline has to be updated after get back to activity. */
    private boolean mTimelineUpdate;
    /** Time stamp of the last activity feed update. */
    private long mActivityFeedUpdateTime;
    /** Flag indicates if activity feed has to be updated after get back to activity. */
    private boolean mActivityFeedUpdate;
    /** Flag indicates if activity feed notifications has to be updated after get back to activity. */
    private boolean mActivityFeedNotificationUpdate;
    /** Time stamp of the last timeline update. */
    private long mTimelineUpdateTime;
    /** Id of the last updated catalog section. */
    private String mCatalogSectionId;

    /**
     * This returns the instance the application keeps in its static field, not a new object. Every
     * caller shares that one state.
     */
    public static StateProvider getInstance() {
        return MyitApplication.sStateProvider;
    }

    @Override
    public boolean activityFeedNeedUpdate() {
        return mActivityFeedUpdate;
    }

    @Override
    public boolean timelineNeedUpdate() {
        return mTimelineUpdate;
    }

    @Override
    public boolean profileThumbnailNeedUpdate() {
        return mProfileUpdate;
    }

    @Override
    public long activityFeedUpdateTime() {
        return mActivityFeedUpdateTime;
    }

    @Override
    public long timelineUpdateTime() {
        return mTimelineUpdateTime;
    }

    @Override
    public void activityFeedNeedUpdate(boolean isNeed) {
        mActivityFeedUpdate = isNeed;
    }

    @Override
    public void activityFeedNotificationNeedUpdate(boolean isNeed) {
        mActivityFeedNotificationUpdate = isNeed;
    }

    @Override
    public boolean activityFeedNotificationNeedUpdate() {
        return mActivityFeedNotificationUpdate;
    }

    @Override
    public void activityFeedUpdateTime(long updateTime) {
        mActivityFeedUpdateTime = updateTime;
    }

    @Override
    public void timelineNeedUpdate(boolean isNeed) {
        mTimelineUpdate = isNeed;
    }

    @Override
    public void profileThumbnailNeedUpdate(boolean isNeed) {
        mProfileUpdate = isNeed;
    }

    @Override
    public void timelineUpdateTime(long updateTime) {
        mTimelineUpdateTime = updateTime;
    }

    /**
     * Only the last id is kept, and each call overwrites the previous one.
     */
    @Override
    public void catalogSectionUpdated(String parentServiceId) {
        mCatalogSectionId = parentServiceId;
    }

    @Override
    public String catalogSectionUpdated() {
        return mCatalogSectionId;
    }
}
