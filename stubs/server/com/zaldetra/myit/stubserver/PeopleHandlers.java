package com.zaldetra.myit.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Locale;

/**
 * Server stand-in, part "people": profiles (people, groups, assets, locations, services), following,
 * the own profile's contact data and pictures, groups and their members, profile search and
 * check-in (see StubServer's header for the routing API). Seed data: seed.json, key "people"
 * (server.state("people")): "profiles" (SocialProfileVO JSON as the app parses it; a group also
 * keeps "admins" and "members", lists of logins, from which its "groupOverlay" is built),
 * "following" (login -> [{"type","id"}]; "@me" is the logged-in user) and "images" ("type/id" -> base64, filled by uploads).
 * Users with no profile of their own get one from the "core" users; assets and locations from the
 * "places" state, services from the "requests" state's "services". Check-ins are kept as "feedItems" for the feed's timelines.
 */
public final class PeopleHandlers {

    private PeopleHandlers() {
    }

    static void register(final StubServer server) {
        final JsonObject people = server.state("people");
        for (String key : new String[]{"profiles", "feedItems"}) {
            if (!people.has(key)) {
                people.add(key, new JsonArray());
            }
        }
        for (String key : new String[]{"following", "images"}) {
            if (!people.has(key)) {
                people.add(key, new JsonObject());
            }
        }

        // ---- profiles

        server.route("GET", "dwp/rest/v2/profile/{type}/{id}", request -> {
            JsonObject profile = profile(server, request.var("type"), request.var("id"));
            return list(profile == null ? new JsonArray() : one(profile));
        });
        server.route("GET", "dwp/rest/v2/profile/{type}/{id}/following", request -> {
            JsonArray result = new JsonArray();
            for (JsonElement followed : following(people, request.var("id"))) {
                JsonObject entry = followed.getAsJsonObject();
                JsonObject profile = profile(server, entry.get("type").getAsString(), entry.get("id").getAsString());
                if (profile != null) {
                    result.add(profile);
                }
            }
            return list(result);
        });
        server.route("POST", "dwp/rest/v2/following", request -> {
            String type = request.query("follow_type");
            String id = request.query("following_id");
            JsonObject profile = profile(server, type, id);
            if (request.login() == null || profile == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such profile: " + id);
            }
            JsonArray list = following(people, request.login());
            if (indexOf(list, type, id) < 0) {
                JsonObject entry = new JsonObject();
                entry.addProperty("type", type);
                entry.addProperty("id", id);
                list.add(entry);
            }
            return list(one(profile));
        });
        server.route("DELETE", "dwp/rest/v2/following", request -> {
            JsonArray list = following(people, request.login());
            int index = indexOf(list, request.query("follow_type"), request.query("following_id"));
            if (index >= 0) {
                list.remove(index);
            }
            return StubServer.Response.status(200);
        });
        // the own contact data ({"extraData": "{\"profileData\":[...]}"}), merged into the profile's overlays
        server.route("PUT", "dwp/rest/v2/profile", request -> {
            JsonObject profile = profile(server, "user", request.query("element_id"));
            JsonObject body = request.jsonObject();
            if (profile == null || body == null || !body.has("extraData") || body.get("extraData").isJsonNull()) {
                return StubServer.Response.error(400, "BAD_REQUEST", "Nothing to update");
            }
            JsonObject extra = extraData(profile);
            JsonObject changes = new JsonParser().parse(body.get("extraData").getAsString()).getAsJsonObject();
            for (String key : changes.keySet()) {
                extra.add(key, changes.get(key));
            }
            profile.addProperty("extraData", extra.toString());
            profile.addProperty("modifiedDate", System.currentTimeMillis());
            return list(one(profile));
        });

        // ---- pictures

        server.route("PUT", "dwp/rest/v2/profile/image", request -> storeImage(people, "user", request.login(), request));
        server.route("PUT", "dwp/rest/v2/profile/thumbnail", request -> storeImage(people, "user", request.login(), request));
        server.route("PUT", "dwp/rest/v2/attachment/{type}/{id}/profileImage",
                request -> storeImage(people, request.var("type"), request.var("id"), request));
        for (String type : new String[]{"user", "group", "asset", "location", "service",
                "User", "UserGroup", "LocationFloorMapAsset", "Location", "ServiceAvailability"}) {
            server.route("GET", "dwp/rest/v2/attachment/content/" + type + "/{id}/{key}",
                    request -> image(people, type, request.var("id")));
        }
        server.route("GET", "dwp/rest/v2/attachment/thumbnail/social/{type}/{id}",
                request -> image(people, request.var("type"), request.var("id")));

        // ---- groups

        server.route("POST", "dwp/rest/v2/profile/group", request -> {
            JsonObject body = request.jsonObject();
            String name = body != null && body.has("name") ? body.get("name").getAsString() : null;
            if (name == null || name.trim().isEmpty()) {
                return StubServer.Response.error(400, "BAD_REQUEST", "A group needs a name");
            }
            String id = server.newId("GRP");
            JsonObject group = new JsonObject();
            group.addProperty("id", id);
            group.addProperty("elementId", id);
            group.addProperty("profileType", "group");
            group.addProperty("displayName", name);
            group.add("desc", body.get("description"));
            JsonArray admins = new JsonArray();
            admins.add(body.has("admin") && !body.get("admin").isJsonNull() ? body.get("admin").getAsString() : request.login());
            group.add("admins", admins);
            group.add("members", body.has("members") ? body.getAsJsonArray("members") : new JsonArray());
            group.addProperty("createDate", System.currentTimeMillis());
            group.addProperty("modifiedDate", System.currentTimeMillis());
            people.getAsJsonArray("profiles").add(group);
            // the creator follows the new group, so it is listed with the followed items
            JsonObject entry = new JsonObject();
            entry.addProperty("type", "group");
            entry.addProperty("id", id);
            following(people, request.login()).add(entry);
            return list(one(profile(server, "group", id)));
        });
        server.route("PUT", "dwp/rest/v2/profile/group/{id}", request -> {
            JsonObject group = own(people, "group", request.var("id"));
            JsonObject body = request.jsonObject();
            if (group == null || body == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such group");
            }
            if (body.has("name")) {
                group.add("displayName", body.get("name"));
            }
            if (body.has("description")) {
                group.add("desc", body.get("description"));
            }
            if (body.has("members") && body.get("members").isJsonArray()) {
                group.add("members", body.getAsJsonArray("members"));
            }
            group.addProperty("modifiedDate", System.currentTimeMillis());
            return list(one(profile(server, "group", request.var("id"))));
        });
        server.route("DELETE", "dwp/rest/v2/profile/group/{id}", request -> {
            JsonObject group = own(people, "group", request.var("id"));
            if (group == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such group");
            }
            people.getAsJsonArray("profiles").remove(group);
            for (String login : people.getAsJsonObject("following").keySet()) {
                JsonArray list = people.getAsJsonObject("following").getAsJsonArray(login);
                int index = indexOf(list, "group", request.var("id"));
                if (index >= 0) {
                    list.remove(index);
                }
            }
            return StubServer.Response.status(200);
        });
        server.route("GET", "dwp/rest/v2/profile/group/{id}/members", request -> {
            JsonObject group = own(people, "group", request.var("id"));
            return list(group == null ? new JsonArray() : profiles(server, group.getAsJsonArray("members")));
        });
        // joining and leaving: the user is a member and follows the group; the answer is the group
        server.route("PUT", "dwp/rest/v2/profile/group/{id}/addmember", request -> {
            String id = request.var("id");
            JsonObject group = own(people, "group", id);
            if (group == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such group");
            }
            for (String user : request.query("users").split(",")) {
                if (!contains(group.getAsJsonArray("members"), user)) {
                    group.getAsJsonArray("members").add(user);
                }
                JsonArray list = following(people, user);
                if (indexOf(list, "group", id) < 0) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("type", "group");
                    entry.addProperty("id", id);
                    list.add(entry);
                }
            }
            return list(one(profile(server, "group", id)));
        });
        server.route("DELETE", "dwp/rest/v2/profile/group/{id}/remove/{user}", request -> {
            String id = request.var("id");
            JsonObject group = own(people, "group", id);
            if (group == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such group");
            }
            JsonArray members = group.getAsJsonArray("members");
            for (int i = members.size() - 1; i >= 0; i--) {
                if (members.get(i).getAsString().equals(request.var("user"))) {
                    members.remove(i);
                }
            }
            JsonArray list = following(people, request.var("user"));
            int index = indexOf(list, "group", id);
            if (index >= 0) {
                list.remove(index);
            }
            return list(one(profile(server, "group", id)));
        });

