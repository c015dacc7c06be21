/*
 * Runs the editor MIDlet. startApp creates one text canvas and shows it, and show(n) swaps in the
 * menu or a find, replace, go-to-line or archive-search screen. Each screen reports back through
 * commandAction, which uses the remembered screen number to tell screens of the same type apart.
 * It applies the request to the canvas's TextBuffer and then returns to the canvas. The state
 * object keeps the last find query and the clipboard across screens.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * 编辑器 MIDlet: 显示文本画布和它的各个屏幕
 */
public final class EditorController extends MIDlet implements CommandListener {
	// 界面文字: "23" 行, "24" 列, "25" 选择中
	Hashtable<String, String> texts = new Hashtable<>();
	State state = new State();
	TextInputCanvas canvas;
	// 为false时画布显示查找提示
	boolean found = true;
	// 为true时0键查找下一个
	boolean searching = false;
	// 当前屏幕的编号
	private int screen = -1;
	Command back = new Command("Back", Command.BACK, 1);
	Command ok = new Command("OK", Command.OK, 1);

	static final class Finder {
		String query = "";
	}

	static final class State {
		Finder finder = new Finder();
		String clipboard = "";
	}

	public EditorController() {
		texts.put("23", "Line");
		texts.put("24", "Column");
		texts.put("25", "Selecting");
	}

	protected void startApp() {
		// Keeps the same canvas, and its text, when startApp is called again after a pause.
		if (canvas == null) {
			canvas = new TextInputCanvas(this, "");
		}
		show(-1);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * 显示屏幕: -1 编辑器, 0 退出, 8 菜单, 4 查找, 6 替换, 7 跳到行, 12 查找压缩包
	 */
	void show(int n) {
		Screen s;
		if (n == 0) {
			notifyDestroyed();
			return;
		} else if (n == 8) {
			// The menu is an IMPLICIT List, so a choice arrives as List.SELECT_COMMAND and needs
			// no OK command.
			s = new List("Menu", List.IMPLICIT, new String[] { "Find", "Replace", "Go to line", "Search archive", "Exit" },
					null);
		} else if (n == 4) {
			// Prefilled with the previous query, so repeating a search needs only OK.
			s = new TextBox("Find", state.finder.query, 256, TextField.ANY);
		} else if (n == 6) {
			s = new Form("Replace", new TextField[] { new TextField("Find", "", 256, TextField.ANY),
					new TextField("Replace with", "", 256, TextField.ANY) });
		} else if (n == 7) {
			s = new TextBox("Go to line", "", 9, TextField.NUMERIC);
		} else if (n == 12) {
			s = new Form("Search archive", new TextField[] { new TextField("Path", "/e/", 256, TextField.ANY),
					new TextField("Characters", "", 256, TextField.ANY) });
		} else {
			screen = -1;
			Display.getDisplay(this).setCurrent(canvas);
			return;
		}
		// Recorded because Find and Go to line are both TextBoxes and Replace and Search archive
		// are both Forms; commandAction tells them apart by this number.
		screen = n;
		s.addCommand(back);
		if (n != 8) {
			s.addCommand(ok);
		}
		s.setCommandListener(this);
		Display.getDisplay(this).setCurrent(s);
	}

	public void commandAction(Command c, Displayable d) {
		TextBuffer buffer = canvas.buffer;
		// Any command on the archive search screen, such as Back, stops that search and falls
		// through to show the editor.
		if (d instanceof ArchiveSearcher) {
			((ArchiveSearcher) d).cancelled = true;
		} else if (c == List.SELECT_COMMAND) {
			show(new int[] { 4, 6, 7, 12, 0 }[((List) d).getSelectedIndex()]);
			return;
		} else if (c == ok && screen == 4) {
			String query = state.finder.query = ((TextBox) d).getString();
			found = searching = false;
			// Case-insensitive scan from the first line. It stops at the first match and puts the
			// cursor at column 0 of that line; with no match, found stays false and the cursor
			// does not move.
			for (int k = 0; k < buffer.lines.size() && !found; k++) {
				if (buffer.lines.elementAt(k).toString().toLowerCase().indexOf(query.toLowerCase()) >= 0) {
					found = searching = true;
					buffer.setCursor(0, k);
				}
			}
		} else if (c == ok && screen == 6) {
			String from = ((TextField) ((Form) d).get(0)).getString(), to = ((TextField) ((Form) d).get(1)).getString();
			Vector lines = buffer.lines;
			int count = 0;
			// An empty Find field skips the loop, leaving the text unchanged and the count at 0.
			for (int k = 0; k < lines.size() && from.length() > 0; k++) {
				String line = lines.elementAt(k).toString();
				// The search resumes after the inserted text, so a replacement that contains the
				// pattern is not matched again. For example, X to XY on "XX" matches at 0 to give
				// "XYX", then matches at 2 to give "XYXY", a count of 2.
				for (int i = line.indexOf(from); i >= 0; i = line.indexOf(from, i + to.length())) {
					line = line.substring(0, i) + to + line.substring(i + from.length());
					count++;
				}
				lines.setElementAt(line, k);
			}
			canvas.replaceCount = count;
			// Reapplies the cursor so its column is clamped to the edited line's new length.
			buffer.setCursor(buffer.column, buffer.getLine());
		} else if (c == ok && screen == 7) {
			String line = ((TextBox) d).getString();
			if (line.length() > 0) {
				buffer.setCursor(0, Math.max(0, Math.min(Integer.parseInt(line), buffer.lines.size() - 1)));
			}
		} else if (c == ok && screen == 12) {
			// The search screen takes over with this listener and the method returns early, so the
			// editor comes back only when a command arrives on that screen.
			ArchiveSearcher searcher = new ArchiveSearcher(((TextField) ((Form) d).get(0)).getString(),
					((TextField) ((Form) d).get(1)).getString());
			searcher.addCommand(back);
			searcher.setCommandListener(this);
			Display.getDisplay(this).setCurrent(searcher);
			return;
		}
		// Back on any other screen ends here as well, since no branch above matches it.
		show(-1);
	}
}
