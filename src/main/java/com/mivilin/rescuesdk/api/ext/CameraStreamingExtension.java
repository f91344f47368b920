package com.mivilin.rescuesdk.api.ext;

import android.graphics.Color;

/**
 * Stand-in for the camera stream (the camera is a device): no frames are captured, and the view
 * shows a plain solid placeholder while it renders.
 */
public class CameraStreamingExtension {
	private CameraStreamView view;

	public void startRendering(CameraStreamView view) {
		this.view = view;
		view.setBackgroundColor(Color.DKGRAY);
	}

	public void stopRendering() {
		if (view != null) {
			view.setBackgroundColor(Color.TRANSPARENT);
			view = null;
		}
	}
}
