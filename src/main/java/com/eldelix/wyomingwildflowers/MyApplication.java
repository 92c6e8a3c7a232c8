/*
 * Keeps state that several screens share, as plain fields with getters and setters: sort and
 * selection choices, last-known and live GPS coordinates, unit and GPS flags, map grid parameters,
 * query spinner contents and selections, the map overlay position, and a list of integer winners.
 * Nothing is validated or derived; most setters replace a field and the getters return it, so
 * callers must agree on sentinels such as -1 for unset. The spinner arrays must be filled before
 * getLoc or getElev is called, and the winners list is built by clearing it and then adding items
 * one at a time.
 */
package com.eldelix.wyomingwildflowers;

import android.app.Application;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

// Holds app-wide values that stay in memory while the app is running,
// including across orientation changes.

public class MyApplication extends Application
{
    /**
     * Empty until setSelectedLog stores a name.
     */
    private String selectedLog = "";
    private Boolean sortByScientificName = true;
    private String acceptedNames = "";
    private String theSName = "";  // the Genus and species

    private Double GPSLAT = 0.0;  // last known Latitude
    private Double GPSLON = 0.0;  // last known Longitude
    private Double GPSLATlive = 0.0; // Latitude from GPS
    private Double GPSLONlive = 0.0; // Longitude from GPS

    private boolean METRIC = false;
    private boolean GPS_enabled = false;
    private boolean GPS_denied = false;

    /**
     * Elevation bounds and grid size start at -1 and the grid's corner and step values start at
     * 0.0; they keep these values until the map setup code stores real ones.
     */
    private int minElev = -1;
    private int maxElev = -1;
    private Double upper_left_lat = 0.0;
    private Double upper_left_lon = 0.0;
    private Double delta_lat = 0.0;
    private Double delta_lon = 0.0;
    private int cols = -1;
    private int rows = -1;

    /**
     * Null until setLocArray or setElevArray runs; getLoc and getElev index them directly, so
     * calling them earlier throws NullPointerException and an index outside the list throws
     * ArrayIndexOutOfBoundsException.
     */
    private String LocArray[];
    private Integer ElevArray[];
    private Integer elevValue = -1;
    /**
     * Null until setLastElevImage stores an ImageView.
     */
    ImageView lastElevImage = null;
    private Integer locValue = -1;
    private Integer weekValue = -1;

    /**
     * The -1 defaults match MapView's no-point check (mapX >= 0), so passing these to
     * MapView.setXY before a point is chosen draws no overlay; the rectangle fields start at 0.
     */
    private Float GmapX = (float)-1.0;
    private Float GmapY = (float)-1.0;
    private Float Gfx = (float)0.0;
    private Float Gfy = (float)0.0;
    private Float Gfw = (float)0.0;
    private Float Gfh = (float)0.0;

    /**
     * Collects integers added through setWINNER, in insertion order.
     */
    private ArrayList<Integer> winners = new ArrayList<Integer>();


    // selectedLog - name of the selected log
    public String getSelectedLog() {
        return selectedLog;
    }

    public void setSelectedLog(String inString) {
        selectedLog = inString;
    }


    // sortByScientificName - default = true
    public Boolean getSortByScientificName() {
        return sortByScientificName;
    }

    public void setSortByScientificName(Boolean inBool) {
        sortByScientificName = inBool;
    }


    // acceptedNames
    public String getAcceptedNames() {
        return acceptedNames;
    }

    public void setAcceptedNames(String inString) {
        acceptedNames = inString;
    }


    // theSName - genus and species
    public String gettheSName() {
        return theSName;
    }

    public void settheSName(String inString) {
        theSName = inString;
    }


    // GPSLAT - last known Latitude
    public Double getGPSLAT() {
        return GPSLAT;
    }

    public void setGPSLAT(Double Dnum) {
        GPSLAT = Dnum;
    }


    // GPSLON - last known Longitude
    public Double getGPSLON() {
        return GPSLON;
    }

    public void setGPSLON(Double Dnum) {
        GPSLON = Dnum;
    }


    // Live GPS
    public Double getGPSLATlive() {
        return GPSLATlive;
    }

    public void setGPSLATlive(Double Dnum) {
        GPSLATlive = Dnum;
    }

