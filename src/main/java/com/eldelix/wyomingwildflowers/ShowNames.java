/*
 * Lists every name from the bundled ssnames.txt asset, scrolled near the name passed in the
 * intent, and lets a tap either add an accepted name to the current plant log or follow a synonym
 * to its accepted name. loadNames refills the names list that the adapter also holds, so reloading
 * and notifying the adapter redraws the list in place. Adding reads the whole log file into the
 * sorted plantList map, inserts one tab-joined row keyed by a lowercase sort key, and putLog
 * rewrites the file. The activity finishes only when that write succeeds.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ShowNames extends AppCompatActivity {
	
	Context context;
	private ListView          listView;
	/**
	 * The adapter receives this same list object, so loadNames must clear and refill it rather
	 * than assign a new list.
	 */
	ArrayList<Names2> names     = new ArrayList<>();
	private ShowNamesAdapter2 ourCBA;
	private Boolean           sortByScientificName = true;
	/**
	 * Row of the first name that compares at or after the selected one. It stays -1 when no row
	 * does, which the scroll calls clamp to 0.
	 */
	private Integer selectedScientificNamePosition = 0;
	private String selectedLog = "";

	private String selectedScientificName = "";
	/**
	 * Keys are whole tab-joined rows led by a lowercase sort key, so iteration yields rows in
	 * sort-key order. Values are unused, and an identical row collapses into one entry.
	 */
	private Map<String, String> plantList = new TreeMap<String, String>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		Intent j = getIntent();
		// loadNames splits this string, so the extra must be present: a missing extra gives null
		// and the split would throw.
		selectedScientificName = j.getStringExtra("com.eldelix.wyomingwildflowers.SNAME");
		selectedLog = ((MyApplication) this.getApplication()).getSelectedLog();
		sortByScientificName = ((MyApplication) this.getApplication()).getSortByScientificName();

		setTitle("All Accepted Names");
		setContentView(R.layout.activity_show_names);

		Log.d("tag", "Arrived at ShowNames with name of " + selectedScientificName);
		loadNames();
		Log.d("tag", "loadNames with length of " + names.size());
		listView = (ListView) findViewById(R.id.viewNames);
		ourCBA = new ShowNamesAdapter2(ShowNames.this, names);
		listView.setAdapter(ourCBA);
		// Puts the matched row two rows below the top. For example, position 10 shows from row 8,
		// and positions 1 or -1 clamp to row 0.
		listView.setSelection(Math.max(selectedScientificNamePosition - 2, 0));
		Log.d("tag", "registered adapter2");

		listView.setOnItemClickListener((parent, theView, myPosition, id) -> {

			// A tally above zero marks an accepted name. Other rows are synonyms whose fname holds
			// the accepted name.
			if (names.get(myPosition).getTally() > 0) {

				String sname = names.get(myPosition).getName();
				String cname = names.get(myPosition).getCname();

				// The file is read back first because putLog overwrites it with only what is in
				// plantList.
				get_plant_list(selectedLog);     // load the log that corresponds to this species

				// write this entry into the log
				Toast toast =
						Toast.makeText(getApplicationContext(), "Adding " + sname.replace(" ×", " × ") + " to " + selectedLog,
								Toast.LENGTH_LONG);
				toast.show();
				
				// update the log:
				String dFormat = "";
				DateFormat ft2 = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
				dFormat = ft2.format(new Date());
				
				// Uses the same normalisation as get_plant_list so the new row sorts among the
				// rows already read. For example, "Mentha ×piperita" becomes "mentha xpiperita".
				String sortZ = sname.replace(" ×", " X").toLowerCase();
				if (!sortByScientificName) {
					sortZ = cname.toLowerCase();
				}

				List<String> thisItem;
				double GPSLATlive = ((MyApplication) this.getApplication()).getGPSLATlive();
				double GPSLONlive = ((MyApplication) this.getApplication()).getGPSLONlive();

				// A latitude of exactly 0.0 is treated as no fix, and the row then has four fields
				// with no location column.
				if (GPSLATlive != 0.0) {
					// Locale.ENGLISH keeps a dot as the decimal separator on any device, so the
					// comma between the two values stays unambiguous.
					String location = String.format(Locale.ENGLISH, "%5.5f,%5.5f", GPSLATlive, GPSLONlive);
					thisItem = Arrays.asList(sortZ, sname.replace(" ×", " X"), cname, dFormat, location);
				} else {
					thisItem = Arrays.asList(sortZ, sname.replace(" ×", " X"), cname, dFormat);
				}
				String joinedItem = TextUtils.join("\t", thisItem);
				// The date and time are part of the key, so the same species tapped at a different
				// minute becomes a separate observation.
				plantList.put(joinedItem, "");
				// A failed write keeps the names open, so the name can be tapped again.
				if (putLog(selectedLog)) finish();
				
			} else {
				// jump to the accepted name and reload the list around it
				selectedScientificName = names.get(myPosition).getFname();
				// Reloading recomputes the highlight colours and the scroll position around the
				// accepted name.
				loadNames();
				listView.setSelection(Math.max(selectedScientificNamePosition - 2, 0));
				ourCBA.notifyDataSetChanged();
				listView.setSelection(Math.max(selectedScientificNamePosition - 2, 0));
				
			}
			
			
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		return true;
	}
	
	/**
	 * Each asset line holds a name, a tally, an fname, an optional common name and an optional
	 * status, separated by tabs. Rows are appended in file order, so the position search lands on
	 * the selected name only when the file is sorted by name.
	 */
	public void loadNames() {
		BufferedReader reader = null;
		
		names.clear();
		int rowNum = 0;
		
		// The limit of 2 keeps the first word intact. An empty name gives an empty genus, which
		// matches no row.
		String[] wildflowerParts = selectedScientificName.split("\\s+", 2);
		String fname = "";
		fname = wildflowerParts[0];   // the genus

		try {
			InputStream is = getApplicationContext().getAssets().open("ssnames.txt");
			reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String line = reader.readLine();
			selectedScientificNamePosition = -1;

			while (line != null) {
				// A limit of -1 keeps trailing empty fields, so a blank common name still counts
				// as a column.
				String[] lParts = line.split("\t", -1);
				Names2 immName = new Names2();

				String theNameToMatch = lParts[0];

				if (selectedScientificNamePosition == -1) {
					if (theNameToMatch.compareTo(selectedScientificName) >= 0) {
						selectedScientificNamePosition = rowNum;
					}
				}

				immName.setName(lParts[0]);
				// A non-numeric tally throws NumberFormatException, which the IOException handler
				// below does not catch.
				int theTally = Integer.parseInt(lParts[1]);
				immName.setTally(theTally);
				immName.setFname(lParts[2]);
				// The common name and status columns may be missing, and they default to empty
				// strings.
				if (lParts.length >= 4) {
					immName.setCname(lParts[3]);
				} else {
					immName.setCname("");
				}
				if (lParts.length >= 5) {
					immName.setStatus(lParts[4]);
				} else {
					immName.setStatus("");
				}

				if (theTally > 0) {
					if (lParts[0].equals(selectedScientificName)) {
						immName.setBackground(0xFFB3FFB3);  // it's the selected name
					} else {

						// now check to see if it is in the same genus
						String[] groupParts = lParts[0].split("\\s+", 2);

						if (fname.equals(groupParts[0])) {
							immName.setBackground(0xFFD8FFD8); // it's in the selected group
						} else {
							immName.setBackground(0xFFE5E5E5); // it's an unselected name
						}
					}

				} else {
					immName.setBackground(0xFFFFFFCC);  // a synonym pointing to an accepted name
				}

				names.add(immName);
				line = reader.readLine();

				rowNum += 1;
			}

		} catch (IOException e) {
			Log.d("tag", "Failed to open ssnames.tsv");
			
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.d("tag", "Failed to close ssnames.tsv");
				}
			}
		}
	}
	
	/**
	 * Rebuilds plantList from the log file and leaves it empty if the file is absent. Hybrid
	 * markers " ×", " X " and " x " all become " X", so "Mentha x piperita" is keyed as "Mentha
	 * Xpiperita". The header row and lines of five characters or fewer are skipped. The sort key
	 * prepended is the lowercase scientific name or the lowercase second column, depending on
	 * sortByScientificName.
	 */
	public void get_plant_list(String selectedLog) {
		plantList.clear();
		String fileNameDF = "PlantList-" + selectedLog + ".tsv";
		File dir = new File(context.getFilesDir() + "");
		File file = new File(dir, fileNameDF);
		
		if (file.exists()) {
			
			try {
				
				FileInputStream fis = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String inputRead = reader.readLine();
				
				while (inputRead != null) {
					String[] lParts = inputRead.split("\t", -1);
					List<String> iListA = new ArrayList<>(Arrays.asList(lParts));
					
					String sn = iListA.get(0).replace(" ×", " X").replace(" X ", " X").replace(" x ", " X");
					iListA.set(0, sn);
					if (!sn.equals("Scientific Name")) {
						if (inputRead.length() > 5) {
							if (sortByScientificName) {
								iListA.add(0, sn.toLowerCase());
							} else {
								iListA.add(0, iListA.get(1).toLowerCase());
							}
							String joinedItem = TextUtils.join("\t", iListA);
							plantList.put(joinedItem, "");
						}
					}
						
					inputRead = reader.readLine();
					
				}
				reader.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites the whole log file (no append) with a header, then each key without its sort key
	 * and with hybrid spacing restored. For example, "Mentha Xpiperita" is written as "Mentha X
	 * piperita". Returns false if it could not be written.
	 */
	public boolean putLog(String logName) {
		String content = "";
		String fileNameDF = "PlantList-" + logName + ".tsv";
		content = TextUtils.join("\t", Arrays.asList("Scientific Name", "Common Name", "Date", "Location", "Elevation", "Comment")) + "\n";

		Iterator<String> it = plantList.keySet().iterator();

		while (it.hasNext()) {
			String keyValue = it.next();
			String[] iListA = keyValue.split("\t", -1);
			List<String> iListB = new ArrayList<>(Arrays.asList(iListA));
			// Drops the leading sort key so that the file keeps only the data columns.
			iListB.remove(0);
			iListB.set(0, iListB.get(0).replace(" X", " X "));   // add the expanded spacing back
			content = content + TextUtils.join("\t", iListB) + "\n";

		}

		File dirf = new File(context.getFilesDir() + "");
		if (!dirf.exists()) {
			dirf.mkdir();
		}

		if (dirf.exists()) {

			File file = new File(dirf.getAbsolutePath(), fileNameDF);

			// try-with-resources closes the stream on both paths, and true is returned only after
			// the bytes are written.
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(content.getBytes());
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the files directory cannot be created or the write throws.
		Toast.makeText(getApplicationContext(), "Plantlist " + logName + " could not be saved.", Toast.LENGTH_LONG).show();
		return false;

	}
	
	

}
