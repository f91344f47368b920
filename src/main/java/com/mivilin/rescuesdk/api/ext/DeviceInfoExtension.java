/*
 * Reports the screen's size, depth and orientation to the technician console when the session
 * connects. The constructor wraps the window manager in a DisplayInfoProvider that reads width and
 * height from the current window bounds. It also subscribes itself to the session's event bus, so
 * ConnectedEvent triggers onConnected, which formats a DISPLAYINFO line and sends it over the chat
 * connection.
 */
package com.mivilin.rescuesdk.api.ext;

import android.content.Context;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.internal.ChatConnection;
import com.mivilin.rescuesdk.internal.DisplayInfo;
import com.mivilin.rescuesdk.internal.DisplayInfoProvider;
import com.mivilin.rescuesdk.internal.DisplayInfoSource;

import java.util.Locale;

/**
 * Sends the device's display info to the technician console once the session is connected.
 */
public class DeviceInfoExtension {
	private final DisplayInfoSource displayInfoSource;
	private final ChatConnection connection;

	@Inject
	DeviceInfoExtension(Context context, EventDispatcher eventDispatcher, ChatConnection connection) {
		this.connection = connection;
		displayInfoSource = new DisplayInfoProvider((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)) {
			@Override
			protected int queryWidth() {
				return windowManager.getCurrentWindowMetrics().getBounds().width();
			}

			@Override
			protected int queryHeight() {
				return windowManager.getCurrentWindowMetrics().getBounds().height();
			}
		};
		eventDispatcher.add(this);
	}

	/**
	 * Wire form "DISPLAYINFO:<width>x<height>:<depth>:<orientation name>\n".
	 */
	@Subscribe
	public void onConnected(ConnectedEvent event) {
		DisplayInfo info = displayInfoSource.getDisplayInfo();
		// Locale.US keeps the numbers in ASCII digits. getOrientation indexes ORIENTATION_NAMES,
		// so it must fall within that array's range.
		connection.send(String.format(Locale.US, "DISPLAYINFO:%dx%d:%d:%s\n", info.getWidth(), info.getHeight(), info.getDepth(),
				DisplayInfo.ORIENTATION_NAMES[info.getOrientation()]));
	}
}
