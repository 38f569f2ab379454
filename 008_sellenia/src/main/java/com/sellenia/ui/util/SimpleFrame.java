/*
 * A JFrame that ends the JVM when closed; display packs it, centers it on screen and shows it.
 */
package com.sellenia.ui.util;

import javax.swing.JFrame;

public class SimpleFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    public SimpleFrame() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public void display() {
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
