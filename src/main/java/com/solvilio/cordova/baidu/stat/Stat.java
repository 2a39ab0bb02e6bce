/*
 * Forwards page and event analytics calls from JavaScript to the Baidu Mobstat StatService.
 * initialize sets the app key, channel and sender settings from Cordova preferences. The first
 * execute call switches the service on and starts it. Each action then reads positional arguments
 * and calls the matching StatService method with the current activity.
 */
package com.solvilio.cordova.baidu.stat;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class Stat extends CordovaPlugin {

	/**
	 * Guards the one-time StatService start done in execute; it is per plugin instance and never
	 * reset.
	 */
	boolean isStart = false;
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		String appId = this.preferences.getString("BaiduStatAppId", "");
		String channelId = this.preferences.getString("BaiduStatChannelId", "");
		StatService.setAppKey(appId);
		StatService.setAppChannel(cordova.getActivity(), channelId, true);
		// Session timeout and sender delay are fixed here, not read from preferences.
		StatService.setSessionTimeOut(30);
		StatService.setLogSenderDelayed(10);
		StatService.setDebugOn(true);
	}
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		
		// Starting happens lazily on the first action of any kind, including unknown ones.
		if (!this.isStart) {
			StatService.setOn(this.cordova.getActivity(), 1);
			StatService.start(webView.getContext());
			this.isStart = true;
		}
		
		boolean isValidAction = true;
		if (action.equals("onPageStart")) {
			onPageStart(args);
		} else if (action.equals("onPageEnd")) {
			onPageEnd(args);
		} else if (action.equals("onEvent")) {
			onEvent(args);
		} else if (action.equals("onEventStart")) {
			onEventStart(args);
        } else if (action.equals("onEventEnd")) {
        	onEventEnd(args);
		} else if (action.equals("onEventDuration")) {
			onEventDuration(args);
		} else {
	        // Returning false makes Cordova report the action as not found.
	        isValidAction = false;
		}
		return isValidAction;
	}
	
    /**
     * Left empty, so pause and resume send nothing to StatService.
     */
    @Override
    public void onPause(boolean multitasking) {
    }
    
    
    @Override
    public void onResume(boolean multitasking) {   
    }
	
    private void onPageStart(CordovaArgs args) throws JSONException {
    	String pageName = args.getString(0);
		StatService.onPageStart(cordova.getActivity(), pageName);
    }
    
    private void onPageEnd(CordovaArgs args) throws JSONException {
    	String pageName = args.getString(0);
		StatService.onPageEnd(cordova.getActivity(), pageName);
    }

    private void onEvent(CordovaArgs args) throws JSONException {
    	String eventId = args.getString(0);
    	String eventLabel = args.getString(1);
    	
    	// isNull(2) is true when the third argument is absent or null; the label-only overload is
    	// then used.
    	if (args.isNull(2)) {
    		StatService.onEvent(cordova.getActivity(), eventId, eventLabel);
    	} else {
			JSONObject attrs = args.getJSONObject(2);
			// Each attribute value is turned into a string with getString, so numbers arrive as
			// text, for example {"n":3} becomes n→"3".
			Map<String, String> map = new HashMap<String, String>();  
		    Iterator<String> it = attrs.keys();
		    
		    while (it.hasNext()) {
		    	String key = it.next();
		    	String value = attrs.getString(key);
		    	map.put(key, value);
		    }
			// The count is fixed at 1 for each event logged with attributes.
			StatService.onEvent(cordova.getActivity(), eventId, eventLabel, 1, map);
    	}
    }
    
    private void onEventStart(CordovaArgs args) throws JSONException {
    	String eventId = args.getString(0);
    	String eventLabel = args.getString(1);
		StatService.onEventStart(cordova.getActivity(), eventId, eventLabel);
    }
    
    private void onEventEnd(CordovaArgs args) throws JSONException {
    	String eventId = args.getString(0);
    	String eventLabel = args.getString(1);
		StatService.onEventEnd(cordova.getActivity(), eventId, eventLabel);
    }
    
    private void onEventDuration(CordovaArgs args) throws JSONException {
    	String eventId = args.getString(0);
    	String eventLabel = args.getString(1);
    	// getInt throws if the third argument is missing or not numeric.
    	int duration = args.getInt(2);
    	StatService.onEventDuration(cordova.getActivity(), eventId, eventLabel, duration);
    }
}
