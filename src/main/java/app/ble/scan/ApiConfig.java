/*
 * Holds the backend and blob-storage settings as one ApiConfig singleton, plus one nested
 * singleton class per backend endpoint. Each nested class builds its URL from the shared base
 * returned by getApiBaseUrl and its own path. It pairs that URL with an int request code and, for
 * some endpoints, the exact field-name strings callers read through getters. Values come from
 * system properties where those are read, otherwise from the defaults written here, and are fixed
 * once each class is initialized. The %d and %s markers in some paths are java.util.Formatter
 * conversions, so they stay literal text unless the string is passed through String.format.
 */
package app.ble.scan;

/**
 * Configuration for API endpoints.
 */
public final class ApiConfig {

    /**
     * Nested classes reach this field only through getApiBaseUrl(ApiConfig.INSTANCE). That
     * expression forces ApiConfig's static initialization to finish, block included, before the
     * argument is read, so no endpoint class ever passes a null here.
     */
    public static final ApiConfig INSTANCE;
    /**
     * The storage values are final fields, exposed only through the getters below. The system
     * properties hp.storage.url and hp.storage.connection point them at another blob store.
     */
    private final String storageBaseUrl = System.getProperty("hp.storage.url", "https://sampleaccount.example/");
    /**
     * Like storageBaseUrl, this property is read when the private constructor runs, and that
     * happens once, in the static block. Setting hp.storage.connection after ApiConfig has been
     * initialized leaves INSTANCE unchanged.
     */
    private final String storageConnectionString = System.getProperty("hp.storage.connection", "DefaultEndpointsProtocol=https;AccountName=sampleaccount;AccountKey=YOUR_ACCOUNT_KEY");
    /**
     * Unlike the two storage values above, this one is not read from a system property, so only an
     * edit here changes the container name.
     */
    private final String patientImagesContainer = "patientprofileimages";
    /**
     * Ends with a slash, and every endpoint path below starts without one, so joining them gives
     * exactly one slash. For example, base + "account/logout" ends in ".../api/account/logout". It
     * is assigned before INSTANCE, so it is usable there. The system property hp.backend.url
     * points it at another server.
     */
    private final static String apiBaseUrl = System.getProperty("hp.backend.url", "https://backend.example/api/");
    /**
     * Returns the value captured at construction. The class and the getter are both final, so no
     * subclass can substitute another value.
     */
    public final String getStorageBaseUrl() {
        return this.storageBaseUrl;
    }

    public final String getStorageConnectionString() {
        return this.storageConnectionString;
    }

    public final String getPatientImagesContainer() {
        return this.patientImagesContainer;
    }

    static {

        // Creates the only ApiConfig object. The constructor is private, so no other instance can
        // be made outside this class, and every getter call on INSTANCE returns the same stored
        // values.
        INSTANCE =  new ApiConfig();
    }

    /**
     * The body is empty, but the instance-field initializers run as part of this constructor, and
     * that is when the storage system properties are read.
     */
    private ApiConfig () {

    }

    /**
     * Static, so each nested class can call it from its own static initializer. The base URL
     * itself is a static field and does not depend on any instance state.
     */
    public static final String getApiBaseUrl(ApiConfig config) {
        return apiBaseUrl;
    }

    /**
     * API configuration for login endpoint.
     */
    public static final class LoginApi {
        /**
         * A nested class is initialized lazily, on its own first use, independently of ApiConfig
         * and of the other nested classes. INSTANCE is created before loginUrl is assigned, which
         * works because the getters read the static fields at call time rather than copying them
         * in the constructor.
         */
        public static final LoginApi INSTANCE = new LoginApi();
        /**
         * Every request code in this file is distinct, checked across all nested classes, so a
         * caller switching on the code can tell these endpoints apart.
         */
        private  static final int requestCode = 1001;
        private  static final String usernameKey = "username";
        private  static final String passwordKey = "password";
        private  static final String grantTypeKey = "grant_type";
        /**
         * Built by plain concatenation when LoginApi is initialized: with the default base, this
         * yields the base followed by "account/User/Login". A changed hp.backend.url is picked up
         * only if it is set before ApiConfig is first initialized.
         */
        private  static final String loginUrl = getApiBaseUrl(ApiConfig.INSTANCE) + "account/User/Login";

        private LoginApi() {

        }
        public final int getRequestCode() {
            // Reads the static field through this. Every instance would return the same value, and
            // there is only the one INSTANCE anyway.
            return this.requestCode;
        }

