/*
 * Holds a fixed table of web API routes: each nested singleton class pairs a numeric route id with
 * a URL that is built from baseUrl, and some classes also hand out fixed field-name strings.
 * Callers reach a class through its INSTANCE and read its getters; nothing here sends a request or
 * fills a template. URLs that contain %s, %d or %b are java.util.Formatter patterns, so their
 * arguments must match in count, order and type. The only shared state is baseUrl, which each
 * nested class reads once, on its own first use.
 */
package app.ble.scan;

public final class ApiEndpoints {
    /**
     * The outer INSTANCE holds no state, because every value lives in static fields. Reading this
     * field initializes only the outer class, so it does not fix any nested class's URL.
     */
    public static final ApiEndpoints INSTANCE = new ApiEndpoints();

    /**
     * Each nested class copies baseUrl into its url when that class is first initialized. Changing
     * baseUrl afterwards leaves already-initialized URLs untouched. The trailing "/" lets every
     * path be appended with no separator. The system property hp.webapi.url points it at another
     * server.
     */
    private static String baseUrl = System.getProperty("hp.webapi.url", "https://webapi.rehab-service.example/api/");

    /**
     * With a private constructor, INSTANCE is the only object of this class.
     */
    private ApiEndpoints() {
    }

    public static final class ProviderProfileEndpoint {
        /**
         * Static fields initialize in textual order, so INSTANCE is constructed while routeId is
         * still 0 and url is still null. The empty constructor makes this harmless here and in
         * every sibling class, but constructor code that read these fields would see those
         * defaults.
         */
        public static final ProviderProfileEndpoint INSTANCE = new ProviderProfileEndpoint();

        private static int routeId = 3001;
        private static String url = baseUrl + "provider/profile";

        private ProviderProfileEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class MidLevelProfileEndpoint {
        public static final MidLevelProfileEndpoint INSTANCE = new MidLevelProfileEndpoint();

        private static int routeId = 3002;
        /**
         * The %s placeholder takes any object through String.valueOf, so null becomes the text
         * "null". Formatting with "u1" gives "...provider/midlevelprofile?userID=u1", and the
         * value is inserted with no URL encoding.
         */
        private static String url = baseUrl + "provider/midlevelprofile?userID=%s";

        private MidLevelProfileEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }



    public static final class PhotoUploadEndpoint {
        public static final PhotoUploadEndpoint INSTANCE = new PhotoUploadEndpoint();

        /**
         * The key strings are separate fields in each class even where the text matches, such as
         * "ProviderID" here and in the settings and notes classes. Editing one class's key leaves
         * the others unchanged.
         */
        private static String providerIdKey = "ProviderID";

        private static String imagePathKey = "ImagePath";

        private static String isMidLevelKey = "IsMidLevel";

        private static int routeId = 3003;
        /**
         * This URL has no placeholders; the three keys above are what carry the provider id, image
         * path and mid-level flag.
         */
        private static String url = baseUrl + "provider/upload/photo";

        private PhotoUploadEndpoint() {
        }

        public final String getProviderIdKey() {
            return providerIdKey;
        }

        public final String getImagePathKey() {
            return imagePathKey;
        }

