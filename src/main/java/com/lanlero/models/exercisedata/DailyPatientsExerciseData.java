/*
 * Holds the results of one exercise set for a patient: IDs, flexion and extension, repetition
 * counts, pain scores, exercise name, recorded timestamp and eighteen accuracy integers. Callers
 * fill it through setters, take a snapshot as a string-keyed map with toHashmap, and call
 * resetData to return all thirty fields to their initial values so the same instance can be filled
 * again. No setter validates ranges; only the two String setters reject input, and only null.
 */
package com.lanlero.models.exercisedata;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class DailyPatientsExerciseData implements Serializable {
    /**
     * Int fields start at 0 by Java default, the same value resetData writes back, so a fresh
     * instance and a reset one look alike.
     */
    private int beginningPainScore;
    private int exerciseID;
    private int exerciseSet;
    /**
     * Accuracy fields come in two groups of nine, flex and ext, each a Combined value plus F and T
     * variants of Gyro, Acc, Mgm and Ori; toHashmap and resetData list them in that grouped order.
     */
    private int extCombinedAccuracy;
    private int extFAccAccuracy;
    private int extFGyroAccuracy;
    private int extFMgmAccuracy;
    private int extFOriAccuracy;
    private int extTAccAccuracy;
    private int extTGyroAccuracy;
    private int extTMgmAccuracy;
    private int extTOriAccuracy;
    private int extension;
    private int finishingPainScore;
    private int flexCombinedAccuracy;
    private int flexFAccAccuracy;
    private int flexFGyroAccuracy;
    private int flexFMgmAccuracy;
    private int flexFOriAccuracy;
    private int flexTAccAccuracy;
    private int flexTGyroAccuracy;
    private int flexTMgmAccuracy;
    private int flexTOriAccuracy;
    private int flexion;
    private int highQualityRepetitions;
    private int lowQualityRepetitions;
    private int patientID;
    private int repetitions;
    /**
     * Both strings start empty rather than null, matching resetData and the non-null checks in
     * their setters.
     */
    private String strRecordedTimeStamp = "";
    private String exerciseName = "";

    /**
     * Getters return the stored value directly, and setters store any int, negative or out of
     * range included, without checks.
     */
    public final int getPatientID() {
        return this.patientID;
    }

    public final void setPatientID(int patientID) {
        this.patientID = patientID;
    }

    public final int getExerciseID() {
        return this.exerciseID;
    }

    public final void setExerciseID(int exerciseID) {
        this.exerciseID = exerciseID;
    }

    public final int getExerciseSet() {
        return this.exerciseSet;
    }

    public final void setExerciseSet(int exerciseSet) {
        this.exerciseSet = exerciseSet;
    }

    public final int getFlexion() {
        return this.flexion;
    }

    public final void setFlexion(int flexion) {
        this.flexion = flexion;
    }

    public final int getExtension() {
        return this.extension;
    }

    public final void setExtension(int extension) {
        this.extension = extension;
    }

    /**
     * Repetitions is stored independently; nothing here keeps it equal to the sum of the low- and
     * high-quality counts.
     */
    public final int getRepetitions() {
        return this.repetitions;
    }

    public final void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }

    public final String getStrRecordedTimeStamp() {
        return this.strRecordedTimeStamp;
    }

    /**
     * Passing null throws from the Kotlin check before the field changes, so this setter keeps the
     * timestamp non-null; "<set-?>" is the parameter name shown in that error.
     */
    public final void setStrRecordedTimeStamp(String strRecordedTimeStamp) {
        Intrinsics.checkParameterIsNotNull(strRecordedTimeStamp, "<set-?>");
        this.strRecordedTimeStamp = strRecordedTimeStamp;
    }

    /**
     * Pain scores have no range check here; any int passed in is kept and copied as-is into
     * toHashmap's map.
     */
    public final int getBeginningPainScore() {
        return this.beginningPainScore;
    }

    public final void setBeginningPainScore(int beginningPainScore) {
        this.beginningPainScore = beginningPainScore;
    }

    public final int getFinishingPainScore() {
        return this.finishingPainScore;
    }

    public final void setFinishingPainScore(int finishingPainScore) {
        this.finishingPainScore = finishingPainScore;
    }

    public final String getExerciseName() {
        return this.exerciseName;
    }

    public final void setExerciseName(String exerciseName) {
        // Same null check as the timestamp setter; an empty name is accepted.
        Intrinsics.checkParameterIsNotNull(exerciseName, "<set-?>");
        this.exerciseName = exerciseName;
    }

    public final int getLowQualityRepetitions() {
        return this.lowQualityRepetitions;
    }

    public final void setLowQualityRepetitions(int lowQualityRepetitions) {
        this.lowQualityRepetitions = lowQualityRepetitions;
    }

    public final int getHighQualityRepetitions() {
        return this.highQualityRepetitions;
    }

    public final void setHighQualityRepetitions(int highQualityRepetitions) {
        this.highQualityRepetitions = highQualityRepetitions;
    }

    /**
     * Each flex accuracy getter and setter pair reads or writes one field with no conversion; the
     * value reaches toHashmap under the key named exactly like the field.
     */
    public final int getFlexCombinedAccuracy() {
        return this.flexCombinedAccuracy;
    }

    public final void setFlexCombinedAccuracy(int flexCombinedAccuracy) {
        this.flexCombinedAccuracy = flexCombinedAccuracy;
    }

    public final int getFlexFGyroAccuracy() {
        return this.flexFGyroAccuracy;
    }

    public final void setFlexFGyroAccuracy(int flexFGyroAccuracy) {
        this.flexFGyroAccuracy = flexFGyroAccuracy;
    }

    public final int getFlexFAccAccuracy() {
        return this.flexFAccAccuracy;
    }

    public final void setFlexFAccAccuracy(int flexFAccAccuracy) {
        this.flexFAccAccuracy = flexFAccAccuracy;
    }

    public final int getFlexFMgmAccuracy() {
        return this.flexFMgmAccuracy;
    }

    public final void setFlexFMgmAccuracy(int flexFMgmAccuracy) {
        this.flexFMgmAccuracy = flexFMgmAccuracy;
    }

    public final int getFlexFOriAccuracy() {
        return this.flexFOriAccuracy;
    }

    public final void setFlexFOriAccuracy(int flexFOriAccuracy) {
        this.flexFOriAccuracy = flexFOriAccuracy;
    }

    public final int getFlexTGyroAccuracy() {
        return this.flexTGyroAccuracy;
    }

    public final void setFlexTGyroAccuracy(int flexTGyroAccuracy) {
        this.flexTGyroAccuracy = flexTGyroAccuracy;
    }

    public final int getFlexTAccAccuracy() {
        return this.flexTAccAccuracy;
    }

    public final void setFlexTAccAccuracy(int flexTAccAccuracy) {
        this.flexTAccAccuracy = flexTAccAccuracy;
    }

    public final int getFlexTMgmAccuracy() {
        return this.flexTMgmAccuracy;
    }

    public final void setFlexTMgmAccuracy(int flexTMgmAccuracy) {
        this.flexTMgmAccuracy = flexTMgmAccuracy;
    }

    public final int getFlexTOriAccuracy() {
        return this.flexTOriAccuracy;
    }

    public final void setFlexTOriAccuracy(int flexTOriAccuracy) {
        this.flexTOriAccuracy = flexTOriAccuracy;
    }

    /**
     * The ext accessors mirror the flex ones one for one, with their toHashmap keys likewise
     * prefixed ext instead of flex.
     */
    public final int getExtCombinedAccuracy() {
        return this.extCombinedAccuracy;
    }

    public final void setExtCombinedAccuracy(int extCombinedAccuracy) {
        this.extCombinedAccuracy = extCombinedAccuracy;
    }

    public final int getExtFGyroAccuracy() {
        return this.extFGyroAccuracy;
    }

    public final void setExtFGyroAccuracy(int extFGyroAccuracy) {
        this.extFGyroAccuracy = extFGyroAccuracy;
    }

    public final int getExtFAccAccuracy() {
        return this.extFAccAccuracy;
    }

    public final void setExtFAccAccuracy(int extFAccAccuracy) {
        this.extFAccAccuracy = extFAccAccuracy;
    }

    public final int getExtFMgmAccuracy() {
        return this.extFMgmAccuracy;
    }

    public final void setExtFMgmAccuracy(int extFMgmAccuracy) {
        this.extFMgmAccuracy = extFMgmAccuracy;
    }

    public final int getExtFOriAccuracy() {
        return this.extFOriAccuracy;
    }

    public final void setExtFOriAccuracy(int extFOriAccuracy) {
        this.extFOriAccuracy = extFOriAccuracy;
    }

    public final int getExtTGyroAccuracy() {
        return this.extTGyroAccuracy;
    }

    public final void setExtTGyroAccuracy(int extTGyroAccuracy) {
        this.extTGyroAccuracy = extTGyroAccuracy;
    }

    public final int getExtTAccAccuracy() {
        return this.extTAccAccuracy;
    }

    public final void setExtTAccAccuracy(int extTAccAccuracy) {
        this.extTAccAccuracy = extTAccAccuracy;
    }

    public final int getExtTMgmAccuracy() {
        return this.extTMgmAccuracy;
    }

    public final void setExtTMgmAccuracy(int extTMgmAccuracy) {
        this.extTMgmAccuracy = extTMgmAccuracy;
    }

    public final int getExtTOriAccuracy() {
        return this.extTOriAccuracy;
    }

    public final void setExtTOriAccuracy(int extTOriAccuracy) {
        this.extTOriAccuracy = extTOriAccuracy;
    }

    /**
     * Builds a new map on each call with one entry per field, keyed by the field name, boxing ints
     * with Integer.valueOf. For example, after setFlexion(95) and setExerciseName("Squat"),
     * get("flexion") is 95 and get("exerciseName") is "Squat". Since the map is new and its values
     * are immutable, later setter calls or resetData leave an earlier map unchanged; HashMap keeps
     * no insertion order.
     */
    public final HashMap<String, Object> toHashmap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // All thirty keys are always present, so a field never set appears as 0 rather than being
        // left out.
        hashMap.put("patientID", Integer.valueOf(this.patientID));
        hashMap.put("exerciseID", Integer.valueOf(this.exerciseID));
        hashMap.put("exerciseSet", Integer.valueOf(this.exerciseSet));
        hashMap.put("flexion", Integer.valueOf(this.flexion));
        hashMap.put("extension", Integer.valueOf(this.extension));
        hashMap.put("repetitions", Integer.valueOf(this.repetitions));
        // The two String fields go in as they are, so the map mixes Integer and String values that
        // readers must cast by key.
        hashMap.put("strRecordedTimeStamp", this.strRecordedTimeStamp);
        hashMap.put("beginningPainScore", Integer.valueOf(this.beginningPainScore));
        hashMap.put("finishingPainScore", Integer.valueOf(this.finishingPainScore));
        hashMap.put("exerciseName", this.exerciseName);
        hashMap.put("lowQualityRepetitions", Integer.valueOf(this.lowQualityRepetitions));
        hashMap.put("highQualityRepetitions", Integer.valueOf(this.highQualityRepetitions));
        hashMap.put("flexCombinedAccuracy", Integer.valueOf(this.flexCombinedAccuracy));
        hashMap.put("flexFGyroAccuracy", Integer.valueOf(this.flexFGyroAccuracy));
        hashMap.put("flexFAccAccuracy", Integer.valueOf(this.flexFAccAccuracy));
        hashMap.put("flexFMgmAccuracy", Integer.valueOf(this.flexFMgmAccuracy));
        hashMap.put("flexFOriAccuracy", Integer.valueOf(this.flexFOriAccuracy));
        hashMap.put("flexTGyroAccuracy", Integer.valueOf(this.flexTGyroAccuracy));
        hashMap.put("flexTAccAccuracy", Integer.valueOf(this.flexTAccAccuracy));
        hashMap.put("flexTMgmAccuracy", Integer.valueOf(this.flexTMgmAccuracy));
        hashMap.put("flexTOriAccuracy", Integer.valueOf(this.flexTOriAccuracy));
        hashMap.put("extCombinedAccuracy", Integer.valueOf(this.extCombinedAccuracy));
        hashMap.put("extFGyroAccuracy", Integer.valueOf(this.extFGyroAccuracy));
        hashMap.put("extFAccAccuracy", Integer.valueOf(this.extFAccAccuracy));
        hashMap.put("extFMgmAccuracy", Integer.valueOf(this.extFMgmAccuracy));
        hashMap.put("extFOriAccuracy", Integer.valueOf(this.extFOriAccuracy));
        hashMap.put("extTGyroAccuracy", Integer.valueOf(this.extTGyroAccuracy));
        hashMap.put("extTAccAccuracy", Integer.valueOf(this.extTAccAccuracy));
        hashMap.put("extTMgmAccuracy", Integer.valueOf(this.extTMgmAccuracy));
        hashMap.put("extTOriAccuracy", Integer.valueOf(this.extTOriAccuracy));
        return hashMap;
    }

    /**
     * For example, after a reset toHashmap gives 0 for every int key and "" for exerciseName and
     * strRecordedTimeStamp, exactly as for a new instance.
     */
    public final void resetData() {
        // A field added to the class must also be added here and in toHashmap, or it keeps the
        // previous set's value after a reset and is left out of the map.
        this.patientID = 0;
        this.exerciseID = 0;
        this.exerciseSet = 0;
        this.flexion = 0;
        this.extension = 0;
        this.repetitions = 0;
        // Strings are reset to empty rather than null, keeping the non-null rule the setters
        // enforce.
        this.strRecordedTimeStamp = "";
        this.beginningPainScore = 0;
        this.finishingPainScore = 0;
        this.exerciseName = "";
        this.lowQualityRepetitions = 0;
        this.highQualityRepetitions = 0;
        this.flexCombinedAccuracy = 0;
        this.flexFGyroAccuracy = 0;
        this.flexFAccAccuracy = 0;
        this.flexFMgmAccuracy = 0;
        this.flexFOriAccuracy = 0;
        this.flexTGyroAccuracy = 0;
        this.flexTAccAccuracy = 0;
        this.flexTMgmAccuracy = 0;
        this.flexTOriAccuracy = 0;
        // Ext fields reset after the flex ones, in the same order as toHashmap; the order has no
        // effect on the result since each assignment is independent.
        this.extCombinedAccuracy = 0;
        this.extFGyroAccuracy = 0;
        this.extFAccAccuracy = 0;
        this.extFMgmAccuracy = 0;
        this.extFOriAccuracy = 0;
        this.extTGyroAccuracy = 0;
        this.extTAccAccuracy = 0;
        this.extTMgmAccuracy = 0;
        this.extTOriAccuracy = 0;
    }
}
