/*
 * Builds the per-viewer form of one comment and moves it over the network. from joins the stored
 * comment with like data from QuaveDorData and the viewer's rights, and encode and decode move the
 * ten fields in one fixed order.
 */
package com.quavedor.network;

import com.quavedor.data.ArticleComment;
import com.quavedor.data.QuaveDorData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record ArticleCommentView(long id, long parentId, UUID authorId, String authorName, String body, long createdAt, boolean deleted, int likes, boolean liked, boolean canDelete) {
    /**
     * canDelete is true only for a comment that is not yet deleted and whose viewer either
     * moderates or wrote it. So a deleted comment is never deletable, even for a moderator.
     */
    public static ArticleCommentView from(ArticleComment comment, QuaveDorData data, UUID viewerId, boolean canModerate) {
        return new ArticleCommentView(comment.id(), comment.parentId(), comment.authorId(), comment.authorName(), comment.body(), comment.createdAt(), comment.deleted(),
                data.commentLikeCount(comment.id()), data.isCommentLiked(comment.id(), viewerId),
                !comment.deleted() && (canModerate || comment.authorId().equals(viewerId)));
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarLong(id);
        buffer.writeVarLong(parentId);
        buffer.writeUUID(authorId);
        buffer.writeUtf(authorName, 64);
        buffer.writeUtf(body, 512);
        buffer.writeVarLong(createdAt);
        buffer.writeBoolean(deleted);
        buffer.writeVarInt(likes);
        buffer.writeBoolean(liked);
        buffer.writeBoolean(canDelete);
    }

    /**
     * Constructor arguments are evaluated left to right, so this reads the buffer in the order
     * encode wrote it.
     */
    public static ArticleCommentView decode(FriendlyByteBuf buffer) {
        return new ArticleCommentView(buffer.readVarLong(), buffer.readVarLong(), buffer.readUUID(), buffer.readUtf(64), buffer.readUtf(512), buffer.readVarLong(), buffer.readBoolean(), buffer.readVarInt(), buffer.readBoolean(), buffer.readBoolean());
    }
}
