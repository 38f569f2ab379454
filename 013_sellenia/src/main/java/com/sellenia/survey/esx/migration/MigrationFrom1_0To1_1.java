/*
 * Upgrades a 1.0 project directory in two steps that migrate runs in order: it rewrites
 * project.xml, then the version file. The XML is parsed into memory, each card under the root's
 * cards element is rebuilt by upgradeCardElement, and the whole document is written back over the
 * same file. Only if that succeeds is the version file rewritten, so a failed XML step leaves the
 * old version entry in place.
 */
package com.sellenia.survey.esx.migration;

import com.sellenia.survey.esx.projectdirectory.ProjectDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.Serializer;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Rewrites a 1.0 project directory into the 1.1 layout in place: the reverse of
 * MigrateFrom1_1to1_0. Cards get their 1.1 attribute names (vendor becomes vendorName,
 * chipsetInformation chipset, hardware revision) and the chip vendor and chipset that 1.0 kept in
 * chipType and the chipset information; the version file then says 1.1.
 */
public class MigrationFrom1_0To1_1 {

    /**
     * Attributes kept under the same name in 1.1; any that a 1.0 card lacks stay absent.
     */
    private static final String[] COPIED_CARD_ATTRIBUTES = {
        "id", "mac", "name", "firmwareVersion",
        "driverDate", "driverFiles", "driverProvider",
        "driverVersion"};

    private final ProjectDirectory projectDirectory;

    public MigrationFrom1_0To1_1(ProjectDirectory projectDirectory) {
        this.projectDirectory = projectDirectory;
    }

    public void migrate() throws IOException {
        // upgradeXml must come first: an IOException from it stops migrate before the version is
        // changed.
        upgradeXml();
        upgradeVersion();
    }

    /**
     * Copies the attribute under another name; an absent attribute stays absent.
     */
    public static void translateAttribute(Element from, String fromName, Element to, String toName) {
        // XOM returns null for a missing attribute, which is the case that skips the copy.
        String value = from.getAttributeValue(fromName);
        if (value != null) {
            to.addAttribute(new Attribute(toName, value));
        }
    }

    private void upgradeXml() throws IOException {
        Document document;
        try {
            // External entities are not resolved when reading the project file
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = new Builder(reader).build(projectDirectory.getProjectXmlFile());
        } catch (ParsingException | SAXException e) {
            // Parse and reader-setup failures become IOException, so migrate reports a single
            // failure type.
            throw new IOException("Cannot read the project file of a 1.0 project", e);
        }

        Element cardsElement = document.getRootElement().getFirstChildElement("cards");
        if (cardsElement != null) {
            Elements cardElements = cardsElement.getChildElements("card");
            // The Elements list taken just before still holds the old cards after they are
            // detached here. Any other children of cards, including whitespace text, are not put
            // back.
            cardsElement.removeChildren();
            for (int i = 0; i < cardElements.size(); i++) {
                cardsElement.appendChild(upgradeCardElement(cardElements.get(i)));
            }
        }
        // The document is fully built in memory before this stream truncates the file it was read
        // from.
        try (OutputStream out = new FileOutputStream(projectDirectory.getProjectXmlFile())) {
            Serializer serializer = new Serializer(out);
            serializer.setIndent(2);
            serializer.write(document);
            serializer.flush();
        }
    }

    public Element upgradeCardElement(Element cardV1_0) {
        Element cardV1_1 = new Element("card");
        for (String attributeName : COPIED_CARD_ATTRIBUTES) {
            translateAttribute(cardV1_0, attributeName, cardV1_1, attributeName);
        }
        // The 1.0 vendor goes to vendorName here; the 1.1 vendor attribute is set below from
        // chipVendor.
        translateAttribute(cardV1_0, "vendor", cardV1_1, "vendorName");
        translateAttribute(cardV1_0, "hardware", cardV1_1, "revision");

        String chipsetInformation = cardV1_0.getAttributeValue("chipsetInformation");
        String chipType = cardV1_0.getAttributeValue("chipType");
        String vendor = cardV1_0.getAttributeValue("vendor");
        String chipset = chipsetInformation;
        String chipVendor = vendor;
        // The checks run in order, so the first match wins. "Cisco350" (any case) gives vendor
        // cisco and chipset 350. Otherwise chipType "11" gives chipset T201 and keeps the 1.0
        // vendor. Otherwise chipType "1" gives vendor atheros and keeps chipsetInformation as the
        // chipset.
        if ("cisco350".equalsIgnoreCase(chipsetInformation)) {
            chipVendor = "cisco";
            chipset = "350";
        } else if ("11".equals(chipType)
                || (chipsetInformation != null && ChipsetInformationUtil.isT201ChipsetInformation(chipsetInformation))) {
            chipset = "T201";
        } else if ("1".equals(chipType)
                || (chipsetInformation != null && ChipsetInformationUtil.isAtherosChipsetInformation(chipsetInformation))) {
            chipVendor = "atheros";
        }
        // A card with neither chipsetInformation nor a matching rule gets no chipset attribute.
        if (chipset != null) {
            cardV1_1.addAttribute(new Attribute("chipset", chipset));
        }
        if (chipVendor != null) {
            cardV1_1.addAttribute(new Attribute("vendor", chipVendor));
        }
        return cardV1_1;
    }

    private void upgradeVersion() throws IOException {
        File file = new File(projectDirectory.getBaseDirectory(), "version");
        // The version file is overwritten with "1.1", with no newline; EsxVersionChecker trims
        // when it reads the file.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            writer.print("1.1");
        }
    }
}
