/*
 * Monthly counterpart of RepetitionGraphs with the same fields and JSON keys, so the same object
 * shape maps onto either class. RoadMapData keeps the weekly and monthly arrays of these under
 * separate keys.
 */
package com.lanlero.models.roadmap;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.LinkedHashMap;

public final class RepetitionGraphsMonthly implements Serializable {
   @SerializedName("Exercisetype")
   private int exercisetype;

   public final int getExercisetype() {
      return exercisetype;
   }

   public final void setExercisetype(int exercisetype) {
      this.exercisetype = exercisetype;
   }

   /**
    * LinkedHashMap, so Gson keeps the entries in the order the JSON lists them; null when
    * "RepetionGraphValues" is absent.
    */
   @SerializedName("RepetionGraphValues")
   private LinkedHashMap<String, Integer> repetionGraphValues;

   public final LinkedHashMap<String, Integer> getRepetionGraphValues() {
      return repetionGraphValues;
   }

   public final void setRepetionGraphValues(
         LinkedHashMap<String, Integer> repetionGraphValues) {
      this.repetionGraphValues = repetionGraphValues;
   }

   @SerializedName("RepetionStatusValues")
   private LinkedHashMap<String, Integer> repetionStatusValues;

   public final LinkedHashMap<String, Integer> getRepetionStatusValues() {
      return repetionStatusValues;
   }

   public final void setRepetionStatusValues(
         LinkedHashMap<String, Integer> repetionStatusValues) {
      this.repetionStatusValues = repetionStatusValues;
   }

   /**
    * Int field: stays 0 when the key is absent, and Gson rejects a fractional value such as 4.5
    * instead of rounding it.
    */
   @SerializedName("PreOpAverageRepetition")
   private int preOpAverageRepetition;

   public final int getPreOpAverageRepetition() {
      return preOpAverageRepetition;
   }

   public final void setPreOpAverageRepetition(int preOpAverageRepetition) {
      this.preOpAverageRepetition = preOpAverageRepetition;
   }
}
