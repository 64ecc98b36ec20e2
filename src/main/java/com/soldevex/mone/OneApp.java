package com.soldevex.mone;

import android.app.Application;
import android.support.v4.c.a_2;
import android.support.v7.d.b_2;

public class OneApp extends Application {
  private b_2.d customSwatch;
  private b_2.d defaultSwatch;

  public void setCustomSwatch(b_2.d customSwatch) {
    this.customSwatch = customSwatch;
  }

  // Falls back to the default swatch when none has been set
  public b_2.d getCustomSwatch() {
    return customSwatch == null ? defaultSwatch : customSwatch;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The fallback used by getCustomSwatch and resolveSwatch. It is set only here, so both return
    // null if called before onCreate.
    defaultSwatch = new b_2.d(a_2.c(this, R.color.colorPrimary), 1);
    com.tencent.bugly.crashreport.a_2.a(this, "YOUR_BUGLY_APP_ID", false);
  }

  /**
   * Applies the same fallback as getCustomSwatch, but to a swatch passed in by the caller.
   */
  public b_2.d resolveSwatch(b_2.d swatch) {
    return swatch == null ? defaultSwatch : swatch;
  }
}
