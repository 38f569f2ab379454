/*
 * Reads raw bytes from a channel on behalf of a NodeReader subclass. read() refills one shared
 * buffer on each call, adds the byte count to a running total and latches end of file, while
 * readNextObject hands off to the inherited readNode. Callers must finish with each returned
 * buffer before calling read() again, because the same buffer is cleared and refilled.
 */
package com.sellenia.io.nio;

import com.sellenia.io.Context;
import com.sellenia.io.NodeReader;
import com.sellenia.net.util.ByteBufferAllocator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.apache.log4j.Logger;

public abstract class AbstractByteChannelReader
		extends NodeReader
		implements ByteChannelObjectReader {
	protected ReadableByteChannel channel;
	protected int BUFFER_SIZE = 512;
	/**
	 * The size comes from BUFFER_SIZE during field initialization, so the buffer holds 512 bytes,
	 * and changing BUFFER_SIZE later (even in a subclass constructor) does not resize it.
	 */
	private ByteBuffer byteBuffer = ByteBufferAllocator.allocate(BUFFER_SIZE);
	private long bytesRead;
	private boolean endOfFile = false;
	protected static Logger logger = Logger.getLogger("com.sellenia.io.reader");

	public AbstractByteChannelReader(Context context, ReadableByteChannel channel)
	{
		super(context);
		this.channel = channel;
		bytesRead = 0;
	}

	public void setChannel(ReadableByteChannel channel)
	{
		this.channel = channel;
	}

	public long getBytesRead()
	{
		return bytesRead;
	}

	public void resetBytesRead()
	{
		bytesRead = 0;
	}

	public Object readNextObject() throws Exception
	{
		return readNode();
	}

	/*
	 * Read from the channel
	 * 
	 * Returns null if end-of-file has been reached.
	 */

	protected ByteBuffer read() throws IOException
	{
		// End of file is sticky: once seen, every later call returns null without touching the
		// channel, even after setChannel or resetBytesRead.
		if (endOfFile)
			return null;

		byteBuffer.clear();
		int count = channel.read(byteBuffer);
		if (count < 0) {
			logger.debug("AbstractByteChannelReader: EOF");
			endOfFile = true;
			return null;
		}
		bytesRead += count;
		// Prepare the buffer for reading; a zero-length read gives an empty buffer.
		byteBuffer.flip();

		logger.debug("AbstractByteChannelReader: read " + count + " bytes, total: " + bytesRead);
		return byteBuffer;
	}

	public boolean isEOF()
	{
		return endOfFile;
	}

	public boolean hasBufferedData()
	{
		return false;
	}

	public int findObjectBegin() throws Exception
	{
		return 0;
	}
}
