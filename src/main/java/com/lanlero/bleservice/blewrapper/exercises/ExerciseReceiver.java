/*
 * Delivers range-of-motion exercise results from the service to a RomDataListener. onReceiveResult
 * routes four result codes: start goes to onValidated, stop to onSaved, data frames to
 * onRomDataLoaded, and TP messages to onDataError. Other codes are ignored. No handler checks the
 * bundle for null, so a null bundle with a routed code throws NullPointerException. clear() drops
 * the listener so later results reach no callback.
 */
package com.lanlero.bleservice.blewrapper.exercises;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.ble.scan.BleConstants;
import app.ble.scan.RomDataListener;

import com.lanlero.models.romdata.ROMDataModel;

public final class ExerciseReceiver extends ResultReceiver {
   private RomDataListener listener;

   public ExerciseReceiver(Handler handler, RomDataListener listener) {
      super(handler);
      this.listener = listener;
   }

   @Override
   protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      if (resultCode == BleConstants.StatusCodes.instance.startRomCode()) {
         this.handleStartRom(resultData);
      } else if (resultCode == BleConstants.StatusCodes.instance.stopRomCode()) {
         this.handleStopRom(resultData);
      } else if (resultCode == BleConstants.StatusCodes.instance.romDataCode()) {
         this.handleRomData(resultData);
      } else if (resultCode == BleConstants.StatusCodes.instance.tpMessageCode()) {
         this.handleTpMessage(resultData);
      }

   }

   private final void handleTpMessage(Bundle resultData) {
      // Both strings default to empty when absent, so onDataError never receives null from here.
      String tpType = resultData.getString("TPType", "");
      String reason = resultData.getString("reason", "");
      final RomDataListener currentListener = this.listener;
      if (currentListener != null) {
         currentListener.onDataError(tpType, reason);
      }

   }

   private final void handleRomData(Bundle resultData) {
      // getParcelable returns null when "data" is absent, and that null is passed to the listener
      // unchanged.
      ROMDataModel romDataModel = (ROMDataModel)resultData.getParcelable("data");
      final RomDataListener currentListener = this.listener;
      if (currentListener != null) {
         currentListener.onRomDataLoaded(romDataModel);
      }

   }

   private final void handleStopRom(Bundle resultData) {
      int status = resultData.getInt("com.lanlero.action.BLE_ACTION_STOP_ROM");
      String responseMessage;
      // Only two status values are handled. successCode() reports true with the fixed text "00",
      // and failureCode() reports false with the bundle's "message". Any other status produces no
      // callback.
      if (status == BleConstants.StatusCodes.instance.successCode()) {
         final RomDataListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onSaved(true, "00");
         }
      } else if (status == BleConstants.StatusCodes.instance.failureCode()) {
         responseMessage = resultData.getString("message");
         final RomDataListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onSaved(false, responseMessage);
         }
      }

   }

   private final void handleStartRom(Bundle resultData) {
      // This mirrors handleStopRom, but reads its status under the start-ROM key and reports
      // through onValidated.
      int status = resultData.getInt("com.lanlero.action.BLE_ACTION_START_ROM");
      String responseMessage;
      if (status == BleConstants.StatusCodes.instance.successCode()) {
         final RomDataListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onValidated(true, "00");
         }
      } else if (status == BleConstants.StatusCodes.instance.failureCode()) {
         responseMessage = resultData.getString("message");
         final RomDataListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onValidated(false, responseMessage);
         }
      }

   }

   public final void clear() {
      this.listener = (RomDataListener)null;
   }
}
