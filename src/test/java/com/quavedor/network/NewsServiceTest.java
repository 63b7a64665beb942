/*
 * Drives the news service through a simulated server host and checks what players receive and what
 * gets stored. Each test sends client-to-server packets as a named player. It then reads the
 * newest notification, operation result, feed, article or transfer that player got, and the saved
 * data held by the overworld. Setup zeroes the article and comment cooldowns, sets Alice up as a
 * reporter through host.reporter, and joins Bob and Op as plain players, with Op joined using the
 * op flag. The helpers return only the latest packet of a type, so each assertion has to follow
 * right after the action whose reply it checks.
 */
package com.quavedor.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavedor.Host;
import com.quavedor.Images;
import com.quavedor.config.QuaveDorConfig;
import com.quavedor.data.ArticleStatus;
import com.quavedor.data.QuaveDorData;
import com.quavedor.network.packet.AddCommentC2S;
import com.quavedor.network.packet.AdminActionC2S;
import com.quavedor.network.packet.AdminListS2C;
import com.quavedor.network.packet.BookmarkArticleC2S;
import com.quavedor.network.packet.DataChangedS2C;
import com.quavedor.network.packet.DeleteArticleC2S;
import com.quavedor.network.packet.DeleteCommentC2S;
import com.quavedor.network.packet.EditArticleC2S;
import com.quavedor.network.packet.FeedS2C;
import com.quavedor.network.packet.FollowReporterC2S;
import com.quavedor.network.packet.LargePayloadC2S;
import com.quavedor.network.packet.NotificationS2C;
import com.quavedor.network.packet.OperationResultS2C;
import com.quavedor.network.packet.ReactArticleC2S;
import com.quavedor.network.packet.ReportArticleC2S;
import com.quavedor.network.packet.ReportUserC2S;
import com.quavedor.network.packet.ReporterAccountC2S;
import com.quavedor.network.packet.ReporterProfileS2C;
import com.quavedor.network.packet.RequestAdminListC2S;
import com.quavedor.network.packet.RequestArticleC2S;
import com.quavedor.network.packet.RequestDraftC2S;
import com.quavedor.network.packet.RequestFeedC2S;
import com.quavedor.network.packet.RequestProfileC2S;
import com.quavedor.network.packet.SaveDraftC2S;
import com.quavedor.network.packet.SubmitArticleC2S;
import com.quavedor.network.packet.ToggleCommentLikeC2S;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewsServiceTest {
    /**
     * JUnit gives each test a fresh directory. rememberedSessionSurvivesLogoutAndLogin builds a
     * second Host on this same path to check what survives a server stop.
     */
    @TempDir
    Path world;
    Host host;
    /**
     * Player handles are captured once after joining. Their UUIDs are used as follow, profile and
     * moderation targets.
     */
    ServerPlayer alice, bob;

    @BeforeEach
    void start() {
        host = new Host(world);
        // Both cooldowns are zero so that tests can submit many articles or comments in a row.
        // publishingRefusals later sets the article cooldown to 30 to check that refusal.
        QuaveDorConfig.ARTICLE_POST_COOLDOWN_SECONDS.set(0);
        QuaveDorConfig.COMMENT_COOLDOWN_SECONDS.set(0);
        // Op is the only player joined with the op flag. The tests read admin chat, report links
        // and moderation lists from this player.
        host.run("join Op op");
        host.reporter("Alice");
        host.run("join Bob");
        alice = host.player("Alice");
        bob = host.player("Bob");
    }

    @AfterEach
    void reset() { Host.resetConfig(); }

    /**
     * Reads saved data from the current host's overworld. After a restart the new host's server
     * must be used instead, as rememberedSessionSurvivesLogoutAndLogin does.
     */
    QuaveDorData data() { return QuaveDorData.get(host.host.server().overworld()); }

    /**
     * Only the most recent NotificationS2C is returned, so a later notice hides earlier ones.
     */
    String notice(ServerPlayer player) { return Host.last(player, NotificationS2C.class).message(); }

    /**
     * Like notice, but for the most recent operation result, which carries success, message and
     * operation.
     */
    OperationResultS2C result(ServerPlayer player) { return Host.last(player, OperationResultS2C.class); }

    @Test
    void feedPagesAndModes() {
        // With 10 per page and 11 stories there are 2 pages. Requesting page 1 returns a page
        // holding 1 article, the eleventh story, so page 1 is the second page here.
        QuaveDorConfig.ARTICLES_PER_PAGE.set(10);
        for (int i = 1; i <= 11; i++) host.submit("Alice", "Story " + i, false, List.of());
        host.send("Bob", new RequestFeedC2S("LATEST", 1, ""));
        FeedS2C feed = Host.feed(bob);
        assertEquals(1, feed.page());
        assertEquals(2, feed.totalPages());
        assertEquals(1, feed.articles().size());
        assertFalse(feed.openScreen());
        // Bob follows no one yet, so the FOLLOWING feed is empty.
        host.send("Bob", new RequestFeedC2S("FOLLOWING", 0, ""));
        assertTrue(Host.feed(bob).articles().isEmpty());
        host.send("Bob", new FollowReporterC2S(alice.getUUID()));
        // The lowercase mode is accepted as FOLLOWING. Page 5 comes back as page 1, the last of
        // Alice's 2 pages, so an out-of-range page is pulled back to the last one.
        host.send("Bob", new RequestFeedC2S("following", 5, ""));
        assertEquals(List.of("FOLLOWING", 1), List.of(Host.feed(bob).mode(), Host.feed(bob).page()));
        // The query "ali" finds "Alice", so reporter search ignores case here.
        host.send("Bob", new RequestFeedC2S("REPORTERS", 0, "ali"));
        assertEquals("Alice", Host.feed(bob).reporters().get(0).name());
        // One FUNNY reaction on article 3 is enough to rank it first in POPULAR, because no other
        // story has a reaction.
        host.send("Bob", new ReactArticleC2S(3, "FUNNY"));
        host.send("Bob", new RequestFeedC2S("POPULAR", 0, ""));
        assertEquals("Story 3", Host.feed(bob).articles().get(0).title());
        // Alice's own 11 stories also span 2 pages at 10 per page.
        host.send("Alice", new RequestFeedC2S("MY_ARTICLES", 0, ""));
        assertEquals(List.of("MY_ARTICLES", 2), List.of(Host.feed(alice).mode(), Host.feed(alice).totalPages()));
        // An unknown mode name falls back to LATEST instead of failing.
        host.send("Bob", new RequestFeedC2S("NONSENSE", 0, ""));
        assertEquals("LATEST", Host.feed(bob).mode());
    }

    @Test
    void articleRequestCountsEachReaderOnce() {
        host.submit("Alice", "Harbour", false, List.of());
        // Alice opens her own article first, and Bob opens it twice, yet views ends at 1. So the
        // author's read is not counted, and each reader counts once.
        host.send("Alice", new RequestArticleC2S(1));
        host.send("Bob", new RequestArticleC2S(1));
        host.send("Bob", new RequestArticleC2S(1));
        ArticleDetail article = Host.article(bob);
        assertEquals("Harbour", article.title());
        assertEquals(1, article.views());
        // Bob was also told that the feed data changed.
        assertTrue(Host.received(bob, DataChangedS2C.class).contains(new DataChangedS2C("FEED", 1)));
        host.send("Bob", new RequestArticleC2S(2));
        // Only article 1 exists, so id 2 yields this notice.
        assertEquals("Article not found or is no longer available.", notice(bob));
    }

    @Test
    void accountActions() {
        // Logging in before any account exists fails.
        host.send("Bob", Host.account("LOGIN", "Bob", "secret", false));
        assertFalse(result(bob).success());
        // The final flag true turns on Remember Me at registration. The reply also switches Bob's
        // feed to ACCOUNT mode.
        host.send("Bob", Host.account("REGISTER", "Bob", "secret", true));
        assertTrue(result(bob).success());
        assertTrue(data().remembered(bob.getUUID()));
        assertEquals("ACCOUNT", Host.feed(bob).mode());
        host.send("Bob", Host.account("DISABLE_REMEMBER", "", "", false));
        assertFalse(data().remembered(bob.getUUID()));
        host.send("Bob", Host.account("ENABLE_REMEMBER", "", "", false));
        assertTrue(data().remembered(bob.getUUID()));
        // Changing the password logs the player out and turns Remember Me off in one step, as the
        // next two checks show.
        host.send("Bob", Host.account("CHANGE_PASSWORD", "", "better", false));
        assertEquals("Password changed. Remember Me was disabled.", result(bob).message());
        assertFalse(data().isLoggedIn(bob.getUUID()));
        // The lowercase name "bob" reaches the password check, so account names match regardless
        // of case, and the old password is rejected.
        host.send("Bob", Host.account("LOGIN", "bob", "secret", false));
        assertEquals("Incorrect reporter password.", result(bob).message());
        host.send("Bob", Host.account("LOGIN", "bob", "better", false));
        assertTrue(data().isLoggedIn(bob.getUUID()));
        // A forgotten password is not reset directly. Op receives a chat alert with a clickable
        // reset command naming Bob.
        host.send("Bob", Host.account("FORGOT_PASSWORD", "", "", false));
        assertTrue(Host.chat(host.player("Op")).contains("Bob forgot their QuaveDor password"));
        assertEquals("/news resetpassword Bob", Host.lastClick(host.player("Op")));
        host.send("Bob", Host.account("LOGOUT", "", "", false));
        assertFalse(data().isLoggedIn(bob.getUUID()));
        // Unrecognised action names yield a failed result rather than being ignored.
        host.send("Bob", Host.account("DANCE", "", "", false));
        assertEquals("Unknown reporter account action.", result(bob).message());
    }

    @Test
    void renameWaitsThirtyDaysAfterSignUp() {
        // Renaming right after sign-up is refused with a wait of 30 Minecraft days.
        host.send("Alice", new ReporterAccountC2S("UPDATE", "", "", "Alicia", "", "", "LOCAL", false));
        assertEquals("Reporter name can be changed again in 30 Minecraft day(s).", result(alice).message());
        // Keeping the same name lets the other profile fields change, so the rename wait applies
        // only when the name differs.
        host.send("Alice", new ReporterAccountC2S("UPDATE", "", "", "Alice", "Gazette", "Writes", "POLITICS", false));
        assertEquals("Reporter profile updated.", result(alice).message());
        assertEquals("Gazette", data().profile(alice.getUUID()).orElseThrow().organization());
    }

    @Test
    void rememberedSessionSurvivesLogoutAndLogin() {
        host.send("Alice", Host.account("ENABLE_REMEMBER", "", "", false));
        // Leaving logs Alice out even with Remember Me on, and rejoining logs her back in.
        host.run("leave Alice");
        assertFalse(data().isLoggedIn(alice.getUUID()));
        host.run("join Alice");
        assertTrue(data().isLoggedIn(alice.getUUID()));
        host.run("stop");
        // Stopping and building a new Host on the same world folder shows the remembered login is
        // written to disk, not just held in memory.
        Host restarted = new Host(world);
        restarted.run("join Alice");
        assertTrue(QuaveDorData.get(restarted.host.server().overworld()).isLoggedIn(alice.getUUID()));
    }

    @Test
    void followBookmarkAndReact() {
        host.submit("Alice", "Harbour", false, List.of());
        host.send("Bob", new FollowReporterC2S(alice.getUUID()));
        assertEquals("Following Alice.", notice(bob));
        // A player following themselves gets the same refusal as following a non-reporter.
        host.send("Bob", new FollowReporterC2S(bob.getUUID()));
        assertEquals("That reporter cannot be followed.", notice(bob));
        host.send("Bob", new BookmarkArticleC2S(1));
        assertTrue(Host.article(bob).bookmarked());
        // The count and the viewer's own reaction both come from the refreshed article detail.
        host.send("Bob", new ReactArticleC2S(1, "IMPORTANT"));
        assertEquals(List.of(1, "IMPORTANT"), List.of(Host.article(bob).important(), Host.article(bob).viewerReaction()));
        // Sending the same reaction again toggles it off, bringing the count from 1 back to 0.
        host.send("Bob", new ReactArticleC2S(1, "IMPORTANT"));
        assertEquals("Reaction removed.", notice(bob));
        assertEquals(0, Host.article(bob).important());
        // With bookmarks turned off, the bookmark packet is refused with a notice.
        QuaveDorConfig.ENABLE_BOOKMARKS.set(false);
        host.send("Bob", new BookmarkArticleC2S(1));
        assertEquals("Article bookmarks are disabled on this server.", notice(bob));
        // Article 9 does not exist, so the reaction is refused.
        host.send("Bob", new ReactArticleC2S(9, "LIKE"));
        assertEquals("That article is no longer available.", notice(bob));
        // After Alice's reporter status is revoked, Bob's existing follow can still be removed,
        // but following her again is refused.
        host.run("Op /news revoke Alice");
        host.send("Bob", new FollowReporterC2S(alice.getUUID()));
        assertEquals("Unfollowed Alice.", notice(bob));
        assertFalse(data().isFollowing(bob.getUUID(), alice.getUUID()));
        host.send("Bob", new FollowReporterC2S(alice.getUUID()));
        assertEquals("That reporter cannot be followed.", notice(bob));
    }

    @Test
    void deleteArticleByAuthorOrAdminOnly() {
        host.submit("Alice", "Harbour", false, List.of());
        // Bob is neither the author nor an op, so he is refused.
        host.send("Bob", new DeleteArticleC2S(1));
        assertEquals("You may only delete your own articles unless you are an OP.", notice(bob));
        host.send("Alice", new DeleteArticleC2S(1));
        assertEquals("Article #1 deleted.", notice(alice));
        assertTrue(data().findAny(1).isEmpty());
    }

    @Test
    void reportsReachOnlineAdmins() {
        host.submit("Alice", "Harbour", false, List.of());
        // The reason is trimmed before it is stored, as the chat line shows "Fake story" without
        // the spaces.
        host.send("Bob", new ReportArticleC2S(1, "  Fake story "));
        assertEquals("Article report sent to online OPs.", notice(bob));
        assertTrue(Host.chat(host.player("Op")).contains("Bob reported article #1: Fake story"));
        assertEquals("/news reports", Host.lastClick(host.player("Op")));
        // Each player can report a given article only once.
        host.send("Bob", new ReportArticleC2S(1, "Again"));
        assertEquals("You already reported this article.", notice(bob));
        // A trimmed reason of one character is rejected with "Enter a report reason." even though
        // Bob already reported this article, so the reason check runs before the duplicate check.
        host.send("Bob", new ReportArticleC2S(1, " x "));
        assertEquals("Enter a report reason.", notice(bob));
        // A user report sends ops a different link from an article report, and the reported player
        // is not told.
        host.send("Bob", new ReportUserC2S(alice.getUUID(), "Spam"));
        assertEquals("/news userreports", Host.lastClick(host.player("Op")));
        assertFalse(Host.chat(alice).contains("reported"));
        host.send("Bob", new ReportUserC2S(alice.getUUID(), "Spam"));
        assertEquals("You already reported this user.", notice(bob));
    }

    @Test
    void commentReplyLikeAndDelete() {
        host.submit("Alice", "Harbour", false, List.of());
        // Parent 0 makes a top-level comment, which becomes comment 1. Bob's reply then names 1 as
        // its parent.
        host.send("Alice", new AddCommentC2S(1, 0, "First!"));
        host.send("Bob", new AddCommentC2S(1, 1, "Reply"));
        // Alice is told of the reply with a clickable link to the article and exactly one sound.
        assertEquals("Bob commented on your post!", notice(alice));
        assertEquals("/news article 1", Host.lastClick(alice));
        assertEquals(1, alice.sounds.size());
        // The first argument is the article and the second is the comment, so this likes Alice's
        // top-level comment.
        host.send("Bob", new ToggleCommentLikeC2S(1, 1));
        ArticleDetail article = Host.article(bob);
        assertEquals(List.of("First!", "Reply"), article.comments().stream().map(ArticleCommentView::body).toList());
        // Comment 0 in the list is "First!", with 1 like, and Bob's view marks it as liked.
        assertEquals(List.of(1, true), List.of(article.comments().get(0).likes(), article.comments().get(0).liked()));
        host.send("Bob", new DeleteCommentC2S(1, 1));
        // Bob wrote only the reply, not comment 1, so he cannot remove it.
        assertEquals("Only the comment author, article reporter, or an OP can remove this comment.", notice(bob));
        host.send("Alice", new DeleteCommentC2S(1, 1));
        // Removing the top-level comment leaves a total of 0, so its reply went with it.
        assertEquals(0, Host.article(alice).totalCommentCount());
        QuaveDorConfig.ENABLE_COMMENT_REPLIES.set(false);
        // With replies off, the replies-disabled refusal comes back even though parent 5 does not
        // exist.
        host.send("Bob", new AddCommentC2S(1, 5, "Reply"));
        assertEquals("Comment replies are disabled on this server.", notice(bob));
    }

    @Test
    void draftSavedAndRequested() {
        // The draft carries one 4x4 PNG. The save result is only checked after the /news command
        // that follows the upload.
        ArticleDraftView draft = new ArticleDraftView("Half", "", "Written", "POLITICS", "a,b", "Port", true, List.of(Images.png(4, 4)), 0);
        host.host.client("Alice").runAs(() -> LargePayloadC2S.sendDraft(new SaveDraftC2S(draft, true)));
        host.run("Alice /news");
        assertEquals("Draft saved for later.", result(alice).message());
        host.send("Alice", new RequestDraftC2S());
        // The draft comes back as a "DRAFT" transfer. Its title, category and image count survive
        // the round trip.
        ArticleDraftView saved = Host.transfer(alice, "DRAFT", ArticleDraftView::decode);
        assertEquals(List.of("Half", "POLITICS", 1), List.of(saved.title(), saved.category(), saved.images().size()));
        // Bob has no reporter account, so his upload of the same draft is refused.
        host.host.client("Bob").runAs(() -> LargePayloadC2S.sendDraft(new SaveDraftC2S(draft, true)));
        host.run("Bob /news");
        assertEquals("Create a reporter account before saving drafts.", notice(bob));
    }

    @Test
    void submitAnnouncesAndEditChangesTheArticle() {
        // Set to zero so that the breaking announcement in this test is not held back by the
        // effect cooldown.
        QuaveDorConfig.BREAKING_NEWS_EFFECT_COOLDOWN_SECONDS.set(0);
        host.send("Bob", new FollowReporterC2S(alice.getUUID()));
        // Bob follows Alice first, so this breaking story reaches him as a follower notice and a
        // chat line. Op receives the breaking-news notice.
        host.submit("Alice", "Storm", true, List.of(Images.png(20, 10)));
        assertEquals("Article published.", result(alice).message());
        assertEquals("[BREAKING] Breaking News: Storm by Alice", notice(host.player("Op")));
        assertEquals("New from Alice: Storm", notice(bob));
        assertTrue(Host.chat(bob).contains("New from Alice: Storm"));
        // The image is counted as approved, because image approval is off at this point.
        assertEquals(1, data().findAny(1).orElseThrow().approvedImageCount());
        EditArticleC2S edit = new EditArticleC2S(1, "Storm passes", "", "Calm again", "EVENTS", "weather", "Port", false, "");
        host.host.client("Alice").runAs(() -> LargePayloadC2S.sendEdit(edit));
        host.run("Alice /news");
        // The result is tagged with the EDIT operation, and the new title shows in the refreshed
        // detail.
        assertEquals(List.of("EDIT", true), List.of(result(alice).operation(), result(alice).success()));
        assertEquals("Storm passes", Host.article(alice).title());
        host.host.client("Bob").runAs(() -> LargePayloadC2S.sendEdit(edit));
        host.run("Bob /news");
        // Bob is not signed in as a reporter, so the same edit is refused.
        assertEquals("Sign in before editing an article.", notice(bob));
        QuaveDorConfig.REQUIRE_IMAGE_APPROVAL.set(true);
        host.submit("Alice", "Held", false, List.of(Images.png(20, 10)));
        // With approval on, an article with an image is held. Its status is PENDING_REVIEW instead
        // of being published.
        assertEquals("Article #2 submitted for image review.", result(alice).message());
        assertEquals(ArticleStatus.PENDING_REVIEW, data().findAny(2).orElseThrow().status());
        // Three bytes that are neither PNG nor JPEG are refused with an error-flagged notice.
        host.submit("Alice", "Broken", false, List.of(new byte[] {1, 2, 3}));
        assertEquals("Only PNG and JPEG images can be uploaded.", notice(alice));
        assertTrue(Host.last(alice, NotificationS2C.class).error());
        // A title of only a space counts as missing.
        host.submit("Alice", " ", false, List.of());
        assertEquals("A title and article body are required.", notice(alice));
    }

    @Test
    void publishingRefusals() {
        host.send("Bob", Host.account("REGISTER", "Bob", "secret", false));
        host.submit("Bob", "Harbour", false, List.of());
        // Bob's freshly registered account is still unapproved, so he cannot publish.
        assertEquals("Your reporter account is awaiting admin approval.", notice(bob));
        // A title one character over the configured maximum is refused.
        host.submit("Alice", "x".repeat(QuaveDorConfig.MAX_ARTICLE_TITLE_LENGTH.get() + 1), false, List.of());
        assertEquals("Headline or optional subtitle exceeds the configured length limit.", notice(alice));
        QuaveDorConfig.ALLOW_ANONYMOUS_SOURCES.set(false);
        // A non-empty anonymous source note is refused while anonymous sources are disabled.
        host.submit("Alice", new SubmitArticleC2S("Harbour", "", "Body", "LOCAL", "", "", false, "A dock worker", List.of()));
        assertEquals("Anonymous source notes are disabled on this server.", notice(alice));
        QuaveDorConfig.MAX_IMAGES_PER_ARTICLE.set(1);
        // Two images exceed the limit of one.
        host.submit("Alice", "Harbour", false, List.of(Images.png(4, 4), Images.png(4, 4)));
        assertEquals("Article has more images than the server allows.", notice(alice));
        host.run("Op /news breaking block Alice Rumours");
        host.submit("Alice", "Harbour", true, List.of());
        // The block reason "Rumours" that Op gave is appended to the refusal.
        assertEquals("You cannot publish breaking news. Rumours", notice(alice));
        // None of the refused submissions above created an article.
        assertTrue(data().findAny(1).isEmpty());

        ArticleDraftView draft = new ArticleDraftView("Harbour", "", "Half written", "LOCAL", "", "", false, List.of(), 0);
        host.host.client("Alice").runAs(() -> LargePayloadC2S.sendDraft(new SaveDraftC2S(draft, false)));
        QuaveDorConfig.ARTICLE_POST_COOLDOWN_SECONDS.set(30);
        // The cooldown is raised only after the draft is saved. This first submission still
        // publishes, and publishing clears Alice's saved draft.
        host.submit("Alice", "Harbour", false, List.of());
        assertEquals("Article published.", result(alice).message());
        assertTrue(data().draft(alice.getUUID()).isEmpty());
        host.submit("Alice", "Again", false, List.of());
        // The next submission falls inside the 30-second cooldown.
        assertEquals("Reporter cooldown: wait 30 seconds.", notice(alice));
        // An edit that turns on breaking news is checked against the same breaking block, and the
        // article stays non-breaking.
        EditArticleC2S breaking = new EditArticleC2S(1, "Harbour", "", "Body", "LOCAL", "", "", true, "");
        host.host.client("Alice").runAs(() -> LargePayloadC2S.sendEdit(breaking));
        host.run("Alice /news");
        assertEquals("You cannot publish breaking news. Rumours", notice(alice));
        assertFalse(data().findAny(1).orElseThrow().breakingNews());

        host.send("Alice", Host.account("LOGOUT", "", "", false));
        // After logout, publishing needs a fresh sign-in.
        host.submit("Alice", "Again", false, List.of());
        assertEquals("Sign in to a reporter account before publishing.", notice(alice));
        host.run("Op /news blockreporter Alice");
        host.send("Alice", Host.account("LOGIN", "Alice", "secret", false));
        // A blocked reporter's login is refused, and the block reason is added to the message.
        assertEquals("Reporter access blocked by an administrator. Blocked by a QuaveDor administrator.", result(alice).message());
    }

    @Test
    void profileOfApprovedReportersOnly() {
        host.send("Bob", new RequestProfileC2S(alice.getUUID()));
        assertEquals("Alice", Host.last(bob, ReporterProfileS2C.class).profile().name());
        host.send("Alice", new RequestProfileC2S(bob.getUUID()));
        // Bob never became a reporter, so his profile cannot be requested.
        assertEquals("That QuaveDor profile is unavailable.", notice(alice));
    }

    @Test
    void moderationListAndActions() {
        ServerPlayer op = host.player("Op");
        host.send("Bob", Host.account("REGISTER", "Bob", "secret", false));
        host.send("Op", new RequestAdminListC2S("APPROVALS"));
        // Bob's pending registration is the only entry in the approvals list, so entry 0 is his.
        AdminEntry pending = Host.transfer(op, "ADMIN_LIST", AdminListS2C::decode).entries().get(0);
        host.send("Op", new AdminActionC2S("APPROVE", pending.playerId(), 0));
        assertTrue(Host.chat(bob).contains("Your reporter request was approved."));
        // Closed, so the open moderation screen's own refresh is not the last list to arrive.
        host.run("Op click Close");
        host.send("Op", new AdminActionC2S("VERIFY", bob.getUUID(), 0));
        // Verifying a reporter sends back the REPORTERS list.
        assertEquals("REPORTERS", Host.transfer(op, "ADMIN_LIST", AdminListS2C::decode).mode());
        assertTrue(data().profile(bob.getUUID()).orElseThrow().verified());
        host.send("Op", new AdminActionC2S("UNVERIFY", bob.getUUID(), 0));
        assertFalse(data().profile(bob.getUUID()).orElseThrow().verified());
        host.send("Op", new AdminActionC2S("DENY", bob.getUUID(), 0));
        // Bob is already approved, so denying him fails.
        assertFalse(result(op).success());
        host.submit("Alice", "Harbour", false, List.of());
        host.send("Bob", new ReportArticleC2S(1, "Fake story"));
        host.send("Bob", new ReportUserC2S(alice.getUUID(), "Spam"));
        host.send("Op", new RequestAdminListC2S("USER_REPORTS"));
        AdminEntry userReport = Host.transfer(op, "ADMIN_LIST", AdminListS2C::decode).entries().get(0);
        // The dismissal passes back the reporter and id fields from the listed entry.
        host.send("Op", new AdminActionC2S("DISMISS_USER_REPORT", userReport.playerId(), userReport.articleId()));
        assertTrue(data().userReports().isEmpty());
        // The article report is dismissed by article id 1.
        host.send("Op", new AdminActionC2S("DISMISS_REPORTS", new UUID(0, 0), 1));
        assertTrue(data().reports().isEmpty());
        host.send("Op", new AdminActionC2S("BLOCK_REPORTS", bob.getUUID(), 0));
        // Bob can no longer file reports.
        assertTrue(data().isReportsBlocked(bob.getUUID()));
        host.send("Op", new AdminActionC2S("DELETE_ARTICLE", new UUID(0, 0), 1));
        assertTrue(data().findAny(1).isEmpty());
        // Closed again so that the next list checked is the one sent by the block action.
        host.run("Op click Close");
        host.send("Op", new AdminActionC2S("BLOCK_REPORTER", alice.getUUID(), 0));
        assertTrue(data().isReporterBlocked(alice.getUUID()));
        // Blocking a reporter sends back the APPROVALS list.
        assertEquals("APPROVALS", Host.transfer(op, "ADMIN_LIST", AdminListS2C::decode).mode());
        host.send("Bob", new AdminActionC2S("APPROVE", bob.getUUID(), 0));
        // Bob is not an op, so moderation actions are refused with a notice.
        assertEquals("QuaveDor moderation tools require operator permission.", notice(bob));
        host.send("Bob", new RequestAdminListC2S("REPORTS"));
        // A non-op asking for a moderation list receives no list at all.
        assertNull(Host.transfer(bob, "ADMIN_LIST", AdminListS2C::decode));
    }
}
