package com.sellenia.x;

/**
 * A Sidekick (esp2) packet kind held by reference in a firmware update response
 * (CtrlFirmwareUpdateRespObject.reference); nothing calls members on it.
 */
public interface gj {
}
