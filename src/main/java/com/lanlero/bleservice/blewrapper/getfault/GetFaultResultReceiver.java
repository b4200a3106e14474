/*
 * Parses each fault string the service sends into a FaultInformation and passes it to the
 * FaultListener, ignoring the result code. The string is read from a fixed key and parsed before
 * the listener is checked. A missing or malformed string therefore throws, even after clear() has
 * dropped the listener.
 */
package com.lanlero.bleservice.blewrapper.getfault;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.ble.scan.FaultListener;

public final class GetFaultResultReceiver extends ResultReceiver {
   private FaultListener listener;

   public GetFaultResultReceiver(Handler handler, FaultListener listener) {
      super(handler);
      this.listener = listener;
   }

   @Override
   protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      if (resultData != null) {
         String faultData = resultData.getString("com.lanlero.action.GET_FAULTS_RECEIVER_KEY");
         FaultInformation information = new FaultInformation(faultData);
         final FaultListener currentListener = this.listener;
         if (currentListener != null) {
            currentListener.onFault(information);
         }
      }

   }

   public final void clear() {
      this.listener = (FaultListener)null;
   }
}
