/*
 * Holds, for the whole process, the line typed on the search screen, the chosen station id and the
 * direction ("1" for the up list, "2" for the down list). The arrival screen reads them; each
 * starts as an empty string.
 */
package com.PelteRex;

import android.app.Application;

public class GlobalValue extends Application 
{
	private String lineId = "";
	private String stationId = "";
	private String reserved= "";
	private String upOrDown = "";

	public final String getLineId() {
		return lineId;
	}

	public final void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public final String getStationId() {
		return stationId;
	}

	public final void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public final String getUpOrDown() {
		return upOrDown;
	}

	public final void setUpOrDown(String upOrDown) {
		this.upOrDown = upOrDown;
	}
}
