/*
 * Search screen activity that narrows a fixed plant table by the criteria the user taps and shows
 * how many plants match. Each criterion is a digit string read from an asset under vectors/, with
 * one character per data row of ss2.tsv. findMatchingPlants walks those rows, drops any row whose
 * character is '0' for an active criterion, ranks the rest by the product of their digits and
 * stores the ordered row indices in MyApplication. onCreate loads area settings and the
 * location/elevation grid from info.txt into MyApplication and gives every vector a starting
 * string. itemClicked toggles plant type, color, petal, leaf and habitat choices and swaps in the
 * matching vector, while onResume pulls the time and place from MyApplication and reloads the
 * location, elevation and week vectors; after each recount the count label steps from the old
 * number to the new one over half a second.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Selection state lives in instance fields. Each criterion has an int value where -1 means unused.
 * For tappable groups there is also the ImageView last highlighted, which is assigned in the same
 * step that sets the value to something other than -1, so the later dereferences rely on that
 * pairing.
 */
public class SearchMenu extends AppCompatActivity {
		
	/**
	 * Application context, assigned in onCreate; getLogName reads the app's internal file list
	 * through it, so it must not run before onCreate sets this.
	 */
	Context myContext;
	private String numberOfPlants;
	/**
	 * Flags from lines four to seven of info.txt. False hides the one-petal and two-petal buttons
	 * (remove1 and remove2) and the cactus and seaweed type buttons.
	 */
	private boolean display_one_petal  = true;
	private boolean display_two_petals = true;
	private boolean display_cactus     = true;
	private boolean display_seaweed    = true;
	/**
	 * Week and elevation are copied from MyApplication in onResume, and -1 makes
	 * findMatchingPlants skip vector_v and vector_e. Week 0 to 47 indexes tMonArray at week + 1,
	 * and elevation indexes the elevation label arrays at elev + 1. categoryValue indexes
	 * tStrArray at +1, so 4 shows Conifer Trees and 7 shows Grasses.
	 */
	private int weekValue = -1;
	private int elevValue = -1;
	private int categoryValue = -1;
	private ImageView lastCategoryImage = null;

	/**
	 * Shown through Html.fromHtml so the bold tags render; entry 0 is the heading shown when
	 * nothing is picked.
	 */
	private final String[] tStrArray = {
			"Plant Type:",
			"Plant Type: <b>Wildflowers</b> and other forbs.",
			"Plant Type: <b>Acquatic</b> plants.",
			"Plant Type: <b>Shrubs</b>.",
			"Plant Type: <b>Broadleaf Trees</b>.",
			"Plant Type: <b>Conifer Trees</b>.",
			"Plant Type: Woody <b>Vines</b>.",
			"Plant Type: <b>Cactus</b>.",
			"Plant Type: <b>Grasses</b>, Sedge and Cattail.",
			"Plant Type: <b>Ferns</b> including horsetail.",
			"Plant Type: <b>Moss</b>.",
			"Plant Type: <b>Lichen</b>.",
			"Plant Type: <b>Seaweed</b>."
	};


	/**
	 * Selected flower color, -1 for none; a value n loads vectors/g<n>.txt into vector_g.
	 */
	private int colorValue = -1;
	private ImageView lastColorImage = null;
	private final String[] tColArray = {
			"Flower Color:",
			"Flower Color: <b>Yellow</b>.",
			"Flower Color: <b>White</b>.",
			"Flower Color: <b>Pink</b>.",
			"Flower Color: <b>Violet</b>.",
			"Flower Color: <b>Blue</b>.",
			"Flower Color: <b>Red</b>.",
			"Flower Color: <b>Orange</b>.",
			"Flower Color: <b>Brown</b> or <b>Maroon</b>.",
			"Flower Color: <b>Green</b>."
	};


	/**
	 * Selected button in the petal row, -1 for none; setCategory clears it on every type change
	 * because the row's meaning depends on the type.
	 */
	private int petalValue = -1;
	/**
	 * File name prefix for the petal row's vector. setCategory swaps it per plant type, so the
	 * same button reads a different file: index 2 reads vectors/f2.txt by default and
	 * vectors/z2.txt under grasses.
	 */
	private String petalVector = "f";
	private ImageView lastPetalImage = null;
	/**
	 * The array reference is final but setCategory rewrites its entries to relabel the row;
	 * entries 8 to 10 are never rewritten by any of its cases.
	 */
	private final String[] tPetArray = {
			"Petals:",
			"Petals: <b>No</b> obvious petals",
			"Petals: <b>One</b> petal-like structure",
			"Petals: <b>Two</b> petals",
			"Petals: <b>Three</b> petals",
			"Petals: <b>Four</b> petals",
			"Petals: <b>Five</b> petals",
			"Petals: <b>Six</b> petals",
			"Petals: <b>More than six</b> petals or rays",
			"Petals: <b>Pea-like</b> flowers",
			"Petals: <b>Irregular</b> flowers",
	};


	/**
	 * Imperial elevation labels, chosen in onResume when METRIC is false. Index 0 is never shown
	 * since lookups add one to elevValue, so elevValue 0 shows 500 feet.
	 */
	private final String[] tElevArray = {
			"",
			"500 feet",
			"1,500 feet",
			"2,500 feet",
			"3,500 feet",
			"4,500 feet",
			"5,500 feet",
			"6,500 feet",
			"7,500 feet",
			"8,500 feet",
			"9,500 feet",
			"10,500 feet",
			"11,500 feet"
	};


	/**
	 * Metric labels, used when METRIC is true, with the same index scheme as tElevArray.
	 */
	private final String[] tElevArrayM = {
			"",
			"166 meters",
			"500 meters",
			"833 meters",
			"1,166 meters",
			"1,500 meters",
			"1,833 meters",
			"2,166 meters",
			"2,500 meters",
			"2,833 meters",
			"3,166 meters",
			"3,500 meters",
			"3,833 meters"
	};


	/**
	 * Forty-eight weeks, four per month, looked up as tMonArray[1 + weekValue]: weekValue 0 is the
	 * first week of January and 47 the last week of December.
	 */
	private final String[] tMonArray = {
			"",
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
			"December, last week"
	};


	/**
	 * Selected leaf arrangement, -1 for none; a value n loads vectors/h<n>.txt through setVectorH.
	 */
	private int leafValue = -1;
	private ImageView lastLeafImage = null;
	private final String[] tLeaArray = {
			"Leaf Arrangement:",
			"Leaf Arrangement: <b>Alternate</b> leaves",
			"Leaf Arrangement: <b>Opposite</b> leaves",
			"Leaf Arrangement: <b>Basal</b> leaves",
			"Leaf Arrangement: <b>Whorled</b> leaves"
	};


	/**
	 * Selected habitat from the hbt buttons, which differ from the hab buttons that pick plant
	 * type; a value n loads vectors/t<n>.txt through setVectorT.
	 */
	private int hbtValue = -1;
	private ImageView lastHbtImage = null;
	private final String[] tHbtArray = {
			"Habitat:",
			"Habitat: <b>Alpine</b> -- Growing above timberline.",
			"Habitat: <b>Aquatic</b>  -- Growing in or floating in water.",
			"Habitat: <b>Brush</b>  -- Scab, chaparral, thicket, clearcut, scrub, etc.",
			"Habitat: <b>Cliff</b>  -- On a cliff, rock wall or similar surface.",
			"Habitat: <b>Desert</b> -- Desert, wash, arid or very dry area.",
			"Habitat: <b>Disturbed</b> -- Along a road, railroad, burned area, vacant lot, ...",
			"Habitat: <b>Epiphyte</b> -- Growing on a plant or on decaying plant material.",
			"Habitat: <b>Forest</b> -- In a grove, stand or woods.",
			"Habitat: <b>Grassland</b> A pasture, prairie, rangeland or steppe.",
			"Habitat: <b>Meadow</b> -- An area described as a meadow.",
			"Habitat: <b>Riparian</b> -- Near a stream, river or lake.",
			"Habitat: <b>Rocky</b> -- An outcrop, scree or talus area.",
			"Habitat: <b>Salt Marsh</b> -- An alkali or tidal area.",
			"Habitat: <b>Sand</b> -- A sandy area such as a beach or dune.",
			"Habitat: <b>Wetland</b> -- Marsh, swamp, bog, fen or wetland."
	};

