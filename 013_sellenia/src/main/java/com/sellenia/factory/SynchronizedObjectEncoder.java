/*
 * Wraps another encoder so that each encode and decode call runs while holding the wrapped
 * encoder's monitor. It also counts the callers inside each operation and prints a warning to
 * standard error when more than one is inside at once.
 */
package com.sellenia.factory;

import com.sellenia.memory.Index;

/**
 * <code>SynchronizedObjectEncoder</code> is a wrapper for object encoder
 * providing synchronized encode/decode methods.
 */
public class SynchronizedObjectEncoder
    implements ObjectEncoder {

    ObjectEncoder realEncoder;
    int encodeUsers = 0;
    int decodeUsers = 0;
    
    public SynchronizedObjectEncoder(ObjectEncoder realEncoder) {
        this.realEncoder = realEncoder;
    }

    public Object encode(Object object, Index index) {
        synchronized(this) {
            // Counters change under this wrapper's monitor, which is separate from the wrapped
            // encoder's, so a second caller is counted before it blocks on the first.
            if (++encodeUsers > 1) {
                System.err.println("### More than one ("+encodeUsers+") encoding with "+realEncoder.getClass().getName()+" simultaneously");
            }
        }
        
        Object encoded;
        
        // Locking the wrapped encoder also serializes calls made to it directly by other code that
        // synchronizes on it.
        synchronized(realEncoder) {
            encoded = realEncoder.encode(object, index);
        }
        
        synchronized(this) {
            encodeUsers --;
        }
        
        return encoded;
    }
    
    public Object decode(Object object, Index index) {
        synchronized(this) {
            if (++decodeUsers > 1) {
                System.err.println("### More than one ("+decodeUsers+") decoding with "+realEncoder.getClass().getName()+" simultaneously");
            }
        }
        
        Object decoded;
        
        synchronized(realEncoder) {
            decoded = realEncoder.decode(object, index);
        }
        
        synchronized(this) {
            decodeUsers --;
        }
        
        return decoded;
    }
}
