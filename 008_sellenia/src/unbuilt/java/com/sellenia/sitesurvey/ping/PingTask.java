/*
 * Couples one Receiver and one Sender over a socket pair, sharing a random 16-bit identifier
 * between them. It submits both to an executor, and stops them by setting their flags, cancelling
 * their futures and closing the sockets.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.wifi.AssociationState;
import com.sellenia.sitesurvey.winsock.WinSock;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class PingTask {

	private static final Random RANDOM = new Random();
	private final Receiver receiver;
	private final Sender sender;
	private Future<?> receiverTask;
	private Future<?> senderTask;
	private final SocketPair socketPair;

	public PingTask(WinSock winsock, List<PingListener> listeners, AssociationState associationState, SocketPair socketPair) {
		this.socketPair = socketPair;
		// The mask keeps the value in 0..65535, the range of the ICMP identifier. The receiver
		// uses it to keep only replies to this task's own requests.
		int id = RANDOM.nextInt() & 0xFFFF;
		receiver = new Receiver(socketPair.getReceiveSocket(), winsock, listeners, id);
		sender = new Sender(socketPair.getSendSocket(), winsock, listeners, id, associationState);
	}

	public void startWith(ExecutorService executor) {
		receiverTask = executor.submit(receiver);
		senderTask = executor.submit(sender);
	}

	public boolean isRunning() {
		// A cancelled future reports done, so this turns false right after stop, even before the
		// loops themselves exit.
		return (senderTask != null && !senderTask.isDone())
			|| (receiverTask != null && !receiverTask.isDone());
	}

	public void stop() {
		sender.requestStop();
		receiver.requestStop();
		if (senderTask != null) {
			// Cancelling with interruption cuts a sleeping sender short, so it reaches its
			// stop-flag check sooner.
			senderTask.cancel(true);
		}
		if (receiverTask != null) {
			receiverTask.cancel(true);
		}
		socketPair.close();
	}

}
