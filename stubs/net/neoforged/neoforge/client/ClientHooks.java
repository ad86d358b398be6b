// Stand-in for NeoForge's ClientHooks: the client helpers the mod calls.
package net.neoforged.neoforge.client;

public final class ClientHooks {
    private ClientHooks() {
    }

    public static float getGuiFarPlane() {
        return 21000.0F;
    }
}
