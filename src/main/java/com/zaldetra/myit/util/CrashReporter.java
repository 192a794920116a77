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
      // CrashManager rejects anything but a 32-character hex identifier, so while APP_IDENTIFIER is
      // still the placeholder no crash reporting is set up (instead of every screen failing).
      if (APP_IDENTIFIER.matches("[0-9a-fA-F]{32}")) {
         CrashManager.register(context, APP_IDENTIFIER);
      }
   }
}
