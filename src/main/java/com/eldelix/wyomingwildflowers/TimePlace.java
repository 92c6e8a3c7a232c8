/*
 * Lets the user choose search criteria by touching the map, tapping images or taking a GPS fix: a
 * cell of a map grid, an elevation band and a week of the year. onResume loads the selections and
 * the map geometry from the application object, and onPause writes the selections back, so the
 * handlers depend on onResume having run first. The GPS checkbox leads through permission and
 * settings checks to fused location updates. The first fix after enabling becomes a cell, band and
 * week through coordinatesToMap. Repeated home presses clear everything and then step through
 * region centres read from an asset file.
 */
package com.eldelix.wyomingwildflowers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sets the <time and place> search parameters
 * These parameters are stored in the application object
 * Default is to open with last user selected <time and place>
 * <p>
 * The GPS can be used to put the current location, elevation and week on the map
 */
public class TimePlace extends AppCompatActivity {

    /**
     * Application context taken in onCreate; the home handler uses it to open the map asset, so it
     * must be set before any click.
     */
    Context context;
    private static final String TAG = TimePlace.class.getSimpleName();

    // Location updates intervals
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half the normal interval, so 5000 ms: the provider may deliver fixes this often when they
     * are available anyway, while 10000 ms is the requested pace.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    // Keys for storing activity state
    private static final String KEY_LOCATION = "location";
    /**
     * Keys under which onSaveInstanceState stores the last fix and its time string, read back by
     * updateValuesFromBundle when the activity is recreated.
     */
    private static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    // For Location Settings
    private static final int REQUEST_CHECK_SETTINGS = 1;
    // For Runtime Permission
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    // LocationRequest - production parameters for location request Intent
    private LocationRequest mLocationRequest;

    // LocationSettingsRequest builds on LocationRequest
    private LocationSettingsRequest mLocationSettingsRequest;

    // Provides access to the Fused Location Provider API
    private FusedLocationProviderClient mFusedLocationClient;

    // Provides access to the Location Settings API
    private SettingsClient mSettingsClient;

    // Callback for checking for received location changes.
    private LocationCallback mLocationCallback;

    // Widgets
    private TextView mLatitudeTextView;
    private TextView mLongitudeTextView;
    private TextView mElevationTextView;
    private TextView mLastUpdateTimeTextView;

    // Model
    // Location is a LatLng and time of reported location
    // Model requires permission ACCESS_FINE_LOCATION
    private Location mCurrentLocation;
    /**
     * Time of the last fix, formatted in the device locale by the location callback; it starts
     * empty and is only shown by updateLocationUI once a fix exists.
     */
    private String mLastUpdateTime;

    // State
    boolean metric;
    /**
     * Mirrors the GPS checkbox and also tells stopLocationUpdates whether updates were requested;
     * it is loaded from and saved to the application object on resume and pause.
     */
    boolean  GPS_enabled;
    /**
     * Set once the fine location permission is denied; after that a click on the GPS checkbox just
     * unchecks it instead of asking again.
     */
    boolean  GPS_denied;
    /**
     * Selected elevation band, 0 to 11 as an index into elevSelect, or -1 for none; the label
     * tables are read at elevValue + 1, so -1 picks the heading.
     */
    private int     elevValue;
    /**
     * Selected grid cell as yy + Krows * xx, or -1 for none; the location text is looked up with
     * getLoc(locValue + 1), so -1 asks for entry 0.
     */
    private int     locValue;
    /**
     * Selected week, 0 to 47 as an index into allWeeks, or -1; its month is weekValue / 4 and its
     * label is tMonArray[weekValue + 1].
     */
    private int     weekValue;

    /**
     * One-shot flag: it is set when GPS is switched on and cleared by the first fix that reaches
     * updateLocationUI, so only that fix moves the map selection; later fixes only refresh the
     * readout.
     */
    boolean         PutLocationOnMap=false;

    /**
     * Month whose week row is expanded, 0 to 11 or -1; it is not persisted but is rebuilt from
     * weekValue by setTimeOfYear.
     */
    private int monthValue = -1;

    /**
     * The month and week images currently highlighted, kept so that the next selection can undo
     * dimming, margin and border; each use reads them only while the matching value is not -1.
     */
    private ImageView lastMonthImage = null;
    private ImageView lastWeekImage = null;
    // time of year table
    private final String[] tMonArray = {
            "Observation Time: Not Specified",
            "January, 1st week",
            "January, 2nd week",
            "January, 3rd week",
            "January, last week",
            "February, 1st week",
            "February, 2nd week",
            "February, 3rd week",
            "February, last week",
            "March, 1st week",
            "March, 2nd week",
            "March, 3rd week",
            "March, last week",
            "April, 1st week",
            "April, 2nd week",
            "April, 3rd week",
            "April, last week",
            "May, 1st week",
            "May, 2nd week",
            "May, 3rd week",
            "May, last week",
            "June, 1st week",
            "June, 2nd week",
            "June, 3rd week",
            "June, last week",
            "July, 1st week",
            "July, 2nd week",
            "July, 3rd week",
            "July, last week",
            "August, 1st week",
            "August, 2nd week",
            "August, 3rd week",
            "August, last week",
            "September, 1st week",
            "September, 2nd week",
            "September, 3rd week",
            "September, last week",
            "October, 1st week",
            "October, 2nd week",
            "October, 3rd week",
            "October, last week",
            "November, 1st week",
            "November, 2nd week",
            "November, 3rd week",
            "November, last week",
            "December, 1st week",
            "December, 2nd week",
            "December, 3rd week",
            "December, last week"};
    /**
     * Month image ids indexed by monthValue; setTimeOfYear maps week indices 0 to 3 onto month00,
     * whose labels are the January ones.
     */
    private final int[] monthSelect = {R.id.month00, R.id.month01, R.id.month02, R.id.month03,
            R.id.month04, R.id.month05, R.id.month06, R.id.month07, R.id.month08,
            R.id.month09, R.id.month10, R.id.month11};
    /**
     * Ids of the twelve containers that hold each month's four week images; only the selected
     * month's container is made visible.
     */
    private final int[] weekSelect = {R.id.weeks00, R.id.weeks01, R.id.weeks02, R.id.weeks03,
            R.id.weeks04, R.id.weeks05, R.id.weeks06, R.id.weeks07, R.id.weeks08,
            R.id.weeks09, R.id.weeks10, R.id.weeks11};
    /**
     * Forty-eight week image ids, four per month, indexed by weekValue = 4 * month + week within
     * month; for example, index 13 is the second week of April.
     */
    private final int[] allWeeks = {R.id.week00, R.id.week01, R.id.week02, R.id.week03,
            R.id.week04, R.id.week05, R.id.week06, R.id.week07, R.id.week08,
            R.id.week09, R.id.week10, R.id.week11, R.id.week12, R.id.week13,
            R.id.week14, R.id.week15, R.id.week16, R.id.week17, R.id.week18,
            R.id.week19, R.id.week20, R.id.week21, R.id.week22, R.id.week23,
            R.id.week24, R.id.week25, R.id.week26, R.id.week27, R.id.week28,
            R.id.week29, R.id.week30, R.id.week31, R.id.week32, R.id.week33,
            R.id.week34, R.id.week35, R.id.week36, R.id.week37, R.id.week38,
            R.id.week39, R.id.week40, R.id.week41, R.id.week42, R.id.week43,
            R.id.week44, R.id.week45, R.id.week46, R.id.week47};

