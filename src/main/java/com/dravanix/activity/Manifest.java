package com.dravanix.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission names declared for this app's manifest, as string constants.
   */
  public static final class permission {
    /**
     * Value must match the permission name declared in the manifest exactly.
     */
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
  }
}
