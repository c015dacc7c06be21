/*
 * Displays and edits a TextBuffer on a full-screen canvas and turns key codes into editing
 * actions. Paint draws, in order, background, current-line highlight, selection, text, line-number
 * gutter, scroll bar, footer, cursor, one-shot banners and the option menu, each covering what
 * came before. KeyPressed either drives OptionsMenu while menuOpen is set, or moves the cursor,
 * runs shortcuts, or performs multi-tap entry in modes 0 and 1 using keyLabels and a RepeatTimer.
 * It shares searching, found and state with the EditorController. visibleLines is static, set in
 * sizeChanged and passed to the buffer as its page size.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import veltania.microedition.lcdui.Cursor;

/**
 * 文本屏幕 用于解析和显示输入的文本
 */
public final class TextInputCanvas extends Cursor {
	// 最后按下的键,辅助多键输入
	int selectedKey = -1, keyCharIndex = -1;
	// 输入模式: 0 小写, 1 大写, 2 快捷键
	private int inputMode = 2;
	// 一屏可显示的行数
	private static int visibleLines;
	// 按键 -50 的计数,每两次粘贴一次
	private int keyRepeatCount = 0;
	/**
	 * Replacement count shown once by Paint, which then resets it to 0.
	 */
	int replaceCount = 0;
	/**
	 * Set when a jump's label is not found; Paint shows one banner and clears it.
	 */
	boolean errorShown = false;

	// 控制器
	EditorController controller;
	// 文本缓冲区
	TextBuffer buffer;
	// 字体
	private Font font;
	// 虚拟按钮标签
	private String keyLabels[];
	// 菜单是否打开
	private int menuOpen = 0;
	/**
	 * Timer of the current multi-tap; replaced on every tap after the pending one is cancelled.
	 */
	private RepeatTimer repeatTimer;

	/**
	 * 为true时按1键开始选择,否则复制选中的内容
	 */
	boolean predictiveMode = true;

	/**
	 * 创建文本画布
	 * 
	 * @param parent 控制器
	 * @param text 初始文本
	 */
	public TextInputCanvas(EditorController parent, String text) {
		controller = parent;
		// 设定字体
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		setKeyLabels(KeyLabels.labels);
		// The buffer receives whatever visibleLines held from earlier sizing; sizeChanged right
		// after recomputes it and sets pageSize.
		buffer = new TextBuffer(text, visibleLines);
		sizeChanged(getWidth(), getHeight());
	}

