/*
 * Spinner adapter that shows each title next to an image, pairing the two arrays by position, for
 * both the closed spinner and its drop-down list.
 */
package com.melrinix.emos.pt.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrinix.emos.pt.R;

public class ImageSpinnerAdapter extends ArrayAdapter<String> {
    private Context parentContext;
    private String[] titles;
    /**
     * Drawable resource IDs; must be at least as long as titles, or a position past its end
     * throws.
     */
    private Integer[] images;

    public ImageSpinnerAdapter(Context context, int textViewResourceId, String[] titles, Integer[] images) {
        super(context, textViewResourceId, titles);

        this.parentContext = context;
        this.titles = titles;
        this.images = images;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so nothing is recycled; the
     * resource ID given to the constructor is only passed to the superclass.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parentContext);
        View row = inflater.inflate(R.layout.listrow_spinner, parent, false);
        TextView main_text = (TextView) row.findViewById(R.id.sptitle);
        main_text.setText(titles[position]);
        ImageView left_image = (ImageView) row.findViewById(R.id.spimage);
        left_image.setImageResource(images[position]);
        return row;
    }
}
