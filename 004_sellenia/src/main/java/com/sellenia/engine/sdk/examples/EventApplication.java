/*
 * A console client for a positioning engine server that lets the user create event rules under one
 * shared label, watch live events for those rules and list their stored event history. main turns
 * the options into a Config. run then builds a PositioningEngine, an EConnection and a console
 * reader into static fields and loops over typed commands, dispatching on each line's first
 * character. Rule listing, creation and deletion go through path-style calls on EConnection, while
 * live events and history go through PositioningEngine, and the shared label ties the two
 * together. The static fields must be set by run before any command helper is called, and when the
 * loop ends, each rule the label query returns is deleted and purged.
 */
package com.sellenia.engine.sdk.examples;

import com.sellenia.common.sdk.EConnection;
import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.common.sdk.EResponse;
import com.sellenia.engine.sdk.Device;
import com.sellenia.engine.sdk.EngineException;
import com.sellenia.engine.sdk.PositioningEngine;
import com.sellenia.engine.sdk.event.AbstractEngineEventListener;
import com.sellenia.engine.sdk.event.LocationEstimate;
import com.sellenia.engine.sdk.event.ScanEvent;
import com.sellenia.engine.sdk.event.ZoneEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/*
 *  This example application demonstrates how to receive events from the
 *  positioning engine.  It uses the PositioningEngine interface from
 *  com.sellenia.engine.sdk. It also uses classes from
 *  com.sellenia.common.sdk such as EConnection and EMsg.
 *
 *  To run this sample application, you need to have the jakarta commons
 *  logging and commons httpclient jars on the classpath (both can be
 *  downloaded from http://jakarta.apache.org).
 */
public class EventApplication
{
    /*
     *  Some logging tweaks
     */
    static
    {
        // The properties are set in a static initializer, so they are in place before main creates
        // any engine or connection object that may log.
        System.setProperty("org.apache.commons.logging.Log",
                           "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
                           "true");
        // Raises the httpclient logger's threshold to warn, which hides that library's lower-level
        // messages from the console.
        System.setProperty
            ("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient",
             "warn");
    }

    /*************************************************************************/
    /**
     *  Event handler class. Prints the events to stdout.
     */
    static class EventListener extends AbstractEngineEventListener
    {
        /**
         * Guarded by this listener's monitor. It is written only in connectionClosed and read only
         * in waitUntilClosed.
         */
        private boolean isClosed = false;

        /**
         *  Connection closed. Wakes up everyone waiting for the close.
         */
        public void connectionClosed(Exception pReason)
        {
            System.err.println("Connection closed by server: " + pReason);

            // The flag is set and the notification sent under the same lock that waitUntilClosed
            // holds, so a waiter cannot miss the wake-up between testing the flag and calling
            // wait.
            synchronized (this) {
                isClosed = true;
                notifyAll();
            }
        }

        /**
         * Calling this method blocks until the connection has been closed.
         */
        synchronized void waitUntilClosed() throws InterruptedException
        {
            // The flag is re-checked after every wake-up, so a spurious wake-up cannot end the
            // wait early. If the close has already happened, the method returns at once without
            // waiting.
            while (!isClosed) {
                wait();
            }
        }

        /**
         *  Prints a scan event together with its device and location.
         */
        public void newScanEvent(ScanEvent pEvent, Device pDevice,
                                 LocationEstimate pLocation)
        {
            String eventDesc = pEvent.toString()
                + " --- device: " + pDevice.toString();

            // A null location is allowed, and then only the event and the device are printed.
            if (pLocation != null) {
                eventDesc += " --- location: " + pLocation.toString();
            }

            System.out.println(eventDesc);
        }

        /**
         *  Prints a zone entered event together with its device and
         *  location.
         */
        public void newZoneEnteredEvent(ZoneEvent pEvent, Device pDevice,
                                        LocationEstimate pLocation)
        {
            String eventDesc = pEvent.toString()
                + " --- device: " + pDevice.toString();

            // As with scan events, the location part is appended only when one was supplied.
            if (pLocation != null) {
                eventDesc += " --- location: " + pLocation.toString();
            }

            System.out.println(eventDesc);
        }
    }

