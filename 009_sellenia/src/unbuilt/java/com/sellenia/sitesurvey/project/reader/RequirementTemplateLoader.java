/*
 * Loads requirement templates from the requirements.xml configuration file into a repository and
 * picks which one starts out selected. The file is first validated against requirements.xsd, and
 * if validation fails nothing is loaded. Otherwise the XML is parsed with XOM and handed to
 * RequirementsParser. The second overload then adds every parsed requirement and makes the
 * selection.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.xml.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequirementTemplateLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequirementTemplateLoader.class);
    private static final String REQUIREMENT_TEMPLATES_FILE = "requirements.xml";
    private static final String REQUIREMENT_TEMPLATES_SCHEMA_FILE = "requirements.xsd";

    public static void loadRequirementTemplates(RequirementRepository repository,
            WlanAdapterLookUp wlanAdapterLookUp) {
        { // Validate
            File xml_file = ConfigurationHelper.getConfigFile(REQUIREMENT_TEMPLATES_FILE);
            File schema_file = ConfigurationHelper.getConfigFile(REQUIREMENT_TEMPLATES_SCHEMA_FILE);
            if (!XmlUtil.validate(xml_file, schema_file)) {
                LOGGER.error("requirements.xml is not valid");
                return;
            }
        }

        try (InputStream inputStream = ConfigurationHelper.getConfigFileAsStream(REQUIREMENT_TEMPLATES_FILE)) {
            Document document = buildDocument(inputStream);
            loadRequirementTemplates(repository, new RequirementsParser(document.getRootElement(), wlanAdapterLookUp));
        }
        catch (IOException e) {
            LOGGER.warn(REQUIREMENT_TEMPLATES_FILE + " not found");
        }
    }

    public static void loadRequirementTemplates(RequirementRepository repository,
            RequirementsParser parser) {
        List<Requirement> requirements = parser.parseRequirements();
        repository.addAll(requirements);
        // A default requirement is both selected and made the template for new requirements.
        // Without one, the first parsed requirement is selected and the template is left
        // unchanged. An empty list selects nothing.
        if (parser.hasDefault()) {
            Requirement defaultRequirement = parser.getDefaultRequirement();
            repository.select(defaultRequirement);
            repository.setTemplateForNewRequirement(defaultRequirement);
        }
        else if (!requirements.isEmpty()) {
            repository.select(requirements.get(0));
        }
    }

    private static Document buildDocument(InputStream inputStream) {
        Builder builder = new Builder();
        try {
            return builder.build(inputStream);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        catch (ParsingException e) {
            throw new RuntimeException(e);
        }
        finally {
            // The caller's try-with-resources closes this stream again afterwards. Closeable
            // defines a repeated close as having no effect.
            IOUtils.closeIgnoringException(inputStream);
        }
    }

}
