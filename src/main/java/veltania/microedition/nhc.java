/*
 * Canvas subclass that forwards painting and key events to abstract methods a subclass implements.
 * In buffered mode each paint draws into an off-screen image and then copies it to the screen at
 * 0,0. That image is kept while the canvas size stays the same and is recreated when the size
 * changes.
 */
package veltania.microedition;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 画布基类: 把绘制和按键交给 paiNT/keyPressED/keyReleasED/keyRepeatED,可选离屏缓冲
 */
public abstract class nhc extends Canvas {
	private boolean isBuffered;
	// 离屏缓冲图像
	private Image buffer;

	/**
	 * Unbuffered by default: paiNT draws straight onto the screen's Graphics.
	 */
	protected nhc() {
		this(false);
	}

	protected nhc(boolean isBuffered) {
		this.isBuffered = isBuffered;
	}

	public abstract void paiNT(Graphics g);

	public abstract void keyPressED(int keyCode);

	public abstract void keyReleasED(int keyCode);

	public abstract void keyRepeatED(int keyCode);

	protected void paint(Graphics g) {
		if (!isBuffered) {
			paiNT(g);
			return;
		}
		if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
			buffer = Image.createImage(getWidth(), getHeight());
		}
		// Drawing off-screen first means the screen receives only the finished frame.
		paiNT(buffer.getGraphics());
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		keyPressED(keyCode);
	}

	protected void keyReleased(int keyCode) {
		keyReleasED(keyCode);
	}

	protected void keyRepeated(int keyCode) {
		keyRepeatED(keyCode);
	}

	public void repaiNT() {
		repaint();
	}
}
