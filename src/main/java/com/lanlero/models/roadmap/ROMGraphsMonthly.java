/*
 * Monthly counterpart of ROMGraphs, holding flexion and extension series for one exercise type
 * with pre-op reference values, read by Gson from the same key names. It adds an int
 * "PreOpAverageRangeOfMotion" value and has only a double setter for the average flexion. Because
 * the shared keys are identical, the same JSON object shape maps onto either class; which one is
 * built depends on whether it sits under "ROMGraphs" or "ROMGraphsMonthly" in RoadMapData.
 */
package com.lanlero.models.roadmap;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.LinkedHashMap;

public final class ROMGraphsMonthly implements Serializable {
   @SerializedName("ExerciseType")
   private int exercisetype;

   public final int getExercisetype() {
      return exercisetype;
   }

   public final void setExercisetype(int exercisetype) {
      this.exercisetype = exercisetype;
   }

   /**
    * String-keyed points kept in JSON order by LinkedHashMap; null when the key is absent, so code
    * iterating it needs a null check.
    */
   @SerializedName("FlexionGraphValues")
   private LinkedHashMap<String, Integer> flexionGraphValues;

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

   /**
    * Declared int, so the JSON must give a whole number here; Gson rejects a value such as 12.5
    * for an int field rather than rounding it.
    */
   @SerializedName("PreOpAverageRangeOfMotion")
   private int preOpAverageRangeOfMotion;

   public final int getPreOpAverageRangeOfMotion() {
      return preOpAverageRangeOfMotion;
   }

   public final void setPreOpAverageRangeOfMotion(int preOpAverageRangeOfMotion) {
      this.preOpAverageRangeOfMotion = preOpAverageRangeOfMotion;
   }

   @SerializedName("PreOpMinExtension")
   private int preOpMinExtension;

   public final int getPreOpMinExtension() {
      return preOpMinExtension;
   }

   public final void setPreOpMinExtension(int preOpMinExtension) {
      this.preOpMinExtension = preOpMinExtension;
   }

   @SerializedName("PreOpMaxFlexion")
   private int preOpMaxFlexion;

   public final int getPreOpMaxFlexion() {
      return preOpMaxFlexion;
   }

   public final void setPreOpMaxFlexion(int preOpMaxFlexion) {
      this.preOpMaxFlexion = preOpMaxFlexion;
   }

   /**
    * Double, unlike the int PreOpAverageRangeOfMotion above, so fractional averages are kept as
    * sent.
    */
   @SerializedName("PreOpAverageFlexion")
   private double preOpAverageFlexion;

   public final double getPreOpAverageFlexion() {
      return preOpAverageFlexion;
   }

   public final void setPreOpAverageFlexion(double preOpAverageFlexion) {
      this.preOpAverageFlexion = preOpAverageFlexion;
   }

   @SerializedName("PreOpAverageExtension")
   private double preOpAverageExtension;

   public final double getPreOpAverageExtension() {
      return preOpAverageExtension;
   }

   public final void setPreOpAverageExtension(double preOpAverageExtension) {
      this.preOpAverageExtension = preOpAverageExtension;
   }
}
