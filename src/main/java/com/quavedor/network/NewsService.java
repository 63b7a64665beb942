/*
 * Serves the QuaveDor news feature on the server, turning player requests into reads and writes on
 * the per-level QuaveDorData store and replying with feed pages, article details, drafts, admin
 * lists, notifications or operation results. Mutating handlers mostly follow one order: config
 * switches, then permission or account checks, then the QuaveDorData call, then a reply to the
 * requester and often a resend of the view they are on, then one or more broadcastChanged calls.
 * Feed pages, article details, drafts and admin lists are split by LargePayloadS2C into chunks
 * before sending. Besides QuaveDorData, the only shared state is the timestamp of the last
 * breaking-news effect, used by announcePublished.
 */
package com.quavedor.network;

import com.quavedor.config.QuaveDorConfig;
import com.quavedor.data.ArticleCategory;
import com.quavedor.data.ArticleDraft;
import com.quavedor.data.ArticleImage;
import com.quavedor.data.ArticleReaction;
import com.quavedor.data.NewsArticle;
import com.quavedor.data.ReporterProfile;
import com.quavedor.data.QuaveDorData;
import com.quavedor.network.packet.AdminListS2C;
import com.quavedor.network.packet.ArticleDetailS2C;
import com.quavedor.network.packet.DataChangedS2C;
import com.quavedor.network.packet.EditArticleC2S;
import com.quavedor.network.packet.FeedS2C;
import com.quavedor.network.packet.LargePayloadS2C;
import com.quavedor.network.packet.NotificationS2C;
import com.quavedor.network.packet.OperationResultS2C;
import com.quavedor.network.packet.ReporterAccountC2S;
import com.quavedor.network.packet.ReporterProfileS2C;
import com.quavedor.permission.PermissionManager;
import com.quavedor.server.ImageProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Server-side handlers for QuaveDor requests. Each one validates input and permissions, changes
 * QuaveDorData, answers the requesting player, then broadcasts a change scope so open screens
 * on every client can refresh.
 */
public final class NewsService {
    /**
     * Wall-clock milliseconds of the last breaking announcement that got the "[BREAKING]" prefix.
     * It is static, shared by every level and not persisted. Its starting value of 0 lets the
     * first such announcement after startup pass the cooldown check.
     */
    private static long lastBreakingEffectAt;

    /**
     * Never instantiated; every member is static.
     */
    private NewsService() {
    }

    /**
     * Opens the feed at the given page in LATEST mode with no search text; only this path passes
     * open=true in the FeedS2C packet, while the refreshes elsewhere pass false.
     */
    public static void openLatest(ServerPlayer player, int pageIndex) {
        sendPage(player, "LATEST", "", pageIndex, true);
    }

    /**
     * Exactly one of the two lists in the packet is filled: reporter summaries in REPORTERS mode,
     * article summaries in every other mode. Totals and the page index are computed from the same
     * mode and query, so the page index stays consistent with the list that is sent.
     */
    public static void sendPage(ServerPlayer player, String requestedMode, String rawQuery, int requestedPage, boolean open) {
        // Unknown or misspelled modes collapse to LATEST, so the rest of the method sees only
        // known modes.
        String mode = normalizeMode(requestedMode);
        // The query is trimmed and cut to 128 characters before it is used for counting and
        // filtering.
        String query = limit(rawQuery.trim(), 128);
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        int pageSize = QuaveDorConfig.ARTICLES_PER_PAGE.get();
        int totalEntries = mode.equals("REPORTERS") ? data.reporters(query).size() : data.feedCount(mode, query, player.getUUID());
        // Ceiling division, floored at one page. Example: 25 entries with a page size of 10 give
        // (25 + 9) / 10 = 3 pages. Zero entries give 9 / 10 = 0, which is raised to 1.
        int totalPages = Math.max(1, (totalEntries + pageSize - 1) / pageSize);
        // Clamps the request into [0, totalPages - 1]: asking for page 7 of 3 returns page 2, and
        // a negative request returns page 0.
        int page = Math.max(0, Math.min(requestedPage, totalPages - 1));
        // In article modes QuaveDorData does the paging itself. Each article becomes a summary
        // built for this viewer's UUID.
        List<ArticleSummary> articles = mode.equals("REPORTERS") ? List.of() : data.feed(mode, query, player.getUUID(), page, pageSize).stream()
                .map(article -> ArticleSummary.from(article, data, player.getUUID()))
                .toList();
        // Reporter mode pages in memory. The cast makes page * pageSize a long multiplication.
        // Example: page 2 with size 10 skips 20 profiles and returns profiles 21 to 30.
        List<ReporterSummary> reporters = mode.equals("REPORTERS") ? data.reporters(query).stream()
                .skip((long) page * pageSize)
                .limit(pageSize)
                .map(profile -> ReporterSummary.from(profile, data, player.getUUID()))
                .toList()
                : List.of();
        // The session view rides along with every page, so the client receives the current login
        // and block state with each refresh.
        FeedS2C packet = new FeedS2C(mode, query, page, totalPages, open, sessionView(player, data), articles, reporters);
        LargePayloadS2C.feedChunks(packet).forEach(chunk -> send(player, chunk));
    }

