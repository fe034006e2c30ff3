package meri.util;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptorUtilsTest {

	@Test
	public void encodedTextDecodesBack() {
		Application app = RuntimeEnvironment.getApplication();
		String enc = CryptorUtils.getEncodeString(app, "免费WiFi password");
		assertNotEquals("免费WiFi password", enc);
		assertEquals("免费WiFi password", CryptorUtils.getDecodeString(app, enc));
	}

	@Test
	public void emptyNullAndBadInput() {
		Application app = RuntimeEnvironment.getApplication();
		assertNull(CryptorUtils.getEncodeString(app, null));
		assertEquals("", CryptorUtils.getDecodeString(app, ""));
		// not Base64 (a lone sixth bit group)
		assertNull(CryptorUtils.getDecodeString(app, "abcde"));
		// Base64 but not encrypted by us: the input comes back
		assertEquals("aGVsbG8=", CryptorUtils.getDecodeString(app, "aGVsbG8="));
	}
}
