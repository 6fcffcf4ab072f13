/*
 * Looks up a reflective handle to Throwable.addSuppressed once, at class load, and exposes it
 * through ADD_SUPPRESSED. Each public method of Throwable is tested, and the first one that passes
 * is kept.
 */
package util.throwable;

import i8.c_2;

import java.lang.reflect.Method;

public abstract class AddSuppressedHelper {
   /**
    * Final and assigned once in the static block; callers must check it for null before invoking
    * it.
    */
   public static final Method ADD_SUPPRESSED;

   // Resolves Throwable.addSuppressed(Throwable) reflectively; null when it is not available.
   static {
      Method[] methods = Throwable.class.getMethods();

      Method found;
      search: {
         int count = methods.length;

         for(int index = 0; index < count; ++index) {
            Method method = methods[index];
            boolean matches;
            // A method passes when c_2.a holds for its name against "addSuppressed" and for its
            // parameter type against Throwable.class.
            if (c_2.a(method.getName(), "addSuppressed")) {
               Class<?>[] parameterTypes = method.getParameterTypes();
               Object parameterType;
               if (parameterTypes.length == 1) {
                  // A method with any parameter count other than one gets null here, so c_2.a
                  // compares null with Throwable.class.
                  parameterType = parameterTypes[0];
               } else {
                  parameterType = null;
               }

               if (c_2.a(parameterType, Throwable.class)) {
                  matches = true;
               } else {
                  matches = false;
               }
            } else {
               matches = false;
            }

            if (matches) {
               found = method;
               break search;
            }
         }

         // Reached only when the loop ends without breaking out of the labeled block, that is,
         // when no method passed.
         found = null;
      }

      ADD_SUPPRESSED = found;

      // getSuppressed is looked up as well, but the result is not kept.
      int count = methods.length;
      boolean matches;
      for(int index = 0; index < count; ++index) {
         if (c_2.a(methods[index].getName(), "getSuppressed")) {
            matches = true;
         } else {
            matches = false;
         }

         if (matches) {
            break;
         }
      }
   }
}
