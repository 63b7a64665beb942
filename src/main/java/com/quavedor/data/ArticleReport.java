package com.quavedor.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** A reader's report of an article, kept for OPs until dismissed or the article is deleted. */
public record ArticleReport(long articleId, UUID reporterId, String reporterName, String reason, long createdAt) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("articleId", articleId);
        tag.putUUID("reporterId", reporterId);
        tag.putString("reporterName", reporterName);
        tag.putString("reason", reason);
        tag.putLong("createdAt", createdAt);
        return tag;
    }

    public static ArticleReport load(CompoundTag tag) {
        return new ArticleReport(tag.getLong("articleId"), tag.getUUID("reporterId"), tag.getString("reporterName"),
                tag.getString("reason"), tag.getLong("createdAt"));
    }
}
