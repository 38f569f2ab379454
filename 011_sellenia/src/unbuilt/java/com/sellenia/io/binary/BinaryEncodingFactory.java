/*
 * Builds binary channel readers and writers: each create call returns a new object wrapping the
 * given channel and TextContext, and the constructor hands "binary" to the base factory.
 */
package com.sellenia.io.binary;

import com.sellenia.io.nio.AbstractByteChannelReader;
import com.sellenia.io.nio.AbstractByteChannelWriter;
import com.sellenia.io.nio.AbstractEncodingFactory;
import com.sellenia.io.text.TextContext;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class BinaryEncodingFactory extends AbstractEncodingFactory {
	public BinaryEncodingFactory()
	{
		super("binary");
	}

	public AbstractByteChannelReader createReader(ReadableByteChannel in, TextContext reader)
	{
		// The argument order flips here, with the context first and the channel second.
		return new BinaryByteChannelReader(reader, in);
	}

	public AbstractByteChannelWriter createWriter(WritableByteChannel out, TextContext writer)
	{
		return new BinaryByteChannelWriter(writer, out);
	}

}
