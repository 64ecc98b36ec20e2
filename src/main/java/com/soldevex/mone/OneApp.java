/*
 * Application class that holds the app-wide theme swatch and starts crash reporting. onCreate
 * builds a default swatch from the primary color. getCustomSwatch and resolveSwatch fall back to
 * that default when no swatch is given.
 */
package com.soldevex.mone;

import android.app.Application;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import com.tencent.bugly.crashreport.CrashReport;

public class OneApp extends Application {
  private Palette.Swatch customSwatch;
  private Palette.Swatch defaultSwatch;

  public void setCustomSwatch(Palette.Swatch customSwatch) {
    this.customSwatch = customSwatch;
  }

  // Falls back to the default swatch when none has been set
  public Palette.Swatch getCustomSwatch() {
    return customSwatch == null ? defaultSwatch : customSwatch;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Until onCreate runs this field is null, so both getters can return null before then. Only
    // the color is read from this swatch; the population of 1 is nominal.
    defaultSwatch = new Palette.Swatch(ContextCompat.getColor(this, R.color.colorPrimary), 1);
    CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
  }

  public Palette.Swatch resolveSwatch(Palette.Swatch swatch) {
    return swatch == null ? defaultSwatch : swatch;
  }
}
