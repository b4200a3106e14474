package com.lanlero.models.roadmap;

import app.ble.scan.ccw;
import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * This mirrors ROMGraphs and adds preOpAverageRangeOfMotion. Here preOpAverageFlexion has only a
 * double setter, and int arguments widen to it.
 */
public final class ROMGraphsMonthly implements Serializable {
   @ccw(a = "ExerciseType")
   private int exercisetype;

   public final int getExercisetype() {
      return exercisetype;
   }

   public final void setExercisetype(int exercisetype) {
      this.exercisetype = exercisetype;
   }

   /**
    * LinkedHashMap returns points in the order keys were first added. Putting an existing key
    * again replaces its value but keeps its original position.
    */
   @ccw(a = "FlexionGraphValues")
   private LinkedHashMap<String, Integer> flexionGraphValues;

   public final LinkedHashMap<String, Integer> getFlexionGraphValues() {
      return flexionGraphValues;
   }

   public final void setFlexionGraphValues(
         LinkedHashMap<String, Integer> flexionGraphValues) {
      this.flexionGraphValues = flexionGraphValues;
   }

   @ccw(a = "ExtensionGraphValues")
   private LinkedHashMap<String, Integer> extensionGraphValues;

   public final LinkedHashMap<String, Integer> getExtensionGraphValues() {
      return extensionGraphValues;
   }

   public final void setExtensionGraphValues(
         LinkedHashMap<String, Integer> extensionGraphValues) {
      this.extensionGraphValues = extensionGraphValues;
   }

   /**
    * This is stored as int, so a fractional average cannot be held here, unlike the double
    * averages below.
    */
   @ccw(a = "PreOpAverageRangeOfMotion")
   private int preOpAverageRangeOfMotion;

   public final int getPreOpAverageRangeOfMotion() {
      return preOpAverageRangeOfMotion;
   }

   public final void setPreOpAverageRangeOfMotion(int preOpAverageRangeOfMotion) {
      this.preOpAverageRangeOfMotion = preOpAverageRangeOfMotion;
   }

   @ccw(a = "PreOpMinExtension")
   private int preOpMinExtension;

   public final int getPreOpMinExtension() {
      return preOpMinExtension;
   }

   public final void setPreOpMinExtension(int preOpMinExtension) {
      this.preOpMinExtension = preOpMinExtension;
   }

   @ccw(a = "PreOpMaxFlexion")
   private int preOpMaxFlexion;

   public final int getPreOpMaxFlexion() {
      return preOpMaxFlexion;
   }

   public final void setPreOpMaxFlexion(int preOpMaxFlexion) {
      this.preOpMaxFlexion = preOpMaxFlexion;
   }

   @ccw(a = "PreOpAverageFlexion")
   private double preOpAverageFlexion;

   public final double getPreOpAverageFlexion() {
      return preOpAverageFlexion;
   }

   public final void setPreOpAverageFlexion(double preOpAverageFlexion) {
      this.preOpAverageFlexion = preOpAverageFlexion;
   }

   @ccw(a = "PreOpAverageExtension")
   private double preOpAverageExtension;

   public final double getPreOpAverageExtension() {
      return preOpAverageExtension;
   }

   public final void setPreOpAverageExtension(double preOpAverageExtension) {
      this.preOpAverageExtension = preOpAverageExtension;
   }
}
