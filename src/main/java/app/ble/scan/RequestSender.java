package app.ble.scan;

import app.ble.scan.cnq;
import app.ble.scan.cpn;
import app.ble.scan.cpw;

/**
 * Both overloads forward the request and completion handler unchanged to the wrapped executor.
 * They add no queueing, retry or threading of their own.
 */
public final class RequestSender implements RequestExecutor {
   private final RequestExecutor serviceInjection;

   public RequestSender(RequestExecutor serviceInjection) {
      cpw.b(serviceInjection, "serviceInjection");
      this.serviceInjection = serviceInjection;
   }

   @Override
   public void sendRequest(ApiRequest requestFormat, cpn<? super Integer, Object, ? super VolleyErrorHelper, cnq> completionHandler) {
      cpw.b(requestFormat, "requestFormat");
      cpw.b(completionHandler, "completionHandler");
      this.serviceInjection.sendRequest(requestFormat, completionHandler);
   }

   @Override
   public void sendRequest(JsonRequestFormat requestFormat, cpn<? super Integer, Object, ? super VolleyErrorHelper, cnq> completionHandler) {
      cpw.b(requestFormat, "requestFormat");
      cpw.b(completionHandler, "completionHandler");
      this.serviceInjection.sendRequest(requestFormat, completionHandler);
   }
}
