/*
 * Supplies a wheel view with one drawable per map entry, drawing each entry's key and value as
 * text through TextDrawable. The list given to the constructor is kept both by the parent adapter
 * and in entries, so getDrawable reads the same entries by position.
 */
package dev.valnotra.ideal.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.lukedeighton.wheelview.adapter.WheelArrayAdapter;

import dev.valnotra.ideal.utils.TextDrawable;

import java.util.List;
import java.util.Map;

public class OddSelectorAdapter extends WheelArrayAdapter<Map.Entry<String,String>> {
    private Context ctx;
    private List<Map.Entry<String, String>> entries;
    public OddSelectorAdapter(List<Map.Entry<String, String>> objects, Context contesto) {
        super(objects);
        ctx = contesto;
        entries = objects;
    }
    @Override
    public Drawable getDrawable(int position) {
        // The text drawable is wrapped as the only layer of a LayerDrawable, and that wrapper is
        // what the wheel receives for this position.
        Drawable[] layers = new Drawable[1];
        layers[0] = new TextDrawable(entries.get(position).getKey(), entries.get(position).getValue(), ctx);
        return new LayerDrawable(layers);
    }
    private Drawable createOvalDrawable(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
