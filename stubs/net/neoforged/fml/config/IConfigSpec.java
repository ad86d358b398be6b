// Stand-in for NeoForge's IConfigSpec: a config specification a mod registers.
package net.neoforged.fml.config;

public interface IConfigSpec {
    boolean isLoaded();
}
