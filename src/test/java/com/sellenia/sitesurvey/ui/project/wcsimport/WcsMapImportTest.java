/*
 * Runs the WCS map import against a local HTTPS server loaded from a CSV, with the program's
 * services built as the application builds them. Two test views play the user: they type the login
 * and pick floors. setUp writes two blank PNG floor images and the CSV, starts the server with a
 * PKCS12 key store, and points the JVM trust store and the program's folders into the temporary
 * folder. It then builds the map, floor and WCS data services and starts an ImportController on
 * the Login and Listing views. The views record what the controller shows in blocking queues,
 * which the tests poll with timeouts rather than checking at once. tearDown restores every system
 * property setUp changed.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.DefaultCommandHistory;
import com.sellenia.accesspoint.DefaultMapService;
import com.sellenia.accesspoint.FloorService;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.NoOpAnalyticsService;
import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.DefaultProjectService;
import com.sellenia.sitesurvey.project.DefaultProjectServiceHelper;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;
import com.sellenia.sitesurvey.project.wcs.DefaultCiscoWcsDataService;
import com.sellenia.sitesurvey.project.wcsimport.QueueingAsyncScraper;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.standin.WcsServerStandIn;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.wifi.physics.LengthUnit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Cisco WCS map import as CiscoWcsMapImportAction joins it (ImportController, QueueingAsyncScraper and
 * the background executor; the application's map, floor and WCS data services) against the WCS server
 * stand-in on this machine; the views are the user: they type the login and pick floors.
 */
public class WcsMapImportTest {

    /**
     * Column names of the CSV the server loads; each data row is one radio, so an access point
     * with two radios takes two rows.
     */
    private static final String HEADER = "Siteid,SiteName,Buildingid,BuildingName,Floorid,FloorName,FloorLength,"
            + "FloorWidth,FloorHeight,Unused,FloorImage,Level,APid,APname,Macaddress,Unit,Xcoord,Ycoord,Zcoord,"
            + "RadioId,Interface,Antenna,Azimuth,Elevation,TxPowerDbm";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The value each property had before setUp changed it, or null if it was unset, so tearDown
     * can restore or clear it.
     */
    private final java.util.Map<String, String> savedProperties = new HashMap<>();
    private WcsServerStandIn server;
    private SiteSurveyDomain domain;
    private DefaultProjectService project;
    private DefaultCiscoWcsDataService wcsData;
    private final Login login = new Login();
    private final Listing listing = new Listing();

    @Before
    public void setUp() throws Exception {
        File data = temp.newFolder("wcs");
        // Each image's size matches the floor that names it: first.png is 200 by 100, like First's
        // width 200 and length 100; ground.png is 80 by 60, like Ground's 80 and 60.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(data, "first.png"));
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", new File(data, "ground.png"));
        Path csv = data.toPath().resolve("floors.csv");
        // Three floors: Ground and First in building Main, and a Ground in Annex with the same
        // name. First holds ap2 with two radios and ap3 with one.
        Files.write(csv, List.of(HEADER,
                "1,Campus,11,Main,21,Ground,60,80,10,-,maps/ground.png,1,ap1,Lobby,00:11:22:33:44:01,FEET,10,20,8,r1,802.11a,Internal,0,0,17",
                "1,Campus,11,Main,22,First,100,200,10,-,maps/first.png,2,ap2,Office,00:11:22:33:44:02,FEET,50,40,8,r2,802.11b/g,Internal,0,0,20",
                "1,Campus,11,Main,22,First,100,200,10,-,maps/first.png,2,ap2,Office,00:11:22:33:44:02,FEET,50,40,8,r3,802.11a,Internal,0,0,17",
                "1,Campus,11,Main,22,First,100,200,10,-,maps/first.png,2,ap3,Kitchen,00:11:22:33:44:03,FEET,150,60,8,r4,802.11a,Internal,0,0,17",
                "1,Campus,12,Annex,23,Ground,60,80,10,-,maps/ground.png,1,ap4,Store,00:11:22:33:44:04,FEET,10,10,8,r5,802.11a,Internal,0,0,17"),
                StandardCharsets.UTF_8);
        Path keyStore = temp.getRoot().toPath().resolve("wcs.p12");
        // The server accepts user admin with password secret; it is given the key store path that
        // the trust store settings below also use.
        server = new WcsServerStandIn(0, "admin", "secret", keyStore);
        server.load(csv);
        server.start();
        // the program trusts the server's certificate through the JVM's trust store settings
        setProperty("javax.net.ssl.trustStore", keyStore.toString());
        setProperty("javax.net.ssl.trustStorePassword", WcsServerStandIn.KEY_STORE_PASSWORD);
        setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the project's data and working folders stay in the temporary folder
        setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, temp.newFolder("data").getPath());
        setProperty("java.io.tmpdir", temp.newFolder("tmp").getPath());
        setProperty("com.sellenia.conf.dir",
                new File(getClass().getResource("/conf/wallTypes.xml").toURI()).getParent());

