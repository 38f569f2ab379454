/*
 * Queries Windows network adapters to list default gateways and to find connected adapters with
 * their MAC addresses and link speeds. The gateway and adapter-detail lookups call the IP Helper
 * library through JNA. Each fills a native buffer and then walks the linked list of adapter
 * structures through their Next pointers. The MAC lookup uses java.net.NetworkInterface instead.
 * Each method catches every Throwable, so a missing native library gives a logged message and a
 * partial, empty or null result rather than an exception.
 */
package com.sellenia.sitesurvey.windows;

import com.sellenia.sitesurvey.model.survey.recording.ping.Host.IPv4;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class RoutingTable {

	private static final Logger LOGGER = Logger.getLogger(RoutingTable.class);

	/**
	 * Collects the first gateway of each adapter that has a 6-byte hardware address, skipping
	 * empty or zero gateways; an error code from GetAdaptersInfo gives an empty list.
	 */
	public static List<IPv4> listDefaultRoutes() {
		List<IPv4> gateways = new ArrayList<>();
		try {
			IP_ADAPTER_INFO adapter = new IP_ADAPTER_INFO();
			// Buffer for up to 50 adapters.
			Structure[] arrayOfAdapters = adapter.toArray(new Structure[50]);
			// The buffer length in bytes is 50 times the size of one structure, multiplied as
			// longs.
			NativeLongByReference nativeLongByReference = new NativeLongByReference(
				new NativeLong((long) arrayOfAdapters.length * (long) adapter.size()));
			int errorCode = Iphlpapi.INSTANCE.GetAdaptersInfo(arrayOfAdapters, nativeLongByReference);
			if (errorCode != 0) {
				LOGGER.warn("Error from GetAdaptersInfo: " + errorCode);
				return gateways;
			}
			// The first adapter is the first array element; each later one is re-read from native
			// memory through its Next pointer, and a null Next ends the walk.
			IP_ADAPTER_INFO ptrAdapter = (IP_ADAPTER_INFO) arrayOfAdapters[0];
			while (ptrAdapter != null) {
				if (ptrAdapter.AddressLength == 6) {
					// Only the first entry of the adapter's gateway list is read, converted from
					// its C string.
					String gatewayString = Native.toString(ptrAdapter.GatewayList.IpAddress.String);
					if (!gatewayString.isEmpty()) {
						IPv4 ipv4 = IPv4.fromString(gatewayString);
						if (!ipv4.isZero()) {
							gateways.add(ipv4);
						}
					}
				}
				Pointer nextPointer = ptrAdapter.Next;
				if (nextPointer == null) {
					ptrAdapter = null;
				} else {
					ptrAdapter = IP_ADAPTER_INFO.fromPointer(nextPointer);
				}
			}

		} catch (Throwable e) {
			// Native library may not be available
			LOGGER.info("Could not use Iphlpapi.dll", e);
		}

		return gateways;
	}

	/**
	 * Delegates to the NetworkInterface-based lookup; the result is null on failure and otherwise
	 * a possibly empty set.
	 */
	public static Set<MACAddress> getMacAddressesOfConnectedAdapters() {
		return getMacAddressesOfConnectedAdaptersJava();
	}

	private static Set<MACAddress> getMacAddressesOfConnectedAdaptersJava() {
		LOGGER.debug("Querying list of connected network adapters");
		Set<MACAddress> result = new HashSet<>();
		long startTime = System.nanoTime();
		try {
			// A null enumeration, which means no interfaces were found, is reported as null rather
			// than as an empty set.
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			if (e == null) {
				return null;
			}
			for (NetworkInterface networkInterface : Collections.list(e)) {
				// Only interfaces that are up and have a 6-byte hardware address are kept.
				if (networkInterface != null && networkInterface.getHardwareAddress() != null &&
					networkInterface.isUp() && networkInterface.getHardwareAddress().length == 6) {
					result.add(MACAddress.from(networkInterface.getHardwareAddress()));
				}
			}
			LOGGER.debug("Successfully queried connected network adapters. Time taken: " + (System.nanoTime() - startTime) / 1_000_000 + " ms");
			return result;
		} catch (SocketException e) {
			LOGGER.warn("Failed to query network interfaces",
				e);
			return null;
		} catch (Throwable e) {
			LOGGER.error("Unexpected error when querying network interfaces", e);
			return null;
		}
	}

	/**
	 * For each adapter that has a 6-byte physical address, a gateway and operational status 1,
	 * returns its description, MAC address and transmit and receive speeds. The result is null on
	 * any error and an empty set when the first call reports size 0.
	 */
	public static Collection<AdapterInfo> getInfoOfConnectedAdaptersNative() {
		LOGGER.trace("Querying list of connected network adapters using JNA");

		Set<AdapterInfo> result = new HashSet<>();

		try {
			Memory buffer = null;
			// Winsock2.h defines AF_INET as 2 and AF_INET6 as 23. AF_UNSPEC is
			// defined 0, which gets results for both families.
			NativeLong family = new NativeLong(0);
			NativeLong flags = new NativeLong(
				1 |
					2 |
					4 |
					8 |
					32 |
					0x0080);
			// 111 is ERROR_BUFFER_OVERFLOW: the buffer was not large enough
			// and the needed size has been set in the last parameter.
			NativeLongByReference ptrSizeBuffer = new NativeLongByReference(new NativeLong(0));
			// The first call, without a buffer, reports the required buffer
			// size in the last parameter.
			NativeLong nativeLong = Iphlpapi.INSTANCE.GetAdaptersAddresses(family, flags, null, buffer,
				ptrSizeBuffer);
			// The first call writes the required byte count; zero means there is nothing to list.
			long size = ptrSizeBuffer.getValue().longValue();
			if (size == 0) {
				return result;
			}
			// With the buffer sized as reported, the second call fills it; if it changes the size
			// it reports, the result is null.
			if (nativeLong.intValue() == 111) {
				buffer = new Memory(size);
				nativeLong = Iphlpapi.INSTANCE.GetAdaptersAddresses(family, flags, null, buffer,
					ptrSizeBuffer);
			}
			if (nativeLong.intValue() != 0) {
				LOGGER.warn("Error from GetAdaptersAddresses: " + nativeLong);
				return null;
			}
			if (ptrSizeBuffer.getValue().longValue() != size) {
				LOGGER.warn("Error when calling GetAdaptersAddresses. Output buffer size changed" + nativeLong);
				return null;
			}

			int counter = 2;
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Reading information for first adapter");
			}
			// Reads the first IP_ADAPTER_ADDRESSES at the start of the buffer; later nodes are
			// reached through Next.
			IP_ADAPTER_ADDRESSES ipAdapter = IP_ADAPTER_ADDRESSES.fromPointer(buffer);
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Successfully read information for first adapter");
			}
			while (ipAdapter != null) {
				try {
					if (ipAdapter.PhysicalAddressLength == 6) {
						// A non-null FirstGatewayAddress pointer means the adapter has at least
						// one gateway.
						boolean hasGateway = ipAdapter.FirstGatewayAddress != null;

						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("Found adapter: " +
								(ipAdapter.FriendlyName == null ? "UKNOWN_NAME" : ipAdapter.FriendlyName.toString()) + ", " +
								(hasGateway ? "HasGateway" : "NoGateway") +
								", operational status: " + IF_OPER_STATUS.asString(ipAdapter.OperStatus));
						}

						// Operational status 1 means the adapter is up.
						if (hasGateway && ipAdapter.OperStatus == 1) {
							byte[] physicalAddress = new byte[6];
							System.arraycopy(ipAdapter.PhysicalAddress, 0, physicalAddress, 0,
								physicalAddress.length);
							MACAddress macAddress = MACAddress.from(physicalAddress);

							// Link speeds arrive in bits per second, and dividing by 1,000,000
							// gives megabits, so 1,000,000,000 becomes 1000.0.
							DataRate txDataRate = DataRate
								.megaBitsPerSecond(ipAdapter.TransmitLinkSpeed / 1_000_000.0);
							DataRate rxDataRate = DataRate
								.megaBitsPerSecond(ipAdapter.ReceiveLinkSpeed / 1_000_000.0);
							result.add(new AdapterInfo(ipAdapter.Description.toString(), macAddress,
								txDataRate, rxDataRate));
						}
					}
				} finally {
					// Advancing sits in finally so it runs after each adapter; if handling an
					// adapter throws, the exception still leaves the loop and the outer catch
					// returns null.
					Pointer nextPointer = ipAdapter.Next;
					if (nextPointer == null) {
						ipAdapter = null;
					} else {
						if (LOGGER.isTraceEnabled()) {
							LOGGER.trace("Reading information for adapter #" + counter);
						}
						ipAdapter = IP_ADAPTER_ADDRESSES.fromPointer(nextPointer);
						if (LOGGER.isTraceEnabled()) {
							LOGGER.trace("Successfully read information for adapter #" + counter++);
						}
					}
				}
			}

		} catch (Throwable e) {
			// Native library may not be available
			LOGGER.warn("Could not use Iphlpapi.dll GetAdaptersAddresses()", e);
			return null;
		}

		return result;
	}

	/**
	 * Times ten successive MAC lookups, printing each result and its duration in milliseconds.
	 */
	public static void main(String args[]) throws Exception {
		for (int i = 0; i < 10; ++i) {
			long start = System.nanoTime();
			Set<MACAddress> result = getMacAddressesOfConnectedAdapters();
			System.out.println(result);
			System.out.println("Took: " + (System.nanoTime() - start) / 1_000_000);
		}
	}
}