    /*************************************************************************/
    /**
     *  Configuration data from command line.
     */
    static class Config
    {
        /**
         * Each field starts at its default and is overwritten only when parseArgs sees the
         * matching option.
         */
        String hostname = DEFAULT_HOSTNAME;
        int port = DEFAULT_PORT;
        String username = DEFAULT_USERNAME;
        String password = DEFAULT_PASSWORD;
    }

    /*************************************************************************/

    /**
     *  Print usage.
     */
    private static void usage()
    {
        System.out.println("Usage: java EventApplication [options]");
        System.out.println();
        System.out.println("Sample application for working with the Sellenia"
                           + " RTLS Controller event API.");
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
        System.out.println("  --help          display this help and exit");
    }

    /**
     *  Parse command line arguments.
     */
    private static Config parseArgs(String[] args)
    {
        // A fresh Config is returned on success; null means an error was already printed to
        // stderr.
        Config ret = new Config();

        // Options are read until the first argument that does not start with "-", and everything
        // from there on is ignored. For example, "-h srv extra -p 1" sets the hostname to srv and
        // leaves the port at its default.
        for (int i = 0; i < args.length; i++) {
            String opt = args[i];
            if (!opt.startsWith("-")) {
                break;
            }

            if (opt.equals("-h")) {
                // Makes sure a value follows the option. With args {"-h"}, i is 0 and length - 1
                // is 0, so the message is printed and null is returned, which main turns into exit
                // code 1.
                if (i >= args.length - 1) {
                    System.err.println(opt + " needs an argument."
                                       + " Try --help for usage.");
                    return null;
                }
                // The pre-increment consumes the value, so the loop's own i++ moves on to the next
                // option.
                ret.hostname = args[++i];

            } else if (opt.equals("-p")) {
                if (i >= args.length - 1) {
                    System.err.println(opt + " needs an argument."
                                       + " Try --help for usage.");
                    return null;
                }

                String portStr = args[++i];

                try {
                    // Any int is accepted here, including negative numbers or numbers beyond the
                    // port range; only non-numeric text is rejected.
                    ret.port = Integer.parseInt(portStr);

                } catch (NumberFormatException e) {
                    System.err.println(portStr + " is not valid port.");
                    return null;
                }

            } else if (opt.equals("-u")) {
                if (i >= args.length - 1) {
                    System.err.println(opt + " needs an argument."
                                       + " Try --help for usage.");
                    return null;
                }
                ret.username = args[++i];

            } else if (opt.equals("-w")) {
                if (i >= args.length - 1) {
                    System.err.println(opt + " needs an argument."
                                       + " Try --help for usage.");
                    return null;
                }
                ret.password = args[++i];

            } else {
                // An unknown option is only reported: parsing goes on, no value is consumed, and
                // the next argument is handled as an option or stops the loop.
                System.err.println("Unknown option '" + opt + "'."
                                   + " Try --help for usage.");
            }
        }

        return ret;
    }

    /*************************************************************************/

    /**
     *  Print the main menu.
     */
    private static void printMenu()
    {
        // The menu ends with a print rather than a println, so the "> " prompt stays on the line
        // where the user types.
        System.out.println("Commands: "
                           + "(the first character of a command is sufficient)");
        System.out.println("r(ule)    - create rule");
        System.out.println("e(vents)  - observe events");
        System.out.println("h(istory) - show event history");
        System.out.println("q(uit)    - exit the application");
        System.out.println();
        System.out.print("> ");
    }

    /**
     *  Delete and purge all rules created by this application.
     */
    private static void deleteRules() throws EException
    {
        // Finds this application's rules by the label query; each returned EMsg carries a ruleid.
        EResponse response = mEngineConnection.call("/epe/eve/rulelist?label="
                                                    + RULE_LABEL);

        EMsg[] myRules = response.get();

        for (int i = 0; i < myRules.length; i++) {
            // Each rule is deleted and then purged by its id, one call after the other.
            mEngineConnection.call("/epe/eve/ruledelete?ruleid="
                                   + myRules[i].get("ruleid"));

            mEngineConnection.call("/epe/eve/rulepurge?ruleid="
                                   + myRules[i].get("ruleid"));
        }
    }

