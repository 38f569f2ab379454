/*
 * Defers running a NodeInitializer on one node as an Action; perform() calls initialize and prints
 * any exception's stack trace instead of propagating it.
 */
package com.sellenia.io;

/**
 * Description: Runs the given NodeInitializer on the specified node.
 */
public class InitializeNodeAction implements Action
{
    private NodeInitializer initializer;
    private Object node;

    public InitializeNodeAction(NodeInitializer initializer, Object node) {
        this.initializer = initializer;
        this.node = node;
    }

    public void perform() {
        try {
            initializer.initialize(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
