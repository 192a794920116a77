/*
 * Carries a set of String values, an ID and an int device type, readable only through getters.
 */
package com.zaldetra.myit.data.model.settings;

public class RebrandingSettings {

    /**
     * No constructor or setter in this class assigns any field, so a newly constructed instance
     * returns null from every String getter and 0 from getDeviceType; values must be placed into
     * the fields by code outside these methods.
     */
    private String myStuff;
    private String serviceDeskAppointments;


    private String appointmentsDescriptionInstructions;
    private String superboxPlaceholder;
    private String openSuperboxPlaceholder;
    private String catalogItemsFilterName;
    private String catalogItemsSuperboxFilterName;
    private String articlesFilterName;
    private String articlesSuperboxFilterName;
    private int deviceType;
    private String getHelpMinPriorityIndicator;
    private String getHelpMaxPriorityIndicator;
    private String howToNeed;
    private String smthNeed;
    private String toBeFixed;
    private String unifiedCatalog;
    private String contactIT;
    private String myRequests;
    private String id;


    public String getMyStuff() {
        return myStuff;
    }

    public String getCatalogItemsFilterName() {
        return catalogItemsFilterName;
    }

    /**
     * Reads articlesFilterName; the getter name uses the singular form while the field uses the
     * plural, and the same holds for getArticleSuperboxFilterName.
     */
    public String getArticleFilterName() {
        return articlesFilterName;
    }

    public String getCatalogItemsSuperboxFilterName() {
        return catalogItemsSuperboxFilterName;
    }

    public String getArticleSuperboxFilterName() {
        return articlesSuperboxFilterName;
    }

    public String getSuperboxPlaceholder() {
        return superboxPlaceholder;
    }

    public String getOpenSuperboxPlaceholder() {
        return openSuperboxPlaceholder;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the same myStuff field as getMyStuff, so both getters always agree.
     */
    public String getMyStuf() {
        return myStuff;
    }

    /**
     * The doubled Get comes from the field name getHelpMinPriorityIndicator; the same applies to
     * getGetHelpMaxPriorityIndicator.
     */
    public String getGetHelpMinPriorityIndicator() {
        return getHelpMinPriorityIndicator;
    }

    public String getGetHelpMaxPriorityIndicator() {
        return getHelpMaxPriorityIndicator;
    }

    public String getAppointmentsDescriptionInstructions() {
        return appointmentsDescriptionInstructions;
    }

    public String getServiceDeskAppointments() {
        return serviceDeskAppointments;
    }

    public String getHowToNeed() {
        return howToNeed;
    }

    public String getToBeFixed() {
        return toBeFixed;
    }

    public String getUnifiedCatalog() {
        return unifiedCatalog;
    }

    public String getContactIT() {
        return contactIT;
    }

    public String getMyRequests() {
        return myRequests;
    }

    public String getId() {
        return id;
    }

    public String getSmthNeed() {
        return smthNeed;
    }
}
