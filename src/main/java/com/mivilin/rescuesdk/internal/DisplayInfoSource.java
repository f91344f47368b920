/*
 * Supplies the current DisplayInfo, which DeviceInfoExtension reads on connect.
 */
package com.mivilin.rescuesdk.internal;

public interface DisplayInfoSource {
	DisplayInfo getDisplayInfo();
}
