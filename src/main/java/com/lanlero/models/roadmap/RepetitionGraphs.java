/*
 * Holds one exercise type's repetition graph data as two String-keyed integer maps, one of counts
 * and one of status values, plus a pre-op average repetition count for comparison. Gson writes
 * each field from its annotated key, and the maps keep the JSON's entry order.
 */
package com.lanlero.models.roadmap;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.LinkedHashMap;

public final class RepetitionGraphs implements Serializable {
   /**
    * Key spelled "Exercisetype" with a lower-case t; the ROM classes use "ExerciseType", and Gson
    * will not match one spelling to the other.
    */
   @SerializedName("Exercisetype")
   private int exercisetype;

   public final int getExercisetype() {
      return exercisetype;
   }

   public final void setExercisetype(int exercisetype) {
      this.exercisetype = exercisetype;
   }

   /**
    * The key is spelled "RepetionGraphValues" and must match the JSON key exactly for Gson to fill
    * the map; otherwise it stays null.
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
    * Int, so a missing key leaves 0, indistinguishable from a real average of zero.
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
