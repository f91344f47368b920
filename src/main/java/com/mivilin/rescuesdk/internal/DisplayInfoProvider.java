/*
 * Builds a fresh DisplayInfo from the WindowManager's default display on each call. Subclasses
 * supply width and height. This class derives the depth from the pixel format and takes the
 * orientation from the display rotation.
 */
package com.mivilin.rescuesdk.internal;

import android.graphics.PixelFormat;
import android.view.WindowManager;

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
		// The rotation is stored unchanged; Display.getRotation returns 0 to 3, the same numbers
		// as the ORIENTATION constants.
		di.setOrientation(getRotation());

		return di;
	}

	private int getBitsPerPixel() {
		// maps the display's pixel format code to bits per pixel
		int pixelFormat = windowManager.getDefaultDisplay().getPixelFormat();
		switch (pixelFormat) {
			case PixelFormat.RGBA_8888:
			case PixelFormat.RGBX_8888:
			case 5:
				return 32;
			case PixelFormat.RGB_888:
				return 24;
			case PixelFormat.RGB_565:
			case PixelFormat.RGBA_5551:
			case PixelFormat.RGBA_4444:
				return 16;
			case PixelFormat.RGB_332:
				return 8;
			default:
				// Any format not listed is reported as 32 bits.
				return 32;
		}
	}

	private int getRotation() {
		return windowManager.getDefaultDisplay().getRotation();
	}

	protected abstract int queryWidth();
	protected abstract int queryHeight();
}
