/*
 * Feeds a GridView from an int array of drawable ids. Each cell shows one swatch, and a tap on it
 * decodes that drawable into a Bitmap and posts it in a UserSelectBean on the default EventBus.
 * The array is replaced through setDrawables. Because getView may reuse a recycled convertView, it
 * sets both the image and the click listener again on every bind.
 */
package com.tellerix.flying.stickerview.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tellerix.flying.stickerview.R;
import com.tellerix.flying.stickerview.message.UserSelectBean;

import org.greenrobot.eventbus.EventBus;

/**
 * The swatch grid. A tap on a swatch posts user_select_bitmap_color with that swatch decoded as a
 * new Bitmap, which PenSelectUI shows enlarged and later recycles.
 */
public class ColorAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Starts empty so getCount is 0 and the grid shows nothing until setDrawables is called.
     */
    private int[] drawables = new int[0];

    public ColorAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's array reference and does not call notifyDataSetChanged itself.
     */
    public void setDrawables(int[] drawables) {
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public Object getItem(int position) {
        return drawables[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(activity, R.layout.grid_color_item, null);
        // Final so the click listener captures this position's id, not one from a later bind of
        // the same recycled view.
        final int drawable = drawables[position];
        ((ImageView) view.findViewById(R.id.iv_head)).setImageResource(drawable);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSelectBean userSelectBean = new UserSelectBean();
                userSelectBean.messageType = "user_select_bitmap_color";
                // Decoded at tap time, so each tap produces a new Bitmap rather than sharing one.
                userSelectBean.colorBitmap = BitmapFactory.decodeResource(activity.getResources(), drawable);
                EventBus.getDefault().post(userSelectBean);
            }
        });
        return view;
    }
}
