package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EditObservation extends AppCompatActivity {

    Context context;
    /**
     * Keys are whole tab-joined records with a lowercased sort key in front; the TreeMap order is
     * the display order. Values are always empty, and identical records collapse into one entry.
     */
    private Map<String, String> plantList = new TreeMap<String, String>();
    private String selectedLog = "";
    /**
     * Index into plantList's sorted key order, not into the file's line order.
     */
    private Integer position = 0;
    private Boolean sortByScientificName = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        position = i.getIntExtra("com.eldelix.wyomingwildflowers.POSITION", 0);

        sortByScientificName = ((MyApplication) this.getApplication()).getSortByScientificName();

        selectedLog = ((MyApplication) this.getApplication()).getSelectedLog();

        context = getApplicationContext();

        setTitle("Edit Observation");

        setContentView(R.layout.activity_edit_observation);

        get_plant_list(selectedLog);

        int index_temp = 0;
        for (final String f : plantList.keySet()) {
            if (index_temp == position) {
                // Key fields: sort key, scientific name, common name, date, location, elevation,
                // comment. The -1 limit keeps trailing empty fields, so these indexes hold.
                String[] logparts = f.split("\t", -1);
                String newtitle = logparts[1].replace(" X", " \u00D7 ");
                ((EditText) findViewById(R.id.editHint)).setText(newtitle);
                Log.d( "tag", "load plant list with length of " + plantList.size() + " position of " + position + " and name of " + logparts[1]);
                // The comment field exists only in records with seven or more fields.
                if (logparts.length >= 7) {
                    ((EditText) findViewById(R.id.editComment)).setText(logparts[6]);
                }
            }
            index_temp++;
        }

        // keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return true;
    }

    public void editDone (View view) {
        String item_to_remove = "";
        String item_to_add = "";
        int index_temp = 0;
        for (String f : plantList.keySet()) {
            // Match the edited plant prior to changing
            if (index_temp == position) {
                item_to_remove = f;
                // Undoes the display form so the name is stored with the marker attached: "Abc ×
                // def" becomes "Abc X def", then "Abc Xdef".
                String newtitle = ((EditText) findViewById(R.id.editHint)).getText().toString().replace(" x ", " X").replace(" \u00D7", " X").replace(" X ", " X");
                String newcomment = ((EditText) findViewById(R.id.editComment)).getText().toString().replaceAll("\n", " ");  //Because tab-delimited
                String[] parts = f.split ("\t",-1);
                String oldtitle = parts[1];
                String oldcommonName = "";
                if (parts.length >= 3) {
                    oldcommonName = parts[2];
                }
                // The common name belonged to the old scientific name, so it is cleared when the
                // name changes.
                if (!newtitle.equals(oldtitle)) {
                    oldcommonName = "";
                }

                String oldDate = "";
                if (parts.length >= 4) {
                    oldDate = parts[3];
                }

                String oldLocation = "";
                if (parts.length >= 5) {
                    oldLocation = parts[4];
                }

                String oldElevation = "";
                if (parts.length >= 6) {
                    oldElevation = parts[5];
                }
                // Create the list to reconstruct
                List<String> parts2 = Arrays.asList(parts[0], newtitle, oldcommonName, oldDate, oldLocation, oldElevation, newcomment);
                // Reconstruct edited string
                item_to_add = TextUtils.join ("\t", parts2);
            }
            index_temp++;
        }
        // Remove before add to avoid duplicates if item is not changed
        plantList.remove(item_to_remove);
        plantList.put(item_to_add,"");
        // A failed write keeps the screen open with the edit.
        if (putLog(selectedLog)) finish();

    }



    /**
     * Rewrites the whole file on every call: the header row first, then the records in key order
     * with the sort key dropped. "Abc Xdef" is written as "Abc X def". Returns false if it could
     * not be written.
     */
    public boolean putLog(String filename) {
        // Create the .tsv file name
        String filename1 = "PlantList-" + filename + ".tsv";
        String plant = "";

        String header = TextUtils.join ("\t", Arrays.asList("Scientific Name", "Common Name", "Date", "Location", "Elevation", "Comment")) + "\n";
        plant += header;

        for (String s : plantList.keySet()) {
            String[] parts = s.split ("\t",-1);
            List<String> parts2 = new ArrayList<String>(Arrays.asList(parts));
            parts2.remove(0);  //remove sort_name
            String newValue = parts2.get(0).replace(" X", " X ");  // Scientific name
            parts2.set(0, newValue);
            String newtsvLine = TextUtils.join ("\t",parts2) + "\n";
            plant += newtsvLine;
        }

        File dir = new File(context.getFilesDir() + "");
        // Only write if the directory exists or could be created
        if (dir.exists() || dir.mkdir()) {
            File file = new File(dir.getAbsolutePath(), filename1);
            try (OutputStream fos = new FileOutputStream(file)) {
                // Written in the platform default charset, which is the same one get_plant_list
                // reads with.
                fos.write(plant.getBytes());
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getApplicationContext(), "Plantlist " + filename + " could not be saved.", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Rebuilds plantList from the saved file. If the file is missing, the list stays empty.
     */
    public void get_plant_list(String filename) {
        // Clear plantList to make sure it is empty
        plantList.clear();

        // Create the .tsv file name
        String filename1 = "PlantList-" + filename + ".tsv";

        FileInputStream inputStream = null;
        BufferedReader reader = null;

        // Locate file
        File dir = new File(context.getFilesDir() + "");

        File file = new File(dir, filename1);

        // Read the file if it exists
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = reader.readLine();
                while (line != null) {
                    // Split by "\t" and use List so we can run commands on individual elements
                    String[] logparts = line.split("\t",-1);
                    List<String> logparts2 = new ArrayList<>(Arrays.asList(logparts));
                    // fix scientific name if not yet fixed
                    String scientificName = logparts2.get(0).replace(" \u00D7"," X").replace(" X ", " X").replace(" x ", " X");
                    logparts2.set(0, scientificName);

                    // skip field names used to provide column names for the tab-delimited file
                    if (!scientificName.equals("Scientific Name")) {
                        // Do not include blank logparts2 and log entries with low characters than 5, an arbitrary number
                        // very short set of entries in the database would be rejected by the user as invalid
                        if (line.length() > 5) {
                            // Add name for sorting as first element of each list and then replace list in list
                            if (sortByScientificName) {
                                logparts2.add(0, scientificName.toLowerCase());
                            } else {
                                // Sorts by common name, which is at index 1 before the key is
                                // inserted. Records with the same sort key still stay separate,
                                // because the full line is the key.
                                logparts2.add(0, logparts2.get(1).toLowerCase());
                            }
                            // Convert to a single tab-delimited string
                            String newLine = TextUtils.join ("\t",logparts2);
                            plantList.put(newLine,"");
                        }
                    }
                    line = reader.readLine();
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
