/*
 * Holds a list of search result items, each a profile-like record with names, a description,
 * location, status, thumbnail, check-in details, follow counts and timestamps, readable through
 * getters only. The outer dataSourceName and syncTime have no accessors. syncTime is a String
 * here, unlike the long used by the other responses in this package.
 */
package com.zaldetra.myit.data.model.response;

import java.util.List;

public class SearchAtResponse {

    private String dataSourceName;
    private String syncTime;

    /**
     * Null until populated; getItems returns it as is, with no empty-list fallback.
     */
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    /**
     * A non-static inner class, so building an Item directly in code needs an enclosing
     * SearchAtResponse instance.
     */
    public class Item {

        private String jid;
        private String elementId;
        private String firstName;
        private String lastName;
        private String displayName;
        private String desc;
        private String location;
        private String profileType;
        /**
         * Primitive fields such as this flag and the follow counts default to false and 0 when
         * unset, so the value cannot be told apart from an explicit false or 0.
         */
        private boolean deleted;
        private String extraData;
        private String tenantId;
        private String status;
        /**
         * The thumbnail content and its MIME type are kept as two separate strings, next to a
         * separate icon URL.
         */
        private String thumbnail;
        private String thumbnailMime;
        private String iconUrl;
        private String locale;
        private String checkinId;
        private String checkinNote;
        private String checkinType;
        /**
         * Two separate counts; nothing here keeps totalFollowingUsers within totalFollowing.
         */
        private int totalFollowing;
        private int totalFollowingUsers;
        /**
         * Availability is kept as a String, not a boolean.
         */
        private String available;

        private String id;
        /**
         * Both timestamps are primitive longs and read 0 when absent.
         */
        private long createDate;
        private long modifiedDate;

        public String getJid() {
            return jid;
        }

        public String getElementId() {
            return elementId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDesc() {
            return desc;
        }

        public String getLocation() {
            return location;
        }

        public String getProfileType() {
            return profileType;
        }

        public String getTenantId() {
            return tenantId;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public String getExtraData() {
            return extraData;
        }

        public String getStatus() {
            return status;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getThumbnailMime() {
            return thumbnailMime;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getLocale() {
            return locale;
        }

        public String getCheckinId() {
            return checkinId;
        }

        public String getCheckinNote() {
            return checkinNote;
        }

        public String getCheckinType() {
            return checkinType;
        }

        public int getTotalFollowing() {
            return totalFollowing;
        }

        public int getTotalFollowingUsers() {
            return totalFollowingUsers;
        }

        public String getAvailable() {
            return available;
        }

        public String getId() {
            return id;
        }

        public long getCreateDate() {
            return createDate;
        }

        public long getModifiedDate() {
            return modifiedDate;
        }
    }
}
