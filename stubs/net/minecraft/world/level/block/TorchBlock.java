// Stand-in for Minecraft's TorchBlock: the standing torch.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class TorchBlock extends BaseTorchBlock {
    public static final MapCodec<TorchBlock> CODEC = simpleCodec(TorchBlock::new);

    /**
     * Unlike Minecraft's, this constructor takes no flame particle.
     */
    public TorchBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends TorchBlock> codec() {
        return CODEC;
    }
}
