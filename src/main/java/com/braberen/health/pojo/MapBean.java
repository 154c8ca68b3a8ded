/*
 * Holds a location's area code, address, city, province and a "latitude,longitude" string. These
 * are set one by one or all at once from an AMapLocation.
 */
package com.braberen.health.pojo;

import com.amap.api.location.AMapLocation;

public class MapBean
{
	private String _adCode;
	private String _address;
	private String _city;
	private String _province;
	private String mLatitudeAndLongitude;

	public MapBean()
	{
		// This area code is the default until setMap or setAdCode replaces it. Address, city and
		// province start null, while the coordinate string starts empty.
		_adCode = "440100";
		mLatitudeAndLongitude = "";
	}

	public String getAdCode()
	{
		return _adCode;
	}

	public void setAdCode(String adCode)
	{
		this._adCode = adCode;
	}

	public String getAddress()
	{
		return _address;
	}

	public void setAddress(String address)
	{
		this._address = address;
	}

	public String getCity()
	{
		return _city;
	}

	public void setCity(String city)
	{
		this._city = city;
	}

	public String getProvince()
	{
		return _province;
	}

	public void setProvince(String province)
	{
		this._province = province;
	}

	public String getLatitudeAndLongitude()
	{
		return mLatitudeAndLongitude;
	}

	public void setLatitudeAndLongitude(String latitudeAndLongitude)
	{
		mLatitudeAndLongitude = latitudeAndLongitude;
	}

	/**
	 * mapLocation must not be null; every field is overwritten with whatever the location returns,
	 * nulls included.
	 */
	public void setMap(AMapLocation mapLocation)
	{
		setAdCode(mapLocation.getAdCode());
		setAddress(mapLocation.getAddress());
		setCity(mapLocation.getCity());
		setProvince(mapLocation.getProvince());
		// Joined with a comma and no space, latitude first; for 23.1 and 113.2 the result is
		// "23.1,113.2".
		setLatitudeAndLongitude(mapLocation.getLatitude() + "," + mapLocation.getLongitude());
	}
}
