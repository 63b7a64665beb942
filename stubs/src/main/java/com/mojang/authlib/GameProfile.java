package com.mojang.authlib;

import java.util.UUID;

/** Stand-in for authlib's GameProfile: a player's id and name. The code calls both accessor styles. */
public record GameProfile(UUID id, String name) {
    public String getName() { return name; }
}
