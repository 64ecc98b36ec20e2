/*
 * Checks the application's swatch fallback and ColorUtil's light-colour threshold under
 * Robolectric.
 */
package com.soldevex.mone;

import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import com.soldevex.mone.common.util.ColorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Test
    public void swatchFallsBackToColorPrimaryUntilOneIsGiven() {
        OneApp app = (OneApp) RuntimeEnvironment.getApplication();
        int primary = ContextCompat.getColor(app, R.color.colorPrimary);
        // Before any swatch is set, both calls fall back to colorPrimary, since Robolectric gives
        // each test a fresh application.
        assertEquals(primary, app.getCustomSwatch().getRgb());
        assertEquals(primary, app.resolveSwatch(null).getRgb());

        Palette.Swatch own = new Palette.Swatch(0xff1060c0, 1);
        // A given swatch comes back as the same instance.
        assertSame(own, app.resolveSwatch(own));
        app.setCustomSwatch(own);
        assertSame(own, app.getCustomSwatch());
    }

    @Test
    public void colourIsLightFromHalfValueUp() {
        // Grey 0x80, 128 of 255 and just over half, counts as light; 0x7f, 127, does not.
        assertTrue(ColorUtil.isLightColor(0xff808080));
        assertFalse(ColorUtil.isLightColor(0xff7f7f7f));
    }
}
