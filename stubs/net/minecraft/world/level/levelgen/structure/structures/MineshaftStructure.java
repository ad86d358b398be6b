// Stand-in for Minecraft's MineshaftStructure: its mineshaft kinds.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.world.level.levelgen.structure.Structure;

public class MineshaftStructure extends Structure {
    public enum Type {
        NORMAL("normal"),
        MESA("mesa");

        /**
         * The name is ignored here; Minecraft's Type keeps it with its wood states.
         */
        Type(String name) {
        }

        public static Type byId(int id) {
            return id >= 0 && id < values().length ? values()[id] : NORMAL;
        }
    }
}
