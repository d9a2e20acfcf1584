package hu.g3projectdoorsreborn.listener;

import hu.g3projectdoorsreborn.blockentity.TechDoor1BlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Stand-in for G3P Doors Reborn's client listener: re-renders the tech doors of every loaded chunk each tick. */
@EventBusSubscriber(modid = "g3project_doors_reborn", value = Dist.CLIENT)
public class ClientListener {
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        for (LevelChunk chunk : mc.level.getChunkSource().chunks()) {
            for (BlockEntity door : chunk.getBlockEntities().values()) {
                if (door instanceof TechDoor1BlockEntity) {
                    mc.level.sendBlockUpdated(door.getBlockPos(), door.getBlockState(), door.getBlockState(), 3);
                }
            }
        }
    }
}
