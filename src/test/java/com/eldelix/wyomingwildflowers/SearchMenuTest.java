package com.eldelix.wyomingwildflowers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchMenuTest {
    @Test
    public void launcherShowsLocationAndPlantCount() {
        SearchMenu activity = Robolectric.buildActivity(SearchMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Wyoming Wildflowers", activity.getTitle().toString());
        assertEquals("Time & Place: Wyoming", ((TextView) activity.findViewById(R.id.location)).getText().toString());
        assertEquals("Show 8 Plants", ((TextView) activity.findViewById(R.id.text1)).getText().toString());
    }
}
