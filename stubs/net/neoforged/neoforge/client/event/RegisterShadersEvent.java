// Stand-in for NeoForge's RegisterShadersEvent: registers shader instances (fired by the start at client setup).
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;

public class RegisterShadersEvent extends Event implements net.neoforged.fml.event.IModBusEvent {
    /**
     * NeoForge keeps a Pair per shader; this stub's list holds these records instead.
     */
    public record Registration(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
    }

    private final ResourceProvider resourceProvider;
    private final List<Registration> shaderList;

    public RegisterShadersEvent(ResourceProvider resourceProvider, List<Registration> shaderList) {
        this.resourceProvider = resourceProvider;
        this.shaderList = shaderList;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        shaderList.add(new Registration(shaderInstance, onLoaded));
    }
}
