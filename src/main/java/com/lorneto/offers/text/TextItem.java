/*
 * Holds the values for one text row: title, body text, icon resource id, height and text color.
 * The four-argument constructor leaves color black, and the five-argument one sets it.
 */
package com.lorneto.offers.text;

import android.graphics.Color;

public class TextItem {
	public String title;
	public String text;
	public int iconId;
	public int height;
	public int color = Color.BLACK;

	public TextItem(String title, String text, int iconId, int height) {
		this.title = title;
		this.text = text;
		this.iconId = iconId;
		this.height = height;
	}
	public TextItem(String title, String text, int iconId, int height, int color) {
		this.title = title;
		this.text = text;
		this.iconId = iconId;
		this.height = height;
		this.color=color;
	}
}
