package com.sellenia.support;

/**
 * The workspaces the main window switches between, in the order of the workspace toggle bar:
 * designing the network, surveying it, inspecting the results and watching it live.
 */
public enum WorkSpace {
    DESIGN,
    SURVEY,
    INSPECT,
    LIVE;

    /**
     * The workspace the program starts in.
     */
    public static WorkSpace defaultWorkspace() {
        return DESIGN;
    }
}
