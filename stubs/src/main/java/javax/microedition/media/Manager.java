// Stands in for the phone's camera (JSR 135), which MicroEmulator lacks. Put ahead of
// microemulator.jar, it replaces MicroEmulator's Manager, whose createPlayer(String) returns null.
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
	private Manager() {
	}

	/** "capture://video" gives a new camera player; any other locator throws MediaException. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		// A null locator gives MediaException here, where JSR 135 throws IllegalArgumentException.
		if ("capture://video".equals(locator)) {
			return new CameraPlayer();
		}
		throw new MediaException("Unsupported locator: " + locator);
	}
}
