/*
 * Turns the service's date/time and data-upload results into StatusListener callbacks.
 * onReceiveResult routes three result codes: set-date-time goes to onResult, start-upload goes to
 * onFailure, and upload-complete goes to onReady. Any other code is dropped. Each status branch
 * reads an integer under its own action key and compares it with successCode(). It passes an empty
 * message on success and the bundle's "message" string otherwise.
 */
package com.lanlero.bleservice.blewrapper.dataupload;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.ble.scan.BleConstants;
import app.ble.scan.StatusListener;

public final class DataUploadResultReceiver extends ResultReceiver {
   private StatusListener listener;

   @Override
   protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      if (resultCode == BleConstants.StatusCodes.instance.setDateTimeCode()) {
         this.handleSetDateTime(resultData);
      } else if (resultCode == BleConstants.StatusCodes.instance.startDataUploadCode()) {
         this.handleStartDataUpload(resultData);
      } else if (resultCode == BleConstants.StatusCodes.instance.dataUploadCompleteCode()) {
         final StatusListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onReady();
         }
      }

   }

   /**
    * Both success and failure go to onFailure, with the boolean set to true on success. The bundle
    * is used without a null check, so a null bundle throws NullPointerException here, as it does
    * in handleSetDateTime.
    */
   private final void handleStartDataUpload(Bundle resultData) {
      if (resultData.getInt("com.lanlero.action.BLE_ACTION_START_DATA_UPLOAD") == BleConstants.StatusCodes.instance.successCode()) {
         final StatusListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onFailure(true, "");
         }
      } else {
         String message = resultData.getString("message");
         final StatusListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onFailure(false, message);
         }
      }

   }

   private final void handleSetDateTime(Bundle resultData) {
      if (resultData.getInt("com.lanlero.action.BLE_ACTION_SET_DATE_TIME") == BleConstants.StatusCodes.instance.successCode()) {
         final StatusListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onResult(true, "");
         }
      } else {
         String message = resultData.getString("message");
         final StatusListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onResult(false, message);
         }
      }

   }

   /**
    * This constructor leaves the listener null, so results are received but no callback fires.
    * With a null Handler, ResultReceiver runs onReceiveResult directly on the thread that calls
    * send.
    */
   protected DataUploadResultReceiver() {
      super((Handler)null);
   }

   public DataUploadResultReceiver(StatusListener listener) {
      super((Handler)null);
      this.listener = listener;
   }
}
