/*
 * Gets a position fix from the Baidu location client, turns it into an address through the Baidu
 * geocoder web service, and reports the outcome to an OnLocation listener on the handler's thread.
 * startLocation registers a receive listener and starts a thread that asks for a fix every
 * location_interval seconds until one arrives or max_request is exceeded. A fix starts a
 * background HTTP request. Its reply, or a failure code, is posted to handler, which parses the
 * reply into the shared LocationInfo and calls the listener. The codes are 100 for no fix in time,
 * 101 for HTTP or parse failures, and 102 for other errors.
 */
package com.zs.bbg.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 定位
 */
public class LocationTool {

	/**
	 * Message types for handler: a success message carries the geocoder reply text, and a failure
	 * message carries a code string.
	 */
	private static final int LOCATION_SUCCESS = 10;
	private static final int LOCATION_FAILD = 20;

	public interface OnLocation {
		public void onLocationSuccess(LocationInfo locationInfo);

		public void onLocationFaild(String code);
		
	}
	public interface OnLocationLatLng{
		public void onLocationLatLng(String latitude,String longtitude);
	}
	/**
	 * One instance is kept per tool and reused, so fields from an earlier fix stay set when a
	 * later reply lacks them.
	 */
	public class LocationInfo {

		private String latitude; // 纬度
		private String longitude; // 经度
		private String PosCode;
		private String Address;
		private String District;
		private String Province;
		private String Country;
		private String route;
		private String street_number;
		private String City;
		public String getCity() {
			return City;
		}

		public void setCity(String city) {
			City = city;
		}

		public String getRoute() {
			return route;
		}

		public void setRoute(String route) {
			this.route = route;
		}

		public String getStreet_number() {
			return street_number;
		}

		public void setStreet_number(String street_number) {
			this.street_number = street_number;
		}

		private String result;

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getCountry() {
			return Country;
		}

		public void setCountry(String country) {
			Country = country;
		}

		public String getProvince() {
			return Province;
		}

		public void setProvince(String province) {
			Province = province;
		}

		public String getDistrict() {
			return District;
		}

		public void setDistrict(String district) {
			District = district;
		}

		public String getAddress() {
			return Address;
		}

		public void setAddress(String address) {
			Address = address;
		}

		public String getPosCode() {
			return PosCode;
		}

		public void setPosCode(String posCode) {
			PosCode = posCode;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

	}

	private int location_interval = 30;// 定位间隔 默认30s
	private int max_request = 10;// 最大定位请求次数 默认10次
	/**
	 * Set by the receive listener once a fix is parsed; the polling thread checks it to stop.
	 */
	private boolean loc_had = false;
	private OnLocation onLocation;
	private OnLocationLatLng onLocationLatLng;
	private LocationInfo locationInfo = new LocationInfo();
	/**
	 * Static, so all LocationTool instances share one client.
	 */
	private static LocationClient baiduLocationClient = null;
	public class BaiduReceiveListenner implements ReceiveListener {
		@Override
		public void onReceive(String strData) {
			// A null reply or "InternetException" is ignored, and the polling thread asks again on
			// its next round.
			if (strData != null && !strData.equalsIgnoreCase("InternetException")) {
				JSONTokener jsonParser = new JSONTokener(strData);
				try {
					JSONObject content = (JSONObject) jsonParser.nextValue();
					// The fix sits at content.point; x is stored as longitude and y as latitude.
					JSONObject json_obj_point = content.getJSONObject(
							"content").getJSONObject("point");
					
						String x = json_obj_point.getString("x");
						String y = json_obj_point.getString("y");
						if (locationInfo != null) {
							locationInfo.setLatitude(y);
							locationInfo.setLongitude(x);
						}
						// Reverse geocoding runs on its own thread, so loc_had is set before the
						// address is known.
						getLocationFromBaidu(y,x);
					
					loc_had = true;

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(LOCATION_FAILD, "101"));
				}catch (Exception e){
					// 102 covers other errors, such as a reply whose top value is not a JSON
					// object.
					handler.sendMessage(handler.obtainMessage(LOCATION_FAILD, "102"));
				}
			}
		}
	}