        public final String getUsernameKey() {
            return this.usernameKey;
        }

        public final String getPasswordKey() {
            return this.passwordKey;
        }

        public final String getGrantTypeKey() {
            return this.grantTypeKey;
        }

        public final String getLoginUrl() {
            return this.loginUrl;
        }
    }

    /**
     * API configuration for logout endpoint.
     */
    public static final class LogoutApi {
        public static final LogoutApi INSTANCE = new LogoutApi();
        /**
         * 1011 sits out of numeric order with its neighbours. Only uniqueness is relied on here,
         * so a new endpoint needs a number not already used in this file, such as 1022.
         */
        private  static final int requestCode = 1011;
        /**
         * These five key strings match SetDeviceTokenApi's five keys character for character. The
         * two classes hold separate copies, so editing a key in one class does not change the
         * other.
         */
        private  static final String idKey = "ID";
        private  static final String deviceTokenKey = "DeviceToken";
        private  static final String deviceTypeKey = "DeviceType";
        private  static final String deviceUuidKey = "DeviceUUID";
        private  static final String memberTypeKey = "MemberType";
        /**
         * Contains no placeholder, so getLogoutUrl returns a complete URL that needs no
         * formatting.
         */
        private  static final String logoutUrl = getApiBaseUrl(ApiConfig.INSTANCE) + "account/logout";

        private LogoutApi() {

        }

        public final String getIdKey() {
            return this.idKey;
        }

        public final String getDeviceTokenKey() {
            return this.deviceTokenKey;
        }

        public final String getDeviceTypeKey() {
            return this.deviceTypeKey;
        }

        public final String getDeviceUuidKey() {
            return this.deviceUuidKey;
        }

        public final String getMemberTypeKey() {
            return this.memberTypeKey;
        }

        public final int getRequestCode() {
            return this.requestCode;
        }

        public final String getLogoutUrl() {
            return this.logoutUrl;
        }


    }

    /**
     * API configuration for wound picture reminder endpoint.
     */
    public static final class WoundPictureReminderApi {
        public static final WoundPictureReminderApi INSTANCE = new WoundPictureReminderApi();
        private  static final int requestCode = 1003;
        /**
         * %d accepts only an integral argument. For example, String.format(url, 7) ends in
         * "Reminder?ProviderID=7", while passing a String throws IllegalFormatConversionException,
         * and passing no argument throws MissingFormatArgumentException.
         */
        private  static final String reminderUrl = getApiBaseUrl(ApiConfig.INSTANCE) + "patient/Wound/Picture/Reminder?ProviderID=%d";

        private WoundPictureReminderApi() {

        }

        public final int getRequestCode() {
            return this.requestCode;
        }

        public final String getReminderUrl() {
            return this.reminderUrl;
        }
    }

    /**
     * API configuration for pain score reminder endpoint.
     */
    public static final class PainScoreReminderApi {
        public static final PainScoreReminderApi INSTANCE = new PainScoreReminderApi();
        private  static final int requestCode = 1004;
        /**
         * Same shape as the wound reminder URL, with one %d filled the same way. Only the path
         * segment before the query differs.
         */
        private  static final String reminderUrl = getApiBaseUrl(ApiConfig.INSTANCE) + "patient/PainScore/Reminder?ProviderID=%d";

        private PainScoreReminderApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }

