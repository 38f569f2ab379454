/*
 * Drives WallTypeMerger and RequirementMerger against a current domain. The incoming wall types
 * and requirements have gone through a real save and reopen, so they are the objects a project
 * file yields. Each merger is built over a current repository and takes the incoming list.
 * Afterwards, idForEntity maps an incoming ID to the ID that entity has in the current repository.
 * The test relies on saving and reopening to keep IDs, because it looks up incoming entities by
 * the IDs they had before saving.
 */
package com.sellenia.sitesurvey.project.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.requirements.PowerLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.SignalStrengthFunction;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.json.ProjectJsonParser;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.sitesurvey.project.writer.ProjectWriter;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;

import java.awt.Color;
import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Wall types and requirements of a project file merged into the open project: what the open
 * project has already is reused, the rest is copied in under new IDs.
 */
public class ProjectMergeTest {

    /**
     * Each test gets a fresh folder that JUnit deletes afterwards, so saved projects do not carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Builds one requirement named Voice with a single criterion: signal strength at least the
     * given dBm. Two calls with different values give requirements that share a name but differ in
     * criteria.
     */
    private static Requirement voice(int dBm) {
        return new Requirement("Voice", Collections.singletonList(
                new RequirementCriterion<>(new SignalStrengthFunction(), PowerLevelSpecification.atLeast(Power.dBm(dBm)))));
    }

    private SiteSurveyDomain saveAndOpen(SiteSurveyDomain domain) throws Exception {
        File folder = temp.newFolder();
        // writeToProjectDirectory reports success as a boolean; the test stops here on failure
        // instead of parsing an incomplete folder.
        assertTrue(new ProjectWriter(domain).writeToProjectDirectory(folder, new FileBinaryStore(folder), "test", "1.0", true));
        SiteSurveyDomain opened = new DefaultSiteSurveyDomain();
        // Runnable::run as the executor means any work the parser hands off runs on the calling
        // thread and is finished when parse returns.
        new ProjectJsonParser(opened, new DefaultImageManager(), new DefaultTaskService(), AntennaTypeLookup.NULL_LOOKUP)
                .parse(new FileBinaryStore(folder), Runnable::run);
        return opened;
    }

    @Test
    public void mergedProjectReusesSimilarWallTypesAndRequirementsAndCopiesTheOthers() throws Exception {
        SiteSurveyDomain current = new DefaultSiteSurveyDomain();
        WallType brick = new WallType(new ID(), "Brick", Color.RED, 12.5, Length.metres(0.25));
        // The current project already has a Brick type and a Voice requirement at -67 dBm.
        current.getWallTypeRepository().add(brick);
        current.getRequirementsRepository().add(voice(-67));

        SiteSurveyDomain other = new DefaultSiteSurveyDomain();
        // Same values as brick but a new ID, so any match has to come from comparing contents, not
        // IDs.
        WallType otherBrick = new WallType(new ID(), "Brick", Color.RED, 12.5, Length.metres(0.25));
        WallType glass = new WallType(new ID(), "Glass", Color.BLUE, 2.0, Length.metres(0.01));
        other.getWallTypeRepository().add(otherBrick);
        other.getWallTypeRepository().add(glass);
        Requirement stricterVoice = voice(-60);
        other.getRequirementsRepository().add(stricterVoice);
        // Only the saved and reopened copy is merged; the original other domain serves just for
        // its IDs.
        SiteSurveyDomain incoming = saveAndOpen(other);

        WallTypeMerger wallTypeMerger = new WallTypeMerger(current.getWallTypeRepository());
        wallTypeMerger.merge(incoming.getWallTypeRepository().listAll());
        RequirementMerger requirementMerger = new RequirementMerger(current.getRequirementsRepository());
        requirementMerger.merge(incoming.getRequirementsRepository().listAll());

        assertEquals(2, current.getWallTypeRepository().listAll().size());
        // otherBrick maps to the existing brick's ID, so it was reused rather than added; with
        // glass that makes 2 types, not 3.
        assertEquals(brick.getId(), wallTypeMerger.idForEntity(otherBrick.getId()));
        ID glassInCurrent = wallTypeMerger.idForEntity(glass.getId());
        // Glass was copied in under a new ID, and the attenuation of 2.0 shows the copy carries
        // the source values.
        assertNotEquals(glass.getId(), glassInCurrent);
        assertEquals(2.0, current.getWallTypeRepository().get(glassInCurrent).getAttenuation(), 1e-9);

        // Same name, other criteria: copied in, and renamed so the two can be told apart.
        assertEquals(2, current.getRequirementsRepository().listAll().size());
        // At -60 dBm this requirement differs from the current one at -67 dBm, so it is not
        // reused; the copy is found through its mapped ID.
        Requirement merged = current.getRequirementsRepository().get(requirementMerger.idForEntity(stricterVoice.getId()));
        assertNotEquals("Voice", merged.getDisplayName());
        assertEquals(stricterVoice.listCriteria(), merged.listCriteria());
    }
}
