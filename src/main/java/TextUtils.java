/*
 * Splits strings on a separator, keeping empty pieces, and checks whether a class file's constant
 * pool has a CONSTANT_Utf8 entry containing given text.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 文本工具
 */
final class TextUtils {
	/**
	 * 按分隔符分割字符串,保留空段
	 */
	static String[] split(String s, String separator) {
		Vector parts = new Vector();
		int start = 0, end;
		// "a\n\nb" split on "\n" gives "a", "" and "b"; the piece after the last separator is
		// always added, so "" gives one empty piece.
		while ((end = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * 类文件的常量池中是否有包含 text 的 CONSTANT_Utf8 项
	 */
	static boolean contains(DataInputStream classFile, String text) throws IOException {
		classFile.skipBytes(8); // magic, minor_version, major_version
		// constant_pool_count is one more than the number of entries, which are numbered from 1.
		int count = classFile.readUnsignedShort();
		for (int i = 1; i < count; i++) {
			int tag = classFile.readUnsignedByte();
			if (tag == 1) {
				// readUTF matches the class file's length-prefixed modified UTF-8; on the first
				// hit the method returns with the stream left partway through the pool.
				if (classFile.readUTF().indexOf(text) >= 0) {
					return true;
				}
			} else if (tag == 5 || tag == 6) { // long 和 double 占两项
				classFile.skipBytes(8);
				i++;
			} else if (tag == 15) {
				// MethodHandle holds one reference-kind byte and a two-byte index.
				classFile.skipBytes(3);
			} else {
				// Class, String, MethodType, Module and Package hold one two-byte index; every
				// other tag is skipped as four bytes, as for Integer, Float, the member refs and
				// NameAndType.
				classFile.skipBytes(tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : 4);
			}
		}
		return false;
	}
}
