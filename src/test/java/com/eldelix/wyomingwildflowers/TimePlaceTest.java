/*
 * Tests the time-and-place screen, opened from the search menu's location label. It is driven
 * through map taps, elevation, month, week and unit buttons, the home button and the GPS checkbox.
 * Choices show as label text on the screen, are read from MyApplication after the screen pauses,
 * and reappear on the search screen once that resumes. Map taps are sent as a single ACTION_UP at
 * a fraction of the MapView's size. The location clients that need Play services are swapped for
 * recording proxies, and permission and settings results are fed straight into their callbacks.
 */
package com.eldelix.wyomingwildflowers;

import static com.eldelix.wyomingwildflowers.SearchMenuTest.click;
import static com.eldelix.wyomingwildflowers.SearchMenuTest.text;
import static com.eldelix.wyomingwildflowers.ThumbScrollerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimePlaceTest {
    /**
     * Kept so a test can restart and resume the search screen after time & place closes, then read
     * its updated label.
     */
    ActivityController<SearchMenu> search;

    /** Opens time & place from the search screen's location label, as the user does. */
    ActivityController<TimePlace> open() {
        search = Robolectric.buildActivity(SearchMenu.class).setup();
        search.get().findViewById(R.id.location).performClick();
        Intent intent = shadowOf(search.get()).getNextStartedActivity();
        // The search screen is paused and stopped as it would be behind the new screen, so
        // restart() later reruns its resume path.
        search.pause().stop();
        return Robolectric.buildActivity(TimePlace.class, intent).setup();
    }

    /** Releases a touch at the given fraction of the map's width and height. */
    static void tap(TimePlace tp, float fx, float fy) {
        // The fractions are scaled by the MapView's laid-out size, so (0.75, 0.25) lands in the
        // upper right quarter.
        MapView mv = tp.findViewById(R.id.map00);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, with no ACTION_DOWN before it; the down and event times are the
        // same instant.
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, fx * mv.getWidth(), fy * mv.getHeight(), 0));
    }

    /**
     * Puts recorders in place of the Play services location clients that Robolectric lacks. Each
     * call is listed by name and succeeds.
     */
    static List<String> fakeLocation(Activity a) throws Exception {
        // Each proxy appends its method name here, so the last entry is the most recent client
        // call.
        List<String> calls = new ArrayList<>();
        for (String name : new String[]{"mFusedLocationClient", "mSettingsClient"}) {
            // getDeclaredField looks only at the activity's own class, so both fields must be
            // declared on TimePlace itself.
            Field f = a.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // A dynamic proxy can implement only interfaces, so each field's declared type must be
            // one; every call returns a completed Task with a null result.
            f.set(a, Proxy.newProxyInstance(f.getType().getClassLoader(), new Class<?>[]{f.getType()}, (p, m, args) -> {
                calls.add(m.getName());
                return Tasks.forResult(null);
            }));
        }
        return calls;
    }

    static boolean shows(View v, String s) {
        // A TextView counts only if isShown, meaning it and all its ancestors are visible, so
        // hidden text does not match.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(s)) return true;
        // Depth-first walk of the view tree that stops at the first match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    @Test
    public void choicesShowOnTheSearchScreen() {
        ActivityController<TimePlace> c = open();
        TimePlace tp = c.get();
        // Before any tap the location label reads plain Wyoming and elev02 starts hidden.
        assertEquals("Location: Wyoming", text(tp, R.id.location));
        assertEquals(View.GONE, tp.findViewById(R.id.elev02).getVisibility());
        tap(tp, 0.75f, 0.25f);
        assertEquals("Location: Northeast Wyoming", text(tp, R.id.location));
        assertEquals("Elevation: 4,000 to 4,999 feet", text(tp, R.id.elev));
        MapView mv = tp.findViewById(R.id.map00);
        // mapX records the tap's x, while map_fx and map_fy give the chosen cell's top-left
        // corner; the tap at 0.75 width and 0.25 height lands in the cell starting at half the
        // width and at the top.
        assertEquals(0.75f * mv.getWidth(), mv.mapX, 0.01f);
        assertEquals(0.5f * mv.getWidth(), mv.map_fx, 0.01f);
        assertEquals(0f, mv.map_fy, 0.01f);
        click(tp, R.id.elev05);
        assertEquals("Elevation: 5,000 to 5,999 feet", text(tp, R.id.elev));
        // Picking a month selects its first week and shows that month's week buttons.
        click(tp, R.id.month05);
        assertEquals("June, 1st week", text(tp, R.id.month));
        assertEquals(View.VISIBLE, tp.findViewById(R.id.weeks05).getVisibility());
        // The week index is 4 × month + week of month, so June's third week is week22: 4 × 5 + 2.
        click(tp, R.id.week22);
        assertEquals("June, 3rd week", text(tp, R.id.month));
        click(tp, R.id.selectMetric);
        assertEquals("Elevation: 1,667 to 1,999 meters", text(tp, R.id.elev));
        // Switching units only relabels the chosen band, and switching back restores the feet
        // text.
        click(tp, R.id.selectEnglish);
        assertEquals("Elevation: 5,000 to 5,999 feet", text(tp, R.id.elev));
        // a long press on home opens the data test page
        assertTrue(tp.findViewById(R.id.hom00).performLongClick());
        Intent intent = shadowOf(tp).getNextStartedActivity();
        // The long press starts a page titled "Test" whose HTML ends with the data check summary.
        DisplayWebpageActivity page = Robolectric.buildActivity(DisplayWebpageActivity.class, intent).setup().get();
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertEquals("Test", page.getTitle().toString());
        assertTrue(html.endsWith("Checking contents of data<br>Checked 8 files</body></html>"));
        // Destroying time & place and restarting the search screen reproduces coming back to it,
        // and its resume shows the stored choices.
        c.pause().stop().destroy();
        search.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The search label joins location, elevation and week, and gives the 5,000 to 5,999 band
        // as the single value 5,500 feet.
        assertEquals("Time & Place: Northeast Wyoming, 5,500 feet, June, 3rd week", text(search.get(), R.id.location));
        // These choices leave four plants to show.
        assertEquals("Show 4 Plants", text(search.get(), R.id.text1));
    }

    @Test
    public void homeClearsEverything() {
        ActivityController<TimePlace> c = open();
        TimePlace tp = c.get();
        // A tap in the lower left quarter and a month pick give home something to clear.
        tap(tp, 0.25f, 0.75f);
        click(tp, R.id.month02);
        click(tp, R.id.hom00);
        assertEquals("Location: Wyoming", text(tp, R.id.location));
        assertEquals("Elevation: In feet", text(tp, R.id.elev));
        assertEquals("Observation Time: Not Specified", text(tp, R.id.month));
        assertEquals(View.GONE, tp.findViewById(R.id.weeks02).getVisibility());
        // mapX is reset to -1 along with the labels.
        assertEquals(-1f, ((MapView) tp.findViewById(R.id.map00)).mapX, 0f);
        c.pause();
        MyApplication app = (MyApplication) tp.getApplication();
        // After the pause the stored location, elevation and week are all -1, while the labels
        // read Wyoming and Not Specified.
        assertEquals(-1, app.getLocValue());
        assertEquals(-1, app.getElevValue());
        assertEquals(-1, app.getWeekValue());
        // the plant page draws the user's position while this is not 0
        assertEquals(0.0, app.getGPSLAT(), 0.0);
    }

    @Test
    public void mapTapPicksCellAndElevationWhichIsClampedToInfoRange() {
        TimePlace tp = open().get();
        // cell index = row + ROWS * column; elevations 7, 7, 4, 5 from info.txt
        float[][] taps = {{0.25f, 0.25f}, {0.25f, 0.75f}, {0.75f, 0.25f}, {1f, 1f}};
        String[] names = {"Northwest", "Southwest", "Northeast", "Southeast"};
        String[] elevs = {"7,000 to 7,999", "7,000 to 7,999", "4,000 to 4,999", "5,000 to 5,999"};
        MapView mv = tp.findViewById(R.id.map00);
        // Tap i lands in column i / 2 and row i % 2: i = 2 gives column 1, row 0, so map_fx is
        // half the width and map_fy is 0; the tap at (1, 1) on the far corner still lands in the
        // last cell.
        for (int i = 0; i < 4; i++) {
            tap(tp, taps[i][0], taps[i][1]);
            assertEquals("Location: " + names[i] + " Wyoming", text(tp, R.id.location));
            assertEquals("Elevation: " + elevs[i] + " feet", text(tp, R.id.elev));
            assertEquals((i / 2) * mv.getWidth() / 2f, mv.map_fx, 0.01f);
            assertEquals((i % 2) * mv.getHeight() / 2f, mv.map_fy, 0.01f);
        }
        // a fix in the northwest cell: elevation bands clamp to 3..11
        tp.GPS_lat = 44.0;
        // A fix at 44.0 N, -110.0 E falls in the northwest cell, location value 0.
        tp.GPS_lon = -110.0;
        MyApplication app = (MyApplication) tp.getApplication();
        // The argument becomes the stored elevation after clamping: 15 gives 11, and 1 gives 3.
        tp.coordinatesToMap(15);
        assertEquals("Location: Northwest Wyoming", text(tp, R.id.location));
        assertEquals(0, app.getLocValue());
        assertEquals(11, app.getElevValue());
        tp.coordinatesToMap(1);
        assertEquals(3, app.getElevValue());
        // At 47.0 N the fix lies off the map, so the label reads Out Of Region and the location
        // value is -1.
        tp.GPS_lat = 47.0;
        tp.coordinatesToMap(5);
        assertEquals("Location: Out Of Region", text(tp, R.id.location));
        assertEquals(-1, app.getLocValue());
    }

    @Test
    public void fifthHomePressCentresOnMapRegionAndPicksThisWeek() {
        ActivityController<TimePlace> c = open();
        TimePlace tp = c.get();
        // Four presses leave the plain Wyoming default; only the fifth press changes the choices.
        for (int i = 0; i < 4; i++) click(tp, R.id.hom00);
        assertEquals("Location: Wyoming", text(tp, R.id.location));
        // The date is read just before the fifth press to compute the week the app should pick.
        Calendar cal = Calendar.getInstance();
        click(tp, R.id.hom00);
        // days 1-8, 9-15, 16-23 and 24-31 are weeks 0..3 of the month
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // For example on 20 June the month is 5 and day 20 falls in 16 to 23, so week = 4 × 5 + 2
        // = 22.
        int week = 4 * cal.get(Calendar.MONTH) + (day <= 8 ? 0 : day <= 15 ? 1 : day <= 23 ? 2 : 3);
        // map/map.txt centre 43.0 N, -107.55 E lies on the corner of the four cells
        assertEquals("Location: Southeast Wyoming", text(tp, R.id.location));
        // On that corner the southeast cell is chosen, with elevation band 3.
        assertEquals("Elevation: 3,000 to 3,999 feet", text(tp, R.id.elev));
        c.pause();
        MyApplication app = (MyApplication) tp.getApplication();
        assertEquals(week, app.getWeekValue());
        assertEquals(3, app.getElevValue());
        // The map centre itself is stored as the GPS latitude and longitude.
        assertEquals(43.0, app.getGPSLAT(), 1e-9);
        assertEquals(-107.55, app.getGPSLON(), 1e-9);
    }

    @Test
    public void gpsCheckboxAsksPermissionAndScreenStaysUsable() {
        TimePlace tp = open().get();
        CheckBox gps = tp.findViewById(R.id.checkbox_GPS);
        // Without the permission, ticking requests fine location and the box stays ticked.
        gps.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(tp).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(gps.isChecked());
        // updates start once the permission is granted
        assertEquals("Latitude", text(tp, R.id.latitude_textview));
        shadowOf(tp.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Passing a grant back through the callback starts updates, and the latitude label changes
        // from Latitude to GPS.
        tp.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("GPS", text(tp, R.id.latitude_textview));
        // Map taps keep working while GPS is on.
        tap(tp, 0.25f, 0.25f);
        assertEquals("Location: Northwest Wyoming", text(tp, R.id.location));
        // denied: a snackbar explains, and the checkbox will not turn on again
        tp.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(tp.getWindow().getDecorView(), tp.getString(R.string.permission_denied_explanation)));
        // The first click unticks the box; after the denial the second click does not tick it
        // again.
        gps.performClick();
        gps.performClick();
        assertFalse(gps.isChecked());
    }

    @Test
    public void updatesStopWhenUntickedOrWhenTheSettingsDialogIsDeclined() throws Exception {
        ActivityController<TimePlace> c = open();
        TimePlace tp = c.get();
        // The proxies go in before the box is ticked, so calls reach the recorder instead of the
        // real clients.
        List<String> calls = fakeLocation(tp);
        // With the permission already granted, ticking goes straight to requesting updates.
        shadowOf(tp.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CheckBox gps = tp.findViewById(R.id.checkbox_GPS);
        gps.performClick();
        idle();
        // Ticking ends with requestLocationUpdates, and unticking ends with removeLocationUpdates.
        assertEquals("requestLocationUpdates", calls.get(calls.size() - 1));
        gps.performClick();
        assertEquals("removeLocationUpdates", calls.get(calls.size() - 1));

        gps.performClick();
        // the location settings dialog, shown while paused, is declined
        c.pause();
        // The result is delivered between pause and resume, in the order the framework uses when
        // returning from another screen, and the resume must leave the box unticked.
        tp.onActivityResult(1, Activity.RESULT_CANCELED, null);
        c.resume();
        assertFalse(gps.isChecked());
    }
}
