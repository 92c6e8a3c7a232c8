/*
 * Binds Names2 rows to name_item views for the names list, caching each inflated view's TextViews
 * in a ViewHolder stored as the view's tag. Rows with a non-negative tally show the name with its
 * count, the common name, and the fname and status. Negative tallies show the count as positive,
 * an arrow to the fname, and hide the third line.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class ShowNamesAdapter2 extends BaseAdapter {
    /**
     * Static, so every instance reads whichever list the most recent constructor passed in.
     */
    private static ArrayList<Names2> searchArrayList;

    private LayoutInflater mInflater;
	
	public ShowNamesAdapter2(Context context, ArrayList<Names2> results) {
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }
	
	public int getCount() {
        return searchArrayList.size();
    }

    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        // Views are inflated only when none is recycled. A recycled view brings its holder through
        // the tag, which saves repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.name_item, null);
            holder = new ViewHolder();
            holder.Line1 = (TextView) convertView.findViewById(R.id.snLine1);
            holder.Line2 = (TextView) convertView.findViewById(R.id.snLine2);
            holder.Line3 = (TextView) convertView.findViewById(R.id.snLine3);
            holder.theLayout = (LinearLayout) convertView.findViewById(R.id.snLinearLayout);
            convertView.setTag(holder);
        } else {
            
            holder = (ViewHolder) convertView.getTag();

        }

		int theTally = searchArrayList.get(position).getTally();
		String theName = searchArrayList.get(position).getName();
		String theLatFam = searchArrayList.get(position).getFname();
		String theCommonName = searchArrayList.get(position).getCname();
		String theStatus = searchArrayList.get(position).getStatus();
		holder.theLayout.setBackgroundColor(searchArrayList.get(position).getBackground());

		// A tally of zero also takes this three-line layout, shown as "(0)".
		if (theTally >= 0) {

			// Widens the hybrid sign for display, so "Mentha ×piperita" reads "Mentha × piperita".
			holder.Line1.setText(theName.replace(" ×", " × ") + "  (" + theTally + ")");
			holder.Line1.setTextSize(16f);
			holder.Line2.setText("   " + theCommonName);
			holder.Line2.setTextSize(15f);
			// Size, typeface and visibility are set in both branches because a recycled view keeps
			// whatever the previous row gave it.
			holder.Line2.setTypeface(null, Typeface.BOLD);
			holder.Line3.setText("   " + theLatFam + "    " + theStatus);
			holder.Line3.setVisibility(View.VISIBLE);

		} else {

			// Negating shows a tally of -4 as "(4)".
			holder.Line1.setText(theName.replace(" ×", " × ") + "  (" + -theTally + ")");
			holder.Line1.setTextSize(15f);

			holder.Line2.setText("→" + theLatFam.replace(" ×", " × "));
			holder.Line2.setTextSize(16f);
			holder.Line2.setTypeface(null, Typeface.ITALIC);
			holder.Line3.setText("");
			holder.Line3.setVisibility(View.GONE);
		}

        return convertView;
    }

    static class ViewHolder {
        TextView Line1;
        TextView Line2;
        TextView Line3;
        LinearLayout theLayout;


    }
}
