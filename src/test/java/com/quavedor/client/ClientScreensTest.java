/*
 * Drives each client feature through the text description of the open screen rather than through
 * packets. Each test gets a fresh host on a temporary world with post and comment cooldowns set to
 * zero. Op joins with the extra `op` argument and serves as moderator, Alice is a registered and
 * approved reporter, and Bob joins as a plain reader. `as` runs command, `click` and `type` lines
 * for one player, fails on any unexpected output, and returns the screen text that the assertions
 * search. `publish` spaces articles by at least one millisecond so that date order is predictable.
 */
package com.quavedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavedor.Host;
import com.quavedor.Images;
import com.quavedor.config.QuaveDorConfig;
import com.quavedor.network.packet.OperationResultS2C;
import com.quavedor.network.packet.ReactArticleC2S;
import com.quavedor.network.packet.ReportArticleC2S;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each client job driven through the screens, as the example's `screen`, `click` and `type` lines do. */
class ClientScreensTest {
    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() {
        host = new Host(world);
        // With both cooldowns at zero, a test can publish and comment several times in a row
        // without being refused.
        QuaveDorConfig.ARTICLE_POST_COOLDOWN_SECONDS.set(0);
        QuaveDorConfig.COMMENT_COOLDOWN_SECONDS.set(0);
        host.run("join Op op");
        host.reporter("Alice");
        host.run("join Bob");
    }

    @AfterEach
    void reset() { Host.resetConfig(); }

    /** Runs the lines as the player and returns what the open screen shows then. */
    String as(String name, String... lines) {
        // Each line must produce no output once whole lines starting with "[" are removed; the
        // line itself serves as the failure message. For example, "[x] done\n" reduces to "" and
        // passes.
        for (String line : lines) assertEquals("", host.run(name + " " + line).replaceAll("(?m)^\\[.*\\n", ""), line);
        Minecraft client = host.host.client(name);
        String[] screen = new String[1];
        // The screen is described inside `runAs` so it is read as that client; the one-element
        // array carries the result out of the lambda.
        client.runAs(() -> screen[0] = client.describeScreen());
        return screen[0];
    }

    Component lastChat(String name) {
        List<Component> chat = host.host.client(name).gui.getChat().messages();
        // Throws if the client has no chat lines yet.
        return chat.get(chat.size() - 1);
    }

    /** Publishes as Alice, a millisecond after the last article, so the feed order is fixed. */
    void publish(String title) {
        // Spins until the clock's millisecond changes, so two publishes never share a timestamp
        // and newest-first order matches publish order.
        for (long now = System.currentTimeMillis(); System.currentTimeMillis() == now; ) Thread.onSpinWait();
        host.submit("Alice", title, false, List.of());
    }

    @Test
    void newsOpensTheNewswireWithItsArticlesAndPages() {
        // Eleven stories at ten per page make two pages: page 1 lists #11 down to #2, and page 2
        // holds only #1.
        QuaveDorConfig.ARTICLES_PER_PAGE.set(10);
        for (int i = 1; i <= 11; i++) publish("Story " + i);
        String screen = as("Bob", "/news");
        assertTrue(screen.startsWith("== QuaveDor Newswire ==\nLATEST | Page 1 of 2\n#11 Story 11 - by Alice\n  Body of Story 11"), screen);
        // On the first page "< Prev" is shown in parentheses and "Next >" in brackets; on the last
        // page the reverse holds.
        assertTrue(screen.contains("[Story 11] [Story 10]") && screen.contains("(< Prev) [Next >]"), screen);
        screen = as("Bob", "click Next >");
        assertTrue(screen.contains("Page 2 of 2\n#1 Story 1") && screen.contains("[< Prev] (Next >) [Story 1]"), screen);
    }

    @Test
    void sortPopularOrdersByReactions() {
        publish("Quiet");
        publish("Loud");
        publish("Newest");
        // Articles are numbered from 1 in publish order here, so article 2 is "Loud".
        host.send("Bob", new ReactArticleC2S(2, "LIKE"));
        String latest = as("Bob", "/news");
        assertTrue(latest.indexOf("Newest") < latest.indexOf("Loud"), latest);
        String picker = as("Bob", "click Sort");
        assertTrue(picker.startsWith("== Sort News ==\nSORT THE NEWSWIRE"), picker);
        String screen = as("Bob", "click Most reacted");
        assertTrue(screen.contains("POPULAR | Page 1 of 1\n#2 Loud"), screen);
        // Loud is first with one reaction; Quiet and Newest have none and stay newest first.
        assertTrue(screen.indexOf("Newest") < screen.indexOf("Quiet"), screen);
    }

