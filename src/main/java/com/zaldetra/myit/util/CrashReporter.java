package com.zaldetra.myit.util;

import android.content.Context;

import net.hockeyapp.android.CrashManager;

public class CrashReporter {
   private static final String APP_IDENTIFIER = "YOUR_HOCKEYAPP_APP_ID";

   /**
    * Registers the HockeyApp crash manager.
    **/
   public static void checkForCrashes(final Context context) {
      // Registers with CrashManager under APP_IDENTIFIER; each call repeats the registration.
      CrashManager.register(context, APP_IDENTIFIER);
   }
}