    /**
     * Elevation image that carries the black border; it only means something while elevValue is
     * not -1.
     */
    private ImageView lastElevImage = null;
    /**
     * Feet labels: entry 0 is the heading shown when no band is chosen, and entry i + 1 describes
     * band i, for twelve bands of 1,000 feet.
     */
    private final String[] tElevArray = {
            "Elevation: In feet",
            "Elevation: <b>0 to 999 feet</b>",
            "Elevation: <b>1,000 to 1,999 feet</b>",
            "Elevation: <b>2,000 to 2,999 feet</b>",
            "Elevation: <b>3,000 to 3,999 feet</b>",
            "Elevation: <b>4,000 to 4,999 feet</b>",
            "Elevation: <b>5,000 to 5,999 feet</b>",
            "Elevation: <b>6,000 to 6,999 feet</b>",
            "Elevation: <b>7,000 to 7,999 feet</b>",
            "Elevation: <b>8,000 to 8,999 feet</b>",
            "Elevation: <b>9,000 to 9,999 feet</b>",
            "Elevation: <b>10,000 to 10,999 feet</b>",
            "Elevation: <b>11,000 to 11,999 feet</b>"};
    /**
     * Metric labels with the same indexing as the feet table: entry 0 is the heading and entry i +
     * 1 is band i.
     */
    private final String[] tElevArrayM = {
            "Elevation: In meters",
            "Elevation: <b>0 to 333 meters</b>",
            "Elevation: <b>334 to 666 meters</b>",
            "Elevation: <b>667 to 999 meters</b>",
            "Elevation: <b>1,000 to 1,333 meters</b>",
            "Elevation: <b>1,334 to 1,666 meters</b>",
            "Elevation: <b>1,667 to 1,999 meters</b>",
            "Elevation: <b>2,000 to 2,333 meters</b>",
            "Elevation: <b>2,334 to 2,666 meters</b>",
            "Elevation: <b>2,667 to 2,999 meters</b>",
            "Elevation: <b>3,000 to 3,333 meters</b>",
            "Elevation: <b>3,334 to 3,666 meters</b>",
            "Elevation: <b>3,667 to 3,999 meters</b>"};
    /**
     * Elevation image ids indexed by elevValue; the item click handler reads the band number from
     * the last two characters of each id's name.
     */
    private final int[] elevSelect = {R.id.elev00, R.id.elev01, R.id.elev02, R.id.elev03, R.id.elev04,
            R.id.elev05, R.id.elev06, R.id.elev07, R.id.elev08, R.id.elev09,
            R.id.elev10, R.id.elev11};

    /**
     * Label table in use, chosen by setElevation; it stays null until onResume calls setElevation,
     * so every label lookup relies on that call having happened.
     */
    String[]  elevData;

    /**
     * Switches all twelve elevation images and the label table between metric and feet, then
     * rewrites the elevation label for the current band; callers keep the metric field in step
     * themselves.
     */
    public void setElevation(boolean metric){
        if(metric) { //metric
            elevData=tElevArrayM;
            ((ImageView) findViewById(R.id.elev00)).setImageResource(R.drawable.elev00m);
            ((ImageView) findViewById(R.id.elev01)).setImageResource(R.drawable.elev01m);
            ((ImageView) findViewById(R.id.elev02)).setImageResource(R.drawable.elev02m);
            ((ImageView) findViewById(R.id.elev03)).setImageResource(R.drawable.elev03m);
            ((ImageView) findViewById(R.id.elev04)).setImageResource(R.drawable.elev04m);
            ((ImageView) findViewById(R.id.elev05)).setImageResource(R.drawable.elev05m);
            ((ImageView) findViewById(R.id.elev06)).setImageResource(R.drawable.elev06m);
            ((ImageView) findViewById(R.id.elev07)).setImageResource(R.drawable.elev07m);
            ((ImageView) findViewById(R.id.elev08)).setImageResource(R.drawable.elev08m);
            ((ImageView) findViewById(R.id.elev09)).setImageResource(R.drawable.elev09m);
            ((ImageView) findViewById(R.id.elev10)).setImageResource(R.drawable.elev10m);
            ((ImageView) findViewById(R.id.elev11)).setImageResource(R.drawable.elev11m);
        } else { //English
            elevData=tElevArray;
            ((ImageView) findViewById(R.id.elev00)).setImageResource(R.drawable.elev00);
            ((ImageView) findViewById(R.id.elev01)).setImageResource(R.drawable.elev01);
            ((ImageView) findViewById(R.id.elev02)).setImageResource(R.drawable.elev02);
            ((ImageView) findViewById(R.id.elev03)).setImageResource(R.drawable.elev03);
            ((ImageView) findViewById(R.id.elev04)).setImageResource(R.drawable.elev04);
            ((ImageView) findViewById(R.id.elev05)).setImageResource(R.drawable.elev05);
            ((ImageView) findViewById(R.id.elev06)).setImageResource(R.drawable.elev06);
            ((ImageView) findViewById(R.id.elev07)).setImageResource(R.drawable.elev07);
            ((ImageView) findViewById(R.id.elev08)).setImageResource(R.drawable.elev08);
            ((ImageView) findViewById(R.id.elev09)).setImageResource(R.drawable.elev09);
            ((ImageView) findViewById(R.id.elev10)).setImageResource(R.drawable.elev10);
            ((ImageView) findViewById(R.id.elev11)).setImageResource(R.drawable.elev11);
        }
        // elevValue + 1 maps -1 to the heading; for example, band 5 in feet reads entry 6, "5,000
        // to 5,999 feet".
        String elevInfo = elevData[elevValue + 1];
        ((TextView) findViewById(R.id.elev)).setText(Html.fromHtml(elevInfo));
    }