        // ---- search: search_string, and the types (search_types or types, comma separated)

        server.route("GET", "dwp/rest/v2/profile/search", request -> {
            String text = request.query("search_string");
            String types = request.query("search_types") != null ? request.query("search_types") : request.query("types");
            JsonArray items = new JsonArray();
            for (JsonObject profile : allProfiles(server)) {
                String type = string(profile, "profileType");
                boolean typeMatches = types == null || types.isEmpty()
                        || (type != null && (',' + types.toLowerCase(Locale.US) + ',').contains(',' + type + ','));
                if (typeMatches && matches(profile, text)) {
                    items.add(profile);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("dataSourceName", "stub");
            result.addProperty("syncTime", String.valueOf(System.currentTimeMillis()));
            result.add("items", items);
            JsonArray body = new JsonArray();
            body.add(result);
            return StubServer.Response.json(body);
        });

        // ---- check-in to a location or an asset

        server.route("POST", "dwp/rest/v2/checkin", request -> checkIn(server, people, request, true));
        server.route("DELETE", "dwp/rest/v2/checkin", request -> checkIn(server, people, request, false));
    }

    private static StubServer.Response checkIn(StubServer server, JsonObject people, StubServer.Request request, boolean in) {
        String userId = request.query("user_id");
        String type = request.query("type");
        String elementId = request.query("element_id");
        JsonObject user = profile(server, "user", userId);
        JsonObject target = profile(server, type, elementId);
        if (user == null || target == null) {
            return StubServer.Response.error(404, "NOT_FOUND", "No such profile");
        }
        if (in) {
            user.addProperty("checkinId", elementId);
            user.addProperty("checkinType", type);
        } else {
            user.remove("checkinId");
            user.remove("checkinType");
        }
        long now = System.currentTimeMillis();
        JsonObject item = new JsonObject();
        item.addProperty("id", server.newId("CHK"));
        item.addProperty("feedObjectType", in ? "checkin" : "checkout");
        item.addProperty("feedText", string(user, "displayName") + (in ? " checked in at " : " checked out of ")
                + string(target, "displayName"));
        item.addProperty("feedData", "{}");
        item.addProperty("createdById", userId);
        item.addProperty("createdByFirstName", string(user, "firstName"));
        item.addProperty("createdByLastName", string(user, "lastName"));
        item.addProperty("createdByType", "user");
        item.addProperty("elementId", elementId);
        item.addProperty("createDate", now);
        item.addProperty("modifiedDate", now);
        people.getAsJsonArray("feedItems").add(item);
        return list(one(user));
    }

    // ---- profiles

    /**
     * The profile of this type ("user", "group", "asset", "location", "service") and id, with the
     * group's overlay built from its admins and members; null if there is none.
     */
    public static JsonObject profile(StubServer server, String type, String id) {
        if (type == null || id == null) {
            return null;
        }
        JsonObject people = server.state("people");
        JsonObject own = own(people, type, id);
        if (own == null) {
            own = derived(server, type, id);
            if (own == null) {
                return null;
            }
            people.getAsJsonArray("profiles").add(own);
        }
        if ("group".equals(type)) {
            JsonObject overlay = new JsonObject();
            overlay.add("admins", profiles(server, own.getAsJsonArray("admins")));
            overlay.add("members", profiles(server, own.getAsJsonArray("members")));
            overlay.addProperty("totalMembers", own.getAsJsonArray("members").size());
            JsonObject extra = extraData(own);
            extra.add("groupOverlay", overlay);
            own.addProperty("extraData", extra.toString());
        }
        return own;
    }

    private static JsonObject own(JsonObject people, String type, String id) {
        for (JsonElement element : people.getAsJsonArray("profiles")) {
            JsonObject profile = element.getAsJsonObject();
            if (type.equals(string(profile, "profileType")) && id.equals(string(profile, "elementId"))) {
                return profile;
            }
        }
        return null;
    }

    /** A profile made from another part's data: a core user, a places asset or location. */
    private static JsonObject derived(StubServer server, String type, String id) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        profile.addProperty("elementId", id);
        profile.addProperty("profileType", type);
        if ("user".equals(type)) {
            JsonObject user = find(server.state("core").get("users"), "login", id);
            if (user == null) {
                return null;
            }
            String first = string(user, "firstName");
            String last = string(user, "lastName");
            profile.addProperty("firstName", first);
            profile.addProperty("lastName", last);
            profile.addProperty("displayName", (first == null ? "" : first) + (last == null ? "" : " " + last));
            return profile;
        }
        String list = "asset".equals(type) ? "assets" : "location".equals(type) ? "locations" : null;
        JsonObject item = list == null ? null : find(server.state("places").get(list), "id", id);
        if ("service".equals(type)) {
            item = find(server.state("requests").get("services"), "id", id);
        }
        if (item == null) {
            return null;
        }
        profile.add("displayName", item.get("name"));
        profile.add("desc", item.get("desc"));
        profile.add("locationId", item.get("locationId"));
        // the overlay: a service's action buttons, an asset's email (its calendar, for reservations)
        JsonObject overlay = new JsonObject();
        for (String key : new String[]{"actions", "email"}) {
            if (item.has(key) && !item.get(key).isJsonNull()) {
                overlay.add(key, item.get(key));
            }
        }
        JsonObject extra = new JsonObject();
        extra.add("myITOverlay", overlay);
        profile.addProperty("extraData", extra.toString());
        return profile;
    }

