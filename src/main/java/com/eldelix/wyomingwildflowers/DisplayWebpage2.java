/*
 * Builds the detail screen for one plant by reading its asset text file line by line, in a fixed
 * order, into five HTML pages: general info, a map page that also holds an elevation-by-week plot,
 * photos, a description with glossary entries, and external links. onCreate does all of the
 * parsing, stores each page as a joined string in a field, picks the page the WebView shows first
 * and hides the buttons of pages that have no content. The five click handlers later only move the
 * selected state between buttons and reload the matching stored string. Each page is loaded with
 * the android_asset base URL, so the relative "./" image and style paths inside it resolve from
 * the app's assets.
 */
package com.eldelix.wyomingwildflowers;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The page strings are filled once in onCreate and only read by the click handlers below, so the
 * handlers depend on onCreate having finished.
 */
public class DisplayWebpage2 extends Activity {
    /**
     * The single WebView used for every page; it is looked up again from the layout before each
     * load.
     */
    WebView browser;
    /**
     * Photo page HTML; it keeps the placeholder "None" until onCreate joins the built lines into
     * it.
     */
    private String photoContents = "None";
    /**
     * Info page HTML, built from most of the data file plus the native-status map and the habitat
     * bars.
     */
    private String infoContents = "None";
    /**
     * Map page HTML; the elevation-vs-week plot is inserted after its first map.
     */
    private String mapContents = "None";
    /**
     * Description page HTML, built from the section of the data file that ends at the LINK marker.
     */
    private String descriptionContents = "None";
    /**
     * Links page HTML, holding the description link list and the photo link list.
     */
    private String linkContents = "None";