        public final String getReminderUrl() {
            return this.reminderUrl;
        }
    }

    /**
     * API configuration for medication reminder endpoint.
     */
    public static final class MedicationReminderApi {
        public static final MedicationReminderApi INSTANCE  = new MedicationReminderApi();
        private  static final int requestCode = 1005;
        /**
         * The query name here is patientID rather than ProviderID. Each URL keeps exactly the
         * spelling and case it is written with, because the concatenation copies it unchanged.
         */
        private  static final String reminderUrl = getApiBaseUrl(ApiConfig.INSTANCE) + "Patient/MedicationReminder?patientID=%d";

        private MedicationReminderApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }

        public final String getReminderUrl() {
            return this.reminderUrl;
        }

    }

    /**
     * API configuration for reset password endpoint.
     */
    public static final class ResetPasswordApi {
        public static final ResetPasswordApi INSTANCE = new ResetPasswordApi();
        private  static final String emailKey = "email";
        /**
         * The same "grant_type" string as LoginApi's key, held as its own constant, so the two can
         * be changed independently.
         */
        private  static final String grantTypeKey = "grant_type";
        private  static final int requestCode = 1006;
        /**
         * No placeholder. The result is the base URL followed directly by "account/ResetPassword".
         */
        private  static final String resetUrl = getApiBaseUrl(ApiConfig.INSTANCE)+ "account/ResetPassword";

        private ResetPasswordApi() {

        }

        public final String getEmailKey() {
            return this.emailKey;
        }

        public final String getGrantTypeKey() {
            return this.grantTypeKey;
        }

        public final int getRequestCode() {
            return this.requestCode;
        }

        public final String getResetUrl() {
            return this.resetUrl;
        }

    }

    /**
     * API configuration for patient consent endpoint.
     */
    public static final class PatientConsentApi {
        public static final PatientConsentApi INSTANCE = new PatientConsentApi();
        private  static final int requestCode = 1008;
        private  static final String consentUrl = getApiBaseUrl(ApiConfig.INSTANCE) + "Patient/PatientConsent?patientid=%d";

        private PatientConsentApi() {

        }
        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for change password endpoint.
     */
    public static final class ChangePasswordApi {
        public static final ChangePasswordApi INSTANCE = new ChangePasswordApi();
        /**
         * The three key strings are returned verbatim by the getters below, case included.
         * Renaming one changes the name under which a caller stores that value.
         */
        private  static final String oldPasswordKey = "OldPassword";
        private  static final String newPasswordKey = "NewPassword";
        private  static final String confirmPasswordKey = "ConfirmPassword";
        private  static final int requestCode = 1009;
        /**
         * The path is all lower case, unlike the Patient/... paths elsewhere in this file. It is
         * used exactly as written.
         */
        private  static final String changePasswordUrl = getApiBaseUrl(ApiConfig.INSTANCE) + "account/changepassword";

        private ChangePasswordApi() {

        }



        public final String getOldPasswordKey() {
            return this.oldPasswordKey;
        }

        public final String getNewPasswordKey() {
            return this.newPasswordKey;
        }

        public final String getConfirmPasswordKey() {
            return this.confirmPasswordKey;
        }

        public final int getRequestCode() {
            return this.requestCode;
        }

        public final String getChangePasswordUrl() {
            return this.changePasswordUrl;
        }
    }

    /**
     * API configuration for update patient info endpoint.
     */
    public static final class UpdatePatientApi {
        public static final UpdatePatientApi INSTANCE = new UpdatePatientApi();
        private  static final String patientIdKey = "PatientID";
        private  static final String deviceIdKey = "DeviceID";
        private  static final String deviceIdTibiaKey = "DeviceIDTibia";
        private  static final String isCurrentKey = "IsCurrent";
        /**
         * The request code is the only value exposed through a getter in this class.
         */
        private  static final int requestCode = 1010;
        private  static final String updateUrl = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/Update/TracPatch";

        private UpdatePatientApi() {


        }

        public final int getRequestCode() {
            return this.requestCode;
        }

    }

    /**
     * API configuration for get patient profile endpoint.
     */
    public static final class PatientProfileApi {
        public static final PatientProfileApi INSTANCE = new PatientProfileApi();
        private  static final int requestCode = 1002;
        /**
         * No query placeholder, so this URL is complete without formatting.
         */
        private  static final String profileUrl = getApiBaseUrl(ApiConfig.INSTANCE)+"patient/profile";

        private PatientProfileApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for upload patient photo endpoint.
     */
    public static final class PatientPhotoUploadApi {
        public static final PatientPhotoUploadApi INSTANCE = new PatientPhotoUploadApi();
        private  static final String patientIdKey = "PatientID";
        private  static final String imagePathKey = "ImagePath";
        private  static final int requestCode = 1012;
        private  static final String uploadUrl = getApiBaseUrl(ApiConfig.INSTANCE)+ "Patient/Upload/Photo";

        private PatientPhotoUploadApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for associated provider endpoint.
     */
    public static final class AssociatedProviderApi {
        public static final AssociatedProviderApi INSTANCE = new AssociatedProviderApi();
        private  static final int requestCode = 1013;
        /**
         * Takes one integral argument. For example, String.format(url, 15) ends in
         * "AssociatedProvider?patientID=15".
         */
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/AssociatedProvider?patientID=%d";

        private AssociatedProviderApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for upload wound photo endpoint.
     */
    public static final class WoundUploadApi {
        public static final WoundUploadApi INSTANCE = new WoundUploadApi();
        private  static final String patientIdKey = "PatientID";
        private  static final String imageNameKey = "ImageName";
        private  static final String imagePathKey = "ImagePath";
        private  static final String woundPhotoNotifiedKey = "IsWoundPhotoNotified";
        private  static final String patientNotesKey = "PatientNotes";
        private  static final String exifOrientationKey = "ExifOrientation";
        private  static final String updatedDateKey = "UpdatedDate";
        private  static final int requestCode = 1014;
        private  static final String uploadUrl = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/upload/wound";

        private WoundUploadApi() {

        }



        public final int getRequestCode() {
            return this.requestCode;
        }

    }

    /**
     * API configuration for get exercise videos endpoint.
     */
    public static final class ExerciseVideosApi {
        public static final ExerciseVideosApi INSTANCE = new ExerciseVideosApi();
        private  static final int requestCode = 1015;
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/ExerciseVideos";

        private ExerciseVideosApi() {

        }
        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for get patient FAQ endpoint.
     */
    public static final class FaqApi {
        public static final FaqApi INSTANCE = new FaqApi();
        private  static final int requestCode = 1016;
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/faq";

        private FaqApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for daily exercise progress endpoint.
     */
    public static final class DailyExerciseProgressApi {
        public static final DailyExerciseProgressApi INSTANCE = new DailyExerciseProgressApi();
        private  static final int requestCode = 1017;
        /**
         * Same single-%d pattern as the other patientID templates. Formatting with 3 gives
         * "Progress?patientID=3".
         */
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "Patient/Daily/Exercises/Progress?patientID=%d";

        private DailyExerciseProgressApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for daily exercise details endpoint.
     */
    public static final class DailyExerciseDetailsApi {
        public static final DailyExerciseDetailsApi INSTANCE = new DailyExerciseDetailsApi();
        private  static final int requestCode = 1018;
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "Patient/DailyExerciseDetails";

        private DailyExerciseDetailsApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for roadmap endpoint.
     */
    public static final class RoadmapApi {
        public static final RoadmapApi INSTANCE = new RoadmapApi();
        private  static final int requestCode = 1019;
        /**
         * The path ends in "Roadmap/" before the "?". The slash is part of the string, so removing
         * it changes the requested path.
         */
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/Current/Roadmap/?patientID=%d";

        private RoadmapApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for dashboard endpoint.
     */
    public static final class DashboardApi {
        public static final DashboardApi INSTANCE = new DashboardApi();
        private  static final int requestCode = 1020;
        /**
         * The query name here is PatientId, a third spelling next to patientID and ProviderID.
         * Formatting with 8 gives "Dashboard?PatientId=8".
         */
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/Dashboard?PatientId=%d";

        private DashboardApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for battery status endpoint.
     */
    public static final class BatteryStatusApi {
        public static final BatteryStatusApi INSTANCE = new BatteryStatusApi();
        private  static final int requestCode = 1021;
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/BatteryStatus?PatientId=%d";

        private BatteryStatusApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for calibration endpoint.
     */
    public static final class CalibrationApi {
        public static final CalibrationApi INSTANCE = new CalibrationApi();
        /**
         * Jumps from 1021 to 1024. No class in this file uses 1022 or 1023, so those numbers are
         * free.
         */
        private  static final int requestCode = 1024;
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/Calibration?patientID=%d";

        private CalibrationApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for calibration update endpoint.
     */
    public static final class CalibrationUpdateApi {
        public static final CalibrationUpdateApi INSTANCE = new CalibrationUpdateApi();
        private  static final int requestCode = 1025;
        /**
         * Shares its path with CalibrationApi, but has no query string and its own request code,
         * 1025, so the two are distinguished by code rather than by path.
         */
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/Calibration";

        private CalibrationUpdateApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for exercise repetitions endpoint.
     */
    public static final class ExerciseRepetitionsApi {
        public static final ExerciseRepetitionsApi INSTANCE = new ExerciseRepetitionsApi();
        private  static final int requestCode = 1026;
        /**
         * Takes two integral arguments, in order: patient first, then exercise. For example,
         * String.format(url, 5, 9) ends in "patientID=5&exerciseID=9", and supplying only one
         * argument throws MissingFormatArgumentException.
         */
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "Patient/ExerciseSpecificRepetitions?patientID=%d&exerciseID=%d";

        private ExerciseRepetitionsApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for daily exercise targets endpoint.
     */
    public static final class DailyExerciseTargetsApi {
        public static final DailyExerciseTargetsApi INSTANCE = new DailyExerciseTargetsApi();
        private  static final int requestCode = 1027;
        /**
         * Same two-argument order as ExerciseRepetitionsApi. Swapping the arguments puts the
         * exercise number under patientID.
         */
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "Patient/DailyExerciseTargets?patientID=%d&exerciseID=%d";

        private DailyExerciseTargetsApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for set ROM test endpoint.
     */
    public static final class SetRomTestApi {
        public static final SetRomTestApi INSTANCE = new SetRomTestApi();
        private  static final int requestCode = 1028;
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/SetROMTest";

        private SetRomTestApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for pain score endpoint.
     */
    public static final class PainScoreApi {
        public static final PainScoreApi INSTANCE = new PainScoreApi();
        private  static final int requestCode = 1029;
        /**
         * %s accepts any object through its toString, and null becomes the text "null". %d still
         * needs an integral value. For example, String.format(url, "12", 3) ends in
         * "PatientId=12&painScore=3".
         */
        private  static final String painScoreUrl = getApiBaseUrl(ApiConfig.INSTANCE)+ "patient/PainScore?PatientId=%s&painScore=%d";

        private PainScoreApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }

        public final String getPainScoreUrl() {
            // The only reminder-style template in this file with a %s conversion, so its arguments
            // are formatted differently from the all-%d URLs.
            return this.painScoreUrl;
        }
    }

    /**
     * API configuration for goal meter endpoint.
     */
    public static final class GoalMeterApi {
        public static final GoalMeterApi INSTANCE = new GoalMeterApi();
        private  static final int requestCode = 1030;
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "Patient/GoalMeter?patientID=%d";

        private GoalMeterApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for reset goal meter endpoint.
     */
    public static final class ResetGoalMeterApi {
        public static final ResetGoalMeterApi INSTANCE = new ResetGoalMeterApi();
        private  static final int requestCode = 1031;
        /**
         * One integral argument, the same as GoalMeterApi's URL. The two differ only in the
         * "Reset" path segment and in their request codes.
         */
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "Patient/ResetGoalMeter?patientID=%d";

        private ResetGoalMeterApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    /**
     * API configuration for patient survey endpoint.
     */
    public static final class PatientSurveyApi {
        public static final PatientSurveyApi INSTANCE = new PatientSurveyApi();
        private  static final String patientIdKey = "PatientID";
        private  static final String surveyTypeIdKey = "SurveyTypeID";
        private  static final String questionAnswersKey = "QuestionAnswers";
        private  static final String createdDateKey = "CreatedDate";
        /**
         * 1049 lies well past the other 10xx codes. Uniqueness is all this file enforces, not a
         * contiguous range.
         */
        private  static final int requestCode = 1049;
        private  static final String surveyUrl = getApiBaseUrl(ApiConfig.INSTANCE)+ "Patient/PatientSurvey";

        private PatientSurveyApi() {

        }


        public final int getRequestCode() {
            return this.requestCode;
        }

    }

    /**
     * API configuration for set device token endpoint.
     */
    public static final class SetDeviceTokenApi {
        public static final SetDeviceTokenApi INSTANCE = new SetDeviceTokenApi();

        private  static final String idKey = "ID";
        private  static final String deviceTokenKey = "DeviceToken";
        private  static final String deviceTypeKey = "DeviceType";
        private  static final String deviceUuidKey = "DeviceUUID";
        private  static final String memberTypeKey = "MemberType";
        /**
         * The only code here outside the 10xx block. It is still distinct from every other request
         * code in this file.
         */
        private  static final int requestCode = 2001;
        private  static final String url = getApiBaseUrl(ApiConfig.INSTANCE)+ "Patient/SetDeviceToken";


        private SetDeviceTokenApi() {

        }

        public final String getIdKey() {
            return this.idKey;
        }

        public final String getDeviceTokenKey() {
            return this.deviceTokenKey;
        }

        public final String getDeviceTypeKey() {
            return this.deviceTypeKey;
        }

        public final String getDeviceUuidKey() {
            return this.deviceUuidKey;
        }

        public final String getMemberTypeKey() {
            return this.memberTypeKey;
        }

        public final int getRequestCode() {
            return this.requestCode;
        }

        /**
         * One of the few classes here that exposes its URL through a getter. With the default
         * base, the value is the base followed by "Patient/SetDeviceToken".
         */
        public final String getUrl() {
            return this.url;
        }
    }

}
