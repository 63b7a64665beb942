/*
 * Holds a player's reporter account in memory and converts it to and from an NBT compound. The
 * constructor stamps joinedAt with the current time and leaves verified false and the name-change
 * tick at 0. load builds through that constructor and then overwrites those three fields with the
 * saved values. Public details change through update, and the salt and hash change together
 * through setPassword.
 */
package com.quavedor.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A player's reporter account: sign-in name and salted password hash, public identity, and the
 * approval and verification an OP grants. Keyed by the owning player's UUID.
 */
public final class ReporterProfile {
    private final UUID playerId;
    private final String username;
    /**
     * The salt and hash belong together; setPassword always replaces both, so a hash is never
     * paired with another salt.
     */
    private byte[] passwordSalt;
    private byte[] passwordHash;
    private String reporterName;
    private String bio;
    private String organization;
    private ArticleCategory specialty;
    /**
     * approved and verified are separate flags, and a new profile gets its approved value from the
     * caller but is never verified.
     */
    private boolean approved;
    private boolean verified;
    /** Wall-clock milliseconds. */
    private long joinedAt;
    /** Game ticks of the last public name change; 0 means none recorded. */
    private long lastNameChangeGameTime;

    public ReporterProfile(UUID playerId, String username, byte[] passwordSalt, byte[] passwordHash, String reporterName,
            String bio, String organization, ArticleCategory specialty, boolean approved) {
        this.playerId = playerId;
        this.username = username;
        this.passwordSalt = passwordSalt;
        this.passwordHash = passwordHash;
        this.reporterName = reporterName;
        this.bio = bio;
        this.organization = organization;
        this.specialty = specialty;
        this.approved = approved;
        // This is the creation time for a new account; load replaces it with the saved value.
        this.joinedAt = System.currentTimeMillis();
    }

    public UUID playerId() { return playerId; }
    public String username() { return username; }
    public byte[] passwordSalt() { return passwordSalt; }
    public byte[] passwordHash() { return passwordHash; }
    public String reporterName() { return reporterName; }
    public String bio() { return bio; }
    public String organization() { return organization; }
    public ArticleCategory specialty() { return specialty; }
    public boolean approved() { return approved; }
    public boolean verified() { return verified; }
    public long joinedAt() { return joinedAt; }
    public long lastNameChangeGameTime() { return lastNameChangeGameTime; }

    /**
     * Unlike update, this records the tick without any check that the name changed.
     */
    public void markNameChanged(long gameTime) { this.lastNameChangeGameTime = gameTime; }

    /** The rename cooldown restarts only when the public name really changed. */
    public void update(String reporterName, String bio, String organization, ArticleCategory specialty,
            long gameTime, boolean changedName) {
        this.reporterName = reporterName;
        this.bio = bio;
        this.organization = organization;
        this.specialty = specialty;
        // If the name changed at game time 24000, 24000 is stored; a later update at 30000 with
        // changedName false keeps 24000, so the cooldown still counts from the real rename.
        if (changedName) this.lastNameChangeGameTime = gameTime;
    }

    public void setPassword(byte[] salt, byte[] hash) {
        this.passwordSalt = salt;
        this.passwordHash = hash;
    }

    public void setApproved(boolean approved) { this.approved = approved; }
    public void setVerified(boolean verified) { this.verified = verified; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("playerId", playerId);
        tag.putString("username", username);
        tag.putByteArray("passwordSalt", passwordSalt);
        tag.putByteArray("passwordHash", passwordHash);
        tag.putString("reporterName", reporterName);
        tag.putString("bio", bio);
        tag.putString("organization", organization);
        // The specialty is stored by enum name; load reads it through safeValueOf, so an unknown
        // name comes back as LOCAL.
        tag.putString("specialty", specialty.name());
        tag.putBoolean("approved", approved);
        tag.putBoolean("verified", verified);
        tag.putLong("joinedAt", joinedAt);
        tag.putLong("lastNameChangeGameTime", lastNameChangeGameTime);
        return tag;
    }

    public static ReporterProfile load(CompoundTag tag) {
        ReporterProfile profile = new ReporterProfile(tag.getUUID("playerId"), tag.getString("username"),
                tag.getByteArray("passwordSalt"), tag.getByteArray("passwordHash"), tag.getString("reporterName"),
                tag.getString("bio"), tag.getString("organization"), ArticleCategory.safeValueOf(tag.getString("specialty")),
                tag.getBoolean("approved"));
        // The constructor cannot take these three fields, so they are set after it runs; without
        // this step, joinedAt would become the load time.
        profile.verified = tag.getBoolean("verified");
        profile.joinedAt = tag.getLong("joinedAt");
        profile.lastNameChangeGameTime = tag.getLong("lastNameChangeGameTime");
        return profile;
    }
}
