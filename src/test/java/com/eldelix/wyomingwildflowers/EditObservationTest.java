/*
 * Tests the screen that edits one observation of the selected plant list. The screen is reached
 * either through the list viewer's long-press menu or directly with a POSITION extra. After Done,
 * the test reads the tab-separated list file back to check that the name and comment land in the
 * right row and columns and the other fields are kept. A failed write must leave the screen open
 * and show a toast.
 */
package com.eldelix.wyomingwildflowers;

import static com.eldelix.wyomingwildflowers.PlantListsTest.HEAD;
import static com.eldelix.wyomingwildflowers.PlantListsTest.click;
import static com.eldelix.wyomingwildflowers.PlantListsTest.contextItem;
import static com.eldelix.wyomingwildflowers.PlantListsTest.follow;
import static com.eldelix.wyomingwildflowers.PlantListsTest.launcher;
import static com.eldelix.wyomingwildflowers.PlantListsTest.logFromResults;
import static com.eldelix.wyomingwildflowers.PlantListsTest.plantLists;
import static com.eldelix.wyomingwildflowers.PlantListsTest.read;
import static com.eldelix.wyomingwildflowers.SearchMenuTest.text;
import static com.eldelix.wyomingwildflowers.PlantListsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditObservationTest {

    @Test
    public void showsAndSavesNameAndComment() throws Exception {
        // Chains the real screens: launch, tick the Populus row on the results list, open the list
        // manager, view the list, then pick the first context-menu entry on row 0 to open the
        // editor.
        SearchMenu sm = launcher();
        logFromResults(sm, "Populus");
        PlantLists pl = plantLists(sm).get();
        pl.findViewById(R.id.listToView).performClick();
        ViewPlantLists vp = follow(pl, ViewPlantLists.class).get();
        contextItem(vp, R.id.viewPlantList, 0, 0);
        EditObservation eo = follow(vp, EditObservation.class).get();
        // The editor shows the multiplication sign in the hybrid name, while the saved file,
        // checked below, spells it with a plain "X".
        assertEquals("Populus \u00D7 acuminata", text(eo, R.id.editHint));
        assertEquals("", text(eo, R.id.editComment));

        ((TextView) eo.findViewById(R.id.editComment)).setText("two trees");
        click(eo, "Done");
        assertTrue(eo.isFinishing());
        // Index [1] skips the header row. The split limit of -1 keeps trailing empty fields, so
        // indexes 3 to 5 exist even when location and elevation are blank. The date at index 2 is
        // left out of the check.
        String[] line = read(eo, "PlantList-new log 1.tsv").split("\n")[1].split("\t", -1);
        assertEquals("Populus X acuminata|Lanceleaf Cottonwood|||two trees",
                line[0] + "|" + line[1] + "|" + line[3] + "|" + line[4] + "|" + line[5]);
    }

    @Test
    public void doneWritesEachFieldBackInPlace() throws Exception {
        MyApplication app = (MyApplication) launcher().getApplication();
        // This second row has only three fields. Comparing the whole file after each edit shows
        // that an untouched short row is rewritten exactly as it was.
        String pine = "Pinus contorta\tLodgepole Pine\t6/2/24, 9:00 AM\n";
        write(app, "PlantList-Trip.tsv", HEAD
                + "Lupinus argenteus\tSilvery Lupine\t6/1/24, 9:00 AM\t41.10000,-105.20000\t7000\tblue\n" + pine);
        app.setSelectedLog("Trip");
        // POSITION 0 is the first data row, the one just below the header.
        Intent first = new Intent(app, EditObservation.class).putExtra("com.eldelix.wyomingwildflowers.POSITION", 0);

        EditObservation eo = Robolectric.buildActivity(EditObservation.class, first).setup().get();
        assertEquals("blue", text(eo, R.id.editComment));
        ((TextView) eo.findViewById(R.id.editComment)).setText("pale\nblue");
        click(eo, "Done");
        // The newline typed into the comment is saved as a space ("pale\nblue" becomes "pale
        // blue"), so the observation stays on one line of the file.
        assertEquals(HEAD + "Lupinus argenteus\tSilvery Lupine\t6/1/24, 9:00 AM\t41.10000,-105.20000\t7000\tpale blue\n" + pine,
                read(app, "PlantList-Trip.tsv"));

        // A new name drops the old name's common name and keeps the other fields.
        eo = Robolectric.buildActivity(EditObservation.class, first).setup().get();
        ((TextView) eo.findViewById(R.id.editHint)).setText("Lupinus sericeus");
        click(eo, "Done");
        // The common-name field is written empty, while the date, location, elevation and comment
        // are copied unchanged.
        assertEquals(HEAD + "Lupinus sericeus\t\t6/1/24, 9:00 AM\t41.10000,-105.20000\t7000\tpale blue\n" + pine,
                read(app, "PlantList-Trip.tsv"));

        // A write that fails keeps the screen open with the edit.
        eo = Robolectric.buildActivity(EditObservation.class, first).setup().get();
        File log = new File(app.getFilesDir(), "PlantList-Trip.tsv");
        // Replacing the file with a directory of the same name makes the next save fail.
        assertTrue(log.delete() && log.mkdir());
        click(eo, "Done");
        assertFalse(eo.isFinishing());
        assertEquals("Plantlist Trip could not be saved.", ShadowToast.getTextOfLatestToast());
    }
}
