/*
 * Maps names and codes to drawable resource ids for display. Logos and supplier badges are looked
 * up by resource name at runtime in the app's own package, while outcome codes map to compiled
 * ids.
 */
package dev.valnotra.ideal.utils;

import android.content.Context;

import dev.valnotra.ideal.R;

public class ResourceMapper {

	
	/**
	 * id is taken as the drawable's resource name, and getIdentifier returns 0 when no drawable
	 * has that name.
	 */
	public static int getLogo(Context c, String id) {
		return c.getResources().getIdentifier(id, "drawable", c.getPackageName());
	}
	public static int getImgSupplier(Context c, String supplier) {
		// Matches are case-insensitive substrings checked in this order, so the first match wins.
		// Any other name gets supplier_default. supplier must not be null.
		if (supplier.toLowerCase().contains("amazon"))
			return  c.getResources().getIdentifier("badge_amazon", "drawable", c.getPackageName());
		else if (supplier.toLowerCase().contains("q8"))
			return  c.getResources().getIdentifier("badge_q8", "drawable", c.getPackageName());
		else if (supplier.toLowerCase().contains("trenitalia"))
			return  c.getResources().getIdentifier("badge_trenitalia", "drawable", c.getPackageName());
		else if (supplier.toLowerCase().contains("mondadori"))
			return  c.getResources().getIdentifier("badge_mondadori", "drawable", c.getPackageName());
		else 
			return  c.getResources().getIdentifier("supplier_default", "drawable", c.getPackageName());
		
	}
	public static int getOutcome(int outcome) {
		
		// 0 maps to the fail icon and 1 to the success icon; any other value, such as -1 or 2,
		// gets the waiting icon.
		if (outcome == 0)
			return R.drawable.bet_fail;
		else if (outcome == 1)
			return R.drawable.bet_success;
		else return R.drawable.bet_waiting;
		
	}
}
