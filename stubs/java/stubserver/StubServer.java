/*
 * Stand-in for the app's two REST servers and its blob store, replaced on this machine by one HTTP
 * server on 127.0.0.1: ApiEndpoints' routes (https://webapi.rehab-service.example/api/) under
 * /webapi/api/, ApiConfig's routes (https://backend.example/api/) under /backend/api/, and the
 * profile-photo blob store (https://sampleaccount.example/, container patientprofileimages) under
 * /blob/<container>/<name>. Answers are computed from the Store seeded from stubs/data/seed.json
 * (system property stubserver.seed overrides the path). Every answer except login is the
 * CommonAPIResponse envelope: StatusCode 2000 ok, 4000 for a missing or unknown bearer token, 4001
 * for a request the server refuses.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class StubServer {
    private static final DateTimeFormatter GRAPH_DAY = DateTimeFormatter.ofPattern("MM.dd.yyyy");
    private static final DateTimeFormatter US_DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter SPAN_DAY = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH);
    private static final String[] DATE_INPUTS = {"dd MMM yyyy", "MM/dd/yyyy", "yyyy-MM-dd", "MM.dd.yyyy"};

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final Store store;

    private interface Route {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler to answer with a refusing envelope. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Query, form and top-level JSON fields under lower-case keys; the JSON body; the caller. */
    private static final class Req {
        final Map<String, String> params = new HashMap<>();
        JsonObject json = new JsonObject();
        String token;
        Store.Account user;
        int status = 200;

        String s(String key) {
            return params.get(key.toLowerCase(Locale.ROOT));
        }

        String required(String key) {
            String v = s(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(4001, key + " is required.");
            return v.trim();
        }

        int i(String key) {
            try {
                return (int) Double.parseDouble(required(key));
            } catch (NumberFormatException e) {
                throw new Fail(4001, key + " must be a number.");
            }
        }

        boolean b(String key) {
            return "true".equalsIgnoreCase(s(key)) || "1".equals(s(key));
        }
    }

    /** Blob containers created through the blob client (PUT ?restype=container). */
    private final java.util.Set<String> containers = new java.util.HashSet<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = SeedLoader.load(Paths.get(System.getProperty("stubserver.seed", "stubs/data/seed.json")),
                "http://127.0.0.1:" + http.getAddress().getPort() + "/blob/");
        backend("POST", "account/User/Login", false, this::login);
        backend("POST", "account/ResetPassword", false, this::resetPassword);
        backend("POST", "account/changepassword", true, this::changePassword);
        backend("POST", "account/logout", true, this::logout);
        backend("POST", "Patient/SetDeviceToken", true, this::setDeviceToken);
        backend("POST", "patient/PainScore", true, this::setPainScore);
        webApi("POST", "Provider/AppLaunchMessage", false, this::launchMessage);
        webApi("GET", "provider/profile", true, r -> ok("", profile(r.user)));
        webApi("GET", "provider/midlevelprofile", true, this::midLevelProfile);
        webApi("POST", "provider/upload/photo", true, this::uploadPhoto);
        webApi("GET", "provider/PainScore/Reminder", true, r -> getReminder(r, true));
        webApi("GET", "provider/Wound/Picture/Reminder", true, r -> getReminder(r, false));
        webApi("POST", "provider/PainScore/Reminder", true, r -> setReminder(r, true));
        webApi("POST", "provider/Wound/Picture/Reminder", true, r -> setReminder(r, false));
        webApi("GET", "provider/SortedPatients", true, r -> ok("", profiles(patientsOf(r, "providerID"), "")));
        webApi("GET", "Provider/Patients", true, r -> ok("", profiles(patientsOf(r, "providerID"), r.s("searchString"))));
        webApi("GET", "provider/PatientSpecificDetails", true, r -> ok("", details(patient(r, "PatientId"))));
        webApi("POST", "provider/Patient/Notified", true, this::notified);
        webApi("POST", "provider/SendMessageToPatient", true, this::sendMessage);
        webApi("POST", "provider/Patient/Notes", true, this::saveNote);
        webApi("POST", "provider/SetTracPatchDetails", true, this::setPatch);
        webApi("GET", "provider/PatientMedicationReminderSettings", true, r -> ok("", medication(patient(r, "patientid"))));
        webApi("POST", "provider/PatientMedicationReminderSettings", true, this::setMedication);
        webApi("GET", "provider/ROMs", true, this::roms);
        webApi("GET", "provider/STEPs", true, this::steps);
        webApi("GET", "provider/repetitions", true, this::repetitions);
        webApi("GET", "provider/ExerciseSpecificRepetitions", true, this::exerciseRepetitions);
        webApi("GET", "provider/Dashboard", true, this::dashboard);
        webApi("GET", "Provider/GetProviders", true, this::providers);
        webApi("GET", "Provider/Calibration", true, r -> ok("", calibration(patient(r, "patientID"))));
        webApi("POST", "Provider/Calibration", true, this::setCalibration);
        webApi("GET", "Provider/GoalMeter", true, r -> ok("", goalMeter(patient(r, "patientID"))));
        webApi("POST", "Provider/ResetGoalMeter", true, this::resetGoalMeter);
        webApi("POST", "Provider/SetROMTest", true, this::setRomTest);
        webApi("GET", "Provider/DailyExerciseTargets", true, this::dailyTargets);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String webApiBaseUrl() { return "http://127.0.0.1:" + port() + "/webapi/api/"; }

    public String backendBaseUrl() { return "http://127.0.0.1:" + port() + "/backend/api/"; }

    public String blobBaseUrl() { return "http://127.0.0.1:" + port() + "/blob/"; }

    /** The live state; lock on it while a request may be running. */
    public Store state() { return store; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("webapi:  " + server.webApiBaseUrl());
        System.out.println("backend: " + server.backendBaseUrl());
        System.out.println("blob:    " + server.blobBaseUrl());
    }

    private void backend(String method, String path, boolean auth, Route route) { add(method, "/backend/api/" + path, auth, route); }

    private void webApi(String method, String path, boolean auth, Route route) { add(method, "/webapi/api/" + path, auth, route); }

    private void add(String method, String path, boolean auth, Route route) {
        routes.put(method + " " + path.toLowerCase(Locale.ROOT), r -> {
            r.user = store.session(r.token);
            if (auth && r.user == null) return envelope(4000, "Your session has expired. Please log in again.", null);
            return route.handle(r);
        });
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        int status = 200;
        byte[] out = new byte[0];
        String type = "application/json; charset=utf-8";
        synchronized (store) {
            if (path.startsWith("/blob/")) {
                String name = path.substring("/blob/".length());
                Store.Blob blob = store.blobs.get(name);
                String query = ex.getRequestURI().getQuery();
                if (query != null && query.contains("restype=container") && !name.isEmpty() && name.indexOf('/') < 0) {
                    // The blob client's container calls: HEAD asks whether it exists, PUT creates it.
                    boolean exists = containers.contains(name)
                            || store.blobs.keySet().stream().anyMatch(k -> k.startsWith(name + "/"));
                    if (method.equals("PUT")) {
                        // The blob service answers 409 when the container already exists, but this
                        // always marks it created and answers 201.
                        containers.add(name);
                        status = 201;
                    } else if (method.equals("HEAD") || method.equals("GET")) {
                        status = exists ? 200 : 404;
                    } else {
                        status = 405;
                    }
                } else if (name.indexOf('/') <= 0 || name.endsWith("/") || name.contains("..")) {
                    status = 400;
                } else if (method.equals("PUT")) {
                    String ct = ex.getRequestHeaders().getFirst("Content-Type");
                    store.blobs.put(name, new Store.Blob(body, ct == null ? "application/octet-stream" : ct));
                    status = 201;
                } else if (method.equals("GET") && blob != null) {
                    out = blob.data;
                    type = blob.type;
                } else {
                    // HEAD and DELETE on a blob get 405 here, while the blob service answers them
                    // with the blob's properties or by deleting the blob.
                    status = method.equals("GET") ? 404 : 405;
                }
            } else {
                Req r = new Req();
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                r.token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
                Object answer;
                try {
                    parseForm(r, ex.getRequestURI().getRawQuery());
                    String ct = ex.getRequestHeaders().getFirst("Content-Type");
                    if (ct != null && ct.contains("json") && body.length > 0) {
                        r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                            if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
                        }
                    } else {
                        parseForm(r, new String(body, StandardCharsets.UTF_8));
                    }
                    Route route = routes.get(method + " " + path.toLowerCase(Locale.ROOT));
                    if (route == null) {
                        r.status = 404;
                        answer = envelope(404, "No HTTP resource was found that matches the request URI.", null);
                    } else {
                        answer = route.handle(r);
                    }
                } catch (Fail f) {
                    answer = envelope(f.code, f.getMessage(), null);
                } catch (Exception e) {
                    r.status = 500;
                    answer = envelope(5000, "An error has occurred: " + e, null);
                }
                status = r.status;
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    // ---- backend.example: account and patient routes ----

    private Object login(Req r) {
        Store.Account a = store.account(r.s("username"));
        if (!"password".equals(r.s("grant_type"))) {
            r.status = 400;
            return map("error", "unsupported_grant_type", "error_description", "The grant type is not supported.");
        }
        if (a == null || !a.password.equals(r.s("password"))) {
            r.status = 400;
            return map("error", "invalid_grant", "error_description", "The user name or password is incorrect.");
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
        return map("access_token", store.openSession(a), "token_type", "bearer", "expires_in", store.tokenLifetime,
                "userName", a.email, "IsMidLevel", a.midLevel ? "True" : "False", "UserID", String.valueOf(a.id),
                ".issued", DateTimeFormatter.RFC_1123_DATE_TIME.format(now),
                ".expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(now.plusSeconds(store.tokenLifetime)));
    }

    private Object resetPassword(Req r) {
        String email = r.required("email");
        if (store.account(email) == null) throw new Fail(4001, "No account is registered with " + email + ".");
        return ok("A link to reset your password has been sent to " + email + ".", null);
    }

    private Object changePassword(Req r) {
        String old = r.required("OldPassword"), changed = r.required("NewPassword"), confirm = r.required("ConfirmPassword");
        if (!r.user.password.equals(old)) throw new Fail(4001, "The current password is incorrect.");
        if (!changed.equals(confirm)) throw new Fail(4001, "The new password and confirmation password do not match.");
        r.user.password = changed;
        return ok("Your password has been changed successfully.", true);
    }

    private Object logout(Req r) {
        store.closeSession(r.token);
        store.deviceTokens.removeIf(d -> d.accountId == r.user.id && Objects.equals(d.uuid, r.s("DeviceUUID")));
        return ok("You have been logged out successfully.", true);
    }

    private Object setDeviceToken(Req r) {
        Store.DeviceToken d = new Store.DeviceToken();
        d.accountId = r.user.id;
        d.id = r.s("ID");
        d.token = r.required("DeviceToken");
        d.type = r.s("DeviceType");
        d.uuid = r.s("DeviceUUID");
        d.memberType = r.s("MemberType");
        store.deviceTokens.removeIf(o -> o.accountId == d.accountId && Objects.equals(o.uuid, d.uuid));
        store.deviceTokens.add(d);
        return ok("Device token saved successfully.", true);
    }

    /** Stores the score, dated now, as the patient's latest; PatientSpecificDetails shows it. */
    private Object setPainScore(Req r) {
        Store.Patient p = patient(r, "PatientId");
        Store.Score s = new Store.Score();
        s.score = r.i("painScore");
        s.at = now();
        p.pain.add(s);
        return ok("Pain score saved successfully.", true);
    }

    // ---- webapi.rehab-service.example: provider routes ----

    /** The seeded message for an app older than the current version; a message with flag 0 otherwise. */
    private Object launchMessage(Req r) {
        String[] sent = r.required("MobileAppVersion").split("\\."), current = store.currentAppVersion.split("\\.");
        int order = 0;
        for (int i = 0; order == 0 && i < Math.max(sent.length, current.length); i++) {
            order = Integer.compare(versionPart(sent, i), versionPart(current, i));
        }
        return ok("", order < 0 ? store.launchMessage : map("MessageCategory", 0, "MessageFlag", 0, "Message", ""));
    }

    private static int versionPart(String[] version, int i) {
        if (i >= version.length) return 0;
        if (!version[i].trim().matches("\\d+")) throw new Fail(4001, "MobileAppVersion must be a dotted version number.");
        return Integer.parseInt(version[i].trim());
    }

    private Map<String, Object> profile(Store.Account a) {
        return map("ProviderId", a.midLevel ? 0 : a.id, "ProviderID", a.midLevel ? (a.assigned.isEmpty() ? 0 : a.assigned.get(0)) : a.id,
                "MidLevelID", a.midLevel ? a.id : 0, "Prefix", a.prefix, "FirstName", a.firstName, "LastName", a.lastName,
                "MobileNo", a.mobile, "EmailAddress", a.email, "OrganizationName", a.organization, "ImagePath", a.imagePath,
                "UserID", String.valueOf(a.id), "IsActive", true, "AssignedProviders", a.midLevel ? a.assigned.size() : 0);
    }

    private Object midLevelProfile(Req r) {
        if (!String.valueOf(r.user.id).equals(r.s("userID")) || !r.user.midLevel) throw new Fail(4001, "No mid-level profile was found for this user.");
        return ok("", profile(r.user));
    }

    private Object uploadPhoto(Req r) {
        int id = r.s("ProviderID") == null ? 0 : r.i("ProviderID");
        if (id != 0 && id != r.user.id) throw new Fail(4001, "You can only change your own profile photo.");
        Store.Photo photo = new Store.Photo();
        photo.ownerId = r.user.id;
        photo.url = r.required("ImagePath");
        photo.at = now();
        r.user.imagePath = photo.url;
        store.profilePhotos.add(photo);
        return ok("Profile photo updated successfully.", photo.url);
    }

    /** The account named by the parameter if the caller may act for it, else the caller. */
    private Store.Account actingFor(Req r, String key) {
        String v = r.s(key);
        int id = v == null || !v.trim().matches("\\d+") ? 0 : Integer.parseInt(v.trim());
        return id == r.user.id || store.providersOf(r.user).contains(id) ? store.accounts.get(id) : r.user;
    }

    private Object getReminder(Req r, boolean pain) {
        Store.Account a = actingFor(r, "ProviderID");
        JsonObject reminder = (pain ? a.painReminder : a.woundReminder).deepCopy();
        reminder.addProperty("ProviderID", a.id);
        return ok("", reminder);
    }

    private Object setReminder(Req r, boolean pain) {
        Store.Account a = actingFor(r, "ProviderID");
        int hours = r.i("Hours"), minutes = r.i("Minutes");
        if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59) throw new Fail(4001, "Please select a valid reminder time.");
        if (!r.json.has("WeekDays") || !r.json.get("WeekDays").isJsonObject()) throw new Fail(4001, "WeekDays is required.");
        List<String> days = new ArrayList<>();
        for (String d : Store.DAYS) {
            JsonElement on = r.json.getAsJsonObject("WeekDays").get(d);
            if (on != null && !on.isJsonNull() && on.getAsBoolean()) days.add(d);
        }
        String flag = pain ? "IsSameWoundPictureReminder" : "IsSamePainScoreReminder";
        String otherFlag = pain ? "IsSamePainScoreReminder" : "IsSameWoundPictureReminder";
        JsonObject saved = new JsonObject();
        saved.addProperty("ProviderID", a.id);
        saved.addProperty("Hours", hours);
        saved.addProperty("Minutes", minutes);
        saved.add("WeekDays", Store.weekDays(days));
        saved.addProperty(flag, r.b(flag));
        JsonObject other = (pain ? a.woundReminder : a.painReminder).deepCopy();
        if (r.b(flag)) {
            other.addProperty("Hours", hours);
            other.addProperty("Minutes", minutes);
            other.add("WeekDays", Store.weekDays(days));
        }
        other.addProperty(otherFlag, r.b(flag));
        a.painReminder = pain ? saved : other;
        a.woundReminder = pain ? other : saved;
        return ok("Reminder saved successfully.", saved);
    }

    /** Patients of the provider in the parameter when the caller sees that provider, else all the caller sees. */
    private List<Store.Patient> patientsOf(Req r, String providerKey) {
        List<Integer> providers = store.providersOf(r.user);
        String v = r.s(providerKey);
        int id = v == null || !v.trim().matches("\\d+") ? 0 : Integer.parseInt(v.trim());
        List<Store.Patient> list = new ArrayList<>();
        for (Store.Patient p : store.patients.values()) {
            if (providers.contains(id) ? p.providerId == id : providers.contains(p.providerId)) list.add(p);
        }
        list.sort(Comparator.comparingInt((Store.Patient p) -> -p.openAlerts())
                .thenComparing(p -> p.lastName.toLowerCase(Locale.ROOT)).thenComparing(p -> p.firstName.toLowerCase(Locale.ROOT)));
        return list;
    }

    private Store.Patient patient(Req r, String key) {
        Store.Patient p = store.patients.get(r.i(key));
        if (p == null || !store.providersOf(r.user).contains(p.providerId)) throw new Fail(4001, "Patient not found.");
        return p;
    }

    private List<Object> profiles(List<Store.Patient> patients, String search) {
        String q = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        for (Store.Patient p : patients) {
            String name = (p.firstName + " " + p.lastName).toLowerCase(Locale.ROOT);
            if (!name.contains(q) && !(p.lastName + " " + p.firstName).toLowerCase(Locale.ROOT).contains(q)) continue;
            List<String> alerts = new ArrayList<>();
            for (Store.Notification n : p.notifications) {
                if (!n.notified) alerts.add(n.value);
            }
            list.add(map("PatientID", p.id, "UserID", p.userId, "FirstName", p.firstName, "LastName", p.lastName, "DOB", p.dob,
                    "SSN", p.ssn, "DPO", daysPostOp(p), "SurgeryDate", US_DAY.format(p.surgery), "ImagePath", p.imagePath,
                    "IsPendingKSSSurvey", p.pendingKss, "TrackPatchUID", p.femur, "TracPatchUIDTibia", p.tibia,
                    "PatientNotes", p.note == null ? null : note(p), "Notifications", alerts));
        }
        return list;
    }

    private Map<String, Object> note(Store.Patient p) {
        return map("ID", p.note.id, "Notes", p.note.text, "PatientID", p.id, "ProviderID", p.note.providerId,
                "CreatedDate", ISO.format(p.note.created), "UpdatedDate", ISO.format(p.note.updated));
    }

    private Map<String, Object> details(Store.Patient p) {
        Store.Rom last = p.rom.isEmpty() ? null : p.rom.get(p.rom.size() - 1);
        List<Integer> preFlexion = new ArrayList<>();
        for (Store.Rom t : p.rom) {
            if (t.at.toLocalDate().isBefore(p.surgery)) preFlexion.add(t.flexion);
        }
        String delta = last == null || preFlexion.isEmpty() ? "-" : String.valueOf(last.flexion - average(preFlexion));
        int days = 0;
        int[] done = new int[4];
        for (LocalDate d : window(7)) {
            if (d.isBefore(p.surgery)) continue;
            days++;
            int[] v = p.reps.get(d);
            for (int x = 0; v != null && x < 4; x++) done[x] += v[2 * x] + v[2 * x + 1];
        }
        int[] percent = new int[4];
        for (int x = 0; x < 4; x++) {
            percent[x] = days == 0 ? 0 : (int) Math.min(100, Math.round(100.0 * done[x] / days / p.targets.get(x + 1)[0]));
        }
        int stepsPerDay = postOpAverage(p, p.steps, 7), preSteps = average(p.steps.headMap(p.surgery).values());
        Store.Score pain = p.pain.isEmpty() ? null : p.pain.get(p.pain.size() - 1);
        Store.Photo wound = p.wounds.isEmpty() ? null : p.wounds.get(p.wounds.size() - 1);
        List<Object> notifications = new ArrayList<>();
        for (Store.Notification n : p.notifications) {
            notifications.add(map("ID", n.id, "PatientID", p.id, "DeviceID", p.femur, "NotificationType", n.type,
                    "NotificationValue", n.value, "IsNotified", n.notified, "TimeStamp", ISO.format(n.at)));
        }
        return map("DPO", daysPostOp(p), "RehabPeriodTypeID", LocalDate.now().isBefore(p.surgery) ? 1 : 2,
                "Flexion", last == null ? null : last.flexion, "Extension", last == null ? null : last.extension, "ROMDelta", delta,
                "ExercisesPerformedPerDay", map("SittingLift", percent[0], "HeelSlide", percent[1], "SitToStand", percent[2], "KneeToChest", percent[3]),
                "TotalStepsPerDay", stepsPerDay, "ActivityScore", preSteps == 0 ? 0 : (int) Math.min(100, Math.round(100.0 * stepsPerDay / preSteps)),
                "LatestPainScore", pain == null ? null : String.valueOf(pain.score),
                "LatestPainScoreRecordedDateTime", pain == null ? null : ISO.format(pain.at),
                "LatestWoundPhoto", wound == null ? null : wound.url,
                "LatestWoundPhotoRecordedDateTime", wound == null ? null : ISO.format(wound.at),
                "NotableEvents", p.openAlerts(), "Notifications", notifications);
    }

    private Object notified(Req r) {
        int id = r.i("notificationID");
        for (Store.Patient p : store.patients.values()) {
            for (Store.Notification n : p.notifications) {
                if (n.id == id && store.providersOf(r.user).contains(p.providerId)) {
                    n.notified = true;
                    return ok("Notification marked as notified.", true);
                }
            }
        }
        throw new Fail(4001, "Notification not found.");
    }

    private Object sendMessage(Req r) {
        Store.Message m = new Store.Message();
        m.patientId = patient(r, "ID").id;
        m.providerId = r.user.id;
        m.text = r.required("Message");
        m.at = now();
        store.messages.add(m);
        return ok("Message sent successfully.", true);
    }

    private Object saveNote(Req r) {
        Store.Patient p = patient(r, "PatientID");
        String text = r.required("Notes");
        int id = r.s("ID") == null ? 0 : r.i("ID");
        if (id != 0 && (p.note == null || p.note.id != id)) throw new Fail(4001, "Note not found.");
        if (id == 0) {
            p.note = new Store.Note();
            p.note.id = store.nextNoteId++;
            p.note.created = now();
        }
        p.note.text = text;
        p.note.providerId = actingFor(r, "ProviderID").id;
        p.note.updated = now();
        return ok("Notes saved successfully.", note(p));
    }

    private Object setPatch(Req r) {
        Store.Patient p = patient(r, "PatientID");
        String femur = r.required("DeviceID"), tibia = r.required("DeviceIDTibia");
        for (Store.Patient o : store.patients.values()) {
            if (o != p && (femur.equals(o.femur) || tibia.equals(o.tibia))) throw new Fail(4001, "This TracPatch is already assigned to another patient.");
        }
        if (!femur.equals(p.femur) || !tibia.equals(p.tibia)) {
            p.femur = femur;
            p.tibia = tibia;
            p.associated = LocalDate.now();
            p.expiration = p.associated.plusDays(store.patchLifeDays);
            p.activation = null;
            p.activatedAt = null;
        }
        return ok("TracPatch details saved successfully.", true);
    }

    private JsonObject medication(Store.Patient p) {
        JsonObject m = p.medication.deepCopy();
        m.addProperty("IsFormChanged", false);
        return m;
    }

    /** Stores the posted ReminderDetail; the app sends week days as WeekDays only and just the used time slots. */
    private Object setMedication(Req r) {
        Store.Patient p = patient(r, "PatientID");
        int perDay = r.i("MedicationTimePerDay");
        if (perDay < 1 || perDay > 8) throw new Fail(4001, "Medication times per day must be between 1 and 8.");
        JsonObject saved = r.json.deepCopy();
        JsonObject weekDays = saved.has("WeekDays") && saved.get("WeekDays").isJsonObject()
                ? saved.getAsJsonObject("WeekDays") : p.medication.getAsJsonObject("WeekDays");
        List<String> days = new ArrayList<>();
        for (String d : Store.DAYS) {
            JsonElement on = weekDays.get(d);
            if (on != null && !on.isJsonNull() && on.getAsBoolean()) days.add(d);
        }
        saved.add("WeekDays", Store.weekDays(days));
        saved.add("LstWeekDays", Store.weekDayList(saved.getAsJsonObject("WeekDays")));
        JsonArray sent = saved.has("TimeMedicine") && saved.get("TimeMedicine").isJsonArray() ? saved.getAsJsonArray("TimeMedicine") : new JsonArray();
        JsonArray slots = new JsonArray();
        JsonArray old = p.medication.getAsJsonArray("TimeMedicine");
        for (int i = 0; i < old.size(); i++) slots.add(i < sent.size() && sent.get(i).isJsonObject() ? sent.get(i) : old.get(i));
        saved.add("TimeMedicine", slots);
        saved.addProperty("PatientID", p.id);
        saved.addProperty("PatientName", p.firstName + " " + p.lastName);
        saved.remove("IsFormChanged");
        p.medication = saved;
        return ok("Pain medication reminder saved successfully.", medication(p));
    }

    private Object roms(Req r) {
        Store.Patient p = patient(r, "patientID");
        TreeMap<LocalDate, int[]> daily = new TreeMap<>();
        for (Store.Rom t : p.rom) {
            daily.merge(t.at.toLocalDate(), new int[]{t.flexion, t.extension},
                    (a, b) -> new int[]{Math.max(a[0], b[0]), Math.min(a[1], b[1])});
        }
        List<Integer> preFlexion = new ArrayList<>(), preExtension = new ArrayList<>();
        for (int[] v : daily.headMap(p.surgery).values()) {
            preFlexion.add(v[0]);
            preExtension.add(v[1]);
        }
        Map<String, Object> result = graphCommon(p);
        for (int n : new int[]{7, 30}) {
            Map<String, Integer> flexion = new LinkedHashMap<>(), extension = new LinkedHashMap<>();
            List<Integer> postOp = new ArrayList<>();
            for (LocalDate d : window(n)) {
                int[] v = daily.get(d);
                if (v == null) continue;
                flexion.put(GRAPH_DAY.format(d), v[0]);
                extension.put(GRAPH_DAY.format(d), v[1]);
                if (!d.isBefore(p.surgery)) postOp.add(v[0]);
            }
            List<Object> item = new ArrayList<>();
            item.add(map("ExerciseType", 1, "FlexionGraphValues", flexion, "ExtensionGraphValues", extension,
                    "PreOpAverageFlexion", average(preFlexion), "PreOpMaxFlexion", preFlexion.isEmpty() ? 0 : preFlexion.stream().max(Integer::compare).get(),
                    "PreOpAverageExtension", average(preExtension), "PreOpMinExtension", preExtension.isEmpty() ? 0 : preExtension.stream().min(Integer::compare).get()));
            result.put(n == 7 ? "ROMGraphs" : "ROMGraphsMonthly", item);
            result.put(n == 7 ? "WeeklyAverage" : "MonthlyAverage", average(postOp));
        }
        return ok("", result);
    }

    private Object steps(Req r) {
        Store.Patient p = patient(r, "patientID");
        Map<String, Object> result = graphCommon(p);
        result.put("StepsGraphs", series(p.steps, 7));
        result.put("StepsGraphsMonthly", series(p.steps, 30));
        result.put("PreOpAverageSteps", average(p.steps.headMap(p.surgery).values()));
        result.put("WeeklyAverage", postOpAverage(p, p.steps, 7));
        result.put("MonthlyAverage", postOpAverage(p, p.steps, 30));
        return ok("", result);
    }

    private Object repetitions(Req r) {
        Store.Patient p = patient(r, "patientID");
        Map<String, Object> result = graphCommon(p);
        for (int n : new int[]{7, 30}) {
            List<Object> items = new ArrayList<>();
            for (int x = 1; x <= 4; x++) items.add(map("Exercisetype", x, "RepetionGraphValues", series(reps(p, x, 2), n)));
            result.put(n == 7 ? "RepetitionGraphs" : "RepetitionGraphsMonthly", items);
        }
        TreeMap<LocalDate, Integer> all = reps(p, 0, 2);
        result.put("PreOpAverageRepetition", average(all.headMap(p.surgery).values()));
        result.put("WeeklyAverage", postOpAverage(p, all, 7));
        result.put("MonthlyAverage", postOpAverage(p, all, 30));
        return ok("", result);
    }

    private Object exerciseRepetitions(Req r) {
        Store.Patient p = patient(r, "patientID");
        int x = r.i("exerciseID");
        if (x < 1 || x > 4) throw new Fail(4001, "Unknown exercise.");
        TreeMap<LocalDate, Integer> all = reps(p, x, 2);
        int preOp = average(all.headMap(p.surgery).values());
        Map<String, Object> result = graphCommon(p);
        for (int n : new int[]{7, 30}) {
            List<Object> item = new ArrayList<>();
            item.add(map("Exercisetype", x, "RepetionGraphValues", series(all, n), "RepetionGraphValuesGood", series(reps(p, x, 0), n),
                    "RepetionGraphValuesOk", series(reps(p, x, 1), n), "PreOpAverageRepetition", preOp));
            result.put(n == 7 ? "RepetitionGraphs" : "RepetitionGraphsMonthly", item);
        }
        result.put("PreOpAverageRepetition", preOp);
        result.put("WeeklyAverage", postOpAverage(p, all, 7));
        result.put("MonthlyAverage", postOpAverage(p, all, 30));
        return ok("", result);
    }

    /** Patients with an open alert; per week after surgery, those whose best flexion reaches the week's romGoals flexion. */
    private Object dashboard(Req r) {
        List<Store.Patient> patients = patientsOf(r, "ProviderID");
        int alerts = 0;
        TreeMap<Integer, List<Integer>> byWeek = new TreeMap<>();
        for (Store.Patient p : patients) {
            if (p.openAlerts() > 0) alerts++;
            Map<Integer, Integer> best = new HashMap<>();
            for (Store.Rom t : p.rom) {
                long d = ChronoUnit.DAYS.between(p.surgery, t.at.toLocalDate());
                if (d >= 0) best.merge((int) (d / 7) + 1, t.flexion, Math::max);
            }
            for (Map.Entry<Integer, Integer> e : best.entrySet()) byWeek.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(e.getValue());
        }
        List<Object> chart = new ArrayList<>();
        for (Map.Entry<Integer, List<Integer>> e : byWeek.entrySet()) {
            int[] goal = romGoal(e.getKey());
            double sum = 0;
            int achieved = 0;
            for (int v : e.getValue()) {
                sum += v;
                if (v >= goal[1]) achieved++;
            }
            chart.add(map("FollowUpWeek", "Week " + e.getKey(), "PatientCount", achieved,
                    "AverageROM", Math.round(10 * sum / e.getValue().size()) / 10.0));
        }
        return ok("", map("TotalPatients", patients.size(), "PatientAlerts", alerts, "PatientChartResult", chart));
    }

    private Object providers(Req r) {
        List<Object> list = new ArrayList<>();
        for (int id : store.providersOf(r.user)) {
            Store.Account a = store.accounts.get(id);
            list.add(map("ProviderID", a.id, "Name", a.prefix + " " + a.firstName + " " + a.lastName, "ImagePath", a.imagePath,
                    "IsProviderSelected", false));
        }
        return ok("", list);
    }

    private Map<String, Object> calibration(Store.Patient p) {
        return map("PatientID", p.id, "ProfessionalID", p.providerId, "DeviceID", p.femur, "DeviceIDTibia", p.tibia,
                "IsCurrent", p.femur != null, "IsActive", p.activation != null, "AssociatedDate", usDay(p.associated),
                "ActivationDate", usDay(p.activation), "ActivatedDate", p.activatedAt == null ? null : ISO.format(p.activatedAt),
                "ExpirationDate", usDay(p.expiration), "SurgeryDate", usDay(p.surgery), "TracPatchPlacement", p.placement,
                "ReplacementSide", p.side);
    }

    private Object setCalibration(Req r) {
        Store.Patient p = patient(r, "PatientID");
        if (p.femur == null) throw new Fail(4001, "No TracPatch is assigned to this patient.");
        LocalDate activation = date(r.required("ActivationDate"));
        if (activation.isAfter(LocalDate.now())) throw new Fail(4001, "The activation date cannot be in the future.");
        int placement = r.i("TracPatchPlacement");
        if (placement != 1 && placement != 2) throw new Fail(4001, "Please select the TracPatch placement.");
        p.activation = activation;
        if (r.s("ExpirationDate") != null && !r.s("ExpirationDate").trim().isEmpty()) p.expiration = date(r.s("ExpirationDate"));
        p.placement = placement;
        p.side = r.s("ReplacementSide") == null ? placement : r.i("ReplacementSide");
        p.activatedAt = now();
        return ok("TracPatch activated successfully.", calibration(p));
    }

    /** The seed's romGoals row of the given week after surgery: the last row starting at or before it. */
    private int[] romGoal(int week) {
        int[] goal = store.romGoals.get(0);
        for (int[] row : store.romGoals) {
            if (row[0] <= week) goal = row;
        }
        return goal;
    }

    /** Week goal from seed romGoals; best values from ROM tests since this week began or the last reset. */
    private Map<String, Object> goalMeter(Store.Patient p) {
        int week = week(p);
        int[] goal = romGoal(week);
        StringBuilder flexionRanges = new StringBuilder(), extensionRanges = new StringBuilder();
        for (int[] row : store.romGoals) {
            flexionRanges.append(flexionRanges.length() == 0 ? "" : ",").append(row[1]).append('-').append(row[2]);
            extensionRanges.append(extensionRanges.length() == 0 ? "" : ",").append(row[3]).append('-').append(row[4]);
        }
        LocalDateTime since = week == 0 ? LocalDateTime.MIN : p.surgery.plusDays((week - 1) * 7L).atStartOfDay();
        if (p.goalMeterReset != null && p.goalMeterReset.isAfter(since)) since = p.goalMeterReset;
        Integer bestFlexion = null, bestExtension = null;
        for (Store.Rom t : p.rom) {
            if (t.at.isBefore(since)) continue;
            bestFlexion = bestFlexion == null ? t.flexion : Math.max(bestFlexion, t.flexion);
            bestExtension = bestExtension == null ? t.extension : Math.min(bestExtension, t.extension);
        }
        boolean flexionAchieved = bestFlexion != null && bestFlexion >= goal[1];
        boolean extensionAchieved = bestExtension != null && bestExtension <= goal[4];
        return map("ID", week, "WeekName", weekName(p), "Flexion", String.valueOf(goal[1]), "Extension", String.valueOf(goal[4]),
                "FlexionRange", goal[1] + "-" + goal[2], "ExtensionRange", goal[3] + "-" + goal[4],
                "LstFlexionRange", flexionRanges.toString(), "LstExtensionRange", extensionRanges.toString(),
                "BestFlexion", bestFlexion == null ? null : String.valueOf(bestFlexion),
                "BestExtension", bestExtension == null ? null : String.valueOf(bestExtension),
                "FlexionAchieved", String.valueOf(flexionAchieved), "ExtensionAchieved", String.valueOf(extensionAchieved),
                "FlexionandExtensionAchieved", flexionAchieved && extensionAchieved);
    }

    private Object resetGoalMeter(Req r) {
        Store.Patient p = patient(r, "patientID");
        p.goalMeterReset = now();
        return ok("Goal meter reset successfully.", goalMeter(p));
    }

    private Object setRomTest(Req r) {
        Store.Patient p = patient(r, "PatientID");
        Store.Rom t = new Store.Rom();
        t.flexion = r.i("Flexion");
        t.extension = r.i("Extension");
        if (t.flexion < -30 || t.flexion > 180 || t.extension < -30 || t.extension > 180) throw new Fail(4001, "ROM angles must be between -30 and 180 degrees.");
        t.at = now();
        t.body = r.json;
        p.rom.add(t);
        p.rom.sort(Comparator.comparing((Store.Rom o) -> o.at));
        return ok("ROM test saved successfully.", goalMeter(p));
    }

    private Object dailyTargets(Req r) {
        Store.Patient p = patient(r, "patientID");
        int[] t = p.targets.get(r.i("exerciseID"));
        if (t == null) throw new Fail(4001, "Unknown exercise.");
        return ok("", map("TargetedRepetions", t[0], "HighQualityFlexion", t[1], "LowQualityFlexion", t[2],
                "HighQualityExtension", t[3], "LowQualityExtension", t[4], "WeekName", weekName(p)));
    }

    // ---- helpers ----

    private static Map<String, Object> envelope(int code, String message, Object result) {
        return map("StatusCode", code, "Success", code == 2000, "Message", message, "Result", result);
    }

    private static Map<String, Object> ok(String message, Object result) {
        return envelope(2000, message, result);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static void parseForm(Req r, String raw) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.params.put(key.toLowerCase(Locale.ROOT), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    private static LocalDate date(String text) {
        for (String pattern : DATE_INPUTS) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        throw new Fail(4001, "Invalid date: " + text);
    }

    private static String usDay(LocalDate d) {
        return d == null ? null : US_DAY.format(d);
    }

    private static int daysPostOp(Store.Patient p) {
        return (int) Math.max(0, ChronoUnit.DAYS.between(p.surgery, LocalDate.now()));
    }

    /** 0 before surgery, then 1 for days 0..6 after it, 2 for days 7..13, and so on. */
    private static int week(Store.Patient p) {
        long d = ChronoUnit.DAYS.between(p.surgery, LocalDate.now());
        return d < 0 ? 0 : (int) (d / 7) + 1;
    }

    private static String weekName(Store.Patient p) {
        return week(p) == 0 ? "PRE-OP" : String.valueOf(week(p));
    }

    /** The n days ending today, oldest first. */
    private static List<LocalDate> window(int n) {
        List<LocalDate> days = new ArrayList<>();
        for (int i = n - 1; i >= 0; i--) days.add(LocalDate.now().minusDays(i));
        return days;
    }

    private static Map<String, Object> graphCommon(Store.Patient p) {
        return map("SurgeryDate", GRAPH_DAY.format(p.surgery), "ExerciseStartDate", GRAPH_DAY.format(p.surgery),
                "WeekName", span(7), "MonthName", span(30), "WeekRange", week(p));
    }

    private static String span(int n) {
        return SPAN_DAY.format(LocalDate.now().minusDays(n - 1)) + " - " + SPAN_DAY.format(LocalDate.now());
    }

    /** Graph values for the n days ending today, 0 where nothing was recorded. */
    private static Map<String, Integer> series(TreeMap<LocalDate, Integer> daily, int n) {
        Map<String, Integer> values = new LinkedHashMap<>();
        for (LocalDate d : window(n)) values.put(GRAPH_DAY.format(d), daily.getOrDefault(d, 0));
        return values;
    }

    /** Daily repetitions of one exercise (0 = all); part 0 good, 1 ok, 2 both. */
    private static TreeMap<LocalDate, Integer> reps(Store.Patient p, int exercise, int part) {
        TreeMap<LocalDate, Integer> daily = new TreeMap<>();
        for (Map.Entry<LocalDate, int[]> e : p.reps.entrySet()) {
            int sum = 0;
            for (int x = 1; x <= 4; x++) {
                if (exercise != 0 && exercise != x) continue;
                if (part != 1) sum += e.getValue()[2 * x - 2];
                if (part != 0) sum += e.getValue()[2 * x - 1];
            }
            daily.put(e.getKey(), sum);
        }
        return daily;
    }

    /** Average of the recorded post-op days among the n days ending today. */
    private static int postOpAverage(Store.Patient p, TreeMap<LocalDate, Integer> daily, int n) {
        List<Integer> values = new ArrayList<>();
        for (LocalDate d : window(n)) {
            if (!d.isBefore(p.surgery) && daily.containsKey(d)) values.add(daily.get(d));
        }
        return average(values);
    }

    private static int average(Collection<Integer> values) {
        if (values.isEmpty()) return 0;
        double sum = 0;
        for (int v : values) sum += v;
        return (int) Math.round(sum / values.size());
    }
}
