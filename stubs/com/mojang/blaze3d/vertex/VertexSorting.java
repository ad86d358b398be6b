// Stand-in for Blaze3D's VertexSorting: the orthographic sorting keeps the given order.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = centroids -> {
        int[] order = new int[centroids.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        return order;
    };

    int[] sort(Vector3f[] centroids);
}
