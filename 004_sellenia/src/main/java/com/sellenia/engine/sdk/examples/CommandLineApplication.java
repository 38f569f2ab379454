/*
 * Command-line client that reads options and one command from the arguments, connects a
 * PositioningEngine client with the chosen host, port and credentials, and runs one query or
 * action against it. parseArgs fills a Config, runCommand stores the client in the static mEngine
 * and switches on the command code, and main turns the returned status into the process exit code.
 * The list, pos, properties, buzzer and map commands return at once. The stream, event, sensor and
 * status commands register a StreamListener, start tracking and block until that listener is told
 * the connection closed. The helper methods read mEngine, so runCommand must set it before calling
 * them.
 */
package com.sellenia.engine.sdk.examples;

import com.sellenia.engine.sdk.Asset;
import com.sellenia.engine.sdk.Device;
import com.sellenia.engine.sdk.DeviceLocation;
import com.sellenia.engine.sdk.EngineException;
import com.sellenia.engine.sdk.IDeviceLocationListener;
import com.sellenia.engine.sdk.Model;
import com.sellenia.engine.sdk.ModelMap;
import com.sellenia.engine.sdk.PositioningEngine;
import com.sellenia.engine.sdk.event.AbstractEngineEventListener;
import com.sellenia.engine.sdk.event.EngineEvent;
import com.sellenia.engine.sdk.event.LocationEstimate;
import com.sellenia.engine.sdk.sensor.ISensorMeasurementListener;
import com.sellenia.engine.sdk.sensor.TemperatureMeasurement;
import com.sellenia.engine.sdk.status.IStatusListener;
import com.sellenia.engine.sdk.status.StatusChangeEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * This class is a <i>command-line</i> application, which can be called from a
 * command-line script (programming environment independent). <p>
 *
 * Call <code>java CommandLineApplication --help</code> for instructions.
 */
public class CommandLineApplication
{

