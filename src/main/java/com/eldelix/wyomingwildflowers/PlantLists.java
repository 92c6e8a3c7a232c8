/*
 * Manages the app's plant lists, each kept as a tab-separated file named PlantList-<name>.tsv in
 * the app's private files folder. loadLogData rebuilds the sorted name-to-file map from that
 * folder. It then reads each file into the shared plantList map to count species and observations,
 * and refills dirResults, which backs the list view's adapter; setLogName then marks the selected
 * row and updates the labels. The selected list name is held in MyApplication, so every handler
 * reads and writes it there. Rename, delete and new-list actions change files first, then reset
 * logCallCount and reload. Import and export go through system document pickers whose results
 * arrive in onActivityResult, and email sends a copy whose common-name column is trimmed.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PlantLists extends AppCompatActivity {


    /**
     * Application context, set in onCreate; every file path below is built from its private files
     * folder, so none of the file methods can run before onCreate.
     */
    Context context;

    private ListView listView;
    /**
     * Rows shown by the list view; loadLogData clears and refills this same object, so the adapter
     * created in onCreate keeps seeing current rows.
     */
    ArrayList<PLdir> dirResults = new ArrayList<>();
    private PlantListDirAdapter ourCBA;
    /**
     * Maps a list's display name to its file name, e.g. "Spring Hike" to "PlantList-Spring
     * Hike.tsv"; being a TreeMap, it yields lists in alphabetical order.
     */
    private Map<String, String> logDir = new TreeMap<>();
    /**
     * Email body, filled by prepareForEmail just before sendEmail reads it.
     */
    private String message;
    /**
     * Scratch copy of one list's data lines, each whole line a key with an empty value; keying on
     * the line sorts the lines and merges identical ones. After loadLogData it holds the last list
     * read.
     */
    private Map<String, String> plantList = new TreeMap<>();
    /**
     * Characters refused in a new list name, since the name becomes part of a file name.
     */
    final String[] ReservedChars = {"|", "\\", "?", "*", "<", "\"", ":", ">", "+", "[", "]", "."};
    /**
     * Counts nested loadLogData calls within one refresh; every outside caller sets it to 0 first.
     */
    private int logCallCount = 0;

    /**
     * Request codes that let onActivityResult tell the import picker's result from the export
     * picker's.
     */
    int request_code = 1234;
    int write_request_code = 4321;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("iii", "PlantLists onCreate");

        setTitle("Manage Plant Lists");
        context = getApplicationContext();

        setContentView(R.layout.activity_plant_lists);

        // The directory is loaded before the adapter exists so dirResults already holds rows;
        // setLogName skips the adapter refresh here because ourCBA is still null.
        logCallCount = 0;
        loadLogData();
        setLogName(true);

        listView = findViewById(R.id.plListView);
        ourCBA = new PlantListDirAdapter(this, dirResults);
        listView.setAdapter(ourCBA);

        EditText editText = (EditText) findViewById(R.id.editHint);
        // Renaming runs only on the keyboard's Done action; each refused case shows a toast and
        // returns true to consume the event, leaving the typed text in the box.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            File docsFolder = new File(context.getFilesDir() + "");
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String NewName = v.getText().toString();
                String NewNameTsv = "PlantList-" + NewName + ".tsv";
                File filePlantList = new File(docsFolder, NewNameTsv);

                if (NewName.equals("")) {
                    Toast.makeText(this, "The new name is blank.", Toast.LENGTH_LONG).show();
                    return (true);
                }
                // position keeps the largest index of any reserved character, so it stays -1 only
                // when none occurs; for "a.b" the dot gives 1 and the name is refused.
                int position = -1;
                for (int i = 0; i < ReservedChars.length; i++) {
                    position = Math.max(NewName.indexOf(ReservedChars[i]), position);
                }
                if (position != -1) {
                    Toast.makeText(this, "Questionable character in new name.", Toast.LENGTH_LONG).show();
                    return (true);
                }

                // An existing target file is refused, so a rename never replaces another list.
                if (filePlantList.exists()) {
                    Toast.makeText(this, "Can't rename to a plant list that is already there.", Toast.LENGTH_LONG).show();
                    return (true);
                }
                // The file renamed is the selected list's, found through logDir; the new name then
                // becomes the selection so the reload keeps it highlighted.
                String OldNameTsv = logDir.get(((MyApplication) PlantLists.this.getApplication()).getSelectedLog());
                File OldPlantList = new File(docsFolder, OldNameTsv);
                if (OldPlantList.renameTo(filePlantList)) {
                    hideSoftKeyBoard();
                    editText.setText("");
                    ((MyApplication) PlantLists.this.getApplication()).setSelectedLog(NewName);
                    // The nesting count is reset before each reload so separate refreshes never
                    // add up toward its limit.
                    logCallCount = 0;
                    loadLogData();
                    setLogName(false);
                    return (true);
                } else {
                    // A failed rename shows this toast and falls through to the final return
                    // without consuming the event.
                    Toast.makeText(this, "Rename failed.", Toast.LENGTH_LONG).show();

                }
            }
            return (false);  // let system process it too!
        });
        // Keeps the keyboard closed on entry even though the rename box can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // A tap only changes the selection; setLogName(false) updates labels and highlight without
        // scrolling the list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ((MyApplication) PlantLists.this.getApplication()).setSelectedLog(dirResults.get(position).getPLdir());
            setLogName(false);
        });
        // Long-pressing a row opens the delete menu that onCreateContextMenu inflates.
        registerForContextMenu(listView);
        Log.d("iii", "PlantLists end of onCreate");

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater in = getMenuInflater();
        in.inflate(R.menu.menu_delete, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                //get selected from list
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The menu's position is used directly as an index into dirResults.
                String pLdir = dirResults.get(info.position).getPLdir();
                // Clearing the selection when the selected list is deleted makes loadLogData fall
                // back to the first remaining list, or create a new empty one if none is left.
                if (pLdir.equals(((MyApplication) this.getApplication()).getSelectedLog())) {
                    ((MyApplication) this.getApplication()).setSelectedLog("");
                }
                // get equivalent file name
                String docPlantList = logDir.get(pLdir);
                //delete from directory
                File docsFolder = new File(context.getFilesDir() + "");
                File filePlantList = new File(docsFolder, docPlantList);
                // The outcome is only logged; the reload runs either way, so a file that failed to
                // delete stays listed.
                if (filePlantList.delete()) {
                    Log.d("delete", "delete plant list at " + info.position + " " + "True");
                } else {
                    Log.d("delete", "delete plant list at " + info.position + " " + "Delete Failed");
                }

                // reload and show plantlist directory

                logCallCount = 0;
                loadLogData();
                setLogName(true);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // isAcceptingText guards the call so nothing is hidden when no editor is taking input.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only turns off the Up arrow; no menu items are added.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        return (true);
    }

    /**
     * Clearing the selection forces insureLogSelected to pick the first free "new log N" name and
     * empty plantList, so putLog writes a file holding only the headings line.
     */
    public void newPlantList(View V) {
        ((MyApplication) PlantLists.this.getApplication()).setSelectedLog("");
        insureLogSelected();
        putLog(((MyApplication) this.getApplication()).getSelectedLog());
        logCallCount = 0;
        loadLogData();
        setLogName(true);
    }

    public void viewPlantlist(View V) {
        Intent intent = new Intent(this, ViewPlantLists.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("iii", "PlantLists onResume");

        // Reloads on every return to this screen so rows match the files present now; on first
        // start both onCreate and onResume load.
        logCallCount = 0;
        loadLogData();
        setLogName(true);
    }

    public void sendEmail(View v){
        // prepareForEmail must run first, since it fills message with the selected list's trimmed
        // text.
        prepareForEmail();
        // A bare mailto: URI carries no recipient, which is why the chooser title asks the user to
        // add one.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Plant list for "+((MyApplication) this.getApplication()).getSelectedLog());
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail...  Add destination."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Swaps the normal view for an explanatory message; its buttons lead to recoverPlantlists2 or
     * copy_to_documents, which both restore the normal view.
     */
    public void recoverPlantlists(View v) {
        findViewById(R.id.recover_message).setVisibility(View.VISIBLE);
        findViewById(R.id.normal_view).setVisibility(View.GONE);
    }

    public void recoverPlantlists2(View v) { // from recover message
        findViewById(R.id.recover_message).setVisibility(View.GONE);
        findViewById(R.id.normal_view).setVisibility(View.VISIBLE);

        // The system picker returns the chosen document's URI to onActivityResult under
        // request_code.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/tab-separated-values");
        Log.d("iiipl", "starting intent");
        startActivityForResult(intent, request_code, null);

    }

    public void copy_to_documents(View v) { // from recover message
        findViewById(R.id.recover_message).setVisibility(View.GONE);
        findViewById(R.id.normal_view).setVisibility(View.VISIBLE);

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/tab-separated-values");
        String selectedLog = ((MyApplication) PlantLists.this.getApplication()).getSelectedLog();
        // Suggests the selected list's own file name for the new document; the copying itself
        // happens in onActivityResult.
        String fileName = "PlantList-" + selectedLog + ".tsv";
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        Log.d("iiipl", "starting copy to documents");
        startActivityForResult(intent, write_request_code, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == request_code) {   //acquire subroutine
            // A cancelled picker or missing data does nothing.
            if (resultCode == RESULT_OK && resultData != null) {

                Uri uri = resultData.getData();
                Log.d("iiipl", "uri: " + uri.toString());
                String uriString = uri.toString();

                // assume zzz/zzz.../PlantList-xxx.tsv
                String[] pathsegments = uriString.split("%2F");

                // The last %2F-separated piece of the encoded URI is taken as the file name; e.g.
                // a URI ending Documents%2FPlantList-Trip.tsv gives PlantList-Trip.tsv.
                String fileName = pathsegments[pathsegments.length - 1];
                Log.d("iiipl", "fileName: " + fileName);
                String contents = "";

                try {
                    ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "r");
                    // The whole document is read into memory before any name check, so a read
                    // failure returns before anything is written.
                    FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    String line = reader.readLine();
                    while (line != null) {
                        Log.d("iiipl", "line: " + line);
                        // Lines are rejoined with "\n" whatever line endings the source used. A
                        // read failure acquires nothing.
                        contents = contents + line + "\n";
                        line = reader.readLine();
                    }
                    pfd.close();
                    fis.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Plantlist could not be read.  Nothing acquired.", Toast.LENGTH_LONG).show();
                    return;
                }


                // Encoded spaces become real spaces, e.g. PlantList-Big%20Horn.tsv becomes
                // PlantList-Big Horn.tsv; no other encoding is turned back.
                String docPlantList2 = fileName.replace("%20", " ");
                Log.d("iiipl", "361 enter putLog(name = " + docPlantList2);
                String[] listFiles = context.fileList();
                Log.d("iiipl", "367 listFiles = " + Arrays.toString(listFiles));
                // only a PlantList-xxx.tsv name is listed, and a path must stay in the folder
                if (!docPlantList2.startsWith("PlantList-") || !docPlantList2.endsWith(".tsv") || docPlantList2.contains("/")) {
                    Toast.makeText(getApplicationContext(), "Not a plantlist file name.  Nothing acquired.", Toast.LENGTH_LONG).show();
                } else if (Arrays.asList(listFiles).contains(docPlantList2)) {  // check if present
                    Toast.makeText(getApplicationContext(), "Plantlist is already present.  Existing plantlist not changed.", Toast.LENGTH_LONG).show();
                } else {
                    File docsFolder = new File(context.getFilesDir() + "");

                    Log.d("iiipl", "366 docsFolder = " + docsFolder);

                    boolean success = true;
                    // The folder is created if absent; if that fails the write is skipped.
                    if (!docsFolder.exists()) {
                        success = docsFolder.mkdir();
                    }
                    if (success) {
                        File file = new File(docsFolder.getAbsolutePath(), docPlantList2);

                        Log.d("iiipl", "377 file = " + file);
                        try {
                            OutputStream fOut = new FileOutputStream(file);
                            fOut.write(contents.getBytes());
                            fOut.close();
                        } catch (IOException e) {
                            Log.d("iiipl", "384 exception " + e.toString());
                            e.printStackTrace();
                        }
                    }

                    // The log name is the file name without its prefix and suffix, e.g.
                    // PlantList-Trip.tsv gives Trip; onResume runs after this result and its
                    // reload adds and highlights the new row.
                    String logToLog = docPlantList2.replace("PlantList-", "").replace(".tsv", "");
                    ((MyApplication) PlantLists.this.getApplication()).setSelectedLog(logToLog);
                    setLogName(true);
                    Toast.makeText(getApplicationContext(), "Plantlist " + docPlantList2 + " has been acquired.", Toast.LENGTH_LONG).show();
                }
            }
        }

        // The source file name is rebuilt from the current selection rather than carried in the
        // picker intent.
        if (requestCode == write_request_code) {   //export to documents directory
            if (resultCode == RESULT_OK) {
                Log.d("iiipl", "doing copy to documents");
                if (resultData != null){
                    Uri returnedUri = resultData.getData();
                    Log.d("iiipl", "returned uri: " +returnedUri.toString());
                    String selectedLog = ((MyApplication) PlantLists.this.getApplication()).getSelectedLog();
                    String fileName = "PlantList-" + selectedLog + ".tsv";
                    File docsFolder = new File(context.getFilesDir() + "");
                    //get file that is to be read
                    File fileToRead = new File(docsFolder, fileName);
                    Log.d("iiipl", "file to read: " +fileToRead.toString());
                    Log.d("iiipl", "file exists: " +fileToRead.exists());
                    String outString = "";
                    // A missing source file leaves outString empty, so an empty document is
                    // written.
                    if (fileToRead.exists()) {
                        try {

                            FileInputStream fis =  new FileInputStream(fileToRead);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                            String line = reader.readLine();
                            while (line != null) {
                                outString = outString + line + "\n";
                                line = reader.readLine();
                            }
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    Log.d("iiipl", "outString: " + outString);
                    try {
                        // Mode "w" opens the new document for writing; an open or write failure
                        // shows a toast and skips the success message.
                        ParcelFileDescriptor pfd =
                                getContentResolver().
                                        openFileDescriptor(returnedUri, "w");

                        FileOutputStream fileOutputStream =
                                new FileOutputStream(pfd.getFileDescriptor());

                        fileOutputStream.write(outString.getBytes());

                        // Let the document provider know you're done by closing the stream.
                        pfd.close();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), selectedLog + " could not be copied to Documents.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(getApplicationContext(), selectedLog + " copied to Documents " + fileName, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Builds message from the selected list: the headings line as it is, then each data line with
     * its second column, the common name, cut at its first comma, e.g. "Bluebell, harebell"
     * becomes "Bluebell". A missing file leaves message empty.
     */
    private void prepareForEmail(){
        String selectedLog = ((MyApplication) this.getApplication()).getSelectedLog();
        File docsFolder = new File(this.context.getFilesDir() + "");
        //get file that is to be read
        String fileName = "PlantList-"+selectedLog+".tsv";
        message = "";
        File fileToRead = new File(docsFolder, fileName);
        String outString = "";
        if (fileToRead.exists()) {
            try {

                FileInputStream fis =  new FileInputStream(fileToRead);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line = reader.readLine();     //headings
                outString = line + "\n";
                line = reader.readLine();     //1st line of data
                while (line != null) {
                    // Limit -1 keeps trailing empty fields, so rejoining restores every tab of the
                    // line.
                    String[] txts = line.split("\t", -1);
                    List<String> txtlist = new ArrayList<String>(Arrays.asList(txts));
                    // Lines with fewer than two fields pass through unchanged.
                    String shorterLT = (txtlist.size() >= 2) ? txtlist.get(1).split(",", -1)[0] : "";
                    if (txtlist.size() >= 2) {
                        txtlist.set(1, shorterLT);
                    }
                    String txt = TextUtils.join("\t", txtlist);
                    outString = outString+txt+"\n";
                    line = reader.readLine();
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        message = outString;
    }

    /**
     * Keeps the selection if it names a listed log; otherwise picks the smallest i from 1 with
     * "new log i" unused, e.g. with "new log 1" and "new log 2" present it picks "new log 3". The
     * name is added to logDir and plantList emptied, but no file is made; putLog does that.
     */
    public void insureLogSelected() {
        String selectedLog = ((MyApplication) PlantLists.this.getApplication()).getSelectedLog();
        if (logDir.containsKey(selectedLog)) return;
        int i = 0;

        do {
            i++;
        }
        while (logDir.containsKey(selectedLog = "new log " + Integer.toString(i)));

        ((MyApplication) PlantLists.this.getApplication()).setSelectedLog(selectedLog);

        String PlantList = "PlantList";
        String selectedlogPLname = PlantList + "-" + selectedLog;

        String selectedLogTsv = selectedlogPLname + ".tsv";
        logDir.put(selectedLog, selectedLogTsv);
        plantList.clear();
    }


    /**
     * Writes the file for the given name: the six-column headings line, then every plantList key
     * in sorted order, one per line, replacing any file already there. Callers empty plantList
     * first to make a headings-only new list.
     */
    public void putLog(String name) {
        String PlantList = "PlantList";
        String Tsv = ".tsv";
        String docPlantList = PlantList + "-" + name + Tsv;

        Log.d("zzz", "413 enter putLog(name = " + name);

        String headings = TextUtils.join("\t", Arrays.asList("Scientific Name", "Common Name", "Date", "Location", "Elevation", "Comment")) + "\n";
        String file_contents = headings;
        Iterator<String> iter = plantList.keySet().iterator();
        while (iter.hasNext()) {
            file_contents += iter.next() + "\n";
        }

        // Put file_contents in docPlantList

        File docsFolder = new File(context.getFilesDir() + "");

        boolean success = true;
        // The folder is created if absent; if that fails nothing is written.
        if (!docsFolder.exists()) {
            success = docsFolder.mkdir();
        }
        File file = new File(docsFolder.getAbsolutePath(), docPlantList);

        Log.d("zzz", "429 Make dir and empty file = " + file);

        if (success) {

            OutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                fOut.write(file_contents.getBytes());
                fOut.close();
            } catch (IOException e) {
                Log.d("zzz", "437 exception " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds logDir from the private folder's file names, keeping only those that start with
     * PlantList- and end in .tsv, keyed by the text between, e.g. PlantList-Spring Hike.tsv under
     * Spring Hike.
     */
    public void getLogDirectory() {
        logDir.clear();
        String[] listFiles = context.fileList();

        Log.d("zzz", "476 listFiles = " + Arrays.toString(listFiles));

        for (String fileStr : listFiles) {
            // rename old default list if needed
            if (fileStr.equals("PlantList.tsv")) {
                File fileAll = new File(context.getFilesDir(), "PlantList-All.tsv");
                if (!fileAll.exists()) {
                    File curFile = new File(context.getFilesDir(), fileStr);
                    if (curFile.renameTo(fileAll)) fileStr = "PlantList-All.tsv";
                }
            }
            if (!fileStr.startsWith("PlantList-") || !fileStr.endsWith(".tsv"))
                continue;
            logDir.put(fileStr.replace("PlantList-", "").replace(".tsv", ""), fileStr);
        }
    }



    /**
     * Rebuilds one row per list in logDir's sorted order, each with species and observation
     * counts. With no lists, makeNewLog1 makes one and calls back into this method, so the counter
     * bounds that exchange: past 10 nested calls the process exits.
     */
    public void loadLogData() {
        // if this has been executed more than 10 times, exit
        logCallCount++;
        if (logCallCount > 10) {
            System.exit(1);
        }
        if (logCallCount > 10) {
            finish();
        }


        Log.d("loop", "logCallCount = " + logCallCount);

        getLogDirectory();
        if (logDir.size() == 0) {
            makeNewLog1();
        }
        dirResults.clear();
        // If the selection is not in logDir, the first key met, the alphabetically first list,
        // becomes selected, and the check passes from then on.
        for (String key : logDir.keySet()) {
            String s = ((MyApplication) this.getApplication()).getSelectedLog();
            if (!logDir.containsKey(s)) {
                ((MyApplication) this.getApplication()).setSelectedLog(key);
                setLogName(false);
            }
            String filePlantList = logDir.get(key);
            // Reusing plantList as scratch means it keeps the last list read after the loop.
            get_plant_list(filePlantList);
            Map<String, String> plantSpecies = new HashMap<>();

            // count is the number of distinct lines, and plantSpecies collects the distinct
            // first-column scientific names.
            int count = 0;
            Iterator<String> iter = plantList.keySet().iterator();
            while (iter.hasNext()) {
                String lineStr = iter.next();
                String scientificName = lineStr.split("\t", -1)[0];
                plantSpecies.put(scientificName, "");
                count++;
            }
            int SPcount = plantSpecies.size();
            PLdir result = new PLdir();
            result.setPLdir(key);
            // Equal counts mean one line per species, so only species are shown; three lines where
            // two share a scientific name give "2 Species, 3 Observations".
            if (SPcount == count)
                if (SPcount == 0) {
                    result.setSpecies("   Empty");
                } else {
                    result.setSpecies("   " + SPcount + " Species");
                }
            else {
                result.setSpecies("   " + Integer.toString(SPcount) + " Species, " + Integer.toString(count) + " Observations");
            }

            dirResults.add(result);

        }

    }

    /**
     * Makes and selects a new empty list: an empty selection makes insureLogSelected pick a fresh
     * "new log N" name and empty plantList, and putLog writes its headings-only file. The nested
     * reload then finds that file, so it does not come back here.
     */
    public void makeNewLog1() {
        String s = "";
        ((MyApplication) PlantLists.this.getApplication()).setSelectedLog(s);
        insureLogSelected();
        String logToLog = ((MyApplication) this.getApplication()).getSelectedLog();
        // saved in putLog and loaded in get_plant_list
        putLog(logToLog);
        loadLogData();
        setLogName(true);
    }

    /**
     * Shows the selected name in three labels and marks only the matching row selected; the
     * adapter refresh waits until it exists. With selectFromList true the list scrolls so the
     * selected row sits two below the top where possible: row 5 gives position 3, rows 0 to 2 give
     * 0.
     */
    public void setLogName(Boolean selectFromList) {
        String s = "Log To: " + ((MyApplication) this.getApplication()).getSelectedLog();
        ((TextView) findViewById(R.id.logTo)).setText(s);
        ((TextView) findViewById(R.id.listToView)).setText("View: " + ((MyApplication) this.getApplication()).getSelectedLog());
        ((EditText) findViewById(R.id.editHint)).setHint("Rename: " + ((MyApplication) this.getApplication()).getSelectedLog());

        int selpos = 0;
        int i = 0;
        for (PLdir pLdir : dirResults) {
            if (pLdir.getPLdir().equals(((MyApplication) this.getApplication()).getSelectedLog())) {
                pLdir.setSelected(true);
                selpos = i;
            } else {
                pLdir.setSelected(false);
            }
            i++;
        }
        if (ourCBA != null) ourCBA.notifyDataSetChanged();
        if (selectFromList) {
            listView = findViewById(R.id.plListView);
            listView.setSelection(Math.max(selpos - 2, 0));
        }
    }

    /**
     * Loads the named file's data lines into plantList, replacing what it held; a missing file
     * leaves it empty, and a read error keeps the lines read so far.
     */
    public void get_plant_list(String fileName) {

        plantList.clear();

        File docsFolder = new File(context.getFilesDir() + "");

        // load file_contents from docPlantList
        File file_to_read = new File(docsFolder, fileName);
        if (file_to_read.exists()) {
            try {
                String line;
                BufferedReader reader = null;

                FileInputStream fis = new FileInputStream(file_to_read);
                reader = new BufferedReader(new InputStreamReader(fis));
                line = reader.readLine();
                while (line != null) {
                    // skip the headings line and very short lines
                    if (!(line.split("\t", 2)[0].equals("Scientific Name")) && line.length() > 5) {
                        plantList.put(line,"");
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
