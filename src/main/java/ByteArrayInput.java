import java.io.ByteArrayInputStream;

/**
 * 字节数组一部分上的输入流
 */
final class ByteArrayInput extends ByteArrayInputStream {
	ByteArrayInput(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}
}
