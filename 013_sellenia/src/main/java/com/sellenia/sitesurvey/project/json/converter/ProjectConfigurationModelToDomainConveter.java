/*
 * Applies a serialized project configuration to the matching domain ProjectConfiguration, creating
 * one if none exists for the id. Grouping logics and display options are each replaced only when
 * the model supplies them. Null leaves the domain's current value untouched. Base fields are
 * copied at the end, and the object is stored back.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.DisplayOption;
import com.sellenia.ess.model.ProjectConfiguration;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;
import com.sellenia.survey.model.entity.ID;

import java.util.HashSet;

public class ProjectConfigurationModelToDomainConveter implements ModelToDomainConverter<ProjectConfiguration> {
    
    @Override
    public void modelToDomain(ProjectConfiguration model, DomainReference domainReference) 
            throws InvalidProjectFormatException {
        
        com.sellenia.sitesurvey.model.ProjectConfiguration domain = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.ProjectConfiguration.class);
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.ProjectConfiguration(new ID(model.getId()));
        }

        // The non-null list is copied into a new HashSet, so duplicate entries collapse and order
        // is not kept.
        if(model.getEnabledGroupingLogics() != null) {
            domain.setEnabledGroupingLogics(new HashSet<>(model.getEnabledGroupingLogics()));
        }
        // A new VisualizationProperties is built from the options and replaces the old one, so a
        // non-null but empty list leaves the domain with empty properties.
        if(model.getDisplayOptions() != null) {
            VisualizationProperties visualizationProperties = new VisualizationProperties();
            for (DisplayOption opt : model.getDisplayOptions()) {
                visualizationProperties.put(opt.getKey(), opt.getValue());
            }
            domain.setVisualizationProperties(visualizationProperties);
        }

        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.ProjectConfiguration.class);
    }

}
