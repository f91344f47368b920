/*
 * A plain View whose background CameraStreamingExtension sets while rendering and clears when it
 * stops.
 */
package com.mivilin.rescuesdk.api.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows what CameraStreamingExtension renders.
 */
public class CameraStreamView extends View {
	public CameraStreamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
