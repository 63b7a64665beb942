/*
 * Gives the public card of one reporter as a given viewer sees it, carried over the network in a
 * fixed field order. It combines profile fields with follower, article and reception counters and
 * the viewer's follow state, all from QuaveDorData.
 */
package com.quavedor.network;

import com.quavedor.data.ReporterProfile;
import com.quavedor.data.QuaveDorData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record ReporterSummary(UUID id, String name, String organization, String specialty, String bio, boolean verified,
                               int followers, int articles, boolean followed, int articleLikes, int articleComments,
                               int articleViews) {
    public static ReporterSummary from(ReporterProfile profile, QuaveDorData data, UUID viewerId) {
        // The bio is cut to its first 300 characters, so a 450-character bio sends characters
        // 0–299, and a shorter bio is sent whole.
        String bio = profile.bio().substring(0, Math.min(300, profile.bio().length()));
        return new ReporterSummary(profile.playerId(), profile.reporterName(), profile.organization(),
                profile.specialty().displayName(), bio, profile.verified(), data.followerCount(profile.playerId()),
                data.articleCount(profile.playerId()), data.isFollowing(viewerId, profile.playerId()),
                data.articleLikesReceived(profile.playerId()), data.articleCommentsReceived(profile.playerId()),
                data.articleViewsReceived(profile.playerId()));
    }

    /**
     * The 2000-character bio cap in encode and decode sits well above the 300 that from produces.
     * Both sides must keep the same order and caps.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUUID(id);
        buffer.writeUtf(name, 48);
        buffer.writeUtf(organization, 64);
        buffer.writeUtf(specialty, 64);
        buffer.writeUtf(bio, 2000);
        buffer.writeBoolean(verified);
        buffer.writeVarInt(followers);
        buffer.writeVarInt(articles);
        buffer.writeBoolean(followed);
        buffer.writeVarInt(articleLikes);
        buffer.writeVarInt(articleComments);
        buffer.writeVarInt(articleViews);
    }

    public static ReporterSummary decode(FriendlyByteBuf buffer) {
        return new ReporterSummary(buffer.readUUID(), buffer.readUtf(48), buffer.readUtf(64),
                buffer.readUtf(64), buffer.readUtf(2000), buffer.readBoolean(),
                buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean(),
                buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
    }
}