    private static JsonArray profiles(StubServer server, JsonArray logins) {
        JsonArray result = new JsonArray();
        if (logins != null) {
            for (JsonElement login : logins) {
                JsonObject profile = profile(server, "user", login.getAsString());
                if (profile != null) {
                    result.add(profile);
                }
            }
        }
        return result;
    }

    private static java.util.List<JsonObject> allProfiles(StubServer server) {
        java.util.List<JsonObject> result = new java.util.ArrayList<>();
        JsonElement users = server.state("core").get("users");
        if (users != null && users.isJsonArray()) {
            for (JsonElement user : users.getAsJsonArray()) {
                profile(server, "user", string(user.getAsJsonObject(), "login"));
            }
        }
        // and the profiles of the assets, locations and services
        String[][] lists = {{"asset", "places", "assets"}, {"location", "places", "locations"}, {"service", "requests", "services"}};
        for (String[] list : lists) {
            JsonElement items = server.state(list[1]).get(list[2]);
            if (items != null && items.isJsonArray()) {
                for (JsonElement item : items.getAsJsonArray()) {
                    profile(server, list[0], string(item.getAsJsonObject(), "id"));
                }
            }
        }
        for (JsonElement element : server.state("people").getAsJsonArray("profiles")) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    private static boolean matches(JsonObject profile, String text) {
        if (text == null || text.isEmpty()) {
            return true;
        }
        String needle = text.toLowerCase(Locale.US);
        for (String field : new String[]{"displayName", "firstName", "lastName", "elementId"}) {
            String value = string(profile, field);
            if (value != null && value.toLowerCase(Locale.US).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject extraData(JsonObject profile) {
        String text = string(profile, "extraData");
        if (text == null || text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement parsed = new JsonParser().parse(text);
        return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
    }

    // ---- following

    private static JsonArray following(JsonObject people, String login) {
        JsonObject following = people.getAsJsonObject("following");
        String key = login == null ? "" : login;
        if (!following.has(key)) {
            // "@me" in the seed stands for whoever logs in
            following.add(key, following.has("@me") && login != null ? following.getAsJsonArray("@me").deepCopy() : new JsonArray());
        }
        return following.getAsJsonArray(key);
    }

    private static int indexOf(JsonArray list, String type, String id) {
        for (int i = 0; i < list.size(); i++) {
            JsonObject entry = list.get(i).getAsJsonObject();
            if (entry.get("type").getAsString().equals(type) && entry.get("id").getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    // ---- pictures: kept by the type the app names in the URL, brought to the profile type

    private static String imageKey(String type, String id) {
        String lower = type.toLowerCase(Locale.US);
        String normal = "usergroup".equals(lower) ? "group"
                : "locationfloormapasset".equals(lower) ? "asset"
                : "serviceavailability".equals(lower) ? "service" : lower;
        return normal + "/" + id;
    }

    private static StubServer.Response storeImage(JsonObject people, String type, String id, StubServer.Request request) {
        if (id == null || request.bytes().length == 0) {
            return StubServer.Response.error(400, "BAD_REQUEST", "No image");
        }
        people.getAsJsonObject("images").addProperty(imageKey(type, id), Base64.getEncoder().encodeToString(request.bytes()));
        return StubServer.Response.status(200);
    }

    static StubServer.Response image(JsonObject people, String type, String id) {
        JsonElement data = people.getAsJsonObject("images").get(imageKey(type, id));
        if (data == null) {
            return StubServer.Response.error(404, "NOT_FOUND", "No image");
        }
        return StubServer.Response.bytes(200, Base64.getDecoder().decode(data.getAsString()), "image/jpeg");
    }

    // ---- helpers

    private static StubServer.Response list(JsonArray items) {
        return StubServer.Response.json(StubServer.restResponse(items));
    }

    private static JsonArray one(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static JsonObject find(JsonElement list, String key, String value) {
        if (list == null || !list.isJsonArray() || value == null) {
            return null;
        }
        for (JsonElement element : list.getAsJsonArray()) {
            if (value.equals(string(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement element : list) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