    /**
     *  Create an (event) rule using the EConnection interface to a
     *  RTLS Controller engine plugin.
     */
    private static void createRule() throws EException
    {
        // Collects the name, the description, one event-type key and the label, all sent in a
        // single rulecreate call.
        EMsg params = new EMsg();

        System.out.println("Creating a new event rule.");
        System.out.println();

        try {
            System.out.print("Enter a name for the rule: ");
            params.add("name", mReader.readLine());

            System.out.print("Enter a description for the rule: ");
            params.add("description", mReader.readLine());

            System.out.println("What kind of events should be tracked? "
                               + "Give 'button' (button pressed) or "
                               + "'zone' (zone entered):");

            // Asks again until the user types button or zone, ignoring case. Each answer adds a
            // different parameter key to the rule.
            for (boolean ok = false; !ok; ) {
                String ruleType = mReader.readLine();

                if ("button".equalsIgnoreCase(ruleType)) {
                    // Create button rule.
                    params.add("scanreason", "1,6,8");
                    ok = true;

                } else if ("zone".equalsIgnoreCase(ruleType)) {
                    // Create zone rule.
                    params.add("enterzoneid", "any");
                    ok = true;

                } else {
                    System.out.println("Invalid event type: '" + ruleType + "'. "
                                       + "Give either 'button' or 'zone':");
                }
            }

        } catch (IOException e) {
            // On a read error the method returns before the rulecreate call, so no rule is made.
            e.printStackTrace(System.err);
            return;
        }

        // Give a label to all rules created by this application
        params.add("label", RULE_LABEL);

        // Because of the label, deleteRules, observeEvents and showHistory all find this rule.
        mEngineConnection.call("/epe/eve/rulecreate", params);

        System.out.println("Rule creation completed.");
    }

    /**
     *  Start observing and handling events using the
     *  com.sellenia.engine.sdk.PositioningEngine interface.
     */
    private static void observeEvents() throws EException, EngineException
    {
        // First check if an rule exist
        EResponse response = mEngineConnection.call("/epe/eve/rulelist?label="
                                                    + RULE_LABEL);

        // The rule check comes first. With no labelled rules the method returns before any
        // listener is added or tracking is started.
        EMsg[] myRules = response.get();

        if (myRules.length == 0) {
            System.out.println("You need to first create at least one rule"
                               + " to be able to receive events.");
            return;

        } else {
            System.out.println("Observing events using the following rules:");
            System.out.println("name\tdescription");
            System.out.println("====\t===========");

            for (int i = 0; i < myRules.length; i++) {
                System.out.println(myRules[i].get("name") + "\t"
                                   + myRules[i].get("description"));
            }

            System.out.println("--------------------------------------------");
            System.out.println("Press enter to stop and return to main menu.");
            System.out.println("--------------------------------------------");
        }

        // Listen to all events under rules having the RULE_LABEL
        EventListener l = new EventListener();
        // A new listener is made on each call and is registered together with the rule label.
        mEngine.addEventListener(l, null, RULE_LABEL, false);

        // Start tracking
        mEngine.startTracking();

        // Blocks until the user presses Enter. An IOException is treated the same way and leads
        // straight to stopping.
        try {
            // Wait for the user to press enter
            mReader.readLine();

        } catch (IOException e) {
            // Ignore
        }

        // Stop tracking
        System.out.println("Waiting for the event stream to close...");
        // After tracking is stopped, waitUntilClosed returns only once connectionClosed has been
        // called on this same listener.
        mEngine.stopTracking();
        mEngine.removeAllListeners();

        try {
            // An interruption ends the wait silently, and the method still reports the stream as
            // closed.
            l.waitUntilClosed();

        } catch (InterruptedException e) {
            // Ignore
        }

        System.out.println("Event stream closed");
    }

