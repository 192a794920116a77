/*
 * Wraps a JSON fragment as raw text so it can be passed between Android components as a
 * Parcelable. It also provides a Gson deserializer that captures any JSON subtree as that text
 * instead of mapping it to objects.
 */
package com.zaldetra.myit.spice.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonContainer implements Parcelable {
    private final String json;

    public JsonContainer(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the string is written, and the Parcel constructor reads it back in the same order;
        // null round-trips as null.
        dest.writeString(json);
    }

    protected JsonContainer(Parcel in) {
        this.json = in.readString();
    }

    public static final Parcelable.Creator<JsonContainer> CREATOR = new Parcelable.Creator<JsonContainer>() {
        @Override
        public JsonContainer createFromParcel(Parcel source) {
            return new JsonContainer(source);
        }

        @Override
        public JsonContainer[] newArray(int size) {
            return new JsonContainer[size];
        }
    };

    public static class Deserializer implements JsonDeserializer<JsonContainer> {

        @Override
        public JsonContainer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // toString re-serializes the element compactly, so {"a": 1} becomes {"a":1}, and
            // nested content stays unparsed.
            return new JsonContainer(json.toString());
        }
    }
}
