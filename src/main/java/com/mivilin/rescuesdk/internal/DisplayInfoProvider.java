package com.mivilin.rescuesdk.internal;

import android.view.WindowManager;

/**
 * Builds a new snapshot on every call. Width and height come from subclasses.
 */
public abstract class DisplayInfoProvider implements DisplayInfoSource {
	protected final WindowManager windowManager;

	public DisplayInfoProvider(WindowManager windowManager) {
		this.windowManager = windowManager;
	}

	@Override
	public DisplayInfo getDisplayInfo() {
		DisplayInfo di = new DisplayInfo();
		di.setWidth(queryWidth());
		di.setHeight(queryHeight());
		di.setDepth(getBitsPerPixel());
		di.setOrientation(getRotation2());

		return di;
	}

	private int getBitsPerPixel() {
		// maps the display's pixel format code to bits per pixel
		int pixelFormat = windowManager.getDefaultDisplay().getPixelFormat();
		// Any format code not listed falls back to 32 bits.
		switch (pixelFormat) {
			case 1:
			case 2:
			case 5:
				return 32;
			case 3:
				return 24;
			case 4:
			case 6:
			case 7:
				return 16;
			case 11:
				return 8;
			default:
				return 32;
		}
	}

	/**
	 * The display rotation is passed through unchanged.
	 */
	private int getRotation2() {
		return windowManager.getDefaultDisplay().getRotation();
	}

	protected abstract int queryWidth();
	protected abstract int queryHeight();
}
