/*
 * Shows the plant catalogue as a searchable list and lets the user add species to a named plant
 * log, which is kept as a tab-separated file in app storage. At start the four catalogue assets
 * are read into parallel lists. processList then filters the rows listed by the application's
 * getWINNERS against the search words and refills searchResults, checking the active log file to
 * mark species already logged. Logging a species reloads the log into a sorted map, adds a dated
 * line with the latest GPS fix if there is one, and rewrites the whole file. Location updates
 * start in onResume when the application's GPS flag is set and are removed in onPause, which also
 * hands the coordinates and flag back to the application.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the catalogue tables, the filtered rows and the in-memory log as instance state, shared by
 * the list callbacks, the menus and the location callback.
 */
public class ThumbScroller extends AppCompatActivity {
/**
 * Application context, assigned in onCreate before the first processList, because processList and
 * the log methods build file paths from its files directory.
 */
Context context;
    /**
     * Rows now shown. processList clears and refills this one list object in place, and the
     * adapter receives it once in onCreate, so the list is never reassigned.
     */
    private ArrayList<SearchResults> searchResults = new ArrayList<SearchResults>();
    private MyCustomBaseAdapter ourCBA;
    /**
     * Data rows of ss2.tsv, one tab-separated entry each. Columns 0 to 5 give the scientific name,
     * the common name, the value stored as author, a field shown in parentheses, the family and a
     * native-status code.
     */
    private ArrayList<String> ss2 = new ArrayList<String>();
    /**
     * Space-separated name words used for prefix search. processList uses the same index into this
     * list, ss2cn, ss2fn and ss2, so row i of each must describe the same plant.
     */
    private ArrayList<String> ss2sn = new ArrayList<String>();
    private ArrayList<String> ss2cn = new ArrayList<String>();
    private ArrayList<String> ss2fn = new ArrayList<String>();

    /**
     * Name of the active log. Its file is PlantList-<name>.tsv in the files directory, and the
     * name is reread from the application before each load or save.
     */
    private String selectedLog           = "";
    /**
     * Set before leaving for screens that may change the log or its entries, and cleared when a
     * row opens the species page. onResume rebuilds the list only while it is true.
     */
    private Boolean wentToPlantLists = false;
    /**
     * Used as a sorted set of whole log lines, each led by a lowercase sort key; the values are
     * always empty. Its iteration order is the order in which lines are written and the order
     * behind the index put_plant_list returns.
     */
    private Map<String, String> plantList = new TreeMap<String, String>();
    /**
     * Chooses whether the key prepended to each log line is the scientific name or the common
     * name.
     */
    private Boolean sortByScientificName = true;
    private static final String TAG = "TimePlace";
    /**
     * Bundle keys written by onSaveInstanceState and read by updateValuesFromBundle; both sides
     * must use the same strings.
     */
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";
    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Provides access to the Location Settings API.
     */
    private SettingsClient mSettingsClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;

    /**
     * Represents a geographical location.
     */
    private Location mCurrentLocation;

    /**
     * Tracks whether location updates are enabled.
     */
    boolean GPS_enabled;
    /**
     * Last fix in degrees. enterIntoLog treats a latitude of exactly 0 as no fix and then writes
     * no coordinates. These values are loaded from the application in onResume and written back in
     * onPause.
     */
    double GPS_lat_live, GPS_lon_live;

