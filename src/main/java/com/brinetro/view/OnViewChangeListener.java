/*
 * Callback that reports a change of view as an int.
 */
package com.brinetro.view;

public interface OnViewChangeListener {
	
	public void OnViewChange(int view);
}
