/*
 * Wraps a reflected no-argument method as a node initializer that calls it on each node given to
 * it.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.Action;
import com.sellenia.io.NodeInitializer;
import com.sellenia.io.NodeParseError;

import java.lang.reflect.Method;

/**
 * Node initializer that calls a no-argument method on the node.
 */

public class MethodCall implements NodeInitializer {
  private Method method;

  public MethodCall(Method method) {
    this.method = method;
    // Lets private methods be called as well.
    method.setAccessible(true);
  }

  public Action initialize(Object node) throws NodeParseError {
    try {
      method.invoke(node, null);
    }
    catch (Exception e) {
      throw new NodeParseError(e.getMessage());
    }

    // No deferred action is needed after the call.
    return null;
  }
}
