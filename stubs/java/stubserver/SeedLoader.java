/*
 * Stand-in seed for the app's two REST servers (webapi.rehab-service.example, backend.example) and
 * its blob store (sampleaccount.example), replaced on this machine: reads stubs/data/seed.json into
 * a Store. Day counts in the file are days before today, so the samples stay current; "{blob}" in
 * a URL becomes the running server's blob base URL, and each seeded blob is a small solid PNG.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SeedLoader {
    private SeedLoader() {
    }

    static Store load(Path file, String blobBase) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{blob}", blobBase);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        Store store = new Store();
        store.tokenLifetime = seed.get("tokenLifetimeSeconds").getAsInt();
        store.patchLifeDays = seed.get("patchLifeDays").getAsInt();
        store.launchMessage = seed.getAsJsonObject("launchMessage");
        store.currentAppVersion = str(seed, "currentAppVersion");
        for (JsonElement row : seed.getAsJsonArray("romGoals")) store.romGoals.add(ints(row));
        for (JsonElement e : seed.getAsJsonArray("providers")) {
            JsonObject o = e.getAsJsonObject();
            Store.Account a = new Store.Account();
            a.id = o.get("id").getAsInt();
            a.email = str(o, "email");
            a.password = str(o, "password");
            a.prefix = str(o, "prefix");
            a.firstName = str(o, "firstName");
            a.lastName = str(o, "lastName");
            a.mobile = str(o, "mobile");
            a.organization = str(o, "organization");
            a.imagePath = str(o, "imagePath");
            a.midLevel = o.get("midLevel").getAsBoolean();
            for (int id : ints(o.get("assigned"))) a.assigned.add(id);
            a.painReminder = reminder(o.getAsJsonObject("painReminder"));
            a.woundReminder = reminder(o.getAsJsonObject("woundReminder"));
            store.accounts.put(a.id, a);
        }
        JsonObject targets = seed.getAsJsonObject("exerciseTargets");
        for (JsonElement e : seed.getAsJsonArray("patients")) {
            JsonObject o = e.getAsJsonObject();
            Store.Patient p = new Store.Patient();
            p.id = o.get("id").getAsInt();
            p.providerId = o.get("providerId").getAsInt();
            p.userId = str(o, "userId");
            p.firstName = str(o, "firstName");
            p.lastName = str(o, "lastName");
            p.dob = str(o, "dob");
            p.ssn = str(o, "ssn");
            p.imagePath = str(o, "imagePath");
            p.femur = str(o, "femur");
            p.tibia = str(o, "tibia");
            p.placement = o.get("placement").getAsInt();
            p.side = o.get("side").getAsInt();
            p.pendingKss = o.get("pendingKss").getAsBoolean();
            p.surgery = day(o.get("surgeryDaysAgo").getAsInt());
            p.associated = day(o.get("patchDaysAgo").getAsInt());
            p.expiration = p.associated.plusDays(store.patchLifeDays);
            if (o.has("activatedDaysAgo")) {
                p.activation = day(o.get("activatedDaysAgo").getAsInt());
                p.activatedAt = time(o.get("activatedDaysAgo").getAsInt());
            }
            if (o.has("note")) {
                p.note = new Store.Note();
                p.note.id = store.nextNoteId++;
                p.note.providerId = p.providerId;
                p.note.text = str(o, "note");
                p.note.created = p.note.updated = time(o.get("surgeryDaysAgo").getAsInt());
            }
            for (JsonElement a : o.getAsJsonArray("alerts")) {
                JsonArray r = a.getAsJsonArray();
                Store.Notification n = new Store.Notification();
                n.id = r.get(0).getAsInt();
                n.type = r.get(1).getAsInt();
                n.value = r.get(2).getAsString();
                n.notified = r.get(3).getAsBoolean();
                n.at = time(r.get(4).getAsInt());
                p.notifications.add(n);
            }
            for (JsonElement r : o.getAsJsonArray("romTests")) {
                int[] v = ints(r);
                Store.Rom t = new Store.Rom();
                t.at = time(v[0]);
                t.flexion = v[1];
                t.extension = v[2];
                p.rom.add(t);
            }
            for (JsonElement r : o.getAsJsonArray("dailySteps")) {
                int[] v = ints(r);
                p.steps.put(day(v[0]), v[1]);
            }
            for (JsonElement r : o.getAsJsonArray("dailyReps")) {
                int[] v = ints(r);
                int[] day = new int[8];
                System.arraycopy(v, 1, day, 0, 8);
                p.reps.put(day(v[0]), day);
            }
            for (JsonElement r : o.getAsJsonArray("painScores")) {
                Store.Score s = new Store.Score();
                s.at = time(r.getAsJsonArray().get(0).getAsInt());
                s.score = r.getAsJsonArray().get(1).getAsInt();
                p.pain.add(s);
            }
            for (JsonElement r : o.getAsJsonArray("woundPhotos")) {
                Store.Photo w = new Store.Photo();
                w.ownerId = p.id;
                w.at = time(r.getAsJsonArray().get(0).getAsInt());
                w.url = r.getAsJsonArray().get(1).getAsString();
                p.wounds.add(w);
            }
            for (Map.Entry<String, JsonElement> t : targets.entrySet()) p.targets.put(Integer.valueOf(t.getKey()), ints(t.getValue()));
            p.medication = medication(o.getAsJsonObject("medicationReminder"), p);
            store.patients.put(p.id, p);
        }
        for (Map.Entry<String, JsonElement> b : seed.getAsJsonObject("blobs").entrySet()) {
            store.blobs.put(b.getKey(), new Store.Blob(png(Integer.parseInt(b.getValue().getAsString(), 16)), "image/png"));
        }
        return store;
    }

    private static JsonObject reminder(JsonObject seeded) {
        JsonObject r = seeded.deepCopy();
        r.add("WeekDays", Store.weekDays(strings(seeded.getAsJsonArray("WeekDays"))));
        return r;
    }

    /** A ReminderDetail with 8 time slots (the screen's maximum); slots past "times" are unset. */
    private static JsonObject medication(JsonObject seeded, Store.Patient p) {
        JsonObject r = new JsonObject();
        r.addProperty("PatientID", p.id);
        r.addProperty("PatientName", p.firstName + " " + p.lastName);
        r.addProperty("IsMedicationReminderOn", seeded.get("on").getAsBoolean());
        JsonArray times = seeded.getAsJsonArray("times");
        r.addProperty("MedicationTimePerDay", times.size());
        r.add("WeekDays", Store.weekDays(strings(seeded.getAsJsonArray("days"))));
        r.add("LstWeekDays", Store.weekDayList(r.getAsJsonObject("WeekDays")));
        List<String> medicines = strings(seeded.getAsJsonArray("medicines"));
        JsonArray slots = new JsonArray();
        for (int i = 0; i < 8; i++) {
            JsonArray t = i < times.size() ? times.get(i).getAsJsonArray() : null;
            JsonObject time = new JsonObject();
            time.addProperty("ID", i + 1);
            if (t != null) {
                String[] hm = t.get(0).getAsString().split(":");
                time.addProperty("Hours", Integer.parseInt(hm[0]));
                time.addProperty("Minutes", Integer.parseInt(hm[1]));
                time.addProperty("Time", t.get(0).getAsString());
            }
            JsonArray selected = new JsonArray();
            JsonArray catalog = new JsonArray();
            for (int m = 0; m < medicines.size(); m++) {
                boolean on = false;
                if (t != null) {
                    for (int id : ints(t.get(1))) on |= id == m + 1;
                }
                if (on) selected.add(String.valueOf(m + 1));
                JsonObject med = new JsonObject();
                med.addProperty("Disabled", false);
                med.addProperty("Group", "");
                med.addProperty("Selected", on);
                med.addProperty("Text", medicines.get(m));
                med.addProperty("Value", String.valueOf(m + 1));
                catalog.add(med);
            }
            JsonObject slot = new JsonObject();
            slot.addProperty("MedicationTimeID", i + 1);
            slot.add("MedicationTime", time);
            slot.add("PatientMedicines", catalog);
            slot.add("SelectedMedicines", selected);
            slots.add(slot);
        }
        r.add("TimeMedicine", slots);
        return r;
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static LocalDate day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo);
    }

    /** 08:00 on that day, or now if today's 08:00 is still ahead. */
    private static LocalDateTime time(int daysAgo) {
        LocalDateTime t = day(daysAgo).atTime(8, 0);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        return t.isAfter(now) ? now : t;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int[] ints(JsonElement array) {
        JsonArray a = array.getAsJsonArray();
        int[] v = new int[a.size()];
        for (int i = 0; i < v.length; i++) v[i] = a.get(i).getAsInt();
        return v;
    }

    private static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsString());
        return list;
    }
}
