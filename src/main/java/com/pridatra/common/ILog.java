/*
 * Log helpers that print only while the public isDebug flag is true. p writes to standard output
 * and the rest write to Android's log, with int values turned into strings and a fixed MAINLOG tag
 * when none is given.
 */
package com.pridatra.common;

import android.util.Log;

public class ILog
{
	public static boolean isDebug = true;
	
	public static void p(String s)
	{
		if (isDebug)
		{
			System.out.println(s);
		}
	}
	
	public static void d(String tag,int info)
	{
		if(isDebug){
			Log.d(tag, "" + info);
		}
	}
	
	public static void d(String tag,String info){
		if(isDebug){
			Log.d(tag, info);
		}
	}
	
	public static void e(String tag,int info)
	{
		if(isDebug){
			Log.e(tag, info + "");
		}
	}
	
	public static void e(String tag,String info){
		if(isDebug){
			Log.e(tag, info);
		}
	}
	
	
	public static void d(String info)
	{
		if(isDebug){
			Log.d("MAINLOG", info);
		}
	}
}
