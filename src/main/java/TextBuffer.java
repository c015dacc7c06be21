/*
 * Holds the editor text as a Vector of line strings, plus a cursor kept as the first visible line,
 * the row on screen and the column. setCursor is where the column gets clamped and the view
 * scrolls, and edits that cross lines end by calling it. A selection runs from the anchor set by
 * startSelection to the current cursor. orderSelection must run before the sel fields are read,
 * and copy does this before cut uses them.
 */
import java.util.Vector;

/**
 * 文本缓冲区: 文本行、光标、滚动和选择
 */
final class TextBuffer {
	// 文本行,至少一行
	Vector lines;
	// 屏幕第一行的行号,光标在屏幕上的行,光标列
	int topLine = 0, row = 0, column = 0;
	// 一屏的行数
	int pageSize;
	// 水平滚动像素
	int scrollX = 0;
	boolean selecting = false;
	int selStartLine, selStartColumn, selEndLine, selEndColumn;
	// 选择开始时的光标
	private int anchorLine, anchorColumn;
	boolean hasLineNumbers = false;
	int[] lineNumbers;

	TextBuffer(String text, int pageSize) {
		lines = new Vector();
		// Splitting keeps empty pieces, so empty text gives one empty line and a trailing newline
		// gives a final empty line.
		String[] parts = TextUtils.split(text, "\n");
		for (int i = 0; i < parts.length; i++) {
			lines.addElement(parts[i]);
		}
		this.pageSize = pageSize;
	}

	int getLine() {
		return topLine + row;
	}

	private String lineAt(int line) {
		return lines.elementAt(line).toString();
	}

	/**
	 * 移动光标,列限制在行内,滚动使该行在屏幕内
	 */
	void setCursor(int column, int line) {
		this.column = Math.min(column, lineAt(line).length());
		if (line < topLine) {
			topLine = line;
		} else if (line >= topLine + pageSize) {
			topLine = line - pageSize + 1;
		}
		row = line - topLine;
	}

	/**
	 * 按方向移动光标: 0 左, 1 上, 2 右, 3 下
	 */
	void move(int direction) {
		int line = getLine();
		// Left at column 0 and right at the end of a line wrap to the neighbouring line; up and
		// down keep the column, which setCursor clamps.
		if (direction == 0 && column > 0) {
			column--;
		} else if (direction == 0 && line > 0) {
			setCursor(lineAt(line - 1).length(), line - 1);
		} else if (direction == 2 && column < lineAt(line).length()) {
			column++;
		} else if (direction == 2 && line < lines.size() - 1) {
			setCursor(0, line + 1);
		} else if (direction == 1 && line > 0) {
			setCursor(column, line - 1);
		} else if (direction == 3 && line < lines.size() - 1) {
			setCursor(column, line + 1);
		}
	}

	/**
	 * 在光标处插入文本,光标移到文本之后
	 */
	void insert(String text) {
		int line = getLine();
		String old = lineAt(line);
		// Only the part before the cursor is split together with the new text, and the rest of the
		// line joins the last piece. "abc" at column 1 with "X\nY" becomes "aX" and "Ybc", with
		// the cursor at column 1 of the second line.
		String[] parts = TextUtils.split(old.substring(0, column) + text, "\n");
		lines.removeElementAt(line);
		for (int i = 0; i < parts.length - 1; i++) {
			lines.insertElementAt(parts[i], line + i);
		}
		lines.insertElementAt(parts[parts.length - 1] + old.substring(column), line + parts.length - 1);
		setCursor(parts[parts.length - 1].length(), line + parts.length - 1);
	}

	/**
	 * 删除光标前的字符,在行首时与上一行合并
	 */
	void deleteChar() {
		int line = getLine();
		String old = lineAt(line);
		if (column > 0) {
			lines.setElementAt(old.substring(0, column - 1) + old.substring(column), line);
			column--;
		} else if (line > 0) {
			String above = lineAt(line - 1);
			lines.setElementAt(above + old, line - 1);
			lines.removeElementAt(line);
			setCursor(above.length(), line - 1);
		}
	}

	void startSelection() {
		selecting = true;
		anchorLine = getLine();
		anchorColumn = column;
	}

	/**
	 * 由选择起点和光标得出选择范围,起点在前
	 */
	void orderSelection() {
		int line = getLine();
		// A tie counts as anchor first, so an unmoved cursor gives an empty range.
		boolean anchorFirst = anchorLine < line || (anchorLine == line && anchorColumn <= column);
		selStartLine = anchorFirst ? anchorLine : line;
		selStartColumn = anchorFirst ? anchorColumn : column;
		selEndLine = anchorFirst ? line : anchorLine;
		selEndColumn = anchorFirst ? column : anchorColumn;
	}

	/**
	 * 选中的文本,行之间以 '\n' 连接
	 */
	String copy() {
		if (!selecting) {
			return "";
		}
		orderSelection();
		StringBuffer text = new StringBuffer();
		for (int i = selStartLine; i <= selEndLine; i++) {
			String s = lineAt(i);
			text.append(s.substring(i == selStartLine ? selStartColumn : 0, i == selEndLine ? selEndColumn : s.length()));
			if (i < selEndLine) {
				text.append('\n');
			}
		}
		return text.toString();
	}

	/**
	 * 复制并删除选中的文本,结束选择
	 */
	String cut() {
		String text = copy();
		// copy has just run orderSelection, so the sel fields are current here.
		if (selecting) {
			String tail = lineAt(selEndLine).substring(selEndColumn);
			// Lines are removed from the end backwards so the indices still to be removed do not
			// shift.
			for (int i = selEndLine; i > selStartLine; i--) {
				lines.removeElementAt(i);
			}
			lines.setElementAt(lineAt(selStartLine).substring(0, selStartColumn) + tail, selStartLine);
			selecting = false;
			setCursor(selStartColumn, selStartLine);
		}
		return text;
	}

	/**
	 * 替换文本行之后: 至少一行,光标回到 0,0,无选择
	 */
	void refresh() {
		// lineAt needs at least one line, so an emptied Vector gets one empty line back.
		if (lines.size() == 0) {
			lines.addElement("");
		}
		topLine = row = column = scrollX = 0;
		selecting = false;
	}
}
