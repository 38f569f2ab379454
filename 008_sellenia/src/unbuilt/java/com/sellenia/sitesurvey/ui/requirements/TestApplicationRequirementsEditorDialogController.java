/*
 * Builds a modeless dialog that lists application traffic profiles read from applications.xml and
 * lets the user type an instance count for each. Every table change rebuilds a TrafficProfile from
 * the counts above zero, hands it to the visualization updater and forces a heatmap refresh, so
 * coverage follows the edited counts. The inner reader parses the XML into ApplicationProfile
 * objects once, in the constructor. The table model owns the profile list and the per-application
 * count map, which the listener reads directly. getAction returns an action that opens the dialog.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.ui.util.WindowUtilities;
import com.sellenia.visualization.capacity.IEEE80211eAccessCategory;
import com.sellenia.visualization.capacity.TrafficProfile;
import com.sellenia.visualization.capacity.TrafficProfile.ApplicationProfile;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.xml.sax.SAXException;

public class TestApplicationRequirementsEditorDialogController
{
    /**
     * Located through ConfigurationHelper, so where it is read from depends on that helper, not on
     * this class.
     */
    private static final String APPLICATIONS_FILE = "applications.xml";

    private final JDialog dialog;
    private final Action action;
    private JTable applicationConfigurationTable;
	private TrafficProfileTableModel tableModel;

	private VisualizationUpdater updater;

    /**
     * Reads the profiles and builds the dialog during construction; nothing is shown until show is
     * called.
     */
    public TestApplicationRequirementsEditorDialogController(Frame owner, CommandExecutor commandExecutor,
        WlanAdapterService wlanAdapterService, SiteSurveyDomainNoiseType domainNoiseType,
        final VisualizationUpdater updater , final HeatmapSystem heatmapSystem)
    {
  this.updater = updater;
        dialog = new JDialog(owner, "Applications", Dialog.ModalityType.MODELESS);
        // Stays empty if the applications file cannot be found or read, so the table then opens
        // with no rows.
        List<ApplicationProfile> applications = Collections.emptyList();
        try {
        ApplicationProfileReader reader = new ApplicationProfileReader(getApplicationsFileAsStream());
        // If parsing failed, the reader's list is null, and that case is handled the same way as a
        // missing file.
        if (reader.getApplications() != null)
            applications = reader.getApplications();
  } catch (FileNotFoundException e)
  {
  }

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        tableModel = new TrafficProfileTableModel(applications);
        applicationConfigurationTable = new JTable(tableModel);
        mainPanel.add(new JScrollPane(applicationConfigurationTable), BorderLayout.CENTER);

        dialog.getContentPane().add(mainPanel);
        action = createAction();

  // Added once the model exists, so every change event from the model, including each committed
  // count edit, triggers a recalculation.
  tableModel.addTableModelListener(new TableModelListener() {
   @Override
   public void tableChanged(TableModelEvent e) {
    TrafficProfile tp = new TrafficProfile();
    for(Entry<ApplicationProfile, Integer> app:tableModel.applicationInstanceCountMap.entrySet()) {
     // Missing or non-positive counts are skipped. With counts 3 and 0 for two applications, only
     // the first enters the profile, with 3 instances.
     if(app.getValue()==null || app.getValue()<=0)
      continue;
     tp.addApplication(app.getValue(), app.getKey());
    }
    // The profile is initialized only after all applications are added, then set on the updater,
    // and refreshUnconditionally redraws the heatmap with it.
    tp.initialize();
    updater.setTrafficProfile(tp);
    heatmapSystem.refreshUnconditionally();
   }
  });
    }

    /**
     * The caller receives the open stream; ApplicationProfileReader closes it after parsing.
     */
    private static InputStream getApplicationsFileAsStream() throws FileNotFoundException
    {
 return ConfigurationHelper.getConfigFileAsStream(APPLICATIONS_FILE);
    }

    public void show()
    {
        // pack sizes the dialog to fit the table before it is positioned and made visible.
        dialog.pack();
        WindowUtilities.positionWindow(dialog);
        dialog.setVisible(true);
    }

    public Action getAction()
    {
        return action;
    }

    private Action createAction()
    {
        return new AbstractAction("Applications...")
        {
            private static final long serialVersionUID = 0L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                TestApplicationRequirementsEditorDialogController.this.show();
            }
        };
    }

    /**
     * Five-column model over the profile list. Name, packet size, bit rate and access category
     * come from each profile and are read-only. The instance count is the only editable column and
     * is kept in a separate map, not in the profile.
     */
    private class TrafficProfileTableModel extends AbstractTableModel
    {
        private static final int NAME_COLUMN = 0;
        private static final int PACKET_SIZE_COLUMN = 1;
        private static final int BITRATE_COLUMN = 2;
        private static final int AC_COLUMN = 3;
        private static final int INTANCE_COUNT_COLUMN = 4;
        private static final int COLUMN_COUNT = 5;

        private List<ApplicationProfile> profiles;
  /**
   * Counts keyed by profile; a row with no entry displays 0 and is left out of the traffic
   * profile.
   */
  private Map<ApplicationProfile, Integer> applicationInstanceCountMap = new HashMap<ApplicationProfile, Integer>();

        public TrafficProfileTableModel(List<ApplicationProfile> profiles)
        {
            this.profiles = profiles;
        }

        @Override
        public int getRowCount()
        {
            return profiles.size();
        }

        @Override
        public int getColumnCount()
        {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            ApplicationProfile app = profiles.get(row);
            switch (col)
            {
            case NAME_COLUMN:
                return app.name;
            case PACKET_SIZE_COLUMN:
                int val = app.packetSizeBytes;
                return new Integer(val);
            case BITRATE_COLUMN:
                return new Double(app.bitRateMbps);
            case AC_COLUMN:
                return app.accessCategory.getDescription();
            case INTANCE_COUNT_COLUMN:
            {
    Integer instanceCount = applicationInstanceCountMap.get(app);
    if(instanceCount != null)
     return instanceCount;
    return 0;
            }
            default:
                break;
            }
            return null;
        }

        @Override
        public String getColumnName(int col)
        {
            switch (col)
            {
            case NAME_COLUMN:
                return "Name";
            case PACKET_SIZE_COLUMN:
                return "Packet size (bytes)";
            case BITRATE_COLUMN:
                return "Bitrate (Mbps)";
            case AC_COLUMN:
                return "Access category";
            case INTANCE_COUNT_COLUMN:
    return "Instance count";
            default:
                break;
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            switch(columnIndex)
            {
   case INTANCE_COUNT_COLUMN:
    return true;
   default:
    return false;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            switch(columnIndex)
            {
            case INTANCE_COUNT_COLUMN:
            {
                ApplicationProfile app = profiles.get(rowIndex);
                Integer instanceCount;
                try
                {
                    // The edited cell arrives as text. Input that is not a whole number, such as
                    // "abc" or "2.5", breaks out without storing anything or firing an event, so
                    // the old count stays. "-1" is stored, but the listener skips it.
                    instanceCount = Integer.parseInt((String)aValue);
                } catch (NumberFormatException e)
                {
                    break;
                }
    applicationInstanceCountMap.put(app, instanceCount);
    // This single-cell update event is what triggers the controller's listener to rebuild the
    // traffic profile.
    fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex, TableModelEvent.UPDATE));
            }
            default:
                break;
            }
        }
    }

    /**
     * Parses an ApplicationProfile list from an XML stream in its constructor and then closes the
     * stream if it is not null. On a configuration, SAX or I/O error the stack trace is printed
     * and getApplications returns null.
     */
    public class ApplicationProfileReader
    {
        private List<ApplicationProfile> applications;

        public ApplicationProfileReader(InputStream in)
        {
            try
            {
                applications = configure(in);
            } catch (ConfigurationException e)
            {
                e.printStackTrace();
            } catch (SAXException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (in != null)
                        in.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        public List<ApplicationProfile> getApplications()
        {
            return applications;
        }

        /**
         * Builds the configuration tree from the stream and reads only the ApplicationProfile
         * children of the root element. The returned list keeps file order, which becomes the
         * table's row order.
         */
        private List<ApplicationProfile> configure(InputStream configInput)
                throws ConfigurationException, SAXException, IOException
        {
            List<ApplicationProfile> profiles = new ArrayList<ApplicationProfile>();
            Configuration conf = new DefaultConfigurationBuilder().build(configInput);
            Configuration[] applicationProfileConfigs = conf.getChildren("ApplicationProfile");
            for (int i = 0; i < applicationProfileConfigs.length; i++)
            {
                Configuration appProfileConf = applicationProfileConfigs[i];
                String name = appProfileConf.getChild("name").getValue("");
                String packetSizeBytesStr = appProfileConf.getChild("packetSizeBytes").getValue("");
                String bitrateMbpsStr = appProfileConf.getChild("bitrateMbps").getValue("");
                String accessCategory = appProfileConf.getChild("accessCategory").getValue("");
                // An entry is skipped if its name, packetSizeBytes or bitrateMbps is empty or
                // absent, since getValue falls back to an empty string. accessCategory may be
                // blank and is passed to getByName as given.
                if ("".equals(name) || "".equals(packetSizeBytesStr) || "".equals(bitrateMbpsStr))
                    continue;
                int packetSizeBytes = Integer.parseInt(packetSizeBytesStr);
                double bitrateMbps = Double.parseDouble(bitrateMbpsStr);
                ApplicationProfile profile = new ApplicationProfile(name, packetSizeBytes, bitrateMbps, IEEE80211eAccessCategory.getByName(accessCategory));
                profiles.add(profile);
            }
            return profiles;
        }
    }

}
