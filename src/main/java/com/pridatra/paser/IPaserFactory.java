/*
 * Parses a JSON string into an object for one request type.
 */
package com.pridatra.paser;

public interface IPaserFactory {
	public Object paser(int type, String json);
}
