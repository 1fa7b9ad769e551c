package com.welrozo.statistics.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class HttpUrlHelper {

	public static String GZIPBase64Encode(String sSrc) throws IOException {
		String lResultString = "";
		if (sSrc == null) {
			return lResultString;
		}
		ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream lGZIPOutputStream = new GZIPOutputStream(
				lByteArrayOutputStream);
		lGZIPOutputStream.write(sSrc.getBytes());
		lGZIPOutputStream.close();
		lResultString = Base64.encodeToString(
				lByteArrayOutputStream.toByteArray(), Base64.DEFAULT);
		return lResultString.replace("\n", "");
	}

	public static String base64Encode(String sSrc) {
		String lResultString = "";
		if (sSrc == null || "".equals(sSrc)) {
			return lResultString;
		}
		lResultString = Base64.encodeToString(sSrc.getBytes(), Base64.DEFAULT);
		return lResultString.replace("\n", "");
	}

	public static String base64Decode(String sSrc) {
		String lResultString = "";
		if (sSrc == null || "".equals(sSrc)) {
			return lResultString;
		}
		try {
			lResultString = new String(Base64.decode(sSrc, Base64.DEFAULT));
		} catch (Throwable e) {
		}
		return lResultString;
	}

}
