package com.zaldetra.myit.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Server stand-in, part "core": what the start and the login use (see StubServer's header for the
 * routing API). Seed data: seed.json, key "core" (server.state("core")):
 * <ul>
 * <li>"users": [{"login","password","firstName","lastName","email","phone","company","hasOBOPrivileges"}]</li>
 * <li>"loginType": "1" (user name and password) or "2" (the sign-in service page, /dwp/restapi/SSOLogin)</li>
 * <li>"runMode": "FULL" or "BASE"; "gcmSenderId"; "features" (FeatureSettings rows, exactly one with
 *     landingPage true); "rebranding" (RebrandingSettings rows); "userPreferences" (UserPreferences rows,
 *     one per userLoginId); "srStatuses", "srFeatures"; "analytics" (AnalyticsConfiguration rows)</li>
 * <li>kept by the handlers: "deviceTokens" ([{"loginId","deviceToken","deviceModel"}]) and "ssoTokens"
 *     (token -> login, handed out by the sign-in page and taken as the password at login)</li>
 * </ul>
 * A call that needs a user and has no live session cookie gets 401, as the app's relogin expects.
 */
public final class CoreHandlers {

    static final String LOGIN_FAILED_MESSAGE = "The user name or password is not correct.";
    private static final int MOBILITY_ERROR_LOGIN = 1006;

    private CoreHandlers() {
    }

