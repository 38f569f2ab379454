/*
 * Group of markers under one long key, each built with maxchannel; setMark marks one channel on
 * the marker at the given index.
 */
package com.sellenia.engine;

import com.sellenia.math.util.Marker;

class MarkerGroup {
	final long key;
	final Marker[] markers;
	final TerminalPlanner owner;

	MarkerGroup(TerminalPlanner owner, long key, int size,
			int maxchannel) {
		this.owner = owner;
		this.key = key;
		markers = new Marker[size];
		for (int i = 0; i < markers.length; i++) {
			markers[i] = new Marker(maxchannel);
		}
	}

	void setMark(int index, int channel) {
		markers[index].setMark(channel);
	}
}