        domain = new DefaultSiteSurveyDomain();
        project = DefaultProjectServiceHelper.createIndependent(domain);
        project.newProject(Optional.empty());
        // as SiteSurveyApplication builds the services CiscoWcsMapImportAction gets, and as the action
        // builds the controller
        ActiveMapSelection selection = new ActiveMapSelection();
        LengthUnitSetting lengthUnit = new LengthUnitSetting(LengthUnit.METERS);
        DefaultCommandHistory history = new DefaultCommandHistory();
        DefaultMapService maps = new DefaultMapService(domain.getMapRepository(), WallService.forDomain(domain, selection),
                selection, new DefaultImageManager(), null, project, new DefaultTaskService(),
                SiteSurveyApplication.addMapExecutor, history, lengthUnit, new NoOpAnalyticsService());
        // Kept in a field because the first test reads the imported access points from it.
        wcsData = new DefaultCiscoWcsDataService(domain.getMapRepository());
        // One executor serves both the scraper and the controller.
        BackgroundExecutor backgroundExecutor = new BackgroundExecutor();
        // start must come before any press: the views only get the listeners they call through
        // onLogin and onImport.
        new ImportController(login, listing, maps, new FloorService(domain, selection, lengthUnit),
                new QueueingAsyncScraper(backgroundExecutor), backgroundExecutor, history, wcsData,
                new NoOpAnalyticsService()).start();
        // The server's port is read back after start and joined to the host the login view
        // reports; each test sets the password.
        login.host = "localhost:" + server.getPort();
        login.user = "admin";
    }

    private void setProperty(String name, String value) {
        // Each name is set once in setUp, so the value kept is the one from before the test.
        savedProperties.put(name, System.getProperty(name));
        System.setProperty(name, value);
    }

    @After
    public void tearDown() {
        project.close();
        server.stop();
        savedProperties.forEach((name, value) -> {
            if (value == null) {
                System.clearProperty(name);
            } else {
                System.setProperty(name, value);
            }
        });
    }

    @Test
    public void floorPickedFromTheServersListBecomesAMapOfItsBuildingWithItsAccessPoints() throws Exception {
        login.password = "secret";
        // Calls the controller's login listener on the test thread, as a button press would.
        login.pressLogin();

        // The first listing event must be the floor list; on a timeout next fails with the
        // statuses the login view got.
        assertEquals("floor list shown", listing.next());
        // Compared as sets, so the order the floors arrive in doesn't matter; the two Ground
        // floors count separately because their buildings differ.
        assertEquals(new TreeSet<>(List.of("Campus/Annex/Ground", "Campus/Main/First", "Campus/Main/Ground")),
                new TreeSet<>(listing.floors.stream().map(f -> f.site.name + "/" + f.building.name + "/" + f.name)
                        .collect(Collectors.toList())));

        // Only Main's First is picked, one floor.
        listing.select("First");
        listing.pressImport();

        assertEquals("dialog closed", listing.next());
        Map map = domain.getMapRepository().listAll().iterator().next();
        // Exactly one map, so nothing from the unpicked floors was added.
        assertEquals(1, domain.getMapRepository().listAll().size());
        assertEquals("First", map.getName());
        // The width in pixels of first.png.
        assertEquals(200, map.getWidth());
        // the floor is 200 feet wide: 200 pixels
        assertEquals(0.3048, map.getScale().fromPixelsToMeter(1).toMetres(), 1e-9);
        Building main = domain.getBuildingRepository().listAll().stream()
                .filter(b -> b.getName().equals("Main")).findFirst().orElse(null);
        assertNotNull("the building takes the WCS building's name", main);
        // The imported map sits at floor index 0 of that building.
        assertEquals(map, main.getFloor(0).getMap());
        // Only the picked floor's access points are imported, each once: ap2's two radio rows give
        // a single Office, and Lobby and Store on the Ground floors are absent.
        assertEquals(List.of("Kitchen", "Office"), wcsData.getAccessPoints().stream().map(WcsAccessPoint::getName)
                .sorted().collect(Collectors.toList()));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheProgramsMessage() throws Exception {
        login.password = "wrong";
        login.pressLogin();

        // Waits up to a minute for the first non-empty status, which must be the program's
        // authentication warning.
        assertEquals(Messages.getString("ImportController.AuthenticationFailureWarning"),
                login.statuses.poll(60, TimeUnit.SECONDS));
        // No floor list was shown or closed, and no map was added.
        assertTrue(listing.events.isEmpty());
        assertTrue(domain.getMapRepository().listAll().isEmpty());
    }

    /** The login dialog: what the user typed, and the status texts the controller shows. */
    private static class Login implements LoginView {
        /**
         * Plain fields the controller reads through the getters; the tests set them before
         * pressing Login.
         */
        String host;
        String user;
        String password;
        /**
         * Set by onLogin once the controller starts; pressLogin needs it.
         */
        UpdateListener loginPressed;
        /**
         * An unbounded queue, so setStatusText never blocks the thread that calls it.
         */
        final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();

        void pressLogin() {
            loginPressed.stateUpdated();
        }

        @Override public void show() { }
        @Override public void onCancel(UpdateListener listener) { }
        @Override public void onLogin(UpdateListener listener) { loginPressed = listener; }
        @Override public void onInterrupt(UpdateListener listener) { }
        @Override public void showProgress(String text) { }
        @Override public void hideProgress() { }
        @Override public String getHost() { return host; }
        @Override public String getUserName() { return user; }
        @Override public String getPassword() { return password; }
        @Override public void disposeDialog() { }

        @Override
        public void setStatusText(String text) {
            // Empty texts are dropped, so clearing the status never shows up as a message for the
            // tests to poll.
            if (!text.isEmpty()) {
                statuses.add(text);
            }
        }
    }

    /** The floor list dialog: the floors shown, the user's pick, and whether it was shown or closed. */
    private class Listing implements ListingView {
        /**
         * Every floor passed to setFloors, added up across calls.
         */
        final List<ScrapedFloor> floors = new ArrayList<>();
        /**
         * Returned as it stands by getSelectedFloors.
         */
        final List<ScrapedFloor> selected = new ArrayList<>();
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        UpdateListener importPressed;

        /**
         * Matches both the name and building Main, so Annex's Ground is never picked; for First
         * this adds one floor.
         */
        void select(String floorName) {
            floors.stream().filter(f -> f.name.equals(floorName) && f.building.name.equals("Main"))
                    .forEach(selected::add);
        }

        void pressImport() {
            importPressed.stateUpdated();
        }

        String next() throws InterruptedException {
            // Waits up to 30 seconds; on a timeout the failure message carries the login statuses,
            // which show why the import stopped.
            String event = events.poll(30, TimeUnit.SECONDS);
            assertNotNull("the import did not go on; login view shows " + login.statuses, event);
            return event;
        }

        @Override public void show() { events.add("floor list shown"); }
        @Override public void disposeDialog() { events.add("dialog closed"); }
        @Override public void onInterrupt(UpdateListener listener) { }
        @Override public void onImport(UpdateListener listener) { importPressed = listener; }
        @Override public void showProgress(String message) { }
        @Override public void hideProgress() { }
        /**
         * Only the floors are kept; their statuses are ignored.
         */
        @Override public void setFloors(java.util.Map<ScrapedFloor, ImportStatus> floorMap) { floors.addAll(floorMap.keySet()); }
        @Override public List<ScrapedFloor> getSelectedFloors() { return selected; }
        @Override public void setDownloadStatuses(java.util.Map<ScrapedFloor, ImportStatus> statuses) { }
        @Override public void disableImportButton(boolean disable) { }
        @Override public void createDialog(WindowContext parentContext) { }
        @Override public void clear() { }
    }
}
