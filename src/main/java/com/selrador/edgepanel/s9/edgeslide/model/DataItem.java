/*
 * Holds the fields shared by every panel item: position, color and name. fillValues writes these
 * three columns, and each subclass calls it first before adding its own key and data columns.
 */
package com.selrador.edgepanel.s9.edgeslide.model;

import android.content.ContentValues;

public abstract class DataItem {
	protected int position;
	protected int color;
	protected String name;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void fillValues(ContentValues values) {
		// A null values object is ignored.
		if (values != null) {
			values.put("position", position);
			values.put("color", color);
			values.put("name", name);
		}
	}
}