    /**
     * The properties are set in the static initializer so they are in place before main creates
     * any engine client; the first selects the commons-logging SimpleLog implementation, which
     * reads the simplelog properties below.
     */
    static
    {
        // make Java SDK logging less verbose
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        // Adds date and time to every SimpleLog line.
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        // Raises the threshold of loggers under org.apache.commons.httpclient to warn, which hides
        // their debug and info output.
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "warn");
    }

    /**
     * These defaults are the starting values of the Config fields and are also printed by usage,
     * so a change here changes both.
     */
    private static final String DEFAULT_HOSTNAME = "localhost";

    /** Default RTLS Controller port */
    private static final int DEFAULT_PORT = 8550;

    private static final String DEFAULT_USERNAME = "admin";

    private static final String DEFAULT_PASSWORD = "admin";

    /**
     * Command codes that parseArgs stores in Config.command and runCommand switches on; they must
     * stay distinct, and none is 0, the value of an unset int, so a Config whose command was never
     * set falls to the default branch of runCommand.
     */
    private static final int COMMAND_LIST = 1;

    private static final int COMMAND_POS = 2;

    private static final int COMMAND_PROPERTIES = 3;

    private static final int COMMAND_BUZZERT201 = 4;

    private static final int COMMAND_BUZZERT301 = 5;

    private static final int COMMAND_STREAM = 6;

    private static final int COMMAND_MAP = 7;

    private static final int COMMAND_EVENT = 8;

    private static final int COMMAND_SENSOR = 9;

    private static final int COMMAND_STATUS = 10;

    /**
     * Holds the parsed command line; fields start at the defaults and options overwrite them.
     * macId holds the one command argument whatever it means: a MAC for pos, properties, the
     * buzzer commands and stream (where ALL is also accepted), a map id for map and a rule id for
     * event; it stays null for list, sensor and status.
     */
    static class Config {
        String hostname = DEFAULT_HOSTNAME;

        int port = DEFAULT_PORT;

        String username = DEFAULT_USERNAME;

        String password = DEFAULT_PASSWORD;

        int command;

        String macId;
    }

    /**
     * Prints the MAC addresses of all devices known to the engine.
     *
     * @exception EngineException
     */
    private static int listAllDevices()
    throws EngineException
    {
        // Without a filter findDevices returns every device as a raw List whose elements are cast
        // to DeviceLocation; the method returns 0 even when the list is empty.
        List devices = mEngine.findDevices();
        for (Iterator it = devices.iterator(); it.hasNext();) {
            DeviceLocation d = (DeviceLocation) it.next();
            String mac = d.getMAC();
            System.out.println("Device MAC: " + mac);
        }
        return 0;
    }

    private static int printDevicePosition(String pMac)
    throws EngineException
    {
        // The engine is queried with a one-element MAC filter; only the first match is used, and
        // an empty result gives status 1.
        List devices = mEngine.findDevices(new String[] { pMac });
        if (devices.isEmpty()) {
            System.err.println("error: no such device");
            return 1;
        }
        DeviceLocation d = (DeviceLocation) devices.get(0);
        Integer posx = d.getX();
        Integer posy = d.getY();
        // Either coordinate may be null when the engine holds no position, and both must be
        // present to print; otherwise the status is 1.
        if ((posx != null) && (posy != null)) {
            System.out.println("MAC: " + pMac + ", posx: " + posx + ", posy: "
                    + posy);
            return 0;
        } else {
            System.out.println("No position for device");
            return 1;
        }
    }

    /**
     * Prints all known properties of device.
     */
    private static int printDeviceProperties(String pMac)
    throws EngineException
    {
        List devices = mEngine.findDevices(new String[] { pMac });
        if (devices.isEmpty()) {
            System.err.println("error: no such device");
            return 1;
        }
        DeviceLocation d = (DeviceLocation) devices.get(0);
        // The device stores only an asset id, so the bound asset is found by scanning every asset
        // and comparing with equals, as assetId is a Long object; the first match ends the scan,
        // and a device with no id or no matching asset is reported as not bound.
        Long assetId = d.getAssetId();
        Asset boundAsset = null;
        if (assetId != null) {
            List assets = mEngine.findAssets();
            for (Iterator it = assets.iterator(); it.hasNext();) {
                Asset a = (Asset) it.next();
                if (a.getId().equals(assetId)) {
                    boundAsset = a;
                    break;
                }
            }
        }
        String boundStr = (boundAsset != null)
                ? ("bound to " + boundAsset.toString()) : "not bound";
        System.out.println(d.toString() + " " + boundStr);
        return 0;
    }

    /**
     * Sends the buzzer command to a T201 device so that it buzzes
     * for 2 seconds.
     */
    private static int sendBuzzerCommandT201(String pMac)
    throws EngineException
    {
        // The command text goes to the engine unchanged, and success is reported as soon as
        // sendCommand returns without throwing.
        mEngine.sendCommand(pMac, "buzzer duration 2");
        return 0;
    }

    /**
     * Sends the commands that play the buzzer of a T301 device once.
     *
     * @see PositioningEngine#sendCommand(String, String)
     */
    private static int sendBuzzerCommandT301(String pMac)
    throws EngineException
    {
        // The two commands are sent in this order as separate calls; if the first throws, the
        // second is not sent and the exception reaches runCommand.
        mEngine.sendCommand(pMac, "mmm 0");
        mEngine.sendCommand(pMac, "mmt 1");
        return 0;
    }

    /**
     * Returns the PNG bytes of a map of the active model, or prints an error and returns null when
     * the id is not an integer, no model is active or the model has no map with that id;
     * runCommand turns null into status 1.
     */
    private static byte[] getMapImage(String pMapId)
    throws EngineException
    {
        int id;
        try {
            // For example "3" gives 3, while "x3" goes to the catch block.
            id = Integer.parseInt(pMapId);
        } catch (NumberFormatException ex) {
            System.err.println("error: invalid id: " + pMapId);
            return null;
        }
        Model model = mEngine.getActiveModel();
        if (model == null) {
            System.err.println("error: no active model");
            return null;
        }
       
        ModelMap map = model.getMapById(id);

        if (map == null) {
            System.err.println("error: no such map");
            return null;
        }
        return map.getPngMapImage();
    }
    
    
    /**
     * Class to demonstrate stream listeners
     *
     */
    static class StreamListener
    extends AbstractEngineEventListener
    implements IDeviceLocationListener, 
			   ISensorMeasurementListener,
			   IStatusListener
	{
 
	
        /**
         * isClosed is only read and written while holding this listener's monitor, which pairs the
         * notifyAll in connectionClosed with the wait loop in waitUntilClosed.
         */
        private boolean isClosed = false;

        /**
         * Called when the connection ends; it sets the flag and wakes the thread blocked in
         * waitUntilClosed, which lets runCommand leave the streaming case.
         */
        public void connectionClosed(Exception reason)
        {
            System.err.println("Connection closed by server: " + reason);
            synchronized (this) {
                isClosed = true;
                notifyAll();
            }
        }

        /**
         * Blocks the caller until connectionClosed has run; the flag is checked again after every
         * wake-up, so a spurious wake-up does not end the wait, and if the connection is already
         * closed it returns at once.
         */
        synchronized void waitUntilClosed()
        throws InterruptedException
        {
            while (!isClosed) {
                wait();
            }
        }

        //
        // IDeviceLocationListener methods
        //
        public void newDeviceLocation(DeviceLocation pDeviceLocation)
        {
            System.out.println(pDeviceLocation.toString());
        }
        
        /**
         * Overrides the empty default of the abstract listener to print generic events; device and
         * location are appended only when non-null, since the device may be null for an event not
         * tied to one.
         */
        public void newEvent(EngineEvent pEvent,
        		Device pDevice,
        		LocationEstimate pLoc) {
        	String eventDesc = pEvent.toString();
        	if (pDevice != null) {
        		eventDesc += " --- device: " + pDevice.toString();
        	}
        	if (pLoc != null) {
        		eventDesc += " --- location: " + pLoc.toString();
        	}
        	System.out.println (eventDesc);
        }
        
        /**
         * Sensor and status callbacks print the measurement or status entry followed by the
         * device.
         */
        public void newTemperatureMeasurement(TemperatureMeasurement measurement, Device device) {
        	System.out.println(measurement + " " + device);
        }
        
        public void newDeviceStatus(StatusChangeEntry status, Device device) {
        	System.out.println(status + " " + device);
        }
        
       
    }


    /**
     * Writes the help text to standard output; main shows it when there are no arguments or when
     * the first one is --help.
     */
    private static void usage()
    {
        System.out.println("Usage: java CommandLineApplication [options] command");
        System.out.println();
        System.out.println("Sample application for the Sellenia RTLS Controller Java SDK.");
        System.out.println();
        System.out.println("Commands:");
        System.out
                .println("  list            list all devices");
        System.out
                .println("  pos MAC         get position of device MAC");
        System.out
                .println("  properties MAC  get all properties for device MAC");
        System.out
                .println("  buzzert201 MAC  play buzzer of a T201-device MAC for 2 seconds");
        System.out.println("  buzzer MAC      play buzzer of a T301-device MAC once");
        System.out
                .println("  stream MAC/ALL  open position stream for device MAC (or ALL devices)");
        System.out
                .println("  map MAPID       store map MAPID of active model in PNG format to current");
        System.out.println("                  directory");
        System.out
        .println("  event RULEID    open event stream for rule RULEID");
        System.out.println("  sensor          open sensor stream"); 
		System.out.println("  status          open status stream");
        System.out.println();
        System.out.println("Options:");
        System.out
                .println("  -h HOSTNAME     RTLS Controller server hostname (default: \"" + DEFAULT_HOSTNAME
                        + "\")");
        System.out.println("  -p PORT         RTLS Controller server port (default: \"" + DEFAULT_PORT
                + "\")");
        System.out.println("  -u USERNAME     RTLS Controller username (default: \"" + DEFAULT_USERNAME
                + "\")");
        System.out
                .println("  -w PASSWORD     password for the user (default: \"" + DEFAULT_PASSWORD + "\")");
        System.out.println("  --help          display this help and exit");
    }

    /**
     * @return command or null in case of error
     */
    private static Config parseArgs(String[] args)
    {
        // Options come first as flag and value pairs, and the first argument not starting with "-"
        // is the command. For example, with -p 9000 pos X the port becomes 9000, the loop stops at
        // "pos" with i equal to 2, and X is stored in macId.
        Config ret = new Config();
        int i;
        for (i = 0; i < args.length; i++) {
            String opt = args[i];
            if (!opt.startsWith("-")) {
                break;
            }
            // An option in the last position has no value to read, so parsing fails instead of
            // reading past the array.
            if (i == (args.length - 1)) {
                System.err.println(opt + " needs an argument. Try --help for usage.");
                return null;
            }
            // Steps over the option's value so that the next pass of the loop reads the next
            // option.
            i++;
            String argStr = args[i];

            if (opt.equals("-h")) {
                ret.hostname = argStr;
            } else if (opt.equals("-p")) {
                try {
                    ret.port = Integer.parseInt(argStr);
                } catch (NumberFormatException e) {
                    System.err.println(argStr + " is not valid port.");
                    return null;
                }
            } else if (opt.equals("-u")) {
                ret.username = argStr;
            } else if (opt.equals("-w")) {
                ret.password = argStr;
            } else {
                System.err.println("Unknown option '" + opt
                        + "'. Try --help for usage.");
            }
        }

        // i reaches args.length only when every argument was consumed as an option, which leaves
        // no command.
        if (i == args.length) {
            System.err.println("Command missing. Try --help for usage.");
            return null;
        }
        String cmd = args[i];

        // list, sensor and status take no argument, so they return before the argument check.
        if (cmd.equals("list")) {
            ret.command = COMMAND_LIST;
            return ret;
        }
        if (cmd.equals("sensor")) {
        	ret.command = COMMAND_SENSOR;
        	return ret;
        }
        if (cmd.equals("status")) {
        	ret.command = COMMAND_STATUS;
        	return ret;
        }
        // Every other command needs one argument after it; arguments beyond that one are not read.
        if (i >= (args.length - 1)) {
            System.err.println("'" + cmd + "' needs an argument. Try --help for usage.");
            return null;
        }
        
        String argStr = args[i + 1];

        if (cmd.equals("pos")) {
            ret.command = COMMAND_POS;
            ret.macId = argStr;
        } else if (cmd.equals("properties")) {
            ret.command = COMMAND_PROPERTIES;
            ret.macId = argStr;
        } else if (cmd.equals("buzzert201")) {
            ret.command = COMMAND_BUZZERT201;
            ret.macId = argStr;
        } else if (cmd.equals("buzzer")) {
            ret.command = COMMAND_BUZZERT301;
            ret.macId = argStr;
        } else if (cmd.equals("stream")) {
            ret.command = COMMAND_STREAM;
            ret.macId = argStr;
        } else if (cmd.equals("map")) {
            ret.command = COMMAND_MAP;
            ret.macId = argStr;
        } else if (cmd.equals("event")) {
            ret.command = COMMAND_EVENT;
            ret.macId = argStr;
        } else {
            System.err.println("Unknown command '" + cmd + "'. Try --help for usage.");
            return null;
        }
        return ret;
    }

    /**
     * createNewFile creates a file only if none exists, so an existing image is never overwritten:
     * for map id 3 it tries map3.png, then map3_1.png up to map3_99.png, and returns null when all
     * 100 names are taken.
     */
    private static File createDiskFile(String mapid)
    throws IOException
    {
        File file = new File("map" + mapid + ".png");
        boolean ok = file.createNewFile();
        if (ok) {
            return file;
        }
        for (int i = 1; i < 100; i++) {
            file = new File("map" + mapid + "_" + i + ".png");
            ok = file.createNewFile();
            if (ok) {
                return file;
            }
        }
        return null;
    }

    /**
     * Writes into the empty file reserved by createDiskFile and returns its name; the stream is
     * closed in finally even if write throws, a failure in close is ignored, and a write failure
     * reaches runCommand as IOException.
     */
    private static String saveImageToDisk(byte[] data, String mapid)
    throws IOException
    {
        File file = createDiskFile(mapid);
        if (file == null) {
            System.err.println("error: couldn't get filename");
            return null;
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
            return file.getName();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Assigned by runCommand before it dispatches and read by the static helper methods; it is
     * null until then.
     */
    static private PositioningEngine mEngine;

    /**
     * Returns the exit status: 0 on success, 1 on a reported error or on an EngineException or
     * IOException, whose stack trace is printed.
     */
    private static int runCommand(Config cfg)
    {
        // create the positioning engine client
        mEngine = new PositioningEngine(cfg.hostname, cfg.port, cfg.
                username, cfg.password);
        try {
            switch (cfg.command) {
                case COMMAND_LIST:
                    return listAllDevices();
                case COMMAND_POS:
                    return printDevicePosition(cfg.macId);
                case COMMAND_PROPERTIES:
                    return printDeviceProperties(cfg.macId);
                case COMMAND_BUZZERT201:
                    return sendBuzzerCommandT201(cfg.macId);
                case COMMAND_BUZZERT301:
                    return sendBuzzerCommandT301(cfg.macId);
                // The listener is added before startTracking; ALL registers it for every device
                // and any other value is sent as a one-element MAC filter. The thread then waits
                // for the connection to close, and an interrupt also ends the wait with status 0.
                case COMMAND_STREAM: {
                	StreamListener l = new StreamListener();
                	if (cfg.macId.equals("ALL")) {
                		mEngine.addLocationListener(l);
                	} else {
                		mEngine.addLocationListener(l, new String[] { cfg.macId });
                	}
                	// start the event loop to read position updates
                	mEngine.startTracking();
                	try {
                		l.waitUntilClosed();
                	} catch (InterruptedException ignored) {
                	}
                	break;
                }
                case COMMAND_MAP: {
            		// In this case macId holds the map id, and the same string names the output
            		// file.
            		byte data[] = getMapImage(cfg.macId);
            		if (data == null) {
            			return 1;
            		}
            		String filename = saveImageToDisk(data, cfg.macId);
            		if (filename == null) {
            			return 1;
            		}
            		System.out.println("Map saved to " + filename);
            		break;
            	}
				case COMMAND_EVENT: {
					StreamListener l = new StreamListener();
					// The argument is read as a long rule id and passed as a one-element rule
					// filter, so only that rule's events reach the listener; the register, start
					// and wait order matches the stream case.
					long ruleId = Long.parseLong(cfg.macId);
					mEngine.addEventListener(l, new long[]{ruleId}, null, false);
					
					// start the event loop to read event updates
					mEngine.startTracking();
					try {
						l.waitUntilClosed();
					} catch (InterruptedException ignored) {
					}
					break;
				}
				// Same register, start and wait order as the stream case, with the listener
				// receiving sensor measurements here and status changes in the next case.
				case COMMAND_SENSOR: {
					StreamListener l = new StreamListener();
					mEngine.addSensorMeasurementListener(l);
					// start the event loop to read temperature updates
	            	mEngine.startTracking();
	            	try {
	            		l.waitUntilClosed();
	            	} catch (InterruptedException ignored) {
	            	}
	            	break;
				}
				case COMMAND_STATUS: {
					StreamListener l = new StreamListener();
					mEngine.addStatusListener(l);
					// start the event loop to read status updates
	            	mEngine.startTracking();
	            	try {
	            		l.waitUntilClosed();
	            	} catch (InterruptedException ignored) {
	            	}
	            	break;
				}
				// Reached only for a code that has no case, such as an unset 0.
				default:
					System.err.println("error: invalid command");
					return 1;
            }
            // Reached after a break: a saved map, or a stream whose connection has closed.
            return 0;
        } catch (EngineException e) {
            e.printStackTrace(System.err);
            return 1;
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return 1;
        }
    }

    /**
     * Entry point: parses the command line and runs the given command.
     */
    public static void main(String[] args)
    {
        // No arguments print the usage and exit with 1, while --help as the first argument prints
        // it and exits with 0; System.exit ends the JVM, so nothing after either call runs.
        if (args.length == 0) {
            usage();
            System.exit(1);
        }
        if (args[0].equals("--help")) {
            usage();
            System.exit(0);
        }
        Config cfg = parseArgs(args);
        if (cfg == null) {
            System.exit(1);
        }
        // The status from runCommand becomes the exit code; System.exit ends the JVM even if other
        // threads are still running.
        int ret = runCommand(cfg);
        System.exit(ret);
    }

}
