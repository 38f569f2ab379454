package com.sellenia.net.util;

import com.sellenia.net.session.ChannelSession;

import java.nio.channels.WritableByteChannel;

/**
 * Contract for writing objects to channel sessions.
 * 
 * @see com.sellenia.net.nio.MultiChannelReader
 */
public interface MultiChannelObjectWriter {
  /**
   * Null implementation of MultiChannelObjectWriter, which discards all write
   * operations silently.
   */
  public static final MultiChannelObjectWriter NULL = new MultiChannelObjectWriter() {
    // Accepts any object and session, including null, and writes nothing.
    public void writeObject(Object m, ChannelSession s) throws Exception {
    }

    // Sniffers given to NULL never receive bytes.
    public void addSniffer(WritableByteChannel channel) {
    }
  };

  /**
   * Sends an object over the given session.
   */
  void writeObject(Object object, ChannelSession session) throws Exception;

  /**
   * Add snifferChannel to session for debugging.
   * 
   * @param sniffer
   *          the channel that will act as the sniffer.
   */
  void addSniffer(WritableByteChannel sniffer);
}
