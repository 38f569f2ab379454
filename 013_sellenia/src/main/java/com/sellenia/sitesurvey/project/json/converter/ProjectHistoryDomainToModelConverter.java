/*
 * Copies one project history entry into a new project-file history object and registers it with
 * the model reference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

public class ProjectHistoryDomainToModelConverter implements DomainToModelConverter<ProjectHistory> {

    @Override
    public void domainToModel(ID id, EntityStatus status, ProjectHistory domain, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.ProjectHistory model = new com.sellenia.ess.model.ProjectHistory();
        // After the base fields, each metadata value is handed over as its getter returns it, with
        // no conversion, check or default, so a null in the domain reaches the model setter as
        // null.
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setTimestamp(domain.getTimestamp());
        model.setOperation(domain.getOperationType());
        model.setProjectId(domain.getProjectId());
        model.setParentIds(domain.getParentIds());
        model.setProjectName(domain.getProjectName());
        model.setSchemaVersion(domain.getSchemaVersion());
        model.setProductName(domain.getProductName());
        model.setProductVersion(domain.getProductVersion());
        model.setPlatform(domain.getPlatform());
        model.setProjectVersion(domain.getProjectVersion());
        modelReference.putModelObject(model, com.sellenia.ess.model.ProjectHistory.class);
    }
}
