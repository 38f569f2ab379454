package com.sellenia.x;

import javax.swing.JFrame;

/**
 * Debug window of the antenna patterns, opened only when DebugSettings.debugEnabled is set.
 */
public class AntennaPatternViewer extends JFrame {

	private static final long serialVersionUID = 1L;

	public void initialize() {
		setTitle("Antenna patterns");
		setSize(400, 400);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
}
