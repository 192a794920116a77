/*
 * Groups six postal address strings; it declares no constructors, methods or accessors of its own.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

public class Address {
    private String address;
    private String street;
    private String city;
    private String state;
    private String zip;
    private String country;

}
