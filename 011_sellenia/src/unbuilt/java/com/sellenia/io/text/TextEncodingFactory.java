/*
 * Builds text channel readers and writers around a given channel and TextContext, passing "text"
 * to the base factory as its name.
 */
package com.sellenia.io.text;

import com.sellenia.io.nio.AbstractByteChannelReader;
import com.sellenia.io.nio.AbstractByteChannelWriter;
import com.sellenia.io.nio.AbstractEncodingFactory;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class TextEncodingFactory extends AbstractEncodingFactory {
	public TextEncodingFactory()
	{
		super("text");
	}

	public AbstractByteChannelReader createReader(ReadableByteChannel in, TextContext reader)
	{
		// The reader takes the context first and the channel second, reversing this method's
		// order.
		return new TextByteChannelReader(reader, in);
	}

	public AbstractByteChannelWriter createWriter(WritableByteChannel out, TextContext writer)
	{
		return new TextByteChannelWriter(writer, out);
	}

}
