/*
 * Turns the server's messages into what the client shows. Each receive method either updates the
 * matching screen when it is already open or opens a new one. Article detail arrives in chunks,
 * which are held in TRANSFERS until every part of a transfer is present; the joined bytes are then
 * decoded and shown. notify and operationResult write to chat, and dataChanged makes the open
 * screen ask the server again. Every method reads the screen that is current when the packet
 * arrives, so the result depends on what the player has open at that moment.
 */
package com.quavedor.client;

import com.quavedor.client.screen.ArticleScreen;
import com.quavedor.client.screen.EditorScreen;
import com.quavedor.client.screen.ModerationScreen;
import com.quavedor.client.screen.NewswireScreen;
import com.quavedor.client.screen.ProfileScreen;
import com.quavedor.network.ArticleDetail;
import com.quavedor.network.ArticleDraftView;
import com.quavedor.network.ReporterSummary;
import com.quavedor.network.packet.AdminListS2C;
import com.quavedor.network.packet.ArticleDetailS2C;
import com.quavedor.network.packet.FeedS2C;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** Client side of the S2C packets: shows what arrives in the player's own client. */
public final class ClientPacketHandlers {
    /** The server's sign that the breaking-news effect is due for this notification. */
    private static final String BREAKING = "[BREAKING] ";
    /** Article transfers being gathered, by transfer id, which is random per transfer. */
    private static final Map<UUID, Transfer> TRANSFERS = new ConcurrentHashMap<>();

