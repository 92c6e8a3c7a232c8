/*
 * Drives the plant detail screen under Robolectric and reads what each tab loads into its web view
 * through the view's shadow. A test reaches the screen in one of two ways: from the intent the
 * results list starts when a row is tapped, or by building it directly after storing a plant name
 * and unit choice on the application object. One test walks every tab, one checks a plant that has
 * no data file, and one checks the info page's text for several plants in both unit systems,
 * including the habitat bar widths.
 */
package com.eldelix.wyomingwildflowers;

import static com.eldelix.wyomingwildflowers.ThumbScrollerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DisplayWebpage2Test {
    /**
     * These are the five tab buttons, in the order the first test's expected-content table
     * follows. The selection and visibility checks loop over exactly these ids.
     */
    static final int[] TABS = {R.id.Photos, R.id.Info, R.id.MapButton, R.id.Description, R.id.Links};

    /**
     * Returns the HTML passed to the last loadDataWithBaseURL call, so it reflects whichever tab
     * was clicked most recently. Pages loaded by URL, such as the error page, are not seen here.
     */
    static String shown(DisplayWebpage2 page) {
        return shadowOf((WebView) page.findViewById(R.id.webView2)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Passes only if the given tab reports selected and each of the other four does not.
     */
    static void assertOnlySelected(DisplayWebpage2 page, int tab) {
        for (int id : TABS) assertEquals(id == tab, page.findViewById(id).isSelected());
    }

    /** The info page of a plant named the way the results list names it. */
    static String info(String sname, boolean metric) {
        // The plant name and unit flag are put on the application before the activity is built, so
        // the new screen starts with the plant and units the caller chose.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.settheSName(sname);
        app.setMETRIC(metric);
        DisplayWebpage2 page = Robolectric.buildActivity(DisplayWebpage2.class).setup().get();
        page.findViewById(R.id.Info).performClick();
        return shown(page);
    }

    @Test
    public void tabsShowThePlantsOwnPagesAndMarkTheChosenTab() {
        // Uses ThumbScrollerTest's helpers to reach the results list and narrow it with the text
        // "cheat". The detail title checked below is what shows that the first row is Bromus
        // tectorum.
        ThumbScroller results = showResults();
        filter(results, "cheat");
        ListView list = results.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The screen is built from the intent the results screen actually started, so this test
        // covers the real hand-off from list to detail rather than setting the name directly.
        DisplayWebpage2 page = Robolectric.buildActivity(DisplayWebpage2.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        assertEquals("Bromus tectorum", page.getActionBar().getTitle().toString());
        for (int id : TABS) assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        assertOnlySelected(page, R.id.Photos);
        assertTrue(shown(page).contains("thumbs/img/Bromus_tectorum.jpg"));

        // Each tab's own content, in TABS order; the map page carries the plot.
        String[][] own = {{"thumbs/sds/Bromus_tectorum.jpg\" width=\"390\""}, {"<b>Cheatgrass</b>", "Not Native"},
                {"map/map0.png", "plot_canvas"}, {"An annual grass from Eurasia"}, {"wiki/Bromus_tectorum"}};
        // The loop goes backwards, from Links to Photos. The first click therefore moves the
        // selection off Photos, and the last one returns to it after it has been deselected.
        for (int i = TABS.length - 1; i >= 0; i--) {
            page.findViewById(TABS[i]).performClick();
            assertOnlySelected(page, TABS[i]);
            // The fragment is also the assertion message, so a failure names the missing piece.
            for (String part : own[i]) assertTrue(part, shown(page).contains(part));
        }
    }

    @Test
    public void plantWithoutDataFileShowsTheErrorPageAndNoTabs() {
        ((MyApplication) RuntimeEnvironment.getApplication()).settheSName("Carex nebrascensis");
        DisplayWebpage2 page = Robolectric.buildActivity(DisplayWebpage2.class).setup().get();
        WebView web = page.findViewById(R.id.webView2);
        // With no data file, the screen loads the bundled 404 asset by URL, and all five tabs are
        // GONE rather than just hidden.
        assertEquals("file:///android_asset/error404.html", shadowOf(web).getLastLoadedUrl());
        for (int id : TABS) assertEquals(View.GONE, page.findViewById(id).getVisibility());
    }

    @Test
    public void infoShowsSizesShowinessNativeLegendAndHabitatsByLevel() {
        // Plant, metric units, then what its info page shows ("-" marks what it must not show).
        String[][] pages = {
            {"Balsamorhiza sagittata", "", "The flower size is 2.5 to 4.0 inches<br>", "Flower showiness: 100%<br>",
                "Number of ray petals: ", "nativebox.png alt=\"native\"> Native ", "> Not Present<br>", "-invasivebox"},
            {"Balsamorhiza sagittata", "metric", "The flower size is 6.4 to 10.2 cm<br>"},
            {"Pinus contorta", "metric", "The needle length is 2.5 to 7.6 cm<br>", "-showiness"},
            {"Castilleja linariifolia", "", "The flower size is about 1 inch<br>", "Flower showiness: 91%<br>"},
            {"Castilleja linariifolia", "metric", "The flower size is about 2.5 cm<br>"},
            {"Bromus tectorum", "", "<font color='brown'>Not Native</font>", "invasivebox.png alt=\"native\"> Not Native",
                "> Not Present<br>", "-nativebox.png alt=\"native\"> Native", "-showiness"}};
        for (String[] page : pages) {
            // The metric rows convert the imperial ones. For example, 2.5 to 4.0 inches times 2.54
            // gives 6.35 and 10.16, which are shown as 6.4 and 10.2 cm, and "about 1 inch" becomes
            // about 2.5 cm.
            String shown = info(page[0], page[1].equals("metric"));
            for (int i = 2; i < page.length; i++) {
                // A leading "-" is stripped before searching and turns the check around. For
                // example, "-invasivebox" passes only if "invasivebox" does not occur. The message
                // names the plant so a failing row is identifiable.
                boolean absent = page[i].startsWith("-");
                assertEquals(page[0] + " " + page[i], !absent, shown.contains(page[i].substring(absent ? 1 : 0)));
            }
        }

        // Habitat digits 009150023104010: highest level first, bars 14 px a level, none at level 0.
        Matcher row = Pattern.compile("<div>\n([A-Za-z ]+)\n.*?height:14px;width:\n(\\d+)px", Pattern.DOTALL)
                .matcher(info("Castilleja linariifolia", false));
        List<String> listed = new ArrayList<>();
        while (row.find()) listed.add(row.group(1) + " " + row.group(2));
        // Of the fifteen digits in 009150023104010, eight are non-zero (9, 1, 5, 2, 3, 1, 4, 1),
        // hence eight rows. The top five widths are 9, 5, 4, 3 and 2 levels times 14 px.
        assertEquals(8, listed.size());
        assertEquals(List.of("Brush 126", "Desert 70", "Rocky 56", "Grassland 42", "Forest 28"), listed.subList(0, 5));
    }
}
