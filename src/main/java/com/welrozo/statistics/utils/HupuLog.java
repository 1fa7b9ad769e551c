package com.welrozo.statistics.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

public class HupuLog {
	private static Context ctx;

	public static void setCtx(Context ctx) {
		HupuLog.ctx = ctx;
	}

	public static boolean isDebug = false;
	public static boolean isColorfull = true;

	public static void i(String tag, String v) {
		if (isDebug) {
			Intent lintent = new Intent();
			lintent.setAction("log");
			lintent.putExtra("type", "i");
			lintent.putExtra("msg", v);
			ctx.sendBroadcast(lintent);
			Log.i(tag, v);
		}
	}
	public static void showDialog(String msg,Context ctx){
		if (isDebug){
			Dialog dialog=new Dialog(ctx);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			TextView view=new TextView(ctx);
			view.setText(msg);
			view.setPadding(15, 15, 15, 15);
			dialog.setContentView(view);
			dialog.show();

		}
		
	}

	public static void e(String tag, String v) {
		if (isDebug) {
			Intent lintent = new Intent();
			lintent.setAction("log");
			lintent.putExtra("type", "d");
			lintent.putExtra("msg", v);
			ctx.sendBroadcast(lintent);
			

			Log.d(tag, v);
		}
	}

	public static void e(String tag, String msg, Throwable e)
	{
		if (isDebug)
		{
			Intent lintent = new Intent();
			lintent.setAction("log");
			lintent.putExtra("type", "e");
			lintent.putExtra("msg", msg);
			
			ctx.sendBroadcast(lintent);
			Log.e(tag, msg, e);

		}
	}
}
