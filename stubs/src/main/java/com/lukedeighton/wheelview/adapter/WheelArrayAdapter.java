// Stand-in for WheelView's WheelArrayAdapter: a wheel's items over a List, one Drawable each.
package com.lukedeighton.wheelview.adapter;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class WheelArrayAdapter<T> {
    private final List<T> items;

    public WheelArrayAdapter(List<T> items) {
        this.items = items;
    }

    public abstract Drawable getDrawable(int position);

    public T getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }
}
