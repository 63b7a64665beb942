/*
 * Multiplexes every QuaveDor packet record over one NeoForge custom payload that is registered for
 * both directions. Each packet class is registered with its encode, decode and handle functions
 * and gets a sequential numeric id, and BY_ID and BY_CLASS share those entries. On send, the
 * packet is wrapped in QuaveDorPayload, whose codec writes the id and then the packet's own bytes.
 * On receive, the id selects the decoder and the decoded object's class selects the handler, which
 * gets a Context wrapping the NeoForge context. register must run before any send or receive,
 * because both lookups are empty until then.
 */
package com.quavedor.network;

import com.quavedor.network.packet.AddCommentC2S;
import com.quavedor.network.packet.AdminActionC2S;
import com.quavedor.network.packet.ArticleDetailS2C;
import com.quavedor.network.packet.BookmarkArticleC2S;
import com.quavedor.network.packet.DataChangedS2C;
import com.quavedor.network.packet.DeleteArticleC2S;
import com.quavedor.network.packet.DeleteCommentC2S;
import com.quavedor.network.packet.FollowReporterC2S;
import com.quavedor.network.packet.LargePayloadC2S;
import com.quavedor.network.packet.LargePayloadS2C;
import com.quavedor.network.packet.NotificationS2C;
import com.quavedor.network.packet.OperationResultS2C;
import com.quavedor.network.packet.ReactArticleC2S;
import com.quavedor.network.packet.ReportArticleC2S;
import com.quavedor.network.packet.ReportUserC2S;
import com.quavedor.network.packet.ReporterAccountC2S;
import com.quavedor.network.packet.ReporterProfileS2C;
import com.quavedor.network.packet.RequestAdminListC2S;
import com.quavedor.network.packet.RequestArticleC2S;
import com.quavedor.network.packet.RequestDraftC2S;
import com.quavedor.network.packet.RequestFeedC2S;
import com.quavedor.network.packet.RequestProfileC2S;
import com.quavedor.network.packet.ToggleCommentLikeC2S;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers a single custom payload and routes the packet records through it,
 * using a numeric id per registered packet class.
 */
public final class QuaveDorNetwork {
    /**
     * Version string handed to NeoForge's payload registrar for the single payload registered in
     * register.
     */
    private static final String PROTOCOL = "8";
    /**
     * Used when decoding incoming bytes, while BY_CLASS is used when encoding and dispatching;
     * registerMessage fills both with the same entry and nothing clears them.
     */
    private static final Map<Integer, Entry<?>> BY_ID = new HashMap<>();
    private static final Map<Class<?>, Entry<?>> BY_CLASS = new HashMap<>();
    /**
     * Shared instance used for client-to-server sends.
     */
    public static final Channel CHANNEL = new Channel();
    /**
     * Next id to hand out; it starts at 0 and grows by one per registration, so each id equals the
     * packet's position in registerMessages.
     */
    private static int packetId;

