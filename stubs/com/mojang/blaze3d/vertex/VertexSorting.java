// Stand-in for Blaze3D's VertexSorting: only the orthographic sorting constant.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {
    };
}
