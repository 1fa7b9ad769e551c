/*
 * Turns a response string into an object according to request type.
 */
package com.pridatra.paser;

public abstract class BasePaser {
	public abstract IPaserFactory getPaser(int type);

	public abstract Object Paser(String json, int type);
}
