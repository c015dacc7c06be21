/*
 * Reads a JAR or ZIP stream one entry at a time. nextEntry moves to the next entry, and read then
 * returns that entry's bytes until it reports -1. close also closes the wrapped input.
 */
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 逐条读取 JAR/ZIP 流,由 java.util.zip 解压
 */
final class ArchiveReader {
	private ZipInputStream zip;

	ArchiveReader(InputWrapper in) {
		zip = new ZipInputStream(in);
	}

	/**
	 * 下一个条目,读完时为 null
	 */
	ArchiveEntry nextEntry() throws IOException {
		ZipEntry entry = zip.getNextEntry();
		return entry == null ? null : new ArchiveEntry(entry.getName());
	}

	/**
	 * 读取当前条目,条目结束时为 -1
	 */
	int read(byte[] b, int off, int len) throws IOException {
		return zip.read(b, off, len);
	}

	void close() throws IOException {
		zip.close();
	}
}
