/*
 * Starts the editor headless in MicroEmulator once for the whole class, then drives it as a user
 * would: keys go through the emulator's DisplayAccess and menu choices through commandAction. Each
 * interaction is followed by a task queued with callSerially, so assertions run only after the
 * event thread has handled what was sent. Before each test the editor screen is shown again and
 * the text reset to "abc" and "def". The archive tests write a JAR into the emulator's file system
 * and check what the search extracts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.file.FileSystemConnectorImpl;
import org.microemu.microedition.ImplFactory;

/**
 * Boots the editor in the emulator and presses keys on what it shows.
 */
public class EditorTest {
	/**
	 * Negative codes sent for the arrows, FIRE, the left soft key that opens the menu, and the
	 * clear key; character keys are sent as their char values.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, CLEAR = -8;
	static DisplayAccess display;
	static EditorController controller;
	static TextInputCanvas canvas;

	/**
	 * Class-file fixture whose string initializer puts "needle-in-pool" into the constant pool as
	 * a CONSTANT_Utf8 entry.
	 */
	static class Marked {
		String s = "needle-in-pool";
	}

	/**
	 * Fixture without the needle; its long and 0.5 constants become Long and Double pool entries,
	 * each taking two slots.
	 */
	static class Plain {
		long n = 1234567890123L;
		double d = 0.5;
	}

	@BeforeClass
	public static void boot() throws Exception {
		// --impl loads JSR-75 through its connector, which lists the file connections left open.
		Headless.main(new String[] { "--impl", FileSystem.class.getName(), "--appclassloader", "system", "EditorController" });
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Polls for up to 10 seconds (200 times 50 ms) until the MIDlet has put up its first
		// screen, the canvas.
		for (int i = 0; i < 200 && display.getCurrent() == null; i++) {
			Thread.sleep(50);
		}
		controller = (EditorController) MIDletBridge.getCurrentMIDlet();
		canvas = (TextInputCanvas) display.getCurrent();
	}

	@Before
	public void reset() throws Exception {
		// Cleared so that key 0 does not continue a find left over from another test.
		controller.searching = false;
		onEvents(() -> {
			controller.show(-1);
			return null;
		});
		// After the dropped first line, the text is the two lines "abc" and "def".
		setText("header\nabc\ndef");
	}

	/** Sets the editor's text; setText drops the first line. */
	static void setText(String text) throws Exception {
		onEvents(() -> {
			canvas.setText(text);
			return null;
		});
	}

	/**
	 * Runs c on the emulator's event thread after the keys already sent; a one-shot hint is read here
	 * before the next paint clears it.
	 */
	static <T> T onEvents(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		Display.getDisplay(controller).callSerially(task);
		// Waits at most 10 seconds; an exception thrown by c comes back wrapped in an
		// ExecutionException.
		return task.get(10, TimeUnit.SECONDS);
	}

	static void press(int... keys) throws Exception {
		for (int k : keys) {
			display.keyPressed(k);
		}
		// The empty task only drains the event queue, so callers see the effects of the keys.
		onEvents(() -> null);
	}

	static Object current() throws Exception {
		return onEvents(() -> display.getCurrent());
	}

