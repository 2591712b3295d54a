/*
 * Checks through the phone that the encoder uses the level saved in Setting and that the saved
 * level stays for later encodes. It also checks that a text too long for the code shows an error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;

/** QREncode and Setting: the level chosen is the one the encoder uses. */
public class EncodeTest {
	static Result encode(String text) throws Exception {
		Phone.home();
		Phone.encode(text);
		Phone.screen("QRCode Image - ", text);
		// 841 is 29 times 29, one byte per module of a version 3 code.
		assertEquals(841, ((byte[]) Phone.field(Phone.current(), "imageData")).length);
		Result result = Phone.read(Phone.image());
		assertEquals(text, result.getText());
		return result;
	}

	@Test
	public void encodesAtTheLevelChosenInSetting() throws Exception {
		Phone.start();
		Result first = encode("Hello QR");
		assertEquals("M", first.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

		Phone.home();
		Phone.choose("Setting");
		Phone.screen("Setting - ");
		Phone.select("Error correction level", "Q");
		Phone.press("Save");
		Phone.screen("OPTIONS");
		Result second = encode("Level Q text");
		assertEquals("Q", second.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

		// With this flag off, Setting opens without a Save command.
		J2MEQRCodeMidlet.settingEnabled = false;
		Phone.home();
		Phone.choose("Setting");
		Phone.screen("Setting - ");
		assertNull(Phone.command("Save"));
	}

	@Test
	public void textTooLongForVersion3ShowsTheError() throws Exception {
		Phone.start();
		// This text is seventy-two characters, more than version 3 holds at any level, so the
		// outcome does not depend on a level saved by the other test.
		Phone.encode("0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz");
		Phone.screen("INFO", "WriterException");
		Phone.press("Ok");
		Phone.screen("Encode QRCode - ", "0123456789abcdef");
	}
}
