/*
 * Gathers the roadmap payload found under RoadMapResponse's "Result" key, in a weekly set
 * (repetition and ROM graph arrays, temperature and steps maps, week name and weekly average) and
 * a monthly set of the same graph kinds with month name and monthly average. The repetition and
 * ROM graphs are arrays whose elements each carry their own exercise type, while temperature and
 * steps are single String-keyed maps kept in JSON order. Dates stay raw strings and pre-op
 * averages sit alongside for comparison. Gson fills every field from its annotated key, and the
 * getters hand out the live arrays and maps rather than copies.
 */
package com.lanlero.models.roadmap;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.LinkedHashMap;

public final class RoadMapData implements Serializable {
   /**
    * Null when the JSON has no "RepetitionGraphs" key and empty when it holds [], so callers need
    * to handle both before indexing.
    */
   @SerializedName("RepetitionGraphs")
   private RepetitionGraphs[] repetitionGraphs;

   public final RepetitionGraphs[] getRepetitionGraphs() {
      return repetitionGraphs;
   }

   public final void setRepetitionGraphs(RepetitionGraphs[] repetitionGraphs) {
      this.repetitionGraphs = repetitionGraphs;
   }

   @SerializedName("ROMGraphs")
   private ROMGraphs[] romGraphs;

   /**
    * Returns the array itself, so writing to its elements changes this object.
    */
   public final ROMGraphs[] getRomGraphs$app_hpProdRelease() {
      return romGraphs;
   }

   public final void setRomGraphs$app_hpProdRelease(ROMGraphs[] romGraphs) {
      this.romGraphs = romGraphs;
   }

   /**
    * Temperature points are Double while step points below are Integer; both keep the JSON's key
    * order through LinkedHashMap.
    */
   @SerializedName("TemperatureGraphs")
   private LinkedHashMap<String, Double> temperatureGraphs;

   public final LinkedHashMap<String, Double> getTemperatureGraphs() {
      return temperatureGraphs;
   }

   public final void setTemperatureGraphs(
         LinkedHashMap<String, Double> temperatureGraphs) {
      this.temperatureGraphs = temperatureGraphs;
   }

   @SerializedName("StepsGraphs")
   private LinkedHashMap<String, Integer> stepsGraphs;

   public final LinkedHashMap<String, Integer> getStepsGraphs() {
      return stepsGraphs;
   }

   public final void setStepsGraphs(LinkedHashMap<String, Integer> stepsGraphs) {
      this.stepsGraphs = stepsGraphs;
   }

   /**
    * Kept as the raw JSON string; nothing here parses or checks its format, so callers have to
    * parse it themselves.
    */
   @SerializedName("SurgeryDate")
   private String surgeryDate;

   public final String getSurgeryDate() {
      return surgeryDate;
   }

   public final void setSurgeryDate(String surgeryDate) {
      this.surgeryDate = surgeryDate;
   }

   @SerializedName("ExerciseStartDate")
   private String exerciseStartDate;

   public final String getExerciseStartDate() {
      return exerciseStartDate;
   }

   public final void setExerciseStartDate(String exerciseStartDate) {
      this.exerciseStartDate = exerciseStartDate;
   }

   /**
    * The monthly arrays use their own element classes, which read the same inner keys as the
    * weekly ones.
    */
   @SerializedName("RepetitionGraphsMonthly")
   private RepetitionGraphsMonthly[] repetitionGraphsMonthlies;

   public final RepetitionGraphsMonthly[] getRepetitionGraphsMonthlies$app_hpProdRelease() {
      return repetitionGraphsMonthlies;
   }

   public final void setRepetitionGraphsMonthlies$app_hpProdRelease(
         RepetitionGraphsMonthly[] repetitionGraphsMonthlies) {
      this.repetitionGraphsMonthlies = repetitionGraphsMonthlies;
   }

   @SerializedName("ROMGraphsMonthly")
   private ROMGraphsMonthly[] romGraphsMonthlies;

   public final ROMGraphsMonthly[] getRomGraphsMonthlies$app_hpProdRelease() {
      return romGraphsMonthlies;
   }

   public final void setRomGraphsMonthlies$app_hpProdRelease(ROMGraphsMonthly[] romGraphsMonthlies) {
      this.romGraphsMonthlies = romGraphsMonthlies;
   }

   @SerializedName("TemperatureGraphsMonthly")
   private LinkedHashMap<String, Double> temperatureGraphsMonthly;

   public final LinkedHashMap<String, Double> getTemperatureGraphsMonthly() {
      return temperatureGraphsMonthly;
   }

   public final void setTemperatureGraphsMonthly(
         LinkedHashMap<String, Double> temperatureGraphsMonthly) {
      this.temperatureGraphsMonthly = temperatureGraphsMonthly;
   }

   @SerializedName("StepsGraphsMonthly")
   private LinkedHashMap<String, Integer> stepsGraphsMonthly;

   public final LinkedHashMap<String, Integer> getStepsGraphsMonthly() {
      return stepsGraphsMonthly;
   }

   public final void setStepsGraphsMonthly(
         LinkedHashMap<String, Integer> stepsGraphsMonthly) {
      this.stepsGraphsMonthly = stepsGraphsMonthly;
   }

   /**
    * Int, so Gson rejects a fractional JSON value here rather than rounding it.
    */
   @SerializedName("WeekRange")
   private int weekRange;

   public final int getWeekRange() {
      return weekRange;
   }

   public final void setWeekRange(int weekRange) {
      this.weekRange = weekRange;
   }

   @SerializedName("MonthName")
   private String monthName;

   public final String getMonthName() {
      return monthName;
   }

   public final void setMonthName(String monthName) {
      this.monthName = monthName;
   }

   @SerializedName("WeekName")
   private String weekName;

   public final String getWeekName() {
      return weekName;
   }

   public final void setWeekName(String weekName) {
      this.weekName = weekName;
   }

   /**
    * Stored as float, so the average keeps only about seven significant digits; the temperature
    * graph values, by contrast, are Double.
    */
   @SerializedName("WeeklyAverage")
   private float weeklyAverage;

   public final float getWeeklyAverage() {
      return weeklyAverage;
   }

   public final void setWeeklyAverage(float weeklyAverage) {
      this.weeklyAverage = weeklyAverage;
   }

   @SerializedName("MonthlyAverage")
   private float monthlyAverage;

   public final float getMonthlyAverage() {
      return monthlyAverage;
   }

   public final void setMonthlyAverage(float monthlyAverage) {
      this.monthlyAverage = monthlyAverage;
   }

   /**
    * Int, so a missing key leaves 0 and a fractional JSON value is rejected by Gson.
    */
   @SerializedName("PreOpAverageSteps")
   private int preOpAverageSteps;

   public final int getPreOpAverageSteps() {
      return preOpAverageSteps;
   }

   public final void setPreOpAverageSteps(int preOpAverageSteps) {
      this.preOpAverageSteps = preOpAverageSteps;
   }

   /**
    * Float while the temperature graph values above are Double, so comparing them widens this
    * value to double and float rounding can show in the trailing digits.
    */
   @SerializedName("PreOpAverageTemperature")
   private float preOpAverageTemperature;

   public final float getPreOpAverageTemperature() {
      return preOpAverageTemperature;
   }

   public final void setPreOpAverageTemperature(float preOpAverageTemperature) {
      this.preOpAverageTemperature = preOpAverageTemperature;
   }
}
