/*
 * Draws a two-line label: a yellow title above white body text, both centered on the drawable
 * bounds with a black shadow. Text sizes are given in typographic points and converted to pixels
 * through the Context's display metrics, so the Context has to be stored before the Paints are
 * built. Alpha and color filter changes go to both Paints so the two lines always match.
 */
package dev.valnotra.ideal.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class TextDrawable extends Drawable {

    private final String text;
    private final String title;
    private final Paint textpaint;
    private final Paint titlepaint;
    private Context ctx;
    

    public TextDrawable(String title, String text, Context c) {

    	// Must come first because ptToPx below reads ctx to size the Paints.
    	this.ctx = c;
        this.text = text;
        this.title = title;

        this.titlepaint = new Paint();
        this.titlepaint.setColor(Color.YELLOW);
        titlepaint.setTextSize(ptToPx(7.5f));
        titlepaint.setAntiAlias(true);
        titlepaint.setFakeBoldText(true);
        titlepaint.setShadowLayer(ptToPx(2.5f), 0, 0, Color.BLACK);
        titlepaint.setStyle(Style.FILL);
        titlepaint.setTextAlign(Align.CENTER);
        
        this.textpaint = new Paint();
        this.textpaint.setColor(Color.WHITE);
        textpaint.setTextSize(ptToPx(7));
        textpaint.setAntiAlias(true);
        textpaint.setFakeBoldText(true);
        textpaint.setShadowLayer(ptToPx(2.5f), 0, 0, Color.BLACK);
        textpaint.setStyle(Style.FILL);
        textpaint.setTextAlign(Align.CENTER);
    }

    @Override
	public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The title baseline sits 25 px above the center and the text 25 px below, a fixed pixel
        // offset not scaled by density; bounds centered at y=100 give baselines at 75 and 125.
        canvas.drawText(title, bounds.centerX(), bounds.centerY() - 25, titlepaint);
        canvas.drawText(text, bounds.centerX(), bounds.centerY() + 25, textpaint);
    }

    @Override
	public void setAlpha(int alpha) {
        textpaint.setAlpha(alpha);
        titlepaint.setAlpha(alpha);
    }

    @Override
	public void setColorFilter(ColorFilter cf) {
        textpaint.setColorFilter(cf);
        titlepaint.setColorFilter(cf);
    }

    @Override
	public int getOpacity() {
        // Only the glyphs and their shadows are painted, so the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
    
    public String getText() {
		return this.text;
	}
    
    
	public int ptToPx(float pt) {
	    // Converts points (1/72 inch) to pixels and truncates; with an xdpi of 160, 7.5 pt is
	    // about 16.7 px and becomes 16.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, ctx.getResources().getDisplayMetrics());
    }
}
