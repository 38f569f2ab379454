/*
 * Standalone launcher that builds a ping system, hands it to a controller bound to a default view,
 * and adds a small status view under it that listens to the same system. Setting the system
 * property fake_ping to true swaps in a fake socket layer and no Wi-Fi access.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.sellenia.nativewifi.InitializationException;
import com.sellenia.nativewifi.NativeWifi;
import com.sellenia.nativewifi.NativeWifiSystem;
import com.sellenia.nativewifi.NullWifiSystem;
import com.sellenia.sitesurvey.ping.DefaultPingSystem;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.ping.SwingPingListenerProxy;
import com.sellenia.sitesurvey.winsock.FakeWinSock;
import com.sellenia.sitesurvey.winsock.WinSock;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class Pinger {

	public static void main(String[] args) throws InitializationException {
		PingSystem system;
		// Boolean.getBoolean reads a system property, e.g. -Dfake_ping=true; any other value or
		// none selects the native path.
		if (Boolean.getBoolean("fake_ping")) { //$NON-NLS-1$
			system = new DefaultPingSystem(new FakeWinSock(), NullWifiSystem.INSTANCE);
		} else {
			// The InitializationException declared on main is not caught and ends startup.
			system = new DefaultPingSystem(WinSock.INSTANCE, new NativeWifiSystem(NativeWifi.INSTANCE));
		}
		PingController controller = new PingController(system);
		PingView view = new DefaultPingView();
		controller.registerView(view);

		JFrame frame = new JFrame("Pinger"); //$NON-NLS-1$
		frame.getContentPane().add(view.getComponent());

		MiniPingView miniPingView = new MiniPingView();
		miniPingView.setPreferredSize(new Dimension(100, 40));
		miniPingView.setBorder(BorderFactory.createEtchedBorder());
		// The small view gets events through the same Swing proxy as the table listener.
		system.addPingListener(new SwingPingListenerProxy(miniPingView));
		frame.getContentPane().add(miniPingView, BorderLayout.SOUTH);

		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.pack();
		// setSize after pack replaces the packed size with 600 by 400.
		frame.setSize(600, 400);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
