/*
 * Loads key=value lines from a classpath resource into a table and answers lookups, falling back
 * to a caller-given default when a key is absent. Repeated loads merge, and later lines overwrite
 * earlier keys.
 */
package veltania.microedition.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 配置文件: 类路径资源中的 key=value 行
 */
public class Config {
	private Hashtable values = new Hashtable();

	/**
	 * 读取配置资源,资源不存在时保留默认值
	 */
	public void loadTxt(String resource) {
		InputStream in = getClass().getResourceAsStream(resource);
		if (in == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
			// The added newline lets a last line without one still be parsed; trim strips a '\r'
			// left by CRLF line ends.
			String text = new String(out.toByteArray(), "UTF-8") + "\n";
			for (int start = 0, end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
				String line = text.substring(start, end);
				int eq = line.indexOf('=');
				// Lines without '=' or with nothing before it are skipped; the split is at the
				// first '=', so a value may contain more of them.
				if (eq > 0) {
					values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
		}
	}

	public String getStringVal(String key, String defaultValue) {
		String value = (String) values.get(key);
		return value == null ? defaultValue : value;
	}

	public int getIntVal(String key, int defaultValue) {
		String value = (String) values.get(key);
		// A stored value that is not a decimal int makes parseInt throw NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value);
	}
}
