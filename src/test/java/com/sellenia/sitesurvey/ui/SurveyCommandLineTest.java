/*
 * Checks how SurveyCommandLine reads its arguments: --help and a second file argument both ask for
 * help, options and a single file argument are read back through getters, and an unknown option
 * makes the constructor throw ParseException. The help test also captures what printHelp writes to
 * standard output.
 */
package com.sellenia.sitesurvey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.cli.ParseException;
import org.junit.Test;

public class SurveyCommandLineTest {

    @Test
    public void helpPrintsTheUsage() throws Exception {
        SurveyCommandLine commandLine = new SurveyCommandLine(new String[] {"--help"});
        assertTrue(commandLine.needsHelp());
        // printHelp writes to System.out, so the stream is swapped for a UTF-8 buffer here and
        // restored in the finally block, which leaves later tests printing normally even if
        // printHelp throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            commandLine.printHelp();
        } finally {
            System.setOut(out);
        }
        String usage = printed.toString("UTF-8");
        // Each assertion passes the whole captured text as its message, so a failure shows the
        // usage exactly as it was printed.
        assertTrue(usage, usage.startsWith("usage: ess [OPTION]... [FILE]"));
        assertTrue(usage, usage.contains("--resource-dir <dir>"));
        assertTrue(usage, usage.contains("-r,--run-testclass <class_name>"));
    }

    @Test
    public void optionsAndTheFileArgumentAreRead() throws Exception {
        SurveyCommandLine commandLine = new SurveyCommandLine(
                new String[] {"-r", "org.example.Check", "--resource-dir", "/tmp/res", "plan.esx"});
        assertFalse(commandLine.needsHelp());
        assertEquals("org.example.Check", commandLine.getTestClassOption());
        assertEquals("/tmp/res", commandLine.getResourceDirOption());
        assertEquals("plan.esx", commandLine.getFileArgument());
    }

    @Test
    public void twoFilesAskForHelp() throws Exception {
        // Two file arguments are more than the one the command line accepts, so the result is a
        // help request with no file argument rather than a parse error.
        SurveyCommandLine commandLine = new SurveyCommandLine(new String[] {"a.esx", "b.esx"});
        assertTrue(commandLine.needsHelp());
        assertFalse(commandLine.hasFileArgument());
    }

    /**
     * The constructor parses at once, so building the object is enough to raise the exception.
     */
    @Test(expected = ParseException.class)
    public void unknownOptionIsAnError() throws Exception {
        new SurveyCommandLine(new String[] {"--unknown"});
    }
}
