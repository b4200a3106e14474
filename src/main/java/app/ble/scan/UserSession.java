/*
 * Stores user session data in an encrypted SharedPreferences file through SecurePreferences. This
 * covers the auth token, patient and provider ids, trackpatch names, FCM token state and
 * calibration flags. The constructor derives the encryption keys and opens the file. Each setter
 * then opens an editor, writes one key and applies it. Each getter reads one key, defaulting to an
 * empty string, 0 or false. Only the key names and the preferences object are held in fields, so
 * every read goes to securePrefs.
 */
package app.ble.scan;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.securepreferences.SecurePreferences;
import com.tozny.crypto.android.AesCbcWithIntegrity;

public final class UserSession {
    private final String tag;
    private final String prefsFileName;
    /**
     * Passed with Build.SERIAL and 10000 to generateKeyFromPassword to derive the keys. Changing
     * it, or a change in the serial, makes values saved under the old keys unreadable.
     */
    private final String encryptionKey;
    private final String authKeyName;
    /**
     * Key name for the flag written by setBleConnected.
     */
    private final String autoConnectionKeyName;
    private final String patientIdKey;
    private final String userIdKey;

    private final String userNameKey;
    private final String trackpatchOneKey;
    private final String trackpatchTwoKey;
    private final String providerIdKey;
    private final String patientCityKey;
    private final String patientConsentKey;
    private final String profileImageUrlKey;
    private final String pairedDeviceKey;
    private final String selectedModeKey;
    private final String deviceSignalStrengthKey;
    private final String deviceOneBatteryKey;
    private final String deviceTwoBatteryKey;
    private final String fcmTokenKey;
    /**
     * This key is distinct from fcmTokenKey despite the shared start, so the prefix and the token
     * are stored under separate entries.
     */
    private final String fcmTokenPrefixKey;
    private final String fcmTokenRegisteredKey;
    private final String tpFirmwareVersionKey;
    private final String calibrationFlagKey;
    private final String staticCalibrationDoneKey;

    private final String fileWritingPermissionKey;

    private final String isMidlevelKey;
    private final String midlevelIdKey;
    private final String assignedHpProviderIdKey;

    private final String providerOrgKey;

    /**
     * Null when key derivation or opening fails in the constructor. In that case every method
     * except setProviderOrg throws NullPointerException on first use.
     */
    private SecurePreferences securePrefs;


    private Context context;

    public UserSession(Context context){
        this.context = context;

        // Key names are fixed strings. Renaming one leaves values saved under the old name
        // unreachable.
        tag = "PreferencesManager" ;
        prefsFileName = "app_settings_secured" ;
        encryptionKey = "YOUR_PREFS_PASSWORD" ;
        authKeyName = "AUTHENTICATION_KEY" ;
        autoConnectionKeyName="AUTOCONNECTION_KEY";
        patientIdKey = "PATIENT_ID" ;
        userIdKey = "USER_ID" ;

        userNameKey = "KEY_USER_NAME";
        trackpatchOneKey = "KEY_TRACKPATCH_ONE";
        trackpatchTwoKey = "KEY_TRACKPATCH_TWO";
        providerIdKey = "KEY_PROVIDER_ID";
        patientCityKey = "KEY_PATIENT_CITY";
        patientConsentKey = "KEY_PATIENT_CONSENT";
        profileImageUrlKey = "KEY_PROFILE_IMAGE_URL";
        pairedDeviceKey = "KEY_PAIRED_DEVICE";
        selectedModeKey = "KEY_SELECTED_MODE";
        deviceSignalStrengthKey = "KEY_DEVICE_SIGNAL_STRENGTH";
        deviceOneBatteryKey = "KEY_DEVICE_ONE_BATTERY";
        deviceTwoBatteryKey = "KEY_DEVICE_TWO_BATTERY";
        fcmTokenKey = "FCM_TOKEN";
        fcmTokenPrefixKey = "FCM_TOKEN_";
        fcmTokenRegisteredKey = "FCM_TOKEN_REGISTERED";
        tpFirmwareVersionKey = "TP_FIRMWARE_VERSION";
        calibrationFlagKey =  "CALIBRATION_FLAG";
        staticCalibrationDoneKey = "STATIC_CALIBRATION_DONE";


        fileWritingPermissionKey = "FILE_WRITTING_PERMISSION";

        isMidlevelKey = "IS_MIDLEVEL";
        midlevelIdKey = "MIDLEVELID";
        assignedHpProviderIdKey = "KEY_ASSIGNED_HP_PROVIDER_ID";


        providerOrgKey = "KEY_PROVIDER_ORG";


        try {
            // Deriving key
            AesCbcWithIntegrity.SecretKeys keySpec = AesCbcWithIntegrity.generateKeyFromPassword(Build.SERIAL, encryptionKey, 10000);

            // Initialize Secure SharedPreferences
            securePrefs = new SecurePreferences(this.context , keySpec,  prefsFileName);

        }catch (Exception ex){
            // A failure is only logged, which leaves securePrefs null.
            Log.e(tag , ex.getMessage());
        }
    }

