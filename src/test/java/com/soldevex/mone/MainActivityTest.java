package com.soldevex.mone;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldevex.mone.common.helper.AppPreferences;
import com.soldevex.mone.main.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() {
        Api.start();
    }

    @Test
    public void startShowsTheDaysFeedThemedFromThePoster() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        TextView header = activity.findViewById(R.id.tv_content);
        Api.waitFor(() -> list.getAdapter().getItemCount() == 3 && header.getVisibility() == View.VISIBLE);

        assertEquals("第一条", header.getText().toString());
        assertEquals(0xff1060c0, ((OneApp) activity.getApplication()).getCustomSwatch().getRgb());
        assertEquals(0xff1060c0, AppPreferences.getPreferences(activity).getInt("sc", 0));
        assertEquals(0xff1060c0, ((ColorDrawable) activity.findViewById(R.id.tv_bg).getBackground()).getColor());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xff1060c0, ((ColorDrawable) next.findViewById(R.id.toolbar_layout).getBackground()).getColor());
    }
}
