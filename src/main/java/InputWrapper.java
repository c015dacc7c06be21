/*
 * Passes single and bulk reads and close straight to the wrapped stream; skip, available and mark
 * use InputStream's own defaults.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * 压缩包读取所经过的输入流
 */
final class InputWrapper extends InputStream {
	private InputStream in;

	InputWrapper(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public void close() throws IOException {
		in.close();
	}
}
