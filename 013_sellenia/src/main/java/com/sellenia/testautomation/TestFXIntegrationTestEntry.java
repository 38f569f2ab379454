package com.sellenia.testautomation;

import org.junit.runner.JUnitCore;

/**
 * This class is used to start a specific test class,
 * named by the "testfxclass" system property.
 */
public class TestFXIntegrationTestEntry {

    /**
     * Filled in main before any test runs. Each test's setup passes it to the launched
     * application.
     */
    public static String[] cmdLineArgs;

    public static void main(final String[] args)
    {
        cmdLineArgs = new String[args.length];
        for (int i = 0; i < args.length; i++){
            cmdLineArgs[i] = args[i];
        }

        try {
            // The testfxclass property is required. An unknown class name only prints a stack
            // trace.
            JUnitCore.runClasses(Class.forName(System.getProperty("testfxclass")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
