package com.sellenia.commons.data;

import com.sellenia.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Immutable byte container: the array is never exposed, only copies or read-only streams.
 */
public class ByteData {

	/**
	 * Shared instance; safe to share because the wrapped zero-length array never leaves this
	 * class.
	 */
	public static final ByteData EMPTY = create(new byte[0]);
	private final byte[] data;

	public static ByteData read(InputStream in) throws IOException {
		// The array from readToByteArray is wrapped directly, with no second copy.
		return new ByteData(IOUtils.readToByteArray(in));
	}

	/**
	 * Creates new instance of immutable ByteData holding a copy of the
	 * supplied byte array. Later changes in the original byte array do not
	 * affect the ByteData content.
	 * 
	 * @param bytes
	 */
	public static ByteData create(byte[] bytes) {
		// do not wrap the same array! Content of the supplied byte array may still change
		return new ByteData(Arrays.copyOf(bytes, bytes.length));
	}

	/**
	 * @param data
	 *            byte array to be wrapped, should not be modified.
	 */
	protected ByteData(byte[] data) {
		this.data = data;
	}

	public int size() {
		return data.length;
	}

	public byte getByte(int index) {
		return data[index];
	}

	public InputStream inputStream() {
		// ByteArrayInputStream only reads the array, so the internal data stays unchanged
		return new ByteArrayInputStream(data);
	}

	public void write(OutputStream out) throws IOException {
		IOUtils.copy(inputStream(), out);
	}

	/**
	 * Returns a fresh copy so callers cannot change this instance's content.
	 */
	public byte[] copyBytes() {
		return Arrays.copyOf(data, data.length);
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 0, which keeps hashCode consistent with the content-based
		// equals.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a plain ByteData with the same
		// bytes.
		if (!getClass().equals(obj.getClass()))
			return false;
		ByteData that = (ByteData) obj;
		return Arrays.equals(this.data, that.data);
	}
}
