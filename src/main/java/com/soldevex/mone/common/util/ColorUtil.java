package com.soldevex.mone.common.util;

import android.graphics.Color;

public class ColorUtil {
    private static String tag = ColorUtil.class.getSimpleName();

    // A color counts as light when its HSV value is at least 0.5
    public static boolean isLightColor(int colorInt) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorInt, hsv);
        // Example: grey 0x808080 has value 128/255, about 0.502, so it counts as light.
        return hsv[2] >= 0.5;
    }
}
