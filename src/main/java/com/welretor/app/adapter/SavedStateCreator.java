/*
 * Rebuilds AbstractSlideExpandableListAdapter.SavedState from a Parcel and allocates typed arrays
 * for Android's state restore.
 */
package com.welretor.app.adapter;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
  @Override public final Object createFromParcel(Parcel source) {
    return new AbstractSlideExpandableListAdapter.SavedState(source);
  }

  @Override public final Object[] newArray(int size) {
    return new AbstractSlideExpandableListAdapter.SavedState[size];
  }
}
