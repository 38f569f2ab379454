package com.sellenia.modelservice;

/**
 * How the model's long ids map to the domain's ids.
 */
public interface DataService {

    DomainToModelIdMapper getDomainToModelIdMapper();
}
