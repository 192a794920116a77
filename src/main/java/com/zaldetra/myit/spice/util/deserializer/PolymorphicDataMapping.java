/*
 * Callback that builds the value for one marked field from that field's JSON, the partly filled
 * owner object and Gson.
 */
package com.zaldetra.myit.spice.util.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public interface PolymorphicDataMapping<T, S> {
    S parse(T instance, JsonElement jsonElement, Gson gson);
}