    /**
     * GmapX and GmapY hold the last selected point in map view pixels, -1 when there is none; the
     * other four hold the top-left corner and size of its grid cell. All six are passed to the map
     * view for drawing and saved in the application object across pauses.
     */
    Float GmapX=(float)-1.0,GmapY=(float)-1.0, Gfx=(float)0.0, Gfy=(float)0.0, Gfw=(float)0.0, Gfh=(float)0.0;

    // set up views, location services and listeners
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("iii","TimePlace onCreate");
        setContentView(R.layout.time_place);
        context = getApplicationContext();

        mLatitudeTextView      = (TextView) findViewById(R.id.latitude_textview);
        mLongitudeTextView     = (TextView) findViewById(R.id.longitude_textview);
        mElevationTextView     = (TextView) findViewById(R.id.elevation_textview);
        mLastUpdateTimeTextView = (TextView) findViewById(R.id.update_textview);

        mLastUpdateTime = "";

        // Restores the last fix and its time after recreation; GPS_enabled is still false here
        // because onResume loads it later, so the readout fills in only once updates run.
        updateValuesFromBundle(savedInstanceState);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        createLocationCallback(); // only relevant when GPS enabled
        createLocationRequest();
        // Needs mLocationRequest, so it must follow createLocationRequest; the settings check in
        // startLocationUpdates uses the request it builds.
        buildLocationSettingsRequest();

