/*
 * Launches an external GPS gateway program on Windows and exposes its position data through a
 * wrapped socket GPS device that reads a local TCP port. start() works through these steps in
 * order. It finds the install folder from the registry and checks for the registrar executable. If
 * no file in the gateway's output folder is a TCP-server configuration, it writes the bundled one
 * there. It launches the gateway unless a matching process is running or an earlier launch is
 * still being drained. It then runs the registrar with the email and license key, and finally
 * points the socket device at localhost on the port read from the configuration. A single-thread
 * executor drains the launched process's output, and each launch adds a hook that shutdown() later
 * runs to close the gateway window.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.client.gps.GpsDevice;
import com.sellenia.client.gps.GpsReceiver;
import com.sellenia.client.gps.GpsStatus;
import com.sellenia.client.gps.SocketGpsDevice;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.windows.Kernel32;
import com.sellenia.windows.User32;
import com.sellenia.windows.WindowsProcess;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jnacontrib.win32.Registry;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class SocketBasedGpsGateDevice implements GpsDevice {

    public static final String TCP_SERVER_CONFIGURATION_FILE_NAME = "com.franson.tcpserver.chain.2.ggxml";
    private static final Logger LOGGER = Logger.getLogger(SocketBasedGpsGateDevice.class);
    
    /**
     * Resolved once when the class loads; the system property "gps_gate_registrar_path" overrides
     * the default location next to the running executable.
     */
    private static final File GPS_GATE_REGISTRAR_PATH;
    
    static {
        GPS_GATE_REGISTRAR_PATH = new File(System.getProperty("gps_gate_registrar_path", getDefaultRegistrarPath()));
    }

    /**
     * With a null module handle, GetModuleFileNameA gives the path of the current process's
     * executable, so "C:\App\app.exe" becomes "C:\App\GpsGateRegistration.exe"; when the call
     * returns 0 the bare file name is used, which is resolved against the working directory.
     */
    private static String getDefaultRegistrarPath() {
        byte[] buffer = new byte[1024];
        if (0 != Kernel32.GetModuleFileNameA(null, buffer, buffer.length)) {
            String path = Native.toString(buffer);
            int basePathEnd = path.lastIndexOf('\\');
            return path.substring(0, basePathEnd) + "\\GpsGateRegistration.exe";
        }
        
        return "GpsGateRegistration.exe";
    }

    /**
     * One entry is added per successful startGpsGate and the list is never cleared, so several
     * launches leave several hooks for shutdown() to run.
     */
    private final List<Runnable> shutdownHooks = new ArrayList<Runnable>();
    private final SocketGpsDevice socketGpsDevice = new SocketGpsDevice();
    /**
     * A single thread means drain tasks for successive launches run one after another, never in
     * parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("GpsGateRunnerThread"));

    /**
     * Null until the first launch; start() uses isDone() on it so that a second gateway is not
     * launched while the previous one's output is still being drained.
     */
    private Future<?> currentGpsGateTask;
    
    @Override
    public void stop() {
        socketGpsDevice.stop();
    }

    @Override
    public GpsStatus start(String email, String licenseKey) {
        // A failed registry lookup and a missing gateway executable both map to NOT_INSTALLED; a
        // missing registrar maps to REGISTER_FAILED.
        try {
            if (!getGpsGateExePath().exists()) {
                return GpsStatus.NOT_INSTALLED;
            }
        }
        catch (UnsupportedEncodingException e) {
            return GpsStatus.NOT_INSTALLED;
        }
        if (!GPS_GATE_REGISTRAR_PATH.exists()) {
            return GpsStatus.REGISTER_FAILED;
        }
        // The configuration is written only when the scan finds no TCP-server file; any I/O or
        // lookup failure while copying is reported as NOT_INSTALLED.
        if (!isTcpServerConfigured()) {
            try {
                copyConfiguration();
            }
            catch (UnsupportedEncodingException e) {
                return GpsStatus.NOT_INSTALLED;
            }
            catch (FileNotFoundException e) {
                return GpsStatus.NOT_INSTALLED;
            }
            catch (IOException e) {
                return GpsStatus.NOT_INSTALLED;
            }
            
        }
        // Both conditions must hold: no process name matches the gateway and no drain task is
        // pending.
        if (!isGpsGateRunning() && (currentGpsGateTask == null || currentGpsGateTask.isDone())) {
            if (!startGpsGate()) {
                return GpsStatus.OPEN_FAILED;
            }
        }
        
        // Registration runs on every start, even when the gateway was already running.
        if (!registerLicense(email, licenseKey)) {
            return GpsStatus.REGISTER_FAILED;
        }
        
        // getTcpServerPort returns 0 when no configuration matches or parsing fails, and that port
        // is passed on unchanged.
        socketGpsDevice.setEndpoint("127.0.0.1", getTcpServerPort());
        
        return socketGpsDevice.start(email, licenseKey);
    }

    private void copyConfiguration() throws UnsupportedEncodingException, FileNotFoundException, IOException {
        File configurationDirectory = getGpsGateOutputConfigurationDirectory();
        // Writes the bundled chain under its fixed file name, replacing any file of that name in
        // the output folder.
        FileOutputStream output = new FileOutputStream(new File(configurationDirectory, 
                TCP_SERVER_CONFIGURATION_FILE_NAME));
        InputStream input = getTcpServerConfigurationAsStream();
        IOUtils.copy(input, output);
        input.close();
        output.close();
    }

    private File getGpsGateExePath() throws UnsupportedEncodingException {
        return new File(getGpsGateInstallationPath(), "GpsGateXP.exe");
    }

    /**
     * The resource is looked up relative to this class's package and is null if it is absent.
     */
    public static InputStream getTcpServerConfigurationAsStream() {
        return SocketBasedGpsGateDevice.class.getResourceAsStream(TCP_SERVER_CONFIGURATION_FILE_NAME);
    }

    /**
     * Parses every file in the output folder as XML and returns the port of the first TCP-server
     * configuration found; listFiles has no defined order, and any parse or lookup exception
     * yields 0.
     */
    private int getTcpServerPort() {
        try {
            for (File each : getGpsGateOutputConfigurationDirectory().listFiles()) {
                Document document = new Builder().build(each);
                if (GpsGateXmlUtil.isTcpServerConfiguration(document)) {
                    return GpsGateXmlUtil.getServerPort(document);
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            return 0;
        }
        catch (ValidityException e) {
            return 0;
        }
        catch (ParsingException e) {
            return 0;
        }
        catch (IOException e) {
            return 0;
        }
        return 0;
    }

    private File getGpsGateOutputConfigurationDirectory() throws UnsupportedEncodingException {
        return new File(getGpsGateInstallationPath(), "Instances\\Default\\ActiveOutput");
    }

    /**
     * Reads the "InstallPath2" string value from the 32-bit view of HKEY_LOCAL_MACHINE; every path
     * this class derives starts from this value.
     */
    private File getGpsGateInstallationPath() throws UnsupportedEncodingException {
        return new File(Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, 
                "SOFTWARE\\Wow6432Node\\Franson\\GpsGate", "InstallPath2"));
    }

    /**
     * Uses the same scan as getTcpServerPort; every failure is logged at debug level and treated
     * as "not configured".
     */
    private boolean isTcpServerConfigured() {
        try {
            for (File each : getGpsGateOutputConfigurationDirectory().listFiles()) {
                if (GpsGateXmlUtil.isTcpServerConfiguration(new Builder().build(each))) {
                    return true;
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            LOGGER.debug("error while getting GpsGate installation path", e);
        }
        catch (ValidityException e) {
            LOGGER.debug("error while getting GpsGate installation path", e);
        }
        catch (ParsingException e) {
            LOGGER.debug("error while getting GpsGate installation path", e);
        }
        catch (IOException e) {
            LOGGER.debug("error while getting GpsGate installation path", e);
        }
        return false;
    }

    /**
     * Matches by case-insensitive substring, so any process whose name contains either fragment
     * counts as running.
     */
    private boolean isGpsGateRunning() {
        for (String each : WindowsProcess.listProcesses()) {
            String lowerCase = each.toLowerCase();
            if (lowerCase.contains("gpsgateservice") || lowerCase.contains("gpsgatexp")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes email and key as command-line arguments and logs only the first line of the merged
     * output; readLine blocks until that line or end of stream. The result is true when the exit
     * code is nonzero, and an I/O failure or interruption gives false.
     */
    private boolean registerLicense(String email, String licenseKey) {
        try {
            Process registrationProcess = createProcessBuilder(GPS_GATE_REGISTRAR_PATH, email, licenseKey)
                    .start();
            String output = new BufferedReader(new InputStreamReader(registrationProcess.getInputStream()))
                    .readLine();
            LOGGER.debug("registration output: (" + output + ")");
            return 0 != registrationProcess.waitFor();
        }
        catch (IOException e) {
            return false;
        }
        catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * The shutdown hook is registered right after the process starts, and the drain task is
     * submitted next; a child whose output pipe is not read can block once the pipe fills.
     */
    private boolean startGpsGate() {
        ProcessBuilder processBuilder;
        try {
            processBuilder = createProcessBuilder(getGpsGateExePath());
        }
        catch (UnsupportedEncodingException e1) {
            return false;
        }
        
        try {
            Process process = processBuilder.start();
            stopGpsGateDuringShutdown();
            
            currentGpsGateTask = executor.submit(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        InputStream processOutput = process.getInputStream();
                        int read = 0;
                        byte[] bytes = new byte[128];
                        
                        // Keep draining the output until the process has actually exited
                        while (true) {
                            while (-1 != (read = processOutput.read(bytes))) {
                                if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("read from GpsGate: " + new String(bytes, 0, read));
                                }
                            }
                            
                            if (hasExited(process)) {
                                return;
                            }
                        }

                    }
                    catch (IOException e) {
                        LOGGER.info("IOException while depleting GpsGate output", e);
                        ErrorReporter.INSTANCE.report(e);
                    }
                }

                // Process.exitValue throws IllegalThreadStateException while the process is still
                // running, which this turns into false.
                private boolean hasExited(Process process) {
                    try {
                        process.exitValue();
                        LOGGER.debug("GpsGate process has exited");
                        return true;
                    }
                    catch (IllegalThreadStateException e) {
                        LOGGER.debug("GpsGate process still around though reading output failed");
                        return false;
                    }
                }
            });
        }
        catch (IOException e) {
            return false;
        }
        return true;
    }

    private void stopGpsGateDuringShutdown() {
        shutdownHooks.add(new Runnable() {
            @Override
            public void run() {
                shutdownGpsGate();
            }
        });
    }

    @Override
    public void addReceiver(GpsReceiver receiver) {
        socketGpsDevice.addReceiver(receiver);
    }
    
    /**
     * Builds the command from the absolute executable path followed by the arguments, merges
     * stderr into stdout so that a single stream carries both, and runs the program from the
     * executable's own folder.
     */
    private ProcessBuilder createProcessBuilder(File path, String... arguments) {
        List<String> commands = new ArrayList<String>();
        commands.add(path.getAbsolutePath());
        for (String each : arguments) {
            commands.add(each);
        }
        ProcessBuilder processBuilder = new ProcessBuilder(commands);
        processBuilder.redirectErrorStream(true);
        File workingDirectory = new File(path.getAbsolutePath()).getParentFile();
        processBuilder.directory(workingDirectory);
        return processBuilder;
    }

    /**
     * Finds a top-level window by its exact title and sends it a command message; nothing happens
     * when no such window exists. It is static so that main can call it without an instance.
     */
    private static void shutdownGpsGate() {
        LOGGER.debug("finding window");
        Pointer window = User32.INSTANCE.FindWindowW(null, new WString("Franson GpsGate"));
        LOGGER.debug("window: " + window);
        if (window != null) {
            NativeLong result = User32.INSTANCE.SendMessageW(window, 0x0111, 200, new NativeLong(0));
            LOGGER.debug("sendmessage result: " + result);
        }
    }

    /**
     * Standalone entry point that only closes a running gateway window.
     */
    public static void main(String[] args) {
        shutdownGpsGate();
    }
    
    /**
     * Runs the hooks in the order they were added; it does not stop the socket device, which
     * stop() handles.
     */
    @Override
    public void shutdown() {
        for (Runnable each : shutdownHooks) {
            each.run();
        }
    }
}