    /**
     * An open newswire is always updated in place, whatever openScreen says. Otherwise a new
     * newswire opens only when the feed asks for it, so a background page update does not pop the
     * screen up over something else.
     */
    public static void receiveFeed(FeedS2C feed) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.screen() instanceof NewswireScreen newswire) newswire.show(feed);
        else if (feed.openScreen()) minecraft.gui.setScreen(new NewswireScreen(feed));
    }

    /** Gathers the chunks of one transfer as LargePayloadS2C does, then shows the article. */
    public static void receiveArticleChunk(ArticleDetailS2C chunk) {
        // Before each chunk, transfers older than 30 seconds are dropped. If 32 are still held,
        // the one with the smallest createdAt is removed, so unfinished transfers cannot grow the
        // map without bound. Example: with 32 live transfers, a chunk of a new transfer first
        // evicts the oldest, then gets its own entry.
        long now = System.currentTimeMillis();
        TRANSFERS.entrySet().removeIf(entry -> now - entry.getValue().createdAt > 30_000L);
        if (TRANSFERS.size() >= 32) TRANSFERS.entrySet().stream()
                .min(Map.Entry.comparingByValue(Comparator.comparingLong(transfer -> transfer.createdAt)))
                .ifPresent(entry -> TRANSFERS.remove(entry.getKey()));
        Transfer transfer = TRANSFERS.computeIfAbsent(chunk.transferId(), ignored -> new Transfer(chunk.chunkCount()));
        // The first chunk seen fixes the part count. A later chunk that claims a different count
        // discards the whole transfer, including the parts already gathered.
        if (transfer.parts.length != chunk.chunkCount()) { TRANSFERS.remove(chunk.transferId()); return; }
        // A repeated chunk index overwrites the payload stored earlier in that slot.
        transfer.parts[chunk.chunkIndex()] = chunk.payload();
        // Waits until no slot is null, that is, until chunks 0 to count-1 have all arrived, in any
        // order.
        for (byte[] part : transfer.parts) if (part == null) return;
        // Removed before decoding, so a failing decode does not leave a finished transfer in the
        // map.
        TRANSFERS.remove(chunk.transferId());
        ByteArrayOutputStream finished = new ByteArrayOutputStream();
        // Parts are joined in index order, not in arrival order.
        for (byte[] part : transfer.parts) finished.writeBytes(part);
        FriendlyByteBuf body = new FriendlyByteBuf(Unpooled.wrappedBuffer(finished.toByteArray()));
        ArticleDetail article;
        try {
            article = ArticleDetail.decode(body);
        } finally {
            // Released in finally, so the wrapped buffer is freed even when decoding throws.
            body.release();
        }
        Minecraft minecraft = Minecraft.getInstance();
        Screen current = minecraft.gui.screen();
        // After an edit the article comes back while the editor is open: show it where the editor
        // was opened from.
        if (current instanceof EditorScreen editor) current = editor.parent();
        // Only a screen for the same article id is reused. If the editor was on top of it, the
        // article screen is put back first and then updated.
        if (current instanceof ArticleScreen open && open.articleId() == article.id()) {
            if (minecraft.gui.screen() != open) minecraft.gui.setScreen(open);
            open.show(article);
        } else {
            // The new screen's parent is current, which after an edit is the editor's parent, so
            // Back skips the closed editor.
            minecraft.gui.setScreen(new ArticleScreen(article, current));
        }
    }

    public static void receiveDraft(ArticleDraftView draft) {
        // Only an editor writing a new article takes the draft; an editor open on a published
        // article ignores it.
        if (Minecraft.getInstance().gui.screen() instanceof EditorScreen editor && !editor.editing()) editor.fill(draft);
    }

    public static void receiveAdminList(AdminListS2C list) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.screen() instanceof ModerationScreen moderation) moderation.show(list);
        else minecraft.gui.setScreen(new ModerationScreen(list));
    }

    public static void receiveProfile(ReporterSummary profile) {
        Minecraft minecraft = Minecraft.getInstance();
        // The open profile is updated only for the same reporter. Otherwise a new profile screen
        // opens with the current screen as its parent.
        if (minecraft.gui.screen() instanceof ProfileScreen open && open.reporterId().equals(profile.id())) open.show(profile);
        else minecraft.gui.setScreen(new ProfileScreen(profile, minecraft.gui.screen()));
    }

    /** Shows the message in chat, errors in red; a breaking notice also as an overlay with a sound. */
    public static void notify(String message, boolean error) {
        Minecraft minecraft = Minecraft.getInstance();
        // A breaking notice loses its prefix, is shown red as an overlay and as a chat line, and
        // plays a bell. It gets no "[QuaveDor]" prefix.
        if (message.startsWith(BREAKING)) {
            Component alert = Component.literal(message.substring(BREAKING.length())).withStyle(ChatFormatting.RED);
            minecraft.gui.setOverlayMessage(alert, false);
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BELL.value(), 1.0F));
            minecraft.gui.getChat().addMessage(alert);
            return;
        }
        minecraft.gui.getChat().addMessage(Component.literal("[QuaveDor] " + message)
                .withStyle(error ? ChatFormatting.RED : ChatFormatting.GRAY));
    }

    public static void operationResult(String operation, boolean success, String message) {
        notify(message, !success);
        // Only a successful PUBLISH closes the editor, through published(), which also stops
        // removed() from saving the cleared draft again.
        if (success && operation.equals("PUBLISH") && Minecraft.getInstance().gui.screen() instanceof EditorScreen editor) {
            editor.published();
        }
    }

    /** Asks again for what the open screen shows when the changed scope concerns it. */
    public static void dataChanged(String scope, long id) {
        // Example: a PROFILE change refreshes an open newswire or profile screen. ARTICLE or FEED
        // refreshes an article screen only when its id matches. Other scopes or screens do
        // nothing.
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen instanceof NewswireScreen newswire && (scope.equals("FEED") || scope.equals("PROFILE"))) {
            newswire.refresh();
        } else if (screen instanceof ArticleScreen article && (scope.equals("ARTICLE") || scope.equals("FEED"))
                && article.articleId() == id) {
            article.refresh();
        } else if (screen instanceof ModerationScreen moderation && scope.equals("ADMIN")) {
            moderation.refresh();
        } else if (screen instanceof ProfileScreen profile && scope.equals("PROFILE")) {
            profile.refresh();
        }
    }

    /**
     * One slot per expected chunk, null until that chunk arrives. createdAt is set at construction
     * and drives both the 30-second expiry and the eviction of the oldest transfer.
     */
    private static final class Transfer {
        private final byte[][] parts;
        private final long createdAt = System.currentTimeMillis();

        private Transfer(int count) {
            this.parts = new byte[count][];
        }
    }

    private ClientPacketHandlers() {
    }
}
