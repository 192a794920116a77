/*
 * Holds the results of a global search. Result is a mutable bean whose setters let a deserializer
 * fill it field by field. score and originId can be set but have no getter here, so callers cannot
 * read them through this class.
 */
package com.zaldetra.myit.data.model.response;

import java.util.List;

/**
 * Global search answer: the list of results. Each Result is read by
 * GlobalSearchResultsDeserializer.
 */
public class GlobalSearchResponse {

    /**
     * getResults returns this list as it is, with no copy and no null check.
     */
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    /**
     * One hit of the search. Every field is a plain string except score, and any field whose
     * setter is never called stays null, since nothing here supplies defaults.
     */
    public static class Result {
        private String providerSourceName;
        private String id;
        private String title;
        private String description;
        /**
         * score is a primitive, so a result with no score set reads as 0.0.
         */
        private double score;
        private String iconUrl;
        private String originId;
        private String url;
        private String source;
        private String thumbnail;
        /**
         * extData is kept as a raw string, and nothing in this class parses it.
         */
        private String extData;

        public String getProviderSourceName() {
            return providerSourceName;
        }

        public void setProviderSourceName(String providerSourceName) {
            this.providerSourceName = providerSourceName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setOriginId(String originId) {
            this.originId = originId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getExtData() {
            return extData;
        }

        public void setExtData(String extData) {
            this.extData = extData;
        }
    }
}
