/*
 * Tests the launcher search screen against the bundled sample data of eight plants. The tests
 * cover its title, location and count texts, and how criteria buttons change labels, panel
 * visibility and the count. They also cover the help menu pages, the ranked list of plant rows
 * stored on the application, which vector asset files a time and place choice loads, and the
 * default log name. Several tests change values on the application and then pause and resume the
 * activity so it recomputes from them.
 */
package com.eldelix.wyomingwildflowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchMenuTest {
    @Test
    public void launcherShowsLocationAndPlantCount() {
        SearchMenu activity = Robolectric.buildActivity(SearchMenu.class).setup().get();
        // Lets work queued on the main looper finish before the location and count texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Wyoming Wildflowers", activity.getTitle().toString());
        assertEquals("Time & Place: Wyoming", ((TextView) activity.findViewById(R.id.location)).getText().toString());
        assertEquals("Show 8 Plants", ((TextView) activity.findViewById(R.id.text1)).getText().toString());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles after each click so the count text has been updated before it is checked.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void criteriaButtonsChangeLabelsPanelsAndCount() {
        SearchMenu a = Robolectric.buildActivity(SearchMenu.class).setup().get();
        // info.txt shows cactus and one petal, hides seaweed and two petals
        int[] flagged = {R.id.theCactus, R.id.theSeaweed, R.id.remove1, R.id.remove2};
        String shown = "";
        for (int id : flagged) shown += a.findViewById(id).getVisibility() + " ";
        // Visibility values are View constants: 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE. So "0
        // 8 0 8" means cactus shown, seaweed gone, one petal shown and two petals gone.
        assertEquals("0 8 0 8 ", shown);

        // a grass category relabels the petals and hides colours and leaves; deselecting restores them
        click(a, R.id.hab07);
        // In the state string, the fourth to seventh fields are "8|8|0|0": the colour and leaf
        // panels are gone, and the two-petal and reset buttons are visible. Deselecting brings
        // back "0|0|8|4".
        assertEquals("Plant Type: Grasses, Sedge and Cattail.|Grass Type|Grass|8|8|0|0|Show One Plant", state(a));
        click(a, R.id.hab07);
        assertEquals("Plant Type:|Petals:|None|0|0|8|4|Show 8 Plants", state(a));

        click(a, R.id.hab00);
        assertEquals("Show 4 Plants", text(a, R.id.text1));
        // A second click on the same colour clears it, and the count returns from 2 to 4.
        click(a, R.id.col00);
        assertEquals("Flower Color: Yellow.", text(a, R.id.color));
        assertEquals("Show 2 Plants", text(a, R.id.text1));
        click(a, R.id.col00);
        assertEquals("Flower Color:", text(a, R.id.color));
        assertEquals("Show 4 Plants", text(a, R.id.text1));
        click(a, R.id.petals09);
        click(a, R.id.lea00);
        assertEquals("Petals: Irregular flowers|Leaf Arrangement: Alternate leaves|Show 2 Plants",
                text(a, R.id.petals) + "|" + text(a, R.id.leaf) + "|" + text(a, R.id.text1));
        click(a, R.id.hbt05);
        assertTrue(text(a, R.id.hbt).startsWith("Habitat: Disturbed"));
        assertEquals("Plant Type: Wildflowers and other forbs.|Petals: Irregular flowers|None|0|0|8|0|Show One Plant", state(a));

        // Reset clears every criterion and its label, returning to the state shown at launch.
        click(a, R.id.reset00);
        assertEquals("Plant Type:|Petals:|None|0|0|8|4|Show 8 Plants", state(a));
        assertEquals("Flower Color:|Leaf Arrangement:|Habitat:", text(a, R.id.color) + "|" + text(a, R.id.leaf) + "|" + text(a, R.id.hbt));
    }

    /** Type and petal labels, first petal button, colour/leaf panels, two-petal button, reset (0 shown, 4 invisible, 8 gone), count. */
    static String state(Activity a) {
        return text(a, R.id.hab) + "|" + text(a, R.id.petals) + "|" + text(a, R.id.txt00) + "|"
                + a.findViewById(R.id.AllColors).getVisibility() + "|" + a.findViewById(R.id.AllLeaf).getVisibility() + "|"
                + a.findViewById(R.id.remove2).getVisibility() + "|" + a.findViewById(R.id.reset00).getVisibility() + "|"
                + text(a, R.id.text1);
    }

    @Test
    public void menuOpensHelpPagesAndPlantLists() {
        SearchMenu a = Robolectric.buildActivity(SearchMenu.class).setup().get();
        int[] items = {R.id.menu_help, R.id.general_instructions, R.id.using_search_criteria, R.id.using_plant_lists,
                R.id.searching_by_plant_name, R.id.about_this_app, R.id.about_the_author, R.id.credits, R.id.maintenance_policy};
        // titles pairs with items by index. menu_help and general_instructions both open the
        // General Instructions page.
        String[] titles = {"General Instructions", "General Instructions", "Using Search Criteria", "Using Plant Lists",
                "Searching by Plant Name", "About This App", "About The Authors", "Credits", "Maintenance Policy"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(a).clickMenuItem(items[i]));
            Intent intent = shadowOf(a).getNextStartedActivity();
            DisplayWebpageActivity page = Robolectric.buildActivity(DisplayWebpageActivity.class, intent).setup().get();
            String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
            assertEquals(titles[i], page.getTitle().toString());
            assertTrue(titles[i], html.contains("</h3>"));
            if (items[i] == R.id.about_this_app) {
                // The About page carries the sample data's totals and must contain no "%"
                // character.
                assertTrue(html.contains("8 species in 8 genera and 8 families: 6 native and 2 not native"));
                assertFalse(html.contains("%"));
            }
            if (items[i] == R.id.credits) {
                assertTrue(html.contains("<tr><td>Plant data</td><td>Sample set compiled"));
                assertTrue(html.contains("<tr><td>Maps</td><td>Placeholder outline of Wyoming"));
            }
        }
        shadowOf(a).clickMenuItem(R.id.plant_lists);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PlantLists.class.getName(), intent.getComponent().getClassName());
        // Building the PlantLists activity from the menu's intent checks that it starts without
        // error.
        Robolectric.buildActivity(PlantLists.class, intent).setup();
    }

    @Test
    public void scoreOrderExcludesZerosAddsOneForHabitatAndTwoForN() {
        ActivityController<SearchMenu> c = Robolectric.buildActivity(SearchMenu.class).setup();
        MyApplication app = (MyApplication) c.get().getApplication();
        // grassland t8=30100220, n0=33301201: rows with a '0' habitat digit drop out, a '0' n digit does not
        click(c.get(), R.id.hbt08);
        // The non-zero positions of t8=30100220 are 0, 2, 5 and 6, which are exactly the rows
        // kept. Rows 1, 3, 4 and 7 drop out.
        assertEquals(Arrays.asList(0, 5, 2, 6), app.getWINNERS());
        // southwest l1=23312221: scores 2*4*5, 3*2*5, 2*3*4, 2*3*2
        app.setLocValue(1);
        c.pause().resume();
        // The four scores are 40, 30, 24 and 12, so rows 0, 2, 5 and 6 come out in that descending
        // order once pause and resume recompute them.
        assertEquals(Arrays.asList(0, 2, 5, 6), app.getWINNERS());
    }

    /**
     * Reads only the first line of the asset, which is the line compared with the activity's
     * vector fields.
     */
    static String vector(Activity a, String name) throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(a.getAssets().open("vectors/" + name + ".txt")))) {
            return r.readLine();
        }
    }

    @Test
    public void timeAndPlaceLoadTheirVectorFiles() throws Exception {
        ActivityController<SearchMenu> c = Robolectric.buildActivity(SearchMenu.class).setup();
        SearchMenu a = c.get();
        MyApplication app = (MyApplication) a.getApplication();
        app.setLocValue(2);
        app.setElevValue(7);
        app.setWeekValue(20);
        c.pause().resume();
        // File names come from the values: location 2 gives l2, elevation 7 gives e7, and
        // elevation 7 with week 20 gives v_7_20.
        assertEquals(vector(a, "l2"), a.vector_l);
        assertEquals(vector(a, "e7"), a.vector_e);
        assertEquals(vector(a, "v_7_20"), a.vector_v);
        // no elevation: the week file for all elevations; no location: the whole-area file
        app.setLocValue(-1);
        app.setElevValue(-1);
        c.pause().resume();
        assertEquals(vector(a, "v__20"), a.vector_v);
        assertEquals(vector(a, "l"), a.vector_l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // These texts are checked only after idling, because they are compared after the looper
        // runs.
        assertEquals("Time & Place: Wyoming, June, 1st week", text(a, R.id.location));
        assertEquals("Show 6 Plants", text(a, R.id.text1));
    }

    @Test
    public void defaultLogNameIsLowestUnusedNewLog() throws Exception {
        // Files 1, 2 and 4 use the pattern. "trip" is not numbered, and "new log 3.txt" lacks the
        // prefix and extension, so 3 is the lowest free number.
        for (String f : new String[]{"PlantList-new log 1.tsv", "PlantList-new log 2.tsv", "PlantList-new log 4.tsv",
                "PlantList-trip.tsv", "new log 3.txt"}) {
            RuntimeEnvironment.getApplication().openFileOutput(f, 0).close();
        }
        SearchMenu a = Robolectric.buildActivity(SearchMenu.class).setup().get();
        assertEquals("new log 3", ((MyApplication) a.getApplication()).getSelectedLog());
    }
}
