/*
 * Draws a grid of 32 symbols, 8 per row, centred on the canvas, and tracks one selected cell that
 * the move methods step through with wraparound. The selection is static, so every caller shares
 * it. It survives between openings until close sets it back to the first symbol.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 符号表: '*' 键打开,选中的符号插入文本
 */
final class OptionsMenu {
	private static final String symbols = ".,;:!?'\"()[]{}<>+-*/=%&|^~@#$_\\`";
	private static final int columns = 8;
	private static int selected = 0;

	static void paint(Graphics g, Font font, int w, int h) {
		int cell = font.getHeight() + 4;
		// 32 symbols over 8 columns give 4 full rows.
		int rows = symbols.length() / columns;
		int x0 = (w - cell * columns) / 2, y0 = (h - cell * rows) / 2;
		g.setColor(0xffffff);
		g.fillRect(x0, y0, cell * columns, cell * rows);
		g.setFont(font);
		for (int i = 0; i < symbols.length(); i++) {
			int x = x0 + i % columns * cell, y = y0 + i / columns * cell;
			// The highlight is filled before the border and glyph so both stay visible on top of
			// it.
			if (i == selected) {
				g.setColor(0xb0c5e3);
				g.fillRect(x, y, cell, cell);
			}
			g.setColor(0);
			g.drawRect(x, y, cell, cell);
			g.drawString(symbols.substring(i, i + 1), x + cell / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	static void moveUp() {
		// Adding the length before subtracting keeps the value non-negative, so from the top row
		// it wraps to the same column of the bottom row; 2 becomes 26.
		selected = (selected + symbols.length() - columns) % symbols.length();
	}

	static void moveDown() {
		selected = (selected + columns) % symbols.length();
	}

	static void moveLeft() {
		selected = (selected + symbols.length() - 1) % symbols.length();
	}

	static void moveRight() {
		selected = (selected + 1) % symbols.length();
	}

	static String getSelected() {
		return symbols.substring(selected, selected + 1);
	}

	static void close() {
		selected = 0;
	}
}
