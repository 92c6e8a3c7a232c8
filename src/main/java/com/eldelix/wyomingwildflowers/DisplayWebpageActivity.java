/*
 * Shows an HTML page from the app's assets in a WebView, titled with the scientific name passed in
 * the launching intent. onCreate reads the asset named by the URI extra into one string and then
 * adds to it for three page names. For test.html it appends a check of data files against the
 * counts listed in test1.txt. For about.html it fills placeholders from stats.txt, and for
 * credits.html it appends table rows from the Credits section of stats.txt.
 */
package com.eldelix.wyomingwildflowers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class DisplayWebpageActivity extends Activity {

    WebView browser;
    /**
     * These 13 placeholders are replaced in this order, each one by the next line of stats.txt, so
     * about.html uses the first 13 lines of that file.
     */
    private final String[] insertStr ={"%0", "%1", "%2", "%3", "%4", "%5", "%6", "%7", "%8", "%9", "%a", "%b", "%c"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_webpage);

        Context context = getApplicationContext();

        // Set activity title to scientific name
        final Intent intent = getIntent();
        // The scientific-name extra must be present, because the null from a missing extra would
        // throw here. Each " X" becomes " x ", so "Abc Xdef" is shown as "Abc x def".
        setTitle(intent.getStringExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME").replace(" X", " x "));

        // Set webview based on html in assets
        String contents = "None";
        final String theURI = intent.getStringExtra("com.eldelix.wyomingwildflowers.URI");
        ArrayList<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        // Only these exact asset names trigger the extra processing below; any other URI is shown
        // as read.
        boolean isTheURIabout = theURI.equals("about.html");
        boolean isTheURIcredits = theURI.equals("credits.html");
        boolean isTheURItest = theURI.equals("test.html");
        try {
            // If the asset cannot be opened, the outer catch logs it and the page shows the
            // initial text "None".
            final InputStream open = context.getAssets().open(theURI);
            reader = new BufferedReader(new InputStreamReader(open));

            // do reading, usually loop until end of file reading
            String line = reader.readLine();
            while (line != null) {
                lines.add(line);
                line = reader.readLine();
            }
            // readLine drops line terminators, so joining with "\n" restores them, apart from the
            // final one.
            contents = TextUtils.join("\n", lines);

            if (isTheURItest) {
                // Check to make sure we can read all files in our list
                contents += "Checking contents of data<br>";
                int checked = 0;
                InputStream stream;
                Context otherContext;
                try {
                    otherContext = createPackageContext("com.eldelix.wyomingwildflowers", 0);
                }
                catch (Exception e) {
                    Log.d("thing2","Failed at createPackageContext");
                    // Returning here skips loadDataWithBaseURL, so the WebView is left without
                    // content.
                    return;
                }
                AssetManager am  = otherContext.getAssets();
                try {
                    stream = am.open("test1.txt");
                    final BufferedReader readerTest1 = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

                    String testLine = readerTest1.readLine();
                    int errCount = 0;
                    // Each line of test1.txt has the form "name:lines:chars". The loop ends at end
                    // of file or after the 41st mismatch, since errCount must stay at 40 or below.
                    while (testLine != null && errCount <=40) {
                        InputStream stream2;
                        String baseName = "empty";
                        try {
                            String fn = testLine.split(":")[0];
                            baseName = "data/" + fn;
                            stream2 = am.open(baseName);
                            final BufferedReader readerTest2 = new BufferedReader(new InputStreamReader(stream2, StandardCharsets.UTF_8));
                            String testLine2 = readerTest2.readLine();
                            int lineNo = 0;
                            int charNo = 0;
                            while (testLine2 != null) {
                                lineNo++;
                                // Characters are summed without line terminators, so a file
                                // "ab\ncde\n" gives 2 lines and 5 characters and matches the line
                                // "x:2:5".
                                charNo += testLine2.length();
                                testLine2 = readerTest2.readLine();
                            }
                            if (!(fn + ":" + lineNo + ":" + charNo).equals(testLine)) {
                                // Each mismatch is listed as the computed counts followed by the
                                // expected line.
                                contents += fn + ":" + lineNo + ":" + charNo + " " + testLine + "<br>";
                                errCount++;
                            }
                            stream2.close();
                            // checked counts every file that opened and was read, whether or not
                            // it matched. A read error skips it.
                            checked++;
                        } catch (IOException e) {
                            Log.d("testIO","Error reading  " + baseName);
                        }
                        testLine = readerTest1.readLine();
                    }
                    stream.close();
                } catch (IOException e) {
                    Log.d("testIO2","Error reading  " + "test1.txt");
                }
                contents += "Checked " + checked + " files</body></html>";
            }
            if (isTheURIabout || isTheURIcredits) {
                // Read in stats.txt
                BufferedReader readerStats = null;
                try {
                    final InputStream openStats = context.getAssets().open("stats.txt");
                    readerStats = new BufferedReader(new InputStreamReader(openStats));
                    if (isTheURIabout) {
                        for (String insertS : insertStr) {
                            // Only the text before the first tab is used, trimmed, so
                            // "123\tspecies" gives "123". stats.txt needs at least 13 lines or
                            // readLine returns null and this throws.
                            contents = contents.replace(insertS, readerStats.readLine().split("\t")[0].trim());
                        }
                    }
                    if (isTheURIcredits) {
                        ArrayList<String> lines_credits = new ArrayList<String>();
                        String lineStats = readerStats.readLine();
                        // This skips ahead to a line reading exactly "Credits"; stats.txt must
                        // contain it, because reaching the end first makes lineStats null.
                        while (!lineStats.equals("Credits")) {
                            lineStats = readerStats.readLine();
                        }
                        lineStats = readerStats.readLine();
                        while (lineStats != null) {
                            String[] splitline = lineStats.split("\t");
                            // Only lines with exactly two tab-separated fields become table rows;
                            // all other lines are skipped.
                            if (splitline.length == 2) {
                                lines_credits.add("<tr><td>" + splitline[0] + "</td><td>" + splitline[1] + "</td></tr>\n");
                            }
                            lineStats = readerStats.readLine();
                        }
                        // The closing table, rule and document tags are added after the rows.
                        lines_credits.add("</table>");
                        lines_credits.add("<hr>");
                        lines_credits.add("</body></html>");
                        contents += TextUtils.join("\n", lines_credits);
                    }

                } catch (IOException e) {
                    Log.d("tag", "io exception reading from stats.txt");
                } finally {
                    if (readerStats != null) {
                        try {
                            readerStats.close();
                        } catch (IOException e) {
                            Log.d("tag", "io exception closing stats.txt");
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.d("tag", "io exception reading from theURI");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.d("tag", "io exception closing theURI");
                }
            }
        }
        browser= findViewById(R.id.webView);
        // The asset base URL lets relative links and images in the HTML load from the app's
        // assets.
        browser.loadDataWithBaseURL("file:///android_asset/", contents, "text/html", "UTF-8", "");
        browser.getSettings().setBuiltInZoomControls(true);

    }
}
