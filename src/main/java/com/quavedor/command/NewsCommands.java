/*
 * Registers the /news command tree and implements each branch as a static handler that returns a
 * Brigadier result. Reader branches open feed pages, articles or reporter summaries through
 * NewsService. Admin-only branches change reporter approval, verification, blocks and passwords,
 * or review, pin, delete and mark articles. They do this through the level's QuaveDorData, then
 * notify the affected player or broadcast FEED and PROFILE changes. Most handlers return 1 on
 * success and 0 after sending a failure, while the two list handlers return the full listed count.
 * A player's delete must be repeated within ten seconds, tracked in one static map shared by all
 * calls.
 */
package com.quavedor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.quavedor.config.QuaveDorConfig;
import com.quavedor.data.NewsArticle;
import com.quavedor.data.ReporterProfile;
import com.quavedor.data.QuaveDorData;
import com.quavedor.network.NewsService;
import com.quavedor.permission.PermissionManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class NewsCommands {
    /**
     * Maps a per-player, per-article key to the time in milliseconds until which a repeated delete
     * is accepted. An entry is removed when its confirmation is used.
     */
    private static final Map<UUID, Long> DELETE_CONFIRMATIONS = new HashMap<>();
    private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();
    /**
     * A 57-character alphabet that leaves out I, O, l, 0 and 1.
     */
    private static final String PASSWORD_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A bare /news opens the LATEST feed with an empty query. Branches guarded by
        // PermissionManager::isAdmin can only be used by sources that pass that check. The greedy
        // string arguments take the rest of the input, so query and reason must come last.
        // longArg(1) rejects article IDs below 1.
        dispatcher.register(Commands.literal("news")
                        .executes(ctx -> open(ctx, "LATEST", ""))
                        .then(Commands.literal("latest").executes(ctx -> open(ctx, "LATEST", "")))
                        .then(Commands.literal("bookmarks").executes(ctx -> open(ctx, "BOOKMARKS", "")))
                        .then(Commands.literal("search").then(Commands.argument("query", StringArgumentType.greedyString())
                                .executes(ctx -> open(ctx, "SEARCH", StringArgumentType.getString(ctx, "query")))))
                        .then(Commands.literal("reporter").then(Commands.argument("player", EntityArgument.player())
                                .executes(NewsCommands::reporter)))
                        .then(Commands.literal("approve").requires(PermissionManager::isAdmin)
                                .executes(ctx -> adminGui(ctx, "APPROVALS"))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> approval(ctx, true, "approved"))))
                        .then(Commands.literal("deny").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> approval(ctx, false, "denied"))))
                        .then(Commands.literal("revoke").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> approval(ctx, false, "revoked"))))
                        .then(Commands.literal("review").requires(PermissionManager::isAdmin)
                                .then(Commands.literal("list").executes(NewsCommands::reviewList))
                                .then(Commands.literal("approve").then(Commands.argument("articleId", LongArgumentType.longArg(1))
                                        .executes(ctx -> review(ctx, true))))
                                .then(Commands.literal("deny").then(Commands.argument("articleId", LongArgumentType.longArg(1))
                                        .executes(ctx -> review(ctx, false)))))
                        .then(Commands.literal("reports").requires(PermissionManager::isAdmin)
                                .executes(ctx -> adminGui(ctx, "REPORTS")))
                        .then(Commands.literal("userreports").requires(PermissionManager::isAdmin)
                                .executes(ctx -> adminGui(ctx, "USER_REPORTS")))
                        .then(Commands.literal("resetpassword").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("player", EntityArgument.player()).executes(NewsCommands::resetPassword)))
                        .then(Commands.literal("manage").requires(PermissionManager::isAdmin)
                                .executes(ctx -> adminGui(ctx, "REPORTERS")))
                        .then(Commands.literal("verify").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> verification(ctx, true))))
                        .then(Commands.literal("unverify").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> verification(ctx, false))))
                        .then(Commands.literal("article").then(Commands.argument("articleId", LongArgumentType.longArg(1))
                                .executes(NewsCommands::openArticle)))
                        .then(Commands.literal("blockreporter").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> blockReporter(ctx, true))))
                        .then(Commands.literal("unblockreporter").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> blockReporter(ctx, false))))
                        .then(Commands.literal("blockreports").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> blockReports(ctx, true))))
                        .then(Commands.literal("unblockreports").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> blockReports(ctx, false))))
                        .then(Commands.literal("breaking").requires(PermissionManager::isAdmin)
                                .then(Commands.literal("block")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("reason", StringArgumentType.greedyString())
                                                        .executes(NewsCommands::blockBreaking))))
                                .then(Commands.literal("unblock")
                                        .then(Commands.argument("player", EntityArgument.player()).executes(NewsCommands::unblockBreaking))))
                        .then(Commands.literal("pin").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("articleId", LongArgumentType.longArg(1))
                                        .executes(ctx -> articleAction(ctx, Action.PIN))))
                        .then(Commands.literal("delete").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("articleId", LongArgumentType.longArg(1))
                                        .executes(ctx -> articleAction(ctx, Action.DELETE))))
                        .then(Commands.literal("official").requires(PermissionManager::isAdmin)
                                .then(Commands.argument("articleId", LongArgumentType.longArg(1))
                                        .executes(ctx -> articleAction(ctx, Action.OFFICIAL))))
        );
    }

    private static int open(CommandContext<CommandSourceStack> ctx, String mode, String query) throws CommandSyntaxException {
        // Always starts at page 0. getPlayerOrException makes the branch fail for sources with no
        // player, such as the console.
        NewsService.sendPage(ctx.getSource().getPlayerOrException(), mode, query, 0, true);
        return 1;
    }

    private static int reporter(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        QuaveDorData data = QuaveDorData.get(ctx.getSource().getLevel());
        // A target with no profile gets a failure and result 0. Otherwise one line joins the name,
        // an optional VERIFIED tag, organization, specialty, article and follower counts, and the
        // approval state.
        ReporterProfile profile = data.profile(target.getUUID()).orElse(null);
        if (profile == null) {
            ctx.getSource().sendFailure(Component.literal(target.getGameProfile().name() + " does not own a reporter account."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal(profile.reporterName() + (profile.verified() ? " [VERIFIED]" : "")
                + " | " + profile.organization() + " | " + profile.specialty().displayName()
                + " | " + data.articleCount(target.getUUID()) + " articles | " + data.followerCount(target.getUUID()) + " followers"
                + (profile.approved() ? " | Approved" : " | Pending")), false);
        return 1;
    }

    private static int openArticle(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        NewsService.sendArticle(ctx.getSource().getPlayerOrException(), LongArgumentType.getLong(ctx, "articleId"));
        return 1;
    }

    /**
     * Opens an admin list in the mode chosen by the registering branch: APPROVALS, REPORTS,
     * USER_REPORTS or REPORTERS.
     */
    private static int adminGui(CommandContext<CommandSourceStack> ctx, String mode) throws CommandSyntaxException {
        NewsService.sendAdminList(ctx.getSource().getPlayerOrException(), mode);
        return 1;
    }

    private static int approval(CommandContext<CommandSourceStack> ctx, boolean approved, String verb) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        QuaveDorData data = QuaveDorData.get(ctx.getSource().getLevel());
        // Only "denied" goes through denyPending, while "approved" and "revoked" both go through
        // setApproval. A false result from either call is reported as the player never having
        // requested an account.
        boolean changed = !approved && verb.equals("denied") ? data.denyPending(target.getUUID()) : data.setApproval(target.getUUID(), approved);
        if (!changed) {
            ctx.getSource().sendFailure(Component.literal("That player has not requested a reporter account."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("Reporter "
                + target.getGameProfile().name() + " " + verb + "."), true);
        // Deny and revoke reuse the verb in the text, for example "...request was revoked.", and
        // pass true as the third argument. Approval passes false.
        NewsService.notify(target, approved
                ? "Your QuaveDor reporter request was approved. You can now publish articles."
                : "Your QuaveDor reporter request was " + verb + ".", !approved);
        return 1;
    }

    private static int verification(CommandContext<CommandSourceStack> ctx, boolean verified) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // A false result from setVerified is reported as the player owning no reporter account.
        boolean changed = QuaveDorData.get(ctx.getSource().getLevel()).setVerified(target.getUUID(), verified);
        if (!changed) {
            ctx.getSource().sendFailure(Component.literal("That player does not own a reporter account."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal((verified ? "Verified " : "Removed verification from ")
                + target.getGameProfile().name() + "."), true);
        NewsService.notify(target, verified
                ? "An administrator verified your QuaveDor reporter identity."
                : "Your QuaveDor reporter verification was removed.", false);
        return 1;
    }

    private static int resetPassword(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // Draws 12 characters independently, each index coming from SecureRandom in the range 0 to
        // 56.
        StringBuilder password = new StringBuilder(12);
        for (int i = 0; i < 12; i++) {
            password.append(PASSWORD_ALPHABET.charAt(PASSWORD_RANDOM.nextInt(PASSWORD_ALPHABET.length())));
        }
        QuaveDorData.RegistrationResult result = QuaveDorData.get(ctx.getSource().getLevel())
                .resetPassword(target.getUUID(), password.toString());
        // The password is generated before resetPassword runs, so a failed reset discards it and
        // relays the data layer's own message.
        if (!result.success()) {
            ctx.getSource().sendFailure(Component.literal(result.message()));
            return 0;
        }
        // The temporary password is shown only to the command source. The target is only told to
        // ask an admin for it.
        ctx.getSource().sendSuccess(() -> Component.literal("Temporary QuaveDor password for "
                + target.getGameProfile().name() + ": " + password), false);
        NewsService.notify(target, "An admin reset your QuaveDor password. Ask them for the temporary password.", false);
        return 1;
    }

    private static int blockReporter(CommandContext<CommandSourceStack> ctx, boolean blocked) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // No result from the data call is checked, so this always reports success and returns 1.
        // The same fixed reason text is passed whether blocking or unblocking.
        QuaveDorData.get(ctx.getSource().getLevel()).setReporterBlocked(target.getUUID(), blocked, "Blocked by a QuaveDor administrator.");
        ctx.getSource().sendSuccess(() -> Component.literal((blocked ? "Blocked " : "Unblocked ")
                + target.getGameProfile().name() + " from reporter features."), true);
        NewsService.notify(target, blocked
                ? "You were blocked from QuaveDor reporter features by an administrator."
                : "Your QuaveDor reporter access was restored.", blocked);
        return 1;
    }

    private static int blockReports(CommandContext<CommandSourceStack> ctx, boolean blocked) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // Follows blockReporter exactly, but for the separate article-report block.
        QuaveDorData.get(ctx.getSource().getLevel()).setReportsBlocked(target.getUUID(), blocked, "Blocked by a QuaveDor administrator.");
        ctx.getSource().sendSuccess(() -> Component.literal((blocked ? "Blocked " : "Unblocked ")
                + target.getGameProfile().name() + " from submitting article reports."), true);
        NewsService.notify(target, blocked
                ? "You were blocked from submitting QuaveDor article reports."
                : "Your QuaveDor article-report access was restored.", blocked);
        return 1;
    }

    private static int reviewList(CommandContext<CommandSourceStack> ctx) {
        QuaveDorData data = QuaveDorData.get(ctx.getSource().getLevel());
        ctx.getSource().sendSuccess(() -> Component.literal("Pending image articles: " + data.pendingReview().size()), false);
        // Shows at most 30 entries, while the header and the return value use the full count. For
        // example, 45 pending articles give 30 lines and result 45.
        data.pendingReview().stream().limit(30).forEach(article -> ctx.getSource().sendSuccess(() -> Component.literal(
                "#" + article.id() + " | " + article.authorName() + " | " + article.title() + " | " + article.images().size() + " image(s)"), false));
        return data.pendingReview().size();
    }

    private static int reportList(CommandContext<CommandSourceStack> ctx) {
        QuaveDorData data = QuaveDorData.get(ctx.getSource().getLevel());
        ctx.getSource().sendSuccess(() -> Component.literal("QuaveDor article reports: " + data.reports().size()), false);
        // Uses the same 30-line cap as reviewList. Each line shows the article ID, the reporting
        // player and the reason.
        data.reports().stream().limit(30).forEach(report -> ctx.getSource().sendSuccess(() -> Component.literal(
                "#" + report.articleId() + " | " + report.reporterName() + " | " + report.reason()), false));
        return data.reports().size();
    }

    private static int blockBreaking(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // The trimmed reason is stored, echoed to the source and appended to the target's
        // notification.
        String reason = StringArgumentType.getString(ctx, "reason").trim();
        QuaveDorData.get(ctx.getSource().getLevel()).setBreakingBlocked(target.getUUID(), true, reason);
        ctx.getSource().sendSuccess(() -> Component.literal("Blocked " + target.getGameProfile().name()
                + " from publishing breaking news. Reason: " + reason), true);
        NewsService.notify(target, "An administrator blocked your breaking-news access. " + reason, true);
        return 1;
    }

    private static int unblockBreaking(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // Unblocking passes an empty reason, and the notification's third argument is false, as in
        // the other restore paths.
        QuaveDorData.get(ctx.getSource().getLevel()).setBreakingBlocked(target.getUUID(), false, "");
        ctx.getSource().sendSuccess(() -> Component.literal("Restored breaking-news access for "
                + target.getGameProfile().name() + "."), true);
        NewsService.notify(target, "Your breaking-news access was restored.", false);
        return 1;
    }

    private static int review(CommandContext<CommandSourceStack> ctx, boolean approve) {
        long articleId = LongArgumentType.getLong(ctx, "articleId");
        QuaveDorData data = QuaveDorData.get(ctx.getSource().getLevel());
        // The article is fetched before reviewArticle so it is still available to
        // announcePublished afterwards. If it is missing, short-circuiting skips reviewArticle,
        // and both failures give the same message.
        NewsArticle article = data.findAny(articleId).orElse(null);
        if (article == null || !data.reviewArticle(articleId, approve)) {
            ctx.getSource().sendFailure(Component.literal("No pending image article with ID " + articleId + "."));
            return 0;
        }
        if (approve) {
            // Only approval announces the article. Both outcomes then broadcast a FEED change for
            // this ID and a PROFILE change with ID 0.
            NewsService.announcePublished(ctx.getSource().getServer(), ctx.getSource().getLevel(), article);
        }
        ctx.getSource().sendSuccess(() -> Component.literal((approve ? "Approved and published " : "Denied ") + "article " + articleId + "."), true);
        NewsService.broadcastChanged("FEED", articleId);
        NewsService.broadcastChanged("PROFILE", 0L);
        return 1;
    }

    private static int articleAction(CommandContext<CommandSourceStack> ctx, Action action) {
        long articleId = LongArgumentType.getLong(ctx, "articleId");
        // getPlayer returns null for non-player sources such as the console, so their deletes skip
        // confirmation and run at once.
        ServerPlayer sourcePlayer = ctx.getSource().getPlayer();
        if (action == Action.DELETE && sourcePlayer != null) {
            // The key keeps the player's high UUID bits and XORs both halves with the article ID,
            // so the same player and article always give the same key. A second /news delete 7
            // from one player finds the entry the first one created.
            long key = sourcePlayer.getUUID().getMostSignificantBits() ^ sourcePlayer.getUUID().getLeastSignificantBits() ^ articleId;
            UUID confirmationKey = new UUID(sourcePlayer.getUUID().getMostSignificantBits(), key);
            long now = System.currentTimeMillis();
            // A missing entry defaults to 0 and counts as expired, so the first run stores now +
            // 10000 and fails. A repeat 3 seconds later finds the deadline not yet passed and
            // proceeds. A repeat 12 seconds later re-arms the timer and fails again.
            if (DELETE_CONFIRMATIONS.getOrDefault(confirmationKey, 0L) < now) {
                DELETE_CONFIRMATIONS.put(confirmationKey, now + 10_000L);
                ctx.getSource().sendFailure(Component.literal("Confirm deletion by running /news delete " + articleId + " again within 10 seconds."));
                return 0;
            }
            // Removing the entry means a third run needs a fresh confirmation.
            DELETE_CONFIRMATIONS.remove(confirmationKey);
        }
        // These config checks apply only to PIN and OFFICIAL, so DELETE is governed by
        // confirmation alone.
        if (action == Action.PIN && !QuaveDorConfig.ALLOW_PINNED_ARTICLES.get()) {
            ctx.getSource().sendFailure(Component.literal("Pinned articles are disabled in the QuaveDor config."));
            return 0;
        }
        if (action == Action.OFFICIAL && !QuaveDorConfig.ENABLE_OFFICIAL_SERVER_NEWS.get()) {
            ctx.getSource().sendFailure(Component.literal("Official server news is disabled in the QuaveDor config."));
            return 0;
        }
        QuaveDorData data = QuaveDorData.get(ctx.getSource().getLevel());
        // The switch covers all three Action constants, so it needs no default. A false result is
        // reported as the article not being found.
        boolean success = switch (action) {
            case PIN -> data.setPinned(articleId, true);
            case DELETE -> data.delete(articleId);
            case OFFICIAL -> data.setOfficial(articleId, true);
        };
        // Success and not-found are both sent through sendSuccess. Only the return value and the
        // broadcasts below tell them apart.
        ctx.getSource().sendSuccess(() -> Component.literal(success ? action.label + " article " + articleId + "." : "Article " + articleId + " was not found."), true);
        if (success) {
            NewsService.broadcastChanged("FEED", articleId);
            NewsService.broadcastChanged("PROFILE", 0L);
        }
        return success ? 1 : 0;
    }

    private enum Action {
        /**
         * Each label is the opening of the success message, as in "Marked official article 12."
         */
        PIN("Pinned"), DELETE("Deleted"), OFFICIAL("Marked official");
        private final String label;
        Action(String label) { this.label = label; }
    }

    private NewsCommands() {}
}