    /**
     * Parses the data file and builds every page in one pass. Each readLine consumes the next
     * record, so moving, adding or removing a read shifts every later field out of place. The
     * method ends by choosing the first page and enabling JavaScript, which the plot and glossary
     * scripts need.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_webpage2);

        // The plant name, the selected week and elevation band, the stored and live coordinates
        // and the metric flag all come from the application object. A week of -1 or a negative
        // elevation means that value is not set.
        String sname = ((MyApplication) this.getApplication()).gettheSName();
        int week = ((MyApplication) this.getApplication()).getWeekValue();
        int elev =  ((MyApplication) this.getApplication()).getElevValue();
        Double lat = ((MyApplication) this.getApplication()).getGPSLAT();
        Double lon = ((MyApplication) this.getApplication()).getGPSLON();
        Double latlive = ((MyApplication) this.getApplication()).getGPSLATlive();
        Double lonlive = ((MyApplication) this.getApplication()).getGPSLONlive();
        boolean metric = ((MyApplication) this.getApplication()).getMETRIC();
        // A nonzero live latitude replaces both stored coordinates, so the map crosshair follows
        // the live fix when there is one; when the live latitude is zero, the stored pair is used.
        if (latlive != 0) {
            lat = latlive;
            lon = lonlive;
        }

        this.setTitle(sname);

        // Each list collects the lines of one page and is joined with newlines near the end.
        // plotStrings is not a page of its own; it is spliced into the map page.
        ArrayList<String> infoStrings = new ArrayList<String>();
        ArrayList<String> descStrings = new ArrayList<String>();
        ArrayList<String> photoStrings = new ArrayList<String>();
        ArrayList<String> mapStrings = new ArrayList<String>();
        ArrayList<String> plotStrings = new ArrayList<String>();
        ArrayList<String> linkStrings = new ArrayList<String>();

        // The info page head is written before the data file is opened, and its closing tags are
        // added after the catch, so the page stays well formed even if reading fails.
        infoStrings.add("<!DOCTYPE html>");
        infoStrings.add("<html><head>");
        infoStrings.add("<meta charset=\"utf-8\"/>");
        infoStrings.add("<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'>");
        infoStrings.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/mystyle3.css\">");
        infoStrings.add("</head><body>");
        infoStrings.add("<div style=\"background-color:#fff; margin: 0 auto;\">");

        // A context for the app's own package supplies the AssetManager. If that context cannot be
        // created, the method returns before any page is built or loaded.
        Context contextOfApplication;
        try {
            contextOfApplication =  createPackageContext("com.eldelix.wyomingwildflowers", 0);
        } catch (Exception e) {
            Log.d("thing","Failed at createPackageContext");
            return;
        }
        AssetManager am = contextOfApplication.getAssets();

        // Thumbnail names turn " x " into " X" with no trailing space, then spaces into
        // underscores: "Abc x def" becomes "Abc_Xdef.jpg". The data file name opened below keeps
        // the trailing space and becomes "Abc_X_def.txt".
        String iname = sname.replace(" x ", " X");
        infoStrings.add("<img class=\"i1\"  src=\"./thumbs/img/" + iname.replace(" ", "_") + ".jpg\">");

        String genusAndSpecies, familyLatin, familyNative;

        // These flags decide which tabs stay visible and which page loads first. nlinks counts
        // plain description lines, and dataOpened tells the catch whether the file itself was
        // found.
        boolean displayPhotos = false;
        boolean displayInfo = false;
        boolean displayDescription = false;
        int nlinks = 0;
        boolean dataOpened = false;

        try {
            // Opening the data file is the only step whose failure leaves dataOpened false.
            InputStream ims = am.open("data/" + sname.replace(" x ", " X ").replace(" ", "_") + ".txt");
            dataOpened = true;
            BufferedReader reader = new BufferedReader(new InputStreamReader(ims, StandardCharsets.UTF_8));
            // The first ten lines are fixed records: common names, scientific name, author,
            // synonyms, Latin family, native family, then the info lines of four photos whose
            // thumbnails sit in the img, flr, lvs and sds folders. tags is reused as the
            // current-line buffer for most of the method.
            String tags = reader.readLine();   // Common names
            genusAndSpecies = reader.readLine();
            String author = reader.readLine();
            String synonyms = reader.readLine();
            familyLatin = reader.readLine();
            familyNative = reader.readLine();
            String imageInfo = reader.readLine();
            String fimageInfo = reader.readLine();
            String limageInfo = reader.readLine();
            String gimageInfo = reader.readLine();

            // Photo info is "author|license|extra". License and extra are shown only when longer
            // than one character, so a single placeholder character hides them.
            String[] fields = imageInfo.split("\\|");
            infoStrings.add("<br>Image Author: " + fields[0]);
            if (fields.length > 1) if (fields[1].length() > 1) infoStrings.add("<br>License: " + fields[1]);
            if (fields.length > 2) if (fields[2].length() > 1) infoStrings.add("<br>" + fields[2]);

            infoStrings.add("<br><br>");

            // Common names are comma-separated. More than one switches the heading to the plural,
            // and each name is trimmed and bolded on its own line.
            String[] nickname = tags.split(",");
            infoStrings.add("<span style=\"font-size: larger;\">");
            if (nickname.length > 1) infoStrings.add("Common Names --<br>");
            else infoStrings.add("Common Name --<br>");
            for (String aNickname : nickname) {
                infoStrings.add("&nbsp;<b>" + aNickname.trim() + "</b><br>");
            }
            infoStrings.add("<br>Scientific Name --<br>&nbsp;<b><i>" + genusAndSpecies + "</i> &nbsp; </b> &nbsp;" + author + "<br>");
            infoStrings.add("</span>");

            // Synonyms are comma-separated. Each entry has " X" turned back into " x " and double
            // spaces collapsed, and an entry equal to the one just before it is skipped, so only
            // adjacent duplicates are dropped. A leading '-' is stripped and printed as "but not".
            // A synonym line of one character or less shows no list.
            String lastsname = "";
            String synonymLine = synonyms.trim();
            if (synonymLine.length() > 1) {
                String[] fsname = synonymLine.split(",");
                infoStrings.add("<br>List of Scientific Names --<br>");
                for (String aFsname : fsname) {
                    String sci;
                    sci = aFsname.replace(" X", " x ").trim();
                    sci = sci.replace("  ", " ");
                    if (!lastsname.equals(sci)) {
                        infoStrings.add("&nbsp;");
                        if (sci.charAt(0) == '-') {
                            infoStrings.add("but not ");
                            sci = sci.replaceFirst("-", "");
                        }
                        infoStrings.add("<i>" + sci + "</i><br>");
                    }
                    lastsname = sci;
                }
            }

            // " Family" is removed and then re-added so it appears exactly once: "Aster" and
            // "Aster Family" both become "Aster Family". An empty name stays empty, and only the
            // Latin family then shows in parentheses.
            familyNative = familyNative.trim();
            if (familyNative.length() != 0) {
                familyNative = familyNative.replace(" Family", "");
                familyNative += " Family";
            }
            infoStrings.add("<br>" + familyNative + " (" + familyLatin + ")<br><br>");

            // The eleventh line is "usdaCode,itisNumber". The -1 limit keeps empty trailing
            // fields, so ",123" and "ABC," both split into two elements, and an empty code is
            // skipped.
            tags = reader.readLine();
            String[] tagarray = tags.split(",",-1);
            if (!tagarray[0].equals("")) {
                infoStrings.add("USDA Plant Code: " + tagarray[0] + "<br>");
            }
            if (!tagarray[1].equals("")) {
                infoStrings.add("ITIS Plant Number: " + tagarray[1] + "<br>");
            }

            // The twelfth line holds a showiness digit first, then 'n' for native or 'x' for not
            // native in second place.
            tags = reader.readLine();
            tags = tags.trim();
            if (tags.length() > 1) {
                char n = tags.charAt(1);
                if (n == 'n') infoStrings.add("<br><font color='green'>Native</font><br>");
                if (n == 'x') infoStrings.add("<br><font color='brown'>Not Native</font><br>");
            }
            if (tags.length() > 0) {
                try {
                    // A digit d shows round((d+2)*100/11) percent: 0 gives 18% and 9 gives 100%. A
                    // first character that is not a digit prints nothing.
                    int showiness = Integer.parseInt(String.valueOf(tags.charAt(0)));
                    double sv = (double) (showiness + 2) * 100.0 / 11.0;
                    infoStrings.add("Flower showiness: " + Math.round(sv) + "%<br>");
                } catch (NumberFormatException ignored) {
                }
            }

            // The next lines are the category letters, the petal-type flags and the color flags,
            // followed by one flag line each for conifers, grasses, mosses, ferns, lichens and
            // seaweed. Flag lines are positional: a character other than '0' at index i turns on
            // label i.
            tags = reader.readLine();   // plant type, petals, petal color
            String petalTypeLine = reader.readLine();
            String colorLine = reader.readLine();

            String conifers = reader.readLine();
            String grasses = reader.readLine();
            String mosses = reader.readLine();
            String ferns = reader.readLine();
            String lichen = reader.readLine();
            String seaweed = reader.readLine();


            ArrayList<String> displayOrder = new ArrayList<String>();
            // Cleared only by categories that list subtypes
            boolean foundlistoptions = true;
            // Each character of the category line is one category. Single-label letters continue
            // to the next character. The six grouped letters break out of the switch and reach the
            // reset below it. An unknown letter is reported with the letter itself shown.
            for (int ptype = 0; ptype < tags.length(); ptype++) {
                String ptypeoption = tags.substring(ptype, ptype + 1);
                switch (ptypeoption) {
                    case "W":
                        displayOrder.add("Wildflower");
                        continue;
                    case "S":
                        displayOrder.add("Shrub");
                        continue;
                    case "X":
                        displayOrder.add("Cactus") ;
                        continue;
                    case "A":
                        displayOrder.add("Aquatic Plant");
                        continue;
                    case "V":
                        displayOrder.add("Woody Vine");
                        continue;
                    case "C":
                        // Example: a conifer line "011" adds the single-needle and bunched-needle
                        // labels. A set position beyond the known labels adds an "Unknown" entry
                        // instead of failing; the other grouped categories follow the same
                        // pattern.
                        for (int ww = 0; ww < conifers.length(); ww++) {
                            if (conifers.charAt(ww) != '0') {
                                switch (ww) {
                                    case 0:
                                        displayOrder.add("Conifer tree with scales");
                                        break;
                                    case 1:
                                        displayOrder.add("Conifer tree with single needles");
                                        break;
                                    case 2:
                                        displayOrder.add("Conifer tree with bunched needles");
                                        break;
                                    default:
                                        displayOrder.add("Unknown conifer type");
                                        break;
                                }
                            }
                        }
                        break;
                    case "B":
                        displayOrder.add("Broadleaf Tree");
                        continue;
                    case "G":
                        for (int ww = 0; ww < grasses.length(); ww++) {
                            if (grasses.charAt(ww) != '0') {
                                switch (ww) {
                                    case 0:
                                        displayOrder.add("Regular Grass");
                                        break;
                                    case 1:
                                        displayOrder.add("Sedge (Grass)");
                                        break;
                                    case 2:
                                        displayOrder.add("Rush (Grass)");
                                        break;
                                    case 3:
                                        displayOrder.add("Cattail/Bur-reed (Grass)");
                                        break;
                                    case 4:
                                        displayOrder.add("Bamboo (Grass)");
                                        break;
                                    default:
                                        displayOrder.add("Unknown grass type");
                                        break;
                                }
                            }
                        }
                        break;
                    case "M":
                        for (int ww = 0; ww < mosses.length(); ww++) {
                            if (mosses.charAt(ww) != '0') {
                                switch (ww) {
                                    case 0:
                                        displayOrder.add("Peatmoss");
                                        break;
                                    case 1:
                                        displayOrder.add("True moss");
                                        break;
                                    case 2:
                                        displayOrder.add("Liverwort (Moss)");
                                        break;
                                    case 3:
                                        displayOrder.add("Clubmoss (Moss)");
                                        break;
                                    default:
                                        displayOrder.add("Unknown moss type");
                                        break;
                                }
                            }
                        }
                        break;
                    case "F":
                        for (int ww = 0; ww < ferns.length(); ww++) {
                            if (ferns.charAt(ww) != '0') {
                                switch (ww) {
                                    case 0:
                                        displayOrder.add("Regular Fern");
                                        break;
                                    case 1:
                                        displayOrder.add("Horsetail Fern");
                                        break;
                                    case 2:
                                        displayOrder.add("Quillwort Fern");
                                        break;
                                    case 3:
                                        displayOrder.add("Clubmoss (Fern)");
                                        break;
                                    case 4:
                                        displayOrder.add("Cloverfern");
                                        break;
                                    default:
                                        displayOrder.add("Unknown fern type");
                                        break;
                                }
                            }
                        }
                        break;
                    case "L":
                        for (int ww = 0; ww < lichen.length(); ww++) {
                            if (lichen.charAt(ww) != '0') {
                                switch (ww) {
                                    case 0:
                                        displayOrder.add("Dust like Lichen");
                                        break;
                                    case 1:
                                        displayOrder.add("Crust like Lichen");
                                        break;
                                    case 2:
                                        displayOrder.add("Scale like Lichen");
                                        break;
                                    case 3:
                                        displayOrder.add("Leaf like Lichen");
                                        break;
                                    case 4:
                                        displayOrder.add("Club like Lichen");
                                        break;
                                    case 5:
                                        displayOrder.add("Tube like Lichen");
                                        break;
                                    case 6:
                                        displayOrder.add("Hair like Lichen");
                                        break;
                                    default:
                                        displayOrder.add("Unknown lichen type");
                                        break;
                                }
                            }
                        }
                        break;
                    case "D":
                        for (int ww = 0; ww < seaweed.length(); ww++) {
                            if (seaweed.charAt(ww) != '0') {
                                switch (ww) {
                                    case 0:
                                        displayOrder.add("Green algae (Seaweed)");
                                        break;
                                    case 1:
                                        displayOrder.add("Brown algae (Seaweed)");
                                        break;
                                    case 2:
                                        displayOrder.add("Red algae (Seaweed)");
                                        break;
                                    default:
                                        displayOrder.add("Unknown seaweed type");
                                        break;
                                }
                            }
                        }
                        break;
                    default:
                        displayOrder.add("Unknown plant category:" + (tags.charAt(ptype)));
                        continue;
                }
                // This line is reached only after a break, so it runs only for the grouped
                // categories. A plant listed under any of them gets no petal list.
                foundlistoptions = false;
            }

            // displayOrder is reused as scratch space for each labeled line, so it is cleared
            // after every join.
            infoStrings.add("Plant Category: " + TextUtils.join(", ", displayOrder) + "<br>");
            displayOrder.clear();
            // List petals only for plants without subtype lists
            if (foundlistoptions) {
                // Petal flags use the same positional rule: "00000100" sets index 5 and gives
                // "Five petals". Positions beyond 17 add a fallback label.
                for (int petalType = 0; petalType < petalTypeLine.length(); petalType++) {
                    if (petalTypeLine.charAt(petalType) != '0') {
                        switch (petalType) {
                            case 0:
                                displayOrder.add("No petals");
                                break;
                            case 1:
                                displayOrder.add("One petal");
                                break;
                            case 2:
                                displayOrder.add("Two petals");
                                break;
                            case 3:
                                displayOrder.add("Three petals");
                                break;
                            case 4:
                                displayOrder.add("Four petals");
                                break;
                            case 5:
                                displayOrder.add("Five petals");
                                break;
                            case 6:
                                displayOrder.add("Six petals");
                                break;
                            case 7:
                                displayOrder.add("Many petals");
                                break;
                            case 8:
                                displayOrder.add("Pea shaped flower");
                                break;
                            case 9:
                                displayOrder.add("Irregularly shaped flower");
                                break;
                            case 10:
                                displayOrder.add("Bell shaped flower");
                                break;
                            case 11:
                                displayOrder.add("Tublar shaped flower");
                                break;
                            case 12:
                                displayOrder.add("Flat clusters of flowers");
                                break;
                            case 13:
                                displayOrder.add("Round clusters of flowers");
                                break;
                            case 14:
                                displayOrder.add("Spike of flowers");
                                break;
                            case 15:
                                displayOrder.add("Stalked flowers in a column");
                                break;
                            case 16:
                                displayOrder.add("Branching cluster of flowers");
                                break;
                            case 17:
                                displayOrder.add("Flowers in whorls");
                                break;
                            default:
                                displayOrder.add("Snark Bug");
                                break;
                        }
                    }
                }
            }
            // An empty flag list, or a skipped petal list for grouped categories, leaves out the
            // Flowers line entirely.
            if (displayOrder.size()>0) {
                infoStrings.add("Flowers: " + TextUtils.join(", ", displayOrder)+" <br>");
            }

            // Petal colors
            if (!colorLine.equals("000000000")&&!colorLine.equals("0000000000")) {
                // Color positions 0 to 8 map to nine colors. A '9' draws that swatch 50px wide;
                // any other nonzero digit draws it 25px wide. Example: "100000009" gives a 25px
                // yellow swatch and a 50px green one. A line of exactly nine or ten '0' characters
                // skips the whole row.
                infoStrings.add("Petal colors: ");
                for (int pc = 0; pc < colorLine.length(); pc++) {
                    String colori = colorLine.substring(pc, pc + 1);
                    String wid = "25px";
                    if (colori.equals("9")) wid = "50px";
                    if (!colori.equals("0")) {
                        String color;
                        switch (pc) {
                            case 0:
                                color = "yellow";
                                break;
                            case 1:
                                color = "white";
                                break;
                            case 2:
                                color = "pink";
                                break;
                            case 3:
                                color = "violet";
                                break;
                            case 4:
                                color = "blue";
                                break;
                            case 5:
                                color = "red";
                                break;
                            case 6:
                                color = "orange";
                                break;
                            case 7:
                                color = "brown";
                                break;
                            case 8:
                                color = "green";
                                break;
                            default:
                                color = "white";
                                break;
                        }
                        infoStrings.add("<img src=\"./" + color + "Spot.png\" width=" + wid + " height=\"20px\">");
                    }
                }
                infoStrings.add("<br>");
            }

            // The next three lines are the leaf flags, the size in inches as "a" or "a/b", and the
            // petal count.
            String leaf = reader.readLine();
            String size = reader.readLine();
            String nPetals = reader.readLine();
            // Example: "2/4" in metric shows "5.1 to 10.2 cm". A plain "1" in imperial says "1
            // inch" in the singular, while "1.5" shows "1.5 inches". For Pinaceae the wording
            // switches to needle length. Locale.ENGLISH keeps the decimal separator a dot.
            if (!size.equals("")) {
                String size_message = "The flower size";
                if (familyLatin.equals("Pinaceae")) size_message = "The needle length";
                String[] temp_size = size.split("/");
                if (temp_size.length == 1) {
                    double sz = Double.parseDouble(temp_size[0]);
                    if (metric) {
                        infoStrings.add(size_message + " is about " + String.format(Locale.ENGLISH, "%.1f", sz *2.54) + " cm<br>");
                    } else {
                        if (temp_size[0].equals("1")) infoStrings.add(size_message + " is about " + 1 + " inch<br>");
                        else infoStrings.add(size_message + " is about " + String.format(Locale.ENGLISH, "%.1f", sz) + " inches<br>");
                    }
                } else {
                    double sz1 = Double.parseDouble(temp_size[0]);
                    double sz2 = Double.parseDouble(temp_size[1]);
                    if (metric) {
                        infoStrings.add(size_message + " is " + String.format(Locale.ENGLISH, "%.1f", sz1 * 2.54) + " to " + String.format(Locale.ENGLISH, "%.1f", sz2 * 2.54) + " cm<br>");
                    } else {
                        infoStrings.add(size_message + " is " + String.format(Locale.ENGLISH, "%.1f", sz1) + " to " + String.format(Locale.ENGLISH, "%.1f", sz2) + " inches<br>");
                    }
                }
            }
            // A value that starts with "/", such as "/text", prints only the text after the slash.
            // Otherwise "5" prints "5" and "4/6" prints " 4 to 6", under a label chosen by family.
            boolean inf = nPetals.equals("");
            if (!inf) {
                String[] temp_nPetals = nPetals.split("/");
                if (temp_nPetals.length == 2 && temp_nPetals[0].length() == 0) infoStrings.add(temp_nPetals[1] + "<br>");
                else {
                    if (familyLatin.equals("Pinaceae")) infoStrings.add("Number of needles per bunch: ");
                    else if (familyLatin.equals("Asteraceae")) infoStrings.add("Number of ray petals: ");
                    else infoStrings.add("Number of petals: ");
                    if (temp_nPetals.length == 1) infoStrings.add(temp_nPetals[0] + "<br>");
                    else infoStrings.add(" " + temp_nPetals[0] + " to " + temp_nPetals[1] + "<br>");
                }
            }

            displayOrder.clear();
            // Leaf flags follow the same positional rule: positions 0 to 4 give the arrangement
            // and positions 5 to 8 give the leaf form.
            for (int leafi = 0; leafi < leaf.length(); leafi++) {
                if (leaf.charAt(leafi) != '0') {
                    switch (leafi) {
                        case 0:
                            displayOrder.add("Alternate leaves");
                            break;
                        case 1:
                            displayOrder.add("Opposite leaves");
                            break;
                        case 2:
                            displayOrder.add("Basal leaves");
                            break;
                        case 3:
                            displayOrder.add("Whorled leaves");
                            break;
                        case 4:
                            displayOrder.add("No obvious leaves");
                            break;
                        case 5:
                            displayOrder.add("Simple");
                            break;
                        case 6:
                            displayOrder.add("Lobed");
                            break;
                        case 7:
                            displayOrder.add("Compound");
                            break;
                        case 8:
                            displayOrder.add("Compound palmate");
                            break;
                        default:
                            displayOrder.add("Snark Bug");
                            break;
                    }
                }
            }
            if (displayOrder.size()>0) {
                infoStrings.add("Leaf Arrangement: " + TextUtils.join(", ", displayOrder)+" <br>");
            }

            // Set up plot and map stuff
            double iel;
            // A band index elev becomes elev*1000+500, so 3 gives 3500. A negative band becomes
            // -1, which every later check on iel treats as no elevation.
            if (elev<0) iel = -1;
            else iel = (double)elev*1000.0 + 500.0;

            // This line holds space-separated integers read into numits, fw, lw, fe and le. A
            // field that is not an integer stays 0.
            tags = reader.readLine();
            String[] tagweek = tags.split(" ");
            int numits = 0;
            try {
                numits = Integer.parseInt(tagweek[0]);
            } catch (NumberFormatException ignored) {
            }
            int fw = 0;
            try {
                fw = Integer.parseInt(tagweek[1]);
            } catch (NumberFormatException ignored) {
            }
            int lw = 0;
            try {
                lw = Integer.parseInt(tagweek[2]);
            } catch (NumberFormatException ignored) {
            }
            int fe = 0;
            try {
                fe = Integer.parseInt(tagweek[3]);
            } catch (NumberFormatException ignored) {
            }
            int le = 0;
            try {
                le = Integer.parseInt(tagweek[4]);
            } catch (NumberFormatException ignored) {
            }

            // Colour scale of the plot; reduced when numits is small
            double igmax;
            // Below 25 the scale stays at the smaller constant. From 25 to 99 it rises linearly
            // with numits toward the larger constant; 50, for example, gives 0.6 times the larger
            // one. At 100 and above the larger constant is used. A smaller igmax maps the same
            // cell values to lower color indexes.
            if (numits < 25) igmax = 5.263157894736843e-06;
            else if (numits < 100) igmax = (0.2 + (double) numits * 0.8 / 100.0) * 2.6315789473684212e-05;
            else igmax = 2.6315789473684212e-05;

            // Create grid of elev vs week (29x50)
            int[][] grid = new int[29][50];
            // Each of the next 29 lines holds 50 characters, and a cell's value is (char - 32) *
            // 3, so a space is 0 and '!' is 3. Columns 0 to 47 are the weekly cells, and column 48
            // is a per-row weight also used for the side histogram. Rows 0 to 27 are drawn in the
            // strip.
            for (int i = 0; i < 29; i++) {
                tags = reader.readLine();
                for (int j = 0; j < 50; j++) {
                    grid[i][j] = tags.charAt(j) - 32;
                    grid[i][j] *= 3;
                }
            }

            String itempstr;

            // Create weekly category strip
            plotStrings.add("<br><p>Plot showing time of year and elevations where plant was found.<br>");
            plotStrings.add("<div class=\"i2\" style=\"width: 399px; background-color: #ffffd0;\">");
            plotStrings.add("<script type=\"application/javascript\">");
            plotStrings.add("  const xx = [ ");
            // Rows are emitted from 27 down to 0, so the top line of the strip is the highest row.
            // Each cell is its grid value times the row's column-48 value, scaled by 19*igmax,
            // rounded, clamped to 0..19 and stored as a letter from 'a'. A zero cell becomes a
            // space, which the script paints white. Example with the larger scale: 30*60 = 1800
            // gives about 0.9, which rounds to 1, so the letter is 'b'.
            for (int i=0;i<28;i++) {
                int j = 27 - i;
                int ic = grid[j][48];
                itempstr="";
                for (int iw=0;iw<48;iw++) {
                    int ib = grid[j][iw]*ic;
                    if (ib == 0) itempstr += " ";
                    else {
                        double ibd = ib * 19.0 * igmax;
                        ib = (int) Math.round(ibd);
                        if (ib > 19) ib = 19;
                        if (ib < 0) ib = 0;

                        itempstr += (char) (ib + 97);
                    }
                }
                // The last row closes the array with "]" instead of a comma, which makes xx a
                // valid JavaScript array of 28 strings.
                plotStrings.add("\"" + itempstr + "\"" + (i==27?"]":","));
            }

            // There are twenty colors, one for each letter from 'a' to 't', so the 0..19 clamp
            // above must match this array's length.
            plotStrings.add("  const theColor = [\"rgb(223, 255, 255)\", \"rgb(191, 255, 255)\", \"rgb(154, 235, 235)\", \"rgb(117, 215, 215)\", \"rgb( 85, 187, 213)\", ");
            plotStrings.add("   \"rgb( 53, 159, 212)\", \"rgb( 26, 126, 200)\", \"rgb(  0,  94, 189)\", \"rgb(  0,  75, 208)\", \"rgb(  0,  57, 227)\", ");
            plotStrings.add("   \"rgb(  0,  28, 227)\", \"rgb(  0,   0, 227)\", \"rgb( 64,   0, 241)\", \"rgb(128,   0, 215)\", \"rgb(166,   0, 229)\", ");
            plotStrings.add("   \"rgb(204,   0, 204)\", \"rgb(216,   0, 178)\", \"rgb(229,   0, 153)\", \"rgb(242,   0, 119)\", \"rgb(255,   0,  85)\"] ");
            // LineOfPlot draws one row 4.5px high at y = 14.5 + 4.5*index. Week x starts at 49 +
            // 6x + floor(x/4), giving a 6px cell with a one-pixel gap after every fourth week. The
            // 28 rows span 126px, the height used by every shading rectangle and axis rectangle
            // below.
            plotStrings.add("function LineOfPlot(item, index) {");
            plotStrings.add("  var x = 0;  var y = 14.5 + 4.5*index;");
            plotStrings.add("  for (const c of item) { const pxx = 49 + 6*x + Math.floor(x/4);");
            plotStrings.add("    if (c != \" \") { \n");
            plotStrings.add("    ctx.fillStyle = theColor[c.charCodeAt(0) - 97];");
            plotStrings.add("    } else {");
            plotStrings.add("    ctx.fillStyle = \"rgb(255, 255, 255)\";}");
            plotStrings.add("    ctx.fillRect(pxx, y, 6, 4.5);");
            plotStrings.add("    x += 1;};");
            plotStrings.add("  }");
            plotStrings.add("</script>");

            plotStrings.add("<div id=\"time\" style=\"position:relative; left:54px; width:320px; background-color:#ffc;\">");
            if (metric) plotStrings.add("Elevation (meters) vs. Time of Observation");
            else plotStrings.add("Elevation (feet) vs. Time of Observation");
            plotStrings.add("</div>");

            plotStrings.add("<div style=\"position:relative; top:0px; left:0px; height:181px; width:395px;\">");
            // The canvas is 394 by 180 pixels. The strip fills y 14.5 to 140.5, and the bottom
            // histogram grows upward from y 180.
            plotStrings.add("<canvas id=\"plot_canvas\" style=\"position:relative; top:0px; left:0px;\" height=\"180\" width=\"394\">");
            plotStrings.add("</canvas>");
            plotStrings.add("<script type=\"application/javascript\">");
            // ctx is global so that LineOfPlot, defined in the earlier script block, can draw into
            // this canvas.
            plotStrings.add("  var ctx = document.getElementById(\"plot_canvas\").getContext(\"2d\");");
            // plot_draw defers all drawing to img.onload. The heat rows are drawn first, then the
            // grid image over them at x 48, then the shading, markers and histograms emitted
            // below.
            plotStrings.add("function plot_draw() {");
            plotStrings.add("  var img = new Image();");
            plotStrings.add("  img.onload = function() {");
            plotStrings.add("    ctx.fillStyle = \"rgb(200, 0, 0)\";");
            plotStrings.add("    xx.forEach(LineOfPlot);");
            plotStrings.add("    ctx.drawImage(img, 48, 0);");

            // Shading bounds are in week-cell units. The week span runs from fw to lw+1, and a
            // nonnegative elevation span from fe to le+1 joins the same list.
            ArrayList<Integer> axisBounds = new ArrayList<Integer>();
            int weekEnd = lw + 1;

            axisBounds.add(fw);
            axisBounds.add(weekEnd);
            // A span whose end lies below its start wraps past the end of the year; sorting then
            // pairs its end with its start and shades the gap between them. Example: fw 40 and lw
            // 5 give bounds 6 and 40, which shade weeks 6 to 39. Without a wrap, 0 and 48 are
            // added so the pairs shade both outer margins: fw 10 and lw 20 give (0,10) and
            // (21,48).
            boolean draw5part = weekEnd < fw;

            int elevEnd = le + 1;
            if (fe >= 0 && elevEnd >= 0) {
                axisBounds.add(fe);
                axisBounds.add(elevEnd);

                if(elevEnd < fe) {
                    draw5part = true;
                }
            }

            if (!draw5part) {
                axisBounds.add(0);
                axisBounds.add(48);
            }

            // All bounds are sorted together and then taken in pairs
            Collections.sort(axisBounds);
            // The list always holds an even count of 2, 4 or 6 entries, so each pair of removals
            // is complete.
            while (axisBounds.size()>0) {
                int a = axisBounds.remove(0);
                int d = axisBounds.remove(0);
                // A bound a maps to pixel 6a + a/4 + 48, one pixel left of where LineOfPlot starts
                // that week's cell; a = 10 gives 110 against a cell start of 111. A pair with
                // equal pixels draws nothing.
                int p2 = a * 6 + a / 4 + 15 + 33;
                int p3 = d * 6 + d / 4 + 15 + 33;
                if (p2 != p3) {
                    plotStrings.add("    ctx.fillStyle = \"rgba(0, 0, 0, 0.15)\";");
                    plotStrings.add("    ctx.fillRect(" + p2 + ", 15, " + (p3-p2) + ", 126);");
                }
            }


            // Draws the marker for the selected week. Week 10 gives 6*10.5 + 2 + 15 = 80, drawn
            // 2px wide at x 112.5, inside that week's cell, which spans 111 to 117.
            if (week != -1) {
                if (week >= 0 && week < 48) {
                    int weekPos = (int) (6.0 * (week + 0.5) + week / 4 + 15);
                    plotStrings.add("    ctx.fillStyle = \"rgba(208, 114, 27, 0.8)\";");
                    plotStrings.add("    ctx.fillRect(" + (weekPos - 0.5 + 33.0) + ", 15, 2, " + 126 + ");");
                }
            }

            // Draws the elevation marker. iel 3500 gives round(10500/1.11111) = 9450; divided by
            // 100 that is 94.5, plus 14 is 108.5, which truncates to 108. The line is drawn 2px
            // high at y 107.5, and higher elevations move it up.
            if (iel>=0 && iel<14000) {
                elevEnd = (int)iel;
                if (elevEnd < 14000) {
                    int elevMapEnd = (int) (Math.round((14000 - elevEnd) / 1.11111) / 100.0 + 15 - 1);

                    plotStrings.add("    ctx.fillStyle = \"rgba(208, 114, 27, 0.8)\";");
                    plotStrings.add("    ctx.fillRect( 48, " + (elevMapEnd-0.5) + ", " + 300 + ", 2);");
                    Log.d("thing","    ctx.fillRect( 48, " + (elevMapEnd-0.5) + ", " + 300 + ", 2);");
                    Log.d("thing",iel+" "+elevEnd);

                }
            }

            // The side histogram has one value per canvas pixel row, starting at y 15.5 across the
            // 126px plot. Pixel row y samples grid row 27.4 - y/4.5 and interpolates linearly in
            // column 48 between the rows on either side. The result is scaled by 0.2 and rounded
            // to one decimal. Example: at y 0, rows 27 and 28 are used, with 28 clamped to 27, so
            // the value is grid[27][48]*0.2.
            ArrayList<String> asp = new ArrayList<String>();
            int elnum = 126;
            for(int aElevY = 0; aElevY < elnum; aElevY++) {
                double dely = 27.4 - aElevY / 4.5;

                int ly = (int) dely;
                double vlow = dely - ly;
                // Near the bottom, dely turns negative. The int cast truncates toward zero, so ly
                // and hy both land on row 0 and the two weights still sum to 1.
                if (ly<0) ly = 0;
                int hy = (int) (dely + 1.0);
                if (hy>27) hy = 27;

                double dratioRight = (double)grid[ly][48]*(1.0-vlow);
                double dratioLeft = (double)grid[hy][48]*(vlow);
                double elevValue = (dratioRight + dratioLeft)*0.2*10.0;
                elevValue = Math.round(elevValue);
                elevValue /= 10.0;

                asp.add(String.valueOf(elevValue));
            }
            // v holds 126 values. The script draws each one as a line leftward from x 45, makes
            // every eighteenth line darker, then draws a 1px axis at x 45.
            plotStrings.add(" const v = [ "+TextUtils.join(",",asp)+"]");

            plotStrings.add(" v.forEach(function(element, index) { ");
            plotStrings.add("   if ((index % 18) == 17) {ctx.strokeStyle = \"rgb( 105, 54, 150)\";} else {ctx.strokeStyle = \"rgb( 144, 73, 207)\";} ");
            plotStrings.add("   ctx.beginPath(); ");
            plotStrings.add("   ctx.moveTo(" + 45 + ", index + 15.5); ");
            plotStrings.add("   ctx.lineTo(" + 45 + " - element, index + 15.5); ");
            plotStrings.add("   ctx.stroke(); ");
            plotStrings.add("})");
            plotStrings.add("    ctx.fillStyle = \"rgb(0, 0, 0)\"; ");
            plotStrings.add("    ctx.fillRect("+45+", 15, 1, 126);");

            // The bottom histogram uses a single grid row, (iel-250)/500. Band 3 (iel 3500) gives
            // row 6. With no elevation the row stays 28, the row the strip never draws.
            int elevInGrid = 28;
            if (iel>=0 && iel<14000) {
                elevInGrid = (int) ((iel-250.0)/500);
            }

            ArrayList<String> ase = new ArrayList<String>();

            // Takes 300 samples across 48 weeks, spaced 0.16 week apart and starting 0.56 week
            // before week 0. Positions past 48 wrap around, and hx wraps week 47 onto week 0, so
            // the curve is continuous across the year end. Sample 0 at 47.44 weights week 47 by
            // 0.56 and week 0 by 0.44. Each blend is multiplied by 36/20, rounded, then divided by
            // 10, so a blend of 10 gives 1.8.
            int n = 300;
            for(int aElevX = 0; aElevX < n; aElevX++) {
                double dox = 48 - 0.56 + aElevX * 48 / 300.0;
                if (dox>=48.0) dox = dox-48.0;

                int lx = (int) dox;
                int hx = (lx+1)%48;
                double vlowsp = dox - lx;

                int vleft = grid[elevInGrid][lx];
                int vright = grid[elevInGrid][hx];

                double ducubic1 = (double)vright*vlowsp;
                double ducubic2 = (double)vleft*(1.0-vlowsp);
                double ducubic = (ducubic1+ducubic2)*36.0/20.0;

                double thevalue = Math.round(ducubic) / 10.0;
                ase.add(String.valueOf(thevalue));
            }
            // t is drawn as vertical lines rising from y 180 at x index + 48.5, with every 25th
            // line darker, followed by a 1px axis at y 179.
            plotStrings.add(" const t = [ "+TextUtils.join(",",ase)+"]");

            plotStrings.add(" t.forEach(function(element, index) { ");
            plotStrings.add("   if ((index % 25) == 0) {ctx.strokeStyle = \"rgb( 105, 54, 150)\";} else {ctx.strokeStyle = \"rgb( 144, 73, 207)\";} ");
            plotStrings.add("   ctx.beginPath();");
            plotStrings.add("   ctx.moveTo(index + 48.5, 180);");
            plotStrings.add("   ctx.lineTo(index + 48.5, 180 - element);");
            plotStrings.add("   ctx.stroke();");
            plotStrings.add("})");
            plotStrings.add("    ctx.fillStyle = \"rgb(0, 0, 0)\";");
            plotStrings.add("    ctx.fillRect(48, 179, 300, 1);");
            plotStrings.add("  };");

            // The image file is chosen by the same metric flag that chose the plot title.
            if (metric) {
                plotStrings.add("  img.src = \"./grid2a_meters.png\";");
            } else {
                plotStrings.add("  img.src = \"./grid2a.png\";");
            }
            plotStrings.add("}");  // plot_draw
            plotStrings.add("window.onload = plot_draw();");
            plotStrings.add("</script>");
            plotStrings.add("</div>");
            plotStrings.add("</div>");

            // Writes the map page head. The body content is appended map block by map block in the
            // loop below.
            mapStrings.add("<!DOCTYPE html>");
            mapStrings.add("<html><head>");
            mapStrings.add("<meta charset=\"utf-8\"/>");
            mapStrings.add("<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=2.0, minimum-scale=0.2'>");
            mapStrings.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"./mystyle3.css\">");
            mapStrings.add("</head>");

            // Draw the map.
            try {
                // map.txt holds one block per map: a skipped line, then "width height", then three
                // x coefficients, then three y coefficients. The current position becomes a pixel
                // through these linear formulas, for example mapX = round(X1*lon + X2*lat + X3).
                InputStream ims2 = am.open("map/map.txt");
                BufferedReader reader2 = new BufferedReader(new InputStreamReader(ims2, StandardCharsets.UTF_8));
                boolean cntyCheck = false;
                int jj = 0;
                // Each pass consumes one map.txt block and one dot section of the data file, so
                // their counts must stay aligned. The first pass draws the main map with county
                // overlays and semi-transparent dots. Later passes draw a jpg map only when the
                // position falls inside its bounds, but they still read that map's dots so the
                // data file stays in step. The loop ends when a dot section's terminator does not
                // contain "end2".
                while (true) {
                    tags = reader2.readLine();
                    tags = reader2.readLine();
                    tagweek = tags.split(" ");
                    int mapWidth = Integer.parseInt(tagweek[0].trim());
                    int mapHeight = Integer.parseInt(tagweek[1].trim());
                    tags = reader2.readLine();
                    tagweek = tags.split(" ");
                    double mapX1 = Double.parseDouble(tagweek[0]);
                    double mapX2 = Double.parseDouble(tagweek[1]);
                    double mapX3 = Double.parseDouble(tagweek[2]);
                    tags = reader2.readLine();
                    tagweek = tags.split(" ");
                    double mapY1 = Double.parseDouble(tagweek[0]);
                    double mapY2 = Double.parseDouble(tagweek[1]);
                    double mapY3 = Double.parseDouble(tagweek[2]);
                    int mapX = (int) Math.round(mapX1 * lon + mapX2 * lat + mapX3);
                    int mapY = (int) Math.round(mapY1 * lat + mapY2 * lon + mapY3);
                    boolean drawIt = true;
                    // cntyCheck is false only on the first pass, so the main map is drawn whatever
                    // the position.
                    if (cntyCheck && ( ((mapX < 0) || (mapX >= mapWidth)) || ((mapY < 0) || (mapY >= mapHeight))  ))
                    {
                        drawIt = false;
                    }
                    if (drawIt==true) mapStrings.add("<div style=\"width:" + (mapWidth + 20) + "px; background-color:#fff;\">");
                    if (!cntyCheck) mapStrings.add("<p>Map Showing Locations Where Plant Was Found<br>");
                    else if (drawIt) mapStrings.add("<br><p>Map Showing Locations Within Park Where Plant Was Found<br>");
                    if (!cntyCheck) mapStrings.add("<div class=\"i2\" style=\"position:relative; top:0px; left:-9px; height:" + mapHeight + "px; width:" + mapWidth + "px;\"><img class=\"i3\" src=\"./map/map0.png\">");
                    else if (drawIt) mapStrings.add("<div class=\"i2\" style=\"position:relative; top:0px; left:-9px; height:" + mapHeight + "px; width:" + mapWidth + "px;\"><img class=\"i3\" src=\"./map/map" + jj  + ".jpg\">");
                    if (!cntyCheck) {
                        // The county line selects overlays by position: character i draws overlay
                        // cnty i, and 'A', 'B' or 'C' picks a lettered variant image. '0' or any
                        // other character draws nothing for that county.
                        tags = reader.readLine();
                        for (int county = 0; county < tags.length(); county++) {
                            char ch = tags.charAt(county);
                            if (ch == '1') mapStrings.add("<img src=\"./map/cnty" + county + ".png\"  style=\"position:absolute; top:0px; left:0px;\">");
                            if (ch == 'A') mapStrings.add("<img src=\"./map/cnty" + county + "A.png\"  style=\"position:absolute; top:0px; left:0px;\">");
                            if (ch == 'B') mapStrings.add("<img src=\"./map/cnty" + county + "B.png\"  style=\"position:absolute; top:0px; left:0px;\">");
                            if (ch == 'C') mapStrings.add("<img src=\"./map/cnty" + county  + "C.png\"  style=\"position:absolute; top:0px; left:0px;\">");
                        }
                    }
                    // Sets the dot image used before any size line: dot0 at half opacity on the
                    // main map, dot6 fully opaque on later maps.
                    String mapDir;
                    if (!cntyCheck) mapDir = "<img src=\"./map/dot0.png\"  style=\"position:absolute; opacity: 0.5; top:";
                    else mapDir = "<img src=\"./map/dot6.png\"  style=\"position:absolute; opacity: 1; top:";
                    tags = reader.readLine();
                    // Dot lines are "left,top" in pixels, and a line "-1,n" changes the dot image
                    // for the dots after it. An empty line or one containing "end" stops the
                    // section. "end2" also contains "end", so both terminators stop here, and the
                    // outer loop tells them apart.
                    while (tags.length() > 0) {
                        if (tags.contains("end")) break;

                        String[] lat_lon = tags.split(",");

                        // Read the size for this "dot" and use it
                        if (lat_lon[0].equals("-1")) {
                            // On the main map, sizes 2, 3 and 4 pick dot1 to dot3, sizes 5 and 6
                            // pick dot4 and sizes above 6 pick dot5, with opacity rising. On later
                            // maps, size 2 picks dot7 and sizes above 2 pick dot8. A size of 1 or
                            // less keeps the current image.
                            int dotSize = Integer.parseInt(lat_lon[1].trim());
                            if (!cntyCheck) {
                                if (dotSize == 2) mapDir = "<img src=\"./map/dot1.png\"  style=\"position:absolute; opacity: 0.6; top:";
                                if (dotSize == 3) mapDir = "<img src=\"./map/dot2.png\"  style=\"position:absolute; opacity: 0.6; top:";
                                if (dotSize == 4) mapDir = "<img src=\"./map/dot3.png\"  style=\"position:absolute; opacity: 0.7; top:";
                                if (dotSize > 4) mapDir = "<img src=\"./map/dot4.png\"  style=\"position:absolute; opacity: 0.8; top:";
                                if (dotSize > 6) mapDir = "<img src=\"./map/dot5.png\"  style=\"position:absolute; opacity: 1; top:";
                            } else {
                                if (dotSize == 2) mapDir = "<img src=\"./map/dot7.png\"  style=\"position:absolute; opacity: 1; top:";
                                if (dotSize > 2) mapDir = "<img src=\"./map/dot8.png\"  style=\"position:absolute; opacity: 1; top:";
                            }
                        } else {
                            String lsiz = lat_lon[1].trim();
                            if (drawIt==true) mapStrings.add(mapDir + lsiz + "px; left:" + lat_lon[0] + "px;\">");
                        }

                        tags = reader.readLine();
                    }
                    // A zero latitude means no position, so no crosshair is drawn. The main map
                    // always gets 2px lines. Later maps get 4px lines only when they are drawn,
                    // shifted left and up by 1 so their center matches that of the 2px lines.
                    if (lat != 0) {
                        if (jj==0)
                        {
                            mapStrings.add("<img src=\"./h7.png\"  style=\"position:absolute; top:0px; left:" + mapX + "px;height:" + mapHeight + "px;width:2px;\">");
                            mapStrings.add("<img src=\"./h7.png\"  style=\"position:absolute; left:0px; top:" + mapY + "px;width:" + mapWidth + "px;height:2px;\">");
                        }
                        else if (drawIt==true)
                        {
                            mapX -= 1;
                            mapStrings.add("<img src=\"./h7.png\"  style=\"position:absolute; top:0px; left:" + (mapX) + "px;height:" + mapHeight + "px;width:4px;\">");
                            mapY -= 1;
                            mapStrings.add("<img src=\"./h7.png\"  style=\"position:absolute; left:0px; top:" + (mapY) + "px;width:" + mapWidth + "px;height:4px;\">");
                        }
                    }
                    // After the first pass, every later block is treated as an inset map and
                    // checked against its bounds.
                    cntyCheck = true;
                    jj++;
                    if (drawIt==true) mapStrings.add("</div></div>");
                    // The plot follows the first map
                    if (jj==1) for (String a : plotStrings) mapStrings.add(a);
                    if (!tags.contains("end2")) break;
                }
                ims2.close();
            } catch (IOException e) {
                // A failure reading map.txt is logged, and parsing of the data file continues.
                Log.w("File", "Error map/map.txt ", e);
            }

            // Description, native status and habitat
            String nativeStatus = "";
            String habitat = "";
            // Sections run up to the line starting with LINK. DESC1 writes the description page
            // head and enables that tab. DESC2 adds the thumbnail, and DESC3 adds it plus a
            // glossary built from the next line. NATI and HABI take the next line as the native
            // status or the habitat. Any other line is copied into the description with "_X_"
            // shortened to "_X", matching the thumbnail names. End of file also stops the loop.
            tags = reader.readLine();
            while (!tags.startsWith("LINK")) {
                if (tags.startsWith("DESC1")) {
                    displayInfo = true;
                    descStrings.add("<!DOCTYPE html>");
                    descStrings.add("<html lang='en'><head>");
                    descStrings.add("<meta charset=\"utf-8\"/>");
                    descStrings.add("<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'>");
                    descStrings.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"./mystyle3.css\">");
                    descStrings.add("<script>");
                    descStrings.add("function fc(x) {hide_all();\n");
                    descStrings.add("document.getElementById(x).style.display = 'block';}\n");
                    descStrings.add("</script>");
                    descStrings.add("</head><body>");
                    displayDescription = true;
                } else if (tags.startsWith("DESC2")) {
                    descStrings.add("<img class=\"i1\"  src=\"./thumbs/img/" + iname.replace(" ", "_") + ".jpg\">");
                } else if (tags.startsWith("DESC3")) {
                    descStrings.add("<img class=\"i1\"  src=\"./thumbs/img/" + iname.replace(" ", "_") + ".jpg\">");
                    // The next line is a comma-separated list of glossary ids. hide_all hides
                    // every listed element, and fc(x) calls it before showing x, so only one entry
                    // is visible at a time. Each id's glossary file is copied in verbatim; a
                    // missing file is logged and skipped.
                    String[] flower = reader.readLine().split(",");
                    descStrings.add("<script>\n");
                    descStrings.add("function hide_all() {\n");
                    for (String aFlower : flower)
                    {
                        descStrings.add(" document.getElementById('" + aFlower + "').style.display = 'none';\n");
                    }
                    descStrings.add("} </script>\n");
                    for (String aFlower : flower)
                    {
                        try {
                            InputStream glossary = am.open("glossary/" + aFlower + ".txt");
                            BufferedReader reader3 = new BufferedReader(new InputStreamReader(glossary, StandardCharsets.UTF_8));
                            String text;
                            while ((text = reader3.readLine()) != null) {
                                descStrings.add(text);
                            }
                            glossary.close();
                        } catch (IOException e) {
                            Log.d("Glossary", "Glossary not found for " + aFlower);
                        }
                    }
                    descStrings.add("</body>\n");
                } else if (tags.startsWith("NATI")) {
                    nativeStatus = reader.readLine();
                } else if (tags.startsWith("HABI")) {
                    habitat = reader.readLine();
                } else {
                    descStrings.add(tags.replace("_X_", "_X"));
                    // Plain lines enable the description tab only from the sixth one on, because
                    // nlinks is checked before it is incremented.
                    if (nlinks>4) displayDescription = true;
                    nlinks++;
                }

                tags = reader.readLine();
                if (tags == null) break;
            }

            descStrings.add("</div>");
            descStrings.add("</body></html>");

            // Writes the links page head; the two link sections below are added inside its
            // container div.
            linkStrings.add("<!DOCTYPE html>");
            linkStrings.add("<html><head>");
            linkStrings.add("<meta charset=\"utf-8\"/>");
            linkStrings.add("<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'>");
            linkStrings.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"./mystyle3.css\">");
            linkStrings.add("</head><body>");
            linkStrings.add("<div id=\"photo\" class=\"i2\" style=\"width:290px; background-color:#fff; margin: 0 auto;padding-left:5px;\">");

            // tags is null only when the data file ended before LINK, and in that case no link or
            // photo lines are read.
            if (tags != null) {
                // The line after LINK holds the description links as "|"-separated entries of
                // tab-separated name, url and an optional note shown in parentheses. A line of two
                // characters or fewer adds no section. The line after it lists photo links in the
                // same format.
                tags = reader.readLine();
                if (tags != null && tags.length() > 2) {
                    linkStrings.add("<br><div id=\"links\" ><b>Links to Plant Descriptions</b><br>");
                    String[] chunks = tags.split("\\|");
                    for (String chunk : chunks) {
                        String[] fields1 = chunk.split("\t");
                        linkStrings.add("<a href=\"" + fields1[1] + "\">" + fields1[0] + "</a>");
                        if (fields1.length > 2) linkStrings.add("(" + fields1[2] + ")");
                        linkStrings.add("<br>");
                    }
                    linkStrings.add("</div><br>");
                }
            }
            if (tags != null) {
                tags = reader.readLine();
                if (tags != null && tags.length() > 2) {
                    linkStrings.add("<div><b>Links to Plant Photos</b><br>");
                    String[] chunks = tags.split("\\|");
                    for (String chunk : chunks) {
                        String[] fields1 = chunk.split("\t");
                        linkStrings.add("<a href=\"" + fields1[1] + "\">" + fields1[0] + "</a>");
                        if (fields1.length > 2) linkStrings.add("(" + fields1[2] + ")");
                        linkStrings.add("<br>");
                    }
                    linkStrings.add("</div>");
                }
            }


            linkStrings.add(" <br></div>");
            linkStrings.add("</body></html>");

            // A line starting with PHOTOS begins the photo page. Every following line up to end of
            // file is copied in as HTML. Then each of the four photos whose info line is longer
            // than five characters is appended with a "Photo author, license" caption. The caption
            // is added only when the license is longer than one character.
            if (tags != null) {
                tags = reader.readLine();
                if (tags != null && tags.startsWith("PHOTOS")) {
                    photoStrings.add("<!DOCTYPE html>");
                    photoStrings.add("<html><head>");
                    photoStrings.add("<meta charset=\"utf-8\"/>");
                    photoStrings.add("<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=2.0, minimum-scale=0.2'>");
                    photoStrings.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"./mystyle3.css\">");
                    photoStrings.add("</head>");
                    while (true) {
                        tags = reader.readLine();
                        if (tags == null) {
                            if (imageInfo.length() > 5) {
                                photoStrings.add("<img class=\"i1\"  src=\"./thumbs/img/" + iname.replace(" ", "_") + ".jpg\" width=\"390\" height=\"320\">");
                                String[] fields1 = imageInfo.split("\\|");
                                String line = "<p class=\"cx\">Photo " + fields1[0];
                                // replace(" ,", ",") removes the space that an author field ending
                                // in a space would leave before the comma.
                                if (fields1.length > 1) if (fields1[1].length() > 1) photoStrings.add((line + ", " + fields1[1]).replace(" ,", ",") + "</p>");
                                displayPhotos = true;
                            }
                            if (fimageInfo.length() > 5) {
                                photoStrings.add("<img class=\"i1\"  src=\"./thumbs/flr/" + iname.replace(" ", "_") + ".jpg\" width=\"390\" height=\"320\">");
                                String[] fields1 = fimageInfo.split("\\|");
                                String line = "<p class=\"cx\">Photo " + fields1[0];
                                if (fields1.length > 1) if (fields1[1].length() > 1) photoStrings.add((line + ", " + fields1[1]).replace(" ,", ",") + "</p>");
                                displayPhotos = true;
                            }
                            if (limageInfo.length() > 5) {
                                photoStrings.add("<img class=\"i1\"  src=\"./thumbs/lvs/" + iname.replace(" ", "_") + ".jpg\" width=\"390\" height=\"320\">");
                                String[] fields1 = limageInfo.split("\\|");
                                String line = "<p class=\"cx\">Photo " + fields1[0];
                                if (fields1.length > 1) if (fields1[1].length() > 1) photoStrings.add((line + ", " + fields1[1]).replace(" ,", ",") + "</p>");
                                displayPhotos = true;
                            }
                            if (gimageInfo.length() > 5) {
                                photoStrings.add("<img class=\"i1\"  src=\"./thumbs/sds/" + iname.replace(" ", "_") + ".jpg\" width=\"390\" height=\"320\">");
                                String[] fields1 = gimageInfo.split("\\|");
                                String line = "<p class=\"cx\">Photo " + fields1[0];
                                if (fields1.length > 1) if (fields1[1].length() > 1) photoStrings.add((line + ", " + fields1[1]).replace(" ,", ",") + "</p>");
                                displayPhotos = true;
                            }

                            photoStrings.add("</body></html>");
                            break;
                        }
                        photoStrings.add(tags);
                        displayPhotos = true;
                    }
                }
            }
            ims.close();

            // Display native and habitat info.
            // nativeStatus has one character per region. 'n' overlays that region's Native image
            // and 'x' its Invasive image, chosen by position. A line with neither letter shows no
            // map.
            int intN = nativeStatus.indexOf('n');
            boolean isNative = intN > -1;
            int intX = nativeStatus.indexOf('x');
            boolean isNotNative = intX > -1;
            if (isNative || isNotNative) {
                infoStrings.add("<br>Plant Status Map<br>");
                infoStrings.add("<div style=\"position:relative\">");
                infoStrings.add("<img src=./nmap/NA2s.png alt=\"native status map\" height=\"100\" width=\"195\" style=\"position:relative\">\n");
                char[] charary = nativeStatus.toCharArray();
                int mapid = 0;
                for (char c : charary) {
                    if (c == 'n') infoStrings.add("<img src=./nmap/Native/" + mapid  + ".png alt=\"native status map\" height=\"100\" width=\"195\" style=\"position:absolute;top:0;left:0;\">\n");
                    if (c == 'x') infoStrings.add("<img src=./nmap/Invasive/" + mapid  + ".png alt=\"native status map\" height=\"100\" width=\"195\" style=\"position:absolute;top:0;left:0;\">\n");
                    mapid++;
                }
                infoStrings.add("</div>");

                // The legend follows the letters present. Any 'n' gives the Native and Not Present
                // boxes. Only 'x' gives the Not Native and Not Present boxes. Both letters give
                // all three boxes, with Not Present shown once.
                if (isNative) {
                    infoStrings.add("<img src=./nmap/nativebox.png alt=\"native\"> Native ");
                    infoStrings.add("&nbsp;<img src=\"./nmap/notpresentbox.png\" alt=\"native\"> Not Present<br>");
                }
                if (isNotNative && !isNative) {
                    infoStrings.add("<img src=./nmap/invasivebox.png alt=\"native\"> Not Native");
                    infoStrings.add("&nbsp;<img src=\"./nmap/notpresentbox.png\" alt=\"native\"> Not Present<br>");
                } else if (isNotNative) {
                    infoStrings.add("<img src=./nmap/invasivebox.png alt=\"native\"> Not Native<br>");
                }
            }

            // Each habitat character is a level digit for the habitat name at the same position.
            // The "level,name" entries are sorted as strings and reversed, so the highest level
            // comes first and ties fall in reverse name order. If the top level is '0', nothing is
            // listed; otherwise entries are listed until a '0' level appears or nine entries are
            // shown.
            if (!habitat.equals("")) {
                infoStrings.add("<br><div style=\"position:relative; width: 220px; padding: 1px; border: 1px solid black;\">");
                String[] habitatNames = {"Alpine","Aquatic","Brush","Cliff","Desert","Disturbed","Epiphyte","Forest","Grassland","Meadow","Riparian","Rocky","Salt Marsh","Sand","Wetland"};
                ArrayList<String> habitatList = new ArrayList<String>();
                for (int w=0;w<habitat.length();w++) {
                    char cc = habitat.charAt(w);
                    habitatList.add(cc + "," + habitatNames[w]);
                }
                Collections.sort(habitatList);
                Collections.reverse(habitatList);
                int jid = 0;
                // The guard above makes habitat nonempty, so the sorted list has at least one
                // entry to read here.
                String[] srtHabitat = habitatList.get(jid).split(",");
                if (!srtHabitat[0].equals("0")) {
                    infoStrings.add("<div>");
                    infoStrings.add("Habitat where plant was found</div><hr>\n");

                    String habitatlevel = srtHabitat[0];
                    while (habitatlevel.compareTo("0") > 0) {
                        infoStrings.add("<div>");
                        infoStrings.add(srtHabitat[1]);
                        infoStrings.add("<img src=\"./h7.png\"  style=\"float:right;height:14px;opacity:0.1;width:");
                        // Each bar is 127px wide in total: a solid part of level*14 px and a faint
                        // remainder. Level 5 gives 70px solid and 57px faint.
                        int ialb = Integer.parseInt(habitatlevel) * 14;
                        infoStrings.add((127 - ialb) + "px\">");
                        infoStrings.add("<img src=\"./h7.png\"  style=\"float:right;height:14px;width:");
                        infoStrings.add(ialb + "px\">");
                        infoStrings.add("</div>");
                        jid++;
                        if (jid > 8) break;
                        srtHabitat = habitatList.get(jid).split(",");
                        habitatlevel = srtHabitat[0];
                    }
                }
                infoStrings.add("<br></div>");
            }

            // The other three photos, when their info line is longer than five characters, follow
            // on the info page with the same author, license and extra rules as the main photo.
            if (fimageInfo.length() > 5) {
                infoStrings.add("<img class=\"i1\"  src=\"./thumbs/flr/" + iname.replace(" ", "_") + ".jpg\">");
                String[] fields1 = fimageInfo.split("\\|");
                infoStrings.add("<br>Image Author: " + fields1[0]);
                if (fields1.length > 1) if (fields1[1].length() > 1) infoStrings.add("<br>License: " + fields1[1]);
                if (fields1.length > 2) if (fields1[2].length() > 1) infoStrings.add("<br>" + fields1[2]);
                infoStrings.add("<br><br>");
            }

            if (limageInfo.length() > 5) {
                infoStrings.add("<img class=\"i1\"  src=\"./thumbs/lvs/" + iname.replace(" ", "_") + ".jpg\">");
                String[] fields1 = limageInfo.split("\\|");
                infoStrings.add("<br>Image Author: " + fields1[0]);
                if (fields1.length > 1) if (fields1[1].length() > 1) infoStrings.add("<br>License: " + fields1[1]);
                if (fields1.length > 2) if (fields1[2].length() > 1) infoStrings.add("<br>" + fields1[2]);
                infoStrings.add("<br><br>");
            }

            if (gimageInfo.length() > 5) {
                infoStrings.add("<img class=\"i1\"  src=\"./thumbs/sds/" + iname.replace(" ", "_") + ".jpg\">");
                String[] fields1 = gimageInfo.split("\\|");
                infoStrings.add("<br>Image Author: " + fields1[0]);
                if (fields1.length > 1) if (fields1[1].length() > 1) infoStrings.add("<br>License: " + fields1[1]);
                if (fields1.length > 2) if (fields1[2].length() > 1) infoStrings.add("<br>" + fields1[2]);
                infoStrings.add("<br><br>");
            }

            // Reaching the end of parsing enables the info page, even when the description had no
            // DESC1.
            displayInfo = true;
        } catch (IOException e) {
            Log.d("ExternalStorage", "Error reading data/xx.txt ");
            // A missing data file leaves only the error page
            if (dataOpened) displayInfo = true;
        }

        // The closing tags are added whether or not parsing failed, so a partial info page is
        // still well formed.
        infoStrings.add("</div><hr>");
        infoStrings.add("</body></html>");

        // The newline-joined pages replace the "None" placeholders, and a list that stayed empty
        // becomes an empty string.
        infoContents  = TextUtils.join("\n",infoStrings);
        mapContents   = TextUtils.join("\n",mapStrings);
        photoContents = TextUtils.join("\n",photoStrings);
        descriptionContents = TextUtils.join("\n",descStrings);
        linkContents  = TextUtils.join("\n",linkStrings);

        // If only photos or only info is available, reflect that in the interface.
        if (!displayDescription) findViewById(R.id.Description).setVisibility(View.GONE);
        if (!displayPhotos) findViewById(R.id.Photos).setVisibility(View.GONE);
        // Photos take priority as the first page, then info. With neither, the error page loads
        // and the Info, Map and Links buttons are hidden; Photos and Description are already
        // hidden by the checks above in that case.
        if (displayPhotos) {
            findViewById(R.id.Photos).setSelected(true);
            browser = (WebView) findViewById(R.id.webView2);
            browser.loadDataWithBaseURL("file:///android_asset/", photoContents, "text/html", "UTF-8", "");
        } else if (displayInfo){
            findViewById(R.id.Info).setSelected(true);
            browser = (WebView) findViewById(R.id.webView2);
            browser.loadDataWithBaseURL("file:///android_asset/", infoContents, "text/html", "UTF-8", "");
        } else {
            findViewById(R.id.Info).setVisibility(View.GONE);
            findViewById(R.id.MapButton).setVisibility(View.GONE);
            findViewById(R.id.Links).setVisibility(View.GONE);
            browser = (WebView) findViewById(R.id.webView2);
            browser.loadUrl("file:///android_asset/error404.html");
        }

        // These settings apply to the single WebView used for every page. JavaScript is needed for
        // the plot canvas and the glossary toggles. Zoom gestures stay on while the on-screen zoom
        // buttons are hidden.
        WebSettings webSettings = browser.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
    }


    /**
     * The click handlers share one pattern: select their own button, clear the other four and load
     * their stored page with the android_asset base URL. photosPressed shows the photo page.
     */
    public void photosPressed(View view) {
        findViewById(R.id.Photos).setSelected(true);
        findViewById(R.id.Info).setSelected(false);
        findViewById(R.id.MapButton).setSelected(false);
        findViewById(R.id.Description).setSelected(false);
        findViewById(R.id.Links).setSelected(false);
        browser = (WebView) findViewById(R.id.webView2);
        browser.loadDataWithBaseURL        ("file:///android_asset/", photoContents, "text/html", "UTF-8", "");

    }