    /**
     * Messages are registered first so that both lookups are filled before the codec or handler
     * can be called.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        registerMessages();
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        registrar.playBidirectional(QuaveDorPayload.TYPE, QuaveDorPayload.STREAM_CODEC, QuaveDorNetwork::handlePayload);
    }

    private static void registerMessages() {
        // A second call returns early, so ids are not assigned again and packetId does not keep
        // counting.
        if (!BY_ID.isEmpty()) return;
        // Ids follow this order: RequestFeedC2S gets 0, RequestArticleC2S gets 1, ArticleDetailS2C
        // gets 2, and so on up to LargePayloadS2C with 22; both sides run this same list, so
        // reordering or inserting a line shifts the id of every later entry.
        registerMessage(RequestFeedC2S.class, RequestFeedC2S::encode, RequestFeedC2S::decode, RequestFeedC2S::handle);
        registerMessage(RequestArticleC2S.class, RequestArticleC2S::encode, RequestArticleC2S::decode, RequestArticleC2S::handle);
        registerMessage(ArticleDetailS2C.class, ArticleDetailS2C::encode, ArticleDetailS2C::decode, ArticleDetailS2C::handle);
        registerMessage(NotificationS2C.class, NotificationS2C::encode, NotificationS2C::decode, NotificationS2C::handle);
        registerMessage(ReporterAccountC2S.class, ReporterAccountC2S::encode, ReporterAccountC2S::decode, ReporterAccountC2S::handle);
        registerMessage(FollowReporterC2S.class, FollowReporterC2S::encode, FollowReporterC2S::decode, FollowReporterC2S::handle);
        registerMessage(BookmarkArticleC2S.class, BookmarkArticleC2S::encode, BookmarkArticleC2S::decode, BookmarkArticleC2S::handle);
        registerMessage(ReactArticleC2S.class, ReactArticleC2S::encode, ReactArticleC2S::decode, ReactArticleC2S::handle);
        registerMessage(DeleteArticleC2S.class, DeleteArticleC2S::encode, DeleteArticleC2S::decode, DeleteArticleC2S::handle);
        registerMessage(ReportArticleC2S.class, ReportArticleC2S::encode, ReportArticleC2S::decode, ReportArticleC2S::handle);
        registerMessage(AddCommentC2S.class, AddCommentC2S::encode, AddCommentC2S::decode, AddCommentC2S::handle);
        registerMessage(OperationResultS2C.class, OperationResultS2C::encode, OperationResultS2C::decode, OperationResultS2C::handle);
        registerMessage(ToggleCommentLikeC2S.class, ToggleCommentLikeC2S::encode, ToggleCommentLikeC2S::decode, ToggleCommentLikeC2S::handle);
        registerMessage(DeleteCommentC2S.class, DeleteCommentC2S::encode, DeleteCommentC2S::decode, DeleteCommentC2S::handle);
        registerMessage(RequestDraftC2S.class, RequestDraftC2S::encode, RequestDraftC2S::decode, RequestDraftC2S::handle);
        registerMessage(RequestAdminListC2S.class, RequestAdminListC2S::encode, RequestAdminListC2S::decode, RequestAdminListC2S::handle);
        registerMessage(AdminActionC2S.class, AdminActionC2S::encode, AdminActionC2S::decode, AdminActionC2S::handle);
        registerMessage(DataChangedS2C.class, DataChangedS2C::encode, DataChangedS2C::decode, DataChangedS2C::handle);
        registerMessage(RequestProfileC2S.class, RequestProfileC2S::encode, RequestProfileC2S::decode, RequestProfileC2S::handle);
        registerMessage(ReporterProfileS2C.class, ReporterProfileS2C::encode, ReporterProfileS2C::decode, ReporterProfileS2C::handle);
        registerMessage(ReportUserC2S.class, ReportUserC2S::encode, ReportUserC2S::decode, ReportUserC2S::handle);
        registerMessage(LargePayloadC2S.class, LargePayloadC2S::encode, LargePayloadC2S::decode, LargePayloadC2S::handle);
        registerMessage(LargePayloadS2C.class, LargePayloadS2C::encode, LargePayloadS2C::decode, LargePayloadS2C::handle);
    }

    /**
     * Registering a class twice would give it two ids, with BY_ID keeping both and BY_CLASS
     * keeping only the later entry.
     */
    private static <T> void registerMessage(
            Class<T> type,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<Context>> handler) {
        // Post-increment, so the first registration gets id 0.
        Entry<T> entry = new Entry<>(packetId++, type, encoder, decoder, handler);
        BY_ID.put(entry.id(), entry);
        BY_CLASS.put(type, entry);
    }

    /**
     * The payload is already decoded at this point; the supplier builds a new Context each time
     * get() is called, and the handlers call it once.
     */
    private static void handlePayload(QuaveDorPayload payload, IPayloadContext context) {
        entry(payload.packet()).handle(payload.packet(), () -> new Context(context));
    }

    @SuppressWarnings("unchecked")
    private static <T> Entry<T> entry(T packet) {
        // The match is on the exact runtime class, so a subclass of a registered type is not
        // found; a null packet fails here with NullPointerException from getClass.
        Entry<?> entry = BY_CLASS.get(packet.getClass());
        if (entry == null) throw new IllegalArgumentException("Unregistered QuaveDor packet: " + packet.getClass().getName());
        return (Entry<T>) entry;
    }

