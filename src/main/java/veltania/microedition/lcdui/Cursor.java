/*
 * Cursor adds a key-driven pointer over a canvas-style base class. The hotkey switches cursor mode
 * on and off. In cursor mode, the direction keys move a cursor image by steppix pixels, and the
 * select key becomes pointerPressed/pointerReleased at the cursor. The move key starts or stops a
 * drag that reports pointerDragged. Outside cursor mode, every key goes to the protected
 * KeyPressed/KeyRepeated/KeyReleased hooks, and paiNT draws Paint's output before the cursor
 * overlay.
 */
package veltania.microedition.lcdui;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veltania.microedition.nhc;

public class Cursor extends nhc {
	
	//设定是否显示光标
	private boolean chooseYesKey=false;
	//是否已按过拖动键
	private boolean pressed=false;
	
	//光标图像
	private Image cur = null;
	/**
	 * Cursor image's top-left corner in screen pixels, starting at the origin; it is also the
	 * point passed to every pointer call.
	 */
	private int curx = 0;
	private int cury = 0;
	
	
	//是否已点击过,点击后不再显示信息框
	private boolean firsts = false;
	
	//配置文件
	private Config config=new Config();
	private String icon;
	//拖动功能的快捷键
	private int movekey;
	//选择快捷键
	//-5表示为确定键
	private int selectkey;
	
	private int hotkey;
	
	//定义帮助字体的字体
	private Font font;
	//方向键快捷键
	private int upkey;
	private int downkey;
	private int leftkey;
	private int rightkey;
	
	/**
	 * Cursor position saved when a drag starts, restored when a direction key is released during
	 * that drag.
	 */
	private int oldx;
	private int oldy;
	
	/**
	 * Fixed size of the centered info box, set to 140 by 120 in the constructor.
	 */
	private int bw;
	private int bh;
	
	/**
	 * Box origin, recomputed on each paint that draws the box; on a 240-wide screen bx is (240 -
	 * 140) / 2 = 50.
	 */
	private int bx;
	private int by;
	//方向键移动一次移动的距离,默认为10个像素
	private int steppix;
	
	protected void Paint(Graphics g) {}
	
	protected void KeyPressed(int keyCode){};
	
	protected void KeyRepeated(int keyCode) {}

	protected void KeyReleased(int keyCode) {}
	
	
	
	/**
	 * The config file is loaded before the getters so its values replace the defaults; if the icon
	 * cannot be read, cur stays null.
	 */
	public Cursor() {
		super();
		config.loadTxt("/veltania/microedition/lcdui/config.txt");
		icon = config.getStringVal("icon", "cursor.png");
		movekey = config.getIntVal("movekey", '#');
		hotkey=config.getIntVal("hotkey", '*');
		selectkey = config.getIntVal("selectkey", -5);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		upkey = config.getIntVal("upkey", -1);
		downkey = config.getIntVal("downkey", -2);
		leftkey = config.getIntVal("leftkey", -3);
		rightkey = config.getIntVal("rightkey", -4);
		oldx=oldy=0;
		bw=140;
		bh=120;
		steppix = config.getIntVal("steppix", 10);
		try {
			cur = Image.createImage("/veltania/microedition/lcdui/" + icon);
		} catch (IOException e) {
		}
	}

	
	

