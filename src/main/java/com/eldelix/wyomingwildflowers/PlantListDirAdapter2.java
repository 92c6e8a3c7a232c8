/*
 * Supplies ListView rows for a list of Plant2 records, showing the scientific and common names,
 * the date, the location text joined with the elevation, a comment and a thumbnail. The thumbnail
 * path is built from the scientific name under thumbs/img/, and a bundled blank image is shown
 * when that asset cannot be opened. Recycled row views keep their child views in a ViewHolder
 * stored in the tag.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class PlantListDirAdapter2 extends BaseAdapter
{
    /**
     * Static, so every instance shares it: building another adapter replaces the list that all of
     * them read.
     */
    private static ArrayList<Plant2> searchArrayList;

    private Context mContext;
    private LayoutInflater mInflater;

    public PlantListDirAdapter2( Context context, ArrayList<Plant2> results )
    {
        mContext = context;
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
            convertView = mInflater.inflate(R.layout.plant_list_item, null);
            holder = new ViewHolder();

            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.sName = (TextView)convertView.findViewById(R.id.sName);
            holder.cName = (TextView)convertView.findViewById(R.id.cName);
            holder.fDate = (TextView)convertView.findViewById(R.id.fDate);
            holder.fLoc = (TextView)convertView.findViewById(R.id.fLoc);
            holder.fcomment = (TextView)convertView.findViewById(R.id.fcomment);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Here a capital " X" becomes " × ", so "Aaa Xbbb" is shown as "Aaa × bbb".
        String sn = searchArrayList.get(position).getSname().replace(" X", " \u00D7 ");
        holder.sName.setText(sn);

        holder.cName.setText(searchArrayList.get(position).getCname());

        holder.fDate.setText(searchArrayList.get(position).getDateTime());

        String ll1 = searchArrayList.get(position).getLatLon();
        String ll2 = searchArrayList.get(position).getElev();

        // The elevation is added only when it is not empty, so latLon "A" with elev "B" shows "A,
        // B", and with an empty elev it shows just "A".
        if( !ll2.equals("") ) ll1 = ll1 + ", " + ll2;

        holder.fLoc.setText(ll1);

        holder.fcomment.setText(searchArrayList.get(position).getComment());

        // Load the thumbnail image from the assets directory, or a blank image if missing.
        Drawable d;
        // " x " becomes " X" first, then the remaining spaces become underscores, so "Aaa x bbb"
        // gives thumbs/img/Aaa_Xbbb.jpg.
        String thumb_name = "thumbs/img/" + searchArrayList.get(position).getSname().replace(" x ", " X").replace(" ", "_") + ".jpg";
        try
        {
            InputStream ims = mContext.getAssets().open(thumb_name);
            d = Drawable.createFromStream(ims, null);
            ims.close();
            holder.icon.setImageDrawable(d);
        }
        catch( IOException e1 )
        {
            // The blank image also replaces any thumbnail left over from a recycled row.
            holder.icon.setImageResource(R.drawable.blank9);
        }

        return convertView;
    }

    static class ViewHolder
    {
        TextView sName;
        TextView cName;
        TextView fDate;
        TextView fLoc;
        TextView fcomment;
        ImageView icon;
    }
}