        public final String getIsMidLevelKey() {
            return isMidLevelKey;
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class PainScoreReminderEndpoint {
        public static final PainScoreReminderEndpoint INSTANCE = new PainScoreReminderEndpoint();

        private static int routeId = 3004;
        /**
         * %d accepts only integral arguments such as Integer or Long. Passing a String throws
         * IllegalFormatConversionException, while 42 gives
         * "...provider/PainScore/Reminder?ProviderID=42".
         */
        private static String url = baseUrl + "provider/PainScore/Reminder?ProviderID=%d";

        private PainScoreReminderEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class WoundPictureReminderEndpoint {
        public static final WoundPictureReminderEndpoint INSTANCE = new WoundPictureReminderEndpoint();

        private static int routeId = 3005;
        /**
         * The pattern is the same as the pain score reminder, under the Wound/Picture path, so
         * formatting 42 gives "...provider/Wound/Picture/Reminder?ProviderID=42".
         */
        private static String url = baseUrl + "provider/Wound/Picture/Reminder?ProviderID=%d";

        private WoundPictureReminderEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    /**
     * This class uses the same path as PainScoreReminderEndpoint but has no query string, so route
     * id 3006 rather than 3004 is what tells the two apart.
     */
    public static final class PainScoreReminderSettingsEndpoint {
        public static final PainScoreReminderSettingsEndpoint INSTANCE = new PainScoreReminderSettingsEndpoint();

        private static int routeId = 3006;

        private static String hoursKey = "Hours";

        private static String minutesKey = "Minutes";

        /**
         * This flag key mirrors isSamePainScoreReminderKey in the wound picture settings class,
         * and each class names the other reminder.
         */
        private static String isSameWoundPictureReminderKey = "IsSameWoundPictureReminder";

        private static String weekDaysKey = "WeekDays";

        private static String isFormChangedKey = "IsFormChanged";

        private static String providerIdKey = "ProviderID";

        private static String url = baseUrl + "provider/PainScore/Reminder";

        private PainScoreReminderSettingsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getHoursKey() {
            return hoursKey;
        }

        public final String getMinutesKey() {
            return minutesKey;
        }

        public final String getIsSameWoundPictureReminderKey() {
            return isSameWoundPictureReminderKey;
        }

        public final String getWeekDaysKey() {
            return weekDaysKey;
        }

        public final String getIsFormChangedKey() {
            return isFormChangedKey;
        }

        public final String getProviderIdKey() {
            return providerIdKey;
        }

        public final String getUrl() {
            return url;
        }
    }

    /**
     * The key set matches the pain score settings class except for the cross-reference flag. The
     * URL repeats the wound reminder path without its query, and route id 3007 rather than 3005
     * separates the two.
     */
    public static final class WoundPictureReminderSettingsEndpoint {
        public static final WoundPictureReminderSettingsEndpoint INSTANCE = new WoundPictureReminderSettingsEndpoint();

        private static int routeId = 3007;

        private static String hoursKey = "Hours";

        private static String minutesKey = "Minutes";

        private static String isSamePainScoreReminderKey = "IsSamePainScoreReminder";

        private static String weekDaysKey = "WeekDays";

        private static String isFormChangedKey = "IsFormChanged";

        private static String providerIdKey = "ProviderID";

        private static String url = baseUrl + "provider/Wound/Picture/Reminder";

        private WoundPictureReminderSettingsEndpoint() { }

        public final int getRouteId() {
            return routeId;
        }

        public final String getHoursKey() { return hoursKey; }

        public final String getMinutesKey() {
            return minutesKey;
        }

        public final String getIsSamePainScoreReminderKey() {
            return isSamePainScoreReminderKey;
        }

        public final String getWeekDaysKey() {
            return weekDaysKey;
        }

        public final String getIsFormChangedKey() {
            return isFormChangedKey;
        }

        public final String getProviderIdKey() {
            return providerIdKey;
        }

        public final String getUrl() {
            return url;
        }
    }



    public static final class PatientsEndpoint {
        public static final PatientsEndpoint INSTANCE = new PatientsEndpoint();

        /**
         * Both URLs in this class share route id 3008, so the id alone does not show which URL was
         * used.
         */
        private static int routeId = 3008;

        /**
         * isMidLevel is %d here, so it needs an integer and a Boolean argument throws
         * IllegalFormatConversionException. For example, (7, 1) gives
         * "...provider/SortedPatients?providerID=7&isMidLevel=1".
         */
        private static String sortedPatientsUrl =
                baseUrl + "provider/SortedPatients?providerID=%d&isMidLevel=%d";
        /**
         * Here isMidLevel is %b, which prints "false" only for null or Boolean false and prints
         * "true" for any other argument, including the integer 0. For example, (7, false, "ann")
         * gives "...providerID=7&isMidLevel=false&searchString=ann", and the search text is not
         * URL-encoded.
         */
        private static String patientsUrl =
                baseUrl + "Provider/Patients?providerID=%d&isMidLevel=%b&searchString=%s";

        private PatientsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getSortedPatientsUrl() {
            return sortedPatientsUrl;
        }

        public final String getPatientsUrl() {
            return patientsUrl;
        }
    }

    public static final class PatientDetailsEndpoint {
        public static final PatientDetailsEndpoint INSTANCE = new PatientDetailsEndpoint();

        private static int routeId = 3010;
        /**
         * Formatting with 15 gives "...provider/PatientSpecificDetails?PatientId=15".
         */
        private static String url =
                baseUrl + "provider/PatientSpecificDetails?PatientId=%d";

        private PatientDetailsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class PatientNotifiedEndpoint {
        public static final PatientNotifiedEndpoint INSTANCE = new PatientNotifiedEndpoint();

        private static int routeId = 3011;
        /**
         * This URL takes a single integral notification id, for example 9 gives
         * "...provider/Patient/Notified?notificationID=9".
         */
        private static String url =
                baseUrl + "provider/Patient/Notified?notificationID=%d";

        private PatientNotifiedEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class SendMessageEndpoint {
        public static final SendMessageEndpoint INSTANCE = new SendMessageEndpoint();

        private static int routeId = 3012;

        /**
         * The message and ID keys go with a URL that has no placeholders, so all data for this
         * route travels under these names rather than in the query.
         */
        private static String messageKey = "Message";

        private static String idKey = "ID";

        private static String url = baseUrl + "provider/SendMessageToPatient";

        private SendMessageEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getMessageKey() {
            return messageKey;
        }

        public final String getIdKey() {
            return idKey;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class PatientNotesEndpoint {
        public static final PatientNotesEndpoint INSTANCE = new PatientNotesEndpoint();

        private static int routeId = 3013;

        /**
         * The getters here expose only the id, notes, patient and provider keys; updatedDateKey is
         * final and has no getter.
         */
        private static String idKey = "ID";

        private static final String updatedDateKey = "UpdatedDate";

        private static String notesKey = "Notes";

        private static String patientIdKey = "PatientID";

        private static String providerIdKey = "ProviderID";

        private static String url = baseUrl + "provider/Patient/Notes";

        private PatientNotesEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getIdKey() {
            return idKey;
        }

        public final String getNotesKey() {
            return notesKey;
        }

        public final String getPatientIdKey() {
            return patientIdKey;
        }

        public final String getProviderIdKey() {
            return providerIdKey;
        }

        public final String getUrl() {
            return url;
        }
    }

    /**
     * The four keys name the patient, the two device id fields and the current flag; the URL
     * itself takes no arguments.
     */
    public static final class DeviceDetailsEndpoint {
        public static final DeviceDetailsEndpoint INSTANCE =
                new DeviceDetailsEndpoint();

        private static int routeId = 3014;

        private static String patientIdKey = "PatientID";

        private static String deviceIdKey = "DeviceID";

        private static String deviceIdTibiaKey = "DeviceIDTibia";

        private static String isCurrentKey = "IsCurrent";

        private static String url =
                baseUrl + "provider/SetTracPatchDetails";

        private DeviceDetailsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getPatientIdKey() {
            return patientIdKey;
        }

        public final String getDeviceIdKey() {
            return deviceIdKey;
        }

        public final String getDeviceIdTibiaKey() {
            return deviceIdTibiaKey;
        }

        public final String getIsCurrentKey() {
            return isCurrentKey;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class PatientMedicationReminderEndpoint {
        public static final PatientMedicationReminderEndpoint INSTANCE =
                new PatientMedicationReminderEndpoint();

        private static int routeId = 3015;

        /**
         * This class shares its path with PatientMedicationReminderSettingsEndpoint, and only this
         * one adds the patientid query. Route ids 3015 and 3016 keep the two apart.
         */
        private static String url =
                baseUrl + "provider/PatientMedicationReminderSettings?patientid=%d";

        private PatientMedicationReminderEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class PatientMedicationReminderSettingsEndpoint {
        public static final PatientMedicationReminderSettingsEndpoint INSTANCE =
                new PatientMedicationReminderSettingsEndpoint();

        private static int routeId = 3016;

        /**
         * This URL has no placeholder, so extra arguments passed to a formatter are ignored and
         * the text comes back unchanged.
         */
        private static String url =
                baseUrl + "provider/PatientMedicationReminderSettings";

        private PatientMedicationReminderSettingsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class RomsEndpoint {
        public static final RomsEndpoint INSTANCE = new RomsEndpoint();

        private static int routeId = 3017;

        /**
         * Formatting with 3 gives "...provider/ROMs?patientID=3", and StepsEndpoint follows the
         * same one-argument pattern.
         */
        private static String url = baseUrl + "provider/ROMs?patientID=%d";

        private RomsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class StepsEndpoint {
        public static final StepsEndpoint INSTANCE = new StepsEndpoint();

        private static int routeId = 3018;

        private static String url = baseUrl + "provider/STEPs?patientID=%d";

        private StepsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class ExerciseRepetitionsEndpoint {
        public static final ExerciseRepetitionsEndpoint INSTANCE =
                new ExerciseRepetitionsEndpoint();

        private static int routeId = 3019;

        /**
         * The two %d placeholders fill in order, patient id first. For example, (5, 2) gives
         * "...patientID=5&exerciseID=2", and supplying only one argument throws
         * MissingFormatArgumentException.
         */
        private static String url =
                baseUrl + "provider/ExerciseSpecificRepetitions?patientID=%d&exerciseID=%d";

        private ExerciseRepetitionsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class RepetitionsEndpoint {
        public static final RepetitionsEndpoint INSTANCE =
                new RepetitionsEndpoint();

        private static int routeId = 3020;

        /**
         * This URL takes only the patient id, unlike ExerciseRepetitionsEndpoint, which also needs
         * an exercise id.
         */
        private static String url =
                baseUrl + "provider/repetitions?patientID=%d";

        private RepetitionsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class DashboardEndpoint {
        public static final DashboardEndpoint INSTANCE =
                new DashboardEndpoint();

        private static int routeId = 3021;

        /**
         * Formatting with 42 gives "...provider/Dashboard?ProviderID=42".
         */
        private static String url =
                baseUrl + "provider/Dashboard?ProviderID=%d";

        private DashboardEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class ProvidersEndpoint {
        public static final ProvidersEndpoint INSTANCE =
                new ProvidersEndpoint();

        private static int routeId = 3022;

        /**
         * userID is %s, as in MidLevelProfileEndpoint, so a numeric or text id is accepted and
         * inserted verbatim.
         */
        private static String url =
                baseUrl + "Provider/GetProviders?userID=%s";

        private ProvidersEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class AppLaunchMessageEndpoint {
        public static final AppLaunchMessageEndpoint INSTANCE =
                new AppLaunchMessageEndpoint();

        /**
         * This is the only key in the class; the URL has no placeholders.
         */
        private static String mobileAppVersionKey = "MobileAppVersion";

        private static int routeId = 3023;
        private static String url = baseUrl + "Provider/AppLaunchMessage";

        private AppLaunchMessageEndpoint() {
        }

        public final String getMobileAppVersionKey() {
            return mobileAppVersionKey;
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class PatientCalibrationEndpoint {
        public static final PatientCalibrationEndpoint INSTANCE = new PatientCalibrationEndpoint();

        private static int routeId = 3024;
        /**
         * CalibrationEndpoint uses the same path without the query, and route id 3024 rather than
         * 3025 separates the two.
         */
        private static String url = baseUrl + "Provider/Calibration?patientID=%d";

        private PatientCalibrationEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class CalibrationEndpoint {
        public static final CalibrationEndpoint INSTANCE = new CalibrationEndpoint();

        private static int routeId = 3025;
        private static String url = baseUrl + "Provider/Calibration";

        private CalibrationEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class GoalMeterEndpoint {
        public static final GoalMeterEndpoint INSTANCE = new GoalMeterEndpoint();

        private static int routeId = 3026;
        private static String url = baseUrl + "Provider/GoalMeter?patientID=%d";

        private GoalMeterEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class ResetGoalMeterEndpoint {
        public static final ResetGoalMeterEndpoint INSTANCE = new ResetGoalMeterEndpoint();

        private static int routeId = 3027;
        /**
         * The reset route uses its own path rather than the GoalMeter path, yet it takes the same
         * single patient id, for example 3 gives "...Provider/ResetGoalMeter?patientID=3".
         */
        private static String url = baseUrl + "Provider/ResetGoalMeter?patientID=%d";

        private ResetGoalMeterEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class SetRomTestEndpoint {
        public static final SetRomTestEndpoint INSTANCE = new SetRomTestEndpoint();

        private static int routeId = 3028;
        /**
         * This URL takes no arguments.
         */
        private static String url = baseUrl + "Provider/SetROMTest";

        private SetRomTestEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }

    public static final class DailyExerciseTargetsEndpoint {
        public static final DailyExerciseTargetsEndpoint INSTANCE = new DailyExerciseTargetsEndpoint();

        private static int routeId = 3029;
        /**
         * The argument order matches ExerciseRepetitionsEndpoint, patient id then exercise id, so
         * (5, 2) gives "...Provider/DailyExerciseTargets?patientID=5&exerciseID=2".
         */
        private static String url = baseUrl + "Provider/DailyExerciseTargets?patientID=%d&exerciseID=%d";

        private DailyExerciseTargetsEndpoint() {
        }

        public final int getRouteId() {
            return routeId;
        }

        public final String getUrl() {
            return url;
        }
    }
}
