/*
 * Maps dynamic-calibration results from the service onto DeviceEventListener callbacks.
 * onReceiveResult compares the result code with six codes from BleConstants.StatusCodes and either
 * hands the bundle to a handler method or reads a single value itself; unknown codes are ignored.
 * Progress, femur and tibia results all read from the start-calibration key, progress as an int
 * and the other two as a string. Stop and tibia-info results use their own keys. Every callback
 * goes through the current listener, which clear() sets to null so that later results are dropped.
 */
package com.lanlero.bleservice.blewrapper.dynamiccalibration;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.ble.scan.BleConstants;
import app.ble.scan.DeviceEventListener;
import kotlin.jvm.internal.Intrinsics;

public final class DynamicCalibrationReceiver extends ResultReceiver {
   private DeviceEventListener listener;

   public DynamicCalibrationReceiver(Handler handler, DeviceEventListener listener) {
      super(handler);
      this.listener = listener;
   }

   @Override
   protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      if (resultCode == BleConstants.StatusCodes.instance.getTibiaInfoCode()) {
         this.handleGetTibiaInfo(resultData);
      } else if (resultCode == BleConstants.StatusCodes.instance.startCalibrationCode()) {
         this.handleStartCalibration(resultData);
      } else if (resultCode == BleConstants.StatusCodes.instance.progressCode()) {
         // getInt yields a boxed int that is never null, so the null check below fails only when
         // the bundle itself is null. A missing key arrives as progress 0.
         Object progressValue;
         if (resultData != null) {
            progressValue = resultData.getInt("com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION");
         } else {
            progressValue = null;
         }

         if (progressValue != null) {
            int progress = ((Number)progressValue).intValue();
            final DeviceEventListener currentListener = this.listener;
            if (currentListener != null) {
               currentListener.onProgress(progress);
            }
         }
      } else if (resultCode == BleConstants.StatusCodes.instance.femurCalibrationCode()) {
         // The status is passed on only when the bundle exists and holds a string under the key. A
         // missing string skips the callback rather than reporting false.
         String status = null;
         Object statusValue;
         if (resultData != null) {
            status = resultData.getString("com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION");
            statusValue = status;
         } else {
            statusValue = null;
         }

         if (statusValue != null) {
            this.handleFemurCalibration(status);
         }
      } else if (resultCode == BleConstants.StatusCodes.instance.tibiaCalibrationCode()) {
         // This has the same shape as the femur branch, but the string goes to
         // handleTibiaCalibration.
         String status = null;
         Object statusValue;
         if (resultData != null) {
            status = resultData.getString("com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION");
            statusValue = status;
         } else {
            statusValue = null;
         }

         if (statusValue != null) {
            this.handleTibiaCalibration(status);
         }
      } else if (resultCode == BleConstants.StatusCodes.instance.stopCalibrationCode()) {
         this.handleStopCalibration(resultData);
      }

   }

   private final void handleStopCalibration(Bundle resultData) {
      if (resultData != null) {
         // Intrinsics.areEqual is a null-safe equality check, so a missing string compares unequal
         // to "00" and reports false.
         if (Intrinsics.areEqual((Object)resultData.getString("com.lanlero.action.BLE_ACTION_STOP_DYNAMIC_CALIBRATION"), (Object)"00")) {
            DeviceEventListener currentListener = this.listener;
            if (currentListener != null) {
               currentListener.onPowerChanged(true);
            }
         } else {
            DeviceEventListener currentListener = this.listener;
            if (currentListener != null) {
               currentListener.onPowerChanged(false);
            }
         }
      }

   }

   private final void handleStartCalibration(Bundle resultData) {
      if (resultData != null) {
         String errorMessage;
         // A null bundle produces no status callback at all. Otherwise success passes an empty
         // message, and any other value passes the bundle's "message" string, which may be null.
         if (resultData.getInt("com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION") == BleConstants.StatusCodes.instance.successCode()) {
            DeviceEventListener currentListener = this.listener;
            if (currentListener != null) {
               currentListener.onStatus(true, "");
            }
         } else {
            errorMessage = resultData.getString("message");
            DeviceEventListener currentListener = this.listener;
            if (currentListener != null) {
               currentListener.onStatus(false, errorMessage);
            }
         }
      }

   }

   private final void handleGetTibiaInfo(Bundle resultData) {
      if (resultData != null) {
         // The default "" makes a missing key report false. Here "01" reports true, unlike the
         // "00" checks elsewhere in this class.
         if (Intrinsics.areEqual((Object)resultData.getString("com.lanlero.action.BLE_ACTION_GET_TIBIA_INFO", ""), (Object)"01")) {
            DeviceEventListener currentListener = this.listener;
            if (currentListener != null) {
               currentListener.onToggled(true);
            }
         } else {
            DeviceEventListener currentListener = this.listener;
            if (currentListener != null) {
               currentListener.onToggled(false);
            }
         }
      }

   }

   private final void handleFemurCalibration(String resultData) {
      // The caller skips null strings, so this only chooses between true for "00" and false for
      // any other string.
      if (Intrinsics.areEqual((Object)resultData, (Object)"00")) {
         DeviceEventListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onConnectionChanged(true);
         }
      } else {
         DeviceEventListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onConnectionChanged(false);
         }
      }

   }

   private final void handleTibiaCalibration(String resultData) {
      if (Intrinsics.areEqual((Object)resultData, (Object)"00")) {
         DeviceEventListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onScanChanged(true);
         }
      } else {
         DeviceEventListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onScanChanged(false);
         }
      }

   }

   public final void clear() {
      this.listener = (DeviceEventListener)null;
   }
}
