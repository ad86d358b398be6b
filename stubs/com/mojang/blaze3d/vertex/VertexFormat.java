// Stand-in for Blaze3D's VertexFormat: a format and the draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public VertexFormat(String name) {
    }

    public enum Mode {
        LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS
    }
}
