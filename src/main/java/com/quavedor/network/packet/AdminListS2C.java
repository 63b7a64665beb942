/*
 * Server-to-client list of admin entries tagged with a mode string, capped at 100 entries and
 * delivered to ClientPacketHandlers.receiveAdminList on the client.
 */
package com.quavedor.network.packet;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.network.AdminEntry;
import com.quavedor.network.QuaveDorNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public record AdminListS2C(String mode, List<AdminEntry> entries) {
    /**
     * List.copyOf stores an unmodifiable copy and throws on a null list or null elements.
     */
    public AdminListS2C { entries = List.copyOf(entries); }

    public static void encode(AdminListS2C p, FriendlyByteBuf b) {
        b.writeUtf(p.mode, 16);
        // The count and the stream limit both stop at 100, so a list of 150 entries sends a count
        // of 100 and drops the last 50.
        b.writeVarInt(Math.min(100, p.entries.size()));
        p.entries.stream().limit(100).forEach(entry -> entry.encode(b));
    }

    public static AdminListS2C decode(FriendlyByteBuf b) {
        String mode = b.readUtf(16);
        int size = b.readVarInt();
        // Counts outside 0..100 are rejected before the list is allocated.
        if (size < 0 || size > 100) throw new IllegalArgumentException("Invalid QuaveDor admin entry count: " + size);
        List<AdminEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) entries.add(AdminEntry.decode(b));
        return new AdminListS2C(mode, entries);
    }

    public static void handle(AdminListS2C p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        // Only runs when handled on the client side.
        context.enqueueClientWork(() -> ClientPacketHandlers.receiveAdminList(p));
        context.setPacketHandled(true);
    }
}
