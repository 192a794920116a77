package com.zaldetra.myit.util;

import android.content.Context;

import net.hockeyapp.android.CrashManager;

public class CrashReporter {
   // A placeholder in the 32-hex-digit form CrashManager accepts; the real app id is set at deployment.
   private static final String APP_IDENTIFIER = "00000000000000000000000000000000";

   /**
    * Registers the HockeyApp crash manager.
    **/
   public static void checkForCrashes(final Context context) {
      // Registers with CrashManager under APP_IDENTIFIER; each call repeats the registration.
      CrashManager.register(context, APP_IDENTIFIER);
   }
}
