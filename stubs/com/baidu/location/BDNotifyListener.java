// Stand-in for the Baidu Location SDK (com.baidu.location.BDNotifyListener): the position-reminder callback; the stand-in device never fires it.
package com.baidu.location;

public class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}
}