	static String text() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < canvas.buffer.lines.size(); i++) {
			// Lines are joined with '|' so one string shows the line breaks, e.g. "abc|def".
			s.append(i > 0 ? "|" : "").append(canvas.buffer.lines.elementAt(i));
		}
		return s.toString();
	}

	static String cursor() {
		return canvas.buffer.getLine() + "," + canvas.buffer.column;
	}

	static Image paint() throws Exception {
		return onEvents(() -> {
			Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
			// Draws straight into a fresh image through paiNT, so tests can read pixels without
			// touching the real screen.
			canvas.paiNT(image.getGraphics());
			return image;
		});
	}

	/** Opens the left soft key's menu and chooses item i. */
	static Object choose(int i) throws Exception {
		press(MENU);
		onEvents(() -> {
			List menu = (List) display.getCurrent();
			// The index is set first because commandAction reads getSelectedIndex to pick the
			// screen.
			menu.setSelectedIndex(i, true);
			display.commandAction(List.SELECT_COMMAND, menu);
			return null;
		});
		return current();
	}

	static <T> T ok(Displayable screen, Callable<T> after) throws Exception {
		return onEvents(() -> {
			display.commandAction(controller.ok, screen);
			// after runs in the same event task right after the command, so it sees values such as
			// replaceCount before later events change them.
			return after.call();
		});
	}

	@Test
	public void multiTapTypingAndModes() throws Exception {
		// Two presses of 2 and one of 3 give "bd", and two presses of 1 reach the newline slot of
		// the 1 key, hence the break after "bd" in the expected text.
		press('#', Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM1);
		onEvents(() -> {
			canvas.keyPressED(-50);
			return null;
		});
		paint();
		press('#', Canvas.KEY_NUM9, Canvas.KEY_NUM9);
		// Waits past RepeatTimer's one second so the pending character choice is reset to -1.
		Thread.sleep(1500);
		assertEquals(-1, canvas.keyCharIndex);
		press('#', 'x');
		assertEquals("bd|Xxabc|def", text());
		assertEquals("1,2", cursor());
	}

	@Test
	public void movesEnterAndDelete() throws Exception {
		press(RIGHT, RIGHT, DOWN, FIRE);
		assertEquals("abc|de|f", text());
		assertEquals("2,0", cursor());
		// CLEAR at column 0 joins the lines again; UP and two LEFTs then return to the start.
		press(CLEAR, UP, LEFT, LEFT);
		assertEquals("abc|def", text());
		assertEquals("0,0", cursor());
		press(LEFT, FIRE);
		assertEquals("abc|def|  ", text());
		press(RIGHT);
		assertEquals("0,0", cursor());
	}

	@Test
	public void selectCopyCutAndPaste() throws Exception {
		press(RIGHT, Canvas.KEY_NUM1, DOWN);
		paint();
		press(Canvas.KEY_NUM1, Canvas.KEY_NUM3);
		assertEquals("bc\nd", controller.state.clipboard);
		assertEquals("abc|dbc|def", text());
		press(Canvas.KEY_NUM1, LEFT, LEFT, LEFT, Canvas.KEY_NUM2);
		assertEquals("c\nd", controller.state.clipboard);
		assertEquals("abc|dbef", text());
		assertEquals("1,2", cursor());
	}

	@Test
	public void symbolTable() throws Exception {
		// Both symbols are inserted at 0,0: ',' from index 1, then '.' from index 0 after the
		// table reopens, giving ",.abc".
		press('*', RIGHT);
		paint();
		press(FIRE, '*', FIRE, '*', '*');
		assertEquals(",.abc|def", text());
	}

	@Test
	public void jumpToLabel() throws Exception {
		setText("\ngoto L1\nnop\nx L1:\ngoto L9");
		press(Canvas.KEY_NUM0);
		assertEquals("2,0", cursor());
		assertFalse(canvas.errorShown);
		press(DOWN);
		assertTrue(onEvents(() -> {
			canvas.keyPressED(Canvas.KEY_NUM0);
			return canvas.errorShown;
		}));
		assertEquals("3,0", cursor());
	}

	@Test
	public void cursorModeOnHotkey() throws Exception {
		press(127);
		for (int i = 0; i < 19; i++) {
			press(RIGHT, DOWN);
		}
		for (int i = 0; i < 18; i++) {
			press(LEFT, UP);
		}
		press(UP);
		int[] pixel = new int[1];
		// Reads the single pixel at x 7, y 7; its alpha is masked off before the comparison.
		paint().getRGB(pixel, 0, 1, 7, 7, 1, 1);
		String before = cursor();
		press(127, DOWN);
		assertEquals(0xff0000, pixel[0] & 0xffffff);
		assertEquals("0,0", before);
		assertEquals("1,0", cursor());
	}

	@Test
	public void findThenNextWithKeyZero() throws Exception {
		setText("\nalpha\nbeta X\ngamma\nfox");
		TextBox find = (TextBox) choose(0);
		find.setString("x");
		assertTrue(ok(find, () -> controller.found && controller.searching));
		assertEquals("1,0", cursor());
		press(Canvas.KEY_NUM0);
		assertEquals("3,0", cursor());
		assertFalse(onEvents(() -> {
			canvas.keyPressED(Canvas.KEY_NUM0);
			return controller.found || controller.searching;
		}));
		find = (TextBox) choose(0);
		find.setString("zebra");
		assertFalse(ok(find, () -> controller.found));
	}

	@Test
	public void replaceCounts() throws Exception {
		// The lines become "aXa", "XX" and "b": X becomes XY once in the first line and twice in
		// the second, 3 in all.
		setText("\naXa\nXX\nb");
		press(DOWN, RIGHT, RIGHT);
		Form replace = (Form) choose(1);
		((TextField) replace.get(0)).setString("X");
		((TextField) replace.get(1)).setString("XY");
		assertEquals(Integer.valueOf(3), ok(replace, () -> canvas.replaceCount));
		assertEquals("aXYa|XYXY|b", text());
	}

	@Test
	public void goToLine() throws Exception {
		// Key 7 opens Go to line directly; 99 is clamped to the last line, 1.
		press(RIGHT, Canvas.KEY_NUM7);
		TextBox line = (TextBox) current();
		line.setString("99");
		ok(line, () -> null);
		assertEquals("1,0", cursor());
		line = (TextBox) choose(2);
		line.setString("0");
		ok(line, () -> null);
		assertEquals("0,0", cursor());
		assertTrue(current() == canvas);
	}

	static byte[] classBytes(Class<?> c) throws Exception {
		// The nested classes sit in the default package, so the resource name is the binary name,
		// e.g. EditorTest$Marked.class.
		InputStream in = c.getResourceAsStream(c.getName() + ".class");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	static ArchiveSearcher search(String path, String text) throws Exception {
		Form form = (Form) choose(3);
		((TextField) form.get(0)).setString(path);
		((TextField) form.get(1)).setString(text);
		ok(form, () -> null);
		ArchiveSearcher searcher = (ArchiveSearcher) current();
		// Polls for up to 10 seconds until the searcher's title becomes the searched text, which
		// the tests treat as the search having finished.
		for (int i = 0; i < 200 && !text.equals(searcher.getTitle()); i++) {
			Thread.sleep(50);
		}
		return searcher;
	}

	@Test
	public void archiveSearchExtractsMatchingClasses() throws Exception {
		// Created where the search path /e/v1.2/app.jar points in the emulator's file system.
		File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/e/v1.2");
		root.mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "app.jar")));
		// Plain lacks the needle, com/x/Marked has it, and ../Escaped has it too but names a path
		// above the archive's folder.
		String[] names = { "Plain.class", "com/x/Marked.class", "../Escaped.class" };
		byte[][] data = { classBytes(Plain.class), classBytes(Marked.class), classBytes(Marked.class) };
		for (int i = 0; i < names.length; i++) {
			zip.putNextEntry(new ZipEntry(names[i]));
			zip.write(data[i]);
		}
		zip.close();
		// Removes the output of an earlier run so the length check sees this run's extraction.
		new File(root, "app_unpack/com/x/Marked.class").delete();
		// Reads the connector's private list of open file connections so the count after the
		// search can be compared with the count before.
		Field field = FileSystemConnectorImpl.class.getDeclaredField("openConnection");
		field.setAccessible(true);
		java.util.List<?> open = (java.util.List<?>) field.get(ImplFactory.getCGFImplementation("file:///e/"));
		int openBefore = open.size();
		ArchiveSearcher searcher = search("/e/v1.2/app.jar", "needle-in-pool");
		assertEquals(openBefore, open.size());
		String result = ((StringItem) searcher.get(0)).getText();
		assertTrue(result, result.contains("Files were1A"));
		// Only the matching entry is extracted under app_unpack, at its full length; Plain is not
		// written, and the ../ entry is not written above the folder.
		assertEquals(data[1].length, new File(root, "app_unpack/com/x/Marked.class").length());
		assertFalse(new File(root, "app_unpack/Plain.class").exists());
		assertFalse(new File(root, "Escaped.class").exists());
		onEvents(() -> {
			// Back on the searcher sets its cancelled flag and returns to the canvas.
			display.commandAction(controller.back, searcher);
			return null;
		});
		assertTrue(searcher.cancelled);
		assertTrue(current() == canvas);
	}

	@Test
	public void archiveSearchShowsMissingFile() throws Exception {
		// A missing archive still opens the search screen, and its text names the missing file.
		ArchiveSearcher searcher = search("/e/missing.jar", "x");
		assertTrue(((StringItem) searcher.get(0)).getText().contains("missing.jar"));
	}
}