    public void clearAll(){
        // Removes every stored key at once, including FCM registration and calibration flags, not
        // only login data.
        securePrefs.edit().clear().apply();
    }

    public boolean hasAuthentication(){
        // Any non-empty stored token counts as authenticated. A missing key reads as empty and
        // gives false.
        return !securePrefs.getString(authKeyName,"").isEmpty();
    }

    public void setAuthentication(String authKey){
        SecurePreferences.Editor editor = securePrefs.edit();
        // apply returns no result, so a failed disk write is not reported to the caller.
        editor.putString(authKeyName ,authKey);
        editor.apply();
    }

    public String getAuthentication(){
        return securePrefs.getString(authKeyName,"");
    }

    public int getPatientId(){
        // An absent id reads as 0, which callers cannot tell apart from a stored 0.
        return securePrefs.getInt(patientIdKey, 0);
    }

    public void setPatientId(int patientId){
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putInt(patientIdKey ,patientId);
        editor.apply();
    }

    public String getUserId(){
        return securePrefs.getString(userIdKey,"");
    }

    /**
     * Stores its argument under userIdKey whatever the parameter is named.
     */
    public void setUserId(String patientId){
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString(userIdKey ,patientId);
        editor.apply();
    }

    public String getUserName() {
        return securePrefs.getString(userNameKey,"");
    }

    public void setUserName(String patientName) {
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString(userNameKey ,patientName);
        editor.apply();
    }

    /**
     * The first and second trackpatch names are kept under separate keys and default to empty
     * strings.
     */
    public String getTrackpatchOne() {
        return securePrefs.getString(trackpatchOneKey,"");
    }

    public void setTrackpatchOne(String tpName) {
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString(trackpatchOneKey ,tpName);
        editor.apply();
    }

    public String getTrackpatchTwo() {
        return securePrefs.getString(trackpatchTwoKey,"");
    }

    public void setTrackpatchTwo(String tpName) {
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString(trackpatchTwoKey ,tpName);
        editor.apply();
    }

    public String getProfileImageUrl() {
        return securePrefs.getString(profileImageUrlKey,"");
    }

    public void setProfileImageUrl(String tpName) {
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString(profileImageUrlKey ,tpName);
        editor.apply();
    }

    /**
     * An absent provider id reads as 0.
     */
    public int getProviderId() {
        return securePrefs.getInt(providerIdKey,0);
    }

    public void setProviderId(int providerId) {
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putInt(providerIdKey ,providerId);
        editor.apply();
    }

    public String getPatientCity() {
        return securePrefs.getString(patientCityKey,"");
    }

    public void setPatientCity(String tpName) {
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString(patientCityKey ,tpName);
        editor.apply();
    }

    public void setPatientConsent(Boolean consent) {
        // A null consent is stored as false, because putBoolean takes a primitive and unboxing
        // null would throw.
        if(consent == null)
            consent = false;

        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putBoolean(patientConsentKey, consent);
        editor.apply();
    }

    public void setPairedDevice(String deviceName) {

        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString(pairedDeviceKey, deviceName);
        editor.apply();
    }

    /**
     * Signal strength and both battery levels are stored as ints, each overwriting the last value.
     */
    public void setDeviceSignalStrength(int signalStrength) {

        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putInt(deviceSignalStrengthKey, signalStrength);
        editor.apply();
    }

