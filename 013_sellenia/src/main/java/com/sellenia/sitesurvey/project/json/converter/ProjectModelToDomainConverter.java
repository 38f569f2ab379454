/*
 * Rebuilds a ProjectInformation domain object from a JSON Project model. It reuses an object
 * already in the DomainReference or creates one with new project notes, checks the notes against
 * the model's note IDs, copies history and fields, and registers the result. Title, customer,
 * location and responsible person are cut to 256 characters, and model fields that are null leave
 * the existing domain values as they are. The project configuration is taken from the
 * DomainReference, so it must already have been converted there, otherwise an
 * InvalidProjectFormatException is thrown.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.ess.model.Project;
import com.sellenia.gps.Geolocation;
import com.sellenia.sitesurvey.model.ProjectConfiguration;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ProjectModelToDomainConverter implements ModelToDomainConverter<Project> {

    @Override
    public void modelToDomain(Project model, DomainReference domainReference) throws InvalidProjectFormatException {
        ProjectInformation domain = domainReference.getDomainObject(new ID(model.getId()), ProjectInformation.class);
        if (domain == null) {
            // A new project also gets its own ProjectNotes, so the notes setters below always have
            // a target.
            domain = new ProjectInformation(new ID(model.getId()), new ProjectNotes(new ID()));
        }

        ConverterUtils.ensureNotesAreSame(domainReference, model, domain.getProjectNotes(), model.getNoteIds());

        ConverterUtils.copyObjectHistoryModelToDomain(model.getHistory(), domain.getHistory());
        
        domain.setFileName(model.getName());
        // Truncation changes the incoming model itself, so the caller's Project holds the
        // shortened strings afterwards.
        limitProjectNotesAttributesToMaxAllowedLength(model);
        // Each notes attribute is written only when the model has a value; a null keeps whatever
        // the domain already holds.
        if (model.getTitle() != null) {
            domain.getProjectNotes().setName(model.getTitle());
        }

        if (model.getCustomer() != null) {
            domain.getProjectNotes().setCustomer(model.getCustomer());
        }
        if (model.getLocation() != null) {
            domain.getProjectNotes().setLocation(model.getLocation());
        }
        if (model.getResponsiblePerson() != null) {
            domain.getProjectNotes().setResponsiblePerson(model.getResponsiblePerson());
        }
        // Missing ancestors in the model become an empty list, which clears any ancestors an
        // existing domain object had.
        List<ID> ancestors = Collections.emptyList();
        if (model.getProjectAncestors() != null) {
            ancestors = model.getProjectAncestors().stream()
                .map(i -> new ID(i))
                .collect(Collectors.toList());
        }
        // The setter is called only when the lists differ, element by element and in order.
        if (!domain.getProjectAncestors().equals(ancestors)) {
            domain.setProjectAncestors(ancestors);
        }
        if (model.isSampleProject() != null) {
            domain.setSampleProject(model.isSampleProject());
        }
        // The project version is copied even when it is null.
        domain.setProjectVersion(model.getProjectVersion());
        if (model.getGeolocation() != null) {
            domain.setGeolocation(new Geolocation(model.getGeolocation().getLatitude(), model.getGeolocation().getLongitude()));
        }
        if (model.getProjectConfigurationId() != null) {
            // The first ProjectConfiguration found in the reference is used; the model's
            // configuration ID is only used in the error message.
            Collection<ProjectConfiguration> projectConfigurations = domainReference.getAllObjectsByType(ProjectConfiguration.class);
            if (projectConfigurations.isEmpty()) {
                throw new InvalidProjectFormatException("project " + model.getId().toString() + " refers to nonexisting project configuration " + model.getProjectConfigurationId().toString());
            } else {
                domain.setProjectConfiguration(projectConfigurations.iterator().next());
            }
        }
            
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, ProjectInformation.class);
    }

    /**
     * Cuts each of the four notes attributes to at most 256 characters with
     * StringUtils.truncateToMaxLength; the length check skips null and empty values.
     */
    private void limitProjectNotesAttributesToMaxAllowedLength(Project model) {
        int len = model.getTitle() != null ? model.getTitle().length() : 0;
         if (len != 0) {
            model.setTitle(StringUtils.truncateToMaxLength(model.getTitle(), 256));
        }
        len = model.getCustomer() != null ? model.getCustomer().length() : 0 ;
        if (len != 0) {
            model.setCustomer(StringUtils.truncateToMaxLength(model.getCustomer(), 256));
        }
        len = model.getLocation() != null ? model.getLocation().length() : 0 ;
        if (len != 0) {
            model.setLocation(StringUtils.truncateToMaxLength(model.getLocation(), 256));
        }
        len = model.getResponsiblePerson() != null ? model.getResponsiblePerson().length() : 0 ;
        if (len != 0) {
            model.setResponsiblePerson(StringUtils.truncateToMaxLength(model.getResponsiblePerson(), 256));
        }
    }
}
