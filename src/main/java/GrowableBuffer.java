/*
 * Byte buffer that exposes its live internal array; only the first size() bytes are valid.
 */
import java.io.ByteArrayOutputStream;

/**
 * 可增长的字节缓冲区
 */
final class GrowableBuffer extends ByteArrayOutputStream {
	GrowableBuffer(int size) {
		super(size);
	}

	byte[] getBuffer() {
		return buf;
	}
}
