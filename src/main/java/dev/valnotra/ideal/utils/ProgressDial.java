/*
 * Wraps an Android ProgressDialog that uses a fixed theme, stays centered and cannot be cancelled
 * by back or outside touch, and caches one shared instance in a static field. Callers fetch it
 * with getInstance, set the title, message and progress, then show it; dismiss closes the dialog
 * and clears the cache.
 */
package dev.valnotra.ideal.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

import dev.valnotra.ideal.R;

public class ProgressDial {
	
	private ProgressDialog dialog = null;
	private static ProgressDial me = null;
	private String message = "";
	
	public static ProgressDial getInstance(Context c) {
		// The Context is used only when nothing is cached, so later calls keep the dialog built on
		// the first Context.
		if (me == null)
			me = new ProgressDial(c);
		return me;
	}

	public ProgressDial(Context c) {
		super();
		this.dialog = new ProgressDialog(c, R.style.MyProgressDialogTheme);
		this.dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		this.dialog.setIndeterminate(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setCancelable(false);
	}
	public void setMessage(String message) {
		this.dialog.setMessage(message);
	}

	public void setProgress(int n) {
		// Values below 100 show n out of 100, so 40 shows 40/100; 100 or more switches to an
		// indeterminate spinner.
		if (n < 100) {
			dialog.setIndeterminate(false);
			dialog.setMax(100);
			dialog.setProgress(n);
		}
		else
			dialog.setIndeterminate(true);
	}

	public void setTitle(String title) {
		this.dialog.setTitle(title);
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
		dialog.cancel();
		// Clearing the cache makes the next getInstance build a fresh dialog instead of returning
		// the dismissed one.
		me = null;
	}
}
