/*
 * Restores a project history entry from its JSON model into the domain. It reuses a domain object
 * already registered under the same ID or creates one, copies every field across, copies the base
 * fields last, and registers the result in the DomainReference under its ID and status.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.ProjectHistory;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

public class ProjectHistoryModelToDomainConverter implements ModelToDomainConverter<ProjectHistory> {

    @Override
    public void modelToDomain(ProjectHistory model, DomainReference domainReference) throws InvalidProjectFormatException {
        // Looking up the ID first means that converting the same entry twice updates one instance
        // instead of creating a second one.
        com.sellenia.sitesurvey.model.project.ProjectHistory domain = domainReference.getDomainObject(new ID(model.getId()), com.sellenia.sitesurvey.model.project.ProjectHistory.class);
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.project.ProjectHistory(new ID(model.getId()));
        }
        domain.setTimestamp(model.getTimestamp());
        domain.setOperationType(model.getOperation());
        domain.setProjectId(model.getProjectId());
        domain.setParentIds(model.getParentIds());
        domain.setProjectName(model.getProjectName());
        domain.setSchemaVersion(model.getSchemaVersion());
        domain.setProductName(model.getProductName());
        domain.setProductVersion(model.getProductVersion());
        domain.setPlatform(model.getPlatform());
        domain.setProjectVersion(model.getProjectVersion());
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.project.ProjectHistory.class);
    }
}