    @Test
    void articleReactedBookmarkedFollowedAndCommentedWithReplyAndLike() {
        publish("Harbour");
        // The lines run in order on Bob's screens: open the feed, open the article, react,
        // bookmark, type the comment into box 1 and post it.
        String screen = as("Bob", "/news", "click Harbour", "click Important", "click Bookmark", "type 1 First!", "click Post comment");
        assertTrue(screen.contains("== QuaveDor Article ==\n#1 Harbour\nBy Alice | 0 followers | Bookmarked"), screen);
        // "Yours: Important" shows which reaction Bob himself chose.
        assertTrue(screen.contains("Like 0 | Important 1 | Funny 0 | Suspicious 0 | Breaking 0 | Yours: Important"), screen);
        assertTrue(screen.contains("#1 Bob: First! | 0 likes") && screen.contains("[Remove bookmark]"), screen);
        screen = as("Bob", "click Follow author");
        assertTrue(screen.contains("By Alice | 1 followers | Following | Bookmarked") && screen.contains("[Unfollow author]"), screen);
        // Unfollowing from the author's profile and going back must be reflected on the article
        // screen, with the follower count back at 0.
        screen = as("Bob", "click Author profile", "click Unfollow", "click Back");
        assertTrue(screen.contains("By Alice | 0 followers | Bookmarked") && screen.contains("[Follow author]"), screen);
        // Alice opens the article by id and replies to Bob's comment #1; her reply becomes #2 and
        // is indented under it.
        screen = as("Alice", "/news article 1", "click Reply #1");
        assertTrue(screen.contains("Replying to #1") && screen.contains("[Post reply] [Cancel reply]"), screen);
        screen = as("Alice", "type 1 Thanks", "click Post reply", "click Like #1");
        assertTrue(screen.contains("#1 Bob: First! | 1 likes (you)\n  #2 Alice: Thanks | 0 likes"), screen);
        assertTrue(screen.contains("[Unlike #1]") && screen.contains("[Delete #2]"), screen);
        // With no lines, `as` only reads Bob's open screen, checking that it shows Alice's reply
        // without any action from Bob.
        assertTrue(as("Bob").contains("  #2 Alice: Thanks"));
        screen = as("Alice", "click Delete #2");
        assertTrue(screen.contains("Comments (1)") && !screen.contains("Thanks"), screen);
    }

    @Test
    void registerAndLoginInAccount() {
        host.run("join Carol");
        // One click on "Specialty: Local" moves the specialty on to Politics, and one click on
        // "Remember me: off" turns remembering on, as the assertion below shows.
        String screen = as("Carol", "/news", "click Account", "type 1 carol", "type 2 pass1", "type 3 Carol",
                "type 4 Gazette", "click Specialty: Local", "click Remember me: off", "click Register");
        assertTrue(screen.contains("Carol (carol) - signed in\nAwaiting approval | Remembered\nOrganization: Gazette | Specialty: Politics"), screen);
        screen = as("Carol", "click Log out");
        assertTrue(screen.contains("Carol (carol) - signed out") && screen.contains("Box 1 (Username): carol"), screen);
        // A wrong password leaves a red error in chat; the later successful sign-in leaves a gray
        // line.
        as("Carol", "type 2 wrong", "click Log in");
        assertEquals("[QuaveDor] Incorrect reporter password.", lastChat("Carol").getString());
        assertEquals(ChatFormatting.RED, lastChat("Carol").getStyle().color());
        screen = as("Carol", "type 2 pass1", "click Log in");
        assertTrue(screen.contains("Carol (carol) - signed in") && screen.contains("[Log out]"), screen);
        assertEquals(ChatFormatting.GRAY, lastChat("Carol").getStyle().color());
    }

    @Test
    void writeAndPublishWithAnImage() throws Exception {
        // A real PNG is written into the temporary world; `none.png` is never created, so the
        // first Publish fails and the editor stays open.
        Path image = Files.write(world.resolve("photo.png"), Images.png(64, 48));
        String screen = as("Alice", "/news", "click Write", "type 0 Pictures", "type 2 A photo essay", "type 6 " + world.resolve("none.png"),
                "click Publish");
        assertTrue(screen.startsWith("== QuaveDor Editor =="), screen);
        assertTrue(lastChat("Alice").getString().startsWith("[QuaveDor] Cannot read image file"));
        screen = as("Alice", "type 6 " + image, "click Publish");
        assertTrue(screen.contains("#1 Pictures - by Alice") && screen.contains("1 images"), screen);
        screen = as("Alice", "click Pictures");
        // The image's 64x48 size is shown on the article screen and in its image reference.
        assertTrue(screen.contains("A photo essay\nImage 1: 64x48\n[image quavedor:article/1/0 64x48]"), screen);
    }

    @Test
    void draftSavedLeftAndFoundAgain() {
        as("Alice", "/news", "click Write", "type 0 Draft title", "type 2 Draft body", "click Save draft");
        assertEquals("[QuaveDor] Draft saved for later.", lastChat("Alice").getString());
        String screen = as("Alice", "click Back", "click Write");
        assertTrue(screen.contains("Box 0 (Title): Draft title\nBox 1 (Subtitle): \nBox 2 (Body): Draft body"), screen);
        // The count of operation results is taken before leaving and reopening the editor without
        // saving.
        int results = Host.received(host.player("Alice"), OperationResultS2C.class).size();
        screen = as("Alice", "type 0 Changed", "click Back", "click Write");
        assertTrue(screen.contains("Box 0 (Title): Changed"), screen);
        // The edited title is shown again after reopening, yet no further operation result reached
        // Alice.
        assertEquals(results, Host.received(host.player("Alice"), OperationResultS2C.class).size());
    }

