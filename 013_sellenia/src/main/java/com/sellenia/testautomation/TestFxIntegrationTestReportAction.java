/*
 * Serves as the JUnit rule of the test classes: each finished test adds one table row to
 * reporttemplate.html in WORKING_DIR, linking a .log file named after the class. On failure it
 * also logs the error, saves a full-screen PNG, links it in the row, stops the ODA services and
 * ends the JVM with status 1, so nothing later in the run executes.
 */
package com.sellenia.testautomation;

import com.sellenia.sitesurvey.ui.cad.oda.ODAServices;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

/**
 * This class handle what has to be done after a failing or succeeding test
 * If test failed, takes a screenshot, attaches reference to failing log file and screenshot to html file, stops ODA server and exits
 * If test succeeded, attaches log to html
 */
public class TestFxIntegrationTestReportAction extends TestWatcher {

    /**
     * All report output goes to this fixed directory, which must already hold the template file.
     */
    public static final String WORKING_DIR = "C:\\Jenkins\\report_temp\\";
    private static final Logger LOGGER = Logger.getLogger(TestFxIntegrationTestReportAction.class);

    @Override
    protected void failed(Throwable e, Description description) {
        try{
            LOGGER.error("Test failed:", e);
            // The capture rectangle starts at the origin with the default screen size, so the
            // image shows the screen at the moment of failure.
            BufferedImage bufferedImage = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
            ImageIO.write(bufferedImage, "png", new File(WORKING_DIR + description.getTestClass().getSimpleName() + ".png"));
            addTest(description.getTestClass().getSimpleName(), false);
        } catch (Exception ex) {
            LOGGER.error("Error while appending failed test with screenshot to report template");
        }
        // This runs even when the screenshot or report steps fail, since their errors are caught
        // above; exit status 1 marks the run as failed.
        ODAServices.INSTANCE.stop();
        System.exit(1);
    }

    @Override
    protected void succeeded(Description description){
        addTest(description.getTestClass().getSimpleName(), true);
    }

    private static void addTest(String testName, boolean passed) {
        String status;
        String color;
        if (passed){
            status = "Passed";
            color = "green";
        }
        else{
            status = "Failed";
            color = "red";
        }
        // The row cells, in order, are the class name, the log link, the screenshot link or an
        // empty cell, and the status on a green or red background.
        appendToHtmlFile("<tr>\n<td>" + testName + "</td>\n");
        appendToHtmlFile("<td><a href=\"" + testName + ".log\">log</a></td>\n");
        if (passed) {
            appendToHtmlFile("<td></td>\n");
        }
        else {
            appendToHtmlFile("<td><a href=\"" + testName + ".png\">screenshot</a></td>\n");
        }
        appendToHtmlFile("<td bgcolor=\"" + color + "\">" + status + "</td>\n</tr>\n");
    }

    private static void appendToHtmlFile(String content){
        try {
            // APPEND without CREATE makes the write fail if the template is missing; the error is
            // only logged, so the test result is unaffected.
            Files.write(Paths.get(WORKING_DIR + "reporttemplate.html"), content.getBytes(), StandardOpenOption.APPEND);
        } catch (Exception e) {
            LOGGER.error("Error writing to report template file");
        }
    }
}