    /**
     * Time when the location was updated represented as a String.
     */
    private String mLastUpdateTime;
    /**
     * 10000 ms, so 10 s between requested updates; the fastest interval is half of that, 5000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Request code 1 is passed with the settings-resolution dialog. onRequestPermissionsResult
     * acts only on code 34.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thumb_scroller);
        // This must come before processList, which builds the log file path from
        // context.getFilesDir().
        context = getApplicationContext();

        // The catalogue lists must be filled before the first processList, which indexes into
        // them. An empty search string keeps every row listed by getWINNERS.
        get_ss2();
        processList("");

        ListView ourListView =  (ListView)(findViewById(R.id.list));

        // The adapter gets the searchResults list that processList fills. Later searches refill
        // that list and then call notifyDataSetChanged.
        ourCBA = new MyCustomBaseAdapter(this, searchResults); // "this" is a reference to our ThumbScroller
        ourListView.setAdapter(ourCBA);

        ourListView.setOnItemClickListener(
                (AdapterView<?> parent, View itemView, int position, long id) -> {
                    Log.d("tap-", "position is " + position);
                    // Clearing the flag stops onResume from rebuilding the list when the species
                    // page closes. The scientific name reaches that page through the application
                    // object, not through the intent.
                    wentToPlantLists = false;
                    String sname = searchResults.get(position).getSname();
                    ((MyApplication) this.getApplication()).settheSName(sname);
                    Log.d("tap-", "the SName is " + sname);
                    Intent myIntent = new Intent(ThumbScroller.this, DisplayWebpage2.class);
                    ThumbScroller.this.startActivity(myIntent);
                });

        EditText search = (EditText) findViewById(R.id.editText);
        TextWatcher filterTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String val = s.toString();
                // Code point 10 is a newline from the Enter key. The keyboard is toggled and the
                // text is reset without newlines, which fires this listener again with the cleaned
                // text, so filtering happens on that second call. Any other edit refilters on the
                // full text.
                if (val.length() > 0 && val.codePointAt(val.length()-1) == 10) {

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    EditText etv = (EditText) findViewById(R.id.editText);
                    etv.setText(val.replace("\n", ""));}
                else{
                    processList(s.toString());
                    ourCBA.notifyDataSetChanged();
                }
            }
        };
        search.addTextChangedListener(filterTextWatcher);

        // Read after the first processList, which fetches the selected log itself; this copy
        // supplies the context-menu label.
        selectedLog = ((MyApplication) getApplication()).getSelectedLog();
        sortByScientificName = ((MyApplication) getApplication()).getSortByScientificName();
        registerForContextMenu(ourListView);

        // Update values using data stored in the Bundle.
        mLastUpdateTime = "";
        // Values are restored only when their keys are present. On a fresh start the Bundle is
        // null, so mCurrentLocation stays null and mLastUpdateTime stays empty.
        updateValuesFromBundle(savedInstanceState);

        // Initialize the FusedLocationClient.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);


        // buildLocationSettingsRequest reads mLocationRequest, so createLocationRequest must run
        // before it.
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
    }


    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Update the value of mCurrentLocation from the Bundle.
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                mCurrentLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            }

            // Update the value of mLastUpdateTime from the Bundle.
            if (savedInstanceState.keySet().contains(KEY_LAST_UPDATED_TIME_STRING)) {
                mLastUpdateTime = savedInstanceState.getString(KEY_LAST_UPDATED_TIME_STRING);
            }
        }
    }


    /**
     * Sets up the location request with a 10 second interval, a 5 second fastest interval
     * and high accuracy priority.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them more slowly than requested. You may also receive updates faster
        // than requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates more frequently than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Creates a callback for receiving location events.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // The newest fix in the batch is taken. updateLocationUI copies it into the
                // coordinates that enterIntoLog writes, and the time string is kept only for
                // onSaveInstanceState.
                mCurrentLocation = locationResult.getLastLocation();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                updateLocationUI();
            }
        };
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */

