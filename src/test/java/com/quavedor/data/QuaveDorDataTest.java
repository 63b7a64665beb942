/*
 * Exercises `QuaveDorData` directly on a bare server, without the network host. It covers
 * accounts, approval and blocks, feed filters, ordering and paging, comment threads, reports,
 * drafts, the edit window, saving across a restart and the clean-up done on load. The helpers make
 * players with random UUIDs, turn them into approved reporters and publish articles at least 2 ms
 * apart. Several tests save the data to NBT, change fields in the saved tag to set up states that
 * are hard to reach otherwise, and load it back.
 */
package com.quavedor.data;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.quavedor.Host;
import com.quavedor.config.QuaveDorConfig;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuaveDorDataTest {
    @TempDir Path world;
    MinecraftServer server;
    QuaveDorData data;

    @BeforeEach
    void startWorld() {
        // Each test gets a new server on its own temporary world, so the data starts empty.
        server = new MinecraftServer(world);
        data = QuaveDorData.get(server.overworld());
    }

    @AfterEach
    void restoreConfig() {
        // Static config values changed by a test are put back here.
        Host.resetConfig();
    }

    /**
     * A random UUID makes each call a distinct player, even when two calls use the same name.
     */
    ServerPlayer player(String name) { return new ServerPlayer(server, new GameProfile(UUID.randomUUID(), name), 0); }

    ServerPlayer reporter(String name) {
        ServerPlayer player = player(name);
        // Both registration and approval are asserted, so a failing setup points at the step that
        // broke.
        assertTrue(data.register(player, name, "secret", name, "", "", ArticleCategory.LOCAL).success());
        assertTrue(data.setApproval(player.getUUID(), true));
        return player;
    }

    NewsArticle publish(ServerPlayer author, String title, boolean breaking) {
        // Distinct publication milliseconds keep the date order unambiguous.
        LockSupport.parkNanos(2_000_000);
        // Besides title and breaking flag, every argument is fixed, including one tag "tag" +
        // title. For example, "Market" gets the tag "tagMarket", which a search for "tagmar"
        // finds.
        return data.publish(data.profile(author.getUUID()).orElseThrow(), title, "", "Body of " + title,
                ArticleCategory.LOCAL, List.of("tag" + title), "", breaking, "", List.of(), false);
    }

    List<String> titles(String mode, String search, ServerPlayer viewer, int page, int perPage) {
        // Maps articles to titles only, so whole pages can be compared as short lists; page and
        // size pass straight through.
        return data.feed(mode, search, viewer.getUUID(), page, perPage).stream().map(NewsArticle::title).toList();
    }

    /**
     * Casts NBT list entries to compounds inside streams.
     */
    static CompoundTag entry(Tag tag) { return (CompoundTag) tag; }

    @Test
    void registerSignsInAndLoginChecksThePassword() {
        ServerPlayer alice = player("Alice");
        // The surrounding spaces are dropped: the stored username is "Alice".
        var result = data.register(alice, " Alice ", "secret", "AliceNews", "Bio", "Paper", ArticleCategory.POLITICS);
        assertTrue(result.success(), result.message());
        assertTrue(data.isLoggedIn(alice.getUUID()));
        ReporterProfile profile = data.profile(alice.getUUID()).orElseThrow();
        assertEquals("Alice", profile.username());
        assertFalse(profile.approved());
        assertFalse(profile.verified());

        data.logout(alice.getUUID());
        assertFalse(data.isLoggedIn(alice.getUUID()));
        // A case-changed username with the wrong password fails, as does the wrong username.
        assertFalse(data.login(alice, "alice", "wrong").success());
        assertFalse(data.login(alice, "Bob", "secret").success());
        assertFalse(data.isLoggedIn(alice.getUUID()));
        // " ALICE " with the right password succeeds, so the username lookup ignores case and
        // surrounding spaces. The fourth argument asks to be remembered.
        assertTrue(data.login(alice, " ALICE ", "secret", true).success());
        assertTrue(data.isLoggedIn(alice.getUUID()) && data.remembered(alice.getUUID()));

        // Changing the password ends the session and forgets the remembered sign-in.
        assertTrue(data.changePassword(alice.getUUID(), "newpass").success());
        assertFalse(data.isLoggedIn(alice.getUUID()) || data.remembered(alice.getUUID()));
        assertFalse(data.login(alice, "Alice", "secret").success());
        assertTrue(data.login(alice, "Alice", "newpass").success());
    }

    @Test
    void registrationRefusesInvalidOrTakenAccounts() {
        ServerPlayer alice = player("Alice");
        assertTrue(data.register(alice, "Alice", "secret", "Alice", "", "", ArticleCategory.LOCAL).success());
        // A player who already owns an account cannot register a second one.
        assertFalse(data.register(alice, "Other", "secret", "Other", "", "", ArticleCategory.LOCAL).success());
        ServerPlayer bob = player("Bob");
        String longBio = "x".repeat(QuaveDorConfig.MAX_REPORTER_BIO_LENGTH.get() + 1);
        // Each row is username, password, display name and bio, and each row must be refused. The
        // rows are a username differing from "Alice" only in case, "Bo", "Bob1", a 3-character
        // password, a 65-character password, a display name with a space, a 1-character display
        // name, and a bio one character over the limit.
        for (String[] bad : new String[][] {{"aLiCe", "secret", "Bob", ""}, {"Bo", "secret", "Bob", ""},
                {"Bob1", "secret", "Bob", ""}, {"Bob", "abc", "Bob", ""}, {"Bob", "x".repeat(65), "Bob", ""},
                {"Bob", "secret", "Bob Smith", ""}, {"Bob", "secret", "B", ""}, {"Bob", "secret", "Bob", longBio}}) {
            assertFalse(data.register(bob, bad[0], bad[1], bad[2], bad[3], "", ArticleCategory.LOCAL).success(), bad[0] + "/" + bad[2]);
        }
        // Refused registrations leave no profile behind.
        assertTrue(data.profile(bob.getUUID()).isEmpty());
        data.setReporterBlocked(bob.getUUID(), true, "");
        var blocked = data.register(bob, "Bob", "secret", "Bob", "", "", ArticleCategory.LOCAL);
        assertFalse(blocked.success());
        // A block with an empty reason reports the default text.
        assertTrue(blocked.message().contains("Restricted by an administrator."));

        // With approval not required, a new reporter is approved on registration.
        QuaveDorConfig.REQUIRE_REPORTER_APPROVAL.set(false);
        ServerPlayer carol = player("Carol");
        assertTrue(data.register(carol, "Carol", "secret", "Carol", "", "", ArticleCategory.LOCAL).success());
        assertTrue(data.profile(carol.getUUID()).orElseThrow().approved());
    }

    @Test
    void approvalDenyAndBlocks() {
        ServerPlayer alice = player("Alice"), bob = player("Bob"), reader = player("Reader");
        data.register(alice, "Alice", "secret", "Alice", "", "", ArticleCategory.LOCAL);
        data.register(bob, "Bob", "secret", "Bob", "", "", ArticleCategory.LOCAL);
        // Pending reporters come back in registration order.
        assertEquals(List.of("Alice", "Bob"), data.pendingReporters().stream().map(ReporterProfile::reporterName).toList());
        // A reporter awaiting approval cannot be followed.
        assertFalse(data.toggleFollow(reader.getUUID(), alice.getUUID()), "pending reporters cannot be followed");

        assertTrue(data.setApproval(alice.getUUID(), true));
        assertTrue(data.toggleFollow(reader.getUUID(), alice.getUUID()));
        assertFalse(data.denyPending(alice.getUUID()), "approved reporters are not denied");
        // Denying a pending reporter removes the profile, ends the session and empties the queue.
        assertTrue(data.denyPending(bob.getUUID()));
        assertTrue(data.profile(bob.getUUID()).isEmpty());
        assertFalse(data.isLoggedIn(bob.getUUID()));
        assertTrue(data.pendingReporters().isEmpty());

        // A block removes approval and the session, refuses approval while it lasts and keeps the
        // reporter out of the queue.
        data.setReporterBlocked(alice.getUUID(), true, "Spam");
        assertFalse(data.profile(alice.getUUID()).orElseThrow().approved());
        assertFalse(data.isLoggedIn(alice.getUUID()));
        assertFalse(data.setApproval(alice.getUUID(), true));
        assertTrue(data.pendingReporters().isEmpty(), "blocked reporters stay off the approval queue");
        // Unblocking does not give approval back, but signing in works again.
        data.setReporterBlocked(alice.getUUID(), false, "");
        assertFalse(data.profile(alice.getUUID()).orElseThrow().approved());
        assertTrue(data.login(alice, "Alice", "secret").success());

        // A blank reason falls back to the default text.
        data.setBreakingBlocked(alice.getUUID(), true, " ");
        assertEquals("Restricted by an administrator.", data.breakingBlockReason(alice.getUUID()));
        data.setBreakingBlocked(alice.getUUID(), false, "");
        assertFalse(data.isBreakingBlocked(alice.getUUID()));
    }

    @Test
    void feedFiltersByMode() {
        ServerPlayer alice = reporter("Alice"), bob = reporter("Bob"), reader = player("Reader");
        NewsArticle first = publish(alice, "Harbour", false);
        NewsArticle second = publish(bob, "Market", false);
        // One unapproved image plus the final `true` keep this article out of public view. Its
        // author can still read it, but other players cannot.
        NewsArticle pending = data.publish(data.profile(alice.getUUID()).orElseThrow(), "Pending", "", "Body",
                ArticleCategory.LOCAL, List.of(), "", false, "", List.of(new ArticleImage(new byte[1], false)), true);
        // LATEST is newest first and leaves out the pending article, so its count is 2.
        assertEquals(List.of("Market", "Harbour"), titles("LATEST", "", reader, 0, 10));
        assertEquals(2, data.feedCount("LATEST", "", reader.getUUID()));
        assertTrue(data.findPublic(pending.id()).isEmpty());
        assertTrue(data.findReadable(pending.id(), alice.getUUID()).isPresent());
        assertTrue(data.findReadable(pending.id(), reader.getUUID()).isEmpty());
        // An author's own feed includes the pending article.
        assertEquals(List.of("Pending", "Harbour"), titles("MY_ARTICLES", "", alice, 0, 10));

        data.toggleFollow(reader.getUUID(), bob.getUUID());
        assertEquals(List.of("Market"), titles("FOLLOWING", "", reader, 0, 10));
        data.toggleBookmark(reader.getUUID(), first.id());
        assertEquals(List.of("Harbour"), titles("BOOKMARKS", "", reader, 0, 10));
        // Search matches a tag prefix and an author name without regard to case, and never finds
        // pending articles.
        assertEquals(List.of("Market"), titles("SEARCH", "tagmar", reader, 0, 10));
        assertEquals(List.of("Harbour"), titles("SEARCH", "ALICE", reader, 0, 10));
        assertEquals(1, data.feedCount("SEARCH", "ALICE", reader.getUUID()));
        assertTrue(titles("SEARCH", "Pending", reader, 0, 10).isEmpty());

        // Approving the review marks the image approved and publishes the article, raising LATEST
        // to 3.
        assertTrue(data.reviewArticle(pending.id(), true));
        assertTrue(data.findAny(pending.id()).orElseThrow().images().get(0).approved());
        assertEquals(3, data.feedCount("LATEST", "", reader.getUUID()));
        assertTrue(data.delete(second.id()));
        // With Market deleted, the reviewed article is newer than Harbour and comes first.
        assertEquals(List.of("Pending", "Harbour"), titles("LATEST", "", reader, 0, 10));
    }

    @Test
    void feedPutsBreakingAndPinnedFirstThenSortsAndPages() {
        ServerPlayer alice = reporter("Alice"), reader = player("Reader"), fan = player("Fan");
        NewsArticle a = publish(alice, "A", false), b = publish(alice, "B", false);
        NewsArticle c = publish(alice, "C", false), d = publish(alice, "D", false);
        NewsArticle breaking = publish(alice, "Breaking", true);
        assertTrue(breaking.activeBreaking());
        // The priority window is counted in milliseconds from publication. With a priority of 60
        // seconds, breakingUntil is publishedAt + 60000.
        assertEquals(breaking.publishedAt() + QuaveDorConfig.BREAKING_NEWS_PRIORITY_SECONDS.get() * 1000L, breaking.breakingUntil());
        data.setPinned(a.id(), true);
        data.toggleReaction(reader.getUUID(), c.id(), ArticleReaction.FUNNY);
        data.toggleReaction(fan.getUUID(), c.id(), ArticleReaction.LIKE);
        data.toggleReaction(reader.getUUID(), b.id(), ArticleReaction.LIKE);

        // An active breaking story comes first, then pinned A, then the rest newest first: D, C,
        // B.
        assertEquals(List.of("Breaking", "A", "D", "C", "B"), titles("LATEST", "", reader, 0, 10));
        assertEquals(List.of("Breaking", "A", "B", "C", "D"), titles("OLDEST", "", reader, 0, 10));
        // C has two reactions, B one and D none, so POPULAR gives C, B, D after the breaking and
        // pinned stories.
        assertEquals(List.of("Breaking", "A", "C", "B", "D"), titles("POPULAR", "", reader, 0, 10));
        assertEquals(List.of("Breaking", "A"), titles("LATEST", "", reader, 0, 2));
        // Pages count from 0. Page 2 of size 2 starts at index 4 of [Breaking, A, D, C, B], which
        // is B.
        assertEquals(List.of("B"), titles("LATEST", "", reader, 2, 2));
        // A negative page is treated as page 0, and a page past the end is empty.
        assertEquals(titles("LATEST", "", reader, 0, 2), titles("LATEST", "", reader, -3, 2));
        assertTrue(titles("LATEST", "", reader, 3, 2).isEmpty());

        // Reacting again with the same reaction takes it back.
        assertNull(data.toggleReaction(fan.getUUID(), c.id(), ArticleReaction.LIKE));
        // With the fan's LIKE taken back, only the reader's FUNNY remains.
        assertEquals(1, data.totalReactionCount(c.id()));

        // Once the priority window has passed, the breaking story sorts by date like the rest.
        CompoundTag saved = data.save(new CompoundTag(), null);
        saved.getList("articles", Tag.TAG_COMPOUND).stream().map(QuaveDorDataTest::entry)
                .filter(article -> article.getLong("id") == breaking.id()).forEach(article -> article.putLong("breakingUntil", 1L));
        data = QuaveDorData.load(saved);
        assertFalse(data.findAny(breaking.id()).orElseThrow().activeBreaking());
        // The expired story now sorts by its date, the latest, at the end of OLDEST.
        assertEquals(List.of("A", "B", "C", "D", "Breaking"), titles("OLDEST", "", reader, 0, 10));
    }

    @Test
    void commentThreadsAndDeletingACommentWithItsReplies() {
        QuaveDorConfig.COMMENT_COOLDOWN_SECONDS.set(0);
        ServerPlayer alice = reporter("Alice"), reader = player("Reader"), other = player("Other");
        long article = publish(alice, "Story", false).id();
        // The body is stored trimmed: " First " becomes "First".
        ArticleComment root = data.addComment(article, 0, reader.getUUID(), "Reader", " First ").comment();
        ArticleComment reply = data.addComment(article, root.id(), other.getUUID(), "Other", "Reply").comment();
        ArticleComment nested = data.addComment(article, reply.id(), reader.getUUID(), "Reader", "Nested").comment();
        ArticleComment later = data.addComment(article, 0, other.getUUID(), "Other", "Later").comment();
        assertEquals("First", root.body());
        // Top-level comments are newest first, and each is followed by its replies in depth order,
        // so "later" comes before "root" and its thread.
        assertEquals(List.of(later, root, reply, nested), data.comments(article));

        // A missing parent, a blank body and a body one over the limit are all refused.
        assertFalse(data.addComment(article, 999, reader.getUUID(), "Reader", "Lost").success());
        assertFalse(data.addComment(article, 0, reader.getUUID(), "Reader", "  ").success());
        assertFalse(data.addComment(article, 0, reader.getUUID(), "Reader",
                "x".repeat(QuaveDorConfig.MAX_COMMENT_LENGTH.get() + 1)).success());
        QuaveDorConfig.ENABLE_COMMENT_REPLIES.set(false);
        // With replies disabled, a comment with a parent is refused.
        assertFalse(data.addComment(article, root.id(), reader.getUUID(), "Reader", "No").success());
        QuaveDorConfig.COMMENT_COOLDOWN_SECONDS.set(5);
        // With a 5 s cooldown, Reader's next comment is refused with the wait time.
        assertEquals("Wait 5 second(s) before commenting again.",
                data.addComment(article, 0, reader.getUUID(), "Reader", "Again").message());

        assertTrue(data.toggleCommentLike(article, nested.id(), alice.getUUID()));
        assertTrue(data.toggleCommentLike(article, later.id(), alice.getUUID()));
        // Only the commenter, the article's author or a caller with the admin flag may delete;
        // Other is none of these.
        assertFalse(data.canDeleteComment(article, root.id(), other.getUUID(), false));
        assertTrue(data.canDeleteComment(article, root.id(), reader.getUUID(), false));
        assertTrue(data.canDeleteComment(article, root.id(), alice.getUUID(), false));
        assertTrue(data.canDeleteComment(article, root.id(), other.getUUID(), true));
        // Deleting the root also removes its reply and nested reply, and their likes. Only "later"
        // remains, and a second delete finds nothing.
        assertTrue(data.deleteComment(article, root.id()));
        assertEquals(List.of(later), data.comments(article));
        assertEquals(0, data.commentLikeCount(nested.id()));
        assertEquals(1, data.commentLikeCount(later.id()));
        assertFalse(data.deleteComment(article, root.id()));
    }

    @Test
    void articleReportsRefuseDuplicatesAndWaitForTheCooldown() {
        ServerPlayer alice = reporter("Alice"), reader = player("Reader");
        long first = publish(alice, "One", false).id(), second = publish(alice, "Two", false).id();
        assertTrue(data.addReport(first, reader.getUUID(), "Reader", "Wrong").success());
        LockSupport.parkNanos(2_000_000);
        // The same article cannot be reported twice by one player.
        assertEquals("You already reported this article.", data.addReport(first, reader.getUUID(), "Reader", "Wrong").message());
        // A report on another article within the cooldown is refused with the configured wait.
        assertEquals("Wait " + QuaveDorConfig.ARTICLE_REPORT_COOLDOWN_SECONDS.get() + " second(s) before submitting another report.",
                data.addReport(second, reader.getUUID(), "Reader", "Wrong").message());
        QuaveDorConfig.ARTICLE_REPORT_COOLDOWN_SECONDS.set(0);
        assertTrue(data.addReport(second, reader.getUUID(), "Reader", "Wrong").success());
        // Reports on unknown articles are refused.
        assertFalse(data.addReport(404, reader.getUUID(), "Reader", "Wrong").success());
        // Reports are listed newest first.
        assertEquals(List.of(second, first), data.reports().stream().map(ArticleReport::articleId).toList());
        data.setReportsBlocked(alice.getUUID(), true, "");
        // A player blocked from reporting cannot file reports.
        assertFalse(data.addReport(first, alice.getUUID(), "Alice", "Mine").success());
        data.delete(first);
        // Deleting an article drops its reports.
        assertEquals(0, data.reportCount(first));

        // Reports on oneself or on an unknown player are refused. The stored reason is trimmed,
        // and a second report on the same user is refused.
        assertFalse(data.addUserReport(alice.getUUID(), "Alice", alice.getUUID(), "Myself").success());
        assertFalse(data.addUserReport(reader.getUUID(), "Reader", UUID.randomUUID(), "Nobody").success());
        assertTrue(data.addUserReport(reader.getUUID(), "Reader", alice.getUUID(), " Rude ").success());
        assertEquals("You already reported this user.", data.addUserReport(reader.getUUID(), "Reader", alice.getUUID(), "Again").message());
        UserReport report = data.userReports().get(0);
        assertEquals("Rude", report.reason());
        assertEquals("Alice", report.reportedName());
        // A user report is dismissed by the reported player's id and the report's creation time.
        assertTrue(data.dismissUserReport(alice.getUUID(), report.createdAt()));
        assertTrue(data.userReports().isEmpty());
    }

    @Test
    void draftsAreKeptUntilClearedOrSavedEmpty() {
        UUID alice = reporter("Alice").getUUID();
        data.saveDraft(alice, new ArticleDraft("Title", "", "", ArticleCategory.ECONOMY, "", "", false, List.of(), 1L));
        assertEquals(ArticleCategory.ECONOMY, data.draft(alice).orElseThrow().category());
        // Saving a draft with only blank text and no images removes the stored one instead of
        // keeping an empty draft.
        data.saveDraft(alice, new ArticleDraft(" ", "", "", ArticleCategory.EVENTS, "", "", true, List.of(), 2L));
        assertTrue(data.draft(alice).isEmpty(), "a draft without text or images is not kept");
        data.saveDraft(alice, new ArticleDraft("", "", "", ArticleCategory.LOCAL, "", "", false, List.of(new byte[] {1}), 3L));
        assertTrue(data.draft(alice).isPresent(), "an image alone is worth keeping");
        data.clearDraft(alice);
        assertTrue(data.draft(alice).isEmpty());
    }

    @Test
    void authorsEditOnlyTheirOwnArticlesWithinTheWindow() {
        ServerPlayer alice = reporter("Alice"), bob = reporter("Bob");
        NewsArticle article = publish(alice, "Draft", false);
        // Only the author may edit; Bob's edit of Alice's article fails.
        assertFalse(data.updateArticle(article.id(), bob.getUUID(), "T", "", "B", ArticleCategory.LOCAL, List.of(), "", false, "").success());
        var edit = data.updateArticle(article.id(), alice.getUUID(), "Fixed", "Sub", "New body", ArticleCategory.EVENTS,
                List.of("x"), "Spawn", true, "");
        assertTrue(edit.success(), edit.message());
        // The edit changes the same article object that `publish` returned.
        assertEquals("Fixed", article.title());
        assertEquals(List.of("x"), article.tags());
        assertTrue(article.activeBreaking());

        QuaveDorConfig.ARTICLE_EDIT_WINDOW_MINUTES.set(0);
        // A zero-minute window forbids editing at once.
        assertFalse(data.canEdit(article.id(), alice.getUUID()));
        QuaveDorConfig.ARTICLE_EDIT_WINDOW_MINUTES.set(30);
        CompoundTag saved = data.save(new CompoundTag(), null);
        // The only saved article is backdated 31 minutes, one past the 30-minute window.
        entry(saved.getList("articles", Tag.TAG_COMPOUND).get(0)).putLong("publishedAt", System.currentTimeMillis() - 31 * 60_000L);
        data = QuaveDorData.load(saved);
        assertEquals("This article can no longer be edited because the 30 minute edit window has expired.",
                data.updateArticle(article.id(), alice.getUUID(), "Late", "", "B", ArticleCategory.LOCAL, List.of(), "", false, "").message());
    }

    @Test
    void theWorldKeepsTheNewsAcrossARestart() {
        ServerPlayer alice = reporter("Alice"), reader = player("Reader");
        data.setVerified(alice.getUUID(), true);
        data.setRemembered(alice.getUUID(), true);
        NewsArticle article = data.publish(data.profile(alice.getUUID()).orElseThrow(), "Saved", "Sub", "Body",
                ArticleCategory.ECONOMY, List.of("a", "b"), "Spawn", true, "Source", List.of(new ArticleImage(new byte[] {1, 2}, true)), false);
        data.setOfficial(article.id(), true);
        long comment = data.addComment(article.id(), 0, reader.getUUID(), "Reader", "Hi").comment().id();
        data.toggleCommentLike(article.id(), comment, alice.getUUID());
        data.toggleBookmark(reader.getUUID(), article.id());
        data.toggleReaction(reader.getUUID(), article.id(), ArticleReaction.IMPORTANT);
        data.toggleFollow(reader.getUUID(), alice.getUUID());
        data.recordView(article.id(), reader.getUUID());
        data.addReport(article.id(), reader.getUUID(), "Reader", "Odd");
        data.setBreakingBlocked(reader.getUUID(), true, "Rumours");
        data.saveDraft(alice.getUUID(), new ArticleDraft("D", "S", "B", ArticleCategory.EVENTS, "t", "L", true, List.of(new byte[] {7}), 5L));
        server.stop();

        server = new MinecraftServer(world);
        QuaveDorData loaded = QuaveDorData.get(server.overworld());
        // The loaded data is a new instance, so the checks below test what was saved, not shared
        // memory.
        assertNotSame(data, loaded);
        NewsArticle back = loaded.findPublic(article.id()).orElseThrow();
        assertEquals(List.of("Saved", "Sub", "Body", "Spawn", "Source", "a,b", ArticleCategory.ECONOMY, ArticleStatus.OFFICIAL),
                List.of(back.title(), back.subtitle(), back.body(), back.location(), back.anonymousSourceNote(),
                        String.join(",", back.tags()), back.category(), back.status()));
        assertEquals(List.of(article.publishedAt(), article.breakingUntil()), List.of(back.publishedAt(), back.breakingUntil()));
        assertTrue(back.official() && back.breakingNews() && back.images().get(0).approved());
        assertArrayEquals(new byte[] {1, 2}, back.images().get(0).pngData());

        ReporterProfile profile = loaded.profile(alice.getUUID()).orElseThrow();
        assertTrue(profile.approved() && profile.verified());
        // Sessions are not saved, but the remembered sign-in can be restored, and the password
        // still works.
        assertFalse(loaded.isLoggedIn(alice.getUUID()), "sign-ins end with the server");
        assertTrue(loaded.restoreRemembered(alice.getUUID()));
        assertTrue(loaded.login(alice, "Alice", "secret").success());
        // Each count is 1 because each action above happened exactly once.
        assertEquals(List.of(1, 1, 1, 1, 1, 1), List.of(loaded.commentCount(article.id()), loaded.commentLikeCount(comment),
                loaded.reactionCount(article.id(), ArticleReaction.IMPORTANT), loaded.followerCount(alice.getUUID()),
                loaded.viewCount(article.id()), loaded.reportCount(article.id())));
        assertTrue(loaded.isBookmarked(reader.getUUID(), article.id()));
        assertEquals("Rumours", loaded.breakingBlockReason(reader.getUUID()));
        ArticleDraft draft = loaded.draft(alice.getUUID()).orElseThrow();
        assertEquals(List.of("D", "S", "B", "t", "L", ArticleCategory.EVENTS, true, 5L),
                List.of(draft.title(), draft.subtitle(), draft.body(), draft.tags(), draft.location(), draft.category(),
                        draft.breakingNews(), draft.savedAt()));
        assertArrayEquals(new byte[] {7}, draft.images().get(0));
        // The id counter is saved too, so a new article gets a higher id than the old one.
        assertTrue(publish(alice, "Next", false).id() > article.id(), "ids are not handed out again");
    }

    @Test
    void loadPurgesLegacyDeletedArticlesAndCommentTrees() {
        QuaveDorConfig.COMMENT_COOLDOWN_SECONDS.set(0);
        ServerPlayer alice = reporter("Alice"), reader = player("Reader");
        long gone = publish(alice, "Gone", false).id(), kept = publish(alice, "Kept", false).id();
        long goneComment = data.addComment(gone, 0, reader.getUUID(), "Reader", "On gone").comment().id();
        data.toggleCommentLike(gone, goneComment, alice.getUUID());
        data.toggleBookmark(reader.getUUID(), gone);
        data.toggleReaction(reader.getUUID(), gone, ArticleReaction.LIKE);
        data.recordView(gone, reader.getUUID());
        data.addReport(gone, reader.getUUID(), "Reader", "Bad");
        long flagged = data.addComment(kept, 0, reader.getUUID(), "Reader", "Flagged").comment().id();
        long reply = data.addComment(kept, flagged, reader.getUUID(), "Reader", "Reply").comment().id();
        long nested = data.addComment(kept, reply, reader.getUUID(), "Reader", "Nested").comment().id();
        ArticleComment survivor = data.addComment(kept, 0, reader.getUUID(), "Reader", "Survivor").comment();
        data.toggleCommentLike(kept, nested, alice.getUUID());
        data.toggleCommentLike(kept, survivor.id(), alice.getUUID());

        CompoundTag saved = data.save(new CompoundTag(), null);
        saved.getList("articles", Tag.TAG_COMPOUND).stream().map(QuaveDorDataTest::entry)
                .filter(article -> article.getLong("id") == gone).forEach(article -> article.putString("status", "DELETED"));
        // Only the thread of the kept article is edited; the flagged comment is marked deleted in
        // its entries.
        saved.getList("comments", Tag.TAG_COMPOUND).stream().map(QuaveDorDataTest::entry)
                .filter(thread -> thread.getLong("articleId") == kept).forEach(thread -> {
                    var entries = thread.getList("entries", Tag.TAG_COMPOUND);
                    entries.stream().map(QuaveDorDataTest::entry).filter(comment -> comment.getLong("id") == flagged)
                            .forEach(comment -> comment.putBoolean("deleted", true));
                    // Replies listed before their parents still go with them.
                    Collections.reverse(entries);
                });
        QuaveDorData loaded = QuaveDorData.load(saved);

        // Data changed by the purge is marked dirty so that it is saved again.
        assertTrue(loaded.isDirty(), "the purged state is written back");
        assertTrue(loaded.findAny(gone).isEmpty());
        assertFalse(loaded.isBookmarked(reader.getUUID(), gone));
        assertEquals(List.of(0, 0, 0, 0, 0), List.of(loaded.totalReactionCount(gone), loaded.viewCount(gone),
                loaded.reportCount(gone), loaded.commentCount(gone), loaded.commentLikeCount(goneComment)));
        // Only "Survivor" is left, since the flagged comment took its reply and nested reply with
        // it.
        assertEquals(List.of(survivor), loaded.comments(kept));
        // The removed nested comment's like is gone, while the survivor keeps its one like.
        assertEquals(List.of(0, 1), List.of(loaded.commentLikeCount(nested), loaded.commentLikeCount(survivor.id())));
    }
}
