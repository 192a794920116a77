package com.zaldetra.myit.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Server stand-in, part "knowledge": the endpoints of this part (see StubServer's header for the routing
 * API). Seed data: seed.json, key "knowledge" (server.state("knowledge")): articles (with their
 * attachments), relations between articles, how-tos, contact info, and the comments and feedback
 * received.
 *
 * Support data (how-tos, contact info), the knowledge search, the global search (over every
 * part's items), the server-side how-to page, asset and service actions, and the article screens: the article, its attachments, related and similar articles, the useful / not
 * useful votes, comments (plain and with files) and feedback.
 */
public final class KnowledgeHandlers {

    private KnowledgeHandlers() {
    }

    static void register(final StubServer server) {
        final JsonObject state = server.state("knowledge");

        // ---- support data, stored by the app in its HOWTO and CONTACTINFO tables
        server.search("MYIT_ALL_HOWTOS", request -> {
            JsonArray items = new JsonArray();
            for (JsonElement howTo : state.getAsJsonArray("howtos")) {
                JsonObject item = howTo.getAsJsonObject().deepCopy();
                item.remove("html");
                items.add(item);
            }
            return StubServer.Response.json(StubServer.restResponse(items));
        });
        server.search("MYIT_CONTACT_INFO", request ->
                StubServer.Response.json(StubServer.restResponse(state.getAsJsonArray("contacts").deepCopy())));
        // asked from the login screen (no session yet): the locked-out contacts only
        server.route("POST", "dwp/rest/contactInfo/search/{locale}", request -> {
            JsonArray items = new JsonArray();
            for (JsonElement contact : state.getAsJsonArray("contacts")) {
                if ("LOCKEDOUT".equals(string(contact.getAsJsonObject(), "usageType"))) {
                    items.add(contact.deepCopy());
                }
            }
            return StubServer.Response.json(StubServer.restResponse(items));
        });

        // ---- a how-to whose page the server makes
        server.route("GET", "dwp/rest/HowToServerUrl", request -> {
            JsonObject howTo = find(state.getAsJsonArray("howtos"), "id", request.query("howToId"));
            if (howTo == null || !howTo.has("html")) {
                return StubServer.Response.error(404, "NOT_FOUND", "No how-to " + request.query("howToId"));
            }
            return StubServer.Response.html(howTo.get("html").getAsString());
        });

        // ---- knowledge search: one group per data source (articles, how-tos, request definitions), items
        // matching the text
        server.route("POST", "dwp/rest/knowledgesearch/full", request -> {
            JsonObject body = request.jsonObject();
            String text = body == null || !body.has("searchText") ? "" : body.get("searchText").getAsString();
            JsonArray articles = new JsonArray();
            for (JsonElement element : state.getAsJsonArray("articles")) {
                JsonObject article = element.getAsJsonObject();
                double score = score(text, string(article, "title"), contentText(article));
                if (score > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", string(article, "id"));
                    item.addProperty("title", string(article, "title"));
                    item.addProperty("desc", contentText(article));
                    item.addProperty("providerSourceName", string(article, "providerSourceName"));
                    item.addProperty("score", score);
                    articles.add(item);
                }
            }
            JsonArray howTos = new JsonArray();
            for (JsonElement element : state.getAsJsonArray("howtos")) {
                JsonObject howTo = element.getAsJsonObject();
                double score = score(text, string(howTo, "name"), string(howTo, "desc") + " " + string(howTo, "keywords"));
                if (score > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", string(howTo, "id"));
                    item.addProperty("name", string(howTo, "name"));
                    item.addProperty("source", string(howTo, "source"));
                    item.addProperty("desc", string(howTo, "desc"));
                    item.addProperty("score", score);
                    howTos.add(item);
                }
            }
            JsonObject requests = server.state("requests");
            JsonArray srds = new JsonArray();
            for (JsonElement element : array(requests, "srds")) {
                JsonObject srd = element.getAsJsonObject();
                double score = score(text, string(srd, "title"), string(srd, "desc"));
                if (score > 0) {
                    JsonObject map = find(array(requests, "categorySrdMaps"), "serviceRequestDefinitionId",
                            string(srd, "id"));
                    JsonObject category = map == null ? null
                            : find(array(requests, "categories"), "id", string(map, "categoryId"));
                    JsonObject item = new JsonObject();
                    item.addProperty("id", string(srd, "id"));
                    item.addProperty("title", string(srd, "title"));
                    item.addProperty("desc", string(srd, "desc"));
                    item.addProperty("providerSourceName", string(srd, "providerSourceName"));
                    item.addProperty("categoryName", category == null ? "" : string(category, "name"));
                    item.addProperty("score", score);
                    srds.add(item);
                }
            }
            JsonArray result = new JsonArray();
            result.add(group("RKM", articles));
            result.add(group("HowTo", howTos));
            result.add(group("ServiceRequestDefinition", srds));
            return StubServer.Response.json(result);
        });

        // ---- global search (the superbox): people, groups, locations, assets, services, request
        // definitions, catalog items, articles and how-tos whose name or description holds the term
        server.route("GET", "dwp/rest/v2/global_search", request -> {
            String term = request.query("term") == null ? "" : request.query("term");
            JsonArray results = new JsonArray();
            for (JsonElement element : array(server.state("people"), "profiles")) {
                JsonObject profile = element.getAsJsonObject();
                // people and groups: the profiles made there of locations, assets and services are found below
                if ("user".equals(string(profile, "profileType")) || "group".equals(string(profile, "profileType"))) {
                    addResult(results, term, string(profile, "profileType"), string(profile, "elementId"),
                            string(profile, "displayName"), "", null, null);
                }
            }
            for (JsonElement element : array(server.state("places"), "locations")) {
                JsonObject location = element.getAsJsonObject();
                addResult(results, term, "Location", string(location, "id"), string(location, "name"),
                        string(location, "address"), null, null);
            }
            for (JsonElement element : array(server.state("places"), "assets")) {
                JsonObject asset = element.getAsJsonObject();
                addResult(results, term, "LocationFloorMapAsset", string(asset, "id"), string(asset, "name"),
                        string(asset, "desc"), null, null);
            }
            for (JsonElement element : array(server.state("requests"), "services")) {
                JsonObject service = element.getAsJsonObject();
                addResult(results, term, "ServiceAvailability", string(service, "id"), string(service, "name"),
                        string(service, "desc"), null, null);
            }
            for (JsonElement element : array(server.state("requests"), "srds")) {
                JsonObject srd = element.getAsJsonObject();
                addResult(results, term, "srd", string(srd, "id"), string(srd, "title"), string(srd, "desc"),
                        string(srd, "providerSourceName"), null);
            }
            for (JsonElement element : array(server.state("catalog"), "services")) {
                JsonObject service = element.getAsJsonObject();
                JsonObject extData = new JsonObject();
                if (service.has("price") && service.get("price").isJsonObject()) {
                    extData.addProperty("price", string(service.getAsJsonObject("price"), "price"));
                    extData.addProperty("currency", string(service.getAsJsonObject("price"), "currency"));
                }
                extData.addProperty("rating", service.has("rating") ? service.get("rating").getAsFloat() : 0);
                extData.addProperty("ratingCount", service.has("ratingCount") ? service.get("ratingCount").getAsInt() : 0);
                for (String key : new String[] {"provisioningTime", "categories"}) {
                    if (service.has(key)) {
                        extData.add(key, service.get(key).deepCopy());
                    }
                }
                addResult(results, term, "sbe", string(service, "id"), string(service, "name"),
                        string(service, "description").replaceAll("<[^>]*>", ""), null, extData);
            }
            for (JsonElement element : state.getAsJsonArray("articles")) {
                JsonObject article = element.getAsJsonObject();
                addResult(results, term, "RKM", string(article, "id"), string(article, "title"), contentText(article),
                        string(article, "providerSourceName"), null);
            }
            for (JsonElement element : state.getAsJsonArray("howtos")) {
                JsonObject howTo = element.getAsJsonObject();
                addResult(results, term, "HowTo", string(howTo, "id"), string(howTo, "name"), string(howTo, "desc"),
                        null, null);
            }
            JsonObject body = new JsonObject();
            body.add("results", results);
            return StubServer.Response.json(body);
        });

        // ---- an asset or service action run by the server (the web page screen shows the answer)
        server.route("GET", "dwp/rest/{action}/{assetId}/do", request -> {
            JsonObject action = find(array(server.state("places"), "actions"), "id", request.query("actionId"));
            if (action == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No action " + request.query("actionId"));
            }
            return StubServer.Response.html("<html><body><p>" + string(action, "name") + ": done for "
                    + request.var("assetId") + ".</p></body></html>");
        });

        // ---- the article; each full view counts (the preview asks with preventIncrement=true)
        server.route("GET", "dwp/rest/myit/knowledge/{providerSourceName}/{id}", request -> {
            JsonObject article = article(state, request.var("id"));
            if (article == null) {
                return notFound(request.var("id"));
            }
            if (!"true".equals(request.query("preventIncrement"))) {
                add(article, "viewCount", 1);
            }
            return StubServer.Response.json(wrap(articleView(article)));
        });
        server.route("PUT", "dwp/rest/myit/knowledge/useCount/{providerSourceName}/{id}",
                request -> vote(state, request.var("id"), "useCount"));
        server.route("PUT", "dwp/rest/myit/knowledge/notUsefulCount/{providerSourceName}/{id}",
                request -> vote(state, request.var("id"), "notUsefulCount"));

        // ---- attachments: their list, then one file
        server.route("GET", "dwp/rest/myit/attachment/info/knowledge/{providerSourceName}/{id}", request -> {
            JsonObject article = article(state, request.var("id"));
            if (article == null) {
                return notFound(request.var("id"));
            }
            JsonArray infos = new JsonArray();
            for (JsonElement element : article.getAsJsonArray("attachments")) {
                JsonObject attachment = element.getAsJsonObject();
                JsonObject info = new JsonObject();
                info.addProperty("id", string(attachment, "id"));
                info.addProperty("name", string(attachment, "name"));
                info.addProperty("size", string(attachment, "text").getBytes(StandardCharsets.UTF_8).length);
                info.add("attachmentReference", attachment.get("attachmentReference").deepCopy());
                infos.add(info);
            }
            return StubServer.Response.json(wrap(infos));
        });
        server.route("GET", "dwp/rest/myit/attachment/file/knowledge", request -> {
            for (JsonElement element : state.getAsJsonArray("articles")) {
                for (JsonElement item : element.getAsJsonObject().getAsJsonArray("attachments")) {
                    JsonObject attachment = item.getAsJsonObject();
                    JsonObject reference = attachment.getAsJsonObject("attachmentReference");
                    if (string(reference, "attachmentId").equals(request.query("attachmentId"))
                            && string(reference, "dataSourceId").equals(request.query("dataSourceId"))) {
                        return StubServer.Response.bytes(200, string(attachment, "text").getBytes(StandardCharsets.UTF_8),
                                string(attachment, "contentType"));
                    }
                }
            }
            return notFound(request.query("attachmentId"));
        });

        // ---- related articles (relations both ways) and similar ones (a title word in common)
        server.route("GET", "dwp/rest/relations/knowledge/{id}/knowledge", request -> {
            String id = request.var("id");
            JsonArray objects = new JsonArray();
            for (JsonElement element : state.getAsJsonArray("relations")) {
                JsonObject relation = element.getAsJsonObject();
                String other = null;
                String type = null;
                if (id.equals(string(relation, "parentId"))) {
                    other = string(relation, "id");
                    type = string(relation, "relationshipType");
                } else if (id.equals(string(relation, "id"))) {
                    other = string(relation, "parentId");
                    type = "references".equals(string(relation, "relationshipType")) ? "referencedby" : "references";
                }
                JsonObject article = other == null ? null : article(state, other);
                if (article != null) {
                    JsonObject object = relationTo(article);
                    object.addProperty("parentId", id);
                    object.addProperty("relationshipType", type);
                    object.addProperty("type", string(relation, "type"));
                    object.addProperty("desc", string(relation, "desc"));
                    objects.add(object);
                }
            }
            return StubServer.Response.json(wrap(relationList(objects)));
        });
        server.route("GET", "dwp/rest/knowledgesearch/similar/{providerSourceName}/{id}/{title}", request -> {
            JsonArray objects = new JsonArray();
            for (JsonElement element : state.getAsJsonArray("articles")) {
                JsonObject article = element.getAsJsonObject();
                if (!string(article, "id").equals(request.var("id"))
                        && sharesWord(request.var("title"), string(article, "title"))) {
                    objects.add(relationTo(article));
                }
            }
            return StubServer.Response.json(wrap(relationList(objects)));
        });

        // ---- comments (kept with the article id) and feedback
        server.route("PUT", "dwp/rest/myit/knowledge/worknote/{id}", request -> {
            if (article(state, request.var("id")) == null) {
                return notFound(request.var("id"));
            }
            JsonObject body = request.jsonObject();
            String text = body == null || !body.has("worknote") ? "" : body.get("worknote").getAsString();
            state.getAsJsonArray("comments").add(comment(request, text, new JsonArray()));
            JsonObject statusInfo = new JsonObject();
            statusInfo.addProperty("type", "Success");
            JsonObject answer = new JsonObject();
            answer.add("statusInfo", statusInfo);
            return StubServer.Response.json(wrap(answer));
        });
        server.route("POST", "dwp/rest/myit/attachment/file/knowledge/{id}/worknote", request -> {
            if (article(state, request.var("id")) == null) {
                return notFound(request.var("id"));
            }
            String text = "";
            JsonArray files = new JsonArray();
            for (StubServer.Part part : request.parts()) {
                if ("text".equals(part.name)) {
                    text = part.text();
                } else if ("file[]".equals(part.name)) {
                    files.add(part.filename);
                }
            }
            state.getAsJsonArray("comments").add(comment(request, text, files));
            return StubServer.Response.text(200, "OK");
        });
        server.route("POST", "dwp/rest/myit/knowledge/feedback/{providerSourceName}/{id}", request -> {
            JsonObject article = article(state, request.var("id"));
            JsonObject body = request.jsonObject();
            if (article == null) {
                return notFound(request.var("id"));
            }
            if (body == null || !body.has("rank") || !body.get("rank").isJsonObject()
                    || find(article.getAsJsonArray("feedbackRange"), "code",
                    body.getAsJsonObject("rank").get("code").getAsString()) == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "No such feedback reason");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("articleId", string(article, "id"));
            feedback.addProperty("login", request.login());
            feedback.add("rank", body.get("rank").deepCopy());
            feedback.addProperty("details", body.has("details") && !body.get("details").isJsonNull()
                    ? body.get("details").getAsString() : "");
            state.getAsJsonArray("feedback").add(feedback);
            return StubServer.Response.text(200, "OK");
        });
    }

    // ---- answers

    private static StubServer.Response vote(JsonObject state, String id, String counter) {
        JsonObject article = article(state, id);
        if (article == null) {
            return notFound(id);
        }
        add(article, counter, 1);
        return StubServer.Response.json(wrap(articleView(article)));
    }

    private static StubServer.Response notFound(String id) {
        return StubServer.Response.error(404, "NOT_FOUND", "No knowledge item " + id);
    }

    /** [{"items": [item]}], the wrapper the spice requests read. */
    private static JsonArray wrap(JsonElement item) {
        JsonArray items = new JsonArray();
        if (item.isJsonArray()) {
            items.addAll(item.getAsJsonArray());
        } else {
            items.add(item);
        }
        return StubServer.restResponse(items);
    }

    private static JsonObject group(String dataSourceName, JsonArray items) {
        JsonObject group = new JsonObject();
        group.addProperty("dataSourceName", dataSourceName);
        group.addProperty("numMatch", items.size());
        group.addProperty("syncTime", System.currentTimeMillis());
        group.add("items", items);
        return group;
    }

    private static JsonObject relationList(JsonArray objects) {
        JsonObject list = new JsonObject();
        list.addProperty("totalMatches", objects.size());
        list.add("objects", objects);
        return list;
    }

    private static JsonObject relationTo(JsonObject article) {
        JsonObject realObject = new JsonObject();
        realObject.addProperty("id", string(article, "id"));
        realObject.addProperty("title", string(article, "title"));
        realObject.addProperty("useCount", article.get("useCount").getAsLong());
        realObject.addProperty("notUsefulCount", article.get("notUsefulCount").getAsLong());
        JsonObject object = new JsonObject();
        object.addProperty("id", string(article, "id"));
        object.addProperty("displayId", string(article, "displayId"));
        object.add("realObject", realObject);
        return object;
    }

    /** The article as the app reads it: without the attachments, which have their own endpoint. */
    private static JsonObject articleView(JsonObject article) {
        JsonObject view = article.deepCopy();
        view.remove("attachments");
        return view;
    }

    private static JsonObject comment(StubServer.Request request, String text, JsonArray files) {
        JsonObject comment = new JsonObject();
        comment.addProperty("articleId", request.var("id"));
        comment.addProperty("login", request.login());
        comment.addProperty("text", text);
        comment.add("files", files);
        comment.addProperty("createDate", System.currentTimeMillis());
        return comment;
    }

    private static void addResult(JsonArray results, String term, String source, String id, String title,
            String description, String providerSourceName, JsonObject extData) {
        String text = term.trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty() || !(title + " " + description).toLowerCase(Locale.ROOT).contains(text)) {
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.addProperty("source", source);
        result.addProperty("title", title);
        result.addProperty("description", description);
        result.addProperty("score", title.toLowerCase(Locale.ROOT).contains(text) ? 1 : 0.5);
        if (providerSourceName != null) {
            result.addProperty("providerSourceName", providerSourceName);
        }
        if (extData != null) {
            result.add("extData", extData);
        }
        results.add(result);
    }

    // ---- state helpers

    private static JsonObject article(JsonObject state, String id) {
        return find(state.getAsJsonArray("articles"), "id", id);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && value.equals(object.get(key).getAsString())) {
                return object;
            }
        }
        return null;
    }

    /** Another part's list, or an empty one while that part has none. */
    private static JsonArray array(JsonObject part, String key) {
        return part.has(key) && part.get(key).isJsonArray() ? part.getAsJsonArray(key) : new JsonArray();
    }

    private static void add(JsonObject object, String key, int delta) {
        object.addProperty(key, object.get(key).getAsInt() + delta);
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /** The article's sections as plain text. */
    private static String contentText(JsonObject article) {
        StringBuilder text = new StringBuilder();
        for (JsonElement section : article.getAsJsonArray("content")) {
            text.append(string(section.getAsJsonObject(), "snippet").replaceAll("<[^>]*>", "")).append(' ');
        }
        return text.toString().trim();
    }

    /** 1 when the text is in the title, 0.5 when only in the rest, else 0 (case ignored). */
    private static double score(String text, String title, String rest) {
        String term = text.trim().toLowerCase(Locale.ROOT);
        if (term.isEmpty()) {
            return 0;
        }
        if (title.toLowerCase(Locale.ROOT).contains(term)) {
            return 1;
        }
        return rest.toLowerCase(Locale.ROOT).contains(term) ? 0.5 : 0;
    }

    private static boolean sharesWord(String title, String other) {
        for (String word : title.toLowerCase(Locale.ROOT).split("\\W+")) {
            if (word.length() >= 3 && other.toLowerCase(Locale.ROOT).matches(".*\\b" + word + "\\b.*")) {
                return true;
            }
        }
        return false;
    }
}