    /**
     * Shows the map page, including the elevation plot; its script runs again on each reload.
     */
    public void mapPressed(View view) {
        findViewById(R.id.Photos).setSelected(false);
        findViewById(R.id.Info).setSelected(false);
        findViewById(R.id.MapButton).setSelected(true);
        findViewById(R.id.Description).setSelected(false);
        findViewById(R.id.Links).setSelected(false);
        browser = (WebView) findViewById(R.id.webView2);
        browser.loadDataWithBaseURL        ("file:///android_asset/", mapContents,   "text/html", "UTF-8", "");

    }

    /**
     * Shows the description page, whose glossary toggles rely on the hide_all and fc scripts built
     * with it.
     */
    public void descriptionPressed(View view) {
        findViewById(R.id.Photos).setSelected(false);
        findViewById(R.id.Info).setSelected(false);
        findViewById(R.id.MapButton).setSelected(false);
        findViewById(R.id.Description).setSelected(true);
        findViewById(R.id.Links).setSelected(false);
        browser = (WebView) findViewById(R.id.webView2);
        browser.loadDataWithBaseURL        ("file:///android_asset/", descriptionContents, "text/html", "UTF-8", "");

    }

    /**
     * Shows the links page, with the description and photo link lists built after the LINK marker.
     */
    public void linksPressed(View view) {
        findViewById(R.id.Photos).setSelected(false);
        findViewById(R.id.Info).setSelected(false);
        findViewById(R.id.MapButton).setSelected(false);
        findViewById(R.id.Description).setSelected(false);
        findViewById(R.id.Links).setSelected(true);
        browser = (WebView) findViewById(R.id.webView2);
        browser.loadDataWithBaseURL        ("file:///android_asset/", linkContents, "text/html", "UTF-8", "");

    }

    /**
     * Shows the info page, which is also the default first page when there are no photos.
     */
    public void infoPressed(View view) {
        findViewById(R.id.Photos).setSelected(false);
        findViewById(R.id.Info).setSelected(true);
        findViewById(R.id.MapButton).setSelected(false);
        findViewById(R.id.Description).setSelected(false);
        findViewById(R.id.Links).setSelected(false);
        browser = (WebView) findViewById(R.id.webView2);
        browser.loadDataWithBaseURL        ("file:///android_asset/", infoContents, "text/html", "UTF-8", "");

    }
}
