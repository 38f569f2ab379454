/*
 * Buffers encoded bytes and sends them to a channel on flush. The doWrite methods append one byte
 * or a whole ByteBuffer, flushing first when the data would not fit, and flush drains the buffer
 * and counts what the channel accepted.
 */
package com.sellenia.io.nio;

import com.sellenia.io.Context;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;
import com.sellenia.net.util.ByteBufferAllocator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public abstract class AbstractByteChannelWriter
		extends NodeWriter implements ByteChannelObjectWriter {
	protected WritableByteChannel channel;
	protected ByteBuffer buffer;
	protected long writtenBytes = 0;
	public static final int INITIAL_CAPACITY = 1024;

	protected AbstractByteChannelWriter(Context context, WritableByteChannel channel)
	{
		super(context);
		this.channel = channel;
		buffer = ByteBufferAllocator.allocate(INITIAL_CAPACITY);
	}

	public void setChannel(WritableByteChannel channel)
	{
		this.channel = channel;
	}

	public long getWrittenBytes()
	{
		return writtenBytes;
	}

	public void writeObject(Object object) throws Exception
	{
		super.write(object);
	}

	protected void doWrite(int oneByte) throws NodeWriterException
	{
		if (buffer.remaining() < 1)
			flush();
		// Only the low eight bits are kept, so 0x1FF is written as 0xFF.
		byte asByte = (byte) oneByte;
		buffer.put(asByte);
	}

	protected void doWrite(ByteBuffer bytes) throws NodeWriterException
	{
		// write the given bytes from their start
		bytes.rewind();
		int count = bytes.remaining();
		if (count > buffer.remaining()) {
			flush();
			if (count > buffer.capacity()) {
				// Rounds up past count to a multiple of 1024: 2500 bytes gives (2 + 1) * 1024 =
				// 3072.
				int newCapacity = ((count / INITIAL_CAPACITY) + 1) * INITIAL_CAPACITY;
				buffer = ByteBufferAllocator.allocate(newCapacity);
			}
		}
		buffer.put(bytes);
	}

	/*
	 * Write the buffered data, if any, to the channel and start a new buffer.
	 */
	@Override
	public void flush() throws NodeWriterException
	{
		try {
			if (buffer.position() > 0) {
				buffer.flip();
				// A channel write may take only part of the buffer, hence the loop.
				while (buffer.hasRemaining())
					writtenBytes += channel.write(buffer);
				// The fresh buffer has the initial capacity, so a buffer enlarged for a large
				// write shrinks back after it is flushed.
				buffer = ByteBufferAllocator.allocate(INITIAL_CAPACITY);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new NodeWriterException(e.getMessage());
		}
	}
}
