/*
 * Lifecycle states that ActivationController moves through between login, the splash transition
 * and the main window.
 */
package com.sellenia.support;

enum ActivationState2 {

    INACTIVE,

    TRANSITION_TO_APPLICATION,

    APPLICATION,

    LOGIN

}
