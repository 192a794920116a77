package com.zaldetra.myit.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Server stand-in, part "feed": the activity stream and its notifications, profile timelines,
 * posts with their comments, likes and shares, broadcasts, surveys and share links (see
 * StubServer's header for the routing API). Seed data: seed.json, key "feed" (server.state("feed")):
 * "items" (feed items as the app parses them; "@me" stands for the logged-in user), "comments" and
 * "likes" (by feed item id), "notifications", "broadcasts", "surveys".
 *
 * The stream and the timelines also hold the approvals of ApprovalsHandlers and the "feedItems" of
 * every other part's state.
 */
public final class FeedHandlers {

    static final String ME = "@me";

    private FeedHandlers() {
    }

    static void register(final StubServer server) {
        final JsonObject feed = server.state("feed");
        for (String key : Arrays.asList("items", "notifications", "broadcasts", "surveys")) {
            if (!feed.has(key)) {
                feed.add(key, new JsonArray());
            }
        }
        for (String key : Arrays.asList("comments", "likes")) {
            if (!feed.has(key)) {
                feed.add(key, new JsonObject());
            }
        }

        // ---- the stream, its notifications and the timelines

        server.route("GET", "dwp/rest/v2/activity_stream", request -> {
            List<JsonObject> items = filterTypes(allItems(server, request.login()), request.query("filter_types"));
            return StubServer.Response.json(StubServer.restResponse(page(items, request)));
        });
        server.route("GET", "dwp/rest/v2/activity_stream/notifications", request -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement item : feed.getAsJsonArray("notifications")) {
                items.add(asSent(item.getAsJsonObject(), request.login()));
            }
            items.addAll(ApprovalsHandlers.notificationItems(server, request.login()));
            sortNewestFirst(items);
            return StubServer.Response.json(StubServer.restResponse(toArray(items)));
        });
        server.route("GET", "dwp/rest/v2/timeline", request -> {
            String login = request.login();
            String type = request.query("type");
            String elementId = request.query("element_id");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : allItems(server, login)) {
                if (belongsTo(item, type, elementId, login)) {
                    items.add(item);
                }
            }
            items = filterTypes(items, request.query("filter_types"));
            items = ApprovalsHandlers.filterByStatus(items, request.query("approvalStatus"));
            items = requestsByStatus(items, request.query("statusCode"));
            String text = request.query("filter");
            if (text != null && !text.isEmpty()) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject item : items) {
                    if (item.toString().toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                        found.add(item);
                    }
                }
                items = found;
            }
            return StubServer.Response.json(StubServer.restResponse(page(items, request)));
        });

        // ---- one item, its comments and likes

        server.route("GET", "dwp/rest/v2/activity/{id}", request -> {
            JsonObject item = findItem(server, request.var("id"), request.login());
            if (item == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No feed item " + request.var("id"));
            }
            JsonArray items = new JsonArray();
            items.add(item);
            return StubServer.Response.json(StubServer.restResponse(items));
        });
        server.route("GET", "dwp/rest/v2/activity/{id}/comment", request ->
                StubServer.Response.json(StubServer.restResponse(listOf(feed, "comments", request.var("id")))));
        server.route("POST", "dwp/rest/v2/activity/{id}/comment", request -> {
            JsonObject item = ownItem(feed, request.var("id"));
            JsonObject body = request.jsonObject();
            if (item == null || body == null || !body.has("comment")) {
                return StubServer.Response.error(400, "BAD_REQUEST", "A comment to a post is needed");
            }
            JsonObject comment = byUser(server, server.newId("COMMENT"), request.login(), request.time());
            comment.addProperty("commentText", body.get("comment").getAsString());
            comment.addProperty("commentObjectType", "comment");
            comment.addProperty("likeCount", 0);
            listOf(feed, "comments", request.var("id")).add(comment);
            item.addProperty("commentCount", listOf(feed, "comments", request.var("id")).size());
            item.addProperty("inlineCommentSubmitter", request.login());
            item.addProperty("inlineCommentText", comment.get("commentText").getAsString());
            item.addProperty("inlineCommentCreateDate", request.time());
            item.addProperty("modifiedDate", request.time());
            JsonArray answer = new JsonArray();
            answer.add(comment);
            return StubServer.Response.json(StubServer.restResponse(answer));
        });
        server.route("GET", "dwp/rest/v2/activity/{id}/like", request ->
                StubServer.Response.json(StubServer.restResponse(listOf(feed, "likes", request.var("id")))));
        server.route("POST", "dwp/rest/v2/activity/{id}/like", request -> like(server, feed, request, true));
        server.route("DELETE", "dwp/rest/v2/activity/{id}/like", request -> like(server, feed, request, false));

        // ---- posting, sharing, deleting

        server.route("POST", "dwp/rest/v2/activity", request -> {
            JsonObject body = request.jsonObject();
            if (body == null || !body.has("text") || body.get("text").getAsString().trim().isEmpty()) {
                return StubServer.Response.error(400, "BAD_REQUEST", "A post needs a text");
            }
            JsonObject post = newPost(server, request, body.get("text").getAsString());
            if (body.has("locationId")) {
                JsonObject data = new JsonObject();
                data.add("location", body.get("locationId"));
                if (body.has("locationName")) {
                    data.add("locationName", body.get("locationName"));
                }
                post.addProperty("feedData", data.toString());
            }
            feed.getAsJsonArray("items").add(post);
            return StubServer.Response.json(post);
        });
        server.route("PUT", "dwp/rest/v2/activity/{id}/share", request -> {
            JsonObject shared = findItem(server, request.var("id"), request.login());
            JsonObject body = request.jsonObject();
            if (shared == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No feed item " + request.var("id"));
            }
            JsonObject post = newPost(server, request, body != null && body.has("text") && !body.get("text").isJsonNull()
                    ? body.get("text").getAsString() : "");
            JsonObject referenced = new JsonObject();
            referenced.add("id", shared.get("id"));
            for (String key : Arrays.asList("createdByType", "createdById", "createdByFirstName", "createdByLastName",
                    "feedText", "attachmentMetadata")) {
                if (shared.has(key)) {
                    referenced.add(key, shared.get(key));
                }
            }
            referenced.add("createdOn", shared.get("createDate"));
            referenced.add("feedType", shared.get("feedObjectType"));
            post.addProperty("referencedBy", referenced.toString());
            feed.getAsJsonArray("items").add(post);
            return StubServer.Response.status(200);
        });
        server.route("DELETE", "dwp/rest/v2/timeline/tenant", request -> {
            String ids = request.query("feed_ids");
            List<String> removed = ids == null ? Collections.<String>emptyList() : Arrays.asList(ids.split(","));
            for (String key : Arrays.asList("items", "notifications")) {
                JsonArray list = feed.getAsJsonArray(key);
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (removed.contains(list.get(i).getAsJsonObject().get("id").getAsString())) {
                        list.remove(i);
                    }
                }
            }
            return StubServer.Response.status(200);
        });

        // ---- in-app notifications

        server.route("POST", "dwp/rest/in_app_notifications/read", request -> {
            for (String id : ids(request)) {
                JsonObject item = ownNotification(feed, id);
                if (item != null && "sticky".equals(string(item, "disposition"))) {
                    item.addProperty("disposition", "notification");
                }
            }
            return StubServer.Response.status(200);
        });
        server.route("POST", "dwp/rest/in_app_notifications/dismiss", request -> {
            JsonArray list = feed.getAsJsonArray("notifications");
            List<String> ids = ids(request);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (ids.contains(list.get(i).getAsJsonObject().get("id").getAsString())) {
                    list.remove(i);
                }
            }
            ApprovalsHandlers.dismissNotifications(server, ids);
            return StubServer.Response.status(200);
        });

        // ---- hashtags of the feed's posts, for the superbox's # suggestions

        server.route("GET", "dwp/rest/v2/tag/search", request -> {
            String prefix = request.query("tag") == null ? "" : request.query("tag").toLowerCase(Locale.US);
            JsonArray tags = new JsonArray();
            for (JsonObject item : allItems(server, request.login())) {
                String text = string(item, "feedText");
                java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("#(\\w+)").matcher(text == null ? "" : text);
                while (matcher.find()) {
                    com.google.gson.JsonPrimitive tag = new com.google.gson.JsonPrimitive(matcher.group(1));
                    if (matcher.group(1).toLowerCase(Locale.US).startsWith(prefix) && !tags.contains(tag)) {
                        tags.add(tag);
                    }
                }
            }
            return StubServer.Response.json(tags);
        });

        // ---- broadcasts

        server.search("MYIT_ALL_ACTIVE_USER_BROADCASTS", request -> {
            JsonArray active = new JsonArray();
            for (JsonElement element : feed.getAsJsonArray("broadcasts")) {
                JsonObject broadcast = element.getAsJsonObject();
                if (!broadcast.has("broadcastEndDate") || broadcast.get("broadcastEndDate").getAsLong() == 0
                        || broadcast.get("broadcastEndDate").getAsLong() > request.time()) {
                    active.add(broadcast);
                }
            }
            return StubServer.Response.json(StubServer.restResponse(active));
        });

        // ---- surveys

        server.route("GET", "dwp/rest/survey/{providerSourceName}/{id}", request -> {
            JsonObject survey = survey(feed, request.var("id"));
            return survey == null ? StubServer.Response.error(404, "NOT_FOUND", "No survey " + request.var("id"))
                    : StubServer.Response.json(survey);
        });
        server.route("POST", "dwp/rest/survey/{providerSourceName}/{id}/complete", request -> {
            JsonObject survey = survey(feed, request.var("id"));
            JsonObject body = request.jsonObject();
            if (survey == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No survey " + request.var("id"));
            }
            if (survey.get("completed").getAsBoolean()) {
                return StubServer.Response.error(409, "CONFLICT", "The survey was already completed");
            }
            if (body == null || !body.has("rate") || body.get("rate").getAsString().isEmpty()) {
                return StubServer.Response.error(400, "BAD_REQUEST", "A rate is needed");
            }
            survey.add("rate", body.get("rate"));
            survey.add("answer", body.has("answer") ? body.get("answer") : null);
            survey.addProperty("completed", true);
            survey.addProperty("modifiedDate", request.time());
            return StubServer.Response.json(survey);
        });

        // ---- share links (spice ShareItemRequest)

        server.route("POST", "dwp/rest/sharehyperlink", request -> {
            JsonObject body = request.jsonObject();
            if (body == null || !body.has("resourceId") || !body.has("resourceType")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("result", false);
                answer.addProperty("errorMessage", "Nothing to share");
                return StubServer.Response.json(answer);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("result", true);
            answer.addProperty("shareLink", server.baseUrl() + "share/" + body.get("resourceType").getAsString()
                    + "/" + body.get("resourceId").getAsString());
            return StubServer.Response.json(answer);
        });
    }

    // ---- the items

    /**
     * Every item of the stream for this user: the feed's own, the approvals, and the "feedItems"
     * of the other parts, newest first.
     */
    static List<JsonObject> allItems(StubServer server, String login) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : server.state("feed").getAsJsonArray("items")) {
            items.add(asSent(item.getAsJsonObject(), login));
        }
        items.addAll(ApprovalsHandlers.streamItems(server, login));
        for (String part : Arrays.asList("core", "people", "places", "requests", "knowledge", "catalog")) {
            JsonElement partItems = server.state(part).get("feedItems");
            if (partItems != null && partItems.isJsonArray()) {
                for (JsonElement item : partItems.getAsJsonArray()) {
                    items.add(asSent(item.getAsJsonObject(), login));
                }
            }
        }
        sortNewestFirst(items);
        return items;
    }

    private static JsonObject findItem(StubServer server, String id, String login) {
        for (JsonObject item : allItems(server, login)) {
            if (id.equals(string(item, "id"))) {
                return item;
            }
        }
        return null;
    }

    /** A feed item kept in this part's state (so it can be changed), or null. */
    private static JsonObject ownItem(JsonObject feed, String id) {
        for (JsonElement item : feed.getAsJsonArray("items")) {
            if (id.equals(string(item.getAsJsonObject(), "id"))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ownNotification(JsonObject feed, String id) {
        for (JsonElement item : feed.getAsJsonArray("notifications")) {
            if (id.equals(string(item.getAsJsonObject(), "id"))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A timeline of a user shows what that user wrote and what concerns them; other timelines what names them. */
    private static boolean belongsTo(JsonObject item, String type, String elementId, String login) {
        if (elementId == null) {
            return true;
        }
        if (elementId.equals(string(item, "createdById")) || elementId.equals(string(item, "elementId"))) {
            return true;
        }
        String text = string(item, "feedText");
        if (text != null && text.contains("|" + elementId + "|(")) {
            return true; // a post that mentions the profile, "@[name]|id|(type)"
        }
        boolean ownTimeline = "user".equals(type) && elementId.equals(login);
        // approvals (addressed to the user) and other parts' items (the user's own) have no author
        return ownTimeline && !"microblog".equals(string(item, "feedObjectType"));
    }

    private static List<JsonObject> filterTypes(List<JsonObject> items, String types) {
        if (types == null || types.isEmpty()) {
            // catalog reviews belong only to the catalog item's own timeline, which asks for them
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject item : items) {
                if (!"sbe_review".equals(string(item, "feedObjectType"))) {
                    result.add(item);
                }
            }
            return result;
        }
        List<String> wanted = Arrays.asList(types.toLowerCase(Locale.US).split(","));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            String type = string(item, "feedObjectType");
            if (type != null && wanted.contains(type.toLowerCase(Locale.US))) {
                result.add(item);
            }
        }
        return result;
    }

    /** The request items whose feedData "status" is in the comma list of codes; other items pass. */
    private static List<JsonObject> requestsByStatus(List<JsonObject> items, String codes) {
        if (codes == null || codes.isEmpty()) {
            return items;
        }
        List<String> wanted = Arrays.asList(codes.split(","));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            if (!"request".equals(string(item, "feedObjectType"))) {
                result.add(item);
                continue;
            }
            JsonObject data = new JsonParser().parse(item.get("feedData").getAsString()).getAsJsonObject();
            if (data.has("status") && wanted.contains(data.get("status").getAsString())) {
                result.add(item);
            }
        }
        return result;
    }

    /** "top" items after the "criteria" [less_than|greater_than,modifiedDate,time]. */
    private static JsonArray page(List<JsonObject> items, StubServer.Request request) {
        String criteria = request.query("criteria");
        String modifier = null;
        long time = 0;
        if (criteria != null && criteria.startsWith("[") && criteria.endsWith("]")) {
            String[] parts = criteria.substring(1, criteria.length() - 1).split(",");
            if (parts.length == 3) {
                modifier = parts[0];
                time = Long.parseLong(parts[2].trim());
            }
        }
        int top = request.query("top") != null ? Integer.parseInt(request.query("top")) : 30;
        JsonArray result = new JsonArray();
        for (JsonObject item : items) {
            long modified = item.has("modifiedDate") ? item.get("modifiedDate").getAsLong() : 0;
            if ("less_than".equals(modifier) && modified >= time || "greater_than".equals(modifier) && modified <= time) {
                continue;
            }
            if (result.size() < top) {
                result.add(item);
            }
        }
        return result;
    }

    private static void sortNewestFirst(List<JsonObject> items) {
        Collections.sort(items, (a, b) -> Long.compare(modified(b), modified(a)));
    }

    private static long modified(JsonObject item) {
        return item.has("modifiedDate") ? item.get("modifiedDate").getAsLong() : 0;
    }

    private static JsonObject newPost(StubServer server, StubServer.Request request, String text) {
        JsonObject post = byUser(server, server.newId("FEED"), request.login(), request.time());
        post.addProperty("feedObjectType", "microblog");
        post.addProperty("feedText", text);
        post.addProperty("likeCount", 0);
        post.addProperty("commentCount", 0);
        post.addProperty("attachmentCount", 0);
        post.addProperty("selfLike", false);
        post.add("availableActions", new JsonArray());
        post.addProperty("feedData", "{}");
        return post;
    }

    /** A new object written by the user: id, dates and author. */
    private static JsonObject byUser(StubServer server, String id, String login, long time) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("createDate", time);
        object.addProperty("modifiedDate", time);
        object.addProperty("createdByType", "user");
        object.addProperty("createdById", login);
        String[] name = fullName(server, login);
        object.addProperty("createdByFirstName", name[0]);
        object.addProperty("createdByLastName", name[1]);
        return object;
    }

    /** First and last name of a login, from the people part's profiles if it has them. */
    static String[] fullName(StubServer server, String login) {
        JsonObject person = PeopleHandlers.profile(server, "user", login);
        if (person != null && string(person, "firstName") != null) {
            return new String[]{string(person, "firstName"), string(person, "lastName")};
        }
        return new String[]{login, ""};
    }

    private static StubServer.Response like(StubServer server, JsonObject feed, StubServer.Request request, boolean add) {
        JsonObject item = ownItem(feed, request.var("id"));
        if (item == null) {
            return StubServer.Response.error(404, "NOT_FOUND", "No post " + request.var("id"));
        }
        String login = request.login();
        JsonArray likes = listOf(feed, "likes", request.var("id"));
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (login.equals(string(likes.get(i).getAsJsonObject(), "createdById"))) {
                likes.remove(i);
            }
        }
        if (add) {
            likes.add(byUser(server, server.newId("LIKE"), login, request.time()));
        }
        item.addProperty("likeCount", likes.size());
        item.addProperty("selfLike", add);
        return StubServer.Response.json(StubServer.restResponse(likes));
    }

    private static JsonArray listOf(JsonObject feed, String key, String id) {
        JsonObject byId = feed.getAsJsonObject(key);
        if (!byId.has(id)) {
            byId.add(id, new JsonArray());
        }
        return byId.getAsJsonArray(id);
    }

    private static JsonObject survey(JsonObject feed, String id) {
        for (JsonElement element : feed.getAsJsonArray("surveys")) {
            if (id.equals(string(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> ids(StubServer.Request request) {
        List<String> ids = new ArrayList<>();
        JsonElement body = request.json();
        if (body != null && body.isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    /** A copy of a seeded item with "@me" replaced by the user's login (also inside feedData). */
    static JsonObject forUser(JsonObject item, String login) {
        String text = item.toString();
        if (!text.contains(ME) || login == null) {
            return item;
        }
        return new JsonParser().parse(text.replace(ME, login)).getAsJsonObject();
    }

    /** A feed item as the server sends it: its list of available actions is always there. */
    private static JsonObject asSent(JsonObject item, String login) {
        JsonObject copy = forUser(item, login).deepCopy();
        if (!copy.has("availableActions") || copy.get("availableActions").isJsonNull()) {
            copy.add("availableActions", new JsonArray());
        }
        return copy;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }
}
