/*
 * Carries one exercise type's flexion and extension graph series together with pre-op reference
 * values to compare them against. Gson fills each field directly from its annotated key, and the
 * accessors only read or replace fields. Averages are doubles while the min and max values are
 * ints, so Gson rejects a fractional JSON number for the latter.
 */
package com.lanlero.models.roadmap;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.LinkedHashMap;

public final class ROMGraphs implements Serializable {
   /**
    * The key is "ExerciseType" with a capital T, whereas the repetition classes use
    * "Exercisetype"; Gson's matching is exact, so each class must keep its own spelling.
    */
   @SerializedName("ExerciseType")
   private int exercisetype;

   public final int getExercisetype() {
      return exercisetype;
   }

   public final void setExercisetype(int exercisetype) {
      this.exercisetype = exercisetype;
   }

   /**
    * Both graph maps keep the JSON object's entry order, so iterating yields points in the order
    * they were listed; each is null if its key is missing.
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

   @SerializedName("PreOpAverageExtension")
   private double preOpAverageExtension;

   public final double getPreOpAverageExtension() {
      return preOpAverageExtension;
   }

   public final void setPreOpAverageExtension(double preOpAverageExtension) {
      this.preOpAverageExtension = preOpAverageExtension;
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

   @SerializedName("PreOpAverageFlexion")
   private double preOpAverageFlexion;

   /**
    * Int overload of the setter: the argument widens to double, so passing 95 stores 95.0; the
    * double overload below keeps fractional values such as 95.5.
    */
   public final void setPreOpAverageFlexion(int preOpAverageFlexion) {
      this.preOpAverageFlexion = preOpAverageFlexion;
   }

   public final double getPreOpAverageFlexion() {
      return preOpAverageFlexion;
   }

   public final void setPreOpAverageFlexion(double preOpAverageFlexion) {
      this.preOpAverageFlexion = preOpAverageFlexion;
   }
}
