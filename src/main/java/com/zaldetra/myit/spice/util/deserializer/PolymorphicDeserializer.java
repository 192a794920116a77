/*
 * Deserializes in two passes. A private Gson, which skips fields marked PolymorphicField and keeps
 * JsonContainer values as raw text, fills the ordinary fields first. Each marked field is then set
 * from the mapping's result. Because the mapping receives the instance after the first pass, it
 * can read fields that are already filled, such as a type tag, to choose what to build.
 */
package com.zaldetra.myit.spice.util.deserializer;

import com.zaldetra.myit.spice.util.JsonContainer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class PolymorphicDeserializer<T, S> implements JsonDeserializer<T> {
    private Class<? extends T> mClass;
    private final PolymorphicDataMapping<T, S> mDataMapping;
    private Gson mGson;

    public PolymorphicDeserializer(Class<? extends T> clazz, PolymorphicDataMapping<T, S> dataMapping) {
        mClass = clazz;
        mDataMapping = dataMapping;
        GsonBuilder builder = new GsonBuilder();
        builder.setExclusionStrategies(IgnoreAnnotated.getInstance(PolymorphicField.class));
        builder.registerTypeAdapter(JsonContainer.class, new JsonContainer.Deserializer());
        mGson = builder.create();
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // First pass: marked fields keep their defaults here because the exclusion strategy skips
        // them.
        T instance = mGson.fromJson(json, mClass);
        // The input must be a JSON object; any other kind makes getAsJsonObject throw.
        JsonObject jsonObject = json.getAsJsonObject();

        // Only fields declared directly on mClass are scanned, so marked fields inherited from a
        // superclass are not processed.
        for (Field field : mClass.getDeclaredFields()) {
            Annotation annotation = field.getAnnotation(PolymorphicField.class);
            if (annotation != null) {
                process(instance, jsonObject, field);
            }
        }
        return instance;
    }

    private void process(T instance, JsonObject object, Field field) {
        // The JSON key is the Java field name itself.
        String key = field.getName();
        if (object.has(key)) {
            JsonElement jsonElement = object.get(key);
            // A missing key or a JSON null leaves the field at its default.
            if ((jsonElement != null) && !jsonElement.isJsonNull()) {
                try {
                    field.setAccessible(true);
                    field.set(instance, mDataMapping.parse(instance, jsonElement, mGson));
                    field.setAccessible(false);
                } catch (IllegalAccessException e) {
                    throw new JsonParseException(e);
                }
            }
        }
    }
}
