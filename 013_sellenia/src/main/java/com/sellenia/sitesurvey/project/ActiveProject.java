package com.sellenia.sitesurvey.project;

import com.sellenia.survey.esx.store.BinaryStore;

/**
 * The project that is open: where its binary data (map images, survey tracks) is stored.
 */
public interface ActiveProject {

    BinaryStore getBinaryStore();
}
