/*
 * Builds a transposed HTML table that compares radios: each attribute is one row and each
 * DiffInSignalStrengthRadioData entry is one column. addRadioColumns writes five rows in a fixed
 * order through the shared util table builder, and each row asks a text function for one cell per
 * entry. Call addRadioColumns and then build, which returns the markup collected so far.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.ble.address.BdAddress;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.MACAddress;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class DiffInSignalStrengthRadioTableBuilder {
    
    /**
     * Fully qualified because the simple name would resolve to the HTMLTableBuilder declared in
     * this same package. Every row accumulates here until build is called.
     */
    private final com.sellenia.util.html.HTMLTableBuilder tableBuilder = new com.sellenia.util.html.HTMLTableBuilder();
    

    /**
     * Each call appends five rows: survey name, radio name, channel, signal and floor. Entries
     * keep their list order, so the first entry fills the first data column of every row. An empty
     * list still yields five rows that hold only their titles.
     */
    public void addRadioColumns(List<DiffInSignalStrengthRadioData> radioData) {
        // The survey-name row has an empty title cell, and only its data cells carry the
        // primary-accent-color class.
        addRow("", radioData, DiffInSignalStrengthRadioData::getSurveyName, Optional.of("primary-accent-color"));
        addRow(Messages.getString("RadioTableBuilder.NameColumn"), radioData, d -> getRadioName(d.getRadio()), Optional.empty());
        addRow(Messages.getString("RadioTableBuilder.ChannelColumn"), radioData, d -> d.getRadioChannel().toSimpleChannel().describe(), Optional.empty());
        // Math.round rounds halves upward, so -67.5 shows as -67 and -67.6 shows as -68.
        addRow(Messages.getString("RadioTableBuilder.SignalColumn") + " <em>(dBm)</em>", radioData, d -> String.valueOf(Math.round(d.getRawRssiDbm())), Optional.empty());
        addRow(Messages.getString("RadioTableBuilder.FloorColumn"), radioData, this::getRadioPosition, Optional.empty());
    }
    
    /**
     * Returns the not-placed text in two cases: the radio has no owner, or the owner's position
     * equals NullPosition. Otherwise it returns the name of the map the position belongs to.
     */
    private String getRadioPosition(DiffInSignalStrengthRadioData radioData) {
        if (radioData.getRadio().getOwner() != null) {
            Position position = radioData.getRadio().getOwner().getPosition();
            if (!NullPosition.INSTANCE.equals(position)) {
                return position.getMap().getName();
            } else {
                return Messages.getString("RadioTableBuilder.NotPlaced");
            }
        } else {
            return Messages.getString("RadioTableBuilder.NotPlaced"); 
        }
    }
    

    /**
     * Starts from an empty string, takes the owner's note name when there is an owner, and then
     * appends the base address in parentheses with no space for radios that are not simulated. For
     * example, owner "AP1" gives "AP1(" + address + ")". A simulated radio with no owner yields
     * "".
     */
    private static String getRadioName(Radio radio) {
        String name = new String();  
        if (radio.getOwner() != null) {
            name = radio.getOwner().getAccessPointNote().getName();
        }
        
        if (!radio.isSimulated()) {
            String baseMac;
            if (radio.isWlanRadio()) {
                baseMac = getBaseMac((WifiRadio) radio);
    
            } else if (radio.isBluetooth()) {
                baseMac = getBaseMac((BleRadio) radio);
    
            } else {
                // A radio that is neither WLAN nor Bluetooth shows as "(?)".
                baseMac = "?";
            }
            name+="(";
            name+=baseMac;
            name+=")";
        }
        return name;
    }
    
    /**
     * Takes the first BSSID in the stream's order. An empty stream gives "", so the name ends in
     * "()".
     */
    private static String getBaseMac(WifiRadio radio) {
        Optional<MACAddress> baseMac = radio.bssIdValues().findFirst();
        if (baseMac.isPresent()) {
            return baseMac.get().toString();
        } else {
            return "";
        }
    }
    
    /**
     * Same rule for Bluetooth LE radios, using the first BdAddress.
     */
    private static String getBaseMac(BleRadio radio) {
        Optional<BdAddress> baseMac = radio.bssIdValues().findFirst();
        if (baseMac.isPresent()) {
            return baseMac.get().toString();
        } else {
            return "";
        }
    }
    
    /**
     * The title cell is always written without a style. When style is present, its value goes into
     * a "class" attribute on each data cell.
     */
    private void addRow(String title, List<DiffInSignalStrengthRadioData> radioData, Function<DiffInSignalStrengthRadioData, String> textProducer, Optional<String> style) {
        tableBuilder.startRow();
        tableBuilder.cell(title);
        radioData.forEach(adapter -> {
            String text = textProducer.apply(adapter);
            if (style.isPresent()) {
                tableBuilder.cell(text, "class", style.get());
            } else {
                tableBuilder.cell(text);
            }
        });
        tableBuilder.endRow();
    }

    
    public String build() {
        return tableBuilder.build();
    }

}
