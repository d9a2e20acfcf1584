package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Stand-in for Minecraft's full chunk: inhabited time, block entities and NeoForge data attachments,
 * the latter saved through their codecs under their registered ids.
 */
public class LevelChunk extends ChunkAccess {
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long inhabitedTime;
    private boolean unsaved;

    public LevelChunk(ChunkPos pos) {
        super(pos);
    }

    /** Reads a chunk saved by {@link #write()}. */
    public LevelChunk(ChunkPos pos, CompoundTag tag) {
        this(pos);
        inhabitedTime = tag.getLong("InhabitedTime");
        CompoundTag saved = tag.getCompound("neoforge:attachments");
        for (String id : saved.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(id));
            if (type != null) {
                attachments.put(type, type.serializer().decode(saved.get(id)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        CompoundTag saved = new CompoundTag();
        tag.putLong("InhabitedTime", inhabitedTime);
        attachments.forEach((type, value) -> {
            if (type.serializer() != null) {
                saved.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(),
                        ((AttachmentType<Object>) type).serializer().encode(value));
            }
        });
        tag.put("neoforge:attachments", saved);
        // Writing clears the unsaved flag in this stub; in Minecraft, serializing leaves the flag,
        // and the chunk map's save clears it.
        unsaved = false;
        return tag;
    }

    /** The attachment's value; a holder without one gets the type's default, kept from then on. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), t -> t.defaultValue().get());
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return (T) attachments.put(type.get(), data);
    }

    public long getInhabitedTime() {
        return inhabitedTime;
    }

    public void setInhabitedTime(long inhabitedTime) {
        this.inhabitedTime = inhabitedTime;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /**
     * Only a block entity's state, else air, unlike Minecraft, which reads the chunk's block
     * sections for every position.
     */
    public BlockState getBlockState(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        return blockEntity == null ? BlockState.AIR : blockEntity.getBlockState();
    }
}
