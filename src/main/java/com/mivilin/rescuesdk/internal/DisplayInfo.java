/*
 * Holds a display's width, height, orientation code and colour depth, filled through
 * package-private setters. Orientation codes 0 to 3 index ORIENTATION_NAMES, and 99 stands for a
 * name that was not recognised.
 */
package com.mivilin.rescuesdk.internal;

import java.util.Locale;

public class DisplayInfo {
	private int width;
	private int height;
	private int orientation;
	private int depth;

	public static final int ORIENTATION_NORTH = 0;
	public static final int ORIENTATION_EAST = 1;
	public static final int ORIENTATION_SOUTH = 2;
	public static final int ORIENTATION_WEST = 3;
	public static final int ORIENTATION_UNKNOWN = 99;

	public static final String[] ORIENTATION_NAMES = {"north", "east", "south", "west"};

	public int getHeight() {
		return height;
	}

	void setHeight(int height) {
    	this.height = height;
    }

	public int getWidth() {
		return width;
	}

	void setWidth(int width) {
    	this.width = width;
    }

	public int getOrientation() {
		return orientation;
	}

	void setOrientation(int orientation) {
    	this.orientation = orientation;
    }

	public int getDepth() {
		return depth;
	}

	void setDepth(int depth) {
    	this.depth = depth;
    }

	public boolean isLandscape() {
		// The check is strict, so a square display does not count as landscape.
		return width > height;
	}

	public static int parseOrientation(String s) {
		for (int i = 0; i < ORIENTATION_NAMES.length; i++) {
			// Matching ignores case under the US locale: "EAST" gives 1, and a name not in the
			// list gives ORIENTATION_UNKNOWN.
			if (s.toLowerCase(Locale.US).contentEquals(ORIENTATION_NAMES[i])) {
				return i;
			}
		}
		return ORIENTATION_UNKNOWN;
	}
}
