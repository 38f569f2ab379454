package com.sellenia.util;

import com.sellenia.x.Log4jAlgorithmDebugLogger;
import com.sellenia.x.AlgorithmDebugLogger;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * This is a utility to enable including internal debug code in an algorithm.
 *
 * Example Use:
 * <code>
 *  if (AlgorithmDebugCode.bInclude) {
 *      AlgorithmDebugLogger debugLogger = AlgorithmDebugCode.getLogger(getClass());
 *      ...
 *  }
 * </code>
 */
public class AlgorithmDebugCode {
    /**
     * Compile time control of algorithm debug code.
     *
     * Being a static final constant, blocks guarded by it are left out of compilation when it is false.
     */
    public static final boolean bInclude = false;

    private static final Logger logger = Logger.getLogger("com.sellenia.util");

    /**
     * @return the debug logger (Log4jAlgorithmDebugLogger implementation) for the given class
     */
    public static AlgorithmDebugLogger getLogger(Class<?> clazz) {
        // Each call returns a new instance.
        return new Log4jAlgorithmDebugLogger(clazz);
    }

    /**
     * From a Collection create a string list representation
     */
    public static<T> String toStringList(Collection<T> mlist, Function<T,Object> toObject) {
        return toStringList(mlist.stream(), toObject);
    }
    /**
     * From a Collection create a string list representation
     */
    public static<T> String toStringList(Collection<T> mlist) {
        return toStringList(mlist.stream());
    }

    /**
     * From a Stream create a string list representation
     */
    public static<T> String toStringList(Stream<T> mstream, Function<T,Object> toObject) {
        // This consumes the stream, so it cannot be reused afterwards. Elements are joined as
        // "[a,b,c]", and an empty stream gives "[]". If an element is null or toObject returns
        // null, toString throws a NullPointerException.
        String result = mstream.
                map( (T mvt) -> toObject.apply(mvt).toString() ).
                collect(Collectors.joining(",","[","]"));
        return result;
    }

    /**
     * From a Stream create a string list representation
     */
    public static<T> String toStringList(Stream<T> mstream) {
        // Uses the same format as the mapped variant, e.g. [1,2] for the elements 1 and 2. A null
        // element throws a NullPointerException.
        String result = mstream.
                map( (T mvt) -> mvt.toString() ).
                collect(Collectors.joining(",","[","]"));
        return result;
    }

}