    /**
     * findReadable decides whether this player may see the article. A missing or unreadable
     * article gives the same error notification.
     */
    public static void sendArticle(ServerPlayer player, long articleId) {
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        data.findReadable(articleId, player.getUUID()).ifPresentOrElse(article -> {
            // Only when recordView returns true are the FEED and PROFILE scopes broadcast. Opens
            // for which it returns false send the detail without any broadcast.
            boolean firstView = data.recordView(articleId, player.getUUID());
            // The admin flag is computed per request and baked into the detail, so the same
            // article can render differently for an operator.
            ArticleDetailS2C.chunks(ArticleDetail.from(article, data, player.getUUID(), PermissionManager.isAdmin(player)))
                    .forEach(chunk -> send(player, chunk));
            if (firstView) {
                broadcastChanged("FEED", articleId);
                broadcastChanged("PROFILE", 0L);
            }
        }, () -> notify(player, "Article not found or is no longer available.", true));
    }

    /**
     * Every branch of the switch yields a RegistrationResult, so success and failure are reported
     * to the client the same way whatever the action was.
     */
    public static void accountAction(ServerPlayer player, ReporterAccountC2S packet) {
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        // Locale.ROOT keeps upper-casing independent of the server locale, so labels such as
        // "LOGIN" match the case names everywhere.
        QuaveDorData.RegistrationResult result = switch (packet.action().toUpperCase(Locale.ROOT)) {
            // The specialty string goes through safeValueOf, as in UPDATE, so the free text from
            // the packet is converted by ArticleCategory itself.
            case "REGISTER" -> data.register(player, packet.username(), packet.password(), packet.reporterName(),
                    packet.bio(), packet.organization(), ArticleCategory.safeValueOf(packet.specialty()));
            case "LOGIN" -> data.login(player, packet.username(), packet.password(), packet.rememberMe());
            case "UPDATE" -> data.updateProfile(player, packet.reporterName(), packet.bio(),
                    packet.organization(), ArticleCategory.safeValueOf(packet.specialty()));
            case "CHANGE_PASSWORD" -> data.changePassword(player.getUUID(), packet.password());
            case "ENABLE_REMEMBER" -> data.setRemembered(player.getUUID(), true);
            case "DISABLE_REMEMBER" -> data.setRemembered(player.getUUID(), false);
            // This branch changes no stored data; the helper only notifies online admins.
            case "FORGOT_PASSWORD" -> forgotPassword(player, data);
            // Logout always reports success, whatever state the account was in.
            case "LOGOUT" -> {
                data.logout(player.getUUID());
                yield QuaveDorData.RegistrationResult.success("Signed out of your reporter account.");
            }
            default -> QuaveDorData.RegistrationResult.failure("Unknown reporter account action.");
        };
        // The result is sent before the early return, so failures reach the client under the
        // ACCOUNT operation too.
        operationResult(player, "ACCOUNT", result.success(), result.message());
        if (!result.success()) return;
        // Remember-me for a new registration is applied only after a successful register, as a
        // separate call. LOGIN passes the flag straight to data.login instead.
        if (packet.action().equalsIgnoreCase("REGISTER") && packet.rememberMe()) data.setRemembered(player.getUUID(), true);
        // Refreshes the requester's ACCOUNT view without reopening the screen, then tells every
        // client that profile data changed.
        sendPage(player, "ACCOUNT", "", 0, false);
        broadcastChanged("PROFILE", 0L);
    }

