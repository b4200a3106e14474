/*
 * Holds one patient dashboard result that Gson maps to and from JSON, writing each @SerializedName
 * key straight into its field with no checks or conversion in the accessors. Scalar summary values
 * sit beside two String-keyed integer maps for the flexion and extension graphs and a nested
 * object of per-exercise counts. Primitive fields stay 0 and object fields stay null when their
 * key is absent. No serialVersionUID is declared, so the serialized form's identifier is derived
 * from the class shape and changes when members are added or removed.
 */
package com.lanlero.models.patientdashboard;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.LinkedHashMap;

public final class PatientDashboardResult implements Serializable {
   /**
    * Gson matches keys case-sensitively, so "WeekRange" must keep exactly this spelling for the
    * field to be filled.
    */
   @SerializedName("WeekRange")
   private int weekRange;

   public final int getWeekRange() {
      return weekRange;
   }

   public final void setWeekRange(int weekRange) {
      this.weekRange = weekRange;
   }

   @SerializedName("Flexion")
   private int flexion;

   public final int getFlexion() {
      return flexion;
   }

   public final void setFlexion(int flexion) {
      this.flexion = flexion;
   }

   @SerializedName("Extension")
   private int extension;

   public final int getExtension() {
      return extension;
   }

   public final void setExtension(int extension) {
      this.extension = extension;
   }

   /**
    * Declared double, unlike the other dashboard scalars, so a fractional reading such as 37.5 is
    * kept instead of being rejected as it would be for an int field.
    */
   @SerializedName("Temperature")
   private double temperature;

   public final double getTemperature() {
      return temperature;
   }

   public final void setTemperature(double temperature) {
      this.temperature = temperature;
   }

   @SerializedName("ActivityScore")
   private int activityScore;

   public final int getActivityScore() {
      return activityScore;
   }

   public final void setActivityScore(int activityScore) {
      this.activityScore = activityScore;
   }

   /**
    * Filled from the "TotalStepsPerDay" key even though the field and accessors say average; Gson
    * uses only the annotation value, so the field can be renamed without changing the mapping, but
    * the key string cannot.
    */
   @SerializedName("TotalStepsPerDay")
   private int averageStepsPerDay;

   public final int getAverageStepsPerDay() {
      return averageStepsPerDay;
   }

   public final void setAverageStepsPerDay(int averageStepsPerDay) {
      this.averageStepsPerDay = averageStepsPerDay;
   }

   @SerializedName("NotableEvents")
   private int notableEvents;

   public final int getNotableEvents() {
      return notableEvents;
   }

   public final void setNotableEvents(int notableEvents) {
      this.notableEvents = notableEvents;
   }

   /**
    * LinkedHashMap keeps entries in the order Gson reads them from the JSON object, so graph
    * points come out in the listed key order rather than hash order.
    */
   @SerializedName("FlexionGraphValues")
   private LinkedHashMap<String, Integer> flexionGraphValues;

   /**
    * Returns the map itself, so a caller that edits it changes this result too.
    */
   public final LinkedHashMap<String, Integer> getFlexionGraphValues() {
      return flexionGraphValues;
   }

   public final void setFlexionGraphValues(
         LinkedHashMap<String, Integer> flexionGraphValues) {
      this.flexionGraphValues = flexionGraphValues;
   }

   @SerializedName("ExtensionGraphValues")
   private LinkedHashMap<String, Integer> extensionGraphValues;

   public final LinkedHashMap<String, Integer> getExtensionGraphValues() {
      return extensionGraphValues;
   }

   public final void setExtensionGraphValues(
         LinkedHashMap<String, Integer> extensionGraphValues) {
      this.extensionGraphValues = extensionGraphValues;
   }

   @SerializedName("ExercisesPerformedPerDay")
   private ExercisesPerformedPerDay exercisesPerformedPerDay;

   public final ExercisesPerformedPerDay getExercisesPerformedPerDay() {
      return exercisesPerformedPerDay;
   }

   public final void setExercisesPerformedPerDay(
         ExercisesPerformedPerDay exercisesPerformedPerDay) {
      this.exercisesPerformedPerDay = exercisesPerformedPerDay;
   }

   /**
    * Per-exercise counts read from the keys inside the "ExercisesPerformedPerDay" object; a
    * missing exercise key leaves its count at 0, which looks the same as a real count of zero.
    */
   public final class ExercisesPerformedPerDay implements Serializable {
      @SerializedName("SittingLift")
      private int sittingLift;

      public final int getSittingLift() {
         return sittingLift;
      }

      public final void setSittingLift(int sittingLift) {
         this.sittingLift = sittingLift;
      }

      @SerializedName("HeelSlide")
      private int heelSlide;

      public final int getHeelSlide() {
         return heelSlide;
      }

      public final void setHeelSlide(int heelSlide) {
         this.heelSlide = heelSlide;
      }

      @SerializedName("SitToStand")
      private int sitToStand;

      public final int getSitToStand() {
         return sitToStand;
      }

      public final void setSitToStand(int sitToStand) {
         this.sitToStand = sitToStand;
      }

      @SerializedName("KneeToChest")
      private int kneeToChest;

      public final int getKneeToChest() {
         return kneeToChest;
      }

      public final void setKneeToChest(int kneeToChest) {
         this.kneeToChest = kneeToChest;
      }
   }
}
