/*
 * Parses the command-line arguments once, in the constructor, and answers queries about them: an
 * optional help flag, an optional test resource directory, an optional test class to run, and at
 * most one file argument. Unrecognized options, or an option missing its value, make the
 * constructor throw ParseException.
 */
package com.sellenia.sitesurvey.ui;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class SurveyCommandLine {
    private static final String HELP_OPTION = "help";
    private static final String RUN_TEST_CLASS_OPTION = "r";
    private static final String RESOURCE_DIR_OPTION = "resource-dir";

    private Options options = new Options();
    private CommandLine commandLine;

    public SurveyCommandLine(String[] args) throws ParseException {
        super();
        options.addOption(HELP_OPTION, false, "print this message");
        options.addOption(createTestResourcePathOption());
        options.addOption(createRunTestClassOption());
        CommandLineParser parser = new DefaultParser();
        commandLine = parser.parse(options, args);
    }

    private Option createTestResourcePathOption() {
        // Long form only, since the short name is null, so it is given as --resource-dir followed
        // by a directory.
        Option option = new Option(null, RESOURCE_DIR_OPTION, true,
                "test plugin resource directory");
        option.setArgName("dir");
        return option;
    }

    private Option createRunTestClassOption() {
        // Usable as -r or --run-testclass, each taking a class name.
        Option option = new Option(RUN_TEST_CLASS_OPTION, "run-testclass", true,
                "test class that is automatically executed by ESS");
        option.setArgName("class_name");
        return option;
    }

    public boolean needsHelp() {
        // More than one positional argument also triggers help: with args a.esx b.esx the list has
        // size 2.
        return commandLine.hasOption(HELP_OPTION) || commandLine.getArgList().size() > 1;
    }

    public void printHelp() {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("ess [OPTION]... [FILE]", options);
    }

    public boolean hasFileArgument() {
        // Exactly one positional argument counts as a file, so zero or two or more give false and
        // getFileArgument returns null.
        return commandLine.getArgList().size() == 1;
    }

    public String getFileArgument() {
        if (!hasFileArgument()) {
            return null;
        }
        return commandLine.getArgList().get(0).toString();
    }

    public boolean hasRunTestClassOption() {
        return commandLine.hasOption(RUN_TEST_CLASS_OPTION);
    }

    public String getTestClassOption() {
        // Null when the option was not given.
        return commandLine.getOptionValue(RUN_TEST_CLASS_OPTION);
    }

    public boolean hasResourceDirOption() {
        return commandLine.hasOption(RESOURCE_DIR_OPTION);
    }

    public String getResourceDirOption() {
        return commandLine.getOptionValue(RESOURCE_DIR_OPTION);
    }
}
