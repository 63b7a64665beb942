/*
 * Starts the mod's example host for a test and bundles the steps the tests repeat. The constructor
 * puts every config value back to its default before the host starts, so the new server reads
 * clean settings. `send` and `submit` run packet code on the named player's client, then deliver
 * it, so the server has handled the packet by the time they return. `received`, `last`, `feed`,
 * `article` and `transfer` read the packets stored on a server player. They unwrap each packet
 * from its channel record and join chunked transfers back together by transfer id.
 */
package com.quavedor;

import com.quavedor.config.QuaveDorConfig;
import com.quavedor.network.ArticleDetail;
import com.quavedor.network.QuaveDorNetwork;
import com.quavedor.network.packet.ArticleDetailS2C;
import com.quavedor.network.packet.FeedS2C;
import com.quavedor.network.packet.LargePayloadC2S;
import com.quavedor.network.packet.LargePayloadS2C;
import com.quavedor.network.packet.ReporterAccountC2S;
import com.quavedor.network.packet.SubmitArticleC2S;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.RecordComponent;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The mod started as the example starts it, with the steps the tests repeat. */
public final class Host {
    public final ExampleHost host;

    public Host(Path world) {
        // Static config values outlive a test, so they are reset before the host is built;
        // otherwise a value set by an earlier test would reach this server's start-up.
        resetConfig();
        host = new ExampleHost(world);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void resetConfig() {
        // The spec's values are typed generically, so each one is cast to a raw `ConfigValue` in
        // order to set it back to its own default.
        QuaveDorConfig.SPEC.getValues().values().forEach(value -> ((ModConfigSpec.ConfigValue) value).set(value.getDefault()));
    }

    public String run(String line) { return host.run(line); }
    public ServerPlayer player(String name) { return host.player(name); }

    /** Sends a packet from the player's client, as a screen does, and delivers it. */
    public void send(String name, Object packet) {
        host.client(name).runAs(() -> QuaveDorNetwork.CHANNEL.sendToServer(packet));
        // Delivery runs right after the client call, so a test can assert on the server's state on
        // the very next line.
        NetworkRegistry.deliver();
    }

    public void submit(String name, SubmitArticleC2S packet) {
        // Submissions go through `LargePayloadC2S.sendSubmission` rather than the plain channel
        // send that `send` uses.
        host.client(name).runAs(() -> LargePayloadC2S.sendSubmission(packet));
        NetworkRegistry.deliver();
    }

    public void submit(String name, String title, boolean breaking, List<byte[]> images) {
        // Every field except title, breaking flag and images is fixed. A title of "Harbour" gives
        // the body "Body of Harbour", which the screen tests look for.
        submit(name, new SubmitArticleC2S(title, "", "Body of " + title, "LOCAL", "", "", breaking, "", images));
    }

    public static ReporterAccountC2S account(String action, String username, String password, boolean remember) {
        // The username is also passed as the display name, and the category is always "LOCAL".
        return new ReporterAccountC2S(action, username, password, username, "", "", "LOCAL", remember);
    }

    /** Joins the player, registers the account NAME with password "secret" and approves it. */
    public void reporter(String name) {
        // A player is joined only when not already online, so `reporter` also works for players a
        // test has joined itself.
        if (player(name) == null) run("join " + name);
        send(name, account("REGISTER", name, "secret", false));
        run("console /news approve " + name);
    }

    /** The packets of a type that reached the player, unwrapped from the channel's payload. */
    public static <T> List<T> received(ServerPlayer player, Class<T> type) {
        // Each stored packet is unwrapped before the type check, so the filter sees the inner
        // packet, not the channel's wrapper. Arrival order is kept.
        return player.packets.stream().map(Host::unwrap).filter(type::isInstance).map(type::cast).toList();
    }

    public static <T> T last(ServerPlayer player, Class<T> type) {
        List<T> all = received(player, type);
        // Gives null rather than throwing when the player never received that type.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public static FeedS2C feed(ServerPlayer player) { return transfer(player, "FEED", FeedS2C::decode); }

    /** The last article the player received, rebuilt from its chunks. */
    public static ArticleDetail article(ServerPlayer player) {
        List<ArticleDetailS2C> chunks = received(player, ArticleDetailS2C.class);
        // This throws if no article chunk reached the player; callers only use it after opening an
        // article.
        ArticleDetailS2C last = chunks.get(chunks.size() - 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Only chunks sharing the last chunk's transfer id are joined, in arrival order. Chunks
        // from an earlier article the player opened are left out.
        chunks.stream().filter(chunk -> chunk.transferId().equals(last.transferId())).forEach(chunk -> bytes.writeBytes(chunk.payload()));
        return ArticleDetail.decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes.toByteArray())));
    }

    /** The last transfer of a kind that reached the player, decoded. */
    public static <T> T transfer(ServerPlayer player, String kind, Function<FriendlyByteBuf, T> decoder) {
        // Chunks are first narrowed to the requested kind, so a later transfer of another kind
        // does not hide the last one of this kind.
        List<LargePayloadS2C> chunks = received(player, LargePayloadS2C.class).stream().filter(chunk -> chunk.kind().equals(kind)).toList();
        // A null result lets tests check that a kind was never sent to a player, such as an admin
        // list sent to a non-admin.
        if (chunks.isEmpty()) return null;
        LargePayloadS2C last = chunks.get(chunks.size() - 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        chunks.stream().filter(chunk -> chunk.transferId().equals(last.transferId())).forEach(chunk -> bytes.writeBytes(chunk.payload()));
        return decoder.apply(new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes.toByteArray())));
    }

    public static String chat(ServerPlayer player) {
        // Joins the plain text of every chat line with newlines, so tests can search all chat at
        // once with `contains`.
        return String.join("\n", player.chat.stream().map(line -> line.getString()).toList());
    }

    /** The command that clicking the player's last chat line runs. */
    public static String lastClick(ServerPlayer player) {
        // Assumes the last chat line is a `MutableComponent` whose first sibling carries a click
        // event. Any other line throws here.
        MutableComponent line = (MutableComponent) player.chat.get(player.chat.size() - 1);
        return line.getSiblings().get(0).getStyle().getClickEvent().value();
    }

    private static Object unwrap(Object payload) {
        try {
            // Reads the payload's first record component through its accessor. A payload that is
            // not a record has no record components and fails with a NullPointerException.
            RecordComponent component = payload.getClass().getRecordComponents()[0];
            // The accessor is made accessible so that record types which are not public can still
            // be read.
            component.getAccessor().setAccessible(true);
            return component.getAccessor().invoke(payload);
        } catch (ReflectiveOperationException exception) {
            // Reflection errors are rethrown unchecked so that the stream lambdas in `received`
            // can call this method.
            throw new IllegalStateException(exception);
        }
    }
}
