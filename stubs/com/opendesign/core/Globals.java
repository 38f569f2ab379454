package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class Globals {

    private static final OdRxDynamicLinker LINKER = new OdRxDynamicLinker();
    private static final OdEdCommandStack COMMANDS = new OdEdCommandStack();

    public static void odActivate(String userInfo, String userSignature) {
    }

    public static OdRxDynamicLinker odrxDynamicLinker() {
        return LINKER;
    }

    public static OdEdCommandStack odedRegCmds() {
        return COMMANDS;
    }

    /**
     * The 256 colours of the CAD colour index as RGB: 1-9 the named colours, 10-249 24 hues in five shades, each
     * full and pale, 250-255 greys; 7 is black on a light background and white on a dark one.
     */
    public static int[] odcmAcadPalette(int background) {
        int[] palette = java.util.Arrays.copyOf(new int[] { 0x000000, 0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF,
                0xFF00FF, 0xFFFFFF, 0x808080, 0xC0C0C0 }, 256);
        int light = ((background >> 16) & 0xFF) + ((background >> 8) & 0xFF) + (background & 0xFF);
        palette[7] = light > 3 * 127 ? 0x000000 : 0xFFFFFF;
        float[] shades = { 1f, 0.65f, 0.5f, 0.3f, 0.15f };
        for (int i = 10; i < 250; i++) {
            float hue = (i / 10 - 1) / 24f;
            palette[i] = java.awt.Color.HSBtoRGB(hue, i % 2 == 0 ? 1f : 0.5f, shades[i % 10 / 2]) & 0xFFFFFF;
        }
        for (int i = 250; i < 256; i++) {
            int grey = Math.min(255, 51 + (i - 250) * 41);
            palette[i] = grey << 16 | grey << 8 | grey;
        }
        return palette;
    }
}