    @Test
    void articleEdited() {
        publish("Old headline");
        String screen = as("Alice", "/news article 1", "click Edit");
        // The edit form has no image-file box.
        assertTrue(screen.contains("Editing #1") && screen.contains("Box 0 (Title): Old headline") && !screen.contains("Image file"), screen);
        screen = as("Alice", "type 0 New headline", "click Save changes");
        assertTrue(screen.startsWith("== QuaveDor Article ==\n#1 New headline"), screen);
        assertEquals("[QuaveDor] Article updated.", lastChat("Alice").getString());
    }

    @Test
    void moderationApprovesAReporterAndDismissesAReport() {
        host.run("join Carol");
        // Carol registers but is not approved, so she is the only entry in the approval list.
        host.send("Carol", Host.account("REGISTER", "Carol", "secret", false));
        publish("Harbour");
        host.send("Bob", new ReportArticleC2S(1, "Fake story"));
        String screen = as("Op", "/news approve");
        assertTrue(screen.contains("APPROVALS | 1 entries\n1. [APPROVAL] Carol") && screen.contains("[Approve 1] [Deny 1] [Block 1]"), screen);
        // Approving empties the list and sends Carol a chat message.
        screen = as("Op", "click Approve 1");
        assertTrue(screen.contains("APPROVALS | 0 entries\nNothing to review."), screen);
        assertTrue(Host.chat(host.player("Carol")).contains("Your reporter request was approved."));
        screen = as("Op", "click Reports");
        assertTrue(screen.contains("1. [REPORT] Harbour | Alice | 1 report(s) on #1\n   Bob: Fake story"), screen);
        screen = as("Op", "click Dismiss 1");
        assertTrue(screen.contains("REPORTS | 0 entries"), screen);
    }

    @Test
    void profileFollowedAndReported() {
        String screen = as("Bob", "/news", "click Reporters");
        assertTrue(screen.contains("REPORTERS | Page 1 of 1\nAlice |  | Local | 0 followers") && screen.contains("[Follow Alice]"), screen);
        screen = as("Bob", "click Alice", "click Follow");
        assertTrue(screen.startsWith("== QuaveDor Reporter ==\nAlice | Following") && screen.contains("1 followers"), screen);
        screen = as("Bob", "type 0 Spreads rumours", "click Report user");
        assertEquals("[QuaveDor] User report sent to online OPs.", lastChat("Bob").getString());
        assertTrue(Host.chat(host.player("Op")).contains("Bob reported a QuaveDor user."));
        assertTrue(as("Bob", "click Back").contains("Alice |  | Local | 1 followers | 0 articles | Following"));
    }

    @Test
    void openScreensRefreshedByDataChanged() {
        // Bob never clicks after this point, yet his open screen must pick up each later change: a
        // new article, a new comment and, on Op's reports screen, a new report.
        assertTrue(as("Bob", "/news").contains("No articles here yet."));
        publish("Harbour");
        assertTrue(as("Bob").contains("#1 Harbour - by Alice"));
        as("Bob", "click Harbour");
        as("Alice", "/news article 1", "type 1 Hello", "click Post comment");
        assertTrue(as("Bob").contains("#1 Alice: Hello"));
        assertTrue(as("Op", "/news reports").contains("0 entries"));
        host.send("Bob", new ReportArticleC2S(1, "Fake story"));
        assertTrue(as("Op").contains("REPORTS | 1 entries"));
    }

    @Test
    void breakingNotificationShowsAnOverlayWithASound() {
        // With the effect cooldown at zero, the first breaking story gives Bob an overlay, a bell
        // sound and a red chat line.
        QuaveDorConfig.BREAKING_NEWS_EFFECT_COOLDOWN_SECONDS.set(0);
        host.submit("Alice", "Flood", true, List.of());
        Minecraft bob = host.host.client("Bob");
        assertEquals("Breaking News: Flood by Alice", bob.gui.overlayMessage().getString());
        assertEquals("minecraft:block.note_block.bell", bob.getSoundManager().played().get(0).sound().location().toString());
        assertEquals(ChatFormatting.RED, lastChat("Bob").getStyle().color());
        // With a one-hour cooldown, the second story only adds a chat line: the sound count stays
        // 1 and the overlay still names Flood.
        QuaveDorConfig.BREAKING_NEWS_EFFECT_COOLDOWN_SECONDS.set(3600);
        host.submit("Alice", "Storm", true, List.of());
        assertEquals("[QuaveDor] Breaking News: Storm by Alice", lastChat("Bob").getString());
        assertEquals(1, bob.getSoundManager().played().size());
        assertTrue(bob.gui.overlayMessage().getString().contains("Flood"));
        // Op never opened a screen, and breaking news does not open one.
        assertNull(host.host.client("Op").gui.screen());
    }
}
