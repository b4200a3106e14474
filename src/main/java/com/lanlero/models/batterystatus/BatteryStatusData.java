/*
 * Serializable record pairing a device ID and patient ID with a battery status flag, using
 * SerializedName to match the capitalized JSON keys.
 */
package com.lanlero.models.batterystatus;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class BatteryStatusData implements Serializable {

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getPatientID() {
        return patientID;
    }

    public void setPatientID(int patientID) {
        this.patientID = patientID;
    }

    @SerializedName(value = "DeviceID")
    private String deviceID;

    @SerializedName(value = "PatientID")
    private int patientID;

    /**
     * Starts false, and patientID starts at 0, so an instance with no data set reports the flag as
     * false.
     */
    @SerializedName(value = "BatteryStatus")
    private boolean batteryStatus = false;

    public boolean isBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(boolean batteryStatus) {
        this.batteryStatus = batteryStatus;
    }
}
