/*
 * Fills an UpdateServiceResponse from the "ServiceAvailability" array of the response object. Each
 * element is parsed into an UpdateService, and its "getTime" member is taken as the modified date.
 */
package com.zaldetra.myit.data.model.deserializer;

import com.zaldetra.myit.data.model.response.UpdateServiceResponse;
import com.zaldetra.myit.data.model.service.UpdateService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Deserialize JSON to UpdateService object.
 */
public class UpdateServiceDeserializer implements JsonDeserializer<UpdateServiceResponse> {

    private final static String MEMBER_GET_TIME = "getTime";
    private final static String DATA_SOURCE = "ServiceAvailability";

    @Override
    public UpdateServiceResponse deserialize(JsonElement json,
                                             Type typeOfT,
                                             JsonDeserializationContext context) throws JsonParseException {

        UpdateServiceResponse response = new UpdateServiceResponse();

        JsonObject root = json.getAsJsonObject();
        JsonArray dataSource = root.getAsJsonArray(DATA_SOURCE);

        // Each element overwrites both fields, so with entries A then B the response holds B's
        // service and time; an empty array leaves the response at its defaults.
        for (int i = 0; i < dataSource.size(); i++) {
            JsonObject obj = dataSource.get(i).getAsJsonObject();
            if (obj != null) {
                // Parsing uses a default Gson, not the context.
                Type type = new TypeToken<UpdateService>() {}.getType();
                UpdateService service = new Gson().fromJson(obj, type);
                response.setUpdateService(service);
                // Because it is read with getAsLong, getTime must be present and numeric on every
                // element.
                response.setModifiedDate(obj.get(MEMBER_GET_TIME).getAsLong());
            }
        }

        return response;
    }
}