	/**
	 * Count from the previous search, kept so the next recount can animate from it.
	 */
	private int plants = 0;
	/**
	 * Returns the first name "new log N", counting N up from 1, that no internal file named
	 * "PlantList-<name>.tsv" already uses. With no such files it returns "new log 1". If
	 * "PlantList-new log 1.tsv" and "PlantList-new log 2.tsv" exist it returns "new log 3", and if
	 * only the second exists it returns "new log 1".
	 */
	private String getLogName() {
		// Keys are the file names with "PlantList-" removed; the map is used only for the
		// membership test.
		Map<String,String> bookmarksMap = new TreeMap<>();
		String[] listOfInternalFiles = myContext.fileList();

		String logName = "new log 1";

		for( String f: listOfInternalFiles ){
			/** Find out which files are log files */
			String[] fileName = f.split("\\.");
			// A name with more than one dot splits into more than two parts and is skipped.
			if( fileName.length == 2 && fileName[0].startsWith("PlantList-") && fileName[1].equals("tsv") ) {
				bookmarksMap.put(fileName[0].replace("PlantList-",""), f);
			}
			// The search reruns after every file, so the result comes from the pass after the last
			// file, when the map is complete.
			int i = 0;
			do {
				i++;
				logName = "new log " + i;
			} while( bookmarksMap.containsKey(logName) );
		}
		return logName;
	}

	/**
	 * One digit string per criterion, each holding one character per data row of ss2.tsv in file
	 * order. In findMatchingPlants each vector is tested only while its value is 0 or more: c with
	 * categoryValue, f with petalValue, g with colorValue, h with leafValue, t with hbtValue, e
	 * with elevValue and v with weekValue. vector_l always filters and vector_n always scales the
	 * score. A vector shorter than the row count makes charAt throw.
	 */
	String vector_c = "";
	String vector_f = "";
	String vector_g = "";
	String vector_h = "";
	String vector_t = "";
	String vector_n = "";
	String vector_l = "";
	String vector_e = "";
	String vector_v = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d("iii", "SearchMenu onCreate");
        setContentView(R.layout.search_menu);

        // Stored in the field that getLogName reads.
        myContext = this.getApplicationContext();

		TextView selected_plants = (TextView) findViewById(R.id.text1);
		ImageView reset = (ImageView) findViewById(R.id.reset00);
		// Hidden until a criterion is chosen; itemClicked toggles it after every tap.
		reset.setVisibility(View.INVISIBLE);

		/** About the location */

        BufferedReader infoFile = null;
		// info.txt is read strictly line by line, in this order: title, location, accepted names,
		// four display flags, units, min and max elevation, four ignored lines, grid corner and
		// step values, column and row counts, then the grid's location names and its elevations.
		try {
			InputStream is = myContext.getAssets().open("info.txt");
			infoFile = new BufferedReader(new InputStreamReader(is));

			// Text after '#' is dropped and the rest trimmed, so a line may carry a trailing note.
			setTitle(infoFile.readLine().split("#")[0].trim());
            String location = infoFile.readLine().split("#")[0].trim();

            TextView tv = (TextView) findViewById(R.id.location);
			tv.setText(Html.fromHtml("Location: " + location));

            ((MyApplication) this.getApplication()).setAcceptedNames(infoFile.readLine());

            // The accepted-names line just before is passed whole, without the '#' split. Each
            // flag hides its buttons only if its line starts with "false" in any case; anything
            // else keeps the default true.
            if(infoFile.readLine().toLowerCase().startsWith("false")) display_one_petal = false;
            if(infoFile.readLine().toLowerCase().startsWith("false")) display_two_petals = false;
            if(infoFile.readLine().toLowerCase().startsWith("false")) display_cactus = false;
            if(infoFile.readLine().toLowerCase().startsWith("false")) display_seaweed = false;

            // A line starting with "metric" in any case switches elevation labels to meters; the
            // flag goes to MyApplication and is read back in onResume.
            boolean METRIC = infoFile.readLine().toLowerCase().startsWith("metric");
            ((MyApplication) this.getApplication()).setMETRIC(METRIC);

            // Integer.parseInt on the trimmed text; non-numeric content throws
            // NumberFormatException, which the IOException handler below does not catch.
            String s = infoFile.readLine().split("#")[0].trim(); /** min elev */
            int minElev = Integer.parseInt(s);
            ((MyApplication) this.getApplication()).setminElev(minElev);

            s = infoFile.readLine().split("#")[0].trim(); /** max elev */
            int maxElev = Integer.parseInt(s);
			((MyApplication) this.getApplication()).setmaxElev(maxElev);

            // Four lines are read and discarded so the latitude line is next.
            infoFile.readLine(); /** Skip these */
            infoFile.readLine(); /** Skip these */
            infoFile.readLine(); /** Skip these */
            infoFile.readLine(); /** Skip these */

            s = infoFile.readLine().split("#")[0].trim(); /** upper_left_lat */
            double upper_left_lat = Double.parseDouble(s);
			((MyApplication) this.getApplication()).setupper_left_lat(upper_left_lat);

            s = infoFile.readLine().split("#")[0].trim(); /** upper_left_lon */
            double upper_left_lon = Double.parseDouble(s);
            ((MyApplication) this.getApplication()).setupper_left_lon(upper_left_lon);

            s = infoFile.readLine().split("#")[0].trim(); /** delta_lat */
            double delta_lat = Double.parseDouble(s);
            ((MyApplication) this.getApplication()).setdelta_lat(delta_lat);

            s = infoFile.readLine().split("#")[0].trim(); /** delta_lon */
            double delta_lon = Double.parseDouble(s);
            ((MyApplication) this.getApplication()).setdelta_lon(delta_lon);

            s = infoFile.readLine().split("#")[0].trim(); /** COLS */
            int COLS = Integer.parseInt(s);
            ((MyApplication) this.getApplication()).setcols(COLS);

            s = infoFile.readLine().split("#")[0].trim(); /** ROWS */
            int ROWS = Integer.parseInt(s);
            ((MyApplication) this.getApplication()).setrows(ROWS);

            // Index 0 holds the whole-area location, so grid cell k sits at index k + 1; with 4
            // columns and 3 rows the list has 13 entries.
            List<String> locArray = new ArrayList<>();
            locArray.add(location);
            for( int i=0; i < COLS*ROWS; i++ ) {
                locArray.add(infoFile.readLine());
            }
            ((MyApplication) this.getApplication()).setLocArray(locArray);

            List<Integer> elevArray = new ArrayList<>();
            // Unlike locArray there is no leading entry, so the elevation of cell k is at index k;
            // each line must be a plain integer with no '#' note.
            for (int i = 0; i < COLS * ROWS; i++) {
                elevArray.add(Integer.parseInt(infoFile.readLine()));
            }
            ((MyApplication) this.getApplication()).setElevArray(elevArray);

		} catch (IOException e) {
			Log.d("tag", "io exception 66");
		} finally {
			try {
				if( infoFile != null ) {
					infoFile.close();
				}
			} catch (IOException e) {
				Log.d("tag", "io exception 66 close");
			}
		}

		// GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
		if( display_cactus ){
			findViewById(R.id.theCactus).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.theCactus).setVisibility(View.GONE);
		}

		if( display_seaweed ){
			findViewById(R.id.theSeaweed).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.theSeaweed).setVisibility(View.GONE);
		}

		// setCategory's default case applies the same two flags again whenever it restores the
		// flower petal row.
		if( display_one_petal ){
            findViewById(R.id.remove1).setVisibility(View.VISIBLE);
		} else {
            findViewById(R.id.remove1).setVisibility(View.GONE);
        }

        if( display_two_petals ){
            findViewById(R.id.remove2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.remove2).setVisibility(View.GONE);
        }

		/*
		 =========================================================
		  build the vector arrays
		 =========================================================
    	 */

		BufferedReader vectorReader = null;

		// Each starting read takes only the first line of its asset; vector_c and vector_f both
		// start from vectors/all.txt.
		if( vector_c.equals("") ) {
			try {
				InputStream is = myContext.getAssets().open("vectors/all.txt");
				vectorReader = new BufferedReader(new InputStreamReader(is));
				vector_c = vectorReader.readLine();
			} catch (IOException e) {
				Log.d("tag", "io exception 1");
			} finally {
				try {
					if (vectorReader != null) {
						vectorReader.close();
					}
				} catch (IOException e) {
					Log.d("tag", "io exception close");
				}
			}
		}

		if( vector_f.equals("") ) {
			try {
				InputStream is = myContext.getAssets().open("vectors/all.txt");
				vectorReader = new BufferedReader(new InputStreamReader(is));
				vector_f = vectorReader.readLine();
				Log.d("iii", "read vector_f length:"+vector_f.length());
			} catch (IOException e) {
				Log.d("tag", "io exception 1");
			} finally {
				try {
					if (vectorReader != null) {
						vectorReader.close();
					}
				} catch (IOException e) {
					Log.d("tag", "io exception close");
				}
			}
		}

		// g and h start as the same string as vector_c and are not tested before a color or leaf
		// tap, since their values start at -1 and the tap loads its own file.
		if( vector_g.equals("") ) vector_g = vector_c;
		if( vector_h.equals("") ) vector_h = vector_c;

		// vector_n comes from vectors/n0.txt and is never replaced in this class;
		// findMatchingPlants multiplies every row's score by 2 plus its digit.
		if( vector_n.equals("") ) {
			try {
				InputStream is = myContext.getAssets().open("vectors/n0.txt");
				vectorReader = new BufferedReader(new InputStreamReader(is));
				vector_n = vectorReader.readLine();
				Log.d("iii", "read vector_n0 length:"+vector_n.length());
			} catch (IOException e) {
				Log.d("tag", "io exception 1");
			} finally {
				try {
					if (vectorReader != null) {
						vectorReader.close();
					}
				} catch (IOException e) {
					Log.d("tag", "io exception close");
				}
			}
		}

		if( vector_t.equals("") ) vector_t = vector_c;

		// Same file that setVectorL reads when no grid cell is chosen, and vector_l is tested on
		// every row even in the first count.
		if( vector_l.equals("") ) {
			try {
				InputStream is = myContext.getAssets().open("vectors/l.txt");
				vectorReader = new BufferedReader(new InputStreamReader(is));
				vector_l = vectorReader.readLine();
			} catch (IOException e) {
				Log.d("tag", "io exception 1");
			} finally {
				try {
					if (vectorReader != null) {
						vectorReader.close();
					}
				} catch (IOException e) {
					Log.d("tag", "io exception close");
				}
			}
		}

		// e and v are reloaded by setVectorE in onResume, which follows onCreate.
		if( vector_e.equals("") ) vector_e = vector_c;

		if( vector_v.equals("") ) vector_v = vector_c;

		/*
		 =========================================================
		  build results for all plants
		 =========================================================
    	 */

		String resultsStr = findMatchingPlants();
		// The first count runs with every selection value at -1, so only vector_l and vector_n
		// affect it. A count of zero hides the show button.
		ImageView show = (ImageView) findViewById(R.id.show);
		switch (resultsStr) {
			case "0":
				numberOfPlants = "No plants selected";
				show.setVisibility(View.INVISIBLE);
				break;
			case "1":
				numberOfPlants = "Show 1 Plant";
				show.setVisibility(View.VISIBLE);
				break;
			default:
				numberOfPlants = "Show " + resultsStr + " Plants";
				show.setVisibility(View.VISIBLE);
		}

		selected_plants.setText(numberOfPlants);
		// Saved so the first animated recount starts from this number.
		this.plants = Integer.parseInt(resultsStr);

		// The first unused log name is stored in MyApplication as the selected log.
		final String logName = getLogName();
		(( MyApplication ) this.getApplication()).setSelectedLog(logName);
        Log.d("zzz","selected log is:"+logName);

	}

	/**
	 * Handles taps on every criterion button. The view's resource entry name must start with a
	 * three-letter group prefix and end with two digits: "col03" selects color 3 and loads
	 * vectors/g3.txt. Tapping the selected button again clears that group. Afterwards it refreshes
	 * the five criterion labels, shows the reset button only when something is chosen, recounts
	 * and animates the count.
	 */
	public void itemClicked(View view) {
		/*
	 =========================================================
	  Button selects or deselects a search criterion
	 =========================================================
	 */
		String buttonName = getResources().getResourceEntryName(view.getId());

		// A name not ending in two digits makes parseInt throw.
		int buttonNumber   = Integer.parseInt(buttonName.substring(buttonName.length() - 2));
		String buttonPrefix = buttonName.substring(0, 3);

		switch (buttonPrefix) {
			// Reset clears plant type through setCategory with -1, which also clears petals and
			// restores the flower petal row, then clears color, habitat and leaf. The vectors keep
			// their strings, which findMatchingPlants ignores while the values are -1. Time and
			// place are left as they are.
			case "res":
				Vibrator vb = ((Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE));
				vb.vibrate(15);

                setCategory(-1,view);

				// The old highlight is reset while lastColorImage still points at it, before the
				// value changes.
				if (colorValue != -1) lastColorImage.setBackgroundResource(R.drawable.image_border);
				colorValue = -1;
                if (hbtValue != -1) lastHbtImage.setBackgroundResource(R.drawable.image_border);
                hbtValue = -1;
                if (leafValue != -1) lastLeafImage.setBackgroundResource(R.drawable.image_border);
                leafValue = -1;
				break;
			case "hab":
				// hab buttons pick the plant type; setCategory also clears the petal row and may
				// hide the color and leaf groups.
				setCategory( buttonNumber,view );
				break;
			case "col":
				// The previous button loses its black border first. A different button becomes the
				// selection and loads its vector, while the same button clears the group; the
				// black border returns only if a selection remains.
				if (colorValue != -1) lastColorImage.setBackgroundResource(R.drawable.image_border);
				if (colorValue != buttonNumber) {
					colorValue = buttonNumber;
					lastColorImage = (ImageView) view;

					BufferedReader vectorReader = null;

					try {
						/** g = flower color */

						InputStream is = getApplicationContext().getAssets().open("vectors/g" +colorValue+ ".txt");
						vectorReader = new BufferedReader(new InputStreamReader(is));
						vector_g = vectorReader.readLine();
					} catch (IOException e) {
						Log.d("tag", "io exception 1");
					} finally {
						try {
							if (vectorReader != null) {
								vectorReader.close();
							}
						} catch (IOException e) {
							Log.d("tag", "io exception close");
						}
					}
					Log.d("tag", ""+"read vector/g"+colorValue+" Length: "+vector_g.length());
				} else {
					colorValue = -1;
				}
				if (colorValue != -1) lastColorImage.setBackgroundResource(R.drawable.image_black_border);
				break;
			case "pet":
				// The petal file is petalVector plus the index, and the label is
				// tPetArray[petalValue + 1]: with the default type, petals05 reads vectors/f5.txt
				// and shows "Five petals".
				if (petalValue != -1) lastPetalImage.setBackgroundResource(R.drawable.image_border);
				if (petalValue != buttonNumber) {
					petalValue = buttonNumber;
					lastPetalImage = (ImageView) view;

					BufferedReader vectorReader = null;

					try {
						/** f = number of petals */

						InputStream is = getApplicationContext().getAssets().open("vectors/"+petalVector + petalValue + ".txt");
						vectorReader = new BufferedReader(new InputStreamReader(is));
						vector_f = vectorReader.readLine();
					} catch (IOException e) {
						Log.d("tag", "io exception 1");
					} finally {
						try {
							if (vectorReader != null) {
								vectorReader.close();
							}
						} catch (IOException e) {
							Log.d("tag", "io exception close");
						}
					}
				} else {
					petalValue = -1;
				}
				if (petalValue != -1 ) lastPetalImage.setBackgroundResource(R.drawable.image_black_border);
				break;
			case "lea":
                // Same toggle pattern as color, loading the leaf vector through setVectorH.
                if (leafValue != -1) lastLeafImage.setBackgroundResource(R.drawable.image_border);
                if (leafValue != buttonNumber) {
                    leafValue = buttonNumber;
                    lastLeafImage = (ImageView) view;
                    setVectorH( leafValue );
                } else {
                    leafValue = -1;
                }
                if (leafValue != -1) lastLeafImage.setBackgroundResource(R.drawable.image_black_border);
				break;
            // Same toggle pattern for habitat, loading through setVectorT.
            case "hbt":
                if (hbtValue != -1) lastHbtImage.setBackgroundResource(R.drawable.image_border);
                if (hbtValue != buttonNumber) {
                    hbtValue = buttonNumber;
                    lastHbtImage = (ImageView) view;
                    setVectorT( hbtValue );
                } else {
                    hbtValue = -1;
                }
                if (hbtValue != -1) lastHbtImage.setBackgroundResource(R.drawable.image_black_border);
                break;
            default:
				break;
		}

		/*
	 =========================================================
	  Display the selected search criteria
	 =========================================================
	 */

		TextView loc_pl = (TextView) findViewById(R.id.hab);
		// Each label array is indexed by value + 1, so -1 shows the bare heading; tPetArray may
		// hold the type-specific texts set by setCategory.
		loc_pl.setText(Html.fromHtml(tStrArray[categoryValue + 1]));

		loc_pl = (TextView) findViewById(R.id.color);
		loc_pl.setText(Html.fromHtml(tColArray[colorValue + 1]));

		loc_pl = (TextView) findViewById(R.id.petals);
		loc_pl.setText(Html.fromHtml(tPetArray[petalValue + 1]));

		loc_pl = (TextView) findViewById(R.id.hbt);
		loc_pl.setText(Html.fromHtml(tHbtArray[hbtValue + 1]));

		loc_pl = (TextView) findViewById(R.id.leaf);
		loc_pl.setText(Html.fromHtml(tLeaArray[leafValue + 1]));

		/*
   =========================================================
	  Find the selected plants
     =========================================================
   */
		final TextView selected_plants = (TextView) findViewById(R.id.text1);
		ImageView reset = (ImageView) findViewById(R.id.reset00);

		// Only the five tapped criteria count here; a chosen time or place never shows the reset
		// button.
		if( categoryValue == -1 && colorValue == -1 && petalValue == -1 && hbtValue == -1 && leafValue == -1 ){
			reset.setVisibility(View.INVISIBLE);
		} else {
			reset.setVisibility(View.VISIBLE);
		}

		// findMatchingPlants also rebuilds the ranked row list in MyApplication.
		String resultsStr = findMatchingPlants();
        ImageView show = (ImageView) findViewById(R.id.show);
        int f = Integer.parseInt(resultsStr);
        // The previous count is captured before this.plants is overwritten.
        int startPlants = this.plants;
        this.plants = Integer.parseInt(resultsStr);

        // Four intermediate counts at 80, 60, 40 and 20 percent of the way from the old count back
        // toward it, using integer division. From 100 down to 20 the label reads 84, 68, 52, 36,
        // then the final text.
        int f20 = (f * 4 + startPlants * 1) / 5;
        int f40 = (f * 3 + startPlants * 2) / 5;
		int f60 = (f * 2 + startPlants * 3) / 5;
        int f80 = (f * 1 + startPlants * 4) / 5;


        // Intermediate labels always use the plural "Plants".
        String f20s = "Show " + f20 + " Plants";
        String f40s = "Show " + f40 + " Plants";
        String f60s = "Show " + f60 + " Plants";
        String f80s = "Show " + f80 + " Plants";

        // The final label uses the singular for one and "No plants selected" for zero, and hides
        // the show button at zero.
        switch (resultsStr) {
			case "0":
				numberOfPlants = "No plants selected";
				show.setVisibility(View.INVISIBLE);
				break;
			case "1":
				numberOfPlants = "Show One Plant";
				show.setVisibility(View.VISIBLE);
				break;
			default:
				numberOfPlants = "Show " + resultsStr + " Plants";
				show.setVisibility(View.VISIBLE);
		}

        // A Handler created without a looper uses the current thread's, here the UI thread, so the
        // posted setText calls run there 100 ms apart. The last one reads numberOfPlants when it
        // runs, so after rapid taps it shows the latest count.
        final Handler handler = new Handler();

        handler.postDelayed(() -> selected_plants.setText(f80s), 100);
        handler.postDelayed(() -> selected_plants.setText(f60s), 200);
        handler.postDelayed(() -> selected_plants.setText(f40s), 300);
        handler.postDelayed(() -> selected_plants.setText(f20s), 400);
        handler.postDelayed(() -> selected_plants.setText(numberOfPlants), 500);

    }

    /**
     * Loads vector_l for grid cell L, or vectors/l.txt when L is negative; L is MyApplication's
     * location value passed in by onResume. If the asset cannot be opened, vector_l keeps its
     * previous string.
     */
    void setVectorL( int L ){
        BufferedReader vectorReader = null;
        try {
            /** l = location */

			InputStream is;
			if( L<0 ){
				is = getApplicationContext().getAssets().open("vectors/l.txt");
				Log.d("iii","Vector l");
			} else {
				is = getApplicationContext().getAssets().open("vectors/l" + L + ".txt");
				Log.d("iii","Vector l"+L);
			}
            vectorReader = new BufferedReader(new InputStreamReader(is));
            vector_l = vectorReader.readLine();

        } catch (IOException e) {
            Log.d("tag", "io exception 1");
        } finally {
            try {
                if (vectorReader != null) {
                    vectorReader.close();
                }
            } catch (IOException e) {
                Log.d("tag", "io exception close");
            }
        }
    }

	/**
	 * Loads vectors/e<elev>.txt, then reloads vector_v because the week file name also depends on
	 * elevation. It passes the weekValue field, so that field must be set before this call, as
	 * onResume does. With elev -1 the name becomes vectors/e-1.txt, and findMatchingPlants ignores
	 * vector_e at that value.
	 */
	void setVectorE( int elev ){
		BufferedReader vectorReader = null;
    	try {
			/** e = elevation */

			InputStream is = getApplicationContext().getAssets().open("vectors/e" + elev + ".txt");
			vectorReader = new BufferedReader(new InputStreamReader(is));
			vector_e = vectorReader.readLine();
		} catch (IOException e) {
			Log.d("tag", "io exception vector e");
		} finally {
			try {
				if (vectorReader != null) {
					vectorReader.close();
				}
			} catch (IOException e) {
				Log.d("tag", "io exception close vector e");
			}
		}
		// If the open failed, vector_e still holds its old string and this logs that length.
		Log.d("iii", "read vector/e"+elev+" Length: "+vector_e.length());
		
		setVectorV( weekValue, elev );
	}
	
	/**
	 * Loads vectors/t<t>.txt into vector_t; called only from itemClicked with a non-negative
	 * index.
	 */
	void setVectorT( int t ){
		BufferedReader vectorReader = null;
		try {

			/** t = habitat */

			InputStream is = getApplicationContext().getAssets().open("vectors/t" + t + ".txt");
			vectorReader = new BufferedReader(new InputStreamReader(is));
			vector_t = vectorReader.readLine();

		} catch (IOException e) {
			Log.d("tag", "io exception vector t");
		} finally {
			try {
				if (vectorReader != null) {
					vectorReader.close();
				}
			} catch (IOException e) {
				Log.d("tag", "io exception close vector t");
			}
		}

	}
	
	/**
	 * Loads vectors/h<h>.txt into vector_h; index h matches tLeaArray[h + 1], so 0 is alternate
	 * leaves.
	 */
	void setVectorH( int h ){
		BufferedReader vectorReader = null;
		try {
			/** h = leaf arrangement */

			InputStream is = getApplicationContext().getAssets().open("vectors/h"+h+".txt");
			vectorReader = new BufferedReader(new InputStreamReader(is));
			vector_h = vectorReader.readLine();
		} catch (IOException e) {
			Log.d("tag", "io exception vector h");
		} finally {
			try {
				if (vectorReader != null) {
					vectorReader.close();
				}
			} catch (IOException e) {
				Log.d("tag", "io exception close vector h");
			}
		}

	}

	/**
	 * Picks the week vector file from week w and elevation e: week 20 alone gives
	 * vectors/v__20.txt, week 20 with elevation 5 gives vectors/v_5_20.txt, and no week gives
	 * vectors/all.txt whatever the elevation.
	 */
	void setVectorV( int w, int e ){

		BufferedReader vectorReader;

		String totalString;

		if(w >= 0){
			/** v = flowering week */
			if( e<0 ){
				totalString = "v__" + w;
			} else {
				totalString = "v_" + e + "_" + w;
			}
		} else {
			totalString = "all";
		}

		vectorReader = null;

		try {
			InputStream is = getApplicationContext().getAssets().open("vectors/"+totalString+".txt");
			vectorReader = new BufferedReader(new InputStreamReader(is));
			vector_v =  vectorReader.readLine();
			Log.d("iii", ""+"read vector v="+totalString+" Length: "+vector_v.length());
		} catch (IOException ex) {
			Log.d("tag", "io exception vector "+totalString);
		} finally {
			try {
				if (vectorReader != null) {
					vectorReader.close();
				}
			} catch (IOException ex) {
				Log.d("tag", "io exception close vector "+totalString);
			}
		}

	}

	/**
	 * Switches plant type and rebuilds the petal row. It clears any petal selection, loads
	 * vectors/c<n>.txt for a non-negative button, then toggles categoryValue like the other
	 * groups; -1 from the reset path always ends at -1. Conifers (4) and types 7 and up hide the
	 * color and leaf groups. Each type then gets its own petal file prefix, button images, labels
	 * and visible button count.
	 */
	void setCategory( int buttonNumber, View view ){

        if (petalValue != -1) lastPetalImage.setBackgroundResource(R.drawable.image_border);
        petalValue = -1;

        BufferedReader vectorReader;


        // The file is reread even when the same button is tapped to clear the type; the string is
        // then unused while categoryValue is -1.
        if( buttonNumber >= 0 ){
            vectorReader = null;
            try {

                /** c = plant class */

                InputStream is = getApplicationContext().getAssets().open("vectors/c"+buttonNumber+".txt");
                vectorReader = new BufferedReader(new InputStreamReader(is));
                vector_c = vectorReader.readLine();

            } catch (IOException e) {
                Log.d("tag", "io exception 1");
            } finally {
                try {
                    if (vectorReader != null) {
                        vectorReader.close();
                    }
                } catch (IOException e) {
                    Log.d("tag", "io exception close");
                }
            }
            Log.d("tag", "read vectors/c"+buttonNumber+" length:"+vector_c.length());
        }

        if (categoryValue != -1) lastCategoryImage.setBackgroundResource(R.drawable.image_border);
        if (categoryValue != buttonNumber) {
            categoryValue = buttonNumber;
            lastCategoryImage = (ImageView) view;
        } else {
            categoryValue = -1;
        }
        if (categoryValue != -1) lastCategoryImage.setBackgroundResource(R.drawable.image_black_border);
    	
        // Clearing color and leaf here stops the hidden groups from still filtering the count.
        if( categoryValue==4 || categoryValue >= 7 ){
			findViewById(R.id.AllColors).setVisibility(View.GONE);
			findViewById(R.id.AllLeaf).setVisibility(View.GONE);

			if( petalValue != -1 ) {
				lastPetalImage.setBackgroundResource(R.drawable.image_border);
				petalValue = -1;
			}
			if( colorValue != -1 ) {
				lastColorImage.setBackgroundResource(R.drawable.image_border);
				colorValue = -1;
			}
			if( leafValue != -1 ){
				lastLeafImage.setBackgroundResource(R.drawable.image_border);
				leafValue = -1;
			}
		}

        // Cases 7 to 11 and 4 relabel the petal row for grasses, ferns, moss, lichen, seaweed and
        // conifers, matching tStrArray at categoryValue + 1.
        switch( categoryValue ) {
            case 7:
                /**
                 ==========================================================================
                 grass buttons
                 ==========================================================================
                 */

                petalVector = "z";

                ((TextView) findViewById(R.id.txt00)).setText("Grass");
                ((ImageView) findViewById(R.id.petals00)).setImageResource(R.drawable.grass);
                ((TextView) findViewById(R.id.txt01)).setText("Sedge");
                ((ImageView) findViewById(R.id.petals01)).setImageResource(R.drawable.sedge);
                ((TextView) findViewById(R.id.txt02)).setText("Rush");
                ((ImageView) findViewById(R.id.petals02)).setImageResource(R.drawable.rush);
                ((TextView) findViewById(R.id.txt03)).setText("Cattail");
                ((ImageView) findViewById(R.id.petals03)).setImageResource(R.drawable.cattail);
                ((TextView) findViewById(R.id.txt04)).setText("Bamboo");
                ((ImageView) findViewById(R.id.petals04)).setImageResource(R.drawable.bamboo);

				tPetArray[0] = "Grass Type";
				tPetArray[1] = "Grass Type: Grass";
				tPetArray[2] = "Grass Type: Sedge, triangular, solid stems";
				tPetArray[3] = "Grass Type: Rush, round stems";
				tPetArray[4] = "Grass Type: Cattail and Bur-reed";
				tPetArray[5] = "Grass Type: Bamboo";

				// The remove views decide how many petal-row buttons this type shows, matching the
				// number of labels set above.
				findViewById(R.id.remove1).setVisibility(View.VISIBLE);
                findViewById(R.id.remove2).setVisibility(View.VISIBLE);
				findViewById(R.id.remove3).setVisibility(View.VISIBLE);
                findViewById(R.id.remove4).setVisibility(View.VISIBLE);
                findViewById(R.id.remove5).setVisibility(View.GONE);
                findViewById(R.id.remove6).setVisibility(View.GONE);
                findViewById(R.id.remove7).setVisibility(View.GONE);
                findViewById(R.id.remove8).setVisibility(View.GONE);
                findViewById(R.id.remove9).setVisibility(View.GONE);

                break;

            case 8:
                /**
                 ==========================================================================
                 fern buttons
                 ==========================================================================
                 */
                petalVector = "a";

                ((TextView) findViewById(R.id.txt00)).setText("Fern");
                ((ImageView) findViewById(R.id.petals00)).setImageResource(R.drawable.fern);
                ((TextView) findViewById(R.id.txt01)).setText("Horsetail");
                ((ImageView) findViewById(R.id.petals01)).setImageResource(R.drawable.grasses);
                ((TextView) findViewById(R.id.txt02)).setText("Quillwort");
                ((ImageView) findViewById(R.id.petals02)).setImageResource(R.drawable.quillwort);
                ((TextView) findViewById(R.id.txt03)).setText("Clubmoss");
                ((ImageView) findViewById(R.id.petals03)).setImageResource(R.drawable.clubmoss);
                ((TextView) findViewById(R.id.txt04)).setText("Cloverfern");
                ((ImageView) findViewById(R.id.petals04)).setImageResource(R.drawable.cloverfern);

				tPetArray[0] = "Fern Type";
				tPetArray[1] = "Fern Type: Fern";
				tPetArray[2] = "Fern Type: Horsetail";
				tPetArray[3] = "Fern Type: Quillwort";
				tPetArray[4] = "Fern Type: Clubmoss";
				tPetArray[5] = "Fern Type: Cloverfern";

                findViewById(R.id.remove1).setVisibility(View.VISIBLE);
                findViewById(R.id.remove2).setVisibility(View.VISIBLE);
                findViewById(R.id.remove3).setVisibility(View.VISIBLE);
                findViewById(R.id.remove4).setVisibility(View.VISIBLE);
                findViewById(R.id.remove5).setVisibility(View.GONE);
                findViewById(R.id.remove6).setVisibility(View.GONE);
                findViewById(R.id.remove7).setVisibility(View.GONE);
                findViewById(R.id.remove8).setVisibility(View.GONE);
                findViewById(R.id.remove9).setVisibility(View.GONE);
                break;

            case 9:
                /**
                 ==========================================================================
                 moss buttons
                 ==========================================================================
                 */
                petalVector = "m";

                ((TextView) findViewById(R.id.txt00)).setText("Peatmoss");
                ((ImageView) findViewById(R.id.petals00)).setImageResource(R.drawable.peatmoss);
                ((TextView) findViewById(R.id.txt01)).setText("True Moss");
                ((ImageView) findViewById(R.id.petals01)).setImageResource(R.drawable.moss);
                ((TextView) findViewById(R.id.txt02)).setText("Liverwort");
                ((ImageView) findViewById(R.id.petals02)).setImageResource(R.drawable.liverwort);
                ((TextView) findViewById(R.id.txt03)).setText("Clubmoss");
                ((ImageView) findViewById(R.id.petals03)).setImageResource(R.drawable.clubmoss);

				tPetArray[0] = "Moss Type";
				tPetArray[1] = "Moss Type: Peatmoss";
				tPetArray[2] = "Moss Type: True Moss";
				tPetArray[3] = "Moss Type: Liverwort";
				tPetArray[4] = "Moss Type: Clubmoss";

                findViewById(R.id.remove1).setVisibility(View.VISIBLE);
                findViewById(R.id.remove2).setVisibility(View.VISIBLE);
                findViewById(R.id.remove3).setVisibility(View.VISIBLE);
                findViewById(R.id.remove4).setVisibility(View.GONE);
                findViewById(R.id.remove5).setVisibility(View.GONE);
                findViewById(R.id.remove6).setVisibility(View.GONE);
                findViewById(R.id.remove7).setVisibility(View.GONE);
                findViewById(R.id.remove8).setVisibility(View.GONE);
                findViewById(R.id.remove9).setVisibility(View.GONE);
                break;

            case 10:
                /**
                 ==========================================================================
                 lichen buttons
                 ==========================================================================
                 */
                petalVector = "x";

                ((TextView) findViewById(R.id.txt00)).setText("Dust");
                ((ImageView) findViewById(R.id.petals00)).setImageResource(R.drawable.powerlichen);
                ((TextView) findViewById(R.id.txt01)).setText("Crust");
                ((ImageView) findViewById(R.id.petals01)).setImageResource(R.drawable.crustose);
                ((TextView) findViewById(R.id.txt02)).setText("Scale");
                ((ImageView) findViewById(R.id.petals02)).setImageResource(R.drawable.scalelichen);
                ((TextView) findViewById(R.id.txt03)).setText("Leafy");
                ((ImageView) findViewById(R.id.petals03)).setImageResource(R.drawable.foliose);
                ((TextView) findViewById(R.id.txt04)).setText("Club");
                ((ImageView) findViewById(R.id.petals04)).setImageResource(R.drawable.fruticose);
                ((TextView) findViewById(R.id.txt05)).setText("Shrub");
                ((ImageView) findViewById(R.id.petals05)).setImageResource(R.drawable.shrublichen);
                ((TextView) findViewById(R.id.txt06)).setText("Hair");
                ((ImageView) findViewById(R.id.petals06)).setImageResource(R.drawable.hairlichen);

				tPetArray[0] = "Lichen Type";
				tPetArray[1] = "Lichen Type: Dust-like, composed of powdery grains.";
				tPetArray[2] = "Lichen Type: Crust-like, hard top surface.";
				tPetArray[3] = "Lichen Type: Scale-like, overlapping shells.";
				tPetArray[4] = "Lichen Type: Leaf-like, with top and bottom surfaces.";
				tPetArray[5] = "Lichen Type: Club-like with cylindrical stems.";
				tPetArray[6] = "Lichen Type: Shrub-like, many-branched tubes.";
				tPetArray[7] = "Lichen Type: Hair-like, tufted to hanging tubes.";

                findViewById(R.id.remove1).setVisibility(View.VISIBLE);
                findViewById(R.id.remove2).setVisibility(View.VISIBLE);
                findViewById(R.id.remove3).setVisibility(View.VISIBLE);
                findViewById(R.id.remove4).setVisibility(View.VISIBLE);
                findViewById(R.id.remove5).setVisibility(View.VISIBLE);
                findViewById(R.id.remove6).setVisibility(View.VISIBLE);
                findViewById(R.id.remove7).setVisibility(View.GONE);
                findViewById(R.id.remove8).setVisibility(View.GONE);
                findViewById(R.id.remove9).setVisibility(View.GONE);
                break;


            case 11:
                /**
                 ==========================================================================
                 seaweed buttons
                 ==========================================================================
                 */
                petalVector = "d";

                ((TextView) findViewById(R.id.txt00)).setText("Green");
                ((ImageView) findViewById(R.id.petals00)).setImageResource(R.drawable.green_algae);
                ((TextView) findViewById(R.id.txt01)).setText("Brown");
                ((ImageView) findViewById(R.id.petals01)).setImageResource(R.drawable.brown_algae);
                ((TextView) findViewById(R.id.txt02)).setText("Red");
                ((ImageView) findViewById(R.id.petals02)).setImageResource(R.drawable.red_algae);

				tPetArray[0] = "Seaweed Type";
				tPetArray[1] = "Seaweed Type: Green Algae";
				tPetArray[2] = "Seaweed Type: Brown Algae";
				tPetArray[3] = "Seaweed Type: Red Algae";

                findViewById(R.id.remove1).setVisibility(View.VISIBLE);
                findViewById(R.id.remove2).setVisibility(View.VISIBLE);
                findViewById(R.id.remove3).setVisibility(View.GONE);
                findViewById(R.id.remove4).setVisibility(View.GONE);
                findViewById(R.id.remove5).setVisibility(View.GONE);
                findViewById(R.id.remove6).setVisibility(View.GONE);
                findViewById(R.id.remove7).setVisibility(View.GONE);
                findViewById(R.id.remove8).setVisibility(View.GONE);
                findViewById(R.id.remove9).setVisibility(View.GONE);
                break;

			case 4:
				/**
				 =========================================================================
				 conifer buttons
				 ==========================================================================
				 */
				petalVector = "u";

				((TextView) findViewById(R.id.txt00)).setText("Scales");
				((ImageView) findViewById(R.id.petals00)).setImageResource(R.drawable.scales);
				((TextView) findViewById(R.id.txt01)).setText("Single");
				((ImageView) findViewById(R.id.petals01)).setImageResource(R.drawable.single);
				((TextView) findViewById(R.id.txt02)).setText("Bunches");
				((ImageView) findViewById(R.id.petals02)).setImageResource(R.drawable.bunched);

				tPetArray[0] = "Conifer Leaf Type";
				tPetArray[1] = "Conifer Leaf Type: Scales";
				tPetArray[2] = "Conifer Leaf Type: Single Needles";
				tPetArray[3] = "Conifer Leaf Type: Bunched Needles";

				findViewById(R.id.remove1).setVisibility(View.VISIBLE);
				findViewById(R.id.remove2).setVisibility(View.VISIBLE);
				findViewById(R.id.remove3).setVisibility(View.GONE);
				findViewById(R.id.remove4).setVisibility(View.GONE);
				findViewById(R.id.remove5).setVisibility(View.GONE);
				findViewById(R.id.remove6).setVisibility(View.GONE);
				findViewById(R.id.remove7).setVisibility(View.GONE);
				findViewById(R.id.remove8).setVisibility(View.GONE);
				findViewById(R.id.remove9).setVisibility(View.GONE);
				break;
			// Covers no type (-1) and types 0 to 3, 5 and 6, restoring the flower petal row,
			// prefix "f" and the color and leaf groups.
			default:
				petalVector = "f";
				tPetArray[0] = "Petals";

				findViewById(R.id.AllColors).setVisibility(View.VISIBLE);
				findViewById(R.id.AllLeaf).setVisibility(View.VISIBLE);

				((TextView) findViewById(R.id.txt00)).setText("None");
				((ImageView) findViewById(R.id.petals00)).setImageResource(R.drawable.no_petals);
				((TextView) findViewById(R.id.txt01)).setText("One");
				((ImageView) findViewById(R.id.petals01)).setImageResource(R.drawable.one_petal);
				((TextView) findViewById(R.id.txt02)).setText("Two");
				((ImageView) findViewById(R.id.petals02)).setImageResource(R.drawable.two_petals);
				((TextView) findViewById(R.id.txt03)).setText("Three");
				((ImageView) findViewById(R.id.petals03)).setImageResource(R.drawable.three_petals);
				((TextView) findViewById(R.id.txt04)).setText("Four");
				((ImageView) findViewById(R.id.petals04)).setImageResource(R.drawable.four_petals);
				((TextView) findViewById(R.id.txt05)).setText("Five");
				((ImageView) findViewById(R.id.petals05)).setImageResource(R.drawable.five_petals);
				((TextView) findViewById(R.id.txt06)).setText("Six");
				((ImageView) findViewById(R.id.petals06)).setImageResource(R.drawable.six_petals);

				// Entries 0 to 7 are restored; 8 to 10 were never changed by the other cases.
				tPetArray[0] = "Petals:";
				tPetArray[1] = "Petals: <b>No</b> obvious petals";
				tPetArray[2] = "Petals: <b>One</b> petal-like structure";
				tPetArray[3] = "Petals: <b>Two</b> petals";
				tPetArray[4] = "Petals: <b>Three</b> petals";
				tPetArray[5] = "Petals: <b>Four</b> petals";
				tPetArray[6] = "Petals: <b>Five</b> petals";
				tPetArray[7] = "Petals: <b>Six</b> petals";

				if( display_one_petal ){
					findViewById(R.id.remove1).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.remove1).setVisibility(View.GONE);
				}

				if( display_two_petals ){
					findViewById(R.id.remove2).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.remove2).setVisibility(View.GONE);
				}

				findViewById(R.id.remove3).setVisibility(View.VISIBLE);
				findViewById(R.id.remove4).setVisibility(View.VISIBLE);
				findViewById(R.id.remove5).setVisibility(View.VISIBLE);
				findViewById(R.id.remove6).setVisibility(View.VISIBLE);
				findViewById(R.id.remove7).setVisibility(View.VISIBLE);
				findViewById(R.id.remove8).setVisibility(View.VISIBLE);
				findViewById(R.id.remove9).setVisibility(View.VISIBLE);
				break;
		}

    }

    /**
     * Reads ss2.tsv row by row and returns how many rows pass every active filter. As a side
     * effect it replaces MyApplication's winner list with the passing row indices, highest score
     * first. Callers set the vectors and selection values first; this only reads them.
     */
    String findMatchingPlants() {

        /**
         =========================================================================
         Create array with matching plants
         =========================================================================
         */
        ArrayList<String> winners = new ArrayList<>();

        BufferedReader br;
        String line;
        int lineNumber = 0;
        long sitesScore;

        // Local plants and myContext shadow the fields of the same name; callers update the plants
        // field from the returned string.
        int plants = 0;
        boolean addSite;
        Context myContext;
        myContext = this.getApplicationContext();
        br = null;
        try {
            InputStream is = myContext.getAssets().open("ss2.tsv");
            br = new BufferedReader(new InputStreamReader(is));
            //noinspection ResultOfMethodCallIgnored
            br.readLine();
            // The header line was just read and dropped, so lineNumber 0 is the first data row and
            // indexes every vector.
            line = br.readLine();

            while (line != null) {
                // Score starts at 1 and each active criterion multiplies in its digit; a '0' rules
                // the row out, while later criteria still run for that row.
                sitesScore = 1;
                addSite = true;
                if (categoryValue >= 0) {
                    char c = vector_c.charAt(lineNumber);
                    if (c == '0') addSite = false;
                    else sitesScore *= Character.getNumericValue(c);
                }
                if (petalValue >= 0) {
                    char c = vector_f.charAt(lineNumber);
                    if (c == '0') addSite = false;
                    else sitesScore *= Character.getNumericValue(c);
                }
                if (colorValue >= 0) {
                    char c = vector_g.charAt(lineNumber);
                    if (c == '0') addSite = false;
                    else sitesScore *= Character.getNumericValue(c);
                }
                if (leafValue >= 0) {
                    char c = vector_h.charAt(lineNumber);
                    if (c == '0') addSite = false;
                    else sitesScore *= Character.getNumericValue(c);
                }
                // Applied on every row, whether or not a grid cell is chosen; with none, vector_l
                // is the vectors/l.txt string.
                char c = vector_l.charAt(lineNumber);
                if (c == '0') addSite = false;
                else sitesScore *= Character.getNumericValue(c);

                if (elevValue >= 0) {
                    c = vector_e.charAt(lineNumber);
                    if (c == '0') addSite = false;
                    else sitesScore *= Character.getNumericValue(c);
                }
                if (weekValue >= 0) {
                    c = vector_v.charAt(lineNumber);
                    if (c == '0') addSite = false;
                    else sitesScore *= Character.getNumericValue(c);
                }
                // Habitat adds one before multiplying, so a digit of 1 doubles the score instead
                // of leaving it unchanged.
                if (hbtValue >= 0) {
                    c = vector_t.charAt(lineNumber);
                    if (c == '0') addSite = false;
                    else sitesScore *= 1 + Character.getNumericValue(c);
                }
                // Never excludes a row; it multiplies by 2 plus the digit, so digit 0 gives 2 and
                // digit 3 gives 5.
                sitesScore *= 2 + Character.getNumericValue(vector_n.charAt(lineNumber));


                if (addSite) {
                    // Subtracting from 9999999999 makes an ascending text sort put higher scores
                    // first while keys keep ten digits. Category digit 3, location digit 2 and n
                    // digit 1 give 3 * 2 * 3 = 18, so row 42 becomes "9999999981,42". Equal scores
                    // compare the row index as text, so "10" sorts before "9".
                    winners.add((9999999999L - sitesScore) + "," + lineNumber);
                    plants += 1;
                }
                lineNumber += 1;
                line = br.readLine();
            }

        } catch (IOException ex) {
            Log.d("tag", "ss2.tsv exception on open");
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                Log.d("tag", "ss2.tsv exception on close");
            }
        }

        // After the sort MyApplication's list is cleared and each row index is added in ranked
        // order.
        Collections.sort(winners);
        (( MyApplication ) this.getApplication()).clearWINNERS();

        int t_site;
        for (String winner : winners) {
            t_site = Integer.parseInt(winner.split(",")[1]);
            (( MyApplication ) this.getApplication()).setWINNER(t_site);
        }

        // Callers compare this text with "0" and "1" and parse it for the animation.
        return Integer.toString(plants);
    }

	/**
	 * Opens ThumbScroller after a short vibration; the latest findMatchingPlants call has already
	 * stored the ranked rows in MyApplication.
	 */
	public void onClickShowResults(View v) {

		/**just display the answer*/

		Intent intent = new Intent(this, ThumbScroller.class);
		final Vibrator vb = ((Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE));
		vb.vibrate(15);
		startActivity(intent);

	}

	/**
	 * Opens TimePlace; when this activity returns to the front, onResume reads elevation, location
	 * and week back from MyApplication.
	 */
	public void onClickTimePlace(View view) {
		Intent intent = new Intent(this, TimePlace.class);
		final Vibrator vb = ((Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE));
		vb.vibrate(15);
		startActivity(intent);
	}

	/**
	 * Inflates menu_search and hides the action bar's up arrow.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        return true;
    }

	/**
	 * Help entries reuse one DisplayWebpageActivity intent, passing a title under the
	 * SCIENTIFICNAME key and an HTML file name under the URI key. plant_lists instead opens
	 * PlantLists, and general_instructions and menu_help share one page.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = new Intent(this, DisplayWebpageActivity.class);

		switch (item.getItemId()) {
			case R.id.about_this_app:
				intent.putExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME","About This App");
				intent.putExtra("com.eldelix.wyomingwildflowers.URI", "about.html");
				startActivity(intent);
				return true;
			case R.id.about_the_author:
				intent.putExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME","About The Authors");
				intent.putExtra("com.eldelix.wyomingwildflowers.URI", "aboutAuthor.html");
				startActivity(intent);
				return true;
			case R.id.credits:
				intent.putExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME","Credits");
				intent.putExtra("com.eldelix.wyomingwildflowers.URI", "credits.html");
				startActivity(intent);
				return true;
			case R.id.general_instructions:
			case R.id.menu_help:
				intent.putExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME", "General Instructions");
				intent.putExtra("com.eldelix.wyomingwildflowers.URI", "generalInstructions.html");
				startActivity(intent);
				return true;
			case R.id.plant_lists:
				intent = new Intent(this, PlantLists.class);
				startActivity(intent);
				return true;
			case R.id.searching_by_plant_name:
				intent.putExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME","Searching by Plant Name");
				intent.putExtra("com.eldelix.wyomingwildflowers.URI","searchingByPlantName.html");
				startActivity(intent);
				return true;
			case R.id.maintenance_policy:
				intent.putExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME","Maintenance Policy");
				intent.putExtra("com.eldelix.wyomingwildflowers.URI","maintenancePolicy.html");
				startActivity(intent);
				return true;
			case R.id.using_plant_lists:
				intent.putExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME","Using Plant Lists");
				intent.putExtra("com.eldelix.wyomingwildflowers.URI","usingPlantLists.html");
				startActivity(intent);
				return true;
			case R.id.using_search_criteria:
				intent.putExtra("com.eldelix.wyomingwildflowers.SCIENTIFICNAME","Using Search Criteria");
				intent.putExtra("com.eldelix.wyomingwildflowers.URI", "usingSearchCriteria.html");
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets RESULT_OK with "result" = "terminate" for the activity that started this one, before
	 * finish and before the default back handling.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.putExtra("result", "terminate");
		setResult(RESULT_OK, intent);
		finish();

		super.onBackPressed();

	}

	/**
	 * Runs each time the activity comes to the front, including after onCreate and after returning
	 * from TimePlace. It rereads time and place, reloads those vectors, rebuilds the location line
	 * and recounts with the same stepped animation as itemClicked.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("iii", "SearchMenu onResume");

		/** Get the current time and place selections */
		elevValue = (( MyApplication ) this.getApplication()).getElevValue();
		int locValue = (( MyApplication ) this.getApplication()).getLocValue();
		// weekValue must be assigned before setVectorE, which passes it on to setVectorV.
		weekValue = (( MyApplication ) this.getApplication()).getWeekValue();

		boolean METRIC = (( MyApplication ) this.getApplication()).getMETRIC();

		// setVectorE also reloads the week vector, so only elevation and location need calling
		// here.
		setVectorE( elevValue );
		setVectorL( locValue );
		/** sets vector V, as well */

		String[] elevArray;
		// METRIC was stored in MyApplication by onCreate from info.txt.
		if( METRIC ) {
			elevArray = tElevArrayM;
		} else {
			elevArray = tElevArray;
		}

		// The text uses "&amp;" because it passes through Html.fromHtml. getLoc(1+locValue) maps
		// -1 to the whole-area name stored first in onCreate.
		String location = "Time &amp; Place: " + (( MyApplication ) this.getApplication()).getLoc(1+locValue);
		// Elevation and week parts are added only when chosen: elevation 4 and week 16 add ",
		// 4,500 feet, May, 1st week".
		if( elevValue >= 0 ) location += ", "+elevArray[1+elevValue];
		if( weekValue >=0  ) location += ", "+tMonArray[1+weekValue];

		TextView loc_pl = (TextView) findViewById(R.id.location);
		loc_pl.setText(Html.fromHtml(location));

		/*
  =========================================================
	  Find the selected plants
  =========================================================
*/

		final TextView selected_plants = (TextView) findViewById(R.id.text1);

		// Recount once the location, elevation and week vectors have been reloaded.
		String resultsStr = findMatchingPlants();
		ImageView show = (ImageView) findViewById(R.id.show);
        int f = Integer.parseInt(resultsStr);
        int startPlants = this.plants;
        this.plants = Integer.parseInt(resultsStr);

		// Same stepped animation as itemClicked; on the first resume it steps from the count saved
		// in onCreate.
		int f20 = (f * 4 + startPlants * 1) / 5;
		int f40 = (f * 3 + startPlants * 2) / 5;
		int f60 = (f * 2 + startPlants * 3) / 5;
		int f80 = (f * 1 + startPlants * 4) / 5;


		String f20s = "Show " + f20 + " Plants";
		String f40s = "Show " + f40 + " Plants";
		String f60s = "Show " + f60 + " Plants";
		String f80s = "Show " + f80 + " Plants";

		switch (resultsStr) {
			case "0":
				numberOfPlants = "No plants selected";
				show.setVisibility(View.INVISIBLE);
				break;
			case "1":
				numberOfPlants = "Show One Plant";
				show.setVisibility(View.VISIBLE);
				break;
			default:
				numberOfPlants = "Show " + resultsStr + " Plants";
				show.setVisibility(View.VISIBLE);
		}

		final Handler handler = new Handler();

		handler.postDelayed(() -> selected_plants.setText(f80s), 100);
		handler.postDelayed(() -> selected_plants.setText(f60s), 200);
		handler.postDelayed(() -> selected_plants.setText(f40s), 300);
		handler.postDelayed(() -> selected_plants.setText(f20s), 400);
		handler.postDelayed(() -> selected_plants.setText(numberOfPlants), 500);

	}

	@Override
	public void onPause() {
		super.onPause();
        Log.d("iii", "SearchMenu onPause");
	}

    @Override
    public void onStart() {
        super.onStart();
        Log.d("iii", "SearchMenu onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("iii", "SearchMenu onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("iii", "SearchMenu onDestroy");
    }


}