    @SuppressWarnings("unchecked")
    private static <T> Entry<T> entry(int id) {
        // The id comes from the wire, and any unregistered value, including a negative one, throws
        // and fails the decode.
        Entry<?> entry = BY_ID.get(id);
        if (entry == null) throw new IllegalArgumentException("Unknown QuaveDor packet id: " + id);
        return (Entry<T>) entry;
    }

    public static void sendToPlayer(ServerPlayer player, Object packet) {
        // The packet is not checked here. An unregistered class only fails later, in
        // QuaveDorPayload.encode.
        PacketDistributor.sendToPlayer(player, new QuaveDorPayload(packet));
    }

    /**
     * As with sendToPlayer, registration is only checked when QuaveDorPayload.encode runs.
     */
    public static void sendToAllPlayers(Object packet) {
        PacketDistributor.sendToAllPlayers(new QuaveDorPayload(packet));
    }

    /** Sends packets from the client to the server. */
    public static final class Channel {
        /**
         * Wraps the packet the same way as the server-side sends; an unregistered class fails only
         * at encode.
         */
        public void sendToServer(Object packet) {
            PacketDistributor.sendToServer(new QuaveDorPayload(packet));
        }
    }

    /** Handler context wrapping the NeoForge payload context. */
    public static final class Context {
        private final IPayloadContext delegate;

        private Context(IPayloadContext delegate) {
            this.delegate = delegate;
        }

        /**
         * Returns null when the context player is not a ServerPlayer, as on the client; the C2S
         * handlers skip their work on null.
         */
        public ServerPlayer getSender() {
            return delegate.player() instanceof ServerPlayer player ? player : null;
        }

        /**
         * Defers the task to the main thread of the receiving side instead of running it on the
         * network thread.
         */
        public void enqueueWork(Runnable task) {
            delegate.enqueueWork(task);
        }

        public void enqueueClientWork(Runnable task) {
            // Only runs the task when handled on the client side.
            if (delegate.player().level().isClientSide()) {
                delegate.enqueueWork(task);
            }
        }

        public void setPacketHandled(boolean handled) {
            // NeoForge custom payloads do not need an explicit handled flag.
        }
    }

    /**
     * type is kept so that encode and handle can cast the untyped packet back to T.
     */
    private record Entry<T>(
            int id,
            Class<T> type,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<Context>> handler
    ) {
        /**
         * type.cast throws ClassCastException on a mismatch, which cannot happen when the entry
         * was found by the packet's own class.
         */
        private void encode(Object packet, FriendlyByteBuf buffer) {
            encoder.accept(type.cast(packet), buffer);
        }

        private void handle(Object packet, Supplier<Context> context) {
            handler.accept(type.cast(packet), context);
        }
    }

    /**
     * Single payload type that carries every QuaveDor packet. The body is a VarInt id followed
     * by that packet's own encoding.
     */
    private record QuaveDorPayload(Object packet) implements CustomPacketPayload {
        /**
         * quavedor:main is the one payload id for all QuaveDor traffic.
         */
        private static final CustomPacketPayload.Type<QuaveDorPayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("quavedor", "main")
        );

        private static final StreamCodec<FriendlyByteBuf, QuaveDorPayload> STREAM_CODEC = StreamCodec.of(
                QuaveDorPayload::encode,
                QuaveDorPayload::decode
        );

        /**
         * Example: an ArticleDetailS2C maps to entry 2, so a VarInt 2 (one byte) is written,
         * followed by that chunk's UUID, ids, counts and bytes.
         */
        private static void encode(FriendlyByteBuf buffer, QuaveDorPayload payload) {
            Entry<?> entry = entry(payload.packet);
            buffer.writeVarInt(entry.id());
            entry.encode(payload.packet, buffer);
        }

        /**
         * The id is read first, and that entry's decoder then consumes the rest of the body; any
         * exception it throws propagates out of the decode.
         */
        private static QuaveDorPayload decode(FriendlyByteBuf buffer) {
            Entry<?> entry = entry(buffer.readVarInt());
            return new QuaveDorPayload(entry.decoder().apply(buffer));
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private QuaveDorNetwork() {
    }
}