    public void setDeviceOneBattery(int oneBattery) {

        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putInt(deviceOneBatteryKey, oneBattery);
        editor.apply();
    }

    public void setDeviceTwoBattery(int twoBattery) {

        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putInt(deviceTwoBatteryKey, twoBattery);
        editor.apply();
    }

    public void setFcmToken( String token ){

        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString( fcmTokenKey, token );
        editor.apply();

    }

    public String getFcmToken(){

        // When the key is absent, the contains check returns an empty string, the same as the
        // getString default.
        return securePrefs.contains(fcmTokenKey) ? securePrefs.getString( fcmTokenKey, "" ) : "" ;
    }

    public boolean isFcmTokenRegistered() {
        // An absent flag reads as false, so an empty store reports the token as unregistered.
        return securePrefs.contains(fcmTokenRegisteredKey) ? securePrefs.getBoolean( fcmTokenRegisteredKey, false ) : false ;
    }

    public void setFcmTokenRegistered( boolean registered ){

        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putBoolean( fcmTokenRegisteredKey, registered );
        editor.apply();

    }

    /**
     * Stores the path argument under the FCM_TOKEN_ entry, separate from the token itself.
     */
    public void setFcmTokenPrefix(String path){
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString( fcmTokenPrefixKey, path );
        editor.apply();
    }

    public String getFcmTokenPrefix(){

        return securePrefs.contains(fcmTokenPrefixKey) ? securePrefs.getString( fcmTokenPrefixKey, "" ) : "" ;
    }

    public void setTpFirmwareVersion( String firmwareVersion ){

        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putString( tpFirmwareVersionKey, firmwareVersion );
        editor.apply();

    }

    public String getTpFirmwareVersion(){

        // An absent version reads as an empty string.
        return securePrefs.contains(tpFirmwareVersionKey) ? securePrefs.getString( tpFirmwareVersionKey, "" ) : "" ;
    }

    public void setCalibrationFlag(boolean flag) {
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putBoolean(calibrationFlagKey ,flag);
        editor.apply();
    }

    public boolean isCalibrationFlag() {
        // An absent flag reads as false.
        return securePrefs.contains(calibrationFlagKey) ? securePrefs.getBoolean( calibrationFlagKey, false ) : false ;
    }

    public void setFileWritingPermission(boolean isPermited){
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putBoolean(fileWritingPermissionKey, isPermited);
        editor.apply();
    }

    /**
     * Written under autoConnectionKeyName, the AUTOCONNECTION_KEY entry.
     */
    public void setBleConnected(boolean connected){
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putBoolean(autoConnectionKeyName, connected);
        editor.apply();
    }

    public void setStaticCalibrationDone(boolean done){
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putBoolean(staticCalibrationDoneKey, done);
        editor.apply();
    }

    public boolean hasFileWritingPermission(){
        // An absent permission reads as false.
        return securePrefs.contains(fileWritingPermissionKey) ? securePrefs.getBoolean( fileWritingPermissionKey, false ) : false ;
    }




    public void setIsMidlevel(boolean isMidlevel){
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putBoolean(isMidlevelKey, isMidlevel);
        editor.apply();
    }


    /**
     * An absent flag reads as false.
     */
    public boolean isMidlevel(){
        return securePrefs.contains(isMidlevelKey) ? securePrefs.getBoolean( isMidlevelKey, false ) : false ;
    }


    public void setMidlevelId(int midlevelId){
        SecurePreferences.Editor editor = securePrefs.edit();
        editor.putInt(midlevelIdKey, midlevelId);
        editor.apply();
    }

    public int getMidlevelId(){
        // An absent id reads as 0.
        return securePrefs.contains(midlevelIdKey) ? securePrefs.getInt( midlevelIdKey, 0 ) : 0 ;
    }


    public void setProviderOrg(String orgName) {
        // The only method that tolerates a null securePrefs. With none, it does nothing and the
        // name is not saved.
        SecurePreferences.Editor editor = securePrefs != null ? securePrefs.edit() : null;
        if (editor != null) {
            editor.putString(providerOrgKey ,orgName);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public String getProviderOrg() {
        // Unlike setProviderOrg, this reads securePrefs without a null check.
        return securePrefs.contains(providerOrgKey) ? securePrefs.getString( providerOrgKey, "" ) : "" ;
    }

}
