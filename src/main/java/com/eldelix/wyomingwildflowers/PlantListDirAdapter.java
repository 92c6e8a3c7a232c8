/*
 * Supplies ListView rows for a list of PLdir entries, each showing the list name and its species
 * text. The row background is light green when the entry is selected and white otherwise. Recycled
 * row views keep their child views in a ViewHolder stored in the tag.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class PlantListDirAdapter extends BaseAdapter
{
    /**
     * Static, so a new adapter replaces the list that every existing instance reads.
     */
    private static ArrayList<PLdir> searchArrayList;

    private LayoutInflater mInflater;

    public PlantListDirAdapter( Context context, ArrayList<PLdir> results )
    {
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return searchArrayList.size();
    }

    @Override
    public Object getItem( int position )
    {
        return searchArrayList.get(position);
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;
        if( convertView == null )
        {
            convertView = mInflater.inflate(R.layout.pl_item, null);
            holder = new ViewHolder();

            holder.txtPLdir = (TextView)convertView.findViewById(R.id.plTextView);
            holder.txtSpecies = (TextView)convertView.findViewById(R.id.plTextView2);
            holder.plItemLayout = (LinearLayout)convertView.findViewById(R.id.plLinearLayout);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.txtPLdir.setText(searchArrayList.get(position).getPLdir());
        holder.txtSpecies.setText(searchArrayList.get(position).getSpecies());

        // getSelected returns a Boolean that is unboxed here; PLdir starts it at false.
        if( searchArrayList.get(position).getSelected() )
        {
            // ARGB with full alpha: 0xFFC0FFC0 is light green and 0xFFFFFFFF is white. Both
            // branches set a color, so a recycled row never keeps the other entry's background.
            holder.plItemLayout.setBackgroundColor(0xFFC0FFC0);
        }
        else
        {
            holder.plItemLayout.setBackgroundColor(0xFFFFFFFF);
        }

        return convertView;
    }

    static class ViewHolder
    {
        TextView txtPLdir;
        TextView txtSpecies;
        LinearLayout plItemLayout;
    }
}
