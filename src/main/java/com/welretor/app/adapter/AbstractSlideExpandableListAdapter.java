/*
 * Declares an abstract base whose only member is SavedState, a View.BaseSavedState that is read
 * back from a Parcel through its CREATOR.
 */
package com.welretor.app.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * 可展开列表适配器的基类；这里只有它保存视图状态用的 SavedState。
 */
public abstract class AbstractSlideExpandableListAdapter {

	static class SavedState extends View.BaseSavedState {

		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		SavedState(Parcel in) {
			super(in);
		}
	}
}
