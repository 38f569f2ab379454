/*
 * Builds the list of client gateways, choosing them from system properties and the operating
 * system. If the disabled flag is set, the list holds a single null gateway; if the fake flag is
 * set, a single simulated gateway. Otherwise a Windows or macOS native gateway is tried first, and
 * an ESP gateway is always attempted next; any failure is logged and that gateway is skipped. When
 * nothing could be built, one null gateway is added, so create never returns an empty list.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.ClientGatewayFactory;
import com.sellenia.client.ClientGatewayProxy;
import com.sellenia.client.DefaultClientGateway;
import com.sellenia.client.FakeClientGateway;
import com.sellenia.client.NullClientGateway;
import com.sellenia.client.esp.EspClientGateway;
import com.sellenia.client.jni.JniScannerEkaWlanCardApi;
import com.sellenia.client.osx.OSXNativeWLANClientGateway;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class DefaultClientGatewayFactory implements ClientGatewayFactory {

	private static final Logger log = Logger.getLogger("Client Gateway Factory");

	/**
	 * Read once, when the class loads, through Boolean.getBoolean. The system property must
	 * therefore be set before first use; changing it later has no effect.
	 */
	private static final boolean fakeGatewayEnabled = Boolean.getBoolean("fake.client.gateway.enabled");

	/**
	 * Also read once at class load. create checks it before the fake flag, so when both properties
	 * are true the null gateway wins.
	 */
	public static final boolean GATEWAY_DISABLED =
			Boolean.getBoolean("client.gateway.disabled");

    private final Optional<EssNotificationService> essNotificationService;

    public DefaultClientGatewayFactory(Optional<EssNotificationService> essNotificationService) {
        this.essNotificationService = essNotificationService;
    }

	@Override
	public List<ClientGateway> create(TimeSource timeSource) {
		if (GATEWAY_DISABLED) {
			return Collections.singletonList(new NullClientGateway());
		}

		if (fakeGatewayEnabled) {
			return Collections.singletonList(createFakeGateway(timeSource));
		}

		List<ClientGateway> clientGateways = new ArrayList<>();

		// Only Error is caught here, not Exception. An Error thrown while building the native
		// gateway is logged, and creation still goes on to the ESP gateway. On systems that are
		// neither Windows nor macOS, no native gateway is added.
		try {
			if (OS.isWindows()) {
				clientGateways.add(createDefaultGateway(timeSource));
			} else if(OS.isMacOS()) {
                clientGateways.add(createOsxGateway(timeSource));
            }
		} catch (Error ex) {
			log.error("Error initializing default client gateway.", ex);
		}

		// Any Throwable is caught here, so a failing ESP gateway never stops create from
		// returning.
		try {
			ClientGateway espClientGateway = new EspClientGateway(timeSource);
			clientGateways.add(espClientGateway);
		}
		catch (Throwable th) {
			log.error("Error initializing ESP client gateway.", th);
		}

		// Reached, for example, on an OS with no native gateway when the ESP constructor also
		// throws.
		if (clientGateways.isEmpty()) {
			log.debug("Using null client gateway");
			clientGateways.add(new NullClientGateway());
		}

		return clientGateways;
	}

	/**
	 * Returns the proxy at once and builds the real gateway on a separate named thread, so the
	 * caller does not wait for the native setup. The proxy is later handed either the real gateway
	 * or, if construction throws anything, a NullClientGateway.
	 */
	private ClientGateway createDefaultGateway(TimeSource timeSource) {
		final ClientGatewayProxy proxy = new ClientGatewayProxy();
		final TimeSource timeSourceToUse = timeSource;

		Thread initializerThread = new Thread(() -> {
			try {
				ClientGateway clientGateway = new DefaultClientGateway(timeSourceToUse, JniScannerEkaWlanCardApi.INSTANCE,essNotificationService);
				proxy.gatewayInitialized(clientGateway);
				log.debug("Using default client gateway.");
			} catch (Throwable t) {
				log.error("Error initializing default client gateway.", t);
				proxy.gatewayInitialized(new NullClientGateway());
			}
		}, "DefaultClientGatewayFactory.Initalizer");
		initializerThread.start();

		return proxy;
	}

	private static ClientGateway createFakeGateway(TimeSource timeSource) {
		// Integer.getInteger falls back to 10 access points and a 1000 ms interval when the
		// property is missing or is not a valid integer.
		Integer apCount = Integer.getInteger("fake.client.gateway.apcount", 10);
		Integer tickMs = Integer.getInteger("fake.client.gateway.scaninterval", 1000);

		log.debug("Using fake client gateway. AP count = " + apCount + " Scan interval = " + tickMs);
		return new FakeClientGateway(timeSource, tickMs, apCount);
	}

    private static ClientGateway createOsxGateway(TimeSource timeSource) {
        ClientGateway clientGateway = new OSXNativeWLANClientGateway(timeSource);
        log.debug("Using OS X native WLAN client gateway.");
        return clientGateway;
    }

}
