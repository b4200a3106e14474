/*
 * Stand-in for the data behind the app's two REST servers (ApiEndpoints' webapi.rehab-service.example
 * and ApiConfig's backend.example) and its blob store (sampleaccount.example), replaced on this
 * machine: accounts, patients with their samples and settings, sessions, device tokens, messages and
 * blobs, held in memory. Filled by SeedLoader, changed by StubServer's handlers, read by tests
 * through StubServer.state().
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Store {
    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** A provider or mid-level login; reminders are kept in the app's ReminderModel JSON form. */
    public static final class Account {
        public int id;
        public String email, password, prefix, firstName, lastName, mobile, organization, imagePath;
        public boolean midLevel;
        public List<Integer> assigned = new ArrayList<>();
        public JsonObject painReminder, woundReminder;
    }

    public static final class Patient {
        public int id, providerId, placement, side;
        public String userId, firstName, lastName, dob, ssn, imagePath, femur, tibia;
        public boolean pendingKss;
        public LocalDate surgery, associated, expiration, activation;
        public LocalDateTime activatedAt, goalMeterReset;
        public Note note;
        public final List<Notification> notifications = new ArrayList<>();
        /** ROM tests in time order; the ROM graph and the goal meter are computed from them. */
        public final List<Rom> rom = new ArrayList<>();
        public final TreeMap<LocalDate, Integer> steps = new TreeMap<>();
        /** Per day: good and ok repetitions of exercises 1..4, i.e. {good1, ok1, ..., good4, ok4}. */
        public final TreeMap<LocalDate, int[]> reps = new TreeMap<>();
        public final List<Score> pain = new ArrayList<>();
        public final List<Photo> wounds = new ArrayList<>();
        /** Exercise id to {TargetedRepetions, HighQualityFlexion, LowQualityFlexion, HighQualityExtension, LowQualityExtension}. */
        public final Map<Integer, int[]> targets = new HashMap<>();
        /** The app's ReminderDetail JSON (PatientMedicationReminderSettings). */
        public JsonObject medication;

        public int openAlerts() {
            int n = 0;
            for (Notification a : notifications) {
                if (!a.notified) n++;
            }
            return n;
        }
    }

    public static final class Note {
        public int id, providerId;
        public String text;
        public LocalDateTime created, updated;
    }

    public static final class Notification {
        public int id, type;
        public String value;
        public boolean notified;
        public LocalDateTime at;
    }

    public static final class Rom {
        public LocalDateTime at;
        public int flexion, extension;
        /** The SetROMTest body as sent (accuracies included); null for seeded tests. */
        public JsonObject body;
    }

    public static final class Score {
        public LocalDateTime at;
        public int score;
    }

    /** A wound photo of a patient, or a profile photo set by an account (ownerId). */
    public static final class Photo {
        public int ownerId;
        public String url;
        public LocalDateTime at;
    }

    public static final class Message {
        public int patientId, providerId;
        public String text;
        public LocalDateTime at;
    }

    public static final class DeviceToken {
        public int accountId;
        public String id, token, type, uuid, memberType;
    }

    public static final class Blob {
        public final byte[] data;
        public final String type;

        Blob(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private static final class Session {
        final int accountId;
        final long expires;

        Session(int accountId, long expires) {
            this.accountId = accountId;
            this.expires = expires;
        }
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Patient> patients = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<DeviceToken> deviceTokens = new ArrayList<>();
    final List<Photo> profilePhotos = new ArrayList<>();
    final Map<String, Blob> blobs = new HashMap<>();
    final List<int[]> romGoals = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    public JsonObject launchMessage;
    /** Apps posting an older version (dotted, compared numerically) get launchMessage. */
    public String currentAppVersion;
    int tokenLifetime, patchLifeDays, nextNoteId = 1;

    public Collection<Account> accounts() { return Collections.unmodifiableCollection(accounts.values()); }

    public Account account(int id) { return accounts.get(id); }

    public Account account(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) return a;
        }
        return null;
    }

    public Collection<Patient> patients() { return Collections.unmodifiableCollection(patients.values()); }

    public Patient patient(int id) { return patients.get(id); }

    public List<Message> messages() { return Collections.unmodifiableList(messages); }

    public List<DeviceToken> deviceTokens() { return Collections.unmodifiableList(deviceTokens); }

    public List<Photo> profilePhotos() { return Collections.unmodifiableList(profilePhotos); }

    public Blob blob(String path) { return blobs.get(path); }

    public int tokenLifetime() { return tokenLifetime; }

    /** Issues a random bearer token for the account. */
    String openSession(Account a) {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(token, new Session(a.id, System.currentTimeMillis() + tokenLifetime * 1000L));
        return token;
    }

    void closeSession(String token) { sessions.remove(token); }

    /** The account a live token belongs to, or null for a missing, unknown or expired token. */
    public Account session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null) return null;
        if (s.expires < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return accounts.get(s.accountId);
    }

    /** Providers whose patients the account sees: a mid-level's assigned providers, else itself. */
    List<Integer> providersOf(Account a) {
        return a.midLevel ? a.assigned : Collections.singletonList(a.id);
    }

    static JsonObject weekDays(Collection<String> on) {
        JsonObject o = new JsonObject();
        for (String d : DAYS) o.addProperty(d, on.contains(d));
        return o;
    }

    /** ReminderDetail.LstWeekDays built from a WeekDays object. */
    static JsonArray weekDayList(JsonObject weekDays) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < DAYS.length; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("ID", i + 1);
            d.addProperty("WeekDay", DAYS[i]);
            d.addProperty("Checked", weekDays.has(DAYS[i]) && !weekDays.get(DAYS[i]).isJsonNull() && weekDays.get(DAYS[i]).getAsBoolean());
            list.add(d);
        }
        return list;
    }
}
