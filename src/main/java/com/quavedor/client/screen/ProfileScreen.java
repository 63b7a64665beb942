/*
 * Shows one reporter's public summary as text lines with Follow, Back and Report buttons, and each
 * button sends a packet that carries the current summary's id. show replaces the summary and then
 * calls reload, so anything rebuilt afterwards reads the new values. refresh only sends a request
 * for this reporter's profile and changes nothing on the screen itself. Closing, by Back or
 * otherwise, goes back to the parent screen.
 */
package com.quavedor.client.screen;

import com.quavedor.network.ReporterSummary;
import com.quavedor.network.packet.FollowReporterC2S;
import com.quavedor.network.packet.ReportUserC2S;
import com.quavedor.network.packet.RequestProfileC2S;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A reporter's public profile. */
public final class ProfileScreen extends QuaveDorScreen {
    private final Screen parent;
    /**
     * Not final, because show swaps in a newer summary for the same screen.
     */
    private ReporterSummary profile;

    public ProfileScreen(ReporterSummary profile, Screen parent) {
        super(Component.literal("QuaveDor Reporter"));
        this.profile = profile;
        this.parent = parent;
    }

    public UUID reporterId() {
        return profile.id();
    }

    public void show(ReporterSummary profile) {
        this.profile = profile;
        reload();
    }

    public void refresh() {
        send(new RequestProfileC2S(profile.id()));
    }

    @Override
    protected void init() {
        // FollowReporterC2S is sent whichever label shows; the label only reflects the followed
        // flag of the summary held when the buttons were built.
        button(profile.followed() ? "Unfollow" : "Follow", () -> send(new FollowReporterC2S(profile.id())));
        button("Back", this::onClose);
        newRow();
        EditBox reason = box("Report reason", "", 256);
        // The reason is read from the box when the button is pressed, so text typed after the
        // screen opens is what gets sent.
        button("Report user", () -> send(new ReportUserC2S(profile.id(), reason.getValue())));
    }

    @Override
    protected List<String> lines() {
        List<String> lines = new ArrayList<>();
        // For example, a verified reporter named Ann whom the player follows gives "Ann [VERIFIED]
        // | Following".
        lines.add(profile.name() + (profile.verified() ? " [VERIFIED]" : "") + (profile.followed() ? " | Following" : ""));
        lines.add(profile.organization() + " | " + profile.specialty());
        // An empty bio is skipped, so the screen shows four or five lines.
        if (!profile.bio().isEmpty()) lines.add(profile.bio());
        lines.add(profile.followers() + " followers | " + profile.articles() + " articles");
        lines.add(profile.articleLikes() + " reactions | " + profile.articleComments() + " comments | " + profile.articleViews() + " views");
        return lines;
    }

    @Override
    public void onClose() {
        back(parent);
    }
}
