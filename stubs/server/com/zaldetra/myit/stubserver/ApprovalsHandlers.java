/*
 * Registers handlers on the StubServer that read and change the JSON state kept under "approvals",
 * first adding any missing "approvals", "changes", "alternates" or "supportedStatuses" array so
 * the later lookups find one. Handlers that read an approval pass it through FeedHandlers.forUser
 * with the request's login, while the decision update writes status, modifiedDate and each step's
 * signature into the stored approval itself, so later reads and stream items show the decision. A
 * decision is refused with a wrong password, with no password when the approval requires one and
 * core "loginType" is not "2", and for a rejection without justification when one is required. The
 * static helpers give FeedHandlers one stream item per approval, and one notification per pending
 * or held approval not yet dismissed, turning the stored second dates into milliseconds.
 */
package com.zaldetra.myit.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Server stand-in, part "approvals": approvals of service requests, changes and catalog requests,
 * the decisions on them (approve, reject, hold, with or without the user's password), their
 * approvers and comments, changes, and the user's approval delegations (see StubServer's header
 * for the routing API). Seed data: seed.json, key "approvals" (server.state("approvals")):
 * "approvals" (each {"feedId", "notificationId", "commentCount", "approval": the approval as the
 * app's ActivityFeedApproval reads it, dates in seconds, "actionDate" the date it is due by, "@me"
 * for the logged-in user}), "changes" (as the app's ChangeRequest reads them), "alternates"
 * (delegations), "supportedStatuses". The sign-in service's check before a decision is a page here.
 *
 * FeedHandlers shows the approvals in the activity stream, its notifications and the timelines.
 */
public final class ApprovalsHandlers {

    private ApprovalsHandlers() {
    }

    static void register(final StubServer server) {
        final JsonObject state = server.state("approvals");
        for (String key : Arrays.asList("approvals", "changes", "alternates", "supportedStatuses")) {
            if (!state.has(key)) {
                state.add(key, new JsonArray());
            }
        }

        server.route("GET", "dwp/rest/v2/approvals/supported_statuses", request ->
                StubServer.Response.json(state.getAsJsonArray("supportedStatuses")));

        // one approval, as the details screen loads it
        server.route("GET", "dwp/rest/v2/approvals/activity_stream/by_id/{providerSourceName}/{id}", request -> {
            JsonObject entry = entry(server, request.var("id"));
            if (entry == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No approval " + request.var("id"));
            }
            JsonObject approval = approval(entry, request.login());
            JsonObject data = new JsonObject();
            data.add("feedId", entry.get("feedId"));
            data.addProperty("feedData", approval.toString());
            data.add("commentCount", entry.get("commentCount"));
            data.addProperty("attachmentCount", 0);
            data.add("comments", new JsonArray());
            data.addProperty("createDate", approval.get("createDate").getAsLong());
            data.addProperty("modifiedDate", approval.get("modifiedDate").getAsLong());
            return StubServer.Response.json(data);
        });

        // the approval steps of a service request or of a catalog request
        server.route("GET", "dwp/rest/v2/service_request/{providerSourceName}/{requestId}/approval", request ->
                StubServer.Response.json(detailsOfSource(server, request.var("requestId"), request.login())));
        server.route("GET", "dwp/rest/v2/sbe/services/requests/{requestId}/approval", request ->
                StubServer.Response.json(detailsOfSource(server, request.var("requestId"), request.login())));

        // the approvers of the user's approvals (kept by the app for ApproverActivity)
        server.search("MYIT_APPROVERS_FOR_MY_DETAILS", request -> {
            JsonArray approvers = new JsonArray();
            for (JsonElement element : state.getAsJsonArray("approvals")) {
                JsonObject approval = approval(element.getAsJsonObject(), request.login());
                for (JsonElement step : approval.getAsJsonArray("approvalDetails")) {
                    JsonObject signature = step.getAsJsonObject().getAsJsonObject("signature");
                    for (JsonElement approver : signature.getAsJsonArray("approvers")) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", approval.get("id").getAsString() + "-" + approver.getAsJsonObject().get("loginId").getAsString());
                        row.add("detailId", approval.get("id"));
                        row.add("name", approver.getAsJsonObject().get("fullName"));
                        row.add("status", signature.get("status"));
                        row.add("justification", signature.get("justification"));
                        row.add("createDate", approval.get("createDate"));
                        row.add("modifiedDate", approval.get("modifiedDate"));
                        approvers.add(row);
                    }
                }
            }
            return StubServer.Response.json(StubServer.restResponse(approvers));
        });

        // approve, reject, hold: {"Approval": {"id", "changes": {"status", "justification"}, "password"}}
        server.update("Approval", request -> {
            JsonObject update = request.jsonObject().getAsJsonObject("Approval");
            JsonObject entry = entry(server, FeedHandlers.string(update, "id"));
            JsonObject changes = update.getAsJsonObject("changes");
            if (entry == null || changes == null || FeedHandlers.string(changes, "status") == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "No such approval or no status");
            }
            JsonObject approval = entry.getAsJsonObject("approval");
            String password = FeedHandlers.string(update, "password");
            if (password != null && !CoreUsers.passwordMatches(server, request.login(), password)) {
                return StubServer.Response.error(401, "UNAUTHORIZED", "Wrong password");
            }
            // on the sign-in service (core "loginType" "2") the check is its sign-in page (sso-reauth), not a password
            if (password == null && approval.get("passwordRequired").getAsBoolean()
                    && !"2".equals(FeedHandlers.string(server.state("core"), "loginType"))) {
                return StubServer.Response.error(403, "FORBIDDEN", "This approval needs the password");
            }
            String status = FeedHandlers.string(changes, "status");
            String justification = FeedHandlers.string(changes, "justification");
            if ("rejected".equals(status) && approval.get("rejectRequiresJustification").getAsBoolean()
                    && (justification == null || justification.trim().isEmpty())) {
                return StubServer.Response.error(400, "BAD_REQUEST", "A rejection needs a justification");
            }
            long now = request.time() / 1000L;
            approval.addProperty("status", status);
            approval.addProperty("modifiedDate", now);
            for (JsonElement step : approval.getAsJsonArray("approvalDetails")) {
                JsonObject signature = step.getAsJsonObject().getAsJsonObject("signature");
                step.getAsJsonObject().addProperty("status", status);
                signature.addProperty("status", status);
                signature.addProperty("justification", justification);
            }
            JsonObject answer = new JsonObject();
            answer.add("id", approval.get("id"));
            answer.addProperty("status", status);
            answer.addProperty("justification", justification);
            answer.add("providerSourceName", approval.get("providerSourceName"));
            JsonObject body = new JsonObject();
            body.add("Approval", answer);
            return StubServer.Response.json(body);
        });

        // a comment on an approval
        server.route("POST", "dwp/rest/v2/approvals/{providerSourceName}/{approvalId}/activity_log", request -> {
            JsonObject entry = entry(server, request.var("approvalId"));
            JsonObject log = request.jsonObject();
            if (entry == null || log == null || FeedHandlers.string(log, "notes") == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "No such approval or no comment");
            }
            log.addProperty("id", server.newId("LOG"));
            log.addProperty("submitter", request.login());
            log.addProperty("createDate", request.time());
            entry.addProperty("commentCount", entry.get("commentCount").getAsInt() + 1);
            if (!entry.has("comments")) {
                entry.add("comments", new JsonArray());
            }
            entry.getAsJsonArray("comments").add(log);
            return StubServer.Response.json(log);
        });

        // changes under approval and their work notes' attachments
        server.route("GET", "dwp/rest/v2/change/{id}", request -> {
            JsonObject change = change(state, request.var("id"));
            return change == null ? StubServer.Response.error(404, "NOT_FOUND", "No change " + request.var("id"))
                    : StubServer.Response.json(change);
        });
        server.route("GET", "dwp/rest/v2/change/activity_log/{logId}/file/{attachmentId}", request -> {
            for (JsonElement change : state.getAsJsonArray("changes")) {
                for (JsonElement log : change.getAsJsonObject().getAsJsonArray("activityLogs")) {
                    JsonArray attachments = log.getAsJsonObject().getAsJsonArray("attachments");
                    for (int i = 0; attachments != null && i < attachments.size(); i++) {
                        JsonObject attachment = attachments.get(i).getAsJsonObject();
                        if (request.var("attachmentId").equals(FeedHandlers.string(attachment, "id"))) {
                            return StubServer.Response.bytes(200, FeedHandlers.string(attachment, "text").getBytes("UTF-8"),
                                    "text/plain").header("Content-Disposition", "attachment; filename=\""
                                    + FeedHandlers.string(attachment, "name") + "\"");
                        }
                    }
                }
            }
            return StubServer.Response.error(404, "NOT_FOUND", "No attachment " + request.var("attachmentId"));
        });

        // the sign-in service's check before a decision (core "loginType" "2"): a form for the signed-in
        // user's password, posted back to the same address; the result page's "status" element ends
        // with "Success" or "Failure"
        server.route("GET", "dwp/rest/sso-reauth/validate", request -> StubServer.Response.html(
                "<html><body><h3>Confirm it is you</h3><form method=\"post\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\"/>"
                + "<button type=\"submit\">Verify</button></form></body></html>"));
        server.route("POST", "dwp/rest/sso-reauth/validate", request -> {
            String password = CoreHandlers.form(request.body()).get("password");
            boolean verified = request.login() != null && password != null
                    && CoreUsers.passwordMatches(server, request.login(), password);
            return StubServer.Response.html("<html><body><p id=\"status\">Verification "
                    + (verified ? "Success" : "Failure") + "</p></body></html>");
        });

        // delegations: list, create (or change, with an id), change the one named in the body, remove
        server.route("GET", "dwp/rest/v2/approvals/alternate", request ->
                StubServer.Response.json(state.getAsJsonArray("alternates")));
        StubServer.Handler save = request -> {
            JsonObject body = request.jsonObject();
            JsonObject person = body == null ? null : body.getAsJsonObject("alternate");
            String login = person == null ? null : FeedHandlers.string(person, "loginId") != null
                    ? FeedHandlers.string(person, "loginId") : FeedHandlers.string(person, "userId");
            if (login == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "An alternate approver is needed");
            }
            // the app names the person by id only: the server fills in who it is
            String[] name = FeedHandlers.fullName(server, login);
            person.addProperty("userId", login);
            person.addProperty("loginId", login);
            if (FeedHandlers.string(person, "fullName") == null) {
                person.addProperty("firstName", name[0]);
                person.addProperty("lastName", name[1]);
                person.addProperty("fullName", (name[0] + " " + name[1]).trim());
            }
            long start = body.has("startDate") && !body.get("startDate").isJsonNull() ? body.get("startDate").getAsLong() : 0;
            long end = body.has("endDate") && !body.get("endDate").isJsonNull() ? body.get("endDate").getAsLong() : 0;
            if (end != 0 && end < start) {
                return StubServer.Response.error(400, "BAD_REQUEST", "The period ends before it starts");
            }
            JsonObject alternate = FeedHandlers.string(body, "id") == null ? null : alternate(state, body.get("id").getAsString());
            if (alternate == null) {
                alternate = new JsonObject();
                alternate.addProperty("id", server.newId("ALT"));
                alternate.addProperty("coveringAllProcesses", true);
                state.getAsJsonArray("alternates").add(alternate);
            }
            alternate.add("alternate", person);
            alternate.addProperty("startDate", start);
            alternate.addProperty("endDate", end);
            return StubServer.Response.json(alternate);
        };
        server.route("POST", "dwp/rest/v2/approvals/alternate", save);
        server.route("PUT", "dwp/rest/v2/approvals/alternate", request -> {
            JsonObject body = request.jsonObject();
            if (body == null || FeedHandlers.string(body, "id") == null || alternate(state, body.get("id").getAsString()) == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such delegation");
            }
            return save.handle(request);
        });
        server.route("DELETE", "dwp/rest/v2/approvals/alternate/{id}", request -> {
            JsonArray alternates = state.getAsJsonArray("alternates");
            for (int i = 0; i < alternates.size(); i++) {
                if (request.var("id").equals(FeedHandlers.string(alternates.get(i).getAsJsonObject(), "id"))) {
                    alternates.remove(i);
                    return StubServer.Response.status(200);
                }
            }
            return StubServer.Response.error(404, "NOT_FOUND", "No delegation " + request.var("id"));
        });
    }

    // ---- what FeedHandlers shows of the approvals

    /** One stream item per approval (opens the approval's details). */
    static List<JsonObject> streamItems(StubServer server, String login) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : server.state("approvals").getAsJsonArray("approvals")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject approval = approval(entry, login);
            JsonObject item = feedItem(entry.get("feedId").getAsString(), approval);
            item.addProperty("feedData", approval.toString());
            item.add("commentCount", entry.get("commentCount"));
            items.add(item);
        }
        return items;
    }

    /** One notification per approval that still waits for the user, until it is dismissed. */
    static List<JsonObject> notificationItems(StubServer server, String login) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : server.state("approvals").getAsJsonArray("approvals")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject approval = approval(entry, login);
            String status = FeedHandlers.string(approval, "status");
            if (entry.has("dismissed") || !("pending".equals(status) || "hold".equals(status))) {
                continue;
            }
            JsonObject data = new JsonObject();
            data.add("feedId", entry.get("feedId"));
            data.add("approvalId", approval.get("id"));
            data.add("application", approval.get("application"));
            data.addProperty("approvalStatus", status);
            data.add("approvalPriority", approval.get("priority"));
            data.add("providerSourceName", approval.get("providerSourceName"));
            data.add("requestorLoginId", approval.get("requestor"));
            data.add("rejectRequiresJustification", approval.get("rejectRequiresJustification"));
            data.add("passwordRequired", approval.get("passwordRequired"));
            JsonObject sr = approval.getAsJsonObject("srDetails");
            JsonObject change = approval.getAsJsonObject("changeDetails");
            if ("sbe_request".equals(FeedHandlers.string(approval, "application"))) {
                data.add("sbRequestId", approval.get("sourceId"));
                data.add("sbRequestTitle", approval.get("summary"));
            } else if (sr != null) {
                data.add("srId", sr.get("feedId"));
                data.add("srRequestId", sr.get("requestId"));
                data.add("displayId", sr.get("displayId"));
                data.add("srdTitle", sr.get("title"));
                data.add("srdDescription", sr.get("description"));
                data.add("requestorFullName", sr.get("requestedByPersonFirstName"));
            } else if (change != null) {
                data.add("changeId", approval.get("sourceId"));
                data.add("changeDescription", change.get("changeDescription"));
                data.addProperty("changeCreateDate", approval.get("createDate").getAsLong() * 1000L);
            }
            JsonObject item = feedItem(entry.get("notificationId").getAsString(), approval);
            item.addProperty("disposition", "notification");
            item.addProperty("feedText", FeedHandlers.string(approval, "summary"));
            item.addProperty("feedData", data.toString());
            items.add(item);
        }
        return items;
    }

    static void dismissNotifications(StubServer server, List<String> ids) {
        for (JsonElement element : server.state("approvals").getAsJsonArray("approvals")) {
            JsonObject entry = element.getAsJsonObject();
            if (ids.contains(FeedHandlers.string(entry, "notificationId"))) {
                entry.addProperty("dismissed", true);
            }
        }
    }

    /** The approval items whose status is in the comma list (e.g. "PENDING,HOLD"); others pass. */
    static List<JsonObject> filterByStatus(List<JsonObject> items, String statuses) {
        if (statuses == null || statuses.isEmpty()) {
            return items;
        }
        List<String> wanted = Arrays.asList(statuses.toLowerCase(Locale.US).split(","));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            if (!"approval".equals(FeedHandlers.string(item, "feedObjectType"))) {
                result.add(item);
                continue;
            }
            JsonObject approval = new com.google.gson.JsonParser().parse(item.get("feedData").getAsString()).getAsJsonObject();
            String status = FeedHandlers.string(approval, "status");
            if (status != null && wanted.contains(status.toLowerCase(Locale.US))) {
                result.add(item);
            }
        }
        return result;
    }

    // ---- state

    private static JsonObject feedItem(String id, JsonObject approval) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("feedObjectType", "approval");
        item.addProperty("createDate", approval.get("createDate").getAsLong() * 1000L);
        item.addProperty("modifiedDate", approval.get("modifiedDate").getAsLong() * 1000L);
        item.addProperty("createdByType", "user");
        item.add("createdById", approval.get("requestor"));
        item.addProperty("likeCount", 0);
        item.addProperty("attachmentCount", 0);
        item.add("availableActions", new JsonArray());
        return item;
    }

    /** The approval of a state entry for this user ("@me" replaced by the login). */
    private static JsonObject approval(JsonObject entry, String login) {
        return FeedHandlers.forUser(entry.getAsJsonObject("approval"), login);
    }

    /** The state entry of an approval, by the approval's id or its source's id. */
    private static JsonObject entry(StubServer server, String id) {
        for (JsonElement element : server.state("approvals").getAsJsonArray("approvals")) {
            JsonObject approval = element.getAsJsonObject().getAsJsonObject("approval");
            if (id != null && (id.equals(FeedHandlers.string(approval, "id")) || id.equals(FeedHandlers.string(approval, "sourceId")))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray detailsOfSource(StubServer server, String sourceId, String login) {
        JsonArray details = new JsonArray();
        for (JsonElement element : server.state("approvals").getAsJsonArray("approvals")) {
            JsonObject approval = approval(element.getAsJsonObject(), login);
            JsonObject sr = approval.getAsJsonObject("srDetails");
            if (sourceId.equals(FeedHandlers.string(approval, "sourceId"))
                    || sr != null && (sourceId.equals(FeedHandlers.string(sr, "requestId")) || sourceId.equals(FeedHandlers.string(sr, "feedId")))) {
                details.addAll(approval.getAsJsonArray("approvalDetails"));
            }
        }
        return details;
    }

    private static JsonObject change(JsonObject state, String id) {
        for (JsonElement element : state.getAsJsonArray("changes")) {
            if (id.equals(FeedHandlers.string(element.getAsJsonObject(), "changeId"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject alternate(JsonObject state, String id) {
        for (JsonElement element : state.getAsJsonArray("alternates")) {
            if (id.equals(FeedHandlers.string(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The users of the core part, for the password an approval may ask for. */
    static final class CoreUsers {

        private CoreUsers() {
        }

        static boolean passwordMatches(StubServer server, String login, String password) {
            for (java.util.Map.Entry<String, JsonElement> entry : server.state("core").entrySet()) {
                if (!entry.getValue().isJsonArray()) {
                    continue;
                }
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    if (!element.isJsonObject()) {
                        continue;
                    }
                    JsonObject user = element.getAsJsonObject();
                    if (login != null && login.equals(FeedHandlers.string(user, "login")) && user.has("password")) {
                        return password.equals(user.get("password").getAsString());
                    }
                }
            }
            return false;
        }
    }
}
