/*
 * Tests the `/news` command tree by running lines like "Op /news approve Bob" or "console /news
 * pin 7" through the host. Results are checked in three places: the command's text output, the
 * packets that reached a player (decoded feed, article and admin-list transfers, notifications),
 * and the server's `QuaveDorData`. Each test starts a fresh host with no post cooldown, an `Op`
 * player and Alice as an approved reporter. Config is reset afterwards.
 */
package com.quavedor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavedor.Host;
import com.quavedor.Images;
import com.quavedor.config.QuaveDorConfig;
import com.quavedor.data.ArticleStatus;
import com.quavedor.data.QuaveDorData;
import com.quavedor.network.AdminEntry;
import com.quavedor.network.packet.AdminListS2C;
import com.quavedor.network.packet.BookmarkArticleC2S;
import com.quavedor.network.packet.FeedS2C;
import com.quavedor.network.packet.NotificationS2C;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewsCommandsTest {
    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() {
        host = new Host(world);
        // Without a cooldown, Alice can submit several articles back to back.
        QuaveDorConfig.ARTICLE_POST_COOLDOWN_SECONDS.set(0);
        host.run("join Op op");
        host.reporter("Alice");
    }

    @AfterEach
    void reset() { Host.resetConfig(); }

    /**
     * Reads the same data the commands change, so assertions see each command's effect directly.
     */
    QuaveDorData data() { return QuaveDorData.get(host.host.server().overworld()); }

    @Test
    void startRegistersConfigChannelCommandsAndSessions() {
        // The server config slot of the mod container holds the mod's spec.
        assertEquals(QuaveDorConfig.SPEC, host.host.container().config(ModConfig.Type.SERVER));
        // Registering in `Host.reporter` signs Alice in; leaving and joining again ends that
        // session.
        assertTrue(data().isLoggedIn(host.player("Alice").getUUID()));
        host.run("leave Alice");
        host.run("join Alice");
        assertFalse(data().isLoggedIn(host.player("Alice").getUUID()));
    }

    @Test
    void newsOpensLatestBookmarksAndSearch() {
        host.submit("Alice", "Harbour opens", false, List.of());
        host.submit("Alice", "Mine collapses", false, List.of());
        ServerPlayer alice = host.player("Alice");
        host.run("Alice /news");
        FeedS2C feed = Host.feed(alice);
        assertEquals("LATEST", feed.mode());
        // A plain `/news` opens the screen in LATEST mode rather than only updating one.
        assertTrue(feed.openScreen());
        assertEquals(2, feed.articles().size());
        host.send("Alice", new BookmarkArticleC2S(1));
        host.run("Alice /news bookmarks");
        // Only article 1 was bookmarked, so the bookmark feed holds only "Harbour opens".
        assertEquals(List.of("Harbour opens"), Host.feed(alice).articles().stream().map(a -> a.title()).toList());
        // The lowercase query still finds "Mine collapses", and the query comes back as typed.
        host.run("Alice /news search mine collapses");
        feed = Host.feed(alice);
        assertEquals("mine collapses", feed.query());
        assertEquals(List.of("Mine collapses"), feed.articles().stream().map(a -> a.title()).toList());
        // The console has no player to open a feed for.
        assertTrue(host.run("console /news latest").contains("A player is required"));
    }

    @Test
    void reporterAndArticleShowWhatIsStored() {
        assertTrue(host.run("console /news reporter Alice").contains("Alice | "));
        // Op has no reporter account, so looking Op up is refused with a message.
        assertTrue(host.run("Alice /news reporter Op").contains("Op does not own a reporter account."));
        host.submit("Alice", "Harbour opens", false, List.of());
        host.run("Alice /news article 1");
        assertEquals("Harbour opens", Host.article(host.player("Alice")).title());
        host.run("Alice /news article 9");
        // A missing id gives a notification instead of an article transfer.
        assertEquals("Article not found or is no longer available.", Host.last(host.player("Alice"), NotificationS2C.class).message());
    }

    @Test
    void moderationListsOpenForAdminsOnly() {
        host.run("join Bob");
        host.send("Bob", Host.account("REGISTER", "Bob", "secret", false));
        // Each pair is a subcommand and the list mode expected in Op's ADMIN_LIST transfer. Alice
        // never receives one, so `transfer` gives null for her every time.
        String[][] lists = {{"approve", "APPROVALS"}, {"reports", "REPORTS"}, {"userreports", "USER_REPORTS"}, {"manage", "REPORTERS"}};
        for (String[] list : lists) {
            host.run("Op /news " + list[0]);
            assertEquals(list[1], Host.transfer(host.player("Op"), "ADMIN_LIST", AdminListS2C::decode).mode());
            host.run("Alice /news " + list[0]);
            assertNull(Host.transfer(host.player("Alice"), "ADMIN_LIST", AdminListS2C::decode));
        }
        host.run("Op /news approve");
        List<AdminEntry> pending = Host.transfer(host.player("Op"), "ADMIN_LIST", AdminListS2C::decode).entries();
        // Only Bob is pending; Alice was approved while the test started.
        assertEquals(List.of("Bob"), pending.stream().map(AdminEntry::primary).toList());
    }

    @Test
    void approveDenyAndRevoke() {
        host.run("join Bob");
        host.send("Bob", Host.account("REGISTER", "Bob", "secret", false));
        ServerPlayer bob = host.player("Bob");
        assertTrue(host.run("Op /news approve Bob").contains("Reporter Bob approved."));
        assertTrue(data().profile(bob.getUUID()).orElseThrow().approved());
        assertTrue(Host.last(bob, NotificationS2C.class).message().contains("approved"));
        // Deny only applies to pending requests, so it fails once Bob is approved. After a revoke
        // the same command removes his profile.
        assertTrue(host.run("Op /news deny Bob").contains("has not requested"));
        host.run("Op /news revoke Bob");
        assertFalse(data().profile(bob.getUUID()).orElseThrow().approved());
        // The notification about the revoke is flagged as an error.
        assertTrue(Host.last(bob, NotificationS2C.class).error());
        host.run("Op /news deny Bob");
        assertTrue(data().profile(bob.getUUID()).isEmpty());
    }

    @Test
    void reviewListApproveAndDeny() {
        // With image approval required, both articles with images wait in the review queue instead
        // of being published.
        QuaveDorConfig.REQUIRE_IMAGE_APPROVAL.set(true);
        host.submit("Alice", "Pictured", false, List.of(Images.png(8, 8)));
        host.submit("Alice", "Refused", false, List.of(Images.png(8, 8)));
        String list = host.run("console /news review list");
        assertTrue(list.contains("Pending image articles: 2") && list.contains("#1 | Alice | Pictured | 1 image(s)"));
        // Pinning while the article is pending does not carry over: after approval its status is
        // PUBLISHED.
        host.run("Op /news pin 1");
        host.run("Op /news review approve 1");
        assertEquals(ArticleStatus.PUBLISHED, data().findAny(1).orElseThrow().status());
        assertEquals(1, data().findAny(1).orElseThrow().approvedImageCount());
        host.run("Op /news review deny 2");
        assertTrue(data().findPublic(2).isEmpty());
        // A denied article leaves the queue, so approving it later is refused.
        assertTrue(host.run("Op /news review approve 2").contains("No pending image article with ID 2."));
        host.run("Op /news official 2");
        // Marking a denied article official does not make it public.
        assertTrue(data().findPublic(2).isEmpty(), "a denied article stays hidden");
    }

    @Test
    void resetPasswordGivesTheAdminATemporaryPassword() {
        String out = host.run("Op /news resetpassword Alice");
        // Takes the 12 characters after "for Alice: ", whose length is 11. So out = "...for Alice:
        // abcdefghijkl..." gives "abcdefghijkl".
        String password = out.substring(out.indexOf("for Alice: ") + 11, out.indexOf("for Alice: ") + 23);
        ServerPlayer alice = host.player("Alice");
        // The reset signs Alice out, and only the new password works afterwards.
        assertFalse(data().isLoggedIn(alice.getUUID()));
        assertFalse(data().login(alice, "Alice", "secret").success());
        assertTrue(data().login(alice, "Alice", password).success());
        assertTrue(Host.last(alice, NotificationS2C.class).message().contains("reset your QuaveDor password"));
        assertTrue(host.run("Op /news resetpassword Op").contains("does not own a QuaveDor account"));
    }

    @Test
    void verifyAndBlocksChangeTheProfile() {
        ServerPlayer alice = host.player("Alice");
        host.run("Op /news verify Alice");
        assertTrue(data().profile(alice.getUUID()).orElseThrow().verified());
        host.run("Op /news unverify Alice");
        assertFalse(data().profile(alice.getUUID()).orElseThrow().verified());
        host.run("Op /news blockreporter Alice");
        assertTrue(data().isReporterBlocked(alice.getUUID()));
        assertFalse(data().isLoggedIn(alice.getUUID()));
        host.run("Op /news unblockreporter Alice");
        assertFalse(data().isReporterBlocked(alice.getUUID()));
        host.run("Op /news blockreports Alice");
        assertTrue(data().isReportsBlocked(alice.getUUID()));
        host.run("Op /news unblockreports Alice");
        assertFalse(data().isReportsBlocked(alice.getUUID()));
        // The extra spaces around the name and reason are dropped, and the reason is stored as
        // "Spreading rumours".
        host.run("Op /news breaking block Alice  Spreading rumours ");
        assertEquals("Spreading rumours", data().breakingBlockReason(alice.getUUID()));
        host.run("Op /news breaking unblock Alice");
        assertFalse(data().isBreakingBlocked(alice.getUUID()));
    }

    @Test
    void pinOfficialAndDeleteWithConfirmation() {
        host.submit("Alice", "First", false, List.of());
        host.submit("Alice", "Second", false, List.of());
        host.run("Op /news pin 1");
        assertEquals(ArticleStatus.PINNED, data().findAny(1).orElseThrow().status());
        host.run("Op /news official 2");
        assertTrue(data().findAny(2).orElseThrow().official());
        host.run("Op /news latest");
        // The pinned article 1 heads the latest feed although article 2 is newer.
        assertEquals("First", Host.feed(host.player("Op")).articles().get(0).title());
        // The first delete only asks for confirmation and keeps the article; repeating the same
        // command deletes it.
        assertTrue(host.run("Op /news delete 1").contains("Confirm deletion"));
        assertNotNull(data().findAny(1).orElse(null));
        assertTrue(host.run("Op /news delete 1").contains("Deleted article 1."));
        assertNull(data().findAny(1).orElse(null));
        // From the console the delete goes through on the first call.
        assertTrue(host.run("console /news delete 2").contains("Deleted article 2."));
        assertTrue(host.run("console /news pin 7").contains("Article 7 was not found."));
        QuaveDorConfig.ALLOW_PINNED_ARTICLES.set(false);
        // With pinning disabled, the disabled message comes first, even for a missing article id.
        assertTrue(host.run("console /news pin 7").contains("Pinned articles are disabled"));
    }
}
