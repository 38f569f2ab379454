/*
 * Holds the two connected socket handles of one ping session and closes both together, the receive
 * socket first, through the Winsock binding it was given.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.winsock.WinSock;

public class SocketPair {

	private final int sendSocket;
	private final int receiveSocket;
	private final WinSock winsock;

	public SocketPair(int sendSocket, int receiveSocket, WinSock winsock) {
		this.sendSocket = sendSocket;
		this.receiveSocket = receiveSocket;
		this.winsock = winsock;
	}

	public int getReceiveSocket() {
		return receiveSocket;
	}

	public int getSendSocket() {
		return sendSocket;
	}
	
	public void close() {
		winsock.closesocket(receiveSocket);
		winsock.closesocket(sendSocket);
	}
	

}
