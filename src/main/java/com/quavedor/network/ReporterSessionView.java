/*
 * Describes the viewer's own reporter state for the client and carries it over the network. It
 * covers account and login flags, profile text, social and article counters, image and block
 * permissions, and server limits. guest builds the state for a player without an account, and from
 * fills it from a ReporterProfile and QuaveDorData. encode and decode move the twenty-four fields
 * in one order.
 */
package com.quavedor.network;

import com.quavedor.config.QuaveDorConfig;
import com.quavedor.data.ReporterProfile;
import com.quavedor.data.QuaveDorData;

import net.minecraft.network.FriendlyByteBuf;

public record ReporterSessionView(boolean hasAccount, boolean loggedIn, boolean approved, boolean verified,
                                  String username, String reporterName, String organization, String bio, String specialty,
                                  int followers, int following, int articles, boolean imagesAllowed,
                                  boolean imageApprovalRequired, boolean breakingBlocked, String breakingBlockReason,
                                  boolean reporterBlocked, String reporterBlockReason, int maxArticleCharacters,
                                  int maxImagesPerArticle, boolean remembered, int articleLikes,
                                  int articleComments, int articleViews) {
    /**
     * Even without an account, the client gets the image permissions, the reporter block state and
     * reason, and the configured body length and image limits. Every account field is false, empty
     * or zero.
     */
    public static ReporterSessionView guest(boolean imagesAllowed, boolean imageApprovalRequired,
                                            boolean reporterBlocked, String reporterBlockReason) {
        return new ReporterSessionView(false, false, false, false, "", "", "", "", "", 0, 0, 0,
                imagesAllowed, imageApprovalRequired, false, "", reporterBlocked, reporterBlockReason,
                QuaveDorConfig.MAX_ARTICLE_BODY_LENGTH.get(), QuaveDorConfig.MAX_IMAGES_PER_ARTICLE.get(),
                false, 0, 0, 0);
    }

    /**
     * hasAccount is always true here, while loggedIn and the two image flags come from the caller.
     * Every counter and block state is looked up by the profile's player id, and the specialty is
     * sent as its display name.
     */
    public static ReporterSessionView from(ReporterProfile profile, QuaveDorData data, boolean loggedIn,
                                           boolean imagesAllowed, boolean imageApprovalRequired) {
        return new ReporterSessionView(true, loggedIn, profile.approved(), profile.verified(),
                profile.username(), profile.reporterName(), profile.organization(),
                profile.bio(), profile.specialty().displayName(), data.followerCount(profile.playerId()),
                data.followingCount(profile.playerId()), data.articleCount(profile.playerId()), imagesAllowed,
                imageApprovalRequired, data.isBreakingBlocked(profile.playerId()),
                data.breakingBlockReason(profile.playerId()),
                data.isReporterBlocked(profile.playerId()), data.reporterBlockReason(profile.playerId()),
                QuaveDorConfig.MAX_ARTICLE_BODY_LENGTH.get(), QuaveDorConfig.MAX_IMAGES_PER_ARTICLE.get(),
                data.remembered(profile.playerId()), data.articleLikesReceived(profile.playerId()),
                data.articleCommentsReceived(profile.playerId()), data.articleViewsReceived(profile.playerId()));
    }

    /**
     * Field order and string caps must match decode exactly: 24 for username, 48 for reporter
     * name, 2000 for bio and 256 for each block reason.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(hasAccount);
        buffer.writeBoolean(loggedIn);
        buffer.writeBoolean(approved);
        buffer.writeBoolean(verified);
        buffer.writeUtf(username, 24);
        buffer.writeUtf(reporterName, 48);
        buffer.writeUtf(organization, 64);
        buffer.writeUtf(bio, 2000);
        buffer.writeUtf(specialty, 64);
        buffer.writeVarInt(followers);
        buffer.writeVarInt(following);
        buffer.writeVarInt(articles);
        buffer.writeBoolean(imagesAllowed);
        buffer.writeBoolean(imageApprovalRequired);
        buffer.writeBoolean(breakingBlocked);
        buffer.writeUtf(breakingBlockReason, 256);
        buffer.writeBoolean(reporterBlocked);
        buffer.writeUtf(reporterBlockReason, 256);
        buffer.writeVarInt(maxArticleCharacters);
        buffer.writeVarInt(maxImagesPerArticle);
        buffer.writeBoolean(remembered);
        buffer.writeVarInt(articleLikes);
        buffer.writeVarInt(articleComments);
        buffer.writeVarInt(articleViews);
    }

    /**
     * Java evaluates constructor arguments left to right, so this single expression reads the
     * buffer in the order encode wrote it. Reordering the record components therefore means
     * changing encode and decode together.
     */
    public static ReporterSessionView decode(FriendlyByteBuf buffer) {
        return new ReporterSessionView(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.readBoolean(), buffer.readUtf(24), buffer.readUtf(48), buffer.readUtf(64),
                buffer.readUtf(2000), buffer.readUtf(64), buffer.readVarInt(),
                buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.readBoolean(), buffer.readUtf(256), buffer.readBoolean(), buffer.readUtf(256),
                buffer.readVarInt(), buffer.readVarInt(),
                buffer.readBoolean(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
    }
}
