/*
 * Forwards both request kinds, ApiRequest and JsonRequestFormat, to the executor given at
 * construction, adding only Kotlin non-null checks on the arguments. It implements the same
 * executor interface it wraps, so callers can use it wherever that executor is expected.
 */
package app.ble.scan;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class RequestSender implements RequestExecutor {
   private final RequestExecutor serviceInjection;

   public RequestSender(RequestExecutor serviceInjection) {
      Intrinsics.checkParameterIsNotNull(serviceInjection, "serviceInjection");
      this.serviceInjection = serviceInjection;
   }

   @Override
   public void sendRequest(ApiRequest requestFormat, Function3<? super Integer, Object, ? super VolleyErrorHelper, Unit> completionHandler) {
      // Both arguments are checked before forwarding, so a null request or handler throws here
      // rather than inside the wrapped executor.
      Intrinsics.checkParameterIsNotNull(requestFormat, "requestFormat");
      Intrinsics.checkParameterIsNotNull(completionHandler, "completionHandler");
      this.serviceInjection.sendRequest(requestFormat, completionHandler);
   }

   @Override
   public void sendRequest(JsonRequestFormat requestFormat, Function3<? super Integer, Object, ? super VolleyErrorHelper, Unit> completionHandler) {
      Intrinsics.checkParameterIsNotNull(requestFormat, "requestFormat");
      Intrinsics.checkParameterIsNotNull(completionHandler, "completionHandler");
      this.serviceInjection.sendRequest(requestFormat, completionHandler);
   }
}
