/*
 * Plain data holder for a site and its address, with seven private fields and no constructor or
 * accessors.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

public class Site {
    private Address address;
    private String companyName;
    private boolean isPrimary;
    private String name;
    private String region;
    private String siteGroup;
    private String siteId;
}