    static void register(final StubServer server) {
        final JsonObject core = server.state("core");
        for (String key : new String[]{"users", "features", "rebranding", "userPreferences", "srStatuses", "srFeatures",
                "analytics", "deviceTokens"}) {
            if (!core.has(key)) {
                core.add(key, new JsonArray());
            }
        }
        if (!core.has("ssoTokens")) {
            core.add("ssoTokens", new JsonObject());
        }

        // ---- before login: is the session alive, what kind of login, log in / out

        server.route("GET", "dwp/rest/sessionstatus", request -> {
            JsonObject status = new JsonObject();
            status.addProperty("session", request.session() != null ? "ACTIVE" : "EXPIRED");
            return StubServer.Response.json(status);
        });
        server.route("GET", "dwp/rest/serverstates", request ->
                StubServer.Response.json(new JsonPrimitive(string(core, "loginType", "1"))));
        StubServer.Handler login = request -> {
            JsonObject body = request.jsonObject();
            String userName = body != null ? string(body, "userName", null) : null;
            String password = body != null ? string(body, "password", null) : null;
            JsonObject user = user(core, userName);
            if (user == null || password == null
                    || !(password.equals(string(user, "password", null)) || userName.equals(string(core.getAsJsonObject("ssoTokens"), password, null)))) {
                JsonObject error = new JsonObject();
                error.addProperty("errorCode", MOBILITY_ERROR_LOGIN);
                error.addProperty("error", "MOBILITY_ERROR_LOGIN");
                error.addProperty("message", LOGIN_FAILED_MESSAGE);
                error.addProperty("defaultMessage", LOGIN_FAILED_MESSAGE);
                return StubServer.Response.json(401, error);
            }
            StubServer.Session session = server.newSession(userName);
            JsonObject response = new JsonObject();
            response.add("appZoneToken", null);
            response.add("appZoneUrl", null);
            response.addProperty("serverVersion", "1.0");
            response.addProperty("sessionCookiePersistenceEnabled", false);
            response.addProperty("csrf", UUID.randomUUID().toString());
            response.addProperty("gcmSenderId", string(core, "gcmSenderId", null));
            response.addProperty("anonymizedId", Integer.toHexString(userName.hashCode()));
            return StubServer.Response.json(response).header("Set-Cookie", session.setCookie());
        };
        server.route("POST", "dwp/rest/users/sessions/login", login);
        server.route("PUT", "dwp/rest/users/sessions/login", login);
        server.route("DELETE", "dwp/rest/users/sessions/logout", request -> {
            StubServer.Session session = request.session();
            if (session != null) {
                server.endSession(session);
                JsonObject tokens = core.getAsJsonObject("ssoTokens");
                for (String token : new java.util.ArrayList<>(tokens.keySet())) {
                    if (session.login.equals(tokens.get(token).getAsString())) {
                        tokens.remove(token);
                    }
                }
            }
            return StubServer.Response.status(200).header("Set-Cookie", StubServer.SESSION_COOKIE + "=; Path=/; Max-Age=0");
        });

        // The sign-in service's page: a form until the user has signed in, then (same address) the
        // body the app reads: {"user", "authentication"} - the token it logs in with.
        server.route("GET", "dwp/restapi/SSOLogin", request ->
                request.session() != null ? ssoAnswer(core, request.session().login) : ssoForm(null));
        server.route("POST", "dwp/restapi/SSOLogin", request -> {
            Map<String, String> form = form(request.body());
            JsonObject user = user(core, form.get("user"));
            if (user == null || !string(user, "password", "").equals(form.get("password"))) {
                return ssoForm(LOGIN_FAILED_MESSAGE);
            }
            StubServer.Session session = server.newSession(form.get("user"));
            return ssoAnswer(core, session.login).header("Set-Cookie", session.setCookie());
        });

        // ---- after login

        server.route("GET", "dwp/rest/settings/runMode", request -> request.login() == null ? unauthorized()
                : StubServer.Response.json(new JsonPrimitive(string(core, "runMode", "FULL"))));
        server.route("POST", "dwp/restapi/users/devicetoken", request -> {
            if (request.login() == null) {
                return unauthorized();
            }
            JsonObject body = request.jsonObject();
            JsonObject token = new JsonObject();
            token.addProperty("loginId", request.login());
            token.addProperty("deviceToken", body != null ? string(body, "deviceToken", null) : null);
            token.addProperty("deviceModel", body != null ? string(body, "deviceModel", null) : null);
            JsonArray tokens = core.getAsJsonArray("deviceTokens");
            for (int i = tokens.size() - 1; i >= 0; i--) {
                if (request.login().equals(string(tokens.get(i).getAsJsonObject(), "loginId", null))) {
                    tokens.remove(i);
                }
            }
            tokens.add(token);
            return StubServer.Response.json(token);
        });
        server.route("GET", "dwp/rest/settings/analytics", request -> request.login() == null ? unauthorized()
                : StubServer.Response.json(core.getAsJsonArray("analytics")));

        server.search("FEATURES", request -> request.login() == null ? unauthorized()
                : StubServer.Response.json(StubServer.restResponse(core.getAsJsonArray("features"))));
        server.search("MYIT_REBRANDING_SETTINGS", request -> request.login() == null ? unauthorized()
                : StubServer.Response.json(StubServer.restResponse(core.getAsJsonArray("rebranding"))));
        server.route("GET", "dwp/rest/v2/service_request/supported_statuses", request -> request.login() == null ? unauthorized()
                : StubServer.Response.json(core.getAsJsonArray("srStatuses")));
        server.route("GET", "dwp/rest/v2/service_request/supported_features", request -> request.login() == null ? unauthorized()
                : StubServer.Response.json(core.getAsJsonArray("srFeatures")));

        server.search("MYIT_USER_PREFERENCES", request -> {
            if (request.login() == null) {
                return unauthorized();
            }
            JsonArray items = new JsonArray();
            items.add(preferences(server, core, request.login()));
            return StubServer.Response.json(StubServer.restResponse(items));
        });
        server.update("UserPreferences", request -> {
            if (request.login() == null) {
                return unauthorized();
            }
            JsonObject update = request.jsonObject().getAsJsonObject("UserPreferences");
            JsonObject preferences = preferences(server, core, request.login());
            if (update.has("id") && !update.get("id").isJsonNull() && !update.get("id").getAsString().equals(string(preferences, "id", null))) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such preferences: " + update.get("id").getAsString());
            }
            JsonObject changes = update.has("changes") && update.get("changes").isJsonObject() ? update.getAsJsonObject("changes") : new JsonObject();
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                if (!"id".equals(change.getKey()) && !"userLoginId".equals(change.getKey())) {
                    preferences.add(change.getKey(), change.getValue());
                }
            }
            preferences.addProperty("modifiedDate", System.currentTimeMillis());
            return StubServer.Response.status(200);
        });

        server.search("MYIT_PERSON_BY_LOGIN_ID", request -> {
            if (request.login() == null) {
                return unauthorized();
            }
            JsonArray items = new JsonArray();
            JsonObject user = user(core, request.queryParameter("loginId"));
            if (user != null) {
                items.add(person(user));
            }
            return StubServer.Response.json(StubServer.restResponse(items));
        });
        server.search("HAS_OBO_PRIVILEGES", request -> {
            if (request.login() == null) {
                return unauthorized();
            }
            JsonObject user = user(core, request.login());
            JsonObject privileges = new JsonObject();
            privileges.addProperty("hasOBOPrivileges", user != null && user.has("hasOBOPrivileges") && user.get("hasOBOPrivileges").getAsBoolean());
            JsonArray items = new JsonArray();
            items.add(privileges);
            return StubServer.Response.json(StubServer.restResponse(items));
        });

        // menu/request/GetUserProfile (the menu header when acting for someone): the user by element_id
        server.route("GET", "dwp/rest/v2/profile", request -> {
            if (request.login() == null) {
                return unauthorized();
            }
            JsonArray items = new JsonArray();
            JsonObject user = user(core, request.query("element_id"));
            if (user == null) {
                user = other(server.state("requests"), request.query("element_id"));
            }
            if (user != null) {
                items.add(profileUser(user));
            }
            JsonObject response = new JsonObject();
            response.add("items", items);
            JsonArray list = new JsonArray();
            list.add(response);
            return StubServer.Response.json(list);
        });
    }

    // ---- helpers

    static JsonObject user(JsonObject core, String login) {
        if (login == null) {
            return null;
        }
        for (JsonElement element : core.getAsJsonArray("users")) {
            if (login.equals(string(element.getAsJsonObject(), "login", null))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A person of the requests part ("people": {userId, firstName, lastName ...}), for acting on their behalf. */
    private static JsonObject other(JsonObject requests, String userId) {
        JsonElement people = requests.get("people");
        if (userId == null || people == null || !people.isJsonArray()) {
            return null;
        }
        for (JsonElement element : people.getAsJsonArray()) {
            JsonObject person = element.getAsJsonObject();
            if (userId.equals(string(person, "userId", null)) || userId.equals(string(person, "loginId", null))) {
                JsonObject user = new JsonObject();
                user.addProperty("login", userId);
                user.add("firstName", person.get("firstName"));
                user.add("lastName", person.get("lastName"));
                return user;
            }
        }
        return null;
    }

    private static JsonObject person(JsonObject user) {
        String first = string(user, "firstName", "");
        String last = string(user, "lastName", "");
        JsonObject person = new JsonObject();
        person.addProperty("id", "PE-" + string(user, "login", ""));
        person.add("loginId", user.get("login"));
        person.addProperty("firstName", first);
        person.addProperty("lastName", last);
        person.addProperty("fullName", (first + " " + last).trim());
        person.add("company", user.get("company"));
        person.add("email", user.get("email"));
        person.add("phone", user.get("phone"));
        person.addProperty("getTime", System.currentTimeMillis());
        return person;
    }

    private static JsonObject profileUser(JsonObject user) {
        String first = string(user, "firstName", "");
        String last = string(user, "lastName", "");
        JsonObject profile = new JsonObject();
        profile.add("id", user.get("login"));
        profile.add("elementId", user.get("login"));
        profile.addProperty("firstName", first);
        profile.addProperty("lastName", last);
        profile.addProperty("displayName", (first + " " + last).trim());
        profile.addProperty("profileType", "user");
        return profile;
    }

    /** The user's preferences row, made (empty) on first use. */
    private static JsonObject preferences(StubServer server, JsonObject core, String login) {
        JsonArray all = core.getAsJsonArray("userPreferences");
        for (JsonElement element : all) {
            if (login.equals(string(element.getAsJsonObject(), "userLoginId", null))) {
                return element.getAsJsonObject();
            }
        }
        JsonObject preferences = new JsonObject();
        preferences.addProperty("id", server.newId("UP"));
        preferences.addProperty("userLoginId", login);
        JsonObject user = user(core, login);
        if (user != null) {
            preferences.add("email", user.get("email"));
            preferences.add("phone", user.get("phone"));
        }
        preferences.addProperty("createDate", System.currentTimeMillis());
        preferences.addProperty("modifiedDate", System.currentTimeMillis());
        all.add(preferences);
        return preferences;
    }

    private static StubServer.Response ssoAnswer(JsonObject core, String login) {
        String token = UUID.randomUUID().toString();
        core.getAsJsonObject("ssoTokens").addProperty(token, login);
        JsonObject answer = new JsonObject();
        answer.addProperty("user", login);
        answer.add("password", null);
        answer.addProperty("authentication", token);
        answer.addProperty("timezone", java.util.TimeZone.getDefault().getID());
        return StubServer.Response.html("<html><body>" + escape(answer.toString()) + "</body></html>");
    }

    private static StubServer.Response ssoForm(String message) {
        return StubServer.Response.html("<html><body><h3>Sign in</h3>"
                + (message != null ? "<p>" + escape(message) + "</p>" : "")
                + "<form method=\"post\" action=\"SSOLogin\">"
                + "<input name=\"user\" placeholder=\"User Name\"/>"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\"/>"
                + "<button id=\"login-jsp-btn\" type=\"submit\">Sign in</button>"
                + "</form></body></html>");
    }

    static Map<String, String> form(String body) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static StubServer.Response unauthorized() {
        return StubServer.Response.error(401, "MOBILITY_ERROR_SESSION_EXPIRED", "The session has expired.");
    }

    static String string(JsonObject object, String key, String fallback) {
        JsonElement value = object != null ? object.get(key) : null;
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }
}
