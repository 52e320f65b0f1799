/*
 * Turns a list of drawable resource ids into image views for a list or grid, one per id. Each row
 * is a new ImageView 300 px tall that fits the image to its centre.
 */
package com.midenix.numberschallenge.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class AvatarsAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> mList;

    public AvatarsAdapter(Context context, List<Integer> mList){
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The item id is the drawable resource id itself, so code that receives an item id can use
        // it directly as the chosen image.
        return mList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The convertView passed in is ignored, so every call builds a fresh ImageView.
        ImageView imageView = new ImageView(context);

        imageView.setImageResource(mList.get(i));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(5, 20, 0, 0);
        imageView.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, 300));
        return imageView;
    }
}