        // Map taps are handled by the touch listener below, not by itemClicked.
        touchListener((MapView) findViewById(R.id.map00));
        // long press on home opens the test page
        ((ImageView) findViewById(R.id.hom00)).setOnLongClickListener(view -> {
            // Opens the web page screen on the test page; the page name and the file are passed as
            // intent extras.
            Intent intent = new Intent(this, DisplayWebpageActivity.class);
            intent.putExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME","Test");
            intent.putExtra("com.eldelix.wyomingwildflowers.URI", "test.html");
            startActivity(intent);

            // Returning true marks the long press as handled, so no click follows it.
            return true;
        });
    } // end onCreate

    /**
     * Radio button handler: it swaps images and labels to metric first, then sets the flag that
     * updateLocationUI reads to print the live elevation in meters.
     */
    public void selectMetric(View view) {
        Log.d("tag","Setting Metric Units");
        setElevation(true);
        metric=true;
        updateLocationUI();
    }

    /**
     * Same as selectMetric but for feet; the selected band index does not change, only how it is
     * labelled.
     */
    public void selectEnglish(View view) {
        Log.d("tag","Setting English Units");
        setElevation(false);
        metric=false;
        updateLocationUI();
    }

    /**
     * Turns a finger lift on the map into a grid cell. The touch point is scaled to Kcols columns
     * and Krows rows and clamped, and the cell becomes locValue, whose elevation band is fetched
     * from the application object and highlighted.
     */
    private void touchListener(View my) {
        my.setOnTouchListener((v, event) -> {
            // Call v.performClick to propagate the Click event to all touch event listeners.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // User release a pointer.
                v.performClick();

                GmapX=event.getX();
                GmapY=event.getY();
                int width =  v.getWidth();
                int height = v.getHeight();
                // Example: width 600, Kcols 6 and x 250 give 250 / 600 * 6 = 2.5, truncated to
                // column 2. The clamps catch lifts outside the view, where x can be negative or at
                // least the width.
                int xx = (int) (GmapX / width * Kcols);
                if (xx < 0) xx = 0;
                if (xx >= Kcols) xx = Kcols-1;
                int yy = (int) (GmapY / height * Krows);
                if (yy < 0) yy = 0;
                if (yy >= Krows) yy = Krows-1;
                // Cell top-left and size in pixels: with the numbers above, Gfx = 2 * 100 = 200
                // and Gfw = 100.
                Gfx=xx * (float)width / (float)Kcols;
                Gfy=yy * (float)height / (float)Krows;
                Gfw=(float)width / (float)Kcols;
                Gfh=(float)height / (float)Krows;
                //estimate lat, lon
                GPS_lat = delta_lat*(double)Krows/(double)height*(double)GmapY +
                        upper_left_lat;
                // Linear pixel-to-degree mapping anchored at upper_left_lat and upper_left_lon for
                // pixel 0; it is the inverse of the degree-to-pixel formula in coordinatesToMap.
                GPS_lon = delta_lon*(double)Kcols/(double)width*(double)GmapX +
                        upper_left_lon;
                // have new location
                // calculate location given xx, yy; Krows, Kcols - not touch coordinates
                locValue= yy + Krows * xx;
                Log.d("iiiloc","483 set locValue="+locValue);

                // draw location on map
                MapView mv = ((MapView) findViewById(R.id.map00));
                // Passes the exact point and the cell rectangle to the map view; invalidate makes
                // the view redraw.
                mv.setXY(GmapX,GmapY,Gfx,Gfy,Gfw,Gfh);
                mv.invalidate();
                // get elevation for this image
                // remove old border
                if (elevValue != -1) {
                    lastElevImage.setBackgroundResource(R.drawable.image_border);
                    Log.d("iiiele","498 background clear elevValue="+elevValue);
                }
                // The cell's band comes from the application object and is used directly as an
                // index into elevSelect, so it has to be 0 to 11.
                elevValue = ((MyApplication) this.getApplication()).getElev(locValue);
                // turn on new border
                lastElevImage = (ImageView) findViewById(elevSelect[elevValue]);
                lastElevImage.setBackgroundResource(R.drawable.image_black_border);
                Log.d("iiiele","505 background set elevValue="+elevValue);
                // The location table is one-indexed, so cell 13 reads entry 14.
                String locString = ((MyApplication) this.getApplication()).getLoc(locValue+1);
                String locInfo = "Location: " + locString;
                ((TextView) findViewById(R.id.location)).setText(Html.fromHtml(locInfo));

                String elevInfo = elevData[elevValue + 1];
                ((TextView) findViewById(R.id.elev)).setText(Html.fromHtml(elevInfo));

            }
            // Every touch is consumed, including the down and move events that do nothing here.
            return true;
        });
    }

    // onClick: Clicked on some part of this screen.
    // Clicked on home to clear the selections
    // Clicked an elevation range
    // Clicked on a month and week
    public void itemClicked(View v) {
        // The clicked view's id name, such as elev05, month03, week13 or hom00. Every view wired
        // to this handler needs a name that ends in two digits, or parseInt throws.
        String itemName = getResources().getResourceEntryName(v.getId());
        // the last two characters are the index, the first three the kind of item
        int index=Integer.parseInt(itemName.substring(itemName.length()-2));
        switch(itemName.substring(0,3)) {
            case "ele":
                //Elevation
                // remove old border
                if (elevValue != -1) {
                    lastElevImage.setBackgroundResource(R.drawable.image_border);
                    Log.d("iiiele","591 background clear elevValue="+elevValue);
                }
                // Tapping the selected band again clears it: with elevValue 5, elev05 gives -1 and
                // elev07 gives 7.
                if(elevValue != index) {
                    elevValue = index;
                    lastElevImage = (ImageView) v;
                } else {
                    elevValue = -1;
                }
                if (elevValue != -1) {
                    // turn on border
                    lastElevImage.setBackgroundResource(R.drawable.image_black_border);
                    Log.d("iiiele","601 background set elevValue="+elevValue);
                }
                break;
            case "mon":
                // Collapses the previously open month: it is dimmed to half alpha, its indent is
                // dropped, its week row is hidden and any chosen week is cleared, since a week
                // belongs to one month.
                if (monthValue != -1) {
                    // hide and shrink all weeks; remove border if selected
                    lastMonthImage.setImageAlpha(128);
                    ((ViewGroup.MarginLayoutParams) lastMonthImage.getLayoutParams()).setMargins(0, 6, 0, 0);
                    findViewById(weekSelect[monthValue]).setVisibility(View.GONE);
                    if (weekValue != -1) {
                        lastWeekImage.setBackgroundResource(R.drawable.image_border);
                        weekValue = -1;
                    }
                }
                // Same toggle rule as for elevation: tapping the open month closes it.
                if(monthValue != index) {
                    monthValue = index;
                    lastMonthImage = (ImageView) v;
                } else {
                    monthValue = -1;
                }
                if (monthValue != -1) {
                    // show and expand all weeks in this month
                    findViewById(weekSelect[monthValue]).setVisibility(View.VISIBLE);
                    lastMonthImage.setImageAlpha(255);
                    ((ViewGroup.MarginLayoutParams) lastMonthImage.getLayoutParams()).setMargins(30, 6, 0, 0);
                    // Opening a month preselects its first week: month 2 gives weekValue 8, whose
                    // label is tMonArray[9], "March, 1st week".
                    weekValue =  monthValue*4;
                    lastWeekImage=(ImageView) findViewById(allWeeks[weekValue]);
                    lastWeekImage.setBackgroundResource(R.drawable.image_black_border);
                }
                break;
            // The index is the week's position among all 48, so week13 gives weekValue 13 and the
            // label "April, 2nd week"; monthValue is left unchanged.
            case "wee":
                // remove old border
                if (weekValue != -1) {
                    lastWeekImage.setBackgroundResource(R.drawable.image_border);
                }
                if(weekValue != index) {
                    weekValue = index;
                    lastWeekImage = (ImageView) v;
                } else {
                    weekValue = -1;
                }
                if (weekValue != -1) {
                    // turn on border
                    lastWeekImage.setBackgroundResource(R.drawable.image_black_border);
                }
                break;
            case "hom":
                // erase everything; after five presses go to the centre of the map regions in map/map.txt
                // vibrate
                Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // A 15 ms vibration gives feedback; the reset then clears location, crosshair,
                // elevation, month and week.
                v1.vibrate(15);
                locValue=-1;
                Log.d("iiiloc","613 set locValue="+locValue);
                // remove crosshairs
                MapView mv = ((MapView) findViewById(R.id.map00));
                // The -1 coordinates and the zero-sized cell match the reset values given to GmapX
                // and the other fields below.
                mv.setXY(-1f,-1f,0f,0f,0f,0f);
                GPS_lat=0d;
                GPS_lon=0d;

                GmapX=(float)-1.0;
                GmapY=(float)-1.0;
                Gfx=(float)0.0;
                Gfy=(float)0.0;
                Gfw=(float)0.0;
                Gfh=(float)0.0;
                mv.invalidate();
                // remove elevation
                if (elevValue != -1) {
                    lastElevImage.setBackgroundResource(R.drawable.image_border);
                    Log.d("iiiele","637 background clear elevValue="+elevValue);
                    elevValue=-1;
                }
                // remove months and weeks
                if (monthValue != -1) {
                    // hide and shrink all weeks; remove border if selected
                    lastMonthImage.setImageAlpha(128);
                    ((ViewGroup.MarginLayoutParams) lastMonthImage.getLayoutParams()).setMargins(0, 6, 0, 0);
                    findViewById(weekSelect[monthValue]).setVisibility(View.GONE);
                }
                // clear date and time
                monthValue=-1;
                if (weekValue != -1) {
                    lastWeekImage.setBackgroundResource(R.drawable.image_border);
                }
                weekValue=-1;

                // the fifth and later presses step through the map regions
                ++resetCount;
                // Presses one to four since the last onResume only clear. The fifth gives mapIndex
                // 0, the first region, the sixth gives region 1, and so on.
                int mapIndex = resetCount - 5;
                if (mapIndex < 0 ) break;

                String resourceID="map/map.txt";

                AssetManager assetManager = context.getAssets();
                String  str=null;

                try {
                    InputStream ims = assetManager.open(resourceID);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ims, StandardCharsets.UTF_8));
                    List<String> tempStrings = new ArrayList<>();
                    // The first line of the asset is a comment and is skipped; every later line is
                    // kept, blank ones included, so region blocks must keep their four-line
                    // spacing.
                    str=reader.readLine(); // skip "# comment line"
                    str=reader.readLine();
                    while(str != null) {
                        tempStrings.add(str);
                        str=reader.readLine();
                    }
                    reader.close();
                    // each region has 4 lines; 3 are read:
                    //       line1 cols rows
                    //       coefficent line: line2 a b c
                    //       coefficent line: line3 d e f
                    int k = mapIndex*4;
                    // Past the last region, this break leaves the switch with everything already
                    // cleared, so further presses only clear.
                    if(tempStrings.size() <= k+2) break;

                    String line1 = tempStrings.get(k+0);
                    String line2 = tempStrings.get(k+1);
                    String line3 = tempStrings.get(k+2);
                    line1              = line1.trim();
                    line2              = line2.trim();
                    line3              = line3.trim();

                    Log.d("iiires","695 line1="+line1);
                    Log.d("iiires","695 line2="+line2);
                    Log.d("iiires","695 line3="+line3);

                    // Fields are split on single spaces, so the asset must have exactly one space
                    // between values. An empty token makes parseInt or parseDouble throw
                    // NumberFormatException, which the IOException handler below does not catch.
                    String[] sline1 = line1.split(" ");
                    int        cols = Integer.parseInt(sline1[0].trim());
                    int        rows = Integer.parseInt(sline1[1].trim());

                    // line2 a b c
                    String[] sline2 = line2.split(" ");

                    //coefficents:
                    double a=Double.parseDouble(sline2[0]);
                    double b=Double.parseDouble(sline2[1]);
                    double c=Double.parseDouble(sline2[2]);

                    // line3 d e f
                    String[] sline3 = line3.split(" ");

                    //coefficents:
                    double d=Double.parseDouble(sline3[0]);
                    double e=Double.parseDouble(sline3[1]);
                    double f=Double.parseDouble(sline3[2]);

                    // solve both coefficient lines for the centre of the region
                    double colC = c - (double)cols/2.0;
                    // These two lines solve a*lon + b*lat + c = cols/2 together with d*lat + e*lon
                    // + f = rows/2. Lon is taken from the first equation and substituted into the
                    // second; when e*b equals d*a the denominator is zero.
                    double northLatitude = ((f - (double)rows/2.0)*a - e*colC)/(e*b - d*a);
                    double eastLongitude = -(b*northLatitude + colC)/a;
                    GPS_lat = northLatitude;
                    GPS_lon = eastLongitude;
                    // Puts the centre on the map as a GPS fix would, asking for band 0;
                    // coordinatesToMap clamps it into minElev to maxElev and also selects the
                    // current week.
                    coordinatesToMap(0);
                } catch (IOException ex) {
                    // A missing or unreadable asset is only logged; the selections stay cleared.
                    Log.w("File", "Error " + resourceID + " ", ex);
                }

                break;
            // Names with any other prefix change nothing and only refresh the labels below.
            default:
                break;
        }

        // update the display selection data
        String monInfo = tMonArray[weekValue+1];
        ((TextView) findViewById(R.id.month)).setText(Html.fromHtml(monInfo));
        // After any click, the week, location and elevation labels are all rewritten; each table
        // is read at value + 1, so -1 shows its heading.
        String locString = ((MyApplication) this.getApplication()).getLoc(locValue+1);
        String locInfo = "Location: " + locString;
        ((TextView) findViewById(R.id.location)).setText(Html.fromHtml(locInfo));
        String elevInfo = elevData[elevValue + 1];
        ((TextView) findViewById(R.id.elev)).setText(Html.fromHtml(""+elevInfo));
    }

    /**
     * Grid size and map geometry loaded in onResume; both the touch handler and coordinatesToMap
     * divide by them, so they must be set before the map is used.
     */
    int         Kcols, Krows;
    double  upper_left_lat, upper_left_lon, delta_lat, delta_lon;
    /**
     * GPS_lat and GPS_lon are the selected point in degrees, taken from a touch, a region centre
     * or a fix. The live pair is the last fix shown in the readout and is zeroed when GPS is
     * switched off.
     */
    double  GPS_lat, GPS_lon, GPS_lat_live, GPS_lon_live;

    /**
     * Home presses since the last onResume.
     */
    int     resetCount=0;
    /**
     * Range of elevation band indices shown on this screen; coordinatesToMap clamps computed bands
     * into it.
     */
    int     minElev,maxElev;

    /**
     * GPS checkbox handler. After a denial the box is forced back off. Otherwise, checking it
     * requests permission and starts updates if the permission is already granted. Unchecking it
     * removes the callback and restores the placeholder labels.
     */
    public void onGPSClicked(View v) {
        if(GPS_denied) {  // GPS permission denied, don't ask again
            ((CheckBox) findViewById(R.id.checkbox_GPS)).setChecked(false);
        } else {         // now or previously enabled
            GPS_enabled = ((CheckBox) v).isChecked();
            if (GPS_enabled) {
                requestPermissions();
                // Makes the next fix move the map selection, as handled in updateLocationUI.
                PutLocationOnMap = true;
                // Without the permission, updates start from onRequestPermissionsResult.
                if (checkPermissions()) startLocationUpdates();
            } else {
                // GPS_enabled is already false here, so the callback is removed directly.
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                mLatitudeTextView.setText("Latitude");
                mLongitudeTextView.setText("Longitude");
                mElevationTextView.setText("Elevation");
                mLastUpdateTimeTextView.setText("Update Time");
                GPS_lat_live=0.0;
                GPS_lon_live=0.0;
            }
        }
    }

    /**
     * Updates fields based on data stored in the bundle.
     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Null on first creation, so nothing is restored then.
        if (savedInstanceState != null) {
            // Update the value of mCurrentLocation from the Bundle and update the
            // UI to show the correct latitude and longitude.
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                // Set the value of the mCurrentLocation
                mCurrentLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            }
            if (savedInstanceState.keySet().contains(KEY_LAST_UPDATED_TIME_STRING)) {
                // Set the value of mLastUpdateTime
                mLastUpdateTime = savedInstanceState.getString(KEY_LAST_UPDATED_TIME_STRING);
            }
            updateLocationUI();
        }
    }

    /**
     * Sets up the location request: 10 second update interval, 5 second fastest
     * interval and high accuracy.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Creates a callback for receiving location events.
     */
    private void createLocationCallback() {
        // Each delivery keeps the batch's most recent fix, stamps the time and refreshes the
        // readout. It runs on the looper passed in startLocationUpdates, which is the main one,
        // because every caller runs on the UI thread.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                mCurrentLocation = locationResult.getLastLocation();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                updateLocationUI();
            }
        };
    }

    /**
     * Uses a {@link LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Handles the result of the location settings dialog
     *      REQUEST_CHECK_SETTINGS
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings dialog is handled here. onResume runs after this result is delivered
        // and restarts the check and the updates according to the saved flag, so RESULT_OK needs
        // no further step.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        // A declined dialog turns GPS off, in the application object too,
                        // because onPause saved it before the dialog and onResume reloads it.
                        GPS_enabled = false;
                        ((MyApplication) this.getApplication()).setGPSenabled(false);
                        break;
                }
                break;
        }
    }

    /**
     * Checks the location settings and requests location updates from the FusedLocationApi.
     */
    private void startLocationUpdates() {
        // Placeholder readout, spread over the three fields, until the first fix arrives.
        mLatitudeTextView.setText("GPS");
        mLongitudeTextView.setText("not");
        mElevationTextView.setText("Responding");
        mLastUpdateTimeTextView.setText("");
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, response -> {
                    Log.i(TAG, "All location settings are satisfied.");

                    // Every caller has already checked the fine location permission, which
                    // requestLocationUpdates needs.
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                            mLocationCallback, Looper.myLooper());

                    updateLocationUI();
                }).addOnFailureListener(this, e -> {
                    // Settings failures arrive as ApiException. A resolvable one shows a system
                    // dialog whose answer comes back in onActivityResult.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                    "location settings ");
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(TimePlace.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i(TAG, "PendingIntent unable to execute request.");
                            }
                            break;
                        // The settings cannot be changed from here: GPS is turned off in this
                        // field only, and onPause later stores that value.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be " +
                                    "fixed here. Fix in Settings.";
                            Log.e(TAG, errorMessage);
                            Toast.makeText(TimePlace.this, errorMessage, Toast.LENGTH_LONG).show();
                            GPS_enabled = false;
                    }
                    // Other status codes fall through to a readout refresh, which does nothing
                    // without a fix.
                    updateLocationUI();
                });
    }

    /**
     * Refreshes the readout only when a fix exists and GPS is on. It shows latitude and longitude
     * to four decimals and the altitude in meters or feet; for example, 2000 m shows as 6562 ft.
     */
    private void updateLocationUI() {
        if (mCurrentLocation != null && GPS_enabled) {
            double altitude=mCurrentLocation.getAltitude();
            GPS_lat_live=mCurrentLocation.getLatitude();
            GPS_lon_live=mCurrentLocation.getLongitude();
            mLatitudeTextView.setText(String.format(Locale.ENGLISH, "%s: %5.4f", "Lat",
                    GPS_lat_live));
            mLongitudeTextView.setText(String.format(Locale.ENGLISH, "%s: %5.4f", "Lon",
                    GPS_lon_live));
            if(metric) {
                mElevationTextView.setText(String.format(Locale.ENGLISH, "%s: %5.0f m",
                        "Elevation",
                        altitude));
            } else {
                mElevationTextView.setText(String.format(Locale.ENGLISH, "%s: %5.0f ft",
                        "Elevation",
                        altitude*3.28084));
            }
            mLastUpdateTimeTextView.setText(String.format(Locale.ENGLISH, "%s: %s", "Time",
                    mLastUpdateTime));
            // On the first fix after enabling, this copies the fix into the selected point and
            // places it on the grid. The band is (int)(feet / 1000), whatever the units mode: 2000
            // m is 6561.68 ft, which gives band 6, "6,000 to 6,999 feet".
            if(PutLocationOnMap){
                PutLocationOnMap=false;
                GPS_lat = GPS_lat_live;
                GPS_lon = GPS_lon_live;
                coordinatesToMap((int)(altitude*3.28084/1000.0));
            }
        }
    }

    /**
     * Converts GPS_lat and GPS_lon to map pixels and a grid cell, and draws the point when it lies
     * inside the grid. It then sets the elevation band from elevV, clamped to minElev and maxElev,
     * selects the current week, and writes elevation, location and week to the application object.
     */
    void coordinatesToMap(int elevV) {
        // calculate location value
        MapView mv = ((MapView) findViewById(R.id.map00));
        int height = mv.getHeight();
        int width = mv.getWidth();
        // map coordinates of GPS_lat, GPS_lon
        float yf = (float) ((double) height * (GPS_lat - upper_left_lat) / (delta_lat) / (double) Krows);
        // Example: upper_left_lat 45, delta_lat -0.5, Krows 10, height 500 and latitude 43.5 give
        // yf = 500 * -1.5 / -0.5 / 10 = 150, so the row is 150 / 500 * 10 = 3.
        float xf = (float) ((double) width * (GPS_lon - upper_left_lon) / (delta_lon) / (double) Kcols);
        // grid cell
        int xx = (int) (xf / (float) width * Kcols);
        // The int cast truncates toward zero, so points less than one cell above or left of the
        // grid still land in row or column 0; only larger offsets set OOB.
        int yy = (int) (yf / (float) height * Krows);
        boolean OOB=false;
        if (yy >= Krows || yy < 0 || xx >= Kcols || xx < 0) OOB=true;
        Float cellX = xx * (float)width / (float)Kcols;
        Float cellY = yy * (float)height / (float)Krows;
        Float cellW = (float)width / (float)Kcols;
        Float cellH = (float)height / (float)Krows;
        // locValue is computed even when out of bounds and is then replaced by -1 below.
        locValue= yy + Krows * xx;
        Log.d("iiiloc","921 set locValue="+locValue);

        // draw location on map
        if (!OOB) {
            mv.setXY(xf, yf, cellX, cellY, cellW, cellH);
            mv.invalidate();
            GmapX = xf;
            GmapY = yf;
            Gfx = cellX;
            Gfy = cellY;
            Gfw = cellW;
            Gfh = cellH;
            String locString = ((MyApplication) this.getApplication()).getLoc(locValue+1);
            String locInfo = "Location: " + locString;
            ((TextView) findViewById(R.id.location)).setText(Html.fromHtml(locInfo));
        } else {  // GPS out of locale region
            String locInfo = "Location: Out Of Region";
            ((TextView) findViewById(R.id.location)).setText(Html.fromHtml(locInfo));
            locValue=-1;
            Log.d("iiiloc","953 set locValue="+locValue);
        }                    // end
        // change elevation background image to new location
        // remove current border
        if (elevValue != -1) {
            lastElevImage.setBackgroundResource(R.drawable.image_border);
            Log.d("iiiele","956 background clear elevValue="+elevValue);
        }
        // get elevation
        elevValue=elevV;
        // Clamp: a region centre passes 0, which becomes minElev whenever minElev is higher.
        if(elevValue < minElev) elevValue=minElev;
        if(elevValue > maxElev) elevValue=maxElev;
        lastElevImage = (ImageView) findViewById(elevSelect[elevValue]);
        lastElevImage.setBackgroundResource(R.drawable.image_black_border);
        Log.d("iiiele","966 background set elevValue="+elevValue);

        // hide current weeks if exists.
        if (monthValue != -1) {
            lastMonthImage.setImageAlpha(128);
            ((ViewGroup.MarginLayoutParams) lastMonthImage.getLayoutParams()).setMargins(0, 6, 0, 0);
            findViewById(weekSelect[monthValue]).setVisibility(View.GONE);
            if (weekValue != -1) {
                lastWeekImage.setBackgroundResource(R.drawable.image_border);
                weekValue = -1;
            }
        }
        // get the current week of the year
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int thisMonth = calendar.get(Calendar.MONTH);  // is 0 to 11
        // Splits the month into four parts with 7.5-day steps: days 1 to 8 give 0, 9 to 15 give 1,
        // 16 to 23 give 2, and 24 onwards give 3. Day 31 gives 4 and is capped.
        int week = (int) ( (float)(day - 1) / 7.50f);
        if( week > 3) week = 3;  // short weeks
        // Example: March 20 gives 19 / 7.5 = 2.53, so week 2, and 4 * 2 + 2 = 10, shown as "March,
        // 3rd week".
        weekValue = 4 * thisMonth + week;
        //
        setTimeOfYear(weekValue);

        // store the selections in the application object
        ((MyApplication) this.getApplication()).setElevValue(elevValue);
        ((MyApplication) this.getApplication()).setLastElevImage(lastElevImage);
        ((MyApplication) this.getApplication()).setLocValue(locValue);
        ((MyApplication) this.getApplication()).setWeekValue(weekValue);

    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    private void stopLocationUpdates() {
        // GPS_enabled also serves as the flag that updates were requested. It is cleared only once
        // removal completes, unless the screen has resumed and restarted updates by then.
        if (!GPS_enabled) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.");
            return;
        }
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, task -> {
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) GPS_enabled = false;
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything the screen shows is reloaded from the application object on each resume, so a
        // recreated activity, or a return from another screen, starts from the last saved
        // selections.
        minElev = ((MyApplication) this.getApplication()).getminElev();
        maxElev = ((MyApplication) this.getApplication()).getmaxElev();
        metric = ((MyApplication) this.getApplication()).getMETRIC();
        GPS_enabled = ((MyApplication) this.getApplication()).getGPSenabled();
        GPS_denied = ((MyApplication) this.getApplication()).getGPSdenied();
        elevValue = ((MyApplication) this.getApplication()).getElevValue();
        lastElevImage = ((MyApplication) this.getApplication()).getLastElevImage();
        locValue = ((MyApplication) this.getApplication()).getLocValue();
        weekValue = ((MyApplication) this.getApplication()).getWeekValue();
        GPS_lat = ((MyApplication) this.getApplication()).getGPSLAT();
        GPS_lon = ((MyApplication) this.getApplication()).getGPSLON();
        GPS_lat_live = ((MyApplication) this.getApplication()).getGPSLATlive();
        GPS_lon_live = ((MyApplication) this.getApplication()).getGPSLONlive();
        Kcols = ((MyApplication) this.getApplication()).getcols();
        Krows = ((MyApplication) this.getApplication()).getrows();
        upper_left_lat = ((MyApplication) this.getApplication()).getupper_left_lat();
        upper_left_lon = ((MyApplication) this.getApplication()).getupper_left_lon();
        delta_lat = ((MyApplication) this.getApplication()).getdelta_lat();
        delta_lon = ((MyApplication) this.getApplication()).getdelta_lon();
        GmapX = ((MyApplication) this.getApplication()).getGmapX();
        GmapY = ((MyApplication) this.getApplication()).getGmapY();
        Gfx = ((MyApplication) this.getApplication()).getGfx();
        Gfy = ((MyApplication) this.getApplication()).getGfy();
        Gfw = ((MyApplication) this.getApplication()).getGfw();
        Gfh = ((MyApplication) this.getApplication()).getGfh();

        // Must follow the elevValue load above, because setElevation reads the label for the
        // current band.
        setElevation(metric);
        // units
        RadioButton rb;
        if(metric) {
            rb = (RadioButton) findViewById(R.id.selectMetric);
        } else {
            rb = (RadioButton) findViewById(R.id.selectEnglish);
        }
        rb.setChecked(true);

        // elevations
        for(int i=0; i<=11; i++) {
            // Bands outside minElev to maxElev are hidden, so their images cannot be tapped.
            if(i < minElev || i > maxElev) {
                findViewById(elevSelect[i]).setVisibility(View.GONE);
            }
        }
        if(elevValue != -1) {
            // Fetches the image for the saved band from this layout instead of using the stored
            // view, then gives it the border.
            lastElevImage = (ImageView) findViewById(elevSelect[elevValue]);
            lastElevImage.setBackgroundResource(R.drawable.image_black_border);
            Log.d("iiiele","1071 background set elevValue="+elevValue);
        }

        mLatitudeTextView.setText("Latitude");
        mLongitudeTextView.setText("Longitude");
        mElevationTextView.setText("Elevation");
        mLastUpdateTimeTextView.setText("Update Time");
        // Updates restart only if GPS was on and the permission is still held. Otherwise any
        // request is removed and the flag is cleared, and the checkbox below shows the outcome.
        if (GPS_enabled && checkPermissions()) {
            startLocationUpdates();
            updateLocationUI();
        } else {
            stopLocationUpdates();
            GPS_enabled = false;
        }
        ((CheckBox) findViewById(R.id.checkbox_GPS)).setChecked(GPS_enabled);
        // Rebuilds monthValue and the month and week highlights from the saved week.
        setTimeOfYear(weekValue);
        String locString = ((MyApplication) this.getApplication()).getLoc(locValue+1);
        String locInfo = "Location: " + locString;
        ((TextView) findViewById(R.id.location)).setText(Html.fromHtml(locInfo));
        MapView mv = ((MapView) findViewById(R.id.map00));
        // Restores the drawn point and cell from the saved values.
        mv.setXY(GmapX, GmapY, Gfx, Gfy, Gfw, Gfh);
        // Restarts the home press count, so region stepping needs five presses within one visit.
        resetCount=0;

        Log.d("iii","TimePlace onResume");
    }

    // calculates the monthValue from weekValue and sets up images
    // 1-index table so all indices start at 1 (locations, elevations and times)
    void setTimeOfYear(int wv){
        // turn off and shrink all weeks and months
        for (int i : monthSelect) {
            ((ImageView) findViewById(i)).setImageAlpha(128);
        }
        // show and expand this week and month
        if (weekValue != -1) {
            // The guard reads the weekValue field, not wv; lastWeekImage is the view that was
            // highlighted before this call.
            if(lastWeekImage != null) {
                // remove current border
                lastWeekImage.setBackgroundResource(R.drawable.image_border);
            }
        }
        // -1 means no time is chosen: nothing is highlighted and the label shows the default
        // entry.
        if (wv == -1) {
            monthValue = -1;
            lastMonthImage = null;
            lastWeekImage = null;
        } else {
            // Example: wv 10 gives month 2, the border on allWeeks[10] and the label
            // tMonArray[11], "March, 3rd week".
            monthValue = wv / 4;
            lastMonthImage = (ImageView) findViewById(monthSelect[monthValue]);
            lastWeekImage = (ImageView) findViewById(allWeeks[wv]);
            findViewById(weekSelect[monthValue]).setVisibility(View.VISIBLE);
            lastMonthImage.setImageAlpha(255);
            ((ViewGroup.MarginLayoutParams) lastMonthImage.getLayoutParams()).setMargins(30, 6, 0, 0);
            lastWeekImage.setBackgroundResource(R.drawable.image_black_border);
        }
        // set display text
        String monInfo = tMonArray[wv+1];
        ((TextView) findViewById(R.id.month)).setText(Html.fromHtml(monInfo));
    }

    @Override
    protected void onPause() {
        // Writes every selection and the live fix back to the application object for onResume to
        // reload; the grid geometry and the elevation range are only read, never written here.
        super.onPause();
        // store the selections in the application object
        ((MyApplication) this.getApplication()).setMETRIC(metric);
        ((MyApplication) this.getApplication()).setGPSenabled(GPS_enabled);
        ((MyApplication) this.getApplication()).setGPSdenied(GPS_denied);
        ((MyApplication) this.getApplication()).setElevValue(elevValue);
        ((MyApplication) this.getApplication()).setLastElevImage(lastElevImage);
        ((MyApplication) this.getApplication()).setLocValue(locValue);
        ((MyApplication) this.getApplication()).setWeekValue(weekValue);
        ((MyApplication) this.getApplication()).setGPSLAT(GPS_lat);
        ((MyApplication) this.getApplication()).setGPSLON(GPS_lon);
        ((MyApplication) this.getApplication()).setGPSLATlive(GPS_lat_live);
        ((MyApplication) this.getApplication()).setGPSLONlive(GPS_lon_live);
        ((MyApplication) this.getApplication()).setGmapX(GmapX);
        ((MyApplication) this.getApplication()).setGmapY(GmapY);
        ((MyApplication) this.getApplication()).setGfx(Gfx);
        ((MyApplication) this.getApplication()).setGfy(Gfy);
        ((MyApplication) this.getApplication()).setGfw(Gfw);
        ((MyApplication) this.getApplication()).setGfh(Gfh);

        // Runs after GPS_enabled has been saved, so the user's choice survives even though removal
        // may later clear the field.
        stopLocationUpdates();
        Log.d("iii","TimePlace onPause");
    }

    //Stores activity data in the Bundle.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The fix may be null before any update; it and the time string come back through
        // updateValuesFromBundle.
        savedInstanceState.putParcelable(KEY_LOCATION, mCurrentLocation);
        savedInstanceState.putString(KEY_LAST_UPDATED_TIME_STRING, mLastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shows a {@link Snackbar} using {@code text}.
     * @param mainTextStringId The id for the string resource for the Snackbar text.
     * @param actionStringId The text of the action item.
     * @param listener The listener associated with the Snackbar action.
     */
    private void showSnackbar( final int mainTextStringId, final int actionStringId,
                               View.OnClickListener listener) {
        // The indefinite length keeps the message on screen until the user taps the action or
        // dismisses it.
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE).setAction(getString(actionStringId), listener).show();
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only fine location is checked, because it is the permission that the updates and the
        // request below use.
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the fine location permission,
     *      showing a Snackbar with explanation when a rationale is needed
     */
    private void requestPermissions() {
        // True after an earlier denial without "don't ask again"; in that case the request waits
        // for the Snackbar's OK.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale, android.R.string.ok,
                    view -> // Request permission
                            ActivityCompat.requestPermissions(TimePlace.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE));
        } else {
            Log.i(TAG, "Requesting permission");
            ActivityCompat.requestPermissions(TimePlace.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionResult");

        // Only this screen's request code is handled. A grant starts updates only if the checkbox
        // is still on. A denial sets GPS_denied without clearing GPS_enabled; the next onResume
        // turns it off because checkPermissions fails.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                if (GPS_enabled) {
                    Log.i(TAG, "Permission granted, updates requested, starting location updates");
                    startLocationUpdates();
                }
            } else {
                // Permission denied.
                GPS_denied = true;

                // Notify the user via a SnackBar with a shortcut to the app settings screen.
                showSnackbar(R.string.permission_denied_explanation, R.string.settings,
                        view -> {
                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            // Opens this app's system details page, where the permission can be
                            // granted by hand; the new-task flag starts that page in its own task.
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    BuildConfig.APPLICATION_ID, null);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        });
            }
        }
    }

    /**
     * These lifecycle overrides only log and change no state.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("iii","TimePlace onStart");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("iii","TimePlace onStop");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("iii","TimePlace onDestroy");
    }
}
