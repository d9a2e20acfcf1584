package hu.g3projectdoorsreborn.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for G3P Doors Reborn's tech door block entity. */
public class TechDoor1BlockEntity extends BlockEntity {
    public TechDoor1BlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