    /**
     * Checks in order that the feature is enabled, that the player has a profile and that at least
     * one admin is online. Only then does it send the clickable message. The password is not
     * changed here; clicking runs /news resetpassword with the player's name for the admin.
     */
    private static QuaveDorData.RegistrationResult forgotPassword(ServerPlayer player, QuaveDorData data) {
        if (!QuaveDorConfig.ENABLE_FORGOT_PASSWORD.get()) {
            return QuaveDorData.RegistrationResult.failure("Forgot Password is disabled on this server.");
        }
        if (data.profile(player.getUUID()).isEmpty()) {
            return QuaveDorData.RegistrationResult.failure("No QuaveDor account exists for this player.");
        }
        // The list of online admins is collected once, so the empty check and the send below use
        // the same players.
        List<ServerPlayer> admins = player.getServer().getPlayerList().getPlayers().stream()
                .filter(PermissionManager::isAdmin)
                .toList();
        if (admins.isEmpty()) {
            return QuaveDorData.RegistrationResult.failure("No admins are currently online. Please ask an admin for help later.");
        }

        Component notification = Component.literal("[QuaveDor] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(player.getGameProfile().getName() + " forgot their QuaveDor password. Click to create a temporary password.")
                        .setStyle(Style.EMPTY.withColor(ChatFormatting.YELLOW)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                        "/news resetpassword " + player.getGameProfile().getName()))));
        // The same component instance is sent to each admin.
        admins.forEach(admin -> admin.sendSystemMessage(notification));
        return QuaveDorData.RegistrationResult.success("Online admins were notified.");
    }

    public static void toggleFollow(ServerPlayer player, UUID reporterId) {
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        // Following yourself, an id without a profile or a reporter who is not approved is refused
        // before any toggle happens; a follower may still unfollow.
        if (player.getUUID().equals(reporterId) || data.profile(reporterId)
                .filter(profile -> profile.approved() || data.isFollowing(player.getUUID(), reporterId)).isEmpty()) {
            notify(player, "That reporter cannot be followed.", true);
            return;
        }
        // The returned flag is the new state: true means the player now follows the reporter.
        boolean nowFollowing = data.toggleFollow(player.getUUID(), reporterId);
        // The profile is read again only for a display name; "reporter" is the fallback text.
        String reporterName = data.profile(reporterId).map(ReporterProfile::reporterName).orElse("reporter");
        notify(player, (nowFollowing ? "Following " : "Unfollowed ") + reporterName + ".", false);
        broadcastChanged("PROFILE", 0L);
    }

    /**
     * Bookmarking requires the feature switch and an article that findPublic still returns. Both
     * refusals send an error notification and change nothing.
     */
    public static void toggleBookmark(ServerPlayer player, long articleId) {
        if (!QuaveDorConfig.ENABLE_BOOKMARKS.get()) {
            notify(player, "Article bookmarks are disabled on this server.", true);
            return;
        }
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        if (data.findPublic(articleId).isEmpty()) {
            notify(player, "That article is no longer available.", true);
            return;
        }
        boolean bookmarked = data.toggleBookmark(player.getUUID(), articleId);
        notify(player, bookmarked ? "Article saved to bookmarks." : "Article removed from bookmarks.", false);
        // The detail is resent through sendArticle, so the requester sees the new bookmark state;
        // this path also runs sendArticle's view recording.
        sendArticle(player, articleId);
        broadcastChanged("FEED", articleId);
    }

    public static void toggleReaction(ServerPlayer player, long articleId, String reactionName) {
        if (!QuaveDorConfig.ENABLE_ARTICLE_REACTIONS.get()) {
            notify(player, "Article reactions are disabled on this server.", true);
            return;
        }
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        if (data.findPublic(articleId).isEmpty()) {
            notify(player, "That article is no longer available.", true);
            return;
        }
        // The reaction name goes through safeValueOf rather than valueOf, so the client string is
        // converted by ArticleReaction itself.
        ArticleReaction reaction = ArticleReaction.safeValueOf(reactionName);
        // The result is the reaction now selected, or null when the toggle removed the player's
        // reaction; the message below depends on which.
        ArticleReaction selected = data.toggleReaction(player.getUUID(), articleId, reaction);
        notify(player, selected == null ? "Reaction removed." : "Reacted: " + selected.displayName() + ".", false);
        sendArticle(player, articleId);
        // Reactions refresh the article's own view and profile data rather than the feed list.
        broadcastChanged("ARTICLE", articleId);
        broadcastChanged("PROFILE", 0L);
    }

    /**
     * canDelete receives the admin flag along with the player id and decides alone whether the
     * delete may proceed.
     */
    public static void deleteArticle(ServerPlayer player, long articleId) {
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        if (!data.canDelete(articleId, player.getUUID(), PermissionManager.isAdmin(player))) {
            notify(player, "You may only delete your own articles unless you are an OP.", true);
            return;
        }
        data.delete(articleId);
        notify(player, "Article #" + articleId + " deleted.", false);
        // The deleted article's detail no longer exists, so the requester is sent page 0 of LATEST
        // without reopening the screen.
        sendPage(player, "LATEST", "", 0, false);
        broadcastChanged("FEED", articleId);
        broadcastChanged("PROFILE", 0L);
    }

    public static void reportArticle(ServerPlayer player, long articleId, String rawReason) {
        if (!QuaveDorConfig.ENABLE_ARTICLE_REPORTS.get()) {
            notify(player, "Article reports are disabled on this server.", true);
            return;
        }
        // The reason is trimmed and cut to 256 characters. Anything shorter than 3 characters,
        // such as "ab" or a blank string, is refused before QuaveDorData is touched.
        String reason = limit(rawReason.trim(), 256);
        if (reason.length() < 3) {
            notify(player, "Enter a report reason.", true);
            return;
        }
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        // If addReport refuses, its message is shown as an error and no admin is notified.
        QuaveDorData.RegistrationResult result = data.addReport(
                articleId,
                player.getUUID(),
                player.getGameProfile().getName(),
                reason
        );
        if (!result.success()) {
            notify(player, result.message(), true);
            return;
        }

        // Admins get a clickable line that runs /news reports.
        Component notification = Component.literal("[QuaveDor Report] ").withStyle(ChatFormatting.RED)
                .append(Component.literal(player.getGameProfile().getName() + " reported article #" + articleId + ": " + reason)
                        .setStyle(Style.EMPTY.withColor(ChatFormatting.YELLOW)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/news reports"))));
        // Only admins online at this moment are notified; admins who are offline get nothing from
        // this call.
        player.getServer().getPlayerList().getPlayers().stream()
                .filter(PermissionManager::isAdmin)
                .forEach(admin -> admin.sendSystemMessage(notification));
        notify(player, result.message(), false);
        // Only the ADMIN scope is broadcast, since a report changes moderation lists rather than
        // the feed.
        broadcastChanged("ADMIN", 0L);
    }

    /**
     * A replyToId above zero marks the new comment as a reply; zero or a negative value makes it
     * top-level.
     */
    public static void addComment(ServerPlayer player, long articleId, long replyToId, String rawBody) {
        if (!QuaveDorConfig.ENABLE_ARTICLE_COMMENTS.get()) {
            notify(player, "Article comments are disabled on this server.", true);
            return;
        }
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        QuaveDorData.CommentResult result = data.addComment(articleId, replyToId, player.getUUID(),
                player.getGameProfile().getName(), limit(rawBody, 512));
        // The data layer's message is always shown; the error flag is simply the inverse of
        // success.
        notify(player, result.message(), !result.success());
        if (!result.success()) return;
        // The article author is told only when the switch is on, the commenter is someone else and
        // the author is online.
        data.findAny(articleId).ifPresent(article -> {
            if (QuaveDorConfig.NOTIFY_ARTICLE_OWNER_ON_COMMENT.get() && !article.authorId().equals(player.getUUID())) {
                ServerPlayer author = player.getServer().getPlayerList().getPlayer(article.authorId());
                if (author != null) notify(author, player.getGameProfile().getName() + " commented on your post!", false);
            }
        });
        // The parent comment's author gets a clickable line that runs /news article with this id,
        // plus a bell sound. Self-replies and offline authors are skipped. A player who wrote both
        // the article and the parent comment receives both notices.
        if (replyToId > 0) {
            data.findComment(articleId, replyToId).ifPresent(parent -> {
                if (parent.authorId().equals(player.getUUID())) return;
                ServerPlayer recipient = player.getServer().getPlayerList().getPlayer(parent.authorId());
                if (recipient == null) return;
                Component message = Component.literal("[QuaveDor] ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal("Your comment got a reply. Click to view.")
                                .setStyle(Style.EMPTY.withColor(ChatFormatting.WHITE)
                                        .withUnderlined(true)
                                        .withClickEvent(new ClickEvent(
                                                ClickEvent.Action.RUN_COMMAND,
                                                "/news article " + articleId))));
                recipient.sendSystemMessage(message);
                // The sound is played only for the recipient, on the MASTER source with volume 0.7
                // and pitch 1.35.
                recipient.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.MASTER, 0.7F, 1.35F);
            });
        }
        sendArticle(player, articleId);
        broadcastChanged("ARTICLE", articleId);
        broadcastChanged("PROFILE", 0L);
    }

    public static void toggleCommentLike(ServerPlayer player, long articleId, long commentId) {
        if (!QuaveDorConfig.ENABLE_COMMENT_LIKES.get()) {
            notify(player, "Comment likes are disabled on this server.", true);
            return;
        }
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        // The return value is not used; the resent detail below carries the new like state.
        data.toggleCommentLike(articleId, commentId, player.getUUID());
        sendArticle(player, articleId);
        broadcastChanged("ARTICLE", articleId);
    }

    public static void deleteComment(ServerPlayer player, long articleId, long commentId) {
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        // canDeleteComment gets the admin flag and decides alone; the error text lists who it is
        // meant to allow.
        if (!data.canDeleteComment(articleId, commentId, player.getUUID(), PermissionManager.isAdmin(player))) {
            notify(player, "Only the comment author, article reporter, or an OP can remove this comment.", true);
            return;
        }
        data.deleteComment(articleId, commentId);
        // The text tells the player that the reply thread under the comment went too.
        notify(player, "Comment and every reply below it were removed.", false);
        sendArticle(player, articleId);
        broadcastChanged("ARTICLE", articleId);
        broadcastChanged("PROFILE", 0L);
    }

    /**
     * Checks run from cheapest to costliest: text fields, then account, approval and block state,
     * then cooldown. Image normalization comes last, so images are not processed for a request
     * that fails earlier. Any failed check sends an error notification and stores nothing.
     */
    public static void submit(ServerPlayer player, String rawTitle, String rawSubtitle, String rawBody, String categoryName,
                              String rawTags, String rawLocation, boolean breaking,
                              String sourceNote,
                              List<byte[]> rawImages) {
        // Every text field is trimmed first, so the length limits below are measured on trimmed
        // text.
        String title = rawTitle.trim();
        String subtitle = rawSubtitle.trim();
        String body = rawBody.trim();
        String tagText = rawTags.trim();
        String location = rawLocation.trim();
        String source = sourceNote.trim();
        if (title.isEmpty() || body.isEmpty()) {
            notify(player, "A title and article body are required.", true);
            return;
        }
        // The subtitle may be empty; only its length is limited.
        if (title.length() > QuaveDorConfig.MAX_ARTICLE_TITLE_LENGTH.get()
                || subtitle.length() > QuaveDorConfig.MAX_ARTICLE_SUBTITLE_LENGTH.get()) {
            notify(player, "Headline or optional subtitle exceeds the configured length limit.", true);
            return;
        }
        if (body.length() > QuaveDorConfig.MAX_ARTICLE_BODY_LENGTH.get()) {
            notify(player, "Article body has " + body.length() + " characters; this server allows "
                    + QuaveDorConfig.MAX_ARTICLE_BODY_LENGTH.get() + ".", true);
            return;
        }
        // When anonymous sources are disabled, an empty source note still passes; only a non-empty
        // one is refused.
        if (!QuaveDorConfig.ALLOW_ANONYMOUS_SOURCES.get() && !source.isEmpty()) {
            notify(player, "Anonymous source notes are disabled on this server.", true);
            return;
        }
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        ReporterProfile profile = data.profile(player.getUUID()).orElse(null);
        // Publishing needs both an existing profile and an active login on it.
        if (profile == null || !data.isLoggedIn(player.getUUID())) {
            notify(player, "Sign in to a reporter account before publishing.", true);
            return;
        }
        if (!profile.approved()) {
            notify(player, "Your reporter account is awaiting admin approval.", true);
            return;
        }
        if (data.isReporterBlocked(player.getUUID())) {
            notify(player, "Reporter access blocked by an administrator. " + data.reporterBlockReason(player.getUUID()), true);
            return;
        }
        // The breaking-news block only matters when this submission asks for breaking news.
        if (breaking && data.isBreakingBlocked(player.getUUID())) {
            notify(player, "You cannot publish breaking news. " + data.breakingBlockReason(player.getUUID()), true);
            return;
        }
        long cooldown = data.cooldownRemainingSeconds(player.getUUID());
        if (cooldown > 0) {
            notify(player, "Reporter cooldown: wait " + cooldown + " seconds.", true);
            return;
        }
        List<ArticleImage> images = processImages(player, rawImages);
        // A null result means processImages already notified the player, so nothing more is sent.
        if (images == null) return;
        ArticleCategory category = ArticleCategory.safeValueOf(categoryName);
        // Example with a limit of 2 tags and input " a, ,b ,c": splitting and trimming give "a",
        // "", "b", "c". Blanks are dropped before the count limit, so the result is ["a", "b"].
        // Each tag is then cut to the configured tag length.
        List<String> tags = Arrays.stream(tagText.split(","))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .limit(QuaveDorConfig.MAX_ARTICLE_TAGS.get())
                .map(value -> limit(value, QuaveDorConfig.MAX_ARTICLE_TAG_LENGTH.get()))
                .toList();
        // Review is pending only when at least one image was attached and the config requires
        // approval. Text-only articles never wait.
        boolean pendingImageReview = !images.isEmpty() && QuaveDorConfig.REQUIRE_IMAGE_APPROVAL.get();
        // Location is cut to 128 characters and the source note to 300.
        NewsArticle article = data.publish(profile, title, subtitle, body, category,
                tags, limit(location, 128), breaking, limit(source, 300), images, pendingImageReview);
        // The saved draft is cleared once the article exists, whether it goes live now or waits
        // for review.
        data.clearDraft(player.getUUID());
        // An article held for image review is not announced here; the requester only gets its id.
        if (pendingImageReview) {
            operationResult(player, "PUBLISH", true, "Article #" + article.id() + " submitted for image review.");
        } else {
            announcePublished(player.getServer(), player.serverLevel(), article);
            operationResult(player, "PUBLISH", true, "Article published.");
        }
        broadcastChanged("FEED", article.id());
        broadcastChanged("PROFILE", 0L);
    }

    /**
     * Only login and the breaking-news block are checked here. The editor's id is passed to
     * updateArticle, whose result decides whether the edit is allowed. Images cannot be changed
     * through this path.
     */
    public static void editArticle(ServerPlayer player, EditArticleC2S packet) {
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        if (!data.isLoggedIn(player.getUUID())) {
            notify(player, "Sign in before editing an article.", true);
            return;
        }
        // The text rules match submit's, but a failure here gets one combined message.
        String title = packet.title().trim();
        String subtitle = packet.subtitle().trim();
        String body = packet.body().trim();
        if (title.isEmpty() || body.isEmpty()
                || title.length() > QuaveDorConfig.MAX_ARTICLE_TITLE_LENGTH.get()
                || subtitle.length() > QuaveDorConfig.MAX_ARTICLE_SUBTITLE_LENGTH.get()
                || body.length() > QuaveDorConfig.MAX_ARTICLE_BODY_LENGTH.get()) {
            notify(player, "A valid title and article body within the configured limits are required.", true);
            return;
        }
        // Tags are parsed exactly as in submit.
        List<String> tags = Arrays.stream(packet.tags().split(","))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .limit(QuaveDorConfig.MAX_ARTICLE_TAGS.get())
                .map(value -> limit(value, QuaveDorConfig.MAX_ARTICLE_TAG_LENGTH.get()))
                .toList();
        // As in submit, a reporter blocked from breaking news cannot mark an article breaking.
        if (packet.breakingNews() && data.isBreakingBlocked(player.getUUID())
                && !data.findAny(packet.articleId()).map(NewsArticle::breakingNews).orElse(false)) {
            // The refusal applies only when the stored article is not already breaking or cannot
            // be found. Resubmitting an article that is already breaking is not blocked here.
            notify(player, "You cannot publish breaking news. " + data.breakingBlockReason(player.getUUID()), true);
            return;
        }
        // Location and source note get the same 128 and 300 character limits as in submit.
        QuaveDorData.RegistrationResult result = data.updateArticle(packet.articleId(), player.getUUID(),
                title, subtitle, body, ArticleCategory.safeValueOf(packet.category()), tags,
                limit(packet.location().trim(), 128), packet.breakingNews(), limit(packet.sourceNote().trim(), 300));
        operationResult(player, "EDIT", result.success(), result.message());
        if (!result.success()) return;
        // An edit can change both the article's detail and how it shows in lists, so the detail is
        // resent and ARTICLE, FEED and PROFILE are all broadcast.
        sendArticle(player, packet.articleId());
        broadcastChanged("ARTICLE", packet.articleId());
        broadcastChanged("FEED", packet.articleId());
        broadcastChanged("PROFILE", 0L);
    }

    /**
     * Only approved profiles are shown. A missing profile and an unapproved one produce the same
     * message, so the two cases cannot be told apart.
     */
    public static void sendProfile(ServerPlayer player, UUID reporterId) {
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        data.profile(reporterId)
                .filter(ReporterProfile::approved)
                .ifPresentOrElse(
                        profile -> send(player, new ReporterProfileS2C(ReporterSummary.from(profile, data, player.getUUID()))),
                        () -> notify(player, "That QuaveDor profile is unavailable.", true));
    }

    public static void reportUser(ServerPlayer reporter, UUID reportedId, String rawReason) {
        QuaveDorData data = QuaveDorData.get(reporter.serverLevel());
        // The reason is trimmed and cut to 256 characters before addUserReport decides whether to
        // accept it.
        QuaveDorData.RegistrationResult result = data.addUserReport(
                reporter.getUUID(), reporter.getGameProfile().getName(), reportedId,
                limit(rawReason.trim(), 256));
        notify(reporter, result.message(), !result.success());
        if (!result.success()) return;
        // Admins are notified only after the report was stored, with a link that runs /news
        // userreports.
        Component notification = Component.literal("[QuaveDor User Report] ").withStyle(ChatFormatting.RED)
                .append(Component.literal(reporter.getGameProfile().getName() + " reported a QuaveDor user. Click to review.")
                        .setStyle(Style.EMPTY.withColor(ChatFormatting.YELLOW)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/news userreports"))));
        reporter.getServer().getPlayerList().getPlayers().stream()
                .filter(PermissionManager::isAdmin)
                .forEach(admin -> admin.sendSystemMessage(notification));
        broadcastChanged("ADMIN", 0L);
    }

    /**
     * Returns one of three things: an empty list when no images were sent, null after notifying
     * the player of a refusal, or the normalized images. Each image's approved flag is the inverse
     * of REQUIRE_IMAGE_APPROVAL.
     */
    private static List<ArticleImage> processImages(ServerPlayer player, List<byte[]> rawImages) {
        // An empty upload returns before the images switch is checked, so text-only articles still
        // work when images are disabled.
        if (rawImages.isEmpty()) return List.of();
        if (!QuaveDorConfig.ALLOW_ARTICLE_IMAGES.get()) {
            notify(player, "Article images are disabled on this server.", true);
            return null;
        }
        // The count is checked before any decoding, so an oversized set is refused without
        // normalizing any image.
        if (rawImages.size() > QuaveDorConfig.MAX_IMAGES_PER_ARTICLE.get()) {
            notify(player, "Article has more images than the server allows.", true);
            return null;
        }
        List<ArticleImage> images = new ArrayList<>(rawImages.size());
        // One image that fails normalization rejects the whole set, and the exception message is
        // shown to the player.
        try {
            for (byte[] payload : rawImages) {
                images.add(new ArticleImage(ImageProcessor.normalize(payload), !QuaveDorConfig.REQUIRE_IMAGE_APPROVAL.get()));
            }
            return images;
        } catch (IOException exception) {
            notify(player, exception.getMessage(), true);
            return null;
        }
    }

    public static void announcePublished(MinecraftServer server, ServerLevel level, NewsArticle article) {
        QuaveDorData data = QuaveDorData.get(level);
        String displayName = verifiedReporterName(data, article);
        if (article.breakingNews() && QuaveDorConfig.ENABLE_BREAKING_NEWS_NOTIFICATIONS.get()) {
            long now = System.currentTimeMillis();
            // The effect needs the effects switch and an elapsed cooldown. Example with a 30
            // second cooldown and a last effect at 1,000,000 ms: an announcement at 1,020,000 is
            // 20,000 ms later and gets no prefix; one at 1,031,000 gets the prefix. The breaking
            // notification itself is sent either way.
            boolean effect = QuaveDorConfig.ENABLE_BREAKING_NEWS_EFFECTS.get()
                    && now - lastBreakingEffectAt >= QuaveDorConfig.BREAKING_NEWS_EFFECT_COOLDOWN_SECONDS.get() * 1000L;
            if (effect) {
                // The timestamp moves only when the effect is shown, so announcements without the
                // prefix do not extend the cooldown.
                lastBreakingEffectAt = now;
            }
            QuaveDorNetwork.sendToAllPlayers(new NotificationS2C(
                    (effect ? "[BREAKING] " : "") + "Breaking News: " + article.title() + " by " + displayName,
                    false));
        }
        // Only followers online now are reached. The chat line and the notification have separate
        // switches, so a follower may get both, one or neither.
        for (UUID followerId : data.followers(article.authorId())) {
            ServerPlayer follower = server.getPlayerList().getPlayer(followerId);
            if (follower == null) continue;
            if (QuaveDorConfig.ENABLE_CHAT_NEWS_ANNOUNCEMENTS.get()) {
                Component message = Component.literal("[QuaveDor] ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal("New from " + displayName + ": ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(article.title()).withStyle(ChatFormatting.WHITE));
                follower.sendSystemMessage(message);
            }
            if (QuaveDorConfig.ENABLE_FOLLOWER_NOTIFICATIONS.get()) {
                notify(follower, "New from " + displayName + ": " + article.title(), false);
            }
        }
    }

    public static ReporterSessionView sessionView(ServerPlayer player, QuaveDorData data) {
        // A player with a profile gets the full session view including login state. Anyone else
        // gets a guest view that still carries their block status and reason.
        return data.profile(player.getUUID())
                .map(profile -> ReporterSessionView.from(profile, data, data.isLoggedIn(player.getUUID()),
                        QuaveDorConfig.ALLOW_ARTICLE_IMAGES.get(), QuaveDorConfig.REQUIRE_IMAGE_APPROVAL.get()))
                .orElseGet(() -> ReporterSessionView.guest(QuaveDorConfig.ALLOW_ARTICLE_IMAGES.get(),
                        QuaveDorConfig.REQUIRE_IMAGE_APPROVAL.get(), data.isReporterBlocked(player.getUUID()),
                        data.reporterBlockReason(player.getUUID())));
    }

    /**
     * Public helper that sends one NotificationS2C to one player; error marks the message as a
     * failure.
     */
    public static void notify(ServerPlayer player, String message, boolean error) {
        send(player, new NotificationS2C(message, error));
    }

    /**
     * Unlike notify, the result names the operation, so the client can tie it to the request it
     * made.
     */
    private static void operationResult(ServerPlayer player, String operation, boolean success, String message) {
        send(player, new OperationResultS2C(operation, success, message));
    }

    private static void send(ServerPlayer player, Object packet) {
        QuaveDorNetwork.sendToPlayer(player, packet);
    }

    /**
     * Known modes are returned upper-cased, so "popular" becomes "POPULAR". Anything else,
     * including "LATEST" itself, falls to the default and comes back as "LATEST".
     */
    private static String normalizeMode(String raw) {
        return switch (raw.toUpperCase(Locale.ROOT)) {
            case "FOLLOWING", "BOOKMARKS", "REPORTERS", "MY_ARTICLES", "SEARCH", "ACCOUNT",
                    "OLDEST", "POPULAR" -> raw.toUpperCase(Locale.ROOT);
            default -> "LATEST";
        };
    }

    /**
     * Truncates to at most length characters and leaves shorter strings unchanged: limit("abcdef",
     * 4) is "abcd", limit("ab", 4) is "ab".
     */
    private static String limit(String value, int length) {
        return value.substring(0, Math.min(length, value.length()));
    }

    /**
     * An author without a profile counts as unverified and is shown without the suffix.
     */
    private static String verifiedReporterName(QuaveDorData data, NewsArticle article) {
        boolean verified = data.profile(article.authorId()).map(ReporterProfile::verified).orElse(false);
        return article.authorName() + (verified ? " [VERIFIED]" : "");
    }

    /**
     * The notify flag lets callers save silently; a player without a profile is then refused with
     * no message. Images pass through processImages, so drafts follow the same image rules as
     * publishing, and a refused image set leaves the stored draft unchanged.
     */
    public static void saveDraft(ServerPlayer player, ArticleDraftView view, boolean notify) {
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        if (data.profile(player.getUUID()).isEmpty()) {
            if (notify) notify(player, "Create a reporter account before saving drafts.", true);
            return;
        }
        List<ArticleImage> images = processImages(player, view.images());
        if (images == null) return;
        // The draft stores the normalized PNG bytes, not the raw upload.
        List<byte[]> rawImages = images.stream().map(ArticleImage::pngData).toList();
        // These fixed limits (256, 512, 50,000, 512 and 256 characters) apply to drafts and are
        // separate from the configurable publishing limits. The timestamp is the save time.
        ArticleDraft draft = new ArticleDraft(
                limit(view.title(), 256), limit(view.subtitle(), 512), limit(view.body(), 50_000),
                ArticleCategory.safeValueOf(view.category()), limit(view.tags(), 512),
                limit(view.location(), 256), view.breakingNews(), rawImages, System.currentTimeMillis());
        data.saveDraft(player.getUUID(), draft);
        if (notify) operationResult(player, "DRAFT", true, draft.empty() ? "Saved draft cleared." : "Draft saved for later.");
    }

    public static void sendDraft(ServerPlayer player) {
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        // A player with no saved draft receives an empty draft view rather than nothing.
        ArticleDraftView draft = data.draft(player.getUUID()).map(ArticleDraftView::from).orElseGet(ArticleDraftView::empty);
        LargePayloadS2C.draftChunks(draft).forEach(chunk -> send(player, chunk));
    }

    public static void sendAdminList(ServerPlayer player, String rawMode) {
        if (!PermissionManager.isAdmin(player)) {
            notify(player, "QuaveDor moderation tools require operator permission.", true);
            return;
        }
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        // Unknown list modes fall back to APPROVALS.
        String mode = switch (rawMode.toUpperCase(Locale.ROOT)) {
            case "REPORTS" -> "REPORTS";
            case "REPORTERS" -> "REPORTERS";
            case "USER_REPORTS" -> "USER_REPORTS";
            default -> "APPROVALS";
        };
        List<AdminEntry> entries;
        if (mode.equals("USER_REPORTS")) {
            // For user reports the second long field holds createdAt, where other modes put an
            // article id. adminAction's DISMISS_USER_REPORT passes that value back as articleId to
            // dismissUserReport along with the reported player's id. The count is always 1.
            entries = data.userReports().stream().map(report -> new AdminEntry(
                    "USER_REPORT", report.reportedId(), report.createdAt(), report.reportedName(),
                    "Reported by " + report.reporterName(), report.reason(), report.createdAt(), 1)).toList();
        } else if (mode.equals("REPORTS")) {
            // Each report is its own entry, carrying the article's total report count. Reports on
            // deleted articles stay listed under a placeholder title.
            entries = data.reports().stream().map(report -> {
                NewsArticle article = data.findAny(report.articleId()).orElse(null);
                return new AdminEntry("REPORT", report.reporterId(), report.articleId(),
                        article == null ? "Deleted article #" + report.articleId() : article.title(),
                        article == null ? "Unknown author" : article.authorName(),
                        report.reporterName() + ": " + report.reason(), report.createdAt(),
                        data.reportCount(report.articleId()));
            }).toList();
        } else if (mode.equals("REPORTERS")) {
            // The detail text reads like "Approved | Active | <specialty> | <bio>". Verified
            // reporters are tagged VERIFIED, and the count is the reporter's article total.
            entries = data.allReporters().stream().map(profile -> new AdminEntry(
                    profile.verified() ? "VERIFIED" : "REPORTER", profile.playerId(), 0L,
                    profile.reporterName(), profile.organization(),
                    (profile.approved() ? "Approved" : "Pending") + " | "
                            + (data.isReporterBlocked(profile.playerId()) ? "Blocked" : "Active") + " | "
                            + profile.specialty().displayName() + " | " + profile.bio(),
                    profile.joinedAt(), data.articleCount(profile.playerId()))).toList();
        } else {
            // Pending reporters carry no article id and a count of 0.
            entries = data.pendingReporters().stream().map(profile -> new AdminEntry(
                    "APPROVAL", profile.playerId(), 0L, profile.reporterName(), profile.organization(),
                    profile.specialty().displayName() + " | " + profile.bio(), profile.joinedAt(), 0)).toList();
        }
        LargePayloadS2C.adminChunks(new AdminListS2C(mode, entries)).forEach(chunk -> send(player, chunk));
    }

    public static void adminAction(ServerPlayer player, String rawAction, UUID playerId, long articleId) {
        if (!PermissionManager.isAdmin(player)) {
            notify(player, "QuaveDor moderation tools require operator permission.", true);
            return;
        }
        QuaveDorData data = QuaveDorData.get(player.serverLevel());
        String action = rawAction.toUpperCase(Locale.ROOT);
        // Each action yields its own success flag. The two block actions always report success,
        // and an unknown action reports failure.
        boolean success = switch (action) {
            case "APPROVE" -> data.setApproval(playerId, true);
            case "DENY" -> data.denyPending(playerId);
            case "VERIFY" -> data.setVerified(playerId, true);
            case "UNVERIFY" -> data.setVerified(playerId, false);
            case "BLOCK_REPORTER" -> {
                data.setReporterBlocked(playerId, true, "Blocked from the moderation console.");
                yield true;
            }
            case "BLOCK_REPORTS" -> {
                data.setReportsBlocked(playerId, true, "Report access blocked from the moderation console.");
                yield true;
            }
            case "DISMISS_REPORTS" -> data.dismissReports(articleId);
            case "DELETE_ARTICLE" -> data.delete(articleId);
            case "DISMISS_USER_REPORT" -> data.dismissUserReport(playerId, articleId);
            default -> false;
        };
        // The approved player is told by chat message only if online; nothing is queued for later.
        if (success && action.equals("APPROVE")) {
            ServerPlayer target = player.getServer().getPlayerList().getPlayer(playerId);
            if (target != null) {
                target.sendSystemMessage(Component.literal("[QuaveDor] Your reporter request was approved.")
                        .withStyle(ChatFormatting.GREEN));
            }
        }
        // Verification changes are sent to the target as a notification rather than a chat line,
        // and only if the target is online.
        if (success && (action.equals("VERIFY") || action.equals("UNVERIFY"))) {
            ServerPlayer target = player.getServer().getPlayerList().getPlayer(playerId);
            if (target != null) {
                notify(target, action.equals("VERIFY")
                        ? "An administrator verified your QuaveDor reporter identity."
                        : "Your QuaveDor reporter verification was removed.", false);
            }
        }
        operationResult(player, "ADMIN", success, success ? "Moderation action completed." : "Moderation action failed.");
        // Only a successful article deletion affects feeds and profiles, so only that action
        // broadcasts those scopes.
        if (success && action.equals("DELETE_ARTICLE")) {
            broadcastChanged("FEED", articleId);
            broadcastChanged("PROFILE", 0L);
        }
        // The ADMIN scope is broadcast even when the action failed.
        broadcastChanged("ADMIN", 0L);
        // The admin's list is rebuilt in the mode the action relates to. Example:
        // DISMISS_USER_REPORT gives USER_REPORTS, VERIFY gives REPORTERS, BLOCK_REPORTER gives
        // APPROVALS, and BLOCK_REPORTS, DISMISS_REPORTS, DELETE_ARTICLE or an unknown action give
        // REPORTS.
        sendAdminList(player, action.equals("DISMISS_USER_REPORT") ? "USER_REPORTS"
                : action.equals("VERIFY") || action.equals("UNVERIFY") ? "REPORTERS"
                : action.equals("APPROVE") || action.equals("DENY") || action.equals("BLOCK_REPORTER") ? "APPROVALS" : "REPORTS");
    }

    /**
     * Does nothing when live GUI updates are disabled. Otherwise every online player receives the
     * scope and article id, with 0 used where no single article applies.
     */
    public static void broadcastChanged(String scope, long articleId) {
        if (!QuaveDorConfig.ENABLE_LIVE_GUI_UPDATES.get()) return;
        QuaveDorNetwork.sendToAllPlayers(new DataChangedS2C(scope, articleId));
    }
}
