/*
 * Singleton entry point that passes response text and a request id to one lazily created
 * JsonPaserFactory and returns its result. PaserData creates the instance on first use. getPaser
 * ignores the id, so every request shares the same factory.
 */
package com.garremex.checkin.model;

import com.pridatra.paser.BasePaser;
import com.pridatra.paser.IPaserFactory;

public class XPaser extends BasePaser {
	private static XPaser instance;
	private JsonPaserFactory mJPaser;
	
	public static XPaser getInstance() {
		if(instance == null){
			instance = new XPaser();
		}
		return instance;
	}
	
	private XPaser() {
	}
	
    @Override
    public Object Paser(String json, int reqId) {
        IPaserFactory factory = getPaser(reqId);
        return factory.paser(reqId, json);
    }

    @Override
    public IPaserFactory getPaser(int reqId) {
    	if(mJPaser == null){
    		mJPaser = new JsonPaserFactory();
    	}
        return mJPaser ;
    }
    
	public static Object PaserData(String json, int reqId) {
		if(instance == null){
			instance = new XPaser();
		}
		return instance.Paser(json, reqId);
	}
}