	public void paiNT(Graphics g) {
		Paint(g);
		// Resets the clip after Paint so the overlay can cover the whole screen.
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		if (chooseYesKey) {
			g.setFont(font);
			if (!firsts) {
				String info = "程序编写:晨星团队\n下载更多软件,请访问http://chenxing.example";
				char[] cs = info.toCharArray();
				bx = (this.getWidth() - bw) / 2;
				by = (this.getHeight() - bh) / 2;
				int x = bx + 2;
				int y = by + 2;
				// 绘制背景
				g.setColor(0x7b7b7b);
				g.fillRect(bx, by, bw, bh);
				// 绘制方框
				g.setColor(0);
				g.drawRect((this.getWidth() - bw) / 2,
						(this.getHeight() - bh) / 2, bw, bh);
				for (int i = 0; i < cs.length; i++) {
					// 绘制阴影
					g.setColor(0);
					g.drawChar(cs[i], x + 1, y + 1, 0);

					// 绘制字符
					g.setColor(0xffffff);
					g.drawChar(cs[i], x, y, 0);

					// Text wraps after a newline, or once x comes within one wide character of the
					// box's right edge.
					x += font.charWidth(cs[i]) + 2;
					if (cs[i] == '\r' || cs[i] == '\n') {
						x = bx + 2;
						y += font.getHeight();
					}
					if (x >= (bw + bx - font.charWidth('发'))) {
						x = bx + 2;
						y += font.getHeight();
					}
				}
			}
			g.drawImage(cur, curx, cury, 0);
			if (pressed) {
				g.setColor(0xff0000);
				g.fillRect(0, 0, this.getWidth(), font.getHeight() + 2);
				g.setColor(0xffff00);
				g.drawString("移动光标拖动屏幕", 20, 1, 0);

			}
		}
	}

	/**
	 * In cursor mode a held key is treated as repeated presses so the cursor keeps moving; the
	 * select key is excluded so holding it sends only one pointerPressed.
	 */
	public void keyRepeatED(int keyCode) {   
		if (chooseYesKey) {
			if (keyCode != selectkey) {
				keyPressED(keyCode);
			}
		} else {
			KeyRepeated(keyCode);
		}
	}

	public void keyReleasED(int keyCode) {
		if (chooseYesKey) {
			if (keyCode == selectkey) {
				this.pointerReleased(curx, cury);
			}
			// Releasing any direction key during a drag ends the drag and puts the cursor back at
			// its start.
			if (keyCode == upkey || keyCode == downkey || keyCode == leftkey || keyCode == rightkey) {
				if (pressed) {
					System.out.println("拖放结束!");
					curx = oldx;
					cury = oldy;
					pressed = false;
					this.repaiNT();
				}
			}
		} else {
			KeyReleased(keyCode);
		}
	}

	public void keyPressED(int keyCode) {
		// The hotkey is tested first, so it toggles cursor mode even if it is configured equal to
		// another key.
		if (keyCode == hotkey) {
			if (chooseYesKey) {
				chooseYesKey = false;
			} else {
				chooseYesKey = true;
			}
			this.repaiNT();
		} else if (keyCode == movekey) {
			if (!chooseYesKey) {
				KeyPressed(keyCode);
			} else {
				if (pressed) {
					pressed = false;
				} else {
					// Starting a drag presses at the cursor; a second move-key press only clears
					// the flag.
					this.pointerPressed(curx, cury);
					oldx = curx;
					oldy = cury;
					pressed = true;
				}
				this.repaiNT();
			}
		} else if (keyCode == upkey || keyCode == downkey || keyCode == leftkey
				|| keyCode == rightkey) {
			if (!chooseYesKey) {
				KeyPressed(keyCode);
			} else {
				//上,左会使像素减小,
				if (keyCode == upkey) {
					// Every step stays within the screen: with steppix 10, a cursor at 5 goes to 0.
					if (cury > steppix)
						cury-=steppix;
					else
						cury=0;
				}
				if (keyCode == downkey) {
					// Example: height 320, steppix 10, cury 315 is not below 310, so cury becomes
					// 320.
					if (cury < this.getHeight() - steppix)
						cury+=steppix;
					else
						cury=this.getHeight();
				}
				if (keyCode == leftkey) {
					if (curx > steppix)
						curx-=steppix;
					else
						curx=0;
				}
				if (keyCode == rightkey) {
					if (curx < this.getWidth() - steppix)
						curx+=steppix;
					else
						curx=this.getWidth();
				}
				// pointerDragged is sent only between the start and end of a drag.
				if (pressed) {
					this.pointerDragged(curx, cury);
				}
				this.repaiNT();
			}
		} else {
			if (keyCode == selectkey) {
				if (!chooseYesKey) {
					KeyPressed(keyCode);
				} else {
					this.pointerPressed(curx, cury);
					// The first select press hides the info box for good.
					firsts = true;
					this.repaiNT();
				}
			} else {
				KeyPressed(keyCode);
			}
		}
	}
}
