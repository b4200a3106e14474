/*
 * Wraps a roadmap reply: a message, status code and success flag beside the RoadMapData payload
 * under the "Result" key, all filled by Gson from the annotated keys.
 */
package com.lanlero.models.roadmap;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class RoadMapResponse implements Serializable {
   /**
    * Starts as an empty string, so a reply without a "Message" key leaves it empty rather than
    * null; an explicit JSON null still sets it to null.
    */
   @SerializedName("Message")
   private String message = "";

   public final String getMessage() {
      return message;
   }

   public final void setMessage(String message) {
      this.message = message;
   }

   @SerializedName("StatusCode")
   private int statusCode;

   public final int getStatusCode() {
      return statusCode;
   }

   public final void setStatusCode(int statusCode) {
      this.statusCode = statusCode;
   }

   /**
    * The field name does not matter to Gson, which reads the "Success" key given in the
    * annotation.
    */
   @SerializedName("Success")
   private boolean isSuccess;

   public final boolean isSuccess() {
      return isSuccess;
   }

   public final void setSuccess(boolean isSuccess) {
      this.isSuccess = isSuccess;
   }

   /**
    * Null when the reply carries no "Result" key, so callers need a null check before reading the
    * payload.
    */
   @SerializedName("Result")
   private RoadMapData roadMapData;

   public final RoadMapData getRoadMapData() {
      return roadMapData;
   }

   public final void setRoadMapData(RoadMapData roadMapData) {
      this.roadMapData = roadMapData;
   }
}
