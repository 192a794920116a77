package com.zaldetra.myit.spice.model.knowledgearticle;

/**
 * Private fields with no accessors, reachable only through reflection.
 */
public class Person {
    private String loginId;
    private String fullName;
}
