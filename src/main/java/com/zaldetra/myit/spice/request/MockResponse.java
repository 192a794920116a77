package com.zaldetra.myit.spice.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation defines config for mocking response from
 * REST request.
 * NOTE: Path should be valid for {@link AssetManager#open(String)} call
 */
@Target(ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface MockResponse {

    /**
     * When false, the request goes to the network even if a path is given.
     */
    public boolean enabled();
    /**
     * Asset path whose JSON must match the request's result type.
     */
    public String path();

}
