package com.quavedor.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A comment on an article. parentId is 0 for a top-level comment. deleted is only ever set in old
 * saves; current deletion removes the comment, and load purges flagged ones with their replies.
 */
public record ArticleComment(long id, long parentId, UUID authorId, String authorName, String body,
                             long createdAt, boolean deleted) {
    public ArticleComment(long id, long parentId, UUID authorId, String authorName, String body, long createdAt) {
        this(id, parentId, authorId, authorName, body, createdAt, false);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("id", id);
        tag.putLong("parentId", parentId);
        tag.putUUID("authorId", authorId);
        tag.putString("authorName", authorName);
        tag.putString("body", body);
        tag.putLong("createdAt", createdAt);
        tag.putBoolean("deleted", deleted);
        return tag;
    }

    public static ArticleComment load(CompoundTag tag) {
        return new ArticleComment(tag.getLong("id"), tag.getLong("parentId"), tag.getUUID("authorId"),
                tag.getString("authorName"), tag.getString("body"), tag.getLong("createdAt"), tag.getBoolean("deleted"));
    }
}