    private void startLocationUpdates() {
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
            .addOnSuccessListener(this, locationSettingsResponse -> {
                // Updates arrive on the calling thread's looper. Both callers, onResume and the
                // permission callback, run on the main thread.
                Log.i(TAG, "All location settings are satisfied.");

                //noinspection MissingPermission
                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback, Looper.myLooper());
            })
            .addOnFailureListener(this, e -> {
                // Only two status codes are handled. RESOLUTION_REQUIRED shows the system dialog,
                // and SETTINGS_CHANGE_UNAVAILABLE shows a toast and turns GPS off. Any other code
                // leaves GPS_enabled unchanged.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                  case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                        "location settings ");
                    try {
                      // Show the dialog by calling startResolutionForResult().
                      ResolvableApiException rae = (ResolvableApiException) e;
                      rae.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sie) {
                      Log.i(TAG, "PendingIntent unable to execute request.");
                    }
                    break;
                  case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    String errorMessage = "Location settings are inadequate, and cannot be " +
                        "fixed here. Fix in Settings.";
                    Log.e(TAG, errorMessage);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                      // Clearing the field makes stopLocationUpdates return early. The application
                      // copy takes this value at the next onPause.
                      GPS_enabled = false;
                }

            }
        )
        ;
    }

    /**
     * Copies the current location into the live GPS fields.
     */
    private void updateLocationUI() {
        // A null location leaves the previous coordinates in place, or 0 if no fix has arrived
        // yet.
        if (mCurrentLocation != null) {
            GPS_lat_live = mCurrentLocation.getLatitude();
            GPS_lon_live = mCurrentLocation.getLongitude();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Ids 1, 2 and 3 are exactly the cases onContextItemSelected handles. The third label
        // comes from the application's getAcceptedNames.
        menu.add(0, 1, 0, "Log This Species in "+ selectedLog);
        menu.add(0, 2, 0, "Log with Comment");
        menu.add(0, 3, 0, ((MyApplication) this.getApplication()).getAcceptedNames());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes searchResults, and v2 is that row's checkbox image, which
        // enterIntoLog turns green.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();
        Integer myposition = new Integer(info.position);
        final View v2 = (info.targetView).findViewById(R.id.checkBox);
        // Set so that onResume refreshes the checkmarks after EditObservation or ShowNames
        // returns.
        wentToPlantLists = true;

        switch(item.getItemId())
        {
            case 1:
                enterIntoLog(myposition, v2);
                return true;
            case 2:
                // enterIntoLog returns the new line's index in the sorted log, and that index goes
                // to EditObservation. A value of -1 means the save failed, so the editor is not
                // opened.
                Integer l = enterIntoLog(myposition, v2);
                if (l < 0) return true;

                Intent myIntent2 = new Intent(ThumbScroller.this, EditObservation.class);
                myIntent2.putExtra("com.eldelix.wyomingwildflowers.POSITION", l);
                ThumbScroller.this.startActivity(myIntent2);
                return true;
            case 3:
                final Intent myIntent3 = new Intent(this, ShowNames.class);
                // Turns the hybrid mark back into a multiplication sign, so "Salix x fragilis"
                // becomes "Salix ×fragilis"; the space after the x is dropped.
                String c = searchResults.get(myposition).getSname().replace(" x ", " \u00D7");
                myIntent3.putExtra("com.eldelix.wyomingwildflowers.SNAME", c);
                ThumbScroller.this.startActivity(myIntent3);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The tag must hold the row position as an Integer, and the view must be the checkbox
     * ImageView, because enterIntoLog casts it.
     */
    public void onCheckClick(View v) { Integer myposition = (Integer) v.getTag();
    enterIntoLog(myposition, v);}

    /**
     * Reloads the active log from disk, adds a line for the species at myposition, rewrites the
     * file and marks the row checked. Returns the line's sorted index, or -1 when the write
     * failed; in that case the checkbox goes back to black.
     */
    public Integer enterIntoLog(Integer myposition, View v){

        selectedLog = ((MyApplication) this.getApplication()).getSelectedLog();
        // Reloading first makes the new line join whatever the file holds now, including entries
        // changed on other screens, before the whole file is rewritten.
        get_plant_list(selectedLog);
        SearchResults currentResult = (searchResults.get(myposition));
        String line2 = "";
        String cname = currentResult.getCname();
        // In memory, hybrids use a capital X joined to the next word: "Salix x fragilis" becomes
        // "Salix Xfragilis". snameAdj turns that into "Salix × fragilis", for the toast only.
        String sname = currentResult.getSname().replace(" x "," X");
        String snameAdj = sname.replace(" X"," \u00D7 ");
        Toast.makeText(getApplicationContext(),
                "Adding "+snameAdj+" to "+selectedLog,
                Toast.LENGTH_SHORT).show();

        // DateFormat.SHORT times carry only minutes. Logging the same species at
        // the same spot twice within one minute gives an identical line, and the TreeMap keeps
        // just one.
        final String currentDateTimeString = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).
                format(new Date());

        // With a lowercase name as the first field, the TreeMap orders lines by that name, then by
        // the rest of the line.
        if (sortByScientificName) { line2 = sname.toLowerCase();}
        else                      { line2 = cname.toLowerCase();}

        String line;

        // Coordinates get five decimals and an English locale, so the decimal point never clashes
        // with the comma between them. For example, 43.123456 and -107.5 give
        // "43.12346,-107.50000".
        if (GPS_lat_live != 0) {
            line = TextUtils.join("\t",
                    Arrays.asList(line2, sname, cname, currentDateTimeString,
                            String.format(Locale.ENGLISH, "%5.5f,%5.5f",
                                    GPS_lat_live, GPS_lon_live)));
        }
        else {
            line = TextUtils.join("\t",
                    Arrays.asList(line2, sname, cname, currentDateTimeString));
        }

        // Adding the line before put_plant_list makes it part of the rewrite and lets its sorted
        // index be found.
        plantList.put(line,"");
        ImageView imageView = (ImageView) v;
        imageView.setImageResource(R.drawable.green_checked_box);
        // The row is marked "C" before saving and set back to "B" below if nothing was saved.
        currentResult.setCheck("C");
        searchResults.set(myposition, currentResult);

        final Integer l = put_plant_list(selectedLog, line);
        if (l < 0) {  // nothing was saved
            imageView.setImageResource(R.drawable.black_check_box);
            currentResult.setCheck("B");
        }

        return l; //to be used by EditObservation to go into edit mode

    }

    /**
     * Rebuilds searchResults from the rows named by getWINNERS that match thematch. It then checks
     * rows whose scientific name is in the active log and puts the match count in the title.
     */
    private void processList(String thematch){

    // Trimming stops split from producing an empty first word. A query of only spaces becomes
    // empty and matches every row.
    thematch = thematch.trim();
    thematch = thematch.toLowerCase();

    // Cleared in place rather than replaced, because the adapter was built on this list object.
    searchResults.clear();

    ArrayList<String> ss3 = new ArrayList<String>();
    // For example, "ros  wood" splits into "ros" and "wood".
    String [] matches = thematch.split("\\s+");

    Iterator<Integer> winnerIterator = ((MyApplication) this.getApplication()).getWINNERS().iterator();


    while(winnerIterator.hasNext()) {
        int index = winnerIterator.next();

        boolean shouldInclude = true;

        // Every search word must be a prefix of some word in the scientific,
        // common or family name.
        if (thematch.length() != 0) {

            // All search words must match within one field. Scientific words are tried first, then
            // common words, then family words, each only if the field before failed, so a query
            // mixing a genus word and a common-name word matches nothing. Stored words are
            // compared as they are, while the query was lowercased.
            String[] pnv = ss2sn.get(index).split(" ");
            boolean allWordsMatch = true;

            String am;
            boolean ismatch;
            int wordIndex;
            // Each continue to this label runs the for update, which folds ismatch into
            // allWordsMatch. For example, "ros wood" against the words "rosa woodsii" matches
            // "rosa" and then "woodsii", so the row is kept; "ros oak" fails on "oak".
            nextScientificMatch:
            for(Iterator<String> matchIterator = Arrays.asList(matches).iterator(); matchIterator.hasNext(); allWordsMatch = allWordsMatch && ismatch) {
                am = matchIterator.next();
                ismatch = false;
                wordIndex = 0;

                while(true) {
                    if (wordIndex >= pnv.length) {
                        continue nextScientificMatch;
                    }

                    String pw = pnv[wordIndex];
                    if (pw.startsWith(am)) {
                        ismatch = true;
                        continue nextScientificMatch;
                    }

                    ++wordIndex;
                }
            }
            shouldInclude = allWordsMatch;

            if (!shouldInclude) {
                // Same prefix test against the common-name words for this row index.
                pnv = ss2cn.get(index).split(" ");
                allWordsMatch = true;

                nextCommonMatch:
                for(Iterator<String> matchIterator = Arrays.asList(matches).iterator(); matchIterator.hasNext(); allWordsMatch = allWordsMatch && ismatch) {
                    am = matchIterator.next();
                    ismatch = false;
                    wordIndex = 0;

                    while(true) {
                        if (wordIndex >= pnv.length) {
                            continue nextCommonMatch;
                        }

                        String pw = pnv[wordIndex];
                        if (pw.startsWith(am)) {
                            ismatch = true;
                            continue nextCommonMatch;
                        }

                        ++wordIndex;
                    }
                }
                shouldInclude = allWordsMatch;

                if (!shouldInclude) {
                    // Last try: the family-name words. The row is kept only if every search word
                    // matches here.
                    pnv = ss2fn.get(index).split(" ");
                    allWordsMatch = true;

                    nextFamilyMatch:
                    for(Iterator<String> matchIterator = Arrays.asList(matches).iterator(); matchIterator.hasNext(); allWordsMatch = allWordsMatch && ismatch) {
                        am = matchIterator.next();
                        ismatch = false;
                        int familyWordIndex = 0;

                        while(true) {
                            if (familyWordIndex >= pnv.length) {
                                continue nextFamilyMatch;
                            }

                            String pw = pnv[familyWordIndex];
                            if (pw.startsWith(am)) {
                                ismatch = true;
                                continue nextFamilyMatch;
                            }

                            ++familyWordIndex;
                        }
                    }
                    shouldInclude = allWordsMatch;
                }
            }
        }

        if (shouldInclude) {

            // The default split drops trailing empty columns, so a row with an empty native column
            // has five or fewer fields and nat stays blank. Every row needs at least four fields
            // because pp[3] is read.
            String [] pp = ss2.get(index).split("\t");

            // Keeps only the text before the first comma and writes hybrids as a spaced lowercase
            // x. "Salix Xfragilis" becomes "Salix X fragilis" and then "Salix x fragilis"; "Salix
            // X fragilis" ends the same way once the doubled space is collapsed.
            String sn = pp[0].split(",")[0].replace(" X", " X ").replace("  ", " ").replace(" X ", " x ");
            // Makes comma spacing uniform: "a,b, c" becomes "a, b, c".
            String cn = pp[1].replace(", ", ",").replace(",", ", ");
            String gb = pp[2];
            String nat = "";

            // The code n becomes Native, x becomes Not Native, and o or p become blank; any other
            // code is shown as written.
            if (pp.length > 5) {
                                     nat = pp[5];
                if (nat.equals( "n")) nat = "Native";
                if (nat.equals( "x")) nat = "Not Native";
                if (nat.equals( "o")) nat = "";
                if (nat.equals( "p")) nat = "";
            }

            String el = "(" + pp[3].trim() + ")";

            String wp = "";

            if (pp.length > 4) wp = pp[4].trim();

            // Appends " Family" exactly once, so "Rosaceae" and "Rosaceae Family" both give
            // "Rosaceae Family".
            if (wp.trim().length() == 0) wp = "";
            else wp = wp.replace(" Family", "") + " Family";

            String fam = wp;

            // "Salix x fragilis" gives thumbs/img/Salix_Xfragilis.jpg; names without a hybrid mark
            // only have their spaces turned into underscores.
            String image_path = "thumbs/img/" + sn.replace(" x ", " X").replace(" ", "_") + ".jpg";

            // The path is the last field and is never empty, so splitting this row below always
            // yields seven fields, even when the family or native field is blank.
            ss3.add(sn + "\t" + cn + "\t" + gb + "\t" + fam + "\t" + el + "\t" + nat + "\t" + image_path);
         }
    }

        // Keys are log scientific names changed into the same form as sn above, so a row is
        // checked whenever its name appears anywhere in the log.
        Map<String, String> logHash = new HashMap<String, String>();
        selectedLog = ((MyApplication) this.getApplication()).getSelectedLog();
        String theSelectedLog ="PlantList-"+selectedLog+".tsv";

        File file2 = new File(""+ context.getFilesDir(), theSelectedLog);

        if (file2.exists()) {
            try {
                FileInputStream is2 = new FileInputStream(file2);
                BufferedReader reader2 = new BufferedReader(new InputStreamReader(is2));
                String line2 = reader2.readLine();
                String [] pnv ;

                while(line2 != null){
                    // Only the first field is used; the limit of 2 leaves the rest unsplit.
                    pnv  = line2.split("\t", 2);

                    // Convert plant list snames to integer-list compatible form

                    String snInsert = "";

                    // "Salix × fragilis" becomes "Salix X fragilis", then "Salix Xfragilis", then
                    // "Salix x fragilis", which matches the sn built for catalogue rows.
                    pnv[0] = pnv[0].replace(" \u00D7", " X");
                    pnv[0] = pnv[0].replace(" X ", " X");
                    pnv[0] = pnv[0].replace(" X", " x ");
                    snInsert = pnv[0];
                    logHash.put(snInsert, "x");
                    line2  = reader2.readLine();
                }
                reader2.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Iterator<String> resultIterator = ss3.iterator();
        while( resultIterator.hasNext()) {
            String aus = resultIterator.next();
            String [] pp = aus.split("\t");

            SearchResults sr = new SearchResults();
            sr.setSname( pp[0]);
            sr.setCname( pp[1]);
            sr.setAuthor(pp[2]);
            sr.setFname( pp[3]);
            sr.setFname2(pp[4]);
            sr.setNative(pp[5]);
            sr.setTname( pp[6]);
            // "C" marks a logged species and "B" an unlogged one; enterIntoLog sets the same
            // codes.
            if (logHash.get(pp[0])!= null) sr.setCheck("C");
            else sr.setCheck("B");
            searchResults.add(sr);
        }// now searchResults is ready

        int nitems = ss3.size();

        switch (nitems) {
            case 0  : setTitle("No Plants Selected");
                break;
            case 1  : setTitle("One Plant Selected");
                break;
            default : setTitle(Integer.toString(nitems)+" Plants Selected");
                break;
        }
    }

    /**
     * Loads the four catalogue assets as UTF-8 lines. A failure in one file is only logged,
     * leaving that list with the lines read before the error, and the next file is still tried.
     */
    private void get_ss2(){
        BufferedReader reader = null;
        ss2.clear();

                try {
                    InputStream is = getApplicationContext().getAssets().open("ss2.tsv");
                    reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

                    // The first line of ss2.tsv is a header and is skipped.
                    String line =  reader.readLine();
                    // Only ss2.tsv loses its first line; the other three files are read from their
                    // first line.
                    line = reader.readLine();

                    while(line != null){

                        ss2.add(line);
                        line = reader.readLine();
                    } } catch (IOException e) {
                    Log.d("tag", "Failed to open ss2.tsv"); //log the exception
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.d("tag", "Failed to close ss2.tsv"); //log the exception
                        }
                    }
            }
        BufferedReader reader2 = null;
        ss2sn.clear();

        try {
            InputStream is2 = getApplicationContext().getAssets().open("ss2sn.tsv");
            reader2 = new BufferedReader(new InputStreamReader(is2, StandardCharsets.UTF_8));
            String line = reader2.readLine();
            while(line != null){
                ss2sn.add(line);
                line  = reader2.readLine();
            } } catch (IOException e) {
            Log.d("tag", "Failed to open ss2sn.tsv"); //log the exception
        } finally {
            if (reader2 != null) {
                try {
                    reader2.close();
                } catch (IOException e) {
                    Log.d("tag", "Failed to close ss2sn.tsv"); //log the exception
                }
            }
        }

        BufferedReader reader3 = null;
        ss2cn.clear();

        try {
            InputStream is3 = getApplicationContext().getAssets().open("ss2cn.tsv");
            reader3 = new BufferedReader(new InputStreamReader(is3, StandardCharsets.UTF_8));
            String line3 = reader3.readLine();
            while(line3 != null){
                ss2cn.add(line3);
                line3  = reader3.readLine();
            } } catch (IOException e) {
            Log.d("tag", "Failed to open ss2cn.tsv"); //log the exception
        } finally {
            if (reader3 != null) {
                try {
                    reader3.close();
                } catch (IOException e) {
                    Log.d("tag", "Failed to close ss2cn.tsv"); //log the exception
                }
            }
        }

        BufferedReader reader4 = null;
        ss2fn.clear();

        try {
            InputStream is4 = getApplicationContext().getAssets().open("ss2fn.tsv");
            reader4 = new BufferedReader(new InputStreamReader(is4, StandardCharsets.UTF_8));
            String line4 = reader4.readLine();
            while(line4 != null){
                ss2fn.add(line4);
                line4  = reader4.readLine();
            } } catch (IOException e) {
            Log.d("tag", "Failed to open ss2fn.tsv"); //log the exception
        } finally {
            if (reader4 != null) {
                try {
                    reader4.close();
                } catch (IOException e) {
                    Log.d("tag", "Failed to close ss2fn.tsv"); //log the exception
                }
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plant_lists, menu);
        // Turns off the action bar's up arrow on this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_log:
                // The flag makes onResume reload the possibly changed selected log and refresh the
                // checkmarks.
                wentToPlantLists = true;
                Intent intent11 = new Intent(ThumbScroller.this, PlantLists.class);
                ThumbScroller.this.startActivity(intent11);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the position of newLog in the sorted list, counting from 0. It also returns 0 when
     * newLog is not in plantList, and -1 when the file could not be written.
     */
    public Integer put_plant_list(String logName2, String newLog) {
        String theLogName = "PlantList-" + logName2 + ".tsv";
        String header = TextUtils.join("\t", Arrays.asList("Scientific Name", "Common Name", "Date", "Location", "Elevation", "Comment")) + "\n";
        Iterator<String> keyIterator = this.plantList.keySet().iterator();
        String fileContents = header;

        boolean dirReady;
        int nn = 0;

        // Index of newLog within the sorted plant list
        int nnf = 0;

        // Keys come out in sorted order, so nn counts lines and nnf records where newLog fell. For
        // example, with keys starting "abies", "rosa" and "salix", and newLog being the "rosa"
        // line, the result is 1.
        while (keyIterator.hasNext()) {
            String line = keyIterator.next();
            if (line.equals(newLog)) {
                nnf = nn;
            }

            // Drop the leading sort key before writing
            String[] pnv = line.split("\t", -1);
            List<String> list = new ArrayList<String>(Arrays.asList(pnv));
            list.remove(0);
            // Undoes the joined hybrid form: "Salix Xfragilis" is written as "Salix X fragilis",
            // which get_plant_list turns back into "Salix Xfragilis" on the next read.
            String sn = list.get(0).replace(" X", " X ");
            list.set(0, sn);
            fileContents = fileContents + TextUtils.join("\t", list) + "\n";
            ++nn;
        }

        // The files directory is created if it is missing. If mkdir fails, nothing is written and
        // -1 is returned after the toast.
        File file = new File("" + context.getFilesDir());
        if (!file.exists()) {
            dirReady = file.mkdir();
        } else {
            dirReady = true;
        }

        if (dirReady) {
            File file2 = new File(file.getAbsolutePath(), theLogName);
            // The file is overwritten with the header and every line, not appended to. Success
            // returns at once, so the toast below appears only on failure.
            try (OutputStream outputStream = new FileOutputStream(file2)) {
                outputStream.write(fileContents.getBytes());
                return nnf;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getApplicationContext(), "Plantlist " + logName2 + " could not be saved.", Toast.LENGTH_LONG).show();
        return -1;
    }


    /**
     * Replaces plantList with the lines of the named log, putting each scientific name into the
     * joined hybrid form and prefixing a lowercase key. The common-name key is list.get(1), the
     * original second field, read before the key is inserted. A missing file leaves the map empty.
     */
    public void get_plant_list(String logName2) {
        plantList.clear();
        String theLogName ="PlantList-"+logName2+".tsv";

    File file = new File(""+ context.getFilesDir(), theLogName);

    if (file.exists()) {
        try {
            FileInputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            String[] pnv;
            List<String> list;
            while (line != null) {
                pnv = line.split("\t",-1);
                list = new ArrayList<String>(Arrays.asList(pnv));
                // "Salix × fragilis", "Salix X fragilis" and "Salix x fragilis" all become "Salix
                // Xfragilis", so one species always reads back in one form.
                String sn = list.get(0).replace(" \u00D7", " X");
                sn = sn.replace(" X "," X");
                sn = sn.replace(" x "," X");
                list.set(0,sn);
                // Skips the header row and any line of five characters or fewer, such as a blank
                // line.
                if (sn.equals("Scientific Name") || line.length() <= 5) {
                    line = reader.readLine();
                    continue;
                }

                // Prepend a lowercase sort key
                if (sortByScientificName) list.add(0         , sn.toLowerCase());
                else                      list.add(0, list.get(1).toLowerCase());

                line = TextUtils.join("\t", list);
                 plantList.put(line,"");
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
    /**
     * Removes the location callback when updates are on. GPS_enabled is cleared only after removal
     * completes, and only if the activity has not been resumed again by then.
     */
    private void stopLocationUpdates() {
        if (!GPS_enabled) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.");
            return;
        }

        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, task -> {
                    // Updates restarted by a resume before removal completed stay on.
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) GPS_enabled = false;
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String currLog = ((MyApplication) this.getApplication()).getSelectedLog();
        sortByScientificName = ((MyApplication) this.getApplication()).getSortByScientificName();
        // The list is rebuilt only after a screen that may have changed the selected log or its
        // entries. It reuses the current search text, so the filter stays the same.
        if (wentToPlantLists) {
            selectedLog = currLog;
            EditText etv = (EditText) findViewById(R.id.editText);
            String s = etv.getText().toString();
            processList(s);
            ourCBA.notifyDataSetChanged();
        }

        // The GPS state lives in the application object between screens; it is read here and
        // written back in onPause.
        GPS_lat_live = ((MyApplication) this.getApplication()).getGPSLATlive();
        GPS_lon_live = ((MyApplication) this.getApplication()).getGPSLONlive();
        GPS_enabled  = ((MyApplication) this.getApplication()).getGPSenabled();

        // With the flag off, stopLocationUpdates returns at once.
        if (GPS_enabled) startLocationUpdates();
        else             stopLocationUpdates();

        Log.d ("iii", "ThumbScroller onResume");
        return;
    }

    @Override
    protected void onPause() {
        super.onPause();

        ((MyApplication) this.getApplication()).setGPSLATlive(GPS_lat_live);
        ((MyApplication) this.getApplication()).setGPSLONlive(GPS_lon_live);
        ((MyApplication) this.getApplication()).setGPSenabled(GPS_enabled);
        // The application copy is saved before stopLocationUpdates, whose completion listener may
        // clear GPS_enabled, so the saved flag is the value held before removal.
        stopLocationUpdates();
        Log.d ("iii", "ThumbScroller onPause");
        return;
    }


public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both values are restored by updateValuesFromBundle in the next onCreate.
        savedInstanceState.putParcelable(KEY_LOCATION, mCurrentLocation);
        savedInstanceState.putString(KEY_LAST_UPDATED_TIME_STRING, mLastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Shows a {@link Snackbar} using {@code text}.
     *
     * @param mainTextStringId The id for the string resource for the Snackbar text.
     * @param actionStringId   The text of the action item.
     * @param listener         The listener associated with the Snackbar action.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // LENGTH_INDEFINITE gives the bar no timeout.
        Snackbar.make(
            findViewById(android.R.id.content),
            getString(mainTextStringId),
            Snackbar.LENGTH_INDEFINITE)
            .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionResult");

        // Request codes other than 34 are ignored. An empty result means the dialog was
        // interrupted, a grant starts updates only if GPS is enabled, and a denial offers the app
        // settings screen.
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
                // Permission denied: offer a way to the app settings screen.
                showSnackbar(R.string.permission_denied_explanation, R.string.settings,
                        view -> {
                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI tells ACTION_APPLICATION_DETAILS_SETTINGS which
                            // app's page to open, and FLAG_ACTIVITY_NEW_TASK starts settings in
                            // its own task.
                            Uri uri = Uri.fromParts("package",
                                    "com.eldelix.wyomingwildflowers", null);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            // Tapping the action also turns GPS off here; the field is next reset
                            // from the application flag in onResume.
                            GPS_enabled = false;

                        });
            }
        }
    }


    /**
     * onStart, onStop and onDestroy only call through and log under the tag "iii".
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d ("iii", "ThumbScroller onStart");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d ("iii", "ThumbScroller onStop");
        return;
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d ("iii", "ThumbScroller onDestroy");
        return;
    }
}
