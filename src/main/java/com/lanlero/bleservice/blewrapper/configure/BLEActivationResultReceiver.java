/*
 * Passes the outcome of a device activation request from a ResultReceiver to a MessageListener.
 * onReceiveResult ignores every result code except the activation code. handleResult then chooses
 * onComplete or onError from the status integer in the bundle. After clear() drops the listener,
 * results are still received but no callback fires.
 */
package com.lanlero.bleservice.blewrapper.configure;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.ble.scan.BleConstants;
import app.ble.scan.MessageListener;

public final class BLEActivationResultReceiver extends ResultReceiver {
   private MessageListener listener;

   public BLEActivationResultReceiver(Handler handler, MessageListener listener) {
      super(handler);
      this.listener = listener;
   }

   @Override
   protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      if (resultCode == BleConstants.StatusCodes.instance.activationResultCode()) {
         this.handleResult(resultData);
      }

   }

   private final void handleResult(Bundle resultData) {
      // Bundle.getInt returns 0 when the key is absent, so a missing status counts as success only
      // if successCode() is 0. A null bundle always takes the error path.
      if (resultData != null && resultData.getInt("com.lanlero.action.BLE_ACTION_ACTIVATE_DEVICES") == BleConstants.StatusCodes.instance.successCode()) {
         MessageListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onComplete();
         }
      } else {
         String message;
         if (resultData != null) {
            message = resultData.getString("message");
         } else {
            message = null;
         }

         final MessageListener currentListener = this.listener;
         if (currentListener != null) {
            // An error without a "message" string is reported to onError with an empty message.
            if (message == null) {
               message = "";
            }

            currentListener.onError(message);
         }
      }

   }

   public final void clear() {
      this.listener = (MessageListener)null;
   }
}
