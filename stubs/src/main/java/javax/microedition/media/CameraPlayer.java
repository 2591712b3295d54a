// Stands in for the phone's camera (JSR 135), which MicroEmulator lacks. The camera "sees" the
// picture file named by the system property camera.picture, read each time it is used.
package javax.microedition.media;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer implements Player, VideoControl {
	private int state = UNREALIZED;

	public synchronized void realize() throws MediaException {
		open();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		state = STARTED;
	}

	public synchronized void stop() throws MediaException {
		open();
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public synchronized void deallocate() {
		open();
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public synchronized void close() {
		state = CLOSED;
	}

	public synchronized int getState() {
		return state;
	}

	private void open() {
		if (state == CLOSED) {
			throw new IllegalStateException("Player is closed");
		}
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("Not supported by the camera");
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-camera";
	}

	/**
	 * The count is ignored here, so setting it while started or to zero raises nothing, unlike JSR
	 * 135, which throws for both.
	 */
	public void setLoopCount(int count) {
	}

	/**
	 * Listeners are dropped in this stub, so no player events such as STARTED ever reach them,
	 * unlike JSR 135.
	 */
	public void addPlayerListener(PlayerListener playerListener) {
	}

	public void removePlayerListener(PlayerListener playerListener) {
	}

	public synchronized Control[] getControls() {
		open();
		return state == UNREALIZED ? new Control[0] : new Control[] { this };
	}

	public synchronized Control getControl(String controlType) {
		open();
		if (state == UNREALIZED) {
			throw new IllegalStateException("Player is not realized");
		}
		return "VideoControl".equals(controlType)
				|| "javax.microedition.media.control.VideoControl".equals(controlType) ? this : null;
	}

	/** The preview: an ImageItem with the picture, or with none (and a note) when it can't be read. */
	public Object initDisplayMode(int mode, Object arg) {
		// Repeated calls each build a new preview here, whereas JSR 135 throws
		// IllegalStateException once the display mode has been set.
		if (mode != USE_GUI_PRIMITIVE || arg != null && !"javax.microedition.lcdui.Item".equals(arg)) {
			throw new IllegalArgumentException("Only USE_GUI_PRIMITIVE with an Item");
		}
		Image image = null;
		try {
			byte[] png = picture("png");
			image = Image.createImage(png, 0, png.length);
		} catch (MediaException e) {
		}
		return new ImageItem(null, image, ImageItem.LAYOUT_CENTER, image == null ? "No camera picture" : "Camera");
	}

	public void setDisplaySize(int width, int height) throws MediaException {
	}

	public void setVisible(boolean visible) {
	}

	/** "encoding=png" gives PNG, "encoding=jpeg" and null give JPEG; anything else throws. */
	public byte[] getSnapshot(String imageType) throws MediaException {
		if (imageType == null || imageType.equals("encoding=jpeg")) {
			return picture("jpeg");
		} else if (imageType.equals("encoding=png")) {
			return picture("png");
		}
		throw new MediaException("Unsupported encoding: " + imageType);
	}

	private static byte[] picture(String format) throws MediaException {
		String name = System.getProperty("camera.picture");
		if (name == null) {
			throw new MediaException("No camera picture: set camera.picture");
		}
		try {
			BufferedImage img = ImageIO.read(new File(name));
			if (img == null) {
				throw new MediaException("Not a picture: " + name);
			}
			if (format.equals("jpeg")) {
				BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
				rgb.createGraphics().drawImage(img, 0, 0, Color.WHITE, null); // transparent turns white
				img = rgb;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(img, format, out)) {
				throw new MediaException("Can't encode " + format);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new MediaException("Can't read " + name + ": " + e);
		}
	}
}