    /**
     *  Get event history using the com.sellenia.engine.sdk.PositioningEngine
     *  interface.
     */
    private static void showHistory() throws EngineException
    {
        // The only filters given are the rule label and a cap of HISTORY_LIST_LIMIT (100) entries;
        // every other filter is passed as null.
        List events = mEngine.getEventHistory(null, null,
                                              RULE_LABEL, null, null,
                                              null, null, null, null,
                                              HISTORY_LIST_LIMIT);

        if (events.size() == 0) {
            System.out.println("No history found for the current rules.");
            return;
        }

        // Each entry is printed through its own toString, one per line.
        for (int i = 0; i < events.size(); i++) {
            System.out.println(events.get(i).toString());
        }
    }

    /**
     *  Execute a single command
     */
    private static void executeCommand(char command)
        throws EException, EngineException
    {
        // Only the first character is passed in, so "r", "rule" and "rubbish" all create a rule.
        // 'q' is handled in run and never reaches this switch.
        switch (command) {
        case 'r':
            createRule();
            break;

        case 'e':
            observeEvents();
            break;

        case 'h':
            showHistory();
            break;

        default:
            System.err.println("Unknown command '" + command + "'.");
        }
    }

    /*************************************************************************/
    /**
     *  Runs the command loop; the rules of this application are deleted
     *  on exit.
     */
    private static int run(Config cfg)
    {
        // All command helpers use these static fields, so they must be set before the first
        // command is read.
        mEngine
            = new PositioningEngine(cfg.hostname, cfg.port,
                                    cfg.username, cfg.password);

        // A second client with the same host, port and credentials, used for the rule list,
        // create, delete and purge calls.
        mEngineConnection = new EConnection(cfg.hostname, cfg.port);
        mEngineConnection.setUserCredentials(cfg.username, cfg.password);

        mReader = new BufferedReader(new InputStreamReader(System.in));

        printMenu();

        try {
            // The loop ends at end of input (readLine returns null) or on a line starting with
            // 'q'. For example, "quit" exits, while an empty line skips execution and only
            // reprints the menu.
            for (String command = mReader.readLine();
                 command != null && (command.length() == 0
                                     || command.charAt(0) != 'q'); ) {

                if (command.length() > 0) {
                    executeCommand(command.charAt(0));
                }

                System.out.println();
                printMenu();
                command = mReader.readLine();
            }

            return 0;

        } catch (EException e) {
            // Any engine or connection failure in a command ends the whole loop with exit status
            // 1.
            e.printStackTrace(System.err);
            return 1;

        } catch (EngineException e) {
            e.printStackTrace(System.err);
            return 1;

        } catch (IOException e) {
            e.printStackTrace(System.err);
            return 1;

        } finally {
            // The finally block runs on every way out of the loop, so the labelled rules are
            // removed. If deleteRules throws, returning 1 here replaces the value returned by the
            // try or catch.
            try {
                deleteRules();

            } catch (EException e) {
                e.printStackTrace(System.err);
                return 1;
            }
        }
    }

    /**
     *  Main function
     */
    public static void main(String[] args)
    {
        // --help is recognised only as the first argument; anywhere else it counts as an unknown
        // option.
        if (args.length > 0 && args[0].equals("--help")) {
            usage();
            System.exit(0);
        }

        Config cfg = parseArgs(args);
        // A null Config means parseArgs has already printed the reason.
        if (cfg == null) {
            System.exit(1);
        }

        int ret = run(cfg);

        // Passes on run's result: 0 after a normal quit, 1 after any caught failure.
        System.exit(ret);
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
     *  Configurable: The rule label that specifies all rules created by
     *  this application. This is handy for both listing and deleting rules.
     */
    private static final String RULE_LABEL = "sdk.exampl";

    /**
     *  Configurable: The maximum number of event history events to return.
     */
    private static final Integer HISTORY_LIST_LIMIT = new Integer(100);

    /*************************************************************************/
    /*
     *  Engine connections and the console reader
     */
    private static PositioningEngine mEngine;
    /**
     * Built by run and used only for the rule calls made by deleteRules, createRule and
     * observeEvents.
     */
    private static EConnection mEngineConnection;

    /**
     * One reader is shared by the menu loop, createRule and observeEvents, so they take lines from
     * stdin in turn, and an Enter meant to stop observing is not read as a menu command.
     */
    private static BufferedReader mReader;
}