    public Double getGPSLONlive() {
        return GPSLONlive;
    }

    public void setGPSLONlive(Double Dnum) {
        GPSLONlive = Dnum;
    }

    public boolean getMETRIC() {
        return METRIC;
    }

    public void setMETRIC(boolean inBool) {
        METRIC = inBool;
    }

    public boolean getGPSenabled() {
        return GPS_enabled;
    }

    public void setGPSenabled(boolean inBool) {
        GPS_enabled = inBool;
    }

    public boolean getGPSdenied() {
        return GPS_denied;
    }

    public void setGPSdenied(boolean inBool) {
        GPS_denied = inBool;
    }


    // Map variables...

    public int getminElev() {
        return minElev;
    }

    public void setminElev(int inNum) {
        minElev = inNum;
    }

    public int getmaxElev() {
        return maxElev;
    }

    public void setmaxElev(int inNum) {
        maxElev = inNum;
    }

    /**
     * Stored as given; no conversion between grid cells and coordinates happens here.
     */
    public Double getupper_left_lat() { return upper_left_lat; }

    public void setupper_left_lat(Double inNum) {
        upper_left_lat = inNum;
    }

    public Double getupper_left_lon() { return upper_left_lon; }

    public void setupper_left_lon(Double inNum) {
        upper_left_lon = inNum;
    }

    public Double getdelta_lat() { return delta_lat; }

    public void setdelta_lat(Double inNum) {
        delta_lat = inNum;
    }

    public Double getdelta_lon() { return delta_lon; }

    public void setdelta_lon(Double inNum) {
        delta_lon = inNum;
    }

    public int getcols() {
        return cols;
    }

    public void setcols(int inNum) {
        cols = inNum;
    }

    public int getrows() {
        return rows;
    }

    public void setrows(int inNum) {
        rows = inNum;
    }


    // Query spinner names

    public void setLocArray(List<String> inList) {
        // toArray copies the list into a new array of the same size, so later changes to inList do
        // not affect LocArray.
        LocArray = inList.toArray(new String[inList.size()]);
    }

    public String getLoc(int inNum) {
        return LocArray[inNum];
    }

    public void setElevArray(List<Integer> inList) {
        // Same copy as setLocArray; any null element in the list is kept and returned as a null
        // Integer by getElev.
        ElevArray = inList.toArray(new Integer[inList.size()]);
    }

    public Integer getElev(int inNum) {
        return ElevArray[inNum];
    }


    // Query drawables

    public int getElevValue() {
        return elevValue;
    }

    public void setElevValue(int inNum) {
        elevValue = inNum;
    }

    public ImageView getLastElevImage() {
        return lastElevImage;
    }

    public void setLastElevImage(ImageView inView) {
        lastElevImage = inView;
    }


    // Query spinners

    public int getLocValue() {
        return locValue;
    }

    public void setLocValue(int inNum) {
        locValue = inNum;
    }

    public int getWeekValue() {
        return weekValue;
    }

    public void setWeekValue(int inNum) {
        weekValue = inNum;
    }


    //  Query map screen coordinates

    public Float getGmapX() {
        return GmapX;
    }

    public void setGmapX(Float inNum) {
        GmapX = inNum;
    }

    public Float getGmapY() {
        return GmapY;
    }

    public void setGmapY(Float inNum) {
        GmapY = inNum;
    }

    public Float getGfx() {
        return Gfx;
    }

    public void setGfx(Float inNum) {
        Gfx = inNum;
    }

    public Float getGfy() {
        return Gfy;
    }

    public void setGfy(Float inNum) {
        Gfy = inNum;
    }

    public Float getGfw() {
        return Gfw;
    }

    public void setGfw(Float inNum) {
        Gfw = inNum;
    }

    public Float getGfh() {
        return Gfh;
    }

    public void setGfh(Float inNum) {
        Gfh = inNum;
    }


    // WINNERS
    public void clearWINNERS() {
        winners.clear();
    }

    /**
     * Appends, so duplicates are kept; call clearWINNERS first to start a new set.
     */
    public void setWINNER(int inNum) {
        winners.add(inNum);
    }

    /**
     * Returns the stored list itself, not a copy, so any change the caller makes alters the shared
     * state.
     */
    public ArrayList<Integer> getWINNERS() {
        return winners;
    }
}
