/*
 * Shows the observations saved in the selected log, sorted by scientific or common name, with
 * species and observation counts. A tap opens a species page, and a long-press edits or deletes an
 * entry. get_plant_list reads the file into the sorted plantList map, loadPlants turns each key
 * into a Plant2 in the plants list the adapter holds, and putLog writes the map back. List
 * positions match the map's iteration order, and the edit and delete actions rely on that.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewPlantLists extends AppCompatActivity {
	private ListView              listView;
	
	private ArrayList<Plant2> plants                = new ArrayList<>();
	private PlantListDirAdapter2 ourCBA;
	private Boolean               sortByScientificName = true;
	private String selectedLog = "";
	Context context;

	/**
	 * Keys are full rows led by a lowercase sort key, so a change of sort order needs the file
	 * read again.
	 */
	private Map<String, String> plantList = new TreeMap<String, String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectedLog = ((MyApplication) this.getApplication()).getSelectedLog();
		sortByScientificName = ((MyApplication) this.getApplication()).getSortByScientificName();
		context = getApplicationContext();

		setTitle("View Plant List");
		setContentView(R.layout.activity_view_plant_list);
		Log.d("tag", "Arrived at ViewPlantList ");
		
		
		loadPlants();
		
		Log.d("tag", "loadPlants with plants length of " + plants.size());
		
		listView = (ListView) findViewById(R.id.viewPlantList);
		
		TextView logName = (TextView) findViewById(R.id.logName);
		logName.setText(selectedLog);
		
		ourCBA = new PlantListDirAdapter2(this, plants);
		listView.setAdapter(ourCBA);
		Log.d("tag", "registered adapter2");

		listView.setOnItemClickListener((parent, theView, myPosition, id) -> {
			// Turns the stored form back into spaced lowercase, so "Mentha Xpiperita" becomes
			// "Mentha x piperita".
			String sname = plants.get(myPosition).getSname().replace(" X", " x ");
			((MyApplication) this.getApplication()).settheSName(sname);

			Log.d("tap-", "the SName is " + sname);
			Intent intent = new Intent(ViewPlantLists.this, DisplayWebpage2.class);
			startActivity(intent);
		});


		registerForContextMenu(listView);
		
		RadioButton rb_sName = (RadioButton) findViewById(R.id.selectScientific);
		RadioButton rb_cName = (RadioButton) findViewById(R.id.selectCommon);
		if (sortByScientificName) {
			rb_sName.setChecked(true);
		} else {
			rb_cName.setChecked(true);
		}

		
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_delete_observation, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The list position equals the index in plantList's iteration, because loadPlants builds
		// plants in that same order.
		Integer index = info.position;

		switch (item.getItemId()) {
			case R.id.edit:
				// call up the edit screen
				Intent intent = new Intent(ViewPlantLists.this, EditObservation.class);
				intent.putExtra("com.eldelix.wyomingwildflowers.POSITION", index);
				startActivity(intent);
				return true;

			case R.id.delete:
				String baseLine = "";
				// Comparing boxed Integers with equals checks their values, so the match also
				// holds for indexes above the small-integer cache.
				Integer h = 0;
				Iterator<String> it = plantList.keySet().iterator();
				// Walks to the key at the tapped index. On the "Empty" placeholder no key matches,
				// baseLine stays "", and the remove does nothing.
				while (it.hasNext()) {
					String keyValue = it.next();
					if (h.equals(index)) {
						baseLine = keyValue;
					}
					h += 1;
				}
				plantList.remove(baseLine);
				// The file is written before it is reloaded, so the list and counts show what was
				// saved.
				putLog(selectedLog);
				loadPlants();

				return true;

			default:
				return super.onContextItemSelected(item);
		}
	}


	/**
	 * Overwrites the log with a header and then each row, with its sort key dropped and " X"
	 * widened to " X ". Failures are only printed to the stack trace, and the caller gets no
	 * result.
	 */
	public void putLog(String selectedLog) {
		String content = "";
		String fileNameDF = "PlantList-" + selectedLog + ".tsv";
		content = TextUtils.join("\t", Arrays.asList("Scientific Name", "Common Name", "Date", "Location", "Elevation", "Comment")) + "\n";

		Iterator<String> it = plantList.keySet().iterator();

		while (it.hasNext()) {
			String keyValue = it.next();
			String[] iListA = keyValue.split("\t", -1);
			List<String> iListB = new ArrayList<>(Arrays.asList(iListA));
			iListB.remove(0);
			iListB.set(0, iListB.get(0).replace(" X", " X "));
			content = content + TextUtils.join("\t", iListB) + "\n";

		}

		File dirf = new File(context.getFilesDir() + "");
		if (!dirf.exists()) {
			dirf.mkdir();
		}

		if (dirf.exists()) {

			File file = new File(dirf.getAbsolutePath(), fileNameDF);

			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(content.getBytes());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up changes saved while another screen, such as EditObservation, was
		// in front.
		loadPlants();
		
	}
	
	public void scientificName(View view) {
		Log.d("tag", "Setting Scientific Sort");
		sortByScientificName = true;
		((MyApplication) this.getApplication()).setSortByScientificName(true);
		loadPlants();
		
	}
	
	public void commonName(View view) {
		Log.d("tag", "Setting Common Sort");
		sortByScientificName = false;
		((MyApplication) this.getApplication()).setSortByScientificName(false);
		loadPlants();
		
	}
	
	public void loadPlants() {          // rebuilds the displayed list from the log file
		
		// The plants list is shared with the adapter, so it is cleared and refilled in place.
		plants.clear();
		get_plant_list(selectedLog);

		if (plantList.size() == 0) {
			// A placeholder row keeps the list from looking blank, and the count text is cleared.
			Plant2 myPlant = new Plant2();
			myPlant.setSname("Empty");
			myPlant.setCname("");
			myPlant.setDateTime("");
			myPlant.setLatLon("");
			myPlant.setElev("");
			myPlant.setComment("");
			plants.add(myPlant);
			TextView nSpecies = (TextView) findViewById(R.id.nSpecies);
			nSpecies.setText("");

			
		} else {
			Map<String, String> speciesList = new TreeMap<String, String>();
			Iterator<String> it = plantList.keySet().iterator();
			while (it.hasNext()) {
				String keyValue = it.next();
				String[] iListA = keyValue.split("\t", -1);
				List<String> iListB = new ArrayList<>(Arrays.asList(iListA));
				iListB.remove(0);
				// Pads each row to six fields so that get(5) cannot fail. For example, a
				// four-field row without a location gets empty location, elevation and comment.
				while (iListB.size() <= 5) {
					iListB.add("");
				}
				Plant2 myPlant = new Plant2();
				myPlant.setSname(iListB.get(0));
				// Distinct scientific names give the species count, while plantList.size() counts
				// observations.
				speciesList.put(iListB.get(0), "");
				String joinedCname = iListB.get(1);
				// Several common names separated by commas show only the first, so "a, b" displays
				// as "a".
				iListA = joinedCname.split(",", -1);
				String firstCname = iListA[0];  // only the first common name is shown
				myPlant.setCname(firstCname);
				myPlant.setDateTime(iListB.get(2));
				myPlant.setLatLon(iListB.get(3));
				myPlant.setElev(iListB.get(4));
				myPlant.setComment(iListB.get(5));
				plants.add(myPlant);

			}

			int nObservations = plantList.size();
			Integer nSpeciesInt = speciesList.size();
			TextView nSpecies = (TextView) findViewById(R.id.nSpecies);
			String nDisplayed = nSpeciesInt + " species";
			// The Integer is unboxed, so values are compared. For example, 3 species across 5 rows
			// shows "3 species, 5 observations", while 3 across 3 shows "3 species".
			if (nSpeciesInt != nObservations) {
				nDisplayed = nDisplayed + ", " + nObservations + " observations";
			}
			nSpecies.setText(nDisplayed);

		}
		// The adapter is null during the first call from onCreate, since it is created after
		// loadPlants runs.
		if (ourCBA != null) {
			ourCBA.notifyDataSetChanged();
		}

	}

	/**
	 * Rebuilds plantList from the log with the same hybrid normalisation, header skip and sort-key
	 * prefix that ShowNames uses. This keeps keys written by either screen in the same order.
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

				while(inputRead != null) {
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


}
