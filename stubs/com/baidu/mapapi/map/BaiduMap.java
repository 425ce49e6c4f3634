// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BaiduMap), the map renderer's controller: it holds
// the map's status and the overlays added to it; nothing is drawn from them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private MapStatus mapStatus;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	BaiduMap(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}

	/** Moves the centre, keeping the zoom. */
	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target, mapStatus == null ? 12 : mapStatus.zoom);
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}
}
