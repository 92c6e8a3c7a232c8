/*
 * Feeds a ListView with rows built from a list of SearchResults. Each row shows the scientific
 * name with a hybrid " x " turned into a multiplication sign, the common name, two more name
 * fields, a native-status label in green or brown, a checkbox image, and a thumbnail read from the
 * app's assets. Recycled row views keep their child views in a ViewHolder stored in the view's
 * tag, and each getView call sets every holder field, so no value carries over from a recycled
 * row.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.graphics.Color;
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

class MyCustomBaseAdapter extends BaseAdapter
{
    /**
     * Static, so every instance shares it: building a second adapter replaces the list that the
     * first one reads.
     */
    private static ArrayList<SearchResults> searchArrayList;

    private Context mContext;
    private LayoutInflater mInflater;

    public MyCustomBaseAdapter( Context context, ArrayList<SearchResults> results )
    {
        mContext = context;
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // Counts the list passed in, not a copy, so changes to that list show only after the
        // adapter is told the data changed.
        return searchArrayList.size();
    }

    @Override
    public Object getItem( int position )
    {
        return searchArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, so ids do not stay with an item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;
        if( convertView == null )
        {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();

            holder.txtSname = (TextView)convertView.findViewById(R.id.sName);
            holder.txtCname = (TextView)convertView.findViewById(R.id.cName);
            holder.txtFname = (TextView)convertView.findViewById(R.id.fName);
            holder.txtFname2 = (TextView)convertView.findViewById(R.id.fName2);
            holder.txtNative = (TextView)convertView.findViewById(R.id.fNative);
            holder.txtAuthor = (TextView)convertView.findViewById(R.id.theAuthor);
            holder.imgTname = (ImageView)convertView.findViewById(R.id.icon);
            holder.imgCheck = (ImageView)convertView.findViewById(R.id.checkBox);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // For example, "Aaa x bbb" is shown as "Aaa × bbb".
        String sn = searchArrayList.get(position).getSname().replace(" x ", " \u00D7 ");
        holder.txtSname.setText(sn);
        holder.txtCname.setText(searchArrayList.get(position).getCname());
        holder.txtFname.setText(searchArrayList.get(position).getFname());
        holder.txtFname2.setText(searchArrayList.get(position).getFname2());

        holder.txtAuthor.setText("");

        // Tags the checkbox with its row position, so code handling a tap on it can read which row
        // it belongs to.
        holder.imgCheck.setTag(position);

        String getCheck = searchArrayList.get(position).getCheck();

        // Only an exact "C" shows the green checked box; any other value, including an empty
        // string, shows the black box.
        switch( getCheck )
        {
            case "C":
                holder.imgCheck.setImageResource(R.drawable.green_checked_box);
                break;

            default:
                holder.imgCheck.setImageResource(R.drawable.black_check_box);
        }

        String getNtv = searchArrayList.get(position).getNative();

        // Only an exact "Native" is green; "Not Native" and any other value are brown.
        if( getNtv.equals("Not Native") )
        {
            holder.txtNative.setTextColor(Color.rgb(150,92,41)); // brown
            holder.txtNative.setText("Not Native");
        }
        else
        {
            holder.txtNative.setText(getNtv);
            if( getNtv.equals("Native") )
                holder.txtNative.setTextColor(Color.rgb(0,130,0)); // green
            else
                holder.txtNative.setTextColor(Color.rgb(150,92,41)); // brown
        }

        // Load the thumbnail image from the assets directory.
        Drawable d;
        // The name is used as an asset path after " x " becomes " X", so "Aaa x bbb.jpg" becomes
        // "Aaa Xbbb.jpg".
        String thumb_name = searchArrayList.get(position).getTname().replace(" x ", " X");
        try
        {
            InputStream ims = mContext.getAssets().open(thumb_name);
            d = Drawable.createFromStream(ims, null);
            ims.close();
        }
        catch( IOException e )
        {
            // A missing asset sets a null drawable, which clears any thumbnail left over from a
            // recycled row.
            d = null;
        }
        holder.imgTname.setImageDrawable(d);

        return convertView;
    }

    static class ViewHolder
    {
        TextView txtSname;
        TextView txtCname;
        TextView txtFname;
        TextView txtFname2;
        TextView txtNative;
        TextView txtAuthor;
        ImageView imgTname;
        ImageView imgCheck;
    }
}
