package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for NeoForge's IPayloadContext: the player on the handling side (the sender on the
 * server, the client's own player on a client). Work is run at once, on the calling thread.
 */
public record IPayloadContext(Player player) {
    public void enqueueWork(Runnable task) { task.run(); }
}
