/*
 * Interactive console tool for managing tag menus on an RTLS Controller. main turns the options
 * into a Config, and run opens a PositioningEngine and an EConnection with the same host, port and
 * credentials. run then reads standard input line by line and passes each line's first character
 * to executeCommand, which calls one of the menu commands. Every command uses the static engine,
 * connection and reader, so it works only after run has assigned them. Menus created here get the
 * description "TagMenuApplication". run's finally block deletes those menus on exit, and the
 * process exit code is run's result: 0 after a normal quit with successful cleanup, 1 otherwise.
 */
package com.sellenia.engine.sdk.examples;

import com.sellenia.common.sdk.EConnection;
import com.sellenia.common.sdk.EException;
import com.sellenia.engine.sdk.DeviceLocation;
import com.sellenia.engine.sdk.EngineException;
import com.sellenia.engine.sdk.PositioningEngine;
import com.sellenia.engine.sdk.TagMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

/**
 * Sample application for working with the Sellenia RTLS Controller menu API.
 */
public class TagMenuApplication {
    static {
        // Use Apache Commons Logging library with simple logging.
        System.setProperty("org.apache.commons.logging.Log",
                "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
                "true");
        // These properties are set in a static initializer, so they are in place before main runs
        // and before any logging call made from it.
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient",
                "warn");
    }
    
    //
    // Constants
    //
    
    // Connection defaults.
    private static final String DEFAULT_HOSTNAME = "localhost";
    private static final int DEFAULT_PORT = 8550;
    private static final String DEFAULT_USERNAME = "admin";
    private static final String DEFAULT_PASSWORD = "admin";
    
    //
    // Static members
    //
    
    private static PositioningEngine mEngine;
    /**
     * The connection that every TagMenu call uses; mEngine is used only by listTags to find
     * devices.
     */
    private static EConnection mEngineConnection;
    /**
     * One reader over System.in is shared by the command loop and every prompt, so command lines
     * and answers to prompts are taken from the same stream in order.
     */
    private static BufferedReader mReader;
    
    /**
     * Configuration parameters.
     */
    static class Config {
        /**
         * Each field starts at its default, and parseArgs overwrites only the options that are
         * given.
         */
        String hostname = DEFAULT_HOSTNAME;
        int port = DEFAULT_PORT;
        String username = DEFAULT_USERNAME;
        String password = DEFAULT_PASSWORD;
    }
    
    //===========================================================================
    // Initialize command line tool.
    //===========================================================================

    /**
     * Print out command line usage.
     */
    private static void usage() {
        System.out.println("Usage: java TagMenuApplication [options]");
        System.out.println();
        System.out.println(
            "Sample application for working with the Sellenia RTLS Controller " +
            "menu API.");
        System.out.println();
        System.out.println("Options:");
        System.out.println("  -h HOSTNAME     RTLS Controller server hostname " +
            "(default: \"" + DEFAULT_HOSTNAME + "\")");
        System.out.println("  -p PORT         RTLS Controller server port " +
            "(default: \"" + DEFAULT_PORT + "\")");
        System.out.println("  -u USERNAME     RTLS Controller username " +
            "(default: \"" + DEFAULT_USERNAME + "\")");
        System.out.println("  -w PASSWORD     password for the user " +
            "(default: \"" + DEFAULT_PASSWORD + "\")");
        System.out.println("  --help          display this help and exit");
    }
    
    /**
     * Parse command line arguments and set appropriate config vars.
     */
    private static Config parseArgs(String[] args) {
        Config ret = new Config();
        
        // Options are processed left to right, and a repeated option keeps its last value; for
        // example "-h a -h b" gives hostname "b".
        for (int i=0; i<args.length; i++) {
            String opt = args[i];
            
            // Stop at the first argument that doesn't start with a dash.
            if (!opt.startsWith("-"))
                break;
            
            if (opt.equals("-h")) {
                // True when the option is the last argument and has no value after it; with args
                // {"-h"}, i=0 and length-1=0, so null is returned.
                if (i >= args.length - 1) {
                    System.err.println(opt + " needs an argument. Try --help " +
                        "for usage.");
                    return null;
                }
                // Skips over the consumed value so the next pass does not read it as an option.
                i++;
                ret.hostname = args[i];
            } else if (opt.equals("-p")) {
                if (i >= args.length - 1) {
                    System.err.println(opt + " needs an argument. Try --help " +
                        "for usage.");
                    return null;
                }
                i++;
                String portStr = args[i];
                try {
                    // Any text that parseInt accepts is taken, negative numbers included; only
                    // non-numeric text such as "-p abc" is rejected.
                    ret.port = Integer.parseInt(portStr);
                } catch (NumberFormatException e) {
                    System.err.println(portStr + " is not valid port.");
                    return null;
                }
            } else if (opt.equals("-u")) {
                if (i >= args.length - 1) {
                    System.err.println(opt + " needs an argument. Try --help " +
                        "for usage.");
                    return null;
                }
                i++;
                ret.username = args[i];
            } else if (opt.equals("-w")) {
                if (i >= args.length - 1) {
                    System.err.println(opt + " needs an argument. Try --help " +
                        "for usage.");
                    return null;
                }
                i++;
                ret.password = args[i];
            } else
                System.err.println("Unknown option '" + opt + "'. Try --help " +
                    "for usage.");
        }
        
        // This point is also reached after unknown options, which are only reported while parsing
        // goes on, and after the first argument without a dash, when that argument and all later
        // ones are ignored.
        return ret;
    }
    
    //===========================================================================
    // Run command line tool.
    //===========================================================================

    private static void printCommandMenu() {
        System.out.println("Commands: (the first character of a command is sufficient)");
        System.out.println("c(reate)  - create a menu");
        System.out.println("e(dit)    - edit a menu");
        System.out.println("s(et)     - set a menu to a tag");
        System.out.println("r(eset)   - reset the menu of a tag");
        System.out.println("d(elete)  - delete a menu");
        System.out.println("l(ist)    - list all menus");
        System.out.println("t(ags)    - list all tags with a certain menu");
        System.out.println("q(uit)    - exit the application");
        System.out.println();
        System.out.print("> ");
    }
    
    /**
     * Letters are case sensitive, and 'q' never arrives here because run's loop stops on it. An
     * EException with any code other than 600 propagates to run, which ends the loop and cleans
     * up. Bad ids are handled below so the loop goes on.
     */
    private static void executeCommand(char command)
            throws EException, EngineException {
        try {
            switch (command) {
                case 'c':
                    createMenu();
                    break;
                    
                case 'd':
                    deleteMenu();
                    break;
                    
                case 'e':
                    editMenu();
                    break;
                    
                case 'l':
                    listMenu();
                    break;
                    
                case 'r':
                    resetMenu();
                    break;
                    
                case 's':
                    setMenu();
                    break;
                    
                case 't':
                    listTags();
                    break;
                    
                default:
                    System.err.println("Unknown command '" + command + "'.");
                    break;
            }
        } catch (EException e) {
            // Error code 600 is only reported to the user.
            if (e.getErrorInt() == 600)
                System.out.println(e.getMessage());
            else
                throw e;
        } catch (NumberFormatException e) {
            // Long.parseLong in the id prompts throws NumberFormatException, so the same message
            // is shown whichever command read the id.
            System.out.println("Menu id must be a numeric value.");
        }
    }
    
    /**
     * Returns the process exit code that main passes to System.exit.
     */
    private static int run(Config cfg) {
        // Create the Engine object.
        mEngine = new PositioningEngine(cfg.hostname, cfg.port,
            cfg.username, cfg.password);
        
        // Create the Menu connection to the server
        mEngineConnection = new EConnection(cfg.hostname, cfg.port);
        // The EConnection gets the credentials in a separate call, while the PositioningEngine
        // receives them in its constructor.
        mEngineConnection.setUserCredentials(cfg.username, cfg.password);
        
        mReader = new BufferedReader(new InputStreamReader(System.in));
        
        printCommandMenu();
        
        try {
            String command;
            
            // The loop ends at end of input or at a line whose first character is 'q', so "quit"
            // and "qx" both exit. A line " q" starts with a space and is reported as an unknown
            // command. An empty line only redraws the menu.
            while ((command = mReader.readLine()) != null && 
                    (command.length() == 0 || command.charAt(0) != 'q')) {
                if (command.length() > 0)
                    executeCommand(command.charAt(0));
                
                System.out.println();
                printCommandMenu();
            }
            
            // The finally block runs before this value is returned, and its return 1 replaces the
            // 0 if the cleanup throws.
            return 0;
        } catch (EException e) {
            e.printStackTrace(System.err);
        } catch (EngineException e) {
            e.printStackTrace(System.err);
        } catch (IOException e) {
            e.printStackTrace(System.err);
        } finally {
            try {
                // Runs on every way out of the try, including after a caught error, so menus
                // created in this session are removed from the server.
                deleteMenus();
            } catch (EException e) {
                e.printStackTrace(System.err);
                return 1;
            }
        }
        
        // Reached after a checked exception was caught and printed and the cleanup succeeded.
        return 1;
    }
    
    //===========================================================================
    // External commands
    //===========================================================================    
    
    private static void createMenu() throws EException {
        try {
            System.out.print("Enter a name for the menu: ");
            String name = mReader.readLine();
                
            // The description "TagMenuApplication" is the marker that deleteMenus matches when it
            // removes this tool's menus at exit.
            TagMenu menu = TagMenu.create(name, "TagMenuApplication",
                mEngineConnection);
            
            System.out.println("Enter items for the menu, one at a time.");
            System.out.println("Empty line finishes the item list:");
            
            String item;
            
            // An empty line ends the item list, and the items are added in the order they are
            // typed.
            while (!(item = mReader.readLine()).equals("")) {
                menu.addItem(item);
            }
            
            // The id is read only after save, once the menu and all its items have been sent
            // through the connection.
            menu.save(mEngineConnection);
            System.out.println("Created menu with id " + menu.getId() + ".");
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }
    
    /**
     * Replaces the whole item list: the existing items are cleared and the new ones are added, and
     * the change is sent only by the final save.
     */
    private static void editMenu() throws EException {
        try {
            System.out.print("Enter the id of the menu to edit: ");
            String id = mReader.readLine();
            
            TagMenu tagMenu = TagMenu.get(Long.parseLong(id),
                mEngineConnection);
            
            // TagMenu.get returns null for an unknown id, and in that case the menu is left
            // untouched.
            if (tagMenu == null) {
                System.out.println("Tag menu with id " + id + " not found.");
                return;
            }
            
            tagMenu.clearItems();
            System.out.println("Enter items for the menu, one at a time.");
            System.out.println("Empty line finishes the item list:");
            
            String item;
            
            while (!(item = mReader.readLine()).equals("")) {
                tagMenu.addItem(item);
            }
            
            tagMenu.save(mEngineConnection);
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }
    
    private static void setMenu() throws EException {
        try {
            System.out.print("Enter the id of the menu to set: ");
            String menuIdStr = mReader.readLine();
            // The id is parsed before the MAC prompt, so a non-numeric id ends the command before
            // the MAC address is asked for.
            long menuId = Long.parseLong(menuIdStr);
            
            System.out.print("Enter the MAC address of the tag: ");
            String tagMac = mReader.readLine();
            
            TagMenu tagMenu = TagMenu.get(menuId, mEngineConnection);
            tagMenu.setMenuToTag(tagMac, mEngineConnection);
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }
    
    private static void resetMenu() throws EException {
        try {
            System.out.print("Enter the MAC address of the tag: ");
            String tagMac = mReader.readLine();
            
            // The tag is reset by assigning it menu id 0, the same id that listTags' prompt uses
            // for tags without a menu.
            TagMenu resetMenu = TagMenu.get(0L, mEngineConnection);
            resetMenu.setMenuToTag(tagMac, mEngineConnection);
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }
    
    private static void listMenu() throws EException {
        // Prints each menu as "id: name", followed by one " -item" line for each item.
        TagMenu[] tagMenus = TagMenu.list(mEngineConnection);
            
        for (int i = 0; i < tagMenus.length; i++) {
            System.out.println(tagMenus[i].getId() + ": " + 
                tagMenus[i].getName());
            
            Iterator itemIterator = tagMenus[i].getItems();
            
            while (itemIterator.hasNext()) {                
                System.out.println(" -" + itemIterator.next().toString());
            }
        }
    }
    
    private static void listTags() throws EngineException, EException {
        try {
            System.out.println("Lists the tags that have a certain menu.");
            System.out.print("Enter the id of the menu, 0 for tags without a menu: ");
            
            String id = mReader.readLine();
            
            TagMenu tagMenu = TagMenu.get(Long.parseLong(id),
                mEngineConnection);
            
            // The search goes through the PositioningEngine and not the menu connection, with the
            // fetched menu as the filter; each result is used as a DeviceLocation.
            List tags = mEngine.findDevices(tagMenu);
            
            Iterator tagIterator = tags.iterator();
            
            while (tagIterator.hasNext()) {
                DeviceLocation dl = (DeviceLocation)tagIterator.next();
                
                System.out.println(dl.getMAC());
            }
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }
    
    private static void deleteMenu() throws EException {
        try {
            System.out.print("Enter the id of the menu to delete: ");
            String id = mReader.readLine();
            
            TagMenu tagMenu = TagMenu.get(Long.parseLong(id),
                mEngineConnection);
            
            tagMenu.delete(mEngineConnection);
            System.out.println("Menu deleted.");
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }
    
    /**
     * Lists every menu on the server and deletes each one whose description is
     * "TagMenuApplication", which includes any menu made by another run of this tool. An
     * EException stops the loop and leaves the remaining menus in place.
     */
    private static void deleteMenus() throws EException {
        TagMenu[] tagMenus = TagMenu.list(mEngineConnection);
        
        for (int i = 0; i < tagMenus.length; i++) {
            if (tagMenus[i].getDescription().equals("TagMenuApplication")) {
                tagMenus[i].delete(mEngineConnection);
            }
        }
    }
    
    //===========================================================================
    // Main entry point
    //===========================================================================

    /**
     * Program entry point.
     */
    public static void main(String[] args) {
        // Only the first argument is checked here; a "--help" in a later position reaches
        // parseArgs and is reported as an unknown option.
        if (args.length > 0 && args[0].equals("--help")) {
            usage();
            System.exit(0);
        }
        
        Config cfg = parseArgs(args);
        // A null Config means parseArgs has already printed the error, so the process exits with
        // status 1 without connecting.
        if (cfg == null)
            System.exit(1);
        
        int ret = run(cfg);
        System.exit(ret);
    }
}
