/*
 * Keeps the default SharedPreferences in a static field after the first call. Every later call
 * returns that same instance, whatever Context it passes.
 */
package com.soldevex.mone.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
  private static SharedPreferences sharedPreferences;

  public static SharedPreferences getPreferences(Context context) {
    if (sharedPreferences == null) {
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    return sharedPreferences;
  }
}
