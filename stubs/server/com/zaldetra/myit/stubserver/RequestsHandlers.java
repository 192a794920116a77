/*
 * Binds each search, update and route of the requests part to a handler that reads and writes one
 * shared JSON object, the server's "requests" state, so a request that is created, cancelled,
 * reopened or commented on here shows up in later searches during the same run. Writes build new
 * objects (requests, answers, activity logs, attachments, feed items) with ids from server.newId
 * and append them to that state's arrays, and most answers go out as deep copies wrapped in
 * dataSource or restResponse envelopes. The array helper adds an empty array to the state for a
 * missing key, so an absent seed section reads as empty instead of failing. A request made here
 * gets a feed item whose feedData string is rebuilt from the request after cancel and reopen.
 */
package com.zaldetra.myit.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server stand-in, part "requests": the endpoints of this part (see StubServer's header for the routing
 * API). Seed data: seed.json, key "requests" (server.state("requests")): the request catalog (categories
 * and their maps, request definitions with their questions, options, conditions and actions, settings),
 * the people a request can be made for (besides the server's users), the services ("actions": the ids of their serviceActions) and the
 * service requests with their answers, activity logs
 * (comments) and attachments; each request also has its item in "feedItems", which the feed and
 * timeline answers list.
 *
 * Answered: services (availability, their actions, subscribing), the catalog and definition searches, the request searches (all of the user's, by id), the
 * definition actions and query menus, people search for "on behalf of", create (multipart, with files),
 * quick request (multipart, with files), cancel, reopen, comment, attachment upload and download, a definition's picture.
 */
public final class RequestsHandlers {

    private static final int STATUS_SUBMITTED = 1000;
    private static final int STATUS_IN_PROGRESS = 5000;
    private static final int STATUS_CANCELLED = 8000;

    private RequestsHandlers() {
    }

    static void register(final StubServer server) {
        final JsonObject state = server.state("requests");

        // ---- the catalog: categories and where the definitions sit in them
        server.search("MYIT_ALL_CATEGORIES_AND_RELATIONSHIPS", request -> {
            JsonArray result = new JsonArray();
            result.add(dataSource("Category", array(state, "categories")));
            result.add(dataSource("CategoryHierarchyMap", array(state, "categoryHierarchyMaps")));
            result.add(dataSource("CategoryServiceRequestDefinitionMap", array(state, "categorySrdMaps")));
            return StubServer.Response.json(result);
        });
        server.search("MYIT_SRD_SETTINGS", request ->
                StubServer.Response.json(StubServer.restResponse(array(state, "srdSettings").deepCopy())));

        // ---- services (their availability) and the actions their profiles offer
        server.search("MYIT_MY_SERVICES", request -> {
            JsonArray items = new JsonArray();
            for (JsonElement service : array(state, "services")) {
                JsonObject item = service.getAsJsonObject().deepCopy();
                item.remove("actions");
                items.add(item);
            }
            return StubServer.Response.json(StubServer.restResponse(items));
        });
        server.search("MYIT_ALL_SERVICE_AVAILABILITY_ACTIONS", request ->
                StubServer.Response.json(StubServer.restResponse(array(state, "serviceActions").deepCopy())));
        // {"ServiceAvailability": {"id", "changes": {"subscribed", "notificationSetting"}}}
        server.update("ServiceAvailability", request -> {
            JsonObject update = request.jsonObject().getAsJsonObject("ServiceAvailability");
            JsonObject service = find(array(state, "services"), "id", string(update, "id"));
            if (service == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No service " + string(update, "id"));
            }
            JsonObject changes = update.getAsJsonObject("changes");
            if (changes != null && changes.has("subscribed")) {
                service.addProperty("subscribed", changes.get("subscribed").getAsInt() == 1);
            }
            if (changes != null && changes.has("notificationSetting")) {
                service.add("notificationSetting", changes.get("notificationSetting"));
            }
            long now = System.currentTimeMillis() / 1000;
            service.addProperty("modifiedDate", now);
            JsonObject item = new JsonObject();
            item.addProperty("id", string(service, "id"));
            item.addProperty("subscribed", service.get("subscribed").getAsBoolean() ? 1 : 0);
            item.add("notificationSetting", service.get("notificationSetting"));
            item.addProperty("getTime", now);
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject response = new JsonObject();
            response.add("ServiceAvailability", items);
            return StubServer.Response.json(response);
        });

        // ---- definitions: all of them, or one by id, always with every section (the app keeps
        // one response object per kind and reads each section from it)
        server.search("MYIT_ALL_SRDS_AND_QUESTIONS", request -> StubServer.Response.json(definitions(state, null)));
        server.search("MYIT_SRD_AND_QUESTIONS", request -> StubServer.Response.json(definitions(state, request.queryParameter("srdId"))));

        // ---- a definition's picture (the details header): a small square of the definition's colour
        server.route("GET", "dwp/rest/v2/image/srd/{providerSourceName}/{srdId}", request -> {
            JsonObject srd = find(array(state, "srds"), "id", request.var("srdId"));
            if (srd == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No request definition " + request.var("srdId"));
            }
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(new java.awt.Color(string(srd, "id").hashCode() & 0xFFFFFF));
            graphics.fillRect(0, 0, 8, 8);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return StubServer.Response.bytes(200, png.toByteArray(), "image/png");
        });

        // ---- a definition's action: fills the questions its seed names, from the request's
        // customer or from another answer of the request
        server.route("POST", "dwp/rest/v2/service_request_definition/{providerSourceName}/{srdId}/action/{id}", request -> {
            JsonObject action = find(array(state, "actions"), "id", request.var("id"));
            if (action == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No action " + request.var("id"));
            }
            JsonObject body = request.jsonObject();
            JsonObject customer = person(server, string(body, "customer"));
            JsonArray answers = body != null && body.has("ServiceRequestAnswer") ? body.getAsJsonArray("ServiceRequestAnswer") : new JsonArray();
            JsonArray items = new JsonArray();
            for (JsonElement element : array(action, "fill")) {
                JsonObject fill = element.getAsJsonObject();
                String value = fill.has("value") ? string(fill, "value")
                        : fill.has("customerField") ? string(customer, string(fill, "customerField"))
                        : string(find(answers, "questionId", string(fill, "answerOf")), "value");
                JsonObject item = new JsonObject();
                item.addProperty("questionId", string(fill, "questionId"));
                item.addProperty("value", value);
                item.addProperty("displayValue", value);
                items.add(item);
            }
            return StubServer.Response.json(StubServer.restResponse(items));
        });

        // ---- a query menu: the question's options, narrowed by the answers the app sends
        server.route("GET", "dwp/rest/v2/service_request_definition/{providerSourceName}/{srdId}/query_menu/{questionId}", request -> {
            JsonArray items = new JsonArray();
            for (JsonElement element : array(state, "questionChoiceOptions")) {
                JsonObject option = element.getAsJsonObject();
                String filter = string(option, "filter");
                if (request.var("questionId").equals(string(option, "questionId"))
                        && (filter == null || request.query.toString().contains(filter))) {
                    items.add(option.deepCopy());
                }
            }
            return StubServer.Response.json(StubServer.restResponse(items));
        });

        // ---- people a request can be made for
        server.search("OBO_PERSON_SEARCH", request -> {
            String text = request.queryParameter("searchText");
            JsonArray items = new JsonArray();
            for (JsonElement element : people(server)) {
                JsonObject person = element.getAsJsonObject();
                String name = (string(person, "firstName") + " " + string(person, "lastName") + " " + string(person, "userId")).toLowerCase(Locale.US);
                if (text == null || name.contains(text.toLowerCase(Locale.US))) {
                    items.add(person);
                }
            }
            return StubServer.Response.json(StubServer.restResponse(items));
        });

        // ---- requests: the user's own (by or for), or one by id / request id
        server.search("MYIT_ALL_SRS_WITH_ANSWERS_AND_ACTIVITY_LOGS", request -> {
            String login = request.queryParameter("requestedByLoginId");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : array(state, "serviceRequests")) {
                JsonObject sr = FeedHandlers.forUser(element.getAsJsonObject(), request.login());
                if (login != null && (login.equalsIgnoreCase(string(sr, "requestedByLoginId"))
                        || login.equalsIgnoreCase(string(sr, "requestedForLoginId")))) {
                    found.add(sr);
                }
            }
            return StubServer.Response.json(requests(state, found));
        });
        StubServer.Handler byId = request -> {
            String id = request.queryParameter("id");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : array(state, "serviceRequests")) {
                JsonObject sr = FeedHandlers.forUser(element.getAsJsonObject(), request.login());
                if (id != null && (id.equals(string(sr, "id")) || id.equals(string(sr, "requestId")))) {
                    found.add(sr);
                }
            }
            return StubServer.Response.json(requests(state, found));
        };
        server.search("MYIT_SR_BY_ID", byId);
        server.search("MYIT_SR_BY_REQUEST_ID", byId);

        // ---- create: the multipart's "request" part plus its files
        server.route("POST", "dwp/rest/v2/service_request/create", request -> {
            List<StubServer.Part> files = new ArrayList<>();
            JsonObject body = requestPart(request, files);
            JsonObject in = body == null ? null : body.getAsJsonObject("ServiceRequest");
            JsonObject srd = in == null ? null : find(array(state, "srds"), "id", string(in, "srdId"));
            if (srd == null) {
                return StubServer.Response.error(400, "INVALID_REQUEST", "Unknown request definition");
            }
            String login = request.login() != null ? request.login() : string(in, "requestedByLoginId");
            long now = System.currentTimeMillis() / 1000;
            JsonObject sr = newRequest(server, state, srd, in, login, now);
            String id = string(sr, "id");

            JsonArray answers = new JsonArray();
            for (JsonElement element : array(body, "ServiceRequestAnswer")) {
                JsonObject answerIn = element.getAsJsonObject();
                JsonObject question = question(state, string(answerIn, "questionId"));
                JsonObject answer = new JsonObject();
                answer.addProperty("id", server.newId("SRA"));
                answer.addProperty("srId", id);
                answer.addProperty("questionId", string(answerIn, "questionId"));
                answer.addProperty("questionText", string(question, "label"));
                answer.addProperty("format", question != null && question.has("format") ? question.get("format").getAsInt() : 0);
                answer.addProperty("order", answerIn.has("order") ? answerIn.get("order").getAsInt() : 0);
                answer.addProperty("value", string(answerIn, "value"));
                answer.addProperty("displayValue", displayValue(state, question, string(answerIn, "value")));
                answer.addProperty("isHidden", false);
                answer.addProperty("isConfidential", answerIn.has("isConfidential") && answerIn.get("isConfidential").getAsBoolean());
                array(state, "answers").add(answer);
                answers.add(answer);
            }
            JsonArray logs = new JsonArray();
            JsonArray attachments = new JsonArray();
            if (!files.isEmpty()) {
                JsonObject log = addLog(server, state, id, login, "Attachments", now);
                for (StubServer.Part file : files) {
                    attachments.add(addAttachment(server, state, log, file.filename, file.contentType, file.bytes));
                }
                logs.add(log);
            }
            addFeedItem(server, state, sr);

            JsonObject response = new JsonObject();
            response.add("ServiceRequest", sr.deepCopy());
            response.add("ServiceRequestActivityLog", logs.deepCopy());
            response.add("ServiceRequestActivityLogAttachment", attachments.deepCopy());
            response.add("ServiceRequestAnswer", answers.deepCopy());
            return StubServer.Response.json(response);
        });

        // ---- a quick request: the multipart's "request" part ({"text", "type"}) plus its files; a
        // request of the settings' default definition for its type, summed up by its text
        server.route("POST", "dwp/rest/v2/quick_request", request -> {
            List<StubServer.Part> files = new ArrayList<>();
            JsonObject in = requestPart(request, files);
            JsonObject settings = array(state, "srdSettings").size() == 0 ? null : array(state, "srdSettings").get(0).getAsJsonObject();
            JsonObject srd = in == null ? null : find(array(state, "srds"), "id",
                    string(settings, "incident".equals(string(in, "type")) ? "defaultIncidentSRDId" : "defaultRequestSRDId"));
            if (srd == null) {
                return StubServer.Response.error(400, "INVALID_REQUEST", "No default request definition");
            }
            long now = System.currentTimeMillis() / 1000;
            JsonObject sr = newRequest(server, state, srd, new JsonObject(), request.login(), now);
            sr.addProperty("summary", string(in, "text"));
            if (!files.isEmpty()) {
                JsonObject log = addLog(server, state, string(sr, "id"), request.login(), "Attachments", now);
                for (StubServer.Part file : files) {
                    addAttachment(server, state, log, file.filename, file.contentType, file.bytes);
                }
            }
            addFeedItem(server, state, sr);

            JsonObject response = new JsonObject();
            response.add("ServiceRequest", sr.deepCopy());
            return StubServer.Response.json(response);
        });

        // ---- cancel: {"ServiceRequest": {"providerSourceName", "id", "changes": {"cancel": true}}}
        server.update("ServiceRequest", request -> {
            JsonObject update = request.jsonObject().getAsJsonObject("ServiceRequest");
            JsonObject sr = find(array(state, "serviceRequests"), "id", string(update, "id"));
            if (sr == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No request " + string(update, "id"));
            }
            if (sr.get("status").getAsInt() >= 6000) {
                JsonObject error = new JsonObject();
                error.addProperty("errorCode", 1013);
                error.addProperty("defaultMessage", "The request can no longer be cancelled");
                return StubServer.Response.json(400, error);
            }
            sr.addProperty("cancel", true);
            sr.addProperty("status", STATUS_CANCELLED);
            sr.addProperty("modifiedDate", System.currentTimeMillis() / 1000);
            updateFeedItem(state, sr);
            JsonObject item = new JsonObject();
            item.addProperty("id", string(sr, "id"));
            item.add("createDate", sr.get("createDate"));
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject response = new JsonObject();
            response.add("ServiceRequest", items);
            return StubServer.Response.json(response);
        });

        // ---- reopen a completed request; the reason becomes a comment
        server.route("POST", "dwp/rest/v2/service_request/{providerSourceName}/{id}/reopen", request -> {
            JsonObject sr = find(array(state, "serviceRequests"), "id", request.var("id"));
            if (sr == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No request " + request.var("id"));
            }
            JsonObject response = new JsonObject();
            if (sr.get("status").getAsInt() != 6000) {
                response.addProperty("errorCode", 1017);
                response.addProperty("defaultMessage", "Only a completed request can be reopened");
                return StubServer.Response.json(response);
            }
            long now = System.currentTimeMillis() / 1000;
            sr.addProperty("status", STATUS_IN_PROGRESS);
            sr.addProperty("modifiedDate", now);
            String reason = string(request.jsonObject(), "reason");
            if (reason != null && !reason.isEmpty()) {
                addLog(server, state, string(sr, "id"), request.login(), reason, now);
            }
            updateFeedItem(state, sr);
            return StubServer.Response.json(response);
        });

        // ---- a comment on a request
        server.route("POST", "dwp/rest/ServiceRequestActivityLog/create", request -> {
            JsonObject in = request.jsonObject().getAsJsonObject("ServiceRequestActivityLog");
            JsonObject sr = find(array(state, "serviceRequests"), "id", string(in, "srId"));
            if (sr == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No request " + string(in, "srId"));
            }
            JsonObject log = addLog(server, state, string(sr, "id"), request.login(), string(in, "notes"), System.currentTimeMillis() / 1000);
            JsonObject response = new JsonObject();
            response.add("ServiceRequestActivityLog", log.deepCopy());
            return StubServer.Response.json(response);
        });

        // ---- a file for a request: a new activity log carrying it
        server.route("POST", "dwp/rest/ServiceRequestActivityLog/{id}/putfile/raw", request -> {
            JsonObject sr = find(array(state, "serviceRequests"), "id", request.var("id"));
            if (sr == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No request " + request.var("id"));
            }
            String notes = request.query("notes");
            JsonObject log = addLog(server, state, string(sr, "id"), request.login(),
                    notes == null || notes.isEmpty() ? request.query("filename") : notes, System.currentTimeMillis() / 1000);
            addAttachment(server, state, log, request.query("filename"), request.header("content-type"), request.bytes());
            return StubServer.Response.status(200);
        });
        server.route("GET", "dwp/rest/v2/service_request/activity_log/{providerSourceName}/{logId}/file/{attachmentId}", request -> {
            JsonObject attachment = find(array(state, "attachments"), "id", request.var("attachmentId"));
            if (attachment == null || !request.var("logId").equals(string(attachment, "activityLogId"))) {
                return StubServer.Response.error(404, "NOT_FOUND", "No attachment " + request.var("attachmentId"));
            }
            String content = string(attachment, "content");
            return StubServer.Response.bytes(200, java.util.Base64.getDecoder().decode(content == null ? "" : content),
                    string(attachment, "attachmentContentType"))
                    .header("Content-Disposition", "attachment; filename=\"" + string(attachment, "attachmentName") + "\"");
        });
    }

    // ---- a new request

    /** The multipart's "request" part (null if there is none); its files go to files. */
    private static JsonObject requestPart(StubServer.Request request, List<StubServer.Part> files) {
        JsonObject body = null;
        for (StubServer.Part part : request.parts()) {
            if ("request".equals(part.name)) {
                body = new JsonParser().parse(part.text()).getAsJsonObject();
            } else if (part.filename != null) {
                files.add(part);
            }
        }
        return body;
    }

    /** A new submitted request of the definition, by the login, from what the app sent (in), listed in the state. */
    private static JsonObject newRequest(StubServer server, JsonObject state, JsonObject srd, JsonObject in, String login, long now) {
        String forLogin = string(in, "requestedForLoginId") != null ? string(in, "requestedForLoginId") : login;
        String id = server.newId("SR");
        JsonObject sr = new JsonObject();
        sr.addProperty("id", id);
        sr.addProperty("requestId", "REQ" + id.substring(2));
        sr.addProperty("srdId", string(srd, "id"));
        sr.addProperty("summary", string(srd, "title"));
        sr.addProperty("srdDescription", string(srd, "desc"));
        sr.addProperty("providerSourceName", string(srd, "providerSourceName"));
        sr.addProperty("status", STATUS_SUBMITTED);
        sr.addProperty("cancel", false);
        sr.addProperty("createDate", now);
        sr.addProperty("modifiedDate", now);
        sr.addProperty("tempCreateId", string(in, "tempCreateId"));
        sr.addProperty("quantity", in.has("quantity") ? in.get("quantity").getAsInt() : 1);
        sr.addProperty("turnaroundTime", srd.has("turnaroundTime") ? srd.get("turnaroundTime").getAsInt() : 0);
        sr.addProperty("turnaroundTimeUnits", srd.has("turnaroundTimeUnits") ? srd.get("turnaroundTimeUnits").getAsInt() : 0);
        sr.addProperty("requestedByLoginId", login);
        sr.addProperty("requestedForLoginId", forLogin);
        JsonObject by = person(server, login);
        JsonObject person = person(server, forLogin);
        sr.addProperty("requestedByFirstName", string(by, "firstName"));
        sr.addProperty("requestedByLastName", string(by, "lastName"));
        sr.addProperty("requestedForFirstName", string(person, "firstName"));
        sr.addProperty("requestedForLastName", string(person, "lastName"));
        sr.addProperty("requestedForEmail", in.has("requestedForEmail") ? string(in, "requestedForEmail") : string(person, "email"));
        sr.addProperty("requestedForPhone", in.has("requestedForPhone") ? string(in, "requestedForPhone") : string(person, "phone"));
        array(state, "serviceRequests").add(sr);
        return sr;
    }

    // ---- answers

    private static JsonArray definitions(JsonObject state, String srdId) {
        JsonArray result = new JsonArray();
        result.add(dataSource("ServiceRequestDefinition", filter(array(state, "srds"), "id", srdId)));
        result.add(dataSource("ServiceRequestDefinitionQuestionMap", filter(array(state, "questionMaps"), "serviceRequestDefinitionId", srdId)));
        JsonArray maps = filter(array(state, "questionMaps"), "serviceRequestDefinitionId", srdId);
        result.add(dataSource("ServiceRequestDefinitionQuestionText", questionsOf(array(state, "questionTexts"), maps, srdId)));
        result.add(dataSource("ServiceRequestDefinitionQuestionNumber", questionsOf(array(state, "questionNumbers"), maps, srdId)));
        result.add(dataSource("ServiceRequestDefinitionQuestionChoice", questionsOf(array(state, "questionChoices"), maps, srdId)));
        result.add(dataSource("ServiceRequestDefinitionQuestionDate", questionsOf(array(state, "questionDates"), maps, srdId)));
        JsonArray options = new JsonArray();
        for (JsonElement element : array(state, "questionChoiceOptions")) {
            if (srdId == null || find(maps, "questionId", string(element.getAsJsonObject(), "questionId")) != null) {
                JsonObject option = element.getAsJsonObject().deepCopy();
                option.remove("filter");
                options.add(option);
            }
        }
        result.add(dataSource("ServiceRequestDefinitionQuestionChoiceOption", options));
        result.add(dataSource("ServiceRequestDefinitionQuestionConditionMap", filter(array(state, "questionConditionMaps"), "serviceRequestDefinitionId", srdId)));
        JsonArray actions = filter(array(state, "actions"), "serviceRequestDefinitionId", srdId);
        for (JsonElement action : actions) {
            action.getAsJsonObject().remove("fill");
        }
        result.add(dataSource("ServiceRequestDefinitionActions", actions));
        return result;
    }

    private static JsonArray questionsOf(JsonArray questions, JsonArray maps, String srdId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : questions) {
            if (srdId == null || find(maps, "questionId", string(element.getAsJsonObject(), "id")) != null) {
                result.add(element.deepCopy());
            }
        }
        return result;
    }

    private static JsonArray requests(JsonObject state, List<JsonObject> found) {
        JsonArray requests = new JsonArray();
        JsonArray answers = new JsonArray();
        JsonArray logs = new JsonArray();
        JsonArray attachments = new JsonArray();
        for (JsonObject sr : found) {
            requests.add(sr.deepCopy());
            answers.addAll(filter(array(state, "answers"), "srId", string(sr, "id")));
            JsonArray srLogs = filter(array(state, "activityLogs"), "srId", string(sr, "id"));
            logs.addAll(srLogs);
            for (JsonElement log : srLogs) {
                for (JsonElement attachment : filter(array(state, "attachments"), "activityLogId", string(log.getAsJsonObject(), "id"))) {
                    attachment.getAsJsonObject().remove("content");
                    attachments.add(attachment);
                }
            }
        }
        JsonArray result = new JsonArray();
        result.add(dataSource("ServiceRequest", requests));
        result.add(dataSource("ServiceRequestActivityLog", logs));
        result.add(dataSource("ServiceRequestActivityLogAttachment", attachments));
        result.add(dataSource("ServiceRequestAnswer", answers));
        return result;
    }

    /**
     * What the app shows for a value: an option's label, a date in words, or the value itself.
     */
    private static String displayValue(JsonObject state, JsonObject question, String value) {
        if (question == null || value == null || !question.has("format")) {
            return value;
        }
        int format = question.get("format").getAsInt();
        if (format == 7 || format == 8 || format == 9) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format == 7 ? "yyyy-MM-dd HH:mm" : format == 8 ? "yyyy-MM-dd" : "HH:mm", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return dateFormat.format(new Date(Long.parseLong(value) * 1000));
            } catch (NumberFormatException e) {
                return value;
            }
        }
        List<String> labels = new ArrayList<>();
        for (String part : value.split(";")) {
            JsonObject option = null;
            for (JsonElement element : array(state, "questionChoiceOptions")) {
                JsonObject candidate = element.getAsJsonObject();
                if (string(question, "id").equals(string(candidate, "questionId")) && part.equals(string(candidate, "value"))) {
                    option = candidate;
                }
            }
            labels.add(option != null ? string(option, "label") : part);
        }
        return String.join(", ", labels);
    }

    /** The person with the login, from this part's people or the server's users. */
    private static JsonObject person(StubServer server, String login) {
        for (JsonElement element : people(server)) {
            if (login != null && login.equalsIgnoreCase(string(element.getAsJsonObject(), "userId"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The people a request can be made for: this part's people and the server's users. */
    private static JsonArray people(StubServer server) {
        JsonArray people = array(server.state("requests"), "people").deepCopy();
        for (JsonElement element : array(server.state("core"), "users")) {
            JsonObject user = element.getAsJsonObject();
            JsonObject person = new JsonObject();
            person.addProperty("userId", string(user, "login"));
            person.addProperty("firstName", string(user, "firstName"));
            person.addProperty("lastName", string(user, "lastName"));
            person.addProperty("email", string(user, "email"));
            person.addProperty("phone", string(user, "phone"));
            people.add(person);
        }
        return people;
    }

    private static JsonObject question(JsonObject state, String id) {
        for (String kind : new String[]{"questionTexts", "questionNumbers", "questionChoices", "questionDates"}) {
            JsonObject question = find(array(state, kind), "id", id);
            if (question != null) {
                return question;
            }
        }
        return null;
    }

    private static JsonObject addLog(StubServer server, JsonObject state, String srId, String login, String notes, long time) {
        JsonObject person = person(server, login);
        JsonObject log = new JsonObject();
        log.addProperty("id", server.newId("SRL"));
        log.addProperty("srId", srId);
        log.addProperty("notes", notes);
        log.addProperty("summary", notes != null && notes.length() > 100 ? notes.substring(0, 99) : notes);
        log.addProperty("submitter", login);
        log.addProperty("submitterFirstName", string(person, "firstName"));
        log.addProperty("submitterLastName", string(person, "lastName"));
        log.addProperty("viewAccess", 1);
        log.addProperty("workInfoType", "Customer Communication");
        log.addProperty("createDate", time);
        log.addProperty("modifiedDate", time);
        array(state, "activityLogs").add(log);
        return log;
    }

    private static JsonObject addAttachment(StubServer server, JsonObject state, JsonObject log, String name, String contentType, byte[] bytes) {
        JsonObject attachment = new JsonObject();
        attachment.addProperty("id", server.newId("SRT"));
        attachment.addProperty("activityLogId", string(log, "id"));
        attachment.addProperty("attachmentName", name);
        attachment.addProperty("attachmentContentType", contentType == null ? "application/octet-stream" : contentType);
        attachment.addProperty("attachmentSize", bytes.length);
        attachment.addProperty("content", java.util.Base64.getEncoder().encodeToString(bytes));
        array(state, "attachments").add(attachment);
        log.addProperty("attachment", string(attachment, "id"));
        log.addProperty("attachmentName", name);
        log.addProperty("attachmentContentType", string(attachment, "attachmentContentType"));
        log.addProperty("attachmentSize", bytes.length);
        JsonObject copy = attachment.deepCopy();
        copy.remove("content");
        return copy;
    }

    // ---- the request's item in the feed and the timelines

    private static void addFeedItem(StubServer server, JsonObject state, JsonObject sr) {
        long now = System.currentTimeMillis();
        JsonObject item = new JsonObject();
        item.addProperty("id", server.newId("FI"));
        item.addProperty("feedObjectType", "request");
        item.add("availableActions", new JsonArray());
        item.addProperty("feedData", feedData(sr));
        item.addProperty("createDate", now);
        item.addProperty("modifiedDate", now);
        item.addProperty("createdById", string(sr, "requestedByLoginId"));
        item.addProperty("createdByFirstName", string(sr, "requestedByFirstName"));
        item.addProperty("createdByLastName", string(sr, "requestedByLastName"));
        item.addProperty("createdByType", "user");
        item.addProperty("elementId", string(sr, "requestedForLoginId"));
        array(state, "feedItems").add(item);
    }

    private static void updateFeedItem(JsonObject state, JsonObject sr) {
        for (JsonElement element : array(state, "feedItems")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject data = new JsonParser().parse(string(item, "feedData")).getAsJsonObject();
            if (string(sr, "id").equals(string(data, "feedId"))) {
                item.addProperty("feedData", feedData(sr));
                item.addProperty("modifiedDate", System.currentTimeMillis());
            }
        }
    }

    /** The request as the app's feed reads it (TimelineRequestVO). */
    private static String feedData(JsonObject sr) {
        JsonObject feedData = new JsonObject();
        feedData.addProperty("feedId", string(sr, "id"));
        feedData.addProperty("requestId", string(sr, "requestId"));
        feedData.addProperty("displayId", string(sr, "requestId"));
        feedData.addProperty("title", string(sr, "summary"));
        feedData.addProperty("srdId", string(sr, "srdId"));
        feedData.addProperty("srdDescription", string(sr, "srdDescription"));
        feedData.addProperty("providerSourceName", string(sr, "providerSourceName"));
        feedData.add("status", sr.get("status"));
        feedData.add("quantity", sr.get("quantity"));
        feedData.add("turnaroundTime", sr.get("turnaroundTime"));
        feedData.add("turnaroundTimeUnits", sr.get("turnaroundTimeUnits"));
        feedData.addProperty("createDate", sr.get("createDate").getAsLong() * 1000);
        return feedData.toString();
    }

    // ---- JSON helpers

    private static JsonObject dataSource(String name, JsonArray items) {
        JsonObject source = new JsonObject();
        source.addProperty("dataSourceName", name);
        source.addProperty("numMatch", String.valueOf(items.size()));
        source.addProperty("syncTime", System.currentTimeMillis());
        source.add("items", items);
        return source;
    }

    /** The object's array member, created empty when missing. */
    private static JsonArray array(JsonObject object, String name) {
        if (object == null) {
            return new JsonArray();
        }
        if (!object.has(name) || !object.get(name).isJsonArray()) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    /** Copies of the items whose field equals value; all of them for a null value. */
    private static JsonArray filter(JsonArray items, String field, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement element : items) {
            if (value == null || value.equals(string(element.getAsJsonObject(), field))) {
                result.add(element.deepCopy());
            }
        }
        return result;
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : items) {
            if (element.isJsonObject() && value.equals(string(element.getAsJsonObject(), field))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String field) {
        if (object == null || field == null || !object.has(field) || object.get(field).isJsonNull()) {
            return null;
        }
        JsonElement value = object.get(field);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
