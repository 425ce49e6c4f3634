// Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation): one position fix with its address, filled by LocationClient.
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	String addrStr;
	String city;
	String district;
	String street;
	String streetNumber;
	String floor;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	/** Indoor floor; null for an outdoor fix. */
	public String getFloor() {
		return floor;
	}
}
