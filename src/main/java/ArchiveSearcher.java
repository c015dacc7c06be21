/*
 * Searches the .class entries of an archive for a text and copies each matching entry into a
 * folder beside the archive, reporting on this form. The constructor starts run() on its own
 * thread; run() walks the entries with ArchiveReader, buffers each candidate fully and tests it
 * with TextUtils.contains. On a match it builds the folder chain and writes the bytes while a
 * Gauge shows progress. Form item 0 holds the header and item 1 the current status line, which
 * delete(1) and delete(2) replace.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * 查找类
 */
public final class ArchiveSearcher extends Form implements Runnable {
	private String path, searchText;
	/**
	 * Checked after each entry is fetched; when true the loop ends without the summary line.
	 */
	boolean cancelled = false;

	public ArchiveSearcher(String path, String searchText) {
		super("Search ...");
		this.path = path;
		this.searchText = searchText;
		new Thread(this).start();
	}

	/**
	 * 创建输出流,本方法只创建一个文件输出流,由调用方关闭
	 * 
	 * @param path String 要创建的文件完整路径(创建文件夹则以'/'结尾)
	 * @return OutputStream 输出流
	 */
	private static OutputStream createOutputStream(String path) throws IOException {
		FileConnection file = (FileConnection) Connector.open("file://" + path);
		// A path ending in '/' only makes the folder, closes its connection and returns null;
		// only file paths yield a stream, which the caller must close.
		if (path.endsWith("/")) {
			if (!file.exists()) {
				file.mkdir();
			} // 如果是文件夹则创建后直接返回null
			file.close();
			return null;
		}
		// An existing file is deleted and recreated so writing starts on an empty file.
		if (!file.exists()) {
			file.create();
		} else {
			file.delete();
			file.create();
		}
		OutputStream outputStream = file.openOutputStream();
		// Closing the connection leaves the opened stream usable until the caller closes it.
		file.close();
		return outputStream;
	}

	/**
	 * 判断条目名是否停留在解压目录之内(不含".."路径段)
	 * 
	 * @param name String 条目名
	 * @return boolean 是否在解压目录之内
	 */
	private static boolean isWithinOutputFolder(String name) {
		// Backslashes count as separators, so "a/../B.class" and "a\..\B.class" are both rejected.
		String[] parts = TextUtils.split(name.replace('\\', '/'), "/");
		for (int i = 0; i < parts.length; i++) {
			if ("..".equals(parts[i])) {
				return false;
			}
		}
		return true;
	}

	public final void run() {
		ArchiveReader reader = null;
		DataInputStream content = null;
		OutputStream os = null;
		try {
			FileConnection file = (FileConnection) Connector.open("file://" + path);
			InputStream is = file.openInputStream();
			file.close();
			reader = new ArchiveReader(new InputWrapper(is));
			int all = 0;
			append("File Path:" + path + "\n" + " search characters:" + searchText + "\n"
					+ " Current Progress:");
			int point = path.lastIndexOf('.');
			if (point < path.lastIndexOf('/')) {
				point = path.length();
			}
			// Output folder sits next to the archive and is named from the file name up to its
			// last dot, or the whole name when it has none, e.g. "/e/app.jar" gives
			// "/e/app_unpack/", "/e/v1.2/app.jar" gives "/e/v1.2/app_unpack/" and "/e/v1.2/app"
			// gives "/e/v1.2/app_unpack/".
			String outPath = path.substring(0, point) + "_unpack/";
			ArchiveEntry e;
			while (true) {
				// The end of entries clears the form and leaves only the summary.
				if ((e = reader.nextEntry()) == null) {
					deleteAll();

					append(all == 0 ? "No search results" : "Contain the characters: \"" + searchText
							+ "\"Files were" + all + "A, extraction path:" + outPath);
					reader.close();
					break;
				}
				// 取消时不显示结果
				if (cancelled) {
					break;
				}
				if (!e.name.endsWith("/")) {
					String name = e.toString();
					setTitle(name);
					// Only file entries ending in ".class" with no ".." segment are read; other
					// entries are passed over.
					if (name.endsWith(".class") && isWithinOutputFolder(name)) {
						append(" " + name + "Search ...");
						byte[] cache = new byte[4096];
						GrowableBuffer gb = new GrowableBuffer(8192);

						int len;
						while ((len = reader.read(cache, 0, cache.length)) != -1) {
							gb.write(cache, 0, len);
						}
						// Only the first size() bytes of the buffer are entry data.
						byte[] data = gb.getBuffer();
						len = gb.size();
						if (TextUtils.contains(content = new DataInputStream(new ByteArrayInputStream(data, 0, len)),
								searchText)) {
							String fileDir;
							createOutputStream(outPath);

							// Parent folders are made one level at a time in order, since each
							// mkdir needs its parent; "com/a/B.class" creates "com/" then "com/a/"
							// under outPath.
							if (name.indexOf('/') != -1) {
								String[] z = TextUtils.split(name, "/");
								fileDir = "";
								for (int j = 0; j < z.length - 1; j++) {
									fileDir += z[j] + "/";
									createOutputStream(outPath + fileDir);
								}
							}
							// Replaces the "Search" line at index 1; the gauge then sits at index
							// 2.
							delete(1);
							append(" " + name + "Extract ...");
							// For len 2000, step is 200: the gauge maximum is 200, the label
							// updates at indexes 0, 200, ..., 1800 reading 0.0 to 90.0 percent,
							// and the value index/10 reaches 180.
							int step = len / 10;
							int pos = 0;
							// Kilobytes as text cut to five characters, e.g. 123456 bytes gives
							// "120.5"; entries of up to 1024 bytes show bytes instead.
							String size = String.valueOf(len / 1024.0F);
							Gauge gauge = new Gauge(
									"0.0"
											+ (len > 1024 ? "% Total size:"
													+ (size.length() > 5 ? size.substring(0, 5) : size)
													+ "KB"
													: "% Total size:" + len + "B"),
									false, step, 0);
							append(gauge);
							os = createOutputStream(outPath + name);
							int index = 0;
							while (index < len) {
								os.write(data[index]);
								if (index == pos) {
									pos += step;
									String p = String.valueOf(index * 100f / len);
									gauge.setLabel(
											(p.length() > 5 ? p.substring(0, 5)
											: p)
											+ (len > 1024 ? "% Total size:"
											+ (size.length() > 5 ? size.substring(0, 5) : size) + "KB"
											: "% Total size:" + len + "B"));
									gauge.setValue(index / 10);
								}

								index++;
							}
							delete(2);// 删除进度条
							os.close();
							// 每次循环前要将之前的文件名删除
							delete(1);
							append(" " + name + "Has been extracted ...");
							all++;
						}
						// Removes the line at index 1, either the unmatched "Search" line or the
						// "extracted" line.
						delete(1);
					}
				}

			}
		} catch (Exception e2) {
			// Any failure replaces the whole log with the exception message.
			deleteAll();
			append(e2.getMessage() != null ? e2.getMessage() : e2.toString());
		} finally {
			try {
				reader.close();
				content.close();
				os.close();
			} catch (Exception e3) {
			}
		}
		setTitle(searchText);
	}
}
