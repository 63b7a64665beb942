package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Stand-in for NeoForge's PacketDistributor: puts payloads in flight on the stand-in network. */
public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.send(player.getUUID(), true, payload);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        NetworkRegistry.server().getPlayerList().getPlayers().forEach(player -> sendToPlayer(player, payload));
    }

    /** Sent from the client whose work is running, so it reaches the server from that player. */
    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.send(Minecraft.getInstance().player.getUUID(), false, payload);
    }

    private PacketDistributor() {}
}
