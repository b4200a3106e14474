/*
 * Throws IllegalArgumentException, prefixed with the method name, when the literal is null and the
 * resource ID is either null or 0.
 */
package com.afollestad.materialdialogs;

final class MaterialDialogAsserts {

   public static final void assertOneSet(String method, Object literal, Integer resId) {
      if ((resId == null || resId == 0) && literal == null) {
         throw new IllegalArgumentException("" + method + ": You must specify a resource ID or literal value");
      }
   }
}
