/*
 * States of the line parser that reads hardware-port blocks one field at a time.
 */
package com.sellenia.client.osx;

enum NetworkServiceParserState {
    START,
    HW_PORT_OK,
    DEVICE_OK,
    ETHERNET_OK
}
