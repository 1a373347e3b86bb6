/*
 * Serializable event record made only of strings: an event code that starts as "9999", plus app,
 * tracker, language, version, OS, device, market and creation values.
 */
package de.syvelin.shark.lib;

import java.io.Serializable;

public class TrackerObject implements Serializable {
	
	private static final long serialVersionUID = 6498978002649005839L;

	public String event = "9999"; // Eventcode
	public String eventHint;
	public String appID;
	public String trackerID;
	public String languageCode;
	public String appVersion;
	public String osID;
	public String device;
	public String device_os;
	public String marketID;
	public String eventCreated;
	
}
