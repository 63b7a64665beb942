/*
 * Shows whatever the current FeedS2C holds and sends RequestFeedC2S when the mode, page or query
 * changes. Answers arrive through receiveFeed, which calls show to replace the feed and rebuild.
 * Both init and lines() branch on the mode in the same way: account forms for ACCOUNT, reporter
 * rows for REPORTERS, and article rows for every other mode. rememberMe and specialty live on the
 * screen, so their toggles survive a reload, and they go out with every account action.
 */
package com.quavedor.client.screen;

import com.quavedor.data.ArticleCategory;
import com.quavedor.network.ArticleSummary;
import com.quavedor.network.ReporterSessionView;
import com.quavedor.network.ReporterSummary;
import com.quavedor.network.packet.FeedS2C;
import com.quavedor.network.packet.FollowReporterC2S;
import com.quavedor.network.packet.ReporterAccountC2S;
import com.quavedor.network.packet.RequestArticleC2S;
import com.quavedor.network.packet.RequestFeedC2S;
import com.quavedor.network.packet.RequestProfileC2S;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The newswire: one page of a feed mode, the reporter directory, or the player's account. */
public final class NewswireScreen extends QuaveDorScreen {
    /**
     * Pairs of the feed mode sent to the server and its button label.
     */
    private static final String[][] MODES = {{"LATEST", "Latest"}, {"FOLLOWING", "Following"},
            {"BOOKMARKS", "Bookmarks"}, {"REPORTERS", "Reporters"}, {"MY_ARTICLES", "My articles"}, {"ACCOUNT", "Account"}};
    private FeedS2C feed;
    private boolean rememberMe;
    // Null until the player picks one, so the account's own specialty shows first.
    private ArticleCategory specialty;

    public NewswireScreen(FeedS2C feed) {
        super(Component.literal("QuaveDor Newswire"));
        this.feed = feed;
    }

    public void show(FeedS2C feed) {
        this.feed = feed;
        reload();
    }

    /** Asks again for the page on show: same mode, page and query. */
    public void refresh() {
        request(feed.mode(), feed.page(), feed.query());
    }

    private static void request(String mode, int page, String query) {
        send(new RequestFeedC2S(mode, page, query));
    }

    @Override
    protected void init() {
        // Switching mode always starts at page 0 with an empty query.
        for (String[] mode : MODES) button(mode[1], () -> request(mode[0], 0, ""));
        // The key chosen in the sort picker is sent as the feed mode.
        button("Sort", () -> open(new SortPickerScreen(this, key -> request(key, 0, ""))));
        // The editor gets the feed's session for its character and image limits.
        button("Write", () -> open(new EditorScreen(this, feed.session(), null)));
        newRow();
        EditBox search = box("Search", feed.query(), 128);
        // Search sends the SEARCH mode with the typed text. Paging then keeps that text, because
        // the prev and next buttons reuse feed.query().
        button("Search", () -> request("SEARCH", 0, search.getValue()));
        // Pages are 0-based. With totalPages 3, Prev is active on pages 1 and 2, and Next on pages
        // 0 and 1. With totalPages 0, both stay inactive.
        button("< Prev", () -> request(feed.mode(), feed.page() - 1, feed.query())).active = feed.page() > 0;
        button("Next >", () -> request(feed.mode(), feed.page() + 1, feed.query())).active = feed.page() < feed.totalPages() - 1;
        newRow();
        if (feed.mode().equals("ACCOUNT")) {
            accountWidgets(feed.session());
        } else if (feed.mode().equals("REPORTERS")) {
            for (ReporterSummary reporter : feed.reporters()) {
                button(reporter.name(), () -> send(new RequestProfileC2S(reporter.id())));
                button((reporter.followed() ? "Unfollow " : "Follow ") + reporter.name(), () -> send(new FollowReporterC2S(reporter.id())));
            }
        } else {
            for (ArticleSummary article : feed.articles()) button(article.title(), () -> send(new RequestArticleC2S(article.id())));
        }
    }