	private BaiduReceiveListenner baiduReceiveListenner;
	private boolean isRunning = false;
	private Context ctx = null;

	public LocationTool(Context context) {
		ctx = context;
		baiduReceiveListenner = new BaiduReceiveListenner();
	}

	/**
	 * Runs the geocoder request off the calling thread; LocationInfo is updated and the listener
	 * is called only from handler.
	 */
	private void getLocationFromBaidu(final String lat ,final String lng) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The location parameter is latitude then longitude, matching the y,x order
					// the receive listener passes.
					String url = "http://api.map.baidu.com/geocoder?location="
							+ lat + "," + lng
							+ "&output=json&key=YOUR_BAIDU_MAP_KEY";
					HttpGet httpRequest = new HttpGet(url);
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
					// A 200 reply's body goes to handler unparsed; any other status becomes code
					// 101.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String zAddress = EntityUtils.toString(httpResponse
								.getEntity());
						if (zAddress != null) {
							handler.sendMessage(handler.obtainMessage(LOCATION_SUCCESS, zAddress));
						}
					} else {
						
						handler.sendMessage(handler.obtainMessage(LOCATION_FAILD, "101"));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(LOCATION_FAILD, "101"));
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(LOCATION_FAILD, "101"));
				}
			}
		}).start();

		

	}

	/**
	 * Configuration and listener registration happen on every call, but while isRunning is set a
	 * repeated call starts no second polling thread.
	 */
	public void startLocation() {
		if(baiduLocationClient == null){
			baiduLocationClient  = new LocationClient(ctx);
		}
        baiduLocationClient.openGPS();
		baiduLocationClient.setCoorType("bd09ll");
		baiduLocationClient.setServiceMode(LocServiceMode.Immediat);
		if (baiduReceiveListenner != null) {
			baiduLocationClient.addRecerveListener(baiduReceiveListenner);
		}
		baiduLocationClient.start();
		if (!isRunning) {
			isRunning = true;
			// Reset so that a new start waits for a fresh fix instead of stopping at once.
			loc_had = false;
			new Thread(new Runnable() {

				@Override
				public void run() {
					int t = 0;
					while (true) {
						if (loc_had) {
							break;
						}
						// With the default max_request of 10, getLocation is called for t = 0 to
						// 10, eleven requests, and code 100 is sent at t = 11, about 330 s after
						// start at the default 30 s interval.
						if ( t >max_request) {
							handler.sendMessage(handler.obtainMessage(LOCATION_FAILD, "100"));
							break;
						}
						baiduLocationClient.getLocation();
						t++;
						try {

							// Sleeps after each request, so the check for a fix comes one interval
							// after asking.
							Thread.sleep(location_interval * 1000);

						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt reports 102 and clears isRunning, and the loop then
							// goes on to its next check.
							isRunning = false;
							handler.sendMessage(handler.obtainMessage(LOCATION_FAILD, "102"));
						}
					}
					isRunning = false;
				}
			}).start();
		}

	}

	/**
	 * Needs startLocation to have created the shared client, and stops that client for every
	 * instance that shares it.
	 */
	public void stopLocation() {
		baiduLocationClient.removeReceiveListeners();
		baiduLocationClient.stop();
	}

	/**
	 * Seconds between requests; the polling thread multiplies this by 1000 for its sleep.
	 */
	public void setInterval(int s) {
		location_interval = s;
	}

	/**
	 * Polling fails after count + 1 requests, since the check is t > count.
	 */
	public void setMaxRequest(int count) {
		max_request = count;
	}

	public void setOnLocationLatLng(OnLocationLatLng onLocationLatLng){
		this.onLocationLatLng = onLocationLatLng;
	}
	public void setOnLocation(OnLocation onLocation) {
		this.onLocation = onLocation;
	}

	/**
	 * Built with the default constructor, so it binds to the Looper of the thread that creates the
	 * LocationTool; that thread must have one, and the listener callbacks run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_SUCCESS:
				
				// A 200 reply without result.addressComponent is reported as failure 101.
				if (parseBaiduAddress((String) msg.obj)) {
					if (onLocation != null) {
							onLocation.onLocationSuccess(locationInfo);
					}
				} else {
					if (onLocation != null) {
						onLocation.onLocationFaild("101");
					}
				}
				break;
			
			case LOCATION_FAILD:
				if (onLocation != null) {
					onLocation.onLocationFaild((String)msg.obj);
				}
				break;
			default:
				break;

			}
		};
	};

	/**
	 * Parses a geocoder reply that holds a results array. Only the first result is read, and each
	 * component's first type chooses the field: a component with types ["locality", …] sets City
	 * to its long_name. An empty results array makes get(0) throw, which returns false.
	 */
	private boolean parseAddress(String address) {
		try {
			JSONObject jsonObject_address = null;
			JSONObject jsonObject = null;
			JSONArray jsonArray = null;
			JSONArray jsonArray_address_components = null;

			jsonObject_address = new JSONObject(address);
			if (jsonObject_address.has("results")) {
				jsonArray = new JSONArray(jsonObject_address
						.get("results").toString());
				jsonObject = (JSONObject) jsonArray.get(0);

				if (jsonObject.has("address_components")) {
					jsonArray_address_components = new JSONArray(
							jsonObject.get("address_components").toString());
					JSONObject component = null;
					JSONArray types = null;
					for (int i = 0; i < jsonArray_address_components.length(); i++) {
						component = (JSONObject) jsonArray_address_components
								.get(i);
						// Components without types or long_name are skipped, and unmatched types
						// are ignored.
						if (component.has("types")&&component.has("long_name")) {
							types = new JSONArray(component.get(
									"types").toString());
							
							String type = (String) types
									.get(0);
							
							String longName = component
									.get("long_name").toString();
							if ("country"
									.equalsIgnoreCase(type.trim())) {
								locationInfo.setCountry(longName);
							} else if ("administrative_area_level_1"
									.equalsIgnoreCase(type.trim())) {
								locationInfo.setProvince(longName);
							} else if ("locality"
									.equalsIgnoreCase(type.trim())) {
								locationInfo.setCity(longName);
							} else if ("sublocality"
									.equalsIgnoreCase(type.trim())) {
								locationInfo.setDistrict(longName);
							} else if ("route"
									.equalsIgnoreCase(type.trim())) {
								locationInfo.setRoute(longName);
							} else if ("street_number"
									.equalsIgnoreCase(type.trim())) {
								locationInfo
										.setStreet_number(longName);
							}
						}

					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Returns true once result.addressComponent exists, even if none of the known keys are in it;
	 * the street value is stored as Address.
	 */
	private boolean parseBaiduAddress(String address) {
		JSONObject address_root = null;
		JSONObject result = null;
		JSONObject address_component = null;
		boolean success = false;
		try {
			address_root = new JSONObject(address);
			if(address_root!=null&&address_root.has("result")){
				result = address_root.getJSONObject("result");
				if(result!=null&&result.has("addressComponent")){
					address_component = result.getJSONObject("addressComponent");
					if(address_component!=null){
						success = true;
						if (address_component.has("city")) {
							locationInfo.setCity(address_component
									.getString("city"));
						}
						if (address_component.has("district")) {
							locationInfo.setDistrict(address_component
									.getString("district"));
						}
						if (address_component.has("province")) {
							locationInfo.setProvince(address_component
									.getString("province"));
						}
						if (address_component.has("street")) {
							locationInfo.setAddress(address_component
									.getString("street"));
						}
						if (address_component.has("street_number")) {
							locationInfo.setStreet_number(address_component.getString("street_number"));
						}
					}
				}
			}
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		}

		return success;
	}
}
