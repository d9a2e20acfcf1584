package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's client player: where it stands and the chat lines it was shown. */
public class LocalPlayer {
    public final List<Component> chat = new ArrayList<>();
    private final BlockPos pos;

    public LocalPlayer(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos blockPosition() {
        return pos;
    }

    /** Chat messages are kept; an overlay message goes to the action bar instead. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (!overlay) {
            chat.add(message);
        }
    }
}
