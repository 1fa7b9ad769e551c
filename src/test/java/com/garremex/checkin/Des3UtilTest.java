package com.garremex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garremex.checkin.common.Des3Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 绑定银行卡：卡号加密上传、取回后解密 */
@RunWith(RobolectricTestRunner.class)
public class Des3UtilTest {

	@Test
	public void bankAccountRoundTripsAndOnlyTheSameKeyDecodesIt() throws Exception {
		String cipher = Des3Util.encode("DES3_KEY_PLACEHOLDER", "6222021234567890123");
		assertFalse(cipher.contains("6222021234567890123"));
		assertEquals("6222021234567890123", Des3Util.decode("DES3_KEY_PLACEHOLDER", cipher));
		// A wrong key either yields other text or fails on padding, and both outcomes pass.
		try {
			assertFalse("6222021234567890123".equals(Des3Util.decode("CHANGE_ME_DES3_KEY_24CHR", cipher)));
		} catch (javax.crypto.BadPaddingException expected) {
		}
	}
}
