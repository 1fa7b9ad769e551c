/*
 * Stand-in for com.amap.api.search.geocoder.Geocoder (AMap search SDK, not on Maven Central), used by the
 * statistics code to name the place of a location: answers through Android's own Geocoder.
 */
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap (高德) search SDK's com.amap.api.search.geocoder.Geocoder, which is not
 * available: reverse geocoding is done with the platform android.location.Geocoder instead.
 */
public class Geocoder {

	private android.location.Geocoder coder;

	public Geocoder(Context context) {
		coder = new android.location.Geocoder(context);
	}

	/**
	 * 逆地理编码：返回一组地址（第一组为离坐标最近的结果）
	 */
	public List<List<Address>> getFromLocation(double latitude, double longitude, int maxResults, int roadCount,
			int crossCount, int radius) throws IOException {
		List<List<Address>> result = new ArrayList<List<Address>>();
		List<Address> addresses = coder.getFromLocation(latitude, longitude, maxResults);
		if (addresses != null) {
			result.add(addresses);
		}
		return result;
	}
}
