package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

/**
 * Stand-in for Minecraft's client. The host gives each joined player a client of its own and runs
 * that client's work (packet handling, input) through runAs, so getInstance is the client whose
 * work is running. No rendering.
 */
public class Minecraft {
    private static Minecraft current;
    public final LocalPlayer player;

    public Minecraft(LocalPlayer player) {
        this.player = player;
    }

    public static Minecraft getInstance() { return current; }

    public void runAs(Runnable work) {
        Minecraft previous = current;
        current = this;
        try {
            work.run();
        } finally {
            current = previous;
        }
    }
}
