/*
 * Drives the accepted-names screen under Robolectric along the path a user takes to reach it. The
 * results list is opened, a row's context menu picks its names item, and the started intent builds
 * ShowNames. Small helpers read a row's background colour and tap rows, idling the main looper
 * after each step so posted work finishes. The tests check which name is highlighted and scrolled
 * into view, and that tapping a synonym moves to its accepted name while tapping the highlighted
 * name logs the plant and closes. A hybrid's several spellings must lead to one picture, one page
 * and one log line.
 */
package com.eldelix.wyomingwildflowers;

import static com.eldelix.wyomingwildflowers.ThumbScrollerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShowNamesTest {
    /**
     * ARGB colour the tests expect as the background of the highlighted names row, compared
     * against what background() reads from the row's ColorDrawable.
     */
    static final int SELECTED = 0xFFB3FFB3;

    /** Picks the results row's third context menu item and opens the names screen it starts. */
    static ShowNames openNames(ThumbScroller results, int row) {
        // Index 2 is the third menu item; the row is an adapter position, which contextItem shifts
        // to a visible child.
        contextItem(results, row, 2);
        Intent intent = shadowOf(results).getNextStartedActivity();
        // Building from the started intent, not a bare one, gives the names screen the extras the
        // results screen put there, such as the scientific name.
        ShowNames names = Robolectric.buildActivity(ShowNames.class, intent).setup().get();
        idle();
        return names;
    }

    static int background(ListView list, int position) {
        // A fresh adapter view is built rather than taking the on-screen child, so rows outside
        // the visible window can be checked too.
        View row = list.getAdapter().getView(position, null, list);
        // The cast assumes the row background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    static void tap(ListView list, int position) {
        // performItemClick calls the list's item-click listener with a freshly built row, passing
        // the position again as the id argument.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void namesOpenNearThePlantSynonymJumpsAcceptedNameLogsAndCloses() throws Exception {
        ShowNames names = openNames(showResults(), 1);
        ListView list = names.findViewById(R.id.viewNames);
        assertEquals(13, list.getAdapter().getCount());
        // In the 13-name list the highlighted name sits two rows below the first visible one:
        // highlight 5, top 3.
        assertEquals(SELECTED, background(list, 5));      // Castilleja linariifolia
        assertEquals(3, list.getFirstVisiblePosition());

        // A synonym tap does not finish; the highlight moves to position 3 and the top follows at
        // 3 − 2 = 1.
        tap(list, 0);                                       // Anisantha tectorum -> Bromus tectorum
        assertEquals(SELECTED, background(list, 3));
        assertEquals(1, list.getFirstVisiblePosition());
        assertFalse(names.isFinishing());

        // Tapping the name that is already highlighted logs that plant and finishes the screen.
        tap(list, 3);
        assertTrue(names.isFinishing());
        assertTrue(log(names).startsWith(HEADER + "Bromus tectorum\tCheatgrass\t"));
        // Two lines: the header and the one Bromus tectorum entry.
        assertEquals(2, log(names).split("\n").length);
    }

    @Test
    public void upArrowIsHandledThroughTheResultsParent() {
        // clickMenuItem returns true only when the activity handles the home item.
        assertTrue(shadowOf(openNames(showResults(), 1)).clickMenuItem(android.R.id.home));
    }

    @Test
    public void hybridFormsGiveOneFileNameAndOneLogEntry() throws Exception {
        // The controller is kept so the results can later be paused and resumed, rebuilding the
        // rows from the log.
        ActivityController<ThumbScroller> controller = openResults();
        ThumbScroller results = controller.get();
        filter(results, "pop");
        ListView list = results.findViewById(R.id.list);
        // Results show the hybrid with a spaced ×, the names list uses "×acuminata" and the log
        // writes "X"; all three must reach the same plant.
        assertEquals("Populus × acuminata", rowNames(results).get(0));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());

        list.performItemClick(list.getChildAt(0), 0, 0);
        DisplayWebpage2 page = Robolectric.buildActivity(DisplayWebpage2.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.webView2);
        // The plant page is built through loadDataWithBaseURL, so no plain URL load was recorded.
        assertNull(shadowOf(web).getLastLoadedUrl());      // not the error page
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Lanceleaf Cottonwood"));

        // The checkbox log and the names-screen log must share a minute, so their time stamps
        // match and they merge into one line.
        awayFromMinuteEnd();
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        ShowNames names = openNames(results, 0);
        ListView nameList = names.findViewById(R.id.viewNames);
        assertEquals(SELECTED, background(nameList, 12));   // Populus ×acuminata
        tap(nameList, 12);
        String[] lines = log(results).split("\n");
        // Header plus a single entry: both actions logged the same plant in the same minute.
        assertEquals(2, lines.length);
        assertTrue(lines[1].startsWith("Populus X acuminata\tLanceleaf Cottonwood\t"));

        controller.pause().resume();                        // back on the results, rebuilt from the log
        // checkImage returns the resource id the checkbox drawable was created from.
        assertEquals(R.drawable.green_checked_box, checkImage(list.getAdapter().getView(0, null, list)));
    }
}
