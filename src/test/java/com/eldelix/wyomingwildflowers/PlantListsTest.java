/*
 * Drives the plant-list screens end to end under Robolectric. A test launches the search menu,
 * ticks plants on the results list, opens the list manager, and then checks both the rows shown
 * and the files named "PlantList-<name>.tsv" in the app's files directory. The static helpers are
 * shared with EditObservationTest. follow checks and builds the next activity from the intent the
 * previous one started, laid forces a list to lay out so its rows exist, click and contextItem act
 * the way a user would, and read and write touch list files directly. The tests cover creating,
 * selecting, renaming, deleting, counting, mailing, recovering and copying lists.
 */
package com.eldelix.wyomingwildflowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.eldelix.wyomingwildflowers.SearchMenuTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlantListsTest {
    /**
     * Every list file begins with this header row. Tests prepend it when writing lists, and it is
     * expected back in reads and in the mailed text.
     */
    static final String HEAD = "Scientific Name\tCommon Name\tDate\tLocation\tElevation\tComment\n";

    static SearchMenu launcher() {
        SearchMenu sm = Robolectric.buildActivity(SearchMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return sm;
    }

    /** Logs plants from the results screen ("show", then each row's check box). */
    static void logFromResults(SearchMenu sm, String... genera) {
        // Only rows that the laid-out list has created are visited. A plant that falls outside the
        // 8000 px layout area would not be ticked.
        sm.findViewById(R.id.show).performClick();
        ThumbScroller ts = follow(sm, ThumbScroller.class).get();
        ListView list = laid(ts, R.id.list);
        for (String genus : genera) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Matching is a prefix test on the scientific name, so a genus such as
                // "Castilleja" ticks every species of that genus shown.
                if (((TextView) row.findViewById(R.id.sName)).getText().toString().startsWith(genus))
                    row.findViewById(R.id.checkBox).performClick();
            }
        }
    }

    static ActivityController<PlantLists> plantLists(SearchMenu sm) {
        shadowOf(sm).clickMenuItem(R.id.plant_lists);
        return follow(sm, PlantLists.class);
    }

    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // This consumes the most recently started intent, and the class check makes a wrong
        // destination fail with a clear message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static ListView laid(Activity a, int id) {
        ListView list = a.findViewById(id);
        // A ListView creates child views only for rows that fit its size. Measuring with 0 (an
        // unspecified spec) and laying out 1000 by 8000 px gives room for every row the small
        // sample data can produce.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 8000);
        return list;
    }

    static List<String> texts(Activity a, int listId, int id) {
        ListView list = laid(a, listId);
        List<String> out = new ArrayList<>();
        // getChildCount counts only created rows, so this lists what is on screen, in screen
        // order.
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /** Clicks the shown button with this label. */
    static void click(Activity a, String label) {
        assertTrue(label, clickIn(a.getWindow().getDecorView(), label));
    }

    /**
     * Searches depth-first and clicks the first shown TextView whose text equals the label
     * exactly; Buttons qualify because they are TextViews. performClick returns true only if a
     * click listener ran, so the assertion in click also fails on a button with no listener.
     */
    private static boolean clickIn(View v, String label) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(label))
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickIn(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }

    /** Long-presses a list row and picks a context menu item. */
    static void contextItem(Activity a, int listId, int row, int item) {
        // showContextMenu returns true only if a menu appeared. The menu is shown as an
        // AlertDialog, and item picks an entry by its position in that dialog's list.
        assertTrue(laid(a, listId).getChildAt(row).showContextMenu());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
    }

    static String read(Context c, String name) throws Exception {
        // Both read and write use the platform default charset, so text written here reads back
        // unchanged.
        return new String(Files.readAllBytes(new File(c.getFilesDir(), name).toPath()));
    }

    static void write(Context c, String name, String text) throws Exception {
        // Files.write creates the file or truncates an existing one, so a call replaces the whole
        // list.
        Files.write(new File(c.getFilesDir(), name).toPath(), text.getBytes());
    }

    private static void rename(PlantLists pl, String name) {
        EditText edit = pl.findViewById(R.id.editHint);
        edit.setText(name);
        // Renaming happens when the editor reports IME_ACTION_DONE, so setting the text alone
        // would change nothing.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void managesListsFromTheSearchMenu() throws Exception {
        SearchMenu sm = launcher();
        logFromResults(sm, "Castilleja", "Opuntia");
        PlantLists pl = plantLists(sm).get();
        // Ticking plants with no list in storage put both species into a list named "new log 1".
        assertEquals(Arrays.asList("new log 1"), texts(pl, R.id.plListView, R.id.plTextView));
        assertEquals(Arrays.asList("   2 Species"), texts(pl, R.id.plListView, R.id.plTextView2));

        // New adds "new log 2", makes it the Log To target, and lists it as Empty.
        click(pl, "New");
        assertEquals("Log To: new log 2", text(pl, R.id.logTo));
        assertEquals(Arrays.asList("   2 Species", "   Empty"), texts(pl, R.id.plListView, R.id.plTextView2));

        ListView list = laid(pl, R.id.plListView);
        // Tapping row 0 makes that list both the logging target and the one to view.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Log To: new log 1", text(pl, R.id.logTo));
        assertEquals("View: new log 1", text(pl, R.id.listToView));

        // The rename applies to the selected list. The file is moved under the new name with its
        // contents, and the old file is gone.
        rename(pl, "Trip 2024");
        assertEquals("Log To: Trip 2024", text(pl, R.id.logTo));
        assertEquals(Arrays.asList("Trip 2024", "new log 2"), texts(pl, R.id.plListView, R.id.plTextView));
        assertTrue(read(pl, "PlantList-Trip 2024.tsv").contains("Opuntia polyacantha\tPlains Pricklypear"));
        assertFalse(new File(pl.getFilesDir(), "PlantList-new log 1.tsv").exists());

        // The first context-menu entry deletes the list in that row together with its file.
        contextItem(pl, R.id.plListView, 1, 0);
        assertEquals(Arrays.asList("Trip 2024"), texts(pl, R.id.plListView, R.id.plTextView));
        assertFalse(new File(pl.getFilesDir(), "PlantList-new log 2.tsv").exists());

        pl.findViewById(R.id.listToView).performClick();
        assertEquals("Trip 2024", text(follow(pl, ViewPlantLists.class).get(), R.id.logName));
    }

    @Test
    public void renameRefusesBlankReservedAndExistingNames() {
        PlantLists pl = plantLists(launcher()).get();
        // With no list in storage one is made.
        assertEquals(Arrays.asList("new log 1"), texts(pl, R.id.plListView, R.id.plTextView));
        click(pl, "New");
        // The expected toast is derived from the name. An empty name is blank, "new log 1" already
        // exists, and every other name contains a character the screen refuses, such as "|", ".",
        // ":" or "*". After all six attempts the lists and the selection are unchanged.
        for (String name : new String[]{"", "|Trip", "Trip.tsv", "a:b", "x*", "new log 1"}) {
            rename(pl, name);
            assertEquals(name, name.isEmpty() ? "The new name is blank."
                    : name.startsWith("new") ? "Can't rename to a plant list that is already there."
                    : "Questionable character in new name.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("new log 1", "new log 2"), texts(pl, R.id.plListView, R.id.plTextView));
        assertEquals("Log To: new log 2", text(pl, R.id.logTo));
    }

    @Test
    public void deletingTheSelectedListSelectsARemainingOne() {
        PlantLists pl = plantLists(launcher()).get();
        click(pl, "New");
        click(pl, "New");
        assertEquals("Log To: new log 3", text(pl, R.id.logTo));
        // Deleting the selected third list moves the selection to the first row. The selected row
        // is drawn with 0xFFC0FFC0 and the other row with 0xFFFFFFFF.
        contextItem(pl, R.id.plListView, 2, 0);
        assertEquals(Arrays.asList("new log 1", "new log 2"), texts(pl, R.id.plListView, R.id.plTextView));
        assertEquals("Log To: new log 1", text(pl, R.id.logTo));
        ListView list = laid(pl, R.id.plListView);
        assertEquals(0xFFC0FFC0, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        // With the last list gone, a new one is made.
        contextItem(pl, R.id.plListView, 1, 0);
        contextItem(pl, R.id.plListView, 0, 0);
        // After row 1 and then row 0 are deleted, no list remains, so a fresh "new log 1" is made
        // and selected.
        assertEquals(Arrays.asList("new log 1"), texts(pl, R.id.plListView, R.id.plTextView));
        assertEquals("Log To: new log 1", text(pl, R.id.logTo));
    }

    @Test
    public void countsSpeciesAndObservationsAndRenamesTheOldList() throws Exception {
        SearchMenu sm = launcher();
        // This file has no name part. Opening the manager renames it to "PlantList-All.tsv", as
        // the assertions below check.
        write(sm, "PlantList.tsv", HEAD + "Pinus contorta\tLodgepole Pine\t6/2/24, 9:00 AM\n"
                + "Lupinus argenteus\tSilvery Lupine\t6/1/24, 9:00 AM\n");
        write(sm, "PlantList-Empty.tsv", HEAD + "\n");
        write(sm, "PlantList-Trip.tsv", HEAD + "Lupinus argenteus\tSilvery Lupine\t6/1/24, 9:00 AM\n"
                + "Lupinus argenteus\tSilvery Lupine\t6/2/24, 9:00 AM\n"
                + "Lupinus argenteus\tSilvery Lupine\t6/2/24, 9:00 AM\n"
                + "Populus X acuminata\tLanceleaf Cottonwood\t6/2/24, 9:00 AM\n");
        PlantLists pl = plantLists(sm).get();
        assertEquals(Arrays.asList("All", "Empty", "Trip"), texts(pl, R.id.plListView, R.id.plTextView));
        // Trip's four rows include two identical ones and show "3 Observations". All, with as many
        // rows as species, shows only the species count. Empty holds just the header and a blank
        // line.
        assertEquals(Arrays.asList("   2 Species", "   Empty", "   2 Species, 3 Observations"),
                texts(pl, R.id.plListView, R.id.plTextView2));
        assertFalse(new File(pl.getFilesDir(), "PlantList.tsv").exists());
        assertTrue(read(pl, "PlantList-All.tsv").contains("Pinus contorta"));
    }

    @Test
    public void mailSendsTheListWithItsFirstCommonName() throws Exception {
        SearchMenu sm = launcher();
        // The first row's common-name field holds two names. In the mailed body only "Silvery
        // Lupine" remains, while the comment "blue, tall" keeps its comma.
        write(sm, "PlantList-Trip.tsv", HEAD
                + "Lupinus argenteus\tSilvery Lupine, Silver Lupine\t6/1/24, 9:00 AM\t41.10000,-105.20000\t7000\tblue, tall\n"
                + "Pinus contorta\tLodgepole Pine\t6/2/24, 9:00 AM\n");
        PlantLists pl = plantLists(sm).get();
        click(pl, "Mail");
        // Mail starts a chooser that wraps a SENDTO mailto intent, with the list name in the
        // subject and the file text as the body.
        Intent chooser = shadowOf(pl).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Plant list for Trip", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(HEAD
                + "Lupinus argenteus\tSilvery Lupine\t6/1/24, 9:00 AM\t41.10000,-105.20000\t7000\tblue, tall\n"
                + "Pinus contorta\tLodgepole Pine\t6/2/24, 9:00 AM\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recoversAListAndCopiesOneToDocuments() throws Exception {
        ActivityController<PlantLists> pc = plantLists(launcher());
        PlantLists pl = pc.get();
        File docs = Files.createTempDirectory("Documents").toFile();
        String list = HEAD + "Bromus tectorum\tCheatgrass\t5/1/24, 9:00 AM\n";
        Files.write(new File(docs, "PlantList-Field Day.tsv").toPath(), list.getBytes());
        // A document provider's Uri ends in the encoded path, ".../Documents%2FPlantList-Field%20Day.tsv".
        Uri picked = Uri.parse("file://" + docs.getAbsolutePath() + "%2FPlantList-Field%20Day.tsv");

        click(pl, "Recover");
        click(pl, "Recover from Documents");
        Intent open = shadowOf(pl).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // Pause and resume bracket the result the way a return from the document picker does.
        // After the resume the recovered list is listed and selected.
        pc.pause();
        shadowOf(pl).receiveResult(open, Activity.RESULT_OK, new Intent().setData(picked));
        pc.resume();
        assertEquals("Plantlist PlantList-Field Day.tsv has been acquired.", ShadowToast.getTextOfLatestToast());
        assertEquals(list, read(pl, "PlantList-Field Day.tsv"));
        assertEquals("Log To: Field Day", text(pl, R.id.logTo));
        assertEquals(Arrays.asList("Field Day", "new log 1"), texts(pl, R.id.plListView, R.id.plTextView));

        write(pl, "PlantList-Field Day.tsv", HEAD);
        // The same document picked again while a list of that name exists is refused, and the
        // existing file, now holding only the header, is left as it was.
        shadowOf(pl).receiveResult(open, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Plantlist is already present.  Existing plantlist not changed.", ShadowToast.getTextOfLatestToast());
        assertEquals(HEAD, read(pl, "PlantList-Field Day.tsv"));

        // Restores the full contents so the copy written below can be compared with the list text.
        write(pl, "PlantList-Field Day.tsv", list);
        click(pl, "Recover");
        click(pl, "Copy to Documents");
        Intent create = shadowOf(pl).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("PlantList-Field Day.tsv", create.getStringExtra(Intent.EXTRA_TITLE));
        File copy = new File(docs, "copy.tsv");
        // The create-document result points at copy.tsv, and the list's bytes are written there.
        shadowOf(pl).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        assertEquals(list, new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void recoverRefusesANameThatIsNotAPlantList() throws Exception {
        PlantLists pl = plantLists(launcher()).get();
        File docs = Files.createTempDirectory("Documents").toFile();
        Files.write(new File(docs, "Field Day.tsv").toPath(), HEAD.getBytes());
        click(pl, "Recover");
        click(pl, "Recover from Documents");
        Intent open = shadowOf(pl).getNextStartedActivityForResult().intent;
        // The picked name lacks the "PlantList-" prefix, so nothing is copied and the files
        // directory still holds only the default list.
        shadowOf(pl).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + docs + "%2FField%20Day.tsv")));
        assertEquals("Not a plantlist file name.  Nothing acquired.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("PlantList-new log 1.tsv"), Arrays.asList(pl.fileList()));
    }
}
