/*
 * Reads one dump stream through a channel over the given InputStream, filling a reused buffer with
 * exactly the number of bytes each step asks for. readDumpHeader checks a four-byte magic and
 * reads the header fields. Subclasses supply readHeader and readNextEntry on top of it, and
 * mDumpVersion stays -1 until readDumpHeader runs.
 */
package com.sellenia.dump;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

/**
 * Parser for a single dump file
 */
public abstract class AbstractEntryReader<Entry> {

  private final InputStream mStream;
  private final ReadableByteChannel mChannel;
  /**
   * Shared read buffer: it is replaced by a larger one when a read needs more than its capacity,
   * so callers must take data from mBuf only after each readBytes.
   */
  protected ByteBuffer mBuf;
  protected short mDumpVersion;

  public AbstractEntryReader(final InputStream pStream) {
    mStream = pStream;
    mChannel = Channels.newChannel(pStream);
    mBuf = ByteBuffer.allocate(1024*4);
    mDumpVersion = -1;
  }

  protected final void close()
    throws IOException
  {
    mStream.close();
  }

  /**
   * Read a number of bytes into mBuf.
   * @return true for success (pLen bytes read), false for EOF (< pLen bytes read).
   */
  protected final boolean readBytes(final int pLen)
    throws IOException
  {
    // Example: readBytes(10) on the default 4096-byte buffer sets the limit to 10 and loops until
    // ten bytes are in. readBytes(5000) first swaps in a 5000-byte buffer. flip then gives
    // position 0 and limit pLen for the get calls.
    mBuf.clear();
    if (mBuf.capacity() < pLen) {
      mBuf = ByteBuffer.allocate(pLen);
    }
    mBuf.limit(mBuf.position() + pLen);

    while (true) {
      int ret = mChannel.read(mBuf);
      if (ret < 0) {
        return false;
      } else if (mBuf.position() >= mBuf.limit()) {
        break;
      }
    }
    mBuf.flip();

    return true;
  }

  protected final DumpHeader readDumpHeader(final byte[] pMagic)
    throws IOException
  {
    if (!readBytes(10)) {
      throw new IOException("unexpected EOF");
    }

    // Ten bytes: four magic bytes, a two-byte version and a four-byte int, all read in
    // ByteBuffer's default big-endian order.
    byte b1 = mBuf.get();
    byte b2 = mBuf.get();
    byte b3 = mBuf.get();
    byte b4 = mBuf.get();
    if ((b1 != pMagic[0] || b2 != pMagic[1] || b3 != pMagic[2] || b4 != pMagic[3])) {
      throw new IOException("invalid magic: "
        + "0x" + Integer.toHexString(b1) + " "
        + "0x" + Integer.toHexString(b2) + " "
        + "0x" + Integer.toHexString(b3) + " "
        + "0x" + Integer.toHexString(b4));
    }
    mDumpVersion = mBuf.getShort();
    int epeVers = mBuf.getInt();

    Integer fileOrder = null;
    // Version 1 headers carry no file order, so fileOrder stays null; versions 2 to 7 read four
    // more bytes, and any other version is rejected.
    switch (mDumpVersion) {
      case 1:
        break;
      case 2: // fall through
      case 3: // fall through
      case 4: // fall through
      case 5: // fall through
      case 6: // fall through
      case 7:
        if (!readBytes(4)) {
          throw new IOException("unexpected EOF");
        }
        fileOrder = mBuf.getInt();
        break;
      default:
        throw new IOException("wrong file version: " + mDumpVersion);
    }

    DumpHeader ret = new DumpHeader();
    ret.version = mDumpVersion;
    ret.epeVersion = epeVers;
    ret.fileOrder = fileOrder;
    return ret;
  }

  public abstract DumpHeader readHeader() throws IOException;

  public abstract Entry readNextEntry() throws IOException;

}
