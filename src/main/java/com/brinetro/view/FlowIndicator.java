/*
 * Declares an indicator that is bound to a ViewFlow, gets its view-switch callbacks and is told
 * about scroll offsets.
 */
package com.brinetro.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener{
	
	void setViewFlow(ViewFlow view);
	
	public void onScrolled(int h, int v, int oldh, int oldv);
}
