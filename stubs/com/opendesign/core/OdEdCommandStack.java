package com.opendesign.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
/** The commands that loaded modules register: the SVG export module registers SVGOUT. */
public class OdEdCommandStack {

    private final Map<String, Consumer<Object>> commands = new ConcurrentHashMap<>();

    /** Registers a module's command under its name. */
    public void addCommand(String command, Consumer<Object> action) {
        commands.put(command, action);
    }

    public void executeCommand(String command, Object context) {
        Consumer<Object> action = commands.get(command);
        if (action == null) {
            throw new UnsupportedOperationException("command not available in the CAD stand-in: " + command);
        }
        action.accept(context);
    }
}
