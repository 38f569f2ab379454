/*
 * Downgrades an unpacked project directory from the 1.1 layout to 1.0 and packs it into one output
 * file. migrate runs three steps in a fixed order. It first rewrites project.xml in place so that
 * each card takes the 1.0 form. It then overwrites the version file with 1.0. It zips the
 * directory last, so the archive holds both edits. Checked XML and IO failures while rewriting
 * project.xml are rethrown as RuntimeException.
 */
package com.sellenia.survey.esx.migration;

import com.sellenia.survey.esx.projectdirectory.ProjectDirectory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.Serializer;
import nu.xom.ValidityException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class MigrateFrom1_1to1_0 {

	private final ProjectDirectory projectDirectory;

	private final File outputFile;

	public MigrateFrom1_1to1_0(ProjectDirectory input,
			File output) {
		this.projectDirectory = input;
		this.outputFile = output;
	}

	public void migrate() throws IOException {
		downgradeXml();
		downgradeVersion();
		// Reached only if both edits succeed. A failure in downgradeVersion still leaves the
		// already rewritten project.xml in the directory.
		projectDirectory.zipTo(outputFile);
	}

	private void downgradeXml() {
		Document document;
		try {
			// External entities are not resolved when reading the project file
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final Builder builder = new Builder(reader);
			document = builder.build(projectDirectory.getProjectXmlFile());
		} catch (ValidityException e) {
			throw new RuntimeException(e);
		} catch (ParsingException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}

		// XOM returns null when the root has no cards child, and the next line then throws.
		Element cardsElement = document.getRootElement().getFirstChildElement("cards");
		// The card list is taken before removeChildren and stays readable after the cards are
		// detached. Any non-card children of cards are removed and not added back.
		Elements cardElements = cardsElement.getChildElements("card");
		cardsElement.removeChildren();
		for (int i = 0; i < cardElements.size(); i++){
			cardsElement.appendChild(downgradeCardElement(cardElements.get(i)));
		}
		try {
			OutputStream out = new FileOutputStream(projectDirectory.getProjectXmlFile());
			try {
				final Serializer serializer = new Serializer(out);
				serializer.setIndent(2);
				serializer.write(document);
				serializer.flush();
			}
			finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static final String[] COPIED_CARD_ATTRIBUTES = {
	    "id", "mac", "name", "firmwareVersion",
	    "driverDate", "driverFiles", "driverProvider", 
	    "driverVersion"};

	public Element downgradeCardElement(Element cardV1_1) {
		Element cardV1_0 = new Element("card");
		for (String attributeName : COPIED_CARD_ATTRIBUTES) {
			cardV1_0.addAttribute(new Attribute(attributeName, cardV1_1.getAttributeValue(attributeName)));
		}

		// Each 1.1 attribute name is passed to translateAttribute with its 1.0 counterpart on the
		// new card.
		MigrationFrom1_0To1_1.translateAttribute(cardV1_1, "vendorName", cardV1_0, "vendor");
		MigrationFrom1_0To1_1.translateAttribute(cardV1_1, "chipset", cardV1_0, "chipsetInformation");
		MigrationFrom1_0To1_1.translateAttribute(cardV1_1, "revision", cardV1_0, "hardware");

		// chipType comes from the 1.1 attributes, and chipset is checked first. For example,
		// chipset "t201" with vendor "Atheros" gives 11. Chipset "AR5" with vendor "atheros" gives
		// 1. Any other pair gives 0. A card without a chipset attribute throws on the
		// equalsIgnoreCase call.
		String chipset = cardV1_1.getAttributeValue("chipset");
		String vendor = cardV1_1.getAttributeValue("vendor");
		if (chipset.equalsIgnoreCase("t201")) {
		    cardV1_0.addAttribute(new Attribute("chipType", "11"));
		}
		else if (vendor.equalsIgnoreCase("atheros")) {
		    cardV1_0.addAttribute(new Attribute("chipType", "1"));
		}
		else {
		     cardV1_0.addAttribute(new Attribute("chipType", "0"));
		}
		// This must follow the translateAttribute calls. It changes the value of an existing
		// chipsetInformation attribute on the 1.0 card and does not add one.
		fixLegacyModelIdentification(cardV1_1, cardV1_0);
		return cardV1_0;
	}

	private void fixLegacyModelIdentification(Element cardV1_1, Element cardV1_0) {
		if (cardV1_1.getAttributeValue("vendor").equalsIgnoreCase("cisco") && cardV1_1.getAttributeValue("chipset").equalsIgnoreCase("350")) {
			cardV1_0.getAttribute("chipsetInformation").setValue("cisco350");
		}
	}

	private void downgradeVersion() throws FileNotFoundException {
		File file = new File(projectDirectory.getBaseDirectory(), "version");
		// The writer uses the platform default charset, and the file gets "1.0" with no trailing
		// newline.
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
		try {
			writer.print("1.0");
			writer.flush();
		}
		finally {
			writer.close();
		}
	}

}
