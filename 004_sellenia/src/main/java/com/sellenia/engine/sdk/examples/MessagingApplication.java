package com.sellenia.engine.sdk.examples;

import com.sellenia.engine.sdk.DeviceLocation;
import com.sellenia.engine.sdk.EngineException;
import com.sellenia.engine.sdk.IDeviceLocationListener;
import com.sellenia.engine.sdk.PositioningEngine;

/**
 *  <p>
 *  This example application demonstrates how to use send messages
 *  to tags from the engine. It uses
 *  the PositioningEngine interface from
 *  com.sellenia.engine.sdk.
 *  </p>
 *
 *  <p>
 *  To run this sample application, you need to have the commons logging and
 *  commons httpclient jars on the classpath (both can be downloaded from
 *  http://jakarta.apache.org).
 *  </p>
 */
public class MessagingApplication
{
    /*
     *  Some logging tweaks
     */
    static
    {
        // Set before any commons-logging logger is created, so these settings apply to the
        // httpclient used by PositioningEngine.
        System.setProperty("org.apache.commons.logging.Log",
                           "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
                           "true");
        System.setProperty
            ("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient",
             "warn");
    }

    /*************************************************************************/
    /**
     *  Configuration for this application, read from the command line.
     */
    static class Config
    {
        /**
         * mac, message and menu have no defaults; they come from the positional arguments.
         */
        String hostname = DEFAULT_HOSTNAME;
        int port = DEFAULT_PORT;
        String username = DEFAULT_USERNAME;
        String password = DEFAULT_PASSWORD;
        int priority = DEFAULT_PRIORITY;
        long expireTime = DEFAULT_EXPIRE_TIME;
        int options = DEFAULT_OPTIONS;

        String mac;
        String message;
        String[] menu;
    }

    /*************************************************************************/

    /**
     *  Print usage.
     */
    private static void usage()
    {
        System.out.println("Usage: java MessagingApplication [options] MAC MESSAGE [MENUITEM1 MENUITEM2 ...]");
        System.out.println();
        System.out.println("Sample application to send messages to tags.");
        System.out.println();
        System.out.println("Options:");
        System.out.println("  -h HOSTNAME     RTLS Controller server hostname"
                           + " (default: \"" + DEFAULT_HOSTNAME + "\")");
        System.out.println("  -p PORT         RTLS Controller server port"
                           + " (default: \"" + DEFAULT_PORT + "\")");
        System.out.println("  -u USERNAME     RTLS Controller username"
                           + " (default: \"" + DEFAULT_USERNAME + "\")");
        System.out.println("  -w PASSWORD     password for the user"
                           + " (default: \"" + DEFAULT_PASSWORD + "\")");
        System.out.println("  -r PRIORITY     message priority"
                           + " (default: \"" + DEFAULT_PRIORITY + "\")");
        System.out.println("  -e EXPIRETIME   message expire time in seconds"
                           + " (default: \"" + DEFAULT_EXPIRE_TIME + "\")");
        System.out.println("  -o OPTIONS      message options"
                           + " (default: \"" + DEFAULT_OPTIONS + "\")");
        System.out.println("  --help          display this help and exit");
    }

    /**
     *  Parse command line arguments.
     */
    private static Config parseArgs(String[] args)
    {
        Config ret = new Config();

        int i;
        // Declared outside the loop so that afterwards it indexes the first positional argument.
        for (i = 0; i < args.length; i++) {
            String opt = args[i];
            if (!opt.startsWith("-")) {
                break;
            }

            // Every option takes a value, so an option as the last argument fails, even an unknown
            // one.
            if (i == args.length - 1) {
                System.err.println(opt + " needs an argument."
                                   + " Try --help for usage.");
                return null;
            }

            // The value is consumed before the option is matched, so an unknown option also skips
            // its following argument.
            String argStr = args[++i];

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

            } else if (opt.equals("-r")) {
                try {
                    ret.priority = Integer.parseInt(argStr);

                } catch (NumberFormatException e) {
                    System.err.println(argStr + " is not valid priority.");
                    return null;
                }

            } else if (opt.equals("-e")) {
                try {
                    // Seconds. This sets both the message expiry and the reply wait, which
                    // multiplies it by 1000.
                    ret.expireTime = Long.parseLong(argStr);

                } catch (NumberFormatException e) {
                    System.err.println(argStr + " is not valid expire time.");
                    return null;
                }

            } else if (opt.equals("-o")) {
                try {
                    ret.options = Integer.parseInt(argStr);

                } catch (NumberFormatException e) {
                    System.err.println(argStr + " is not valid options.");
                    return null;
                }

            } else {
                System.err.println("Unknown option '" + opt + "'."
                                   + " Try --help for usage.");
            }
        }

        // At least two positional arguments (MAC and MESSAGE) must remain. For example, with
        // {"-p", "8550", "AA"}, i is 2 and args.length - 1 is 2, so this fails.
        if (i >= args.length - 1) {
            System.err.println("Commands missing. Try --help for usage.");
            return null;
        }

        ret.mac = args[i++];
        ret.message = args[i++];

        // All arguments after MESSAGE become menu items. With none, menu is an empty array rather
        // than null.
        int numMenuItems = args.length - i;
        ret.menu = new String[numMenuItems];

        for (int j = 0; j < numMenuItems; j++) {
            ret.menu[j] = args[i++];

        }

