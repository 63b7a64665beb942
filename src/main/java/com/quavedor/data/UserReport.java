package com.quavedor.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A player's report of a reporter profile. The reported name is copied when the report is made,
 * so OPs still see it if the reporter renames.
 */
public record UserReport(UUID reporterId, String reporterName, UUID reportedId, String reportedName,
                         String reason, long createdAt) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("reporterId", reporterId);
        tag.putString("reporterName", reporterName);
        tag.putUUID("reportedId", reportedId);
        tag.putString("reportedName", reportedName);
        tag.putString("reason", reason);
        tag.putLong("createdAt", createdAt);
        return tag;
    }

    public static UserReport load(CompoundTag tag) {
        return new UserReport(tag.getUUID("reporterId"), tag.getString("reporterName"), tag.getUUID("reportedId"),
                tag.getString("reportedName"), tag.getString("reason"), tag.getLong("createdAt"));
    }
}
