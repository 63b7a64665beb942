/*
 * Shows one moderation list from AdminListS2C and builds, for each entry, buttons whose actions
 * depend on the entry's type. Each button sends AdminActionC2S with the entry's playerId and
 * articleId. show replaces the list and rebuilds; refresh asks again for the current mode. Entries
 * are numbered from 1 in both the button labels and the text lines, so a button can be matched to
 * its line.
 */
package com.quavedor.client.screen;

import com.quavedor.network.AdminEntry;
import com.quavedor.network.packet.AdminActionC2S;
import com.quavedor.network.packet.AdminListS2C;
import com.quavedor.network.packet.RequestAdminListC2S;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The moderation lists and, for each entry, the actions the server takes for its type. */
public final class ModerationScreen extends QuaveDorScreen {
    /**
     * Pairs of the mode sent to the server and its button label.
     */
    private static final String[][] MODES = {{"APPROVALS", "Approvals"}, {"REPORTS", "Reports"},
            {"REPORTERS", "Reporters"}, {"USER_REPORTS", "User reports"}};
    private AdminListS2C list;

    public ModerationScreen(AdminListS2C list) {
        super(Component.literal("QuaveDor Moderation"));
        this.list = list;
    }

    public void show(AdminListS2C list) {
        this.list = list;
        reload();
    }

    public void refresh() {
        send(new RequestAdminListC2S(list.mode()));
    }

    @Override
    protected void init() {
        for (String[] mode : MODES) button(mode[1], () -> send(new RequestAdminListC2S(mode[0])));
        button("Close", this::onClose);
        newRow();
        for (int index = 0; index < list.entries().size(); index++) {
            AdminEntry entry = list.entries().get(index);
            String number = " " + (index + 1);
            // An entry of an unknown type gets no buttons, but still gets its own row and text
            // line.
            switch (entry.type()) {
                case "APPROVAL" -> {
                    action("Approve" + number, "APPROVE", entry);
                    action("Deny" + number, "DENY", entry);
                    action("Block" + number, "BLOCK_REPORTER", entry);
                }
                // The entry's player is the one who filed the report.
                case "REPORT" -> {
                    action("Dismiss" + number, "DISMISS_REPORTS", entry);
                    action("Delete article" + number, "DELETE_ARTICLE", entry);
                    action("Block reports" + number, "BLOCK_REPORTS", entry);
                }
                case "REPORTER" -> action("Verify" + number, "VERIFY", entry);
                case "VERIFIED" -> action("Unverify" + number, "UNVERIFY", entry);
                // A user report's articleId field holds its createdAt, which identifies it.
                case "USER_REPORT" -> action("Dismiss" + number, "DISMISS_USER_REPORT", entry);
                default -> { }
            }
            newRow();
        }
    }

    private void action(String label, String action, AdminEntry entry) {
        // The lambda captures this entry, so the action names it even after the list has been
        // replaced.
        button(label, () -> send(new AdminActionC2S(action, entry.playerId(), entry.articleId())));
    }

    @Override
    protected List<String> lines() {
        List<String> lines = new ArrayList<>();
        lines.add(list.mode() + " | " + list.entries().size() + " entries");
        for (int index = 0; index < list.entries().size(); index++) {
            AdminEntry entry = list.entries().get(index);
            // What count means depends on the type: reports on the article for REPORT, articles
            // written for REPORTER and VERIFIED. Other types show no count.
            String count = switch (entry.type()) {
                case "REPORT" -> " | " + entry.count() + " report(s) on #" + entry.articleId();
                case "REPORTER", "VERIFIED" -> " | " + entry.count() + " articles";
                default -> "";
            };
            lines.add((index + 1) + ". [" + entry.type() + "] " + entry.primary() + " | " + entry.secondary() + count);
            lines.add("   " + entry.detail());
        }
        if (list.entries().isEmpty()) lines.add("Nothing to review.");
        return lines;
    }
}
