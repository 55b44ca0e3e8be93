package com.jalderia.erfsa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Passwords of the servlet settings are given in the JBoss encoded form; other values pass as they are.
 */
public class TextUtilsTest {

	@Test
	public void encodedPasswordsAreDecodedOthersPassUnchanged() {
		assertEquals("password", TextUtils.decodeJBossPW("5dfc52b51bd35553df8592078de921bc"));
		assertEquals("<SM_ADMIN_PASSWORD>", TextUtils.decodeJBossPW("<SM_ADMIN_PASSWORD>"));
		assertNull(TextUtils.decodeJBossPW(null));
	}
}