	protected final void Paint(Graphics g) {
		// clear the area
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		// highlight current line
		g.setColor(0xd8ebf5);
		// The highlight uses buffer.row, the cursor's row on screen, not its line index.
		g.fillRect(0, buffer.row * font.getHeight(), getWidth(),
				font.getHeight() + 1);
		g.setFont(font);
		// 行号栏宽度
		int infoBarWidth = font.stringWidth((new Integer(buffer.lines.size()))
				.toString())
				+ 12;
		// Horizontal scroll keeps the cursor x between scrollX and scrollX plus the text width
		// less a 12-pixel margin; with cursor x 300, width 240, gutter 30 and scrollX 0, 300 >
		// 198, so scrollX becomes 300 - 240 + 30 + 12 = 102.
		if (font.substringWidth(buffer.lines.elementAt(buffer.getLine())
				.toString(), 0, buffer.column) > buffer.scrollX + getWidth()
				- infoBarWidth - 12)
			buffer.scrollX = font.substringWidth(buffer.lines.elementAt(
					buffer.getLine()).toString(), 0, buffer.column)
					- getWidth() + infoBarWidth + 12;
		else if (font.substringWidth(buffer.lines.elementAt(buffer.getLine())
				.toString(), 0, buffer.column) < buffer.scrollX) {
			buffer.scrollX = font.substringWidth(buffer.lines
					.elementAt(buffer.getLine()).toString(), 0,
					buffer.column);
		}
		if (buffer.selecting) {
			// Ordering first makes selStart precede selEnd, which the drawing below assumes.
			buffer.orderSelection();
			g.setColor(0xb0c5e3);
			if (buffer.selStartLine == buffer.selEndLine) {
				g.fillRect(font.substringWidth(buffer.lines
						.elementAt(buffer.selStartLine).toString(), 0,
						buffer.selStartColumn)
						+ infoBarWidth - buffer.scrollX, (buffer.selStartLine - buffer.topLine)
						* font.getHeight(), font.substringWidth(
						buffer.lines.elementAt(buffer.selStartLine).toString(),
						buffer.selStartColumn, buffer.selEndColumn - buffer.selStartColumn), font
						.getHeight());
			} else {
				// Only visible lines of a multi-line selection are painted: the first from its
				// start column to line end, the last from line start to its end column, the rest
				// whole.
				for (int i = buffer.selStartLine >= buffer.topLine ? buffer.selStartLine
						: buffer.topLine; i <= buffer.selEndLine
						&& i < (buffer.topLine + visibleLines); i++) {
					if (i == buffer.selStartLine) {
						g.fillRect(font.substringWidth(buffer.lines
								.elementAt(buffer.selStartLine).toString(),
								0, buffer.selStartColumn)
								+ infoBarWidth - buffer.scrollX,
								(buffer.selStartLine - buffer.topLine)
								* font.getHeight(), font
								.stringWidth(buffer.lines.elementAt(
										buffer.selStartLine).toString()
										.substring(buffer.selStartColumn)), font
								.getHeight());
					} else if (i == buffer.selEndLine) {
						g.fillRect(infoBarWidth - buffer.scrollX,
								(buffer.selEndLine - buffer.topLine)
								* font.getHeight(), font
								.substringWidth(buffer.lines
										.elementAt(buffer.selEndLine).toString(),
										0, buffer.selEndColumn), font
								.getHeight());
					} else {
						g.fillRect(infoBarWidth - buffer.scrollX,
								(i - buffer.topLine) * font.getHeight(),
								font.stringWidth(buffer.lines.elementAt(
										i).toString()), font
								.getHeight());
					}
				}
			}
		}
		// paint the lines
		g.setColor(0);
		// Draws at most visibleLines lines starting at topLine, shifted left by scrollX.
		for (int j = 0; (buffer.lines.size() > j + buffer.topLine) && j < visibleLines; j++) {
			g.drawString(buffer.lines.elementAt(j + buffer.topLine).toString(),
					1 + infoBarWidth - buffer.scrollX, 1 + j
					* font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}

		// paint the line infoBar
		g.setColor(0xe0e0e0);
		// The gutter is filled after the text so text scrolled left is hidden behind it.
		g.fillRect(0, 0, infoBarWidth, getHeight());
		g.setColor(0);
		for (int j = 0; (buffer.lines.size() > j + buffer.topLine)
				&& j < visibleLines; j++) {
			// 行号
			g.drawString((buffer.hasLineNumbers ? buffer.lineNumbers[j + buffer.topLine]
					: j + buffer.topLine) + " ", infoBarWidth, 1 + j
					* font.getHeight(), Graphics.RIGHT | Graphics.TOP);
		}
		int scrollableTextHeight = getHeight() - font.getHeight();
		// enable scroll bar
		if (buffer.lines.size() > visibleLines) {
			g.setColor(0xc8c8c8);
			g.fillRect(getWidth() - 3, 0, 3, scrollableTextHeight);
			g.setColor(0);
			// Thumb height is H - H*(n - v)/n and its offset (H - thumb)*topLine/(n - v); for H
			// 300, n 100 lines and v 20 the thumb is 60, and topLine 40 puts it at 120.
			int scrollBarHeight = scrollableTextHeight
					- scrollableTextHeight * (buffer.lines.size() - visibleLines)
					/ buffer.lines.size();
			g.fillRect(getWidth() - 3, (scrollableTextHeight - scrollBarHeight)
					* buffer.topLine / (buffer.lines.size() - visibleLines),
					3, scrollBarHeight);
		}
		// 描绘页脚
		g.setColor(0x00aff0);
		g.fillRect(0, getHeight() - font.getHeight(), getWidth(),
				font.getHeight());
		g.setColor(0);
		// Pending multi-tap candidates come from keyLabels[inputMode*9 + selectedKey], e.g. mode 1
		// and key 3 (selectedKey 2) read entry 11, with the current candidate boxed.
		if (selectedKey >= 0 && inputMode != 2) {
			// 多键输入的候选字符
			int cx = 3;
			for (int j = 0; j < keyLabels[inputMode * 9 + selectedKey]
					.length(); j++) {
				g.drawString(
						keyLabels[inputMode * 9 + selectedKey].substring(
								j, j + 1), cx, getHeight(), Graphics.BOTTOM
								| Graphics.LEFT);
				if (keyCharIndex == j) {
					g.drawRect(cx - 3, getHeight() - font.getHeight(), font
							.stringWidth(keyLabels[inputMode * 9
							+ selectedKey].substring(j, j + 1)) + 6,
							font.getHeight() - 1);
				}
				cx += font.stringWidth(keyLabels[inputMode * 9
						+ selectedKey].substring(j, j + 1)) + 6;
			}
		} else {
			// By operator precedence a selection shows only text "25"; otherwise texts "23" and
			// "24" label the line and column.
			g.drawString(buffer.selecting ? controller.texts
					.get("25") : controller.texts.get("23")
					+ ": "
					+ (new Integer(buffer.getLine()).toString())
					+ ";"
					+ controller.texts.get("24")
					+ ": "
					+ (new Integer(buffer.column).toString()), 1,
					getHeight(), Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawString((inputMode == 0) ? "abc" : (inputMode == 1) ? "ABC"
					: "Fast", getWidth(), getHeight(), Graphics.BOTTOM
					| Graphics.RIGHT);
		}
		// 描绘光标
		g.setColor(0xff0000);
		g.drawLine(font.substringWidth(buffer.lines
				.elementAt(buffer.getLine()).toString(), 0, buffer.column)
				+ infoBarWidth - buffer.scrollX, buffer.row * font.getHeight(), font
				.substringWidth(buffer.lines.elementAt(buffer.getLine()).toString(), 0,
						buffer.column)
						+ infoBarWidth - buffer.scrollX,
						buffer.row * font.getHeight() + font.getHeight());
		// Each banner draws once and clears its flag, so the next repaint drops it; all use the
		// same top-left box, later ones covering earlier.
		if (errorShown) {
			errorShown = false;
			String str = "Error offset!";
			g.setColor(0xdfffff);
			g.fillRect(infoBarWidth, 0, font.stringWidth(str) + 3, font
					.getHeight()
					+ 1);
			g.setColor(0x0000ff);
			g.drawString(str, infoBarWidth + 2, 3, Graphics.TOP
					| Graphics.LEFT);
		}
		// 显示替换次数
		if (replaceCount > 0) {
			String str = "Replace:" + replaceCount + "Times";
			replaceCount = 0;
			g.setColor(0xdfffff);
			g.fillRect(infoBarWidth, 0, font.stringWidth(str) + 3, font
					.getHeight()
					+ 1);
			g.setColor(0x0000ff);
			g.drawString(str, infoBarWidth + 2, 3, Graphics.TOP
					| Graphics.LEFT);
		}
		// 显示查找提示
		if (!controller.found) {
			String str = "Found:" + controller.state.finder.query;
			controller.found = true;
			g.setColor(0xdfffff);
			g.fillRect(infoBarWidth, 0, font.stringWidth(str) + 4, font
					.getHeight()
					+ 1);
			g.setColor(0x0000ff);
			g.drawString(str, infoBarWidth + 1, 3, Graphics.TOP
					| Graphics.LEFT);
		}
		if (menuOpen > 0) {
			// paint menu
			OptionsMenu.paint(g, font, getWidth(), getHeight());
		}
	}

	protected final void KeyPressed(int keyCode) {
		// With the menu open, keys only navigate it; 5 or -5 inserts the selected entry and
		// closes, 0 or * closes without inserting.
		if (menuOpen > 0) {
			switch (keyCode) {
				case -1 :
				case Canvas.KEY_NUM2 :
					OptionsMenu.moveUp();
					break;
				case -3 :
				case Canvas.KEY_NUM4 :
					OptionsMenu.moveLeft();
					break;
				case -5 :
				case KEY_NUM5 :
					buffer.insert(OptionsMenu.getSelected());
					OptionsMenu.close();
					menuOpen = 0;
					break;
				case -4 :
				case Canvas.KEY_NUM6 :
					OptionsMenu.moveRight();
					break;
				case -2 :
				case KEY_NUM8 :
					OptionsMenu.moveDown();
					break;
				case Canvas.KEY_NUM0 :
				case Canvas.KEY_STAR :
					OptionsMenu.close();
					menuOpen = 0;
					break;
			}
		} else {// 按下光标变换
			if (keyCode == -1) {
				buffer.move(1);
			} else if (keyCode == -3) {
				// Left at the very start wraps to the end of the last line; right at the very end,
				// below, wraps to 0,0.
				if (buffer.getLine() == 0 && buffer.column == 0) {
					buffer
							.setCursor(buffer.lines.elementAt(buffer.lines.size() - 1)
									.toString().length(),
									buffer.lines.size() - 1);
				} else {
					buffer.move(0);
				}
			} else if (keyCode == -4) {
				if (buffer.getLine() == buffer.lines.size() - 1
						&& buffer.column == buffer.lines.elementAt(
						buffer.lines.size() - 1).toString()
								.length()) {
					buffer.setCursor(0, 0);
				} else {
					buffer.move(2);
				}
			} else if (keyCode == -2) {
				buffer.move(3);
			} else if (keyCode == -7 || keyCode == 4) {
				controller.show(0);
			} else if (keyCode == -5) {// 回车键
				// Enter at the end of a line adds two spaces after the newline; elsewhere it only
				// splits the line.
				if (buffer.column == buffer.lines
						.elementAt(buffer.getLine()).toString()
						.length()) {
					buffer.insert("\n  ");
				} else {
					buffer.insert("\n");
				}
			} else if (keyCode == Canvas.KEY_POUND) {// 切换输入模式
				// # cycles modes 0, 1, 2, 0 and ends find-next.
				if (inputMode < 2)
					inputMode += 1;
				else
					inputMode = 0;
				controller.searching = false;
			} else if (keyCode == Canvas.KEY_STAR) {// 打开菜单
				menuOpen = 1;
			} else if (keyCode == Canvas.KEY_NUM0) {// 查找下一个或跳转到标签
				if (controller.searching) {// 继续查找
					// Find-next scans from the line below the cursor, ignoring case, and puts the
					// cursor at column 0 of the first hit; with no hit, found and searching turn
					// false, so Paint shows its banner and the next 0 takes the label branch.
					int offset = buffer.getLine() + 1;
					String t = controller.state.finder.query;
					controller.found = false;
					controller.searching = false;

					for (int k = offset; k < buffer.lines.size(); k++) {
						if (buffer.lines.elementAt(k).toString()
								.toLowerCase()
								.indexOf(t.toLowerCase()) >= 0) {
							controller.found = true;
							controller.searching = true;

							buffer.setCursor(0, k);
							break;
						}
					}
					controller.show(-1);
				} else {
					// Otherwise, if the trimmed line's first word passes KeyCodes.isJump, the
					// cursor goes to the first line containing the rest plus ":", e.g. "X loop"
					// looks for "loop:"; errorShown stays set when none matches.
					String str = buffer.lines.elementAt(
							buffer.getLine()).toString().trim();
					int errIndex = str.indexOf(' ');
					if (errIndex >= 0 && KeyCodes.isJump(KeyCodes.getCode(str.substring(0, errIndex)))) {
						errorShown = true;
						str = str.substring(errIndex + 1) + ":";
						for (int j = 0; j < buffer.lines.size(); j++) {
							if (buffer.lines.elementAt(j).toString()
									.indexOf(str) >= 0) {
								// 光标移动到标签
								errorShown = false;
								buffer.setCursor(0, j);
								break;
							}
						}
					}
				}
			} else if (keyCode == -6) {
				controller.show(8);
				controller.searching = false;
			} else if ((keyCode >= (KEY_NUM1) && keyCode <= Canvas.KEY_NUM9)
					|| (keyCode == -50 && inputMode == 2)) {
				if (inputMode == 2) { // 快捷键模式
					if (keyCode == Canvas.KEY_NUM4) {
						for (int i = 0; i < 11; i++) {
							buffer.move(1);
						}
					} else if (keyCode == KEY_NUM6) {
						for (int i = 0; i < 11; i++) {
							buffer.move(3);
						}
					} else if (keyCode == KEY_NUM8) {
						controller.show(6);
					} else if (keyCode == KEY_NUM2) {
						predictiveMode = true;
						controller.state.clipboard = buffer.cut();
					} else if (keyCode == KEY_NUM5) {
						controller.show(4);
					} else if (keyCode == KEY_NUM9) {
						controller.show(12);
					} else if (keyCode == KEY_NUM1) {
						// Key 1 toggles: the first press starts a selection, the next copies it to
						// the clipboard and ends it.
						if (predictiveMode) {
							predictiveMode = false;
							buffer.startSelection();
						} else {
							predictiveMode = true;
							controller.state.clipboard = buffer.copy();
							buffer.selecting = false;
						}
					} else if (keyCode == KEY_NUM3) {
						if (!buffer.selecting)
							buffer.insert(controller.state.clipboard);
					} else if (keyCode == KEY_NUM7) {
						controller.show(7);
					} else if (keyCode == -50) {
						// The counter is tested before incrementing, so presses 1, 3, 5 paste and
						// presses 2, 4 do nothing.
						if (keyRepeatCount++ % 2 == 0 && !buffer.selecting)
							buffer.insert(controller.state.clipboard);
					}
				} else { // 多键输入
					// Tapping the same key again replaces the last inserted character with the
					// next candidate, wrapping: for "abc" taps give a, b, c, a; on key 1 the
					// second candidate inserts a newline instead.
					if (selectedKey == keyCode - Canvas.KEY_NUM1) {
						controller.searching = false;
						// 循环选择下一个字符
						keyCharIndex = (keyCharIndex < (keyLabels[inputMode * 9
						+ selectedKey].length() - 1)) ? keyCharIndex + 1
								: 0;
						buffer.deleteChar(); // 删除上一个字符
						if (keyCode == KEY_NUM1 && keyCharIndex == 1) {
							buffer.insert("\n");
						} else {
							buffer.insert(keyLabels[inputMode * 9 + selectedKey]
									.substring(keyCharIndex, keyCharIndex + 1));
						}
					} else {
						selectedKey = keyCode - KEY_NUM1; // 按键序号
						keyCharIndex = 0; // use the first in the set
						if (keyCode == KEY_NUM1 && keyCharIndex == 1) {
							buffer.insert("\n");
						} else {
							buffer.insert(keyLabels[inputMode * 9 + selectedKey]
									.substring(keyCharIndex, keyCharIndex + 1));
						}
					}
					// Any pending timer is cancelled and a fresh one started for each tap.
					if (repeatTimer != null) {
						repeatTimer.cancel();// 停止之前的计时器
						repeatTimer = null;
					}
					repeatTimer = new RepeatTimer(this);
					repeatTimer.start();
				}
			} else if ((keyCode == -1) || (keyCode == -8)
					|| (keyCode == 8)
					|| (keyCode == 1)
					|| (keyCode == -10)) {
				predictiveMode = true;
				buffer.deleteChar();
			} else if ((keyCode >= 0x20) && (keyCode <= Canvas.KEY_NUM0)
					|| (keyCode >= Canvas.KEY_NUM9) && (keyCode <= 0x7E)) {
				buffer.insert("" + (char) keyCode);
			} else if (keyCode == 10) {
				buffer.insert("\n");
			}

			// A non-digit key ends the pending multi-tap, so the next digit starts a new
			// character.
			if ((keyCode < Canvas.KEY_NUM0) || (keyCode > Canvas.KEY_NUM9)) {
				selectedKey = -1;
				keyCharIndex = -1;
			}
		}
		repaint();
	}

	/**
	 * 设置画布上的文本,按换行分割,第一段被跳过
	 */
	public final void setText(String newText) {
		// The first newline-separated piece is dropped: "h\na\nb" yields lines "a" and "b"; a new
		// Vector replaces the old lines before refresh.
		buffer.lines = new Vector<>();
		String[] b = TextUtils.split(newText, "\n");
		for (int i = 1; i < b.length; i++) {
			buffer.lines.addElement(b[i]);
		}
		buffer.refresh();
	}

	protected final void KeyRepeated(int keyCode) {
		// Held keys act as repeated presses, so holding a digit in modes 0 and 1 cycles its
		// candidates.
		KeyPressed(keyCode);
	}

	/**
	 * 设置按键标签
	 * 
	 * @param k 第二组标签
	 */
	private void setKeyLabels(String[] k) {
		// 36 entries: indexes 0 to 17 from KeyLabels.labels serve modes 0 and 1 through
		// inputMode*9, and 18 to 35 come from k.
		keyLabels = new String[9 * 2 + 9 * 2];
		for (int i = 0; i < 9 * 2; i++) {
			keyLabels[i] = KeyLabels.labels[i];
			keyLabels[9 * 2 + i] = k[i];
		}
	}

	protected final void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		setFullScreenMode(true);
		// One row is kept for the footer, e.g. height 320 and font height 16 give 19 lines;
		// setCursor then re-fits the cursor to the new page.
		visibleLines = getHeight() / font.getHeight() - 1;
		buffer.pageSize = visibleLines;
		buffer.setCursor(buffer.column, buffer.getLine());
	}
}
