/*
 * Draws a map drawable stretched to fill the view and, once a position has been set, overlays a
 * red vertical and horizontal line through that point plus a translucent red rectangle. setXY
 * stores the point and rectangle, onSizeChanged records the size, and onDraw uses that size for
 * the image bounds and the line lengths.
 */
package com.eldelix.wyomingwildflowers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View
{
    private Paint redLine = new Paint();
    /**
     * Same red fill as the lines, but alpha 51 of 255 (about 20% opacity), so the map shows
     * through the rectangle.
     */
    private Paint redBox = new Paint();
    private int map_w = 0;
    private int map_h = 0;
    /**
     * -1 means no point yet; onDraw skips the whole overlay while mapX is negative.
     */
    Float mapX = (float)-1.0;
    Float mapY = (float)-1.0;
    Float map_fx;
    Float map_fy;
    Float map_fw;
    Float map_fh;

    public MapView( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        redLine.setColor(Color.RED);
        redLine.setStyle(Paint.Style.FILL);
        redLine.setStrokeWidth(3);
        redBox.setColor(Color.RED);
        redBox.setStyle(Paint.Style.FILL);
        redBox.setAlpha(51);
    }

    /**
     * Values are only read by the next onDraw; x,y is where the lines cross, and fx,fy,fw,fh are
     * the rectangle's left, top, width and height in canvas coordinates.
     */
    public void setXY( Float x, Float y, Float fx, Float fy, Float fw, Float fh )
    {
        mapX = x;
        mapY = y;
        map_fx = fx;
        map_fy = fy;
        map_fw = fw;
        map_fh = fh;
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        // Draw the map image.
        Drawable map_drawable = getResources().getDrawable(R.drawable.new_map);
        // Until onSizeChanged has run, map_w and map_h are 0, so the image gets empty bounds.
        map_drawable.setBounds(0, 0, map_w, map_h);
        map_drawable.draw(canvas);

        // Draw the red cross-hairs.
        if( mapX >= 0 )
        {
            canvas.drawLine(mapX, 0, mapX, (float) map_h, redLine);
            canvas.drawLine(0, mapY, (float) map_w, mapY, redLine);
            canvas.drawRect(map_fx, map_fy, map_fx+map_fw, map_fy+map_fh, redBox);
        }
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged(w, h, oldw, oldh);

        map_w = w;
        map_h = h;
    }
}
