/*
 * Loads the initial requirements from requirements.xml into a repository, then selects one of
 * them. The file-based entry point first validates the file against requirements.xsd, then opens
 * and parses it. It hands a parser over the root element to the second overload, which adds every
 * parsed requirement and picks the selection. An invalid file is logged and nothing is loaded. An
 * IOException is logged as a missing file, and XML parse failures surface as RuntimeException.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.xml.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class RequirementsLoader {

  private static final Logger LOGGER = Logger.getLogger(RequirementsLoader.class);

  private static final String REQUIREMENTS_FILE =  "requirements.xml";
  private static final String REQUIREMENTS_SCHEMA_FILE =  "requirements.xsd";

  public static void loadInitialRequirements(RequirementRepository requirementrepository, WlanAdapterLookUp adapterLookUp) {
    if (!XmlUtil.validate(ConfigurationHelper.getConfigFile(REQUIREMENTS_FILE),
        ConfigurationHelper.getConfigFile(REQUIREMENTS_SCHEMA_FILE))) {
      LOGGER.error(REQUIREMENTS_FILE + " is not valid");
      return;
    }
    try (InputStream is = ConfigurationHelper.getConfigFileAsStream(REQUIREMENTS_FILE)) {
      Document document = buildDocument(is);
      loadInitialRequirements(requirementrepository, new RequirementsParser(document.getRootElement(), adapterLookUp));
    }
    catch (IOException e) {
      // Any IOException from opening or closing the stream is logged as the file not being found,
      // and the repository is left untouched.
      LOGGER.warn(REQUIREMENTS_FILE + " not found");
    }
  }

  /**
   * Selection rule: the parser's declared default if it has one, otherwise the first parsed
   * requirement. If the list is empty and there is no default, nothing is selected.
   */
  public static void loadInitialRequirements(RequirementRepository requirementRepository, RequirementsParser requirementsParser) {
    List<Requirement> requirementList = requirementsParser.parseRequirements();
    requirementRepository.addAll(requirementList);

    if (requirementsParser.hasDefault()) {
      // Select the repository default (as defined by the requirementsParser default id)
      requirementRepository.select(requirementsParser.getDefaultRequirement());

    }
    else if (!requirementList.isEmpty()) {
      // Select the first available requirement as default
      requirementRepository.select(requirementList.get(0));
    }
  }

  /**
   * Wraps each checked XOM or I/O exception in a RuntimeException, so the caller's IOException
   * handler never sees parse errors. The stream is closed here whether or not the build succeeds.
   */
  private static Document buildDocument(InputStream is) {
    Builder builder = new Builder();
    try {
      return builder.build(is);
    }
    catch (ValidityException ex) {
      throw new RuntimeException(ex);
    }
    catch (ParsingException ex) {
      throw new RuntimeException(ex);
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
    finally {
      IOUtils.closeIgnoringException(is);
    }
  }
}
