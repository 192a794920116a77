/*
 * Gson exclusion strategy that skips every field carrying a given annotation and never skips whole
 * classes.
 */
package com.zaldetra.myit.spice.util.deserializer;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

class IgnoreAnnotated implements ExclusionStrategy {
    private Class clazz;

    public static IgnoreAnnotated getInstance(Class clazz) {
        IgnoreAnnotated instance = new IgnoreAnnotated();
        instance.clazz = clazz;
        return instance;
    }

    private IgnoreAnnotated() {
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // The annotation must be retained at runtime for getAnnotation to find it.
        return f.getAnnotation(clazz) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
