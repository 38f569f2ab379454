/*
 * A site survey domain wrapper that gives callers their own separate radio and access point
 * repositories, while impl goes to ProxyDomain for everything else. When copyContent is true, the
 * new access point repository is filled with copies of every access point in impl. Each copy keeps
 * its id and position and gets rebuilt radios, so later changes made through this wrapper land in
 * the copies and not in impl's repository.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.sitesurvey.model.ProxyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.radio.RadioRepository;
import com.sellenia.sitesurvey.model.survey.DefaultSurveyRepository;

import java.util.ArrayList;
import java.util.List;

public class TmpApRepoDomainProxy extends ProxyDomain implements SiteSurveyDomain {

    private RadioRepository radioRepo;
    private AccessPointRepository apRepo;

    public TmpApRepoDomainProxy(SiteSurveyDomain impl, boolean copyContent) {
        super(impl);
        // The note repository is new and backed by a new DefaultSurveyRepository, so none of
        // impl's custom notes are carried over.
        CustomNoteRepository customNoteRepository = new CustomNoteRepository(new DefaultSurveyRepository());
        radioRepo = RadioRepository.create();
        apRepo = new AccessPointRepository(customNoteRepository, radioRepo);

        if (copyContent) {
            AccessPointRepository originRepository = impl.getAccessPointRepository();
            originRepository.accessPoints().forEach(originalAp -> {
                    List<Radio> radioCopies = new ArrayList<>();
                    originalAp.getRadios()
                        .forEach(radio -> {
                            AbstractRadio copyRadio = radio.copyWithId(radio.getId());
                            // Each radio copy keeps the original id, but its owner is cleared, so
                            // it holds no link to the original access point.
                            copyRadio.setOwner(null);
                            radioCopies.add(copyRadio);
                        });
                    AccessPoint copyAp = AccessPoint.withRadios(originalAp.getId(), radioCopies);
                    copyAp.setPosition(originalAp.getPosition());
                    apRepo.add(copyAp);
                });
        }
    }

    @Override
    public RadioRepository getRadioRepository() {
        return radioRepo;
    }

    @Override
    public AccessPointRepository getAccessPointRepository() {
        return apRepo;
    }
}
