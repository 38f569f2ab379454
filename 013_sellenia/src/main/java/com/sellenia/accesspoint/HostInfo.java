/*
 * Gathers host hardware facts once, in the static initializer, through the OSHI library and
 * exposes them through static getters. Any Throwable from the queries is caught and logged, so
 * defaults (-1 counts, "unknown" processor name, OS name and architecture as description) stay for
 * values not yet read. The device id prefers the hardware serial number and otherwise falls back
 * to a UUID kept in a file.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.os.OS;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.log4j.Logger;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.ComputerSystem;
import oshi.hardware.HardwareAbstractionLayer;

public class HostInfo {
	private static final Logger logger = Logger.getLogger(HostInfo.class);
	
	private static final int processorCount;
	private static final String processorName;
    private static final int memoryGb;
    private static final String deviceId;
    private static final String systemDescription;

    static {
        // Locals let each static final field be assigned exactly once after the try, whatever
        // fails inside it.
        int _processorCount = -1;
        String _processorName = "unknown";
        int _memoryGb = -1;
        String _systemDescription = OS.getOsNameAndArch();
        String deviceIdBasedOnSerialNumber = null;
		try {
			SystemInfo systemInfo = new SystemInfo();
            HardwareAbstractionLayer hardware = systemInfo.getHardware();
            CentralProcessor processor = hardware.getProcessor();
            CentralProcessor.ProcessorIdentifier processorIdentifier = processor.getProcessorIdentifier();
            ComputerSystem computerSystem = hardware.getComputerSystem();
			// Total bytes in GiB, rounded: 17179869184 bytes gives 16, and about 7.6 GiB gives 8.
			_memoryGb = (int) Math.round(hardware.getMemory().getTotal() / (1024.0*1024*1024));
            _processorCount = processor.getPhysicalProcessorCount();
            _processorName = processorIdentifier.getName();

            // Queries run in sequence, so if one throws, values read before it are kept and the
            // rest keep their defaults.
            deviceIdBasedOnSerialNumber = computerSystem.getSerialNumber();
            _systemDescription = computerSystem.getManufacturer() + " " + computerSystem.getModel();
        } catch(Throwable t) {
			logger.error("Failed to query hardware information", t);
		}
        String _deviceId;
        // A missing serial or the literal "unknown" switches to the file-based id; the "#" prefix
        // keeps serial-based ids distinct from UUID strings.
        if (deviceIdBasedOnSerialNumber == null || "unknown".equals(deviceIdBasedOnSerialNumber)) {
            _deviceId = loadOrCreateDeviceId();
        } else {
            _deviceId = "#" + deviceIdBasedOnSerialNumber;
        }
        processorCount = _processorCount;
        processorName = _processorName;
        memoryGb = _memoryGb;
        deviceId = _deviceId;
        systemDescription = _systemDescription;
    }

    /**
     * Reads the first line of .deviceId under the license location, or writes a new random UUID
     * there when the file is absent or empty, so later runs get the same id; an IOException yields
     * "UNKNOWN".
     */
    private static String loadOrCreateDeviceId() {
        try {
            final File deviceFile = new File(FilePathsUtil.getLicenseLocationPath().toFile(), ".deviceId");
            if (deviceFile.isFile() && deviceFile.length() > 0) {
                return Files.asCharSource(deviceFile, Charset.forName("UTF-8")).readFirstLine();
            } else {
                final String uuid = UUID.randomUUID().toString();
                Files.asCharSink(deviceFile, Charset.forName("UTF-8")).write(uuid);
                return uuid;
            }
        } catch (IOException ex) {
            return "UNKNOWN";
        }
    }

    public static String getProcessorName() {
		return processorName;
	}

	public static int getMemoryGb() {
		return memoryGb;
	}

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getSystemDescription() {
        return systemDescription;
    }
}
