/*
 * Tests the screen that views one plant log. It shows the log's name, a species or observation
 * count and rows sorted by scientific or common name, opens a plant page on tap, and offers edit
 * and delete through a context menu. A log either comes from logging plants on the results screen
 * or is written straight to a tab-separated file and selected in MyApplication before the screen
 * is built. Launching, following started intents, menu picks and file reads come from
 * PlantListsTest helpers.
 */
package com.eldelix.wyomingwildflowers;

import static com.eldelix.wyomingwildflowers.PlantListsTest.HEAD;
import static com.eldelix.wyomingwildflowers.PlantListsTest.contextItem;
import static com.eldelix.wyomingwildflowers.PlantListsTest.follow;
import static com.eldelix.wyomingwildflowers.PlantListsTest.laid;
import static com.eldelix.wyomingwildflowers.PlantListsTest.launcher;
import static com.eldelix.wyomingwildflowers.PlantListsTest.logFromResults;
import static com.eldelix.wyomingwildflowers.PlantListsTest.plantLists;
import static com.eldelix.wyomingwildflowers.PlantListsTest.read;
import static com.eldelix.wyomingwildflowers.SearchMenuTest.text;
import static com.eldelix.wyomingwildflowers.PlantListsTest.texts;
import static com.eldelix.wyomingwildflowers.PlantListsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewPlantListsTest {
    /**
     * Intent extra key under which the edit screen receives the row position.
     */
    private static final String POSITION = "com.eldelix.wyomingwildflowers.POSITION";

    @Test
    public void viewsSortsOpensAndEditsTheSelectedLog() throws Exception {
        SearchMenu sm = launcher();
        // Logs three plants from the results screen into the default log, "new log 1".
        logFromResults(sm, "Castilleja", "Opuntia", "Populus");
        PlantLists pl = plantLists(sm).get();
        pl.findViewById(R.id.listToView).performClick();
        ViewPlantLists vp = follow(pl, ViewPlantLists.class).get();
        assertEquals("new log 1", text(vp, R.id.logName));
        assertEquals("3 species", text(vp, R.id.nSpecies));
        assertEquals(Arrays.asList("Castilleja linariifolia", "Opuntia polyacantha", "Populus \u00D7 acuminata"),
                texts(vp, R.id.viewPlantList, R.id.sName));

        vp.findViewById(R.id.selectCommon).performClick();
        // Common-name sort reorders the rows, so the cottonwood, last by scientific name, comes
        // first.
        assertEquals(Arrays.asList("Lanceleaf Cottonwood", "Plains Pricklypear", "Wyoming Indian Paintbrush"),
                texts(vp, R.id.viewPlantList, R.id.cName));

        ListView list = laid(vp, R.id.viewPlantList);
        // Child 0 is now the cottonwood; the app stores its scientific name with "x" in place of
        // the × the row shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        follow(vp, DisplayWebpage2.class);
        assertEquals("Populus x acuminata", ((MyApplication) vp.getApplication()).gettheSName());

        // Item 0 on row 1 starts the edit screen, passing the row's position as the extra.
        contextItem(vp, R.id.viewPlantList, 1, 0);
        Intent edit = shadowOf(vp).getNextStartedActivity();
        assertEquals(EditObservation.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra(POSITION, -1));

        // Item 1 on row 2 deletes the entry; in common-name order row 2 is Wyoming Indian
        // Paintbrush, so Castilleja leaves both the list and the file.
        contextItem(vp, R.id.viewPlantList, 2, 1);
        // The remaining rows keep the common-name order: Lanceleaf Cottonwood, then Plains
        // Pricklypear.
        assertEquals(Arrays.asList("Populus \u00D7 acuminata", "Opuntia polyacantha"), texts(vp, R.id.viewPlantList, R.id.sName));
        assertEquals("2 species", text(vp, R.id.nSpecies));
        assertFalse(read(vp, "PlantList-new log 1.tsv").contains("Castilleja"));
    }

    @Test
    public void countsObservationsAndShowsEmpty() throws Exception {
        MyApplication app = (MyApplication) launcher().getApplication();
        // Four lines give two species: the × and X spellings count as one cottonwood, and each
        // repeated lupine line is a separate observation.
        ViewPlantLists vp = viewTrip(app, "Lupinus argenteus\tSilvery Lupine\t6/1/24, 9:00 AM\n"
                + "Lupinus argenteus\tSilvery Lupine\t6/2/24, 9:00 AM\n"
                + "Populus \u00D7 acuminata\tLanceleaf Cottonwood\t6/2/24, 9:00 AM\n"
                + "Populus X acuminata\tLanceleaf Cottonwood\t6/3/24, 9:00 AM\n");
        assertEquals("2 species, 4 observations", text(vp, R.id.nSpecies));
        // An empty file clears the count text and shows a single Empty row.
        vp = viewTrip(app, "");
        assertEquals("", text(vp, R.id.nSpecies));
        assertEquals(Arrays.asList("Empty"), texts(vp, R.id.viewPlantList, R.id.sName));
    }

    @Test
    public void sortKeysOrderTheListAndTheEditScreenAlike() throws Exception {
        MyApplication app = (MyApplication) launcher().getApplication();
        // Rows are written out of order and in mixed case.
        ViewPlantLists vp = viewTrip(app, "Populus X acuminata\tLanceleaf Cottonwood\t6/1/24, 9:00 AM\n"
                + "Opuntia polyacantha\tplains pricklypear\t6/1/24, 9:00 AM\n"
                + "castilleja linariifolia\tWyoming Indian Paintbrush\t6/1/24, 9:00 AM\n"
                + "Bromus tectorum\tCheatgrass\t6/1/24, 9:00 AM\n");
        // Sorting ignores case, so lowercase castilleja falls between Bromus and Opuntia; the
        // stored X is shown as ×.
        assertEquals(Arrays.asList("Bromus tectorum", "castilleja linariifolia", "Opuntia polyacantha", "Populus \u00D7 acuminata"),
                texts(vp, R.id.viewPlantList, R.id.sName));
        vp.findViewById(R.id.selectCommon).performClick();
        assertEquals(Arrays.asList("Cheatgrass", "Lanceleaf Cottonwood", "plains pricklypear", "Wyoming Indian Paintbrush"),
                texts(vp, R.id.viewPlantList, R.id.cName));
        // Each row's edit screen must show that displayed row's scientific name, so the list and
        // the editor share one order even after the common-name sort.
        for (int row = 0; row < 4; row++) {
            contextItem(vp, R.id.viewPlantList, row, 0);
            EditObservation eo = follow(vp, EditObservation.class).get();
            assertEquals(texts(vp, R.id.viewPlantList, R.id.sName).get(row), text(eo, R.id.editHint));
        }
    }

    private static ViewPlantLists viewTrip(MyApplication app, String rows) throws Exception {
        // The rows go under the header into PlantList-Trip.tsv, and "Trip" is selected before the
        // screen is built so it shows that file.
        write(app, "PlantList-Trip.tsv", HEAD + rows);
        app.setSelectedLog("Trip");
        return Robolectric.buildActivity(ViewPlantLists.class).setup().get();
    }
}
