// Stand-in for Blaze3D's VertexBuffer: keeps the uploaded mesh size; drawing does nothing.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    private final Usage usage;
    private int vertexCount;
    private boolean closed;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
    }

    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) {
        vertexCount = mesh.vertexCount();
        mesh.close();
    }

    /**
     * Draws nothing, unlike Blaze3D, which draws the uploaded mesh with the given shader.
     */
    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    public int vertexCount() {
        return vertexCount;
    }

    public boolean isInvalid() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public enum Usage {
        STATIC, DYNAMIC
    }
}
