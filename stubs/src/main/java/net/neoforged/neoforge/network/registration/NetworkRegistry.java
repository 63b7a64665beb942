package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Stand-in for NeoForge's network: the registered payload types, the server, each player's client,
 * and a queue of payloads in flight. deliver() encodes each payload with its registered codec,
 * decodes the bytes on the other side and hands the result to the handler there.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new HashMap<>();
    private static final Map<UUID, Minecraft> CLIENTS = new HashMap<>();
    private static final Queue<InFlight> QUEUE = new ArrayDeque<>();
    private static MinecraftServer server;

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PAYLOADS.put(type.id(), new Registration<>(codec, handler));
    }

    /** A new server starts with no clients and nothing in flight. */
    public static void start(MinecraftServer newServer) {
        server = newServer;
        CLIENTS.clear();
        QUEUE.clear();
    }

    public static MinecraftServer server() { return server; }
    public static void connect(UUID playerId, Minecraft client) { CLIENTS.put(playerId, client); }
    public static void disconnect(UUID playerId) { CLIENTS.remove(playerId); }

    public static void send(UUID playerId, boolean toClient, CustomPacketPayload payload) {
        QUEUE.add(new InFlight(playerId, toClient, payload));
    }

    /** Delivers everything in flight, including what handlers send while it runs. */
    public static void deliver() {
        InFlight next;
        while ((next = QUEUE.poll()) != null) deliver(next);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(InFlight inFlight) {
        Registration<T> registration = (Registration<T>) PAYLOADS.get(inFlight.payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + inFlight.payload.type().id());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        T payload;
        try {
            ((StreamCodec<FriendlyByteBuf, T>) registration.codec).encode(buffer, (T) inFlight.payload);
            payload = ((StreamCodec<FriendlyByteBuf, T>) registration.codec).decode(buffer);
            if (buffer.readableBytes() > 0) throw new IllegalStateException("Payload was larger than expected: " + buffer.readableBytes() + " bytes left");
        } finally {
            buffer.release();
        }
        ServerPlayer player = server.getPlayerList().getPlayer(inFlight.playerId);
        // A player who left while the payload was in flight receives nothing.
        if (player == null) return;
        if (!inFlight.toClient) {
            registration.handler.handle(payload, new IPayloadContext(player));
            return;
        }
        player.packets.add(payload);
        Minecraft client = CLIENTS.get(inFlight.playerId);
        if (client != null) client.runAs(() -> registration.handler.handle(payload, new IPayloadContext(client.player)));
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private record InFlight(UUID playerId, boolean toClient, CustomPacketPayload payload) {
    }

    private NetworkRegistry() {}
}