        return ret;
    }

    /*************************************************************************/

    /**
     *  Simple listener which will wait for a location event with the
     *  message id or timeout.
     */
    static class ReplyListener implements IDeviceLocationListener
    {
        /**
         * Sets complete on a matching reply or on connection close, and lets main wait for either
         * one.
         */
        private final Config mCfg;
        private final int mMessageId;

        /**
         *  true when we have received a reply for our message or connection
         *  has been closed.
         */
        private boolean complete = false;

        ReplyListener(Config pCfg, int pMessageId)
        {
            mCfg = pCfg;
            mMessageId = pMessageId;
        }

        /**
         *  Connection closed.
         */
        public void connectionClosed(Exception pReason)
        {
            System.out.println("Connection closed: " + pReason.getMessage());

            synchronized (this) {
                complete = true;
                notifyAll();
            }
        }

        /**
         *  Called when there is a new device location update.
         */
        public void newDeviceLocation(DeviceLocation pDeviceLocation)
        {
            // Event type 16: tag replied
            if (pDeviceLocation.getEventType() == 16) {

                // If this is a tag replied message and the message id
                // is the same as what we were waiting for
                Integer messageId = pDeviceLocation.getMessageId();

                // A reply counts only if it carries the id returned by sendMessage. Replies
                // without an id or with another id are ignored.
                if ((messageId != null)
                    && (messageId.intValue() == mMessageId)) {

                    Integer menuSelection
                        = pDeviceLocation.getMenuItemSelection();

                    System.out.println("Received reply selection: "
                                       + menuSelection);

                    // complete is written under the same lock that waitUntilComplete reads it
                    // with.
                    synchronized (this) {
                        complete = true;
                        notifyAll();
                    }
                }
            }
        }

        /**
         *  Returns true when a reply was received and false in the
         *  case of a timeout.
         */
        boolean waitUntilComplete() throws InterruptedException
        {
            // The deadline is counted from this call, not from sending. For example, expireTime 60
            // gives now + 60000 ms.
            final long expireTime
                = System.currentTimeMillis()
                + mCfg.expireTime * 1000;

            synchronized (this) {
                while (true) {
                    // Checked before waiting, so a reply or close that came before this call is
                    // not missed.
                    if (complete) {
                        return true;
                    }

                    // The remaining time is recomputed after each wake-up, because wait can return
                    // early. Stopping at zero or below also avoids wait(0), which would wait with
                    // no time limit.
                    long waitTime = expireTime - System.currentTimeMillis();
                    if (waitTime <= 0) {
                        return false;
                    }

                    wait(waitTime);
                }
            }
        }
    }


    /*************************************************************************/
    /**
     *  Main method for running this application.
     */
    public static void main(String[] args)
        throws EngineException, InterruptedException
    {
        // With no arguments, usage is printed and the exit status is 1, unlike --help.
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

        PositioningEngine eng
            = new PositioningEngine(cfg.hostname, cfg.port,
                                    cfg.username, cfg.password);

        // The returned id is what ReplyListener matches against replies.
        int messageId = eng.sendMessage(cfg.mac, cfg.message, cfg.menu,
                                        cfg.priority, cfg.options,
                                        cfg.expireTime);

        ReplyListener l = new ReplyListener(cfg, messageId);

        // Only location updates for the addressed tag are delivered to the listener.
        eng.addLocationListener(l, new String[] { cfg.mac });
        eng.startTracking();

        try {
            System.out.println("Message sent. Waiting " + cfg.expireTime
                               + " seconds for reply.");

            // A connection close also ends the wait with true, so "Timed out." is printed only
            // when the deadline passes.
            boolean wasComplete = l.waitUntilComplete();
            if (!wasComplete) {
                System.out.println("Timed out.");
            }

        } finally {
            // Tracking is stopped even when the wait is interrupted; the InterruptedException then
            // leaves main.
            eng.stopTracking();
        }
    }

    /*************************************************************************/
    /**
     *  Configurable:<br>
     *  <code>DEFAULT_HOSTNAME</code> = Hostname of the RTLS Controller control
     *  server.
     */
    private static final String DEFAULT_HOSTNAME = "localhost";

    /**
     *  Configurable:<br>
     *  <code>DEFAULT_PORT</code> = Port on which to connect to
     *  the RTLS Controller control server.
     */
    private static final int DEFAULT_PORT = 8550;

    /**
     *  Configurable:<br>
     *  <code>DEFAULT_USERNAME</code> = Username for the control server.
     */
    private static final String DEFAULT_USERNAME = "admin";

    /**
     *  Configurable:<br>
     *  <code>DEFAULT_PASSWORD</code> = Password for the control server.
     */
    private static final String DEFAULT_PASSWORD = "admin";

    /**
     *  Configurable:<br>
     *  <code>DEFAULT_PRIORITY</code> = Priority of the message.
     */
    private static final int DEFAULT_PRIORITY = 0;

    /**
     *  Configurable:<br>
     *  <code>DEFAULT_EXPIRE_TIME</code> = Number of seconds a message
     *  is valid; also the time waited for a reply.
     */
    private static final long DEFAULT_EXPIRE_TIME = 60;

    /**
     *  Configurable:<br>
     *  <code>DEFAULT_OPTIONS</code> = Options for the message.
     */
    private static final int DEFAULT_OPTIONS = 0;
}
