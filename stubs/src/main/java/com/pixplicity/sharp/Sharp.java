// Stand-in for Sharp (com.pixplicity.sharp): renders an SVG into an ImageView through AndroidSVG.
// Parsing happens on the calling thread; the view is updated on the main thread.
package com.pixplicity.sharp;

import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

public final class Sharp {
    private final SVG svg;

    private Sharp(SVG svg) {
        this.svg = svg;
    }

    /** Reads and parses the whole SVG now; throws IllegalArgumentException if it is not valid SVG. */
    public static Sharp loadInputStream(InputStream in) {
        try {
            return new Sharp(SVG.getFromInputStream(in));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("not a valid SVG", e);
        }
    }

    public void into(ImageView view) {
        PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
        new Handler(Looper.getMainLooper()).post(() -> {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // pictures need software drawing
            view.setImageDrawable(drawable);
        });
    }
}
