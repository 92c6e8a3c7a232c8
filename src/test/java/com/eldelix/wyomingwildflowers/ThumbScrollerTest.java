/*
 * Tests the plant results list that the search menu's show button opens. It checks the titles and
 * row texts for the eight counted plants, word-prefix filtering over scientific, common and family
 * names, opening a plant page, and logging into the "new log 1" file through the checkbox and the
 * context menu. Its static helpers are shared with the other tests: they idle the main looper,
 * open the results as a user does, set filter text, read row names, pick context-menu items, read
 * the log and wait out the last seconds of a minute. Each UI action is followed by idle() so
 * posted updates, dialogs and activity starts exist before anything is asserted.
 */
package com.eldelix.wyomingwildflowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThumbScrollerTest {
    static void idle() {
        // Advances the paused main looper by one second and runs every task due in that time, so
        // posted adapter updates, dialogs and activity starts have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the launcher screen and presses its "show" button, as a user does. */
    static ActivityController<ThumbScroller> openResults() {
        // setup() takes the menu through create, start and resume; the idle lets its posted work
        // finish before the button is pressed.
        SearchMenu menu = Robolectric.buildActivity(SearchMenu.class).setup().get();
        idle();
        menu.findViewById(R.id.show).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Returns the controller, not the activity, so callers can drive the lifecycle later, for
        // example a pause and resume that rebuilds rows from the log.
        ActivityController<ThumbScroller> results = Robolectric.buildActivity(ThumbScroller.class, intent).setup();
        idle();
        return results;
    }

    static ThumbScroller showResults() {
        return openResults().get();
    }

    static void filter(ThumbScroller results, String text) {
        ((EditText) results.findViewById(R.id.editText)).setText(text);
        // The idle lets any posted filtering and title update run before the rows or title are
        // read.
        idle();
    }

    /** The scientific names the rows show, in list order. */
    static List<String> rowNames(ThumbScroller results) {
        ListView list = results.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // Walks adapter positions rather than child views, so rows scrolled off screen are
        // included.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            names.add(((TextView) row.findViewById(R.id.sName)).getText().toString());
        }
        return names;
    }

    /** Opens the row's context menu and picks the item at index (0 to 2). */
    static void contextItem(ThumbScroller results, int row, int index) {
        ListView list = results.findViewById(R.id.list);
        // Only visible rows are children, so the adapter position is shifted by the first visible
        // position: with the top at 3, row 5 is child 2.
        list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition()));
        idle();
        // The context menu shows as an AlertDialog, and the latest dialog is the one just opened.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(index);
        idle();
    }

    static String log(android.content.Context context) throws Exception {
        // The default log file, named after "new log 1", is what every logging action here writes
        // to.
        return PlantListsTest.read(context, "PlantList-new log 1.tsv");
    }

    /** Keeps a pair of log actions inside one minute, so their time stamps match. */
    static void awayFromMinuteEnd() throws InterruptedException {
        while (LocalTime.now().getSecond() >= 57) Thread.sleep(200);
    }

    static int checkImage(View row) {
        // Compares drawables by the resource id they were created from, so tests check against
        // R.drawable ids rather than pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.checkBox)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The header line every log file starts with, taken from PlantListsTest so both tests compare
     * against the same text.
     */
    static final String HEADER = PlantListsTest.HEAD;

    @Test
    public void resultsListTheCountedPlantsFilterAndOpenAPlantPage() {
        ThumbScroller results = showResults();
        // The title counts the rows, as "8 Plants Selected", "One Plant Selected" or "No Plants
        // Selected".
        assertEquals("8 Plants Selected", results.getTitle().toString());
        assertEquals(List.of("Balsamorhiza sagittata", "Castilleja linariifolia", "Lupinus argenteus",
                "Opuntia polyacantha", "Pinus contorta", "Populus × acuminata", "Linaria vulgaris",
                "Bromus tectorum"), rowNames(results));

        ListView list = results.findViewById(R.id.list);
        // Position 7, the last of the eight rows, is Bromus tectorum.
        View row = list.getAdapter().getView(7, null, list);
        assertEquals("Cheatgrass", ((TextView) row.findViewById(R.id.cName)).getText().toString());
        assertEquals("Poaceae Family", ((TextView) row.findViewById(R.id.fName)).getText().toString());
        assertEquals("(3,100-9,000 ft)", ((TextView) row.findViewById(R.id.fName2)).getText().toString());
        TextView status = row.findViewById(R.id.fNative);
        assertEquals("Not Native", status.getText().toString());
        // The not-native status text is drawn in its own colour; the first row's status uses
        // rgb(0, 130, 0) instead.
        assertEquals(Color.rgb(150, 92, 41), status.getCurrentTextColor());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        status = list.getAdapter().getView(0, null, list).findViewById(R.id.fNative);
        assertEquals(Color.rgb(0, 130, 0), status.getCurrentTextColor());

        filter(results, "Lod");
        assertEquals("One Plant Selected", results.getTitle().toString());
        assertEquals(List.of("Pinus contorta"), rowNames(results));
        filter(results, "zz");
        assertEquals("No Plants Selected", results.getTitle().toString());
        // An empty filter brings back all eight rows.
        filter(results, "");
        assertEquals("8 Plants Selected", results.getTitle().toString());

        // Clicking row 1 starts the plant page, whose title is that row's scientific name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent page = shadowOf(results).getNextStartedActivity();
        DisplayWebpage2 plant = Robolectric.buildActivity(DisplayWebpage2.class, page).setup().get();
        assertEquals("Castilleja linariifolia", plant.getTitle().toString());
    }

    @Test
    public void filterMatchesWordPrefixesOfScientificCommonAndFamilyNames() {
        ThumbScroller results = showResults();
        filter(results, "acum");          // scientific epithet
        assertEquals(List.of("Populus × acuminata"), rowNames(results));
        filter(results, "x");             // the hybrid marker is a word of the scientific name
        assertEquals(List.of("Populus × acuminata"), rowNames(results));
        filter(results, "cuminata");      // not a word start
        // A word match must start at the word's first letter, so an inner fragment gives an empty
        // list.
        assertEquals(List.of(), rowNames(results));
        filter(results, " YELLOW toad ");  // second common name, any case
        // Leading and trailing spaces in the filter are ignored.
        assertEquals(List.of("Linaria vulgaris"), rowNames(results));
        filter(results, "legume");        // family
        assertEquals(List.of("Lupinus argenteus"), rowNames(results));
        filter(results, "pine lod");      // every word must match
        assertEquals(List.of("Pinus contorta"), rowNames(results));
        filter(results, "pine zz");
        // One unmatched word empties the list even though "pine" alone matches a row.
        assertEquals("No Plants Selected", results.getTitle().toString());
    }

    @Test
    public void checkBoxAndContextMenuLogThePlantOpenTheEditAndNamesScreens() throws Exception {
        ThumbScroller results = showResults();
        ListView list = results.findViewById(R.id.list);
        // The checkbox log here and the context-menu log below must share a minute, since
        // Balsamorhiza's expected line reuses Castilleja's time stamp.
        awayFromMinuteEnd();
        list.getChildAt(1).findViewById(R.id.checkBox).performClick();
        assertEquals(R.drawable.green_checked_box, checkImage(list.getChildAt(1)));
        // After the header comes the single Castilleja line of tab-separated scientific name,
        // common name and time stamp.
        String castilleja = log(results).substring(HEADER.length());
        assertEquals(HEADER, log(results).substring(0, HEADER.length()));
        assertTrue(castilleja.startsWith("Castilleja linariifolia\tWyoming Indian Paintbrush\t"));

        contextItem(results, 0, 0);       // "Log This Species in new log 1"
        assertEquals(R.drawable.green_checked_box, checkImage(list.getChildAt(0)));
        // Field index 2 of the Castilleja line is its time stamp, which the Balsamorhiza entry
        // must share.
        String balsamorhiza = "Balsamorhiza sagittata\tArrowleaf Balsamroot\t" + castilleja.split("\t")[2];
        // Balsamorhiza sorts ahead of Castilleja, so the log holds the header, then Balsamorhiza,
        // then Castilleja.
        assertEquals(HEADER + balsamorhiza + castilleja, log(results));   // both plants kept
        list.getChildAt(1).findViewById(R.id.checkBox).performClick();   // same minute: still one line
        assertEquals(HEADER + balsamorhiza + castilleja, log(results));

        filter(results, "cheat");
        contextItem(results, 0, 1);       // "Log with Comment": the new entry sorts between the two
        // split gives the header plus three entries.
        assertEquals(4, log(results).split("\n").length);
        // The comment item also starts the edit screen, whose hint shows the plant's scientific
        // name.
        Intent edit = shadowOf(results).getNextStartedActivity();
        EditObservation editor = Robolectric.buildActivity(EditObservation.class, edit).setup().get();
        assertEquals("Bromus tectorum", ((TextView) editor.findViewById(R.id.editHint)).getText().toString());

        filter(results, "cotton");
        contextItem(results, 0, 2);       // accepted names
        Intent names = shadowOf(results).getNextStartedActivity();
        assertEquals(ShowNames.class.getName(), names.getComponent().getClassName());
        // The SNAME extra carries the hybrid as "×acuminata" without the space the row shows.
        assertEquals("Populus ×acuminata", names.getStringExtra("com.eldelix.wyomingwildflowers.SNAME"));
    }
}
