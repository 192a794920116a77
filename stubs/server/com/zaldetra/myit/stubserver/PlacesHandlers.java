package com.zaldetra.myit.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Server stand-in, part "places": locations with their floor maps, assets, asset types and actions,
 * the floor map images (tiles), asset status, issues and new assets (owned by their creator), an
 * asset's picture (a placeholder when it has none), reservations of assets and IT
 * appointments (see StubServer's header for the routing API). Seed data: seed.json, key "places"
 * (server.state("places")): "locations", "floorMaps", "assets" (a reservable asset may also have
 * "capacity", "projector", "whiteboard"), "assetTypes", "actions", "calendars" (appointment
 * schedules; "slotCapacity" appointments fit in one start time), "appointments", "reservations".
 * Reservations and appointments are also kept as "feedItems" for the feed's timelines.
 */
public final class PlacesHandlers {

    /**
     * Floor map image: TILE_COLUMNS x TILE_ROWS tiles of TILE_WIDTH x TILE_HEIGHT at full scale
     * (square 256-pixel tiles, the grid a tile view places them on).
     */
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;
    private static final int TILE_COLUMNS = 2;
    private static final int TILE_ROWS = 2;
    private static final double FULL_SCALE = 100.0;

    private PlacesHandlers() {
    }

    static void register(final StubServer server) {
        final JsonObject places = server.state("places");
        for (String key : new String[]{"locations", "floorMaps", "assets", "assetTypes", "actions", "calendars",
                "appointments", "reservations", "feedItems"}) {
            if (!places.has(key)) {
                places.add(key, new JsonArray());
            }
        }

        // ---- locations, floor maps, assets

        // one data source per table, as the app's LocationsStrategy reads them
        server.search("MYIT_ALL_LOCATIONS", request -> {
            JsonArray response = new JsonArray();
            String[][] sources = {{"Location", "locations"}, {"LocationFloorMap", "floorMaps"},
                    {"LocationFloorMapAsset", "assets"}, {"LocationFloorMapAssetType", "assetTypes"},
                    {"LocationFloorMapAssetAction", "actions"}};
            for (String[] source : sources) {
                JsonObject dataSource = StubServer.restResponse(places.getAsJsonArray(source[1])).get(0).getAsJsonObject();
                dataSource.addProperty("dataSourceName", source[0]);
                response.add(dataSource);
            }
            return StubServer.Response.json(response);
        });
        server.route("GET", "dwp/rest/v2/image_tile", request -> {
            String floorMapId = request.query("floor_map_id");
            if (find(places, "floorMaps", floorMapId) == null) {
                return list(new JsonArray());
            }
            double scale = Double.parseDouble(request.query("scale"));
            // the full scale comes in tiles, each smaller scale as one image
            int columns = scale == FULL_SCALE ? TILE_COLUMNS : 1;
            int rows = scale == FULL_SCALE ? TILE_ROWS : 1;
            int width = scale == FULL_SCALE ? TILE_WIDTH : (int) Math.max(1, TILE_WIDTH * TILE_COLUMNS * scale / FULL_SCALE);
            int height = scale == FULL_SCALE ? TILE_HEIGHT : (int) Math.max(1, TILE_HEIGHT * TILE_ROWS * scale / FULL_SCALE);
            JsonArray tiles = new JsonArray();
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    JsonObject tile = new JsonObject();
                    tile.addProperty("id", floorMapId + "-" + scale + "-" + row + "-" + column);
                    tile.addProperty("floorMapId", floorMapId);
                    tile.addProperty("scale", scale);
                    tile.addProperty("row", row);
                    tile.addProperty("column", column);
                    tile.addProperty("width", width);
                    tile.addProperty("height", height);
                    tile.addProperty("tile", Base64.getEncoder().encodeToString(tileImage(width, height, row, column)));
                    tiles.add(tile);
                }
            }
            return list(tiles);
        });
        // a status change ({"LocationFloorMapAsset":[{"id","changes":{"assetStatus"}}]}) answers the
        // changed assets; an edit ({"LocationFloorMapAsset":{"id","changes":{asset}}}) answers nothing
        server.update("LocationFloorMapAsset", request -> {
            JsonElement data = request.jsonObject().get("LocationFloorMapAsset");
            JsonArray changed = new JsonArray();
            JsonArray updates = data.isJsonArray() ? data.getAsJsonArray() : one(data.getAsJsonObject());
            for (JsonElement update : updates) {
                JsonObject asset = find(places, "assets", string(update.getAsJsonObject(), "id"));
                if (asset == null) {
                    return StubServer.Response.error(404, "NOT_FOUND", "No such asset");
                }
                JsonObject changes = update.getAsJsonObject().getAsJsonObject("changes");
                for (String key : changes.keySet()) {
                    if (!"id".equals(key)) {
                        asset.add(key, changes.get(key));
                    }
                }
                asset.addProperty("modifiedDate", System.currentTimeMillis());
                changed.add(asset);
            }
            return data.isJsonArray() ? StubServer.Response.json(changed) : StubServer.Response.status(200);
        });
        server.route("POST", "dwp/rest/LocationFloorMapAsset/create", request -> {
            JsonObject asset = request.jsonObject();
            if (asset == null || string(asset, "name") == null || string(asset, "name").trim().isEmpty()
                    || find(places, "floorMaps", string(asset, "floorMapId")) == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "A new asset needs a name and a floor map");
            }
            asset.addProperty("id", server.newId("AST"));
            asset.addProperty("ownerUserId", request.login());
            asset.addProperty("createDate", System.currentTimeMillis());
            asset.addProperty("modifiedDate", System.currentTimeMillis());
            places.getAsJsonArray("assets").add(asset);
            return StubServer.Response.json(asset);
        });
        // an asset's picture as the people part keeps it; an asset that has none gets a plain
        // placeholder, since the app's edit form always downloads one
        server.route("GET", "dwp/rest/v2/attachment/content/LocationFloorMapAsset/{id}/{key}", request -> {
            StubServer.Response picture = PeopleHandlers.image(server.state("people"), "asset", request.var("id"));
            return picture.status != 404 || find(places, "assets", request.var("id")) == null ? picture
                    : StubServer.Response.bytes(200, placeholderImage(), "image/png");
        });
        server.route("POST", "dwp/rest/v2/asset_issue", request -> {
            JsonObject body = request.jsonObject();
            JsonObject asset = body == null ? null : find(places, "assets", string(body, "assetId"));
            if (asset == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such asset");
            }
            asset.addProperty("assetStatus", 2);
            asset.addProperty("modifiedDate", System.currentTimeMillis());
            return list(one(asset));
        });

        // ---- reservations of assets (times in milliseconds)

        server.route("GET", "dwp/rest/v2/calendar/conference/search", request -> {
            String locationId = request.query("location_id");
            long start = Long.parseLong(request.query("start_window"));
            long end = Long.parseLong(request.query("end_window"));
            boolean projector = Boolean.parseBoolean(request.query("with_projector"));
            boolean whiteboard = Boolean.parseBoolean(request.query("with_whiteboard"));
            int capacity = request.query("min_capacity") == null ? 0 : Integer.parseInt(request.query("min_capacity"));
            JsonArray result = new JsonArray();
            for (JsonElement element : places.getAsJsonArray("assets")) {
                JsonObject asset = element.getAsJsonObject();
                JsonObject type = find(places, "assetTypes", string(asset, "assetTypeId"));
                boolean fits = type != null && type.has("allowsReservations") && type.get("allowsReservations").getAsBoolean()
                        && (locationId == null || locationId.equals(string(asset, "locationId")))
                        && (!projector || flag(asset, "projector")) && (!whiteboard || flag(asset, "whiteboard"))
                        && (!asset.has("capacity") || asset.get("capacity").getAsInt() >= capacity)
                        && isFree(places, string(asset, "id"), start, end);
                if (fits) {
                    JsonObject info = new JsonObject();
                    info.add("id", asset.get("id"));
                    info.add("elementId", asset.get("id"));
                    info.add("displayName", asset.get("name"));
                    info.add("description", asset.get("desc"));
                    info.addProperty("status", asset.has("assetStatus") && asset.get("assetStatus").getAsInt() == 2 ? "BAD" : "GOOD");
                    JsonObject floorMap = find(places, "floorMaps", string(asset, "floorMapId"));
                    info.add("floorMapName", floorMap == null ? null : floorMap.get("name"));
                    info.addProperty("showFloorMapName", floorMap != null);
                    result.add(info);
                }
            }
            return list(result);
        });
        server.route("GET", "dwp/rest/v2/calendar/conference/schedule", request -> {
            String assetId = request.query("asset_id");
            long date = Long.parseLong(request.query("date"));
            int days = Integer.parseInt(request.query("number_of_days"));
            long period = Integer.parseInt(request.query("slot_period")) * 60L * 1000L;
            JsonArray slots = new JsonArray();
            if (period > 0 && find(places, "assets", assetId) != null) {
                for (long start = date; start < date + days * 24L * 3600L * 1000L; start += period) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("startTime", start);
                    slot.addProperty("isFree", isFree(places, assetId, start, start + period));
                    slot.addProperty("timeZoneOffset", 0);
                    slots.add(slot);
                }
            }
            return list(slots);
        });
        server.route("POST", "dwp/rest/v2/calendar/conference/reservation", request -> {
            JsonObject body = request.jsonObject();
            JsonObject asset = body == null ? null : find(places, "assets", string(body, "assetId"));
            if (asset == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such asset");
            }
            long start = body.get("startOfDay").getAsLong();
            long end = body.get("endOfDay").getAsLong();
            if (end <= start || !isFree(places, string(asset, "id"), start, end)) {
                return StubServer.Response.error(409, "CONFLICT", "This resource is already reserved at that time.");
            }
            JsonObject reservation = new JsonObject();
            reservation.addProperty("id", server.newId("RES"));
            reservation.add("assetId", asset.get("id"));
            reservation.addProperty("userId", request.login());
            reservation.addProperty("start", start);
            reservation.addProperty("end", end);
            places.getAsJsonArray("reservations").add(reservation);
            JsonObject feedData = new JsonObject();
            feedData.add("assetId", asset.get("id"));
            feedData.addProperty("start", start);
            feedData.addProperty("end", end);
            addFeedItem(server, places, "reservation", request.login(), string(asset, "id"),
                    "Reserved " + string(asset, "name"), feedData);
            return StubServer.Response.status(200);
        });

        // ---- appointments with IT (dates in seconds)

        server.search("MYIT_ALL_APPOINTMENT_SCHEDULES", request -> list(places.getAsJsonArray("calendars")));
        server.search("MYIT_USER_APPOINTMENTS", request -> {
            String userId = request.queryParameter("userId");
            JsonArray result = new JsonArray();
            for (JsonElement element : places.getAsJsonArray("appointments")) {
                if (userId == null || userId.equals(string(element.getAsJsonObject(), "userId"))) {
                    result.add(element);
                }
            }
            return list(result);
        });
        server.search("MYIT_SLOT_USAGE_FOR_DATE", request -> {
            JsonObject calendar = find(places, "calendars", request.queryParameter("appointmentScheduleId"));
            JsonArray usages = new JsonArray();
            if (calendar != null) {
                for (JsonElement element : places.getAsJsonArray("appointments")) {
                    JsonObject appointment = element.getAsJsonObject();
                    if (!string(calendar, "id").equals(string(appointment, "appointmentScheduleId"))
                            || appointment.get("status").getAsInt() == 2 || usage(usages, appointment.get("date").getAsLong()) != null) {
                        continue;
                    }
                    long date = appointment.get("date").getAsLong();
                    int used = booked(places, string(calendar, "id"), date);
                    JsonObject usage = new JsonObject();
                    usage.addProperty("id", string(calendar, "id") + "-" + date);
                    usage.addProperty("date", date);
                    usage.addProperty("used", used);
                    usage.addProperty("remaining", Math.max(0, slotCapacity(calendar) - used));
                    usage.addProperty("timeZoneOffset", 0);
                    usages.add(usage);
                }
            }
            return list(usages);
        });
        server.route("POST", "dwp/rest/Appointment/create", request -> {
            JsonObject body = request.jsonObject();
            JsonObject parameters = body == null ? null : body.getAsJsonObject("Appointment");
            JsonObject calendar = parameters == null ? null : find(places, "calendars", string(parameters, "appointmentScheduleId"));
            if (calendar == null) {
                return StubServer.Response.error(400, "BAD_REQUEST", "No such appointment schedule");
            }
            long date = parameters.get("date").getAsLong();
            if (booked(places, string(calendar, "id"), date) >= slotCapacity(calendar)) {
                return StubServer.Response.error(409, "CONFLICT", "This time is no longer free.");
            }
            long now = System.currentTimeMillis();
            JsonObject appointment = new JsonObject();
            appointment.addProperty("id", server.newId("APT"));
            appointment.add("appointmentScheduleId", calendar.get("id"));
            appointment.add("notes", parameters.get("notes"));
            appointment.addProperty("userId", request.login() != null ? request.login() : string(parameters, "userId"));
            appointment.addProperty("date", date);
            appointment.addProperty("status", 0);
            appointment.addProperty("cancel", 0);
            appointment.addProperty("createDate", now);
            appointment.addProperty("modifiedDate", now);
            places.getAsJsonArray("appointments").add(appointment);

            JsonObject location = find(places, "locations", string(calendar, "locationId"));
            JsonObject feedData = new JsonObject();
            feedData.add("feedId", appointment.get("id"));
            feedData.addProperty("time", String.valueOf(date));
            feedData.add("location", calendar.get("locationId"));
            feedData.add("locationName", location == null ? null : location.get("name"));
            feedData.addProperty("status", "NEW");
            feedData.addProperty("timezoneOffset", 0);
            String notes = string(appointment, "notes");
            addFeedItem(server, places, "appointment", string(appointment, "userId"), string(appointment, "userId"),
                    notes != null ? notes : "Appointment with IT", feedData);

            JsonObject created = new JsonObject();
            created.add("id", appointment.get("id"));
            created.addProperty("createDate", now);
            JsonObject response = new JsonObject();
            response.add("Appointment", created);
            return StubServer.Response.json(response);
        });
        // cancel: {"Appointment":{"changes":{"cancel":true},"id":...}}
        server.update("Appointment", request -> {
            JsonObject data = request.jsonObject().getAsJsonObject("Appointment");
            JsonObject appointment = find(places, "appointments", string(data, "id"));
            if (appointment == null) {
                return StubServer.Response.error(404, "NOT_FOUND", "No such appointment");
            }
            appointment.addProperty("status", 2);
            appointment.addProperty("cancel", 1);
            appointment.addProperty("modifiedDate", System.currentTimeMillis());
            for (JsonElement element : places.getAsJsonArray("feedItems")) {
                JsonObject item = element.getAsJsonObject();
                JsonObject feedData = new com.google.gson.JsonParser().parse(string(item, "feedData")).getAsJsonObject();
                if (string(appointment, "id").equals(string(feedData, "feedId"))) {
                    feedData.addProperty("status", "CANCELLED");
                    item.addProperty("feedData", feedData.toString());
                    item.addProperty("modifiedDate", System.currentTimeMillis());
                }
            }
            JsonObject cancelled = new JsonObject();
            cancelled.add("id", appointment.get("id"));
            JsonObject response = new JsonObject();
            response.add("Appointment", one(cancelled));
            return StubServer.Response.json(response);
        });
    }

    // ---- helpers

    private static boolean isFree(JsonObject places, String assetId, long start, long end) {
        for (JsonElement element : places.getAsJsonArray("reservations")) {
            JsonObject reservation = element.getAsJsonObject();
            if (assetId.equals(string(reservation, "assetId"))
                    && reservation.get("start").getAsLong() < end && start < reservation.get("end").getAsLong()) {
                return false;
            }
        }
        return true;
    }

    private static int booked(JsonObject places, String calendarId, long date) {
        int count = 0;
        for (JsonElement element : places.getAsJsonArray("appointments")) {
            JsonObject appointment = element.getAsJsonObject();
            if (calendarId.equals(string(appointment, "appointmentScheduleId"))
                    && appointment.get("date").getAsLong() == date && appointment.get("status").getAsInt() != 2) {
                count++;
            }
        }
        return count;
    }

    private static int slotCapacity(JsonObject calendar) {
        return calendar.has("slotCapacity") ? calendar.get("slotCapacity").getAsInt() : 1;
    }

    private static JsonObject usage(JsonArray usages, long date) {
        for (JsonElement usage : usages) {
            if (usage.getAsJsonObject().get("date").getAsLong() == date) {
                return usage.getAsJsonObject();
            }
        }
        return null;
    }

    private static void addFeedItem(StubServer server, JsonObject places, String type, String login, String elementId,
                                    String text, JsonObject feedData) {
        JsonObject user = PeopleHandlers.profile(server, "user", login);
        long now = System.currentTimeMillis();
        JsonObject item = new JsonObject();
        item.addProperty("id", server.newId("FI"));
        item.addProperty("feedObjectType", type);
        item.addProperty("feedText", text);
        item.addProperty("feedData", feedData.toString());
        item.addProperty("createdById", login);
        item.addProperty("createdByFirstName", user == null ? null : PeopleHandlers.string(user, "firstName"));
        item.addProperty("createdByLastName", user == null ? null : PeopleHandlers.string(user, "lastName"));
        item.addProperty("createdByType", "user");
        item.addProperty("elementId", elementId);
        item.addProperty("createDate", now);
        item.addProperty("modifiedDate", now);
        places.getAsJsonArray("feedItems").add(item);
    }

    /** A plain floor plan: a light floor, walls and rooms, drawn per tile. */
    private static byte[] tileImage(int width, int height, int row, int column) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xF2F2F2));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(new Color(0x555555));
        graphics.drawRect(0, 0, width - 1, height - 1);
        graphics.drawRect(width / 8, height / 8, width / 3, height / 3);
        graphics.drawRect(width / 2, height / 2, width / 3, height / 3);
        graphics.drawString(String.format(Locale.US, "%d,%d", row, column), 8, 16);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A plain picture for an asset that has none: a grey disc on a light ground. */
    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xE0E0E0));
        graphics.fillRect(0, 0, 96, 96);
        graphics.setColor(new Color(0x9E9E9E));
        graphics.fillOval(24, 24, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static boolean flag(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static JsonObject find(JsonObject places, String list, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement element : places.getAsJsonArray(list)) {
            if (id.equals(string(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static StubServer.Response list(JsonArray items) {
        return StubServer.Response.json(StubServer.restResponse(items));
    }

    private static JsonArray one(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static String string(JsonObject object, String key) {
        return PeopleHandlers.string(object, key);
    }
}
