/*
 * Extracts an UpdateApproval from the "Approval" member of the response object, falling back to an
 * empty UpdateApproval when that member is absent.
 */
package com.zaldetra.myit.data.model.deserializer;

import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Deserialize JSON to UpdateApproval object.
 */
public class UpdateApprovalDeserializer implements JsonDeserializer<UpdateApproval> {

    private final static String DATA_SOURCE = "Approval";

    @Override
    public UpdateApproval deserialize(JsonElement json,
                                      Type typeOfT,
                                      JsonDeserializationContext context) throws JsonParseException {
        UpdateApproval updateApproval = new UpdateApproval();

        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject != null) {
            // This returns null when the key is missing, which keeps the default instance created
            // above; a present value that is not an object makes the cast throw.
            JsonObject approvalJson = jsonObject.getAsJsonObject(DATA_SOURCE);
            if (approvalJson != null) {
                Type type = new TypeToken<UpdateApproval>() {}.getType();
                // A fresh default Gson is used, so adapters registered on the caller's Gson are
                // not applied here.
                updateApproval = new Gson().fromJson(approvalJson, type);
            }
        }

        return updateApproval;
    }
}
