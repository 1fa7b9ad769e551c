package com.welrozo.statistics.utils;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.search.geocoder.Geocoder;

import java.util.List;

public class LocationHelper {

	// 基本属性
	private Context mcontext;
	private LocationManager locationManager = null;
	private Geocoder coder;

	public LocationHelper(Context context) {

		this.mcontext = context.getApplicationContext();
		locationManager = (LocationManager) mcontext
				.getSystemService(Context.LOCATION_SERVICE);
		coder = new Geocoder(mcontext);

	}

	// 位置变化回调
	private LocationListener networkListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			double geoLat = 0;
			double geoLng = 0;
			try {
				geoLat = location.getLatitude();
				geoLng = location.getLongitude();
				MySharedPreferencesMgr spm = MySharedPreferencesMgr
						.getInstance(mcontext);
				spm.setString("latitude", Double.toString(geoLat));
				spm.setString("longitude", Double.toString(geoLng));
				getAddress(geoLat, geoLng);

			} catch (Throwable e) {
				HupuLog.e("LocationHelper", e.getMessage(), e);
			} finally {
				locationManager.removeUpdates(networkListener);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

			HupuLog.i("LocationHelper", "Provider " + provider + " disabled.");
		}

		@Override
		public void onProviderEnabled(String provider) {
			HupuLog.i("LocationHelper", "Provider " + provider + " enabled.");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			HupuLog.i("LocationHelper", "Provider " + provider
					+ " status changed.");

		}
	};

	// 启动监听
	private void startLocation() {

		locationManager.requestLocationUpdates(getProvider(), 1000 * 60 * 30,
				500, networkListener);
	}

	private String getProvider() {

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// 使用省电模式
		return locationManager.getBestProvider(criteria, true);
	}

	public void getAddress(final double mlat, final double mLon) {
		new Thread() {
			public void run() {
				try {
					// 返回的是集合
					List<List<Address>> geocodeResults = coder
							.getFromLocation(mlat, mLon, 3, 3, 3, 500);

					if (geocodeResults != null && geocodeResults.size() >= 1) {
						List<Address> results = geocodeResults.get(0);
						if (results != null && results.size() >= 1) {
							Address ad = results.get(0);
							MySharedPreferencesMgr spm = MySharedPreferencesMgr
									.getInstance(mcontext);
							spm.setString("adminarea", ad.getAdminArea());
							spm.setString("country_name", ad.getCountryName());
							spm.setString("locality", ad.getLocality());
							spm.setString("sub_locality", ad.getSubLocality());
							spm.setString("loc_time", String.valueOf(System
									.currentTimeMillis()));

							HupuLog.i("LocationHelper", "  onLocationChanged"
									+ ad.getAdminArea());
							HupuLog.i("LocationHelper", "  onLocationChanged"
									+ ad.getCountryName());
							HupuLog.i("LocationHelper", "  onLocationChanged"
									+ ad.getLocality());
							HupuLog.i("LocationHelper", "  onLocationChanged"
									+ ad.getSubLocality());
						}
					}
				} catch (Throwable e) {

					HupuLog.e("LocationHelper", e.getMessage(), e);
				}

			}

		}.start();

	}

	public  static void location(Context context)
	{
		
		try {
			if (! (CommonUtil.checkPermissions(context,
					Manifest.permission.ACCESS_WIFI_STATE)
					&& CommonUtil.checkPermissions(context,Manifest.permission.CHANGE_WIFI_STATE) &&
					CommonUtil.checkPermissions(context,Manifest.permission.ACCESS_COARSE_LOCATION))) {
				HupuLog.i("LocationHelper","lost----> " + Manifest.permission.ACCESS_WIFI_STATE+"or"+Manifest.permission.CHANGE_WIFI_STATE+"or"+Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			else{
				LocationHelper helper=new LocationHelper(context);
				helper.startLocation();				
			}
		} catch (Throwable e) {
			HupuLog.e("LocationHelper", e.getMessage(), e);
		}
		
	}


}