    private void accountWidgets(ReporterSessionView session) {
        // Worked out once per build. Each press of the specialty button moves one step on from the
        // value shown and rebuilds.
        ArticleCategory chosen = specialty != null ? specialty : category(session.specialty());
        Runnable nextSpecialty = () -> { specialty = next(chosen); reload(); };
        Runnable toggleRemember = () -> { rememberMe = !rememberMe; reload(); };
        // Three forms: no account gives registration, an account signed out gives login, and
        // signed in gives profile, password, remember-me and logout controls.
        if (!session.hasAccount()) {
            EditBox username = box("Username", "", 24), password = box("Password", "", 64);
            EditBox name = box("Reporter name", "", 48), organization = box("Organization", "", 64), bio = box("Bio", "", 2000);
            button("Specialty: " + chosen.displayName(), nextSpecialty);
            button("Remember me: " + (rememberMe ? "on" : "off"), toggleRemember);
            button("Register", () -> account("REGISTER", username.getValue(), password.getValue(), name.getValue(),
                    organization.getValue(), bio.getValue(), chosen));
        } else if (!session.loggedIn()) {
            EditBox username = box("Username", session.username(), 24), password = box("Password", "", 64);
            button("Remember me: " + (rememberMe ? "on" : "off"), toggleRemember);
            button("Log in", () -> account("LOGIN", username.getValue(), password.getValue(), "", "", "", chosen));
            button("Forgot password", () -> account("FORGOT_PASSWORD", "", "", "", "", "", chosen));
        } else {
            EditBox name = box("Reporter name", session.reporterName(), 48);
            EditBox organization = box("Organization", session.organization(), 64), bio = box("Bio", session.bio(), 2000);
            button("Specialty: " + chosen.displayName(), nextSpecialty);
            button("Update profile", () -> account("UPDATE", "", "", name.getValue(), organization.getValue(), bio.getValue(), chosen));
            newRow();
            EditBox password = box("New password", "", 64);
            button("Change password", () -> account("CHANGE_PASSWORD", "", password.getValue(), "", "", "", chosen));
            // The action is fixed when the widgets are built, from the session state that the
            // button label also shows.
            String remember = session.remembered() ? "DISABLE_REMEMBER" : "ENABLE_REMEMBER";
            button(session.remembered() ? "Disable remember me" : "Enable remember me", () -> account(remember, "", "", "", "", "", chosen));
            button("Log out", () -> account("LOGOUT", "", "", "", "", "", chosen));
        }
    }

    /**
     * Fields an action does not use are sent as empty strings. Every action carries the specialty
     * and the current rememberMe.
     */
    private void account(String action, String username, String password, String name, String organization, String bio,
                         ArticleCategory specialty) {
        send(new ReporterAccountC2S(action, username, password, name, organization, bio, specialty.name(), rememberMe));
    }

    @Override
    protected List<String> lines() {
        List<String> lines = new ArrayList<>();
        // Example: a search for "mine" on its first of 2 pages heads the screen as SEARCH "mine" |
        // Page 1 of 2.
        String where = feed.mode().equals("SEARCH") ? "SEARCH \"" + feed.query() + "\"" : feed.mode();
        lines.add(where + " | Page " + (feed.page() + 1) + " of " + feed.totalPages());
        if (feed.mode().equals("ACCOUNT")) {
            account(lines, feed.session());
        } else if (feed.mode().equals("REPORTERS")) {
            for (ReporterSummary reporter : feed.reporters()) {
                lines.add(reporter.name() + (reporter.verified() ? " [VERIFIED]" : "") + " | " + reporter.organization() + " | "
                        + reporter.specialty() + " | " + reporter.followers() + " followers | " + reporter.articles() + " articles"
                        + (reporter.followed() ? " | Following" : ""));
                if (!reporter.bio().isEmpty()) lines.add("  " + reporter.bio());
            }
            if (feed.reporters().isEmpty()) lines.add("No reporters found.");
        } else {
            for (ArticleSummary article : feed.articles()) {
                lines.add("#" + article.id() + " " + (article.breakingNews() ? "[BREAKING] " : "") + (article.pinned() ? "[PINNED] " : "")
                        + (article.official() ? "[OFFICIAL] " : "") + (article.bookmarked() ? "[SAVED] " : "")
                        + (List.of("PUBLISHED", "PINNED", "OFFICIAL").contains(article.status()) ? "" : "[" + article.status() + "] ")
                        + article.title() + " - by " + article.authorName() + (article.authorVerified() ? " [VERIFIED]" : ""));
                if (!article.subtitle().isEmpty()) lines.add("  " + article.subtitle());
                lines.add("  " + article.excerpt());
                lines.add("  " + article.category() + " | " + article.reactionCount() + " reactions | " + article.commentCount()
                        + " comments | " + article.views() + " views | " + article.imageCount() + " images");
            }
            if (feed.articles().isEmpty()) lines.add("No articles here yet.");
        }
        return lines;
    }

    private static void account(List<String> lines, ReporterSessionView session) {
        if (!session.hasAccount()) {
            lines.add("No reporter account yet. Sign up to publish.");
        } else {
            lines.add(session.reporterName() + " (" + session.username() + ") - " + (session.loggedIn() ? "signed in" : "signed out"));
            lines.add((session.approved() ? "Approved" : "Awaiting approval") + (session.verified() ? " | Verified" : "")
                    + (session.remembered() ? " | Remembered" : ""));
            lines.add("Organization: " + session.organization() + " | Specialty: " + session.specialty());
            lines.add("Bio: " + session.bio());
            lines.add(session.followers() + " followers | following " + session.following() + " | " + session.articles() + " articles");
            lines.add("Your articles: " + session.articleLikes() + " reactions | " + session.articleComments() + " comments | "
                    + session.articleViews() + " views");
        }
        // The block notices and the limits line are shown whether or not an account exists.
        if (session.reporterBlocked()) lines.add("Reporter access blocked: " + session.reporterBlockReason());
        if (session.breakingBlocked()) lines.add("Breaking news blocked: " + session.breakingBlockReason());
        // Example: images allowed, a limit of 3 and approval required give "up to 3 images, held
        // for review".
        lines.add("Articles up to " + session.maxArticleCharacters() + " characters; "
                + (session.imagesAllowed() ? "up to " + session.maxImagesPerArticle() + " images"
                + (session.imageApprovalRequired() ? ", held for review" : "") : "no images"));
    }
}
