package com.zaldetra.myit.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Server stand-in, part "catalog": the unified catalog (sections, banners, categories, search),
 * service profiles with ratings, reviews and favourites, requests with their questionnaires and
 * answers, orders, the shopping cart and My Stuff (see StubServer's header for the routing API).
 * Seed data: seed.json, key "catalog" (server.state("catalog")):
 * <ul>
 * <li>"services": the service profiles as the app reads them (a bundle names its services in
 *     "bundledServiceIds"); "questionnaires" by service id (a question may carry "showWhen"
 *     {questionId, answer} and a look-up question its "lookupOptions");</li>
 * <li>"sections" (items by "serviceIds", hero banners in "banners", the "FAVORITE" section holds the
 *     user's favourites), "categories" (a tree; "serviceIds" per category), "categoryConfig";</li>
 * <li>"ratings", "reviews", "favorites", "cart", "requests" (by id), "orders", "contents" (uploaded
 *     files), "sbRequests" (catalog requests made elsewhere, for MYIT_SB_REQ_BY_ID) and "myStuff"
 *     (sections of items by service id, with their status and actions; the service health ("SA")
 *     section lists the "requests" state's services with their health).</li>
 * </ul>
 * Reviews also appear in the profile's timeline as "sbe_review" items ("feedItems", which
 * FeedHandlers serves with the other parts' timeline items).
 */
public final class CatalogHandlers {

    private static final String PROVIDER = "SBE";

    private CatalogHandlers() {
    }

    static void register(final StubServer server) {
        final JsonObject catalog = server.state("catalog");
        for (String key : new String[]{"services", "sections", "categories", "ratings", "reviews", "favorites", "orders", "myStuff", "feedItems", "sbRequests"}) {
            if (!catalog.has(key)) {
                catalog.add(key, new JsonArray());
            }
        }
        for (String key : new String[]{"questionnaires", "requests", "contents"}) {
            if (!catalog.has(key)) {
                catalog.add(key, new JsonObject());
            }
        }
        if (!catalog.has("cart")) {
            JsonObject cart = new JsonObject();
            cart.addProperty("id", "CART1");
            cart.addProperty("title", "");
            cart.add("items", new JsonArray());
            catalog.add("cart", cart);
        }
        for (JsonElement review : catalog.getAsJsonArray("reviews")) {
            catalog.getAsJsonArray("feedItems").add(reviewFeedItem(review.getAsJsonObject()));
        }

        // ---- the catalog: sections, categories, search

        server.route("GET", "dwp/rest/v2/unified_catalog/section", request -> {
            int perSection = request.query("itemsPerSection") != null ? Integer.parseInt(request.query("itemsPerSection")) : 8;
            JsonArray sections = new JsonArray();
            for (JsonElement section : catalog.getAsJsonArray("sections")) {
                sections.add(section(catalog, section.getAsJsonObject(), perSection, request.login()));
            }
            return StubServer.Response.json(sections);
        });
        server.route("GET", "dwp/rest/v2/unified_catalog/section/{id}", request -> {
            JsonObject section = find(catalog.getAsJsonArray("sections"), "id", request.var("id"));
            if (section == null) {
                // the app's sign of a section that does not resolve
                JsonObject unknown = new JsonObject();
                unknown.addProperty("id", request.var("id"));
                unknown.addProperty("orderNumber", -1);
                unknown.add("items", new JsonArray());
                return StubServer.Response.json(unknown);
            }
            return StubServer.Response.json(section(catalog, section, Integer.MAX_VALUE, request.login()));
        });
        server.route("GET", "dwp/rest/v2/unified_catalog/category/config",
                request -> StubServer.Response.json(catalog.get("categoryConfig")));
        server.route("GET", "dwp/rest/v2/unified_catalog/category/sources", request ->
                StubServer.Response.json(categories(catalog.getAsJsonArray("categories"), null)));
        server.route("GET", "dwp/rest/v2/unified_catalog/category/sources/{sourceType}/categories/{id}", request -> {
            JsonObject category = findCategory(catalog.getAsJsonArray("categories"), request.var("id"));
            if (category == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No category " + request.var("id"));
            }
            return StubServer.Response.json(categories(children(category), category.get("id").getAsString()));
        });
        server.route("GET", "dwp/rest/v2/unified_catalog/category/sources/{sourceType}/categories/{id}/info", request -> {
            JsonObject category = findCategory(catalog.getAsJsonArray("categories"), request.var("id"));
            if (category == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No category " + request.var("id"));
            }
            JsonObject info = new JsonObject();
            info.addProperty("id", category.get("id").getAsString());
            info.addProperty("name", category.get("name").getAsString());
            info.addProperty("sourceType", request.var("sourceType"));
            info.addProperty("providerSourceName", PROVIDER);
            return StubServer.Response.json(info);
        });
        server.route("GET", "dwp/rest/v2/unified_catalog/category/sources/{sourceType}/categories/{id}/items", request -> {
            JsonObject category = findCategory(catalog.getAsJsonArray("categories"), request.var("id"));
            if (category == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No category " + request.var("id"));
            }
            // a category holds its own services and those of the categories below it
            List<String> ids = new ArrayList<>();
            collectServiceIds(category, ids);
            JsonArray items = new JsonArray();
            for (String id : ids) {
                JsonObject service = service(catalog, id);
                if (service != null) {
                    items.add(item(catalog, service, "LIST", items.size(), request.login()));
                }
            }
            return StubServer.Response.json(items);
        });
        server.route("GET", "dwp/rest/v2/unified_catalog/item/search", request -> {
            String text = request.query("searchText") == null ? "" : request.query("searchText").toLowerCase(Locale.US);
            JsonArray items = new JsonArray();
            for (JsonElement element : catalog.getAsJsonArray("services")) {
                JsonObject service = element.getAsJsonObject();
                if (string(service, "name").toLowerCase(Locale.US).contains(text)
                        || String.valueOf(string(service, "description")).toLowerCase(Locale.US).contains(text)) {
                    items.add(item(catalog, service, "LIST", items.size(), request.login()));
                }
            }
            return StubServer.Response.json(items);
        });

        // ---- service profiles, ratings, reviews, favourites

        server.route("GET", "dwp/rest/v2/sbe/services/{serviceId}", request -> {
            JsonObject service = service(catalog, request.var("serviceId"));
            if (service == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No service " + request.var("serviceId"));
            }
            return StubServer.Response.json(profile(catalog, service, request.login()));
        });
        server.route("POST", "dwp/rest/v2/sbe/services", request -> {
            JsonArray profiles = new JsonArray();
            JsonElement ids = request.json();
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    JsonObject service = service(catalog, id.getAsString());
                    if (service != null) {
                        profiles.add(profile(catalog, service, request.login()));
                    }
                }
            }
            return StubServer.Response.json(profiles);
        });
        server.route("GET", "dwp/rest/v2/sbe/services/{serviceId}/myrequests", request -> {
            JsonArray data = new JsonArray();
            for (JsonElement element : catalog.getAsJsonArray("orders")) {
                JsonObject ordered = element.getAsJsonObject();
                if (request.var("serviceId").equals(string(ordered, "serviceId"))
                        && (request.login() == null || request.login().equals(string(ordered, "userId")))) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", string(ordered, "requestId"));
                    entry.addProperty("serviceId", string(ordered, "serviceId"));
                    entry.addProperty("status", "IN_PROGRESS");
                    entry.addProperty("startTime", string(ordered, "startTime"));
                    data.add(entry);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("totalSize", data.size());
            result.add("data", data);
            return StubServer.Response.json(result);
        });
        server.route("GET", "dwp/rest/v2/sbe/ratings", request -> {
            JsonArray ratings = new JsonArray();
            for (JsonElement element : catalog.getAsJsonArray("ratings")) {
                if (matches(element.getAsJsonObject(), request.query("serviceId"), request.query("userId"))) {
                    ratings.add(element);
                }
            }
            return StubServer.Response.json(page("ratings", ratings));
        });
        server.route("POST", "dwp/rest/v2/sbe/ratings", request -> {
            JsonObject rating = request.jsonObject();
            if (rating == null || service(catalog, string(rating, "serviceId")) == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "Unknown service");
            }
            rating.addProperty("id", server.newId("RAT"));
            rating.addProperty("userId", request.login());
            catalog.getAsJsonArray("ratings").add(rating);
            return StubServer.Response.status(201);
        });
        server.route("PUT", "dwp/rest/v2/sbe/ratings/{id}", request -> {
            JsonObject rating = find(catalog.getAsJsonArray("ratings"), "id", request.var("id"));
            if (rating == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No rating " + request.var("id"));
            }
            rating.add("rating", request.jsonObject().get("rating"));
            return StubServer.Response.json(rating);
        });
        server.route("GET", "dwp/rest/v2/sbe/reviews", request -> {
            JsonArray reviews = new JsonArray();
            for (JsonElement element : catalog.getAsJsonArray("reviews")) {
                if (matches(element.getAsJsonObject(), request.query("serviceId"), request.query("userId"))) {
                    reviews.add(element);
                }
            }
            return StubServer.Response.json(page("reviews", reviews));
        });
        server.route("POST", "dwp/rest/v2/sbe/reviews", request -> {
            JsonObject review = request.jsonObject();
            if (review == null || service(catalog, string(review, "serviceId")) == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "Unknown service");
            }
            // a user has one review per service: a new one takes the place of the old
            JsonObject old = null;
            for (JsonElement element : catalog.getAsJsonArray("reviews")) {
                if (matches(element.getAsJsonObject(), string(review, "serviceId"), request.login())) {
                    old = element.getAsJsonObject();
                }
            }
            if (old != null) {
                removeReview(catalog, string(old, "id"));
            }
            review.addProperty("id", server.newId("REV"));
            review.addProperty("userId", request.login());
            review.addProperty("createDate", System.currentTimeMillis());
            JsonObject rating = null;
            for (JsonElement element : catalog.getAsJsonArray("ratings")) {
                if (matches(element.getAsJsonObject(), string(review, "serviceId"), request.login())) {
                    rating = element.getAsJsonObject();
                }
            }
            review.add("rating", rating != null ? rating.get("rating") : JsonNull.INSTANCE);
            catalog.getAsJsonArray("reviews").add(review);
            catalog.getAsJsonArray("feedItems").add(reviewFeedItem(review));
            return StubServer.Response.json(review);
        });
        server.route("PUT", "dwp/rest/v2/sbe/reviews/{id}", request -> {
            JsonObject review = find(catalog.getAsJsonArray("reviews"), "id", request.var("id"));
            if (review == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No review " + request.var("id"));
            }
            review.add("title", request.jsonObject().get("title"));
            review.add("content", request.jsonObject().get("content"));
            return StubServer.Response.json(review);
        });
        server.route("DELETE", "dwp/rest/v2/sbe/reviews/{id}", request -> {
            if (!removeReview(catalog, request.var("id"))) {
                return StubServer.Response.error(404, "NOT_FOUND", "No review " + request.var("id"));
            }
            return StubServer.Response.status(204);
        });
        server.route("GET", "dwp/rest/v2/timeline/count", request -> {
            int count = 0;
            for (JsonElement element : catalog.getAsJsonArray("feedItems")) {
                JsonObject item = element.getAsJsonObject();
                boolean review = "sbe_review".equals(string(item, "feedObjectType"));
                if (String.valueOf(request.query("element_id")).equals(string(item, "elementId"))
                        && review == "sbe_review".equals(request.query("type"))) {
                    count++;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", count);
            return StubServer.Response.json(result);
        });
        server.route("POST", "dwp/rest/v2/unified_catalog/favorite", request -> {
            JsonObject body = request.jsonObject();
            if (body == null || service(catalog, string(body, "externalId")) == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "Unknown item");
            }
            JsonObject favorite = favoriteOf(catalog, string(body, "externalId"), request.login());
            if (favorite == null) {
                favorite = body.deepCopy();
                favorite.addProperty("id", server.newId("FAV"));
                favorite.addProperty("userId", request.login());
                favorite.addProperty("createDate", System.currentTimeMillis());
                catalog.getAsJsonArray("favorites").add(favorite);
            }
            return StubServer.Response.json(favorite);
        });
        server.route("DELETE", "dwp/rest/v2/unified_catalog/favorite/{favoriteId}", request -> {
            JsonObject favorite = find(catalog.getAsJsonArray("favorites"), "id", request.var("favoriteId"));
            if (favorite == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No favorite " + request.var("favoriteId"));
            }
            catalog.getAsJsonArray("favorites").remove(favorite);
            return StubServer.Response.json(favorite);
        });

        // ---- requests, questionnaires, answers, orders

        StubServer.Handler newRequest = request -> {
            JsonObject body = request.jsonObject();
            JsonObject service = body == null ? null : service(catalog, string(body, "serviceId"));
            if (service == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No service");
            }
            if (!bool(service, "available")) {
                return StubServer.Response.error(503, "SERVICE_UNAVAILABLE", string(service, "name") + " is not available");
            }
            if (!bool(service, "entitled")) {
                return StubServer.Response.error(400, "NOT_ENTITLED", "Not entitled to " + string(service, "name"));
            }
            String requestedFor = request.query("requestedfor") != null ? request.query("requestedfor")
                    : body.has("requestedForLoginId") && !body.get("requestedForLoginId").isJsonNull()
                    ? body.get("requestedForLoginId").getAsString() : request.login();
            long quantity = body.has("quantity") && !body.get("quantity").isJsonNull() ? body.get("quantity").getAsLong() : 1;
            JsonObject response = new JsonObject();
            response.addProperty("serviceId", string(service, "id"));
            if (bool(service, "multiRequestBundle")) {
                List<String> excluded = strings(body.get("excludedServiceIds"));
                String bundleRequestId = server.newId("BREQ");
                JsonArray requests = new JsonArray();
                for (JsonElement id : service.getAsJsonArray("bundledServiceIds")) {
                    if (excluded.contains(id.getAsString())) {
                        continue;
                    }
                    JsonObject entry = new JsonObject();
                    entry.addProperty("serviceId", id.getAsString());
                    entry.addProperty("requestId", newRequest(server, catalog, id.getAsString(), requestedFor, quantity, bundleRequestId));
                    requests.add(entry);
                }
                response.addProperty("bundleRequestId", bundleRequestId);
                response.add("requests", requests);
            } else {
                response.addProperty("requestId", newRequest(server, catalog, string(service, "id"), requestedFor, quantity, null));
            }
            return StubServer.Response.json(response);
        };
        server.route("POST", "dwp/rest/v2/sbe/services/requests", newRequest);
        server.route("PATCH", "dwp/rest/v2/sbe/services/requests/{requestId}", request ->
                alter(catalog, request, request.var("requestId"), null));
        server.route("PATCH", "dwp/rest/v2/sbe/bundles/requests/{bundleRequestId}", request ->
                alter(catalog, request, null, request.var("bundleRequestId")));
        server.route("GET", "dwp/rest/v2/sbe/services/requests/{requestId}/questionnaire", request -> {
            JsonObject stored = catalog.getAsJsonObject("requests").getAsJsonObject(request.var("requestId"));
            if (stored == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No request " + request.var("requestId"));
            }
            List<JsonObject> prefill = new ArrayList<>();
            for (String id : request.query("prefillRequestIds") == null ? new String[0] : request.query("prefillRequestIds").split(",")) {
                JsonObject other = catalog.getAsJsonObject("requests").getAsJsonObject(id.trim());
                if (other != null) {
                    prefill.add(other);
                }
            }
            JsonObject response = new JsonObject();
            response.addProperty("requestId", request.var("requestId"));
            JsonObject questionnaire = questionnaire(catalog, stored, prefill);
            if (questionnaire != null) {
                response.add("questionnaire", questionnaire);
            }
            return StubServer.Response.json(response);
        });
        // the app puts the request id where the path names the service
        server.route("POST", "dwp/rest/v2/sbe/services/{requestId}/questionnaire/answers", request -> {
            JsonObject stored = catalog.getAsJsonObject("requests").getAsJsonObject(request.var("requestId"));
            JsonObject answer = request.jsonObject();
            JsonObject question = stored == null || answer == null ? null : question(catalog, stored, string(answer, "questionId"));
            if (question == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such question");
            }
            List<String> values = strings(answer.get("answers"));
            boolean empty = values.isEmpty() || values.get(0) == null || values.get(0).trim().isEmpty();
            if (bool(question, "required") && empty) {
                return StubServer.Response.error(400, "ANSWER_REQUIRED", string(question, "label") + " needs an answer");
            }
            if (question.has("maxLength") && !empty && values.get(0).length() > Integer.parseInt(string(question, "maxLength"))) {
                return StubServer.Response.error(400, "ANSWER_TOO_LONG", "Use at most " + string(question, "maxLength") + " characters");
            }
            JsonArray saved = new JsonArray();
            for (String value : values) {
                saved.add(value);
            }
            stored.getAsJsonObject("answers").add(string(question, "id"), saved);
            // questions shown or hidden by this answer
            JsonObject actions = new JsonObject();
            for (JsonObject other : items(catalog, stored)) {
                JsonObject rule = other.getAsJsonObject("showWhen");
                if (rule != null && string(question, "id").equals(string(rule, "questionId"))) {
                    JsonObject action = new JsonObject();
                    action.addProperty("type", "VISIBILITY_CHANGE");
                    action.addProperty("visible", visible(other, stored));
                    JsonArray list = new JsonArray();
                    list.add(action);
                    actions.add(string(other, "id"), list);
                }
            }
            return StubServer.Response.json(actions);
        });
        server.route("POST", "dwp/rest/v2/sbe/services/requests/{requestId}/questions/{questionId}/lookup", request -> {
            JsonObject stored = catalog.getAsJsonObject("requests").getAsJsonObject(request.var("requestId"));
            JsonObject question = stored == null ? null : question(catalog, stored, request.var("questionId"));
            if (question == null || !question.has("lookupOptions")) {
                return StubServer.Response.error(404, "NOT_FOUND", "No look-up question");
            }
            String query = request.jsonObject() == null ? "" : String.valueOf(string(request.jsonObject(), "query")).toLowerCase(Locale.US);
            JsonArray options = new JsonArray();
            for (JsonElement option : question.getAsJsonArray("lookupOptions")) {
                if (string(option.getAsJsonObject(), "displayValue").toLowerCase(Locale.US).contains(query)) {
                    options.add(option);
                }
            }
            JsonObject response = new JsonObject();
            response.add("options", options);
            return StubServer.Response.json(response);
        });
        server.route("POST", "dwp/rest/v2/sbe/content", request -> {
            String contentId = server.newId("CNT");
            JsonObject content = new JsonObject();
            content.addProperty("fileName", request.query("filename"));
            content.addProperty("size", request.bytes().length);
            catalog.getAsJsonObject("contents").add(contentId, content);
            JsonObject response = new JsonObject();
            response.addProperty("contentId", contentId);
            return StubServer.Response.json(response);
        });
        server.route("DELETE", "dwp/rest/v2/sbe/content/{contentId}", request -> {
            if (catalog.getAsJsonObject("contents").remove(request.var("contentId")) == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No content " + request.var("contentId"));
            }
            return StubServer.Response.status(204);
        });
        server.route("POST", "dwp/rest/v2/sbe/orders", request -> {
            JsonObject body = request.jsonObject();
            String orderId = server.newId("ORD");
            JsonArray errors = new JsonArray();
            int submitted = 0;
            for (String requestId : strings(body == null ? null : body.get("requestIds"))) {
                JsonObject stored = catalog.getAsJsonObject("requests").getAsJsonObject(requestId);
                String problem = stored == null ? "Unknown request" : missingAnswer(catalog, stored);
                if (problem == null && "SUBMITTED".equals(string(stored, "status"))) {
                    problem = "The request was already submitted";
                }
                if (problem != null) {
                    JsonObject error = new JsonObject();
                    error.addProperty("id", requestId);
                    error.addProperty("message", problem);
                    errors.add(error);
                    continue;
                }
                stored.addProperty("status", "SUBMITTED");
                stored.addProperty("orderId", orderId);
                JsonObject ordered = new JsonObject();
                ordered.addProperty("orderId", orderId);
                ordered.addProperty("requestId", requestId);
                ordered.addProperty("serviceId", string(stored, "serviceId"));
                ordered.addProperty("userId", request.login());
                ordered.addProperty("title", body.has("title") && !body.get("title").isJsonNull() ? body.get("title").getAsString() : null);
                ordered.addProperty("startTime", "2024-05-01T09:00:00.000Z");
                catalog.getAsJsonArray("orders").add(ordered);
                submitted++;
            }
            JsonObject response = new JsonObject();
            response.addProperty("orderId", submitted > 0 ? orderId : null);
            response.add("requestErrors", errors);
            return StubServer.Response.json(response);
        });

        // one catalog request by id (seeded, or made and ordered here), with its answers
        server.search("MYIT_SB_REQ_BY_ID", request -> {
            String id = request.queryParameter("id");
            JsonArray found = new JsonArray();
            JsonArray answers = new JsonArray();
            JsonObject seeded = id == null ? null : find(catalog.getAsJsonArray("sbRequests"), "id", id);
            JsonObject stored = id == null ? null : catalog.getAsJsonObject("requests").getAsJsonObject(id);
            if (seeded != null) {
                found.add(seeded);
            } else if (stored != null && "SUBMITTED".equals(string(stored, "status"))) {
                found.add(sbRequest(catalog, stored));
                for (java.util.Map.Entry<String, JsonElement> answer : stored.getAsJsonObject("answers").entrySet()) {
                    JsonObject question = question(catalog, stored, answer.getKey());
                    JsonObject entry = new JsonObject();
                    entry.addProperty("questionId", answer.getKey());
                    entry.addProperty("questionText", question == null ? answer.getKey() : string(question, "label"));
                    entry.add("answers", answer.getValue());
                    answers.add(entry);
                }
            }
            JsonArray response = new JsonArray();
            response.add(dataSource("ServiceBrokerRequest", found));
            response.add(dataSource("ServiceRequestAnswer", answers));
            return StubServer.Response.json(response);
        });

        // ---- the shopping cart

        server.route("GET", "dwp/rest/v2/carts", request -> {
            JsonArray carts = new JsonArray();
            carts.add(cart(catalog));
            return StubServer.Response.json(carts);
        });
        server.route("GET", "dwp/rest/v2/carts/default", request -> StubServer.Response.json(cart(catalog)));
        server.route("PATCH", "dwp/rest/v2/carts/default", request -> {
            catalog.getAsJsonObject("cart").add("title", request.jsonObject().get("title"));
            return StubServer.Response.status(204);
        });
        server.route("DELETE", "dwp/rest/v2/carts/default", request -> {
            catalog.getAsJsonObject("cart").add("items", new JsonArray());
            return StubServer.Response.status(204);
        });
        server.route("POST", "dwp/rest/v2/carts/default/items", request -> {
            JsonObject data = request.jsonObject();
            if (data == null || service(catalog, string(data, "externalId") != null ? string(data, "externalId") : string(data, "id")) == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "Unknown item");
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", server.newId("CI"));
            item.addProperty("tenantId", "000000000000001");
            item.addProperty("content", data.toString());
            item.addProperty("createDate", System.currentTimeMillis());
            item.addProperty("modifiedDate", System.currentTimeMillis());
            catalog.getAsJsonObject("cart").getAsJsonArray("items").add(item);
            return StubServer.Response.json(item);
        });
        server.route("PUT", "dwp/rest/v2/carts/default/items/{id}", request -> {
            JsonObject item = find(catalog.getAsJsonObject("cart").getAsJsonArray("items"), "id", request.var("id"));
            if (item == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No cart item " + request.var("id"));
            }
            item.addProperty("content", request.body());
            item.addProperty("modifiedDate", System.currentTimeMillis());
            return StubServer.Response.json(item);
        });
        server.route("DELETE", "dwp/rest/v2/carts/default/items/{id}", request -> {
            JsonObject item = find(catalog.getAsJsonObject("cart").getAsJsonArray("items"), "id", request.var("id"));
            if (item == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No cart item " + request.var("id"));
            }
            catalog.getAsJsonObject("cart").getAsJsonArray("items").remove(item);
            return StubServer.Response.status(204);
        });

        // ---- My Stuff

        server.route("GET", "dwp/rest/my_stuff/sections", request -> {
            JsonArray sections = new JsonArray();
            for (JsonElement section : catalog.getAsJsonArray("myStuff")) {
                sections.add(myStuffSection(server, catalog, section.getAsJsonObject(), request.login(), true));
            }
            return StubServer.Response.json(sections);
        });
        server.route("GET", "dwp/rest/my_stuff/sections/{sectionType}/{sectionId}", request -> {
            JsonObject section = find(catalog.getAsJsonArray("myStuff"), "id", request.var("sectionId"));
            if (section == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No section " + request.var("sectionId"));
            }
            return StubServer.Response.json(myStuffSection(server, catalog, section, request.login(), false));
        });
        server.route("GET", "dwp/rest/my_stuff/items/{sourceType}/{itemId}/actions", request -> {
            JsonObject entry = myStuffEntry(catalog, request.var("itemId"));
            return StubServer.Response.json(entry != null && entry.has("actions") ? entry.get("actions") : new JsonArray());
        });
        server.route("POST", "dwp/rest/my_stuff/actions/{itemId}/{action}", request -> {
            JsonObject entry = myStuffEntry(catalog, request.var("itemId"));
            JsonObject action = null;
            if (entry != null && entry.has("actions")) {
                for (JsonElement element : entry.getAsJsonArray("actions")) {
                    if (string(element.getAsJsonObject(), "relativeUrl").endsWith("/" + request.path)) {
                        action = element.getAsJsonObject();
                    }
                }
            }
            if (action == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such action");
            }
            // the item now shows the action's outcome
            JsonObject status = new JsonObject();
            status.addProperty("message", string(action, "message") != null ? string(action, "message") : string(action, "name"));
            status.addProperty("modifiedDate", System.currentTimeMillis());
            status.addProperty("type", "SUCCESS");
            entry.add("status", status);
            return StubServer.Response.json(status);
        });
    }

    // ---- building what the app reads

    private static JsonObject section(JsonObject catalog, JsonObject seed, int perSection, String login) {
        JsonObject section = new JsonObject();
        for (String key : new String[]{"id", "title", "displayType", "orderNumber", "collectingType"}) {
            if (seed.has(key)) {
                section.add(key, seed.get(key));
            }
        }
        section.addProperty("tenantId", "000000000000001");
        section.addProperty("sourceType", "SBE");
        String displayType = string(seed, "displayType");
        JsonArray items = new JsonArray();
        int total = 0;
        if (seed.has("banners")) {
            for (JsonElement banner : seed.getAsJsonArray("banners")) {
                items.add(banner(banner.getAsJsonObject(), displayType, total));
                total++;
            }
        } else {
            List<String> ids = "FAVORITE".equals(string(seed, "collectingType")) ? favoriteIds(catalog, login) : strings(seed.get("serviceIds"));
            for (String id : ids) {
                JsonObject service = service(catalog, id);
                if (service == null) {
                    continue;
                }
                if (items.size() < perSection) {
                    items.add(item(catalog, service, displayType, total, login));
                }
                total++;
            }
        }
        section.add("items", items);
        section.addProperty("totalItemCount", total);
        return section;
    }

    private static JsonObject banner(JsonObject seed, String displayType, int order) {
        JsonObject item = new JsonObject();
        item.addProperty("id", string(seed, "id"));
        item.addProperty("externalId", string(seed, "id"));
        item.addProperty("label", string(seed, "label"));
        item.addProperty("imageUrl", string(seed, "imageUrl"));
        item.addProperty("sourceType", "SBE");
        item.addProperty("displayType", displayType);
        item.addProperty("orderNumber", order);
        item.addProperty("providerSourceName", PROVIDER);
        JsonObject extData = new JsonObject();
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("imageType", "MOBILE");
        image.addProperty("bannerType", "BANNER_HERO".equals(displayType) ? "HERO" : "FEATURE");
        image.addProperty("imageUrl", string(seed, "imageUrl"));
        images.add(image);
        extData.add("images", images);
        extData.add("settings", seed.get("settings"));
        extData.addProperty("entitled", true);
        item.add("extData", extData);
        return item;
    }

    /** A service as a catalog item (tile). */
    private static JsonObject item(JsonObject catalog, JsonObject service, String displayType, int order, String login) {
        JsonObject profile = profile(catalog, service, login);
        JsonObject item = new JsonObject();
        item.addProperty("id", string(service, "id"));
        item.addProperty("externalId", string(service, "id"));
        item.addProperty("label", string(service, "name"));
        item.addProperty("imageUrl", string(service, "iconUrl"));
        item.addProperty("description", string(service, "description"));
        item.addProperty("sourceType", "SBE");
        item.addProperty("displayType", displayType);
        item.addProperty("orderNumber", order);
        item.addProperty("providerSourceName", PROVIDER);
        item.addProperty("tenantId", "000000000000001");
        JsonObject extData = new JsonObject();
        extData.add("entitled", service.get("entitled"));
        JsonObject price = service.getAsJsonObject("price");
        if (price != null) {
            for (String key : new String[]{"price", "currency", "paymentType", "paymentSchedule", "freeLabelText"}) {
                if (price.has(key)) {
                    extData.add(key, price.get(key));
                }
            }
        }
        extData.add("rating", profile.get("rating"));
        extData.add("ratingCount", profile.get("ratingCount"));
        for (String key : new String[]{"provisioningTime", "categories", "quantity", "externalWorkflow", "externalUrl"}) {
            if (service.has(key)) {
                extData.add(key, service.get(key));
            }
        }
        if (profile.getAsJsonArray("bundledServices").size() > 0) {
            extData.addProperty("templateType", "BUNDLE");
            extData.add("bundledServices", profile.get("bundledServices"));
        } else {
            extData.addProperty("templateType", "SERVICE");
        }
        item.add("extData", extData);
        return item;
    }

    /** A service's profile with its current rating and the user's favourite. */
    private static JsonObject profile(JsonObject catalog, JsonObject service, String login) {
        JsonObject profile = service.deepCopy();
        profile.remove("bundledServiceIds");
        double sum = 0;
        int count = 0;
        for (JsonElement element : catalog.getAsJsonArray("ratings")) {
            if (string(service, "id").equals(string(element.getAsJsonObject(), "serviceId"))) {
                sum += element.getAsJsonObject().get("rating").getAsDouble();
                count++;
            }
        }
        profile.addProperty("rating", count == 0 ? 0 : (float) (sum / count));
        profile.addProperty("ratingCount", count);
        JsonObject favorite = favoriteOf(catalog, string(service, "id"), login);
        if (favorite != null) {
            profile.addProperty("favoriteId", string(favorite, "id"));
        }
        // a service that is no bundle has an empty list of bundled services
        JsonArray bundled = new JsonArray();
        for (String id : strings(service.get("bundledServiceIds"))) {
            JsonObject child = service(catalog, id);
            if (child != null) {
                bundled.add(profile(catalog, child, login));
            }
        }
        profile.add("bundledServices", bundled);
        return profile;
    }

    private static JsonArray categories(JsonArray seed, String parentId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : seed) {
            JsonObject category = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", string(category, "id"));
            out.addProperty("name", string(category, "name"));
            out.addProperty("sourceType", "SBE");
            out.addProperty("providerSourceName", PROVIDER);
            out.addProperty("hasChildren", children(category).size() > 0);
            if (parentId != null) {
                out.addProperty("parentId", parentId);
            }
            result.add(out);
        }
        return result;
    }

    private static JsonArray children(JsonObject category) {
        return category.has("children") ? category.getAsJsonArray("children") : new JsonArray();
    }

    private static JsonObject findCategory(JsonArray categories, String id) {
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            if (id.equals(string(category, "id"))) {
                return category;
            }
            JsonObject found = findCategory(children(category), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collectServiceIds(JsonObject category, List<String> ids) {
        for (String id : strings(category.get("serviceIds"))) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        for (JsonElement child : children(category)) {
            collectServiceIds(child.getAsJsonObject(), ids);
        }
    }

    private static JsonObject page(String key, JsonArray entries) {
        JsonObject page = new JsonObject();
        page.addProperty("page", 0);
        page.addProperty("pageSize", entries.size());
        page.addProperty("total", entries.size());
        page.add(key, entries);
        return page;
    }

    private static JsonObject reviewFeedItem(JsonObject review) {
        JsonObject item = new JsonObject();
        String userName = string(review, "userName") != null ? string(review, "userName") : string(review, "userId");
        String[] names = String.valueOf(userName).split(" ", 2);
        item.addProperty("id", "FEED_" + string(review, "id"));
        item.addProperty("feedObjectType", "sbe_review");
        item.addProperty("elementId", string(review, "serviceId"));
        item.addProperty("createdById", string(review, "userId"));
        item.addProperty("createdByType", "user");
        item.addProperty("createdByFirstName", names[0]);
        item.addProperty("createdByLastName", names.length > 1 ? names[1] : "");
        item.addProperty("feedText", string(review, "content"));
        item.add("availableActions", new JsonArray());
        long time = review.has("createDate") ? review.get("createDate").getAsLong() : System.currentTimeMillis();
        item.addProperty("createDate", time);
        item.addProperty("modifiedDate", time);
        JsonObject data = new JsonObject();
        data.add("title", review.get("title"));
        data.add("content", review.get("content"));
        data.add("rating", review.has("rating") ? review.get("rating") : JsonNull.INSTANCE);
        // the app reads the feed data as JSON text
        item.addProperty("feedData", data.toString());
        return item;
    }

    private static boolean removeReview(JsonObject catalog, String id) {
        JsonObject review = find(catalog.getAsJsonArray("reviews"), "id", id);
        if (review == null) {
            return false;
        }
        catalog.getAsJsonArray("reviews").remove(review);
        JsonObject feedItem = find(catalog.getAsJsonArray("feedItems"), "id", "FEED_" + id);
        if (feedItem != null) {
            catalog.getAsJsonArray("feedItems").remove(feedItem);
        }
        return true;
    }

    private static JsonObject favoriteOf(JsonObject catalog, String serviceId, String login) {
        for (JsonElement element : catalog.getAsJsonArray("favorites")) {
            JsonObject favorite = element.getAsJsonObject();
            if (serviceId.equals(string(favorite, "externalId")) && (login == null || login.equals(string(favorite, "userId")))) {
                return favorite;
            }
        }
        return null;
    }

    private static List<String> favoriteIds(JsonObject catalog, String login) {
        List<String> ids = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("favorites")) {
            JsonObject favorite = element.getAsJsonObject();
            if (login == null || login.equals(string(favorite, "userId"))) {
                ids.add(string(favorite, "externalId"));
            }
        }
        return ids;
    }

    private static String newRequest(StubServer server, JsonObject catalog, String serviceId, String requestedFor,
                                     long quantity, String bundleRequestId) {
        String id = server.newId("REQ");
        JsonObject stored = new JsonObject();
        stored.addProperty("id", id);
        stored.addProperty("serviceId", serviceId);
        stored.addProperty("requestedFor", requestedFor);
        stored.addProperty("quantity", quantity);
        stored.addProperty("status", "DRAFT");
        if (bundleRequestId != null) {
            stored.addProperty("bundleRequestId", bundleRequestId);
        }
        stored.add("answers", new JsonObject());
        catalog.getAsJsonObject("requests").add(id, stored);
        return id;
    }

    /** Changes the quantity or the person of one request, or of every request of a bundle. */
    private static StubServer.Response alter(JsonObject catalog, StubServer.Request request, String requestId, String bundleRequestId) {
        JsonObject body = request.jsonObject();
        List<JsonObject> changed = new ArrayList<>();
        for (java.util.Map.Entry<String, JsonElement> entry : catalog.getAsJsonObject("requests").entrySet()) {
            JsonObject stored = entry.getValue().getAsJsonObject();
            if (entry.getKey().equals(requestId) || bundleRequestId != null && bundleRequestId.equals(string(stored, "bundleRequestId"))) {
                changed.add(stored);
            }
        }
        if (changed.isEmpty() || body == null) {
            return StubServer.Response.error(404, "NOT_FOUND", "No request");
        }
        for (JsonObject stored : changed) {
            JsonObject service = service(catalog, string(stored, "serviceId"));
            if (body.has("quantity") && !body.get("quantity").isJsonNull()) {
                long quantity = body.get("quantity").getAsLong();
                JsonObject limits = service.getAsJsonObject("quantity");
                if (limits != null && (quantity < limits.get("min").getAsLong() || quantity > limits.get("max").getAsLong())) {
                    return StubServer.Response.error(400, "QUANTITY_OUT_OF_RANGE", "The quantity is out of range");
                }
                stored.addProperty("quantity", quantity);
            }
            List<String> people = strings(body.get("requestedForLoginIds"));
            if (!people.isEmpty()) {
                stored.addProperty("requestedFor", people.get(0));
            }
        }
        return StubServer.Response.json(new JsonObject());
    }

    private static JsonObject questionnaireSeed(JsonObject catalog, JsonObject stored) {
        JsonObject questionnaires = catalog.getAsJsonObject("questionnaires");
        return questionnaires.has(string(stored, "serviceId")) ? questionnaires.getAsJsonObject(string(stored, "serviceId")) : null;
    }

    private static List<JsonObject> items(JsonObject catalog, JsonObject stored) {
        List<JsonObject> items = new ArrayList<>();
        JsonObject seed = questionnaireSeed(catalog, stored);
        if (seed != null) {
            for (JsonElement page : seed.getAsJsonArray("pages")) {
                for (JsonElement item : page.getAsJsonObject().getAsJsonArray("pageItems")) {
                    items.add(item.getAsJsonObject());
                }
            }
        }
        return items;
    }

    private static JsonObject question(JsonObject catalog, JsonObject stored, String questionId) {
        for (JsonObject item : items(catalog, stored)) {
            if (string(item, "id").equals(questionId)) {
                return item;
            }
        }
        return null;
    }

    private static boolean visible(JsonObject item, JsonObject stored) {
        JsonObject rule = item.getAsJsonObject("showWhen");
        if (rule == null) {
            return bool(item, "visible");
        }
        List<String> answers = strings(stored.getAsJsonObject("answers").get(string(rule, "questionId")));
        return answers.contains(string(rule, "answer"));
    }

    /** The request's questionnaire with its answers (saved, or else filled in from earlier requests). */
    private static JsonObject questionnaire(JsonObject catalog, JsonObject stored, List<JsonObject> prefill) {
        JsonObject seed = questionnaireSeed(catalog, stored);
        if (seed == null) {
            return null;
        }
        JsonObject questionnaire = seed.deepCopy();
        for (JsonElement page : questionnaire.getAsJsonArray("pages")) {
            for (JsonElement element : page.getAsJsonObject().getAsJsonArray("pageItems")) {
                JsonObject item = element.getAsJsonObject();
                JsonElement answers = stored.getAsJsonObject("answers").get(string(item, "id"));
                String source = "SAVED";
                if (answers == null) {
                    for (JsonObject other : prefill) {
                        if (other.getAsJsonObject("answers").has(string(item, "id"))) {
                            answers = other.getAsJsonObject("answers").get(string(item, "id"));
                            source = "PREFILLED";
                        }
                    }
                }
                if (answers != null) {
                    item.add("defaultAnswers", answers);
                    if (answers.getAsJsonArray().size() == 1) {
                        item.add("defaultAnswer", answers.getAsJsonArray().get(0));
                    }
                    item.addProperty("answerSource", source);
                }
                item.addProperty("visible", visible(item, stored));
                if ("LOOKUP".equals(string(item, "type")) && answers != null && answers.getAsJsonArray().size() > 0) {
                    // a look-up question shows its chosen option
                    for (JsonElement option : item.getAsJsonArray("lookupOptions")) {
                        if (answers.getAsJsonArray().get(0).getAsString().equals(string(option.getAsJsonObject(), "dataValue"))) {
                            JsonArray options = new JsonArray();
                            options.add(option);
                            item.add("options", options);
                        }
                    }
                }
                item.remove("lookupOptions");
                item.remove("showWhen");
            }
        }
        return questionnaire;
    }

    /** Null when every visible required question of the request has an answer. */
    private static String missingAnswer(JsonObject catalog, JsonObject stored) {
        for (JsonObject item : items(catalog, stored)) {
            List<String> answers = strings(stored.getAsJsonObject("answers").get(string(item, "id")));
            if (bool(item, "required") && visible(item, stored) && (answers.isEmpty() || answers.get(0).trim().isEmpty())) {
                return string(item, "label") + " needs an answer";
            }
        }
        return null;
    }

    /** A request of an order as the request details screen reads it. */
    private static JsonObject sbRequest(JsonObject catalog, JsonObject stored) {
        JsonObject service = service(catalog, string(stored, "serviceId"));
        JsonObject request = new JsonObject();
        request.addProperty("id", string(stored, "id"));
        request.addProperty("serviceId", string(stored, "serviceId"));
        request.addProperty("title", string(service, "name"));
        request.addProperty("description", string(service, "description"));
        request.addProperty("imageUrl", string(service, "iconUrl"));
        request.addProperty("providerSourceName", PROVIDER);
        request.addProperty("status", 1);
        request.addProperty("quantity", stored.get("quantity").getAsInt());
        request.addProperty("requestedByLoginId", string(stored, "requestedFor"));
        request.addProperty("requestedForLoginId", string(stored, "requestedFor"));
        request.addProperty("orderId", string(stored, "orderId"));
        long now = System.currentTimeMillis() / 1000L; // the app reads these in seconds
        request.addProperty("createDate", now);
        request.addProperty("modifiedDate", now);
        return request;
    }

    private static JsonObject dataSource(String name, JsonArray items) {
        JsonObject source = new JsonObject();
        source.addProperty("dataSourceName", name);
        source.addProperty("numMatch", String.valueOf(items.size()));
        source.addProperty("syncTime", System.currentTimeMillis());
        source.add("items", items);
        return source;
    }

    private static JsonObject cart(JsonObject catalog) {
        JsonObject cart = catalog.getAsJsonObject("cart").deepCopy();
        cart.addProperty("default", true);
        cart.addProperty("tenantId", "000000000000001");
        return cart;
    }

    /**
     * A My Stuff section; the list of sections shows the first "bucketSize" items of each (the
     * section on its own shows all), with the total count.
     */
    private static JsonObject myStuffSection(StubServer server, JsonObject catalog, JsonObject seed, String login, boolean bucket) {
        JsonObject section = new JsonObject();
        for (String key : new String[]{"id", "title", "sourceType", "collectingType"}) {
            section.add(key, seed.get(key));
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("items")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject service = service(catalog, string(entry, "serviceId"));
            if (service == null) {
                continue;
            }
            JsonObject item = item(catalog, service, "LIST", items.size(), login);
            item.add("status", entry.get("status"));
            item.addProperty("hasActions", entry.has("actions") && entry.getAsJsonArray("actions").size() > 0);
            JsonArray subCategories = new JsonArray();
            if (service.has("categories")) {
                for (JsonElement category : service.getAsJsonArray("categories")) {
                    JsonObject subCategory = new JsonObject();
                    subCategory.add("name", category.getAsJsonObject().get("name"));
                    subCategories.add(subCategory);
                }
            }
            item.add("subCategories", subCategories);
            items.add(item);
        }
        // the service health section: every service with its health; those the user follows carry
        // the subcategory "Following", the services tab's first filter
        if ("SA".equals(string(seed, "sourceType"))) {
            for (JsonElement element : server.state("requests").getAsJsonArray("services")) {
                items.add(healthItem(element.getAsJsonObject(), items.size()));
            }
        }
        // what the user ordered also belongs to their items
        if ("MY_ITEMS".equals(string(seed, "collectingType"))) {
            for (JsonElement element : catalog.getAsJsonArray("orders")) {
                JsonObject ordered = element.getAsJsonObject();
                JsonObject service = service(catalog, string(ordered, "serviceId"));
                if (service != null && (login == null || login.equals(string(ordered, "userId")))) {
                    JsonObject item = item(catalog, service, "LIST", items.size(), login);
                    JsonObject status = new JsonObject();
                    status.addProperty("message", "Requested");
                    status.addProperty("modifiedDate", System.currentTimeMillis());
                    status.addProperty("type", "INFO");
                    item.add("status", status);
                    item.add("subCategories", new JsonArray());
                    items.add(item);
                }
            }
        }
        String bucketSize = string(seed, "bucketSize") != null ? string(seed, "bucketSize") : "5";
        section.addProperty("bucketSize", bucketSize);
        section.addProperty("totalItemCount", items.size());
        JsonArray shown = new JsonArray();
        for (JsonElement item : items) {
            if (!bucket || shown.size() < Integer.parseInt(bucketSize)) {
                shown.add(item);
            }
        }
        section.add("items", shown);
        return section;
    }

    /**
     * A service (state "requests") as a service health item: its health (the status code as the
     * service profile reads it) is the item's status.
     */
    private static JsonObject healthItem(JsonObject service, int order) {
        String[] names = {"Available", "Degraded", "Maintenance", "Outage", "Information", "Unknown"};
        String[] types = {"SUCCESS", "WARNING", "WARNING", "CRITICAL", "INFO", "INFO"};
        int health = Math.min(service.get("status").getAsInt(), names.length - 1);
        JsonObject item = new JsonObject();
        item.addProperty("id", string(service, "id"));
        item.addProperty("externalId", string(service, "id"));
        item.addProperty("label", string(service, "name"));
        item.addProperty("description", string(service, "desc"));
        item.addProperty("sourceType", "SA");
        item.addProperty("displayType", "LIST");
        item.addProperty("orderNumber", order);
        JsonObject status = new JsonObject();
        status.addProperty("message", names[health]);
        status.addProperty("modifiedDate", service.get("modifiedDate").getAsLong() * 1000);
        status.addProperty("type", types[health]);
        item.add("status", status);
        JsonArray subCategories = new JsonArray();
        if (bool(service, "subscribed")) {
            JsonObject following = new JsonObject();
            following.addProperty("name", "Following");
            subCategories.add(following);
        }
        item.add("subCategories", subCategories);
        return item;
    }

    private static JsonObject myStuffEntry(JsonObject catalog, String serviceId) {
        for (JsonElement section : catalog.getAsJsonArray("myStuff")) {
            JsonObject entry = find(section.getAsJsonObject().getAsJsonArray("items"), "serviceId", serviceId);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    // ---- small helpers

    private static JsonObject service(JsonObject catalog, String id) {
        return id == null ? null : find(catalog.getAsJsonArray("services"), "id", id);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.isJsonObject() && value != null && value.equals(string(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean matches(JsonObject entry, String serviceId, String userId) {
        return (serviceId == null || serviceId.equals(string(entry, "serviceId")))
                && (userId == null || userId.equals(string(entry, "userId")));
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static boolean bool(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                values.add(element.isJsonNull() ? null : element.getAsString());
            }
        }
        return values;
    }

}
