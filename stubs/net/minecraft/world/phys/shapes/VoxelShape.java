// Stand-in for Minecraft's VoxelShape: a plain union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /**
     * An empty shape gives a zero box here, whereas Minecraft's bounds throws for an empty shape.
     */
    public AABB bounds() {
        if (boxes.isEmpty()) return new AABB(0, 0, 0, 0, 0, 0);
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.minmax(b);
        return out;
    }

    public double max(net.minecraft.core.Direction.Axis axis) {
        return isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> out = new ArrayList<>();
        for (AABB b : boxes) out.add(b.move(x, y, z));
        return new VoxelShape(out);
    }
}
