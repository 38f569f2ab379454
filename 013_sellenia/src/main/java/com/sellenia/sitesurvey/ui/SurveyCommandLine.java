package com.sellenia.sitesurvey.ui;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.Parser;
import org.apache.commons.cli.PosixParser;

/**
 * Parses the program's arguments with Apache Commons CLI into a help flag, an optional resource
 * directory, an optional test class to run, and at most one positional file argument. The parse
 * happens once, in the constructor. The query methods only read the resulting CommandLine, and an
 * invalid argument list makes the constructor throw ParseException.
 */
public class SurveyCommandLine {

    private static final String HELP_OPTION = "help";
    private static final String RUN_TEST_CLASS_OPTION = "r";
    private static final String RESOURCE_DIR_OPTION = "resource-dir";

    private Options options;
    private CommandLine commandLine;

    public SurveyCommandLine(String[] args) throws ParseException {
        options = new Options();
        options.addOption(HELP_OPTION, false,
                          "print this message");
        options.addOption(createTestResourcePathOption());
        options.addOption(createRunTestClassOption());

        // Parsing happens here. An unknown option, or an option missing its required value, throws
        // ParseException out of the constructor.
        commandLine = ((Parser) new PosixParser()).parse(options, args);
    }

    private Option createTestResourcePathOption() {
        // The null short name means this option can only be given in its long form, resource-dir.
        Option option = new Option(null,
                                   RESOURCE_DIR_OPTION,
                                   true,
                                   "test plugin resource directory");
        option.setArgName("dir");
        return option;
    }

    private Option createRunTestClassOption() {
        Option option = new Option(RUN_TEST_CLASS_OPTION,
                                   "run-testclass",
                                   true,
                                   "test class that is automatically executed by ESS");
        option.setArgName("class_name");
        return option;
    }

    public boolean needsHelp() {
        // Help is also requested when more than one positional argument is given. For example, "a
        // b" gives help, "a" does not, and no arguments gives neither help nor a file.
        return commandLine.hasOption(HELP_OPTION) || commandLine.getArgList().size() > 1;
    }

    public void printHelp() {
        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.printHelp("ess [OPTION]... [FILE]", options);
    }

    public boolean hasFileArgument() {
        // True only for exactly one positional argument. Zero arguments, or two or more, give
        // false.
        return commandLine.getArgList().size() == 1;
    }

    public String getFileArgument() {
        if (!hasFileArgument()) {
            // Returns null whenever hasFileArgument is false, including when there are several
            // positional arguments.
            return null;
        }
        return commandLine.getArgList().get(0).toString();
    }

    public boolean hasRunTestClassOption() {
        return commandLine.hasOption(RUN_TEST_CLASS_OPTION);
    }

    public String getTestClassOption() {
        // Returns null when the option was not given.
        return commandLine.getOptionValue(RUN_TEST_CLASS_OPTION);
    }

    public boolean hasResourceDirOption() {
        return commandLine.hasOption(RESOURCE_DIR_OPTION);
    }

    public String getResourceDirOption() {
        // Returns null when the option was not given.
        return commandLine.getOptionValue(RESOURCE_DIR_OPTION);
    }
}
