/*
 * Keeps the whole news system's saved state in one world-saved object: articles, reporter
 * accounts, follows, bookmarks, reactions, views, threaded comments and their likes, reports,
 * drafts, moderation blocks and cooldown times. Callers get the single instance through get, which
 * always reads from the overworld's data storage. Methods that change saved state call setDirty so
 * the game writes it through save, and load rebuilds the same maps from the keys save writes, then
 * purges entries still stored with a deleted flag or DELETED status. Sign-in sessions live only in
 * memory and are rebuilt by login, register or the saved Remember Me set. Article and comment ids
 * come from two counters that only grow, and removing an article clears its per-article data
 * through one shared cascade.
 */
package com.quavedor.data;

import com.quavedor.config.QuaveDorConfig;
import com.quavedor.security.PasswordHasher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-saved QuaveDor database.
 */
public final class QuaveDorData extends SavedData {
    /**
     * Key under which the world's data storage files this object; with a different key,
     * computeIfAbsent would find nothing and build an empty database.
     */
    private static final String DATA_NAME = "quavedor_news";

    /**
     * Articles in insertion order; every lookup by id scans this list, and feed order comes from
     * sorting, not from list position.
     */
    private final List<NewsArticle> articles = new ArrayList<>();
    /**
     * One profile per owning player; login finds an account by the caller's UUID rather than by
     * username, so this key is the account's only link to its player.
     */
    private final Map<UUID, ReporterProfile> reporters = new HashMap<>();
    /**
     * Wall-clock milliseconds of each player's last publish, read by cooldownRemainingSeconds;
     * deleting articles never clears it.
     */
    private final Map<UUID, Long> lastPostTimes = new HashMap<>();
    /**
     * Reporter id to the set of followers; an unfollow can leave an empty set behind, which is
     * saved as an entry with no players.
     */
    private final Map<UUID, Set<UUID>> followersByReporter = new HashMap<>();
    /**
     * Player to bookmarked article ids; removeArticleData strips a deleted article's id from every
     * player's set.
     */
    private final Map<UUID, Set<Long>> bookmarksByPlayer = new HashMap<>();
    /**
     * Per article, each reaction maps to the players who chose it; toggleReaction keeps a player
     * in at most one of these sets per article.
     */
    private final Map<Long, Map<ArticleReaction, Set<UUID>>> reactionsByArticle = new HashMap<>();
    /**
     * Comments per article in posting order; a reply points to its parent through parentId within
     * the same list.
     */
    private final Map<Long, List<ArticleComment>> commentsByArticle = new HashMap<>();
    /**
     * Likes keyed by comment id alone, which works because comment ids come from one counter
     * shared by all articles and so never repeat across articles.
     */
    private final Map<Long, Set<UUID>> commentLikes = new HashMap<>();
    /**
     * Time of each player's last comment; save never writes this map, so it starts empty after
     * every load.
     */
    private final Map<UUID, Long> lastCommentTimes = new HashMap<>();
    private final Map<UUID, Long> lastReportTimes = new HashMap<>();
    /**
     * In the three block maps, a key's presence means blocked and the value is the reason shown to
     * the player; a blank reason is replaced by a default before it is stored.
     */
    private final Map<UUID, String> breakingBlocks = new HashMap<>();
    private final Map<UUID, String> reporterBlocks = new HashMap<>();
    private final Map<UUID, String> reportBlocks = new HashMap<>();
    /**
     * At most one draft per player; saveDraft drops the entry when the draft is empty.
     */
    private final Map<UUID, ArticleDraft> drafts = new HashMap<>();
    private final List<ArticleReport> reports = new ArrayList<>();
    private final List<UserReport> userReports = new ArrayList<>();
    /**
     * Unique viewers per article, so viewCount counts distinct players, not openings.
     */
    private final Map<Long, Set<UUID>> viewersByArticle = new HashMap<>();
    /**
     * Players whose sign-in survives restarts; restoreRemembered turns membership back into an
     * active session.
     */
    private final Set<UUID> rememberedPlayers = new HashSet<>();
    /**
     * Active sessions; save never writes this set, so after a load nobody is signed in until
     * login, register or restoreRemembered adds them.
     */
    private final Set<UUID> loggedInPlayers = new HashSet<>();
    /**
     * Both counters start at 1, and load raises a missing or non-positive saved value to 1.
     */
    private long nextArticleId = 1L;
    private long nextCommentId = 1L;

    /**
     * Resolves the overworld's storage whatever level is passed, so every dimension shares one
     * instance; computeIfAbsent returns the cached object, loads it from the saved tag, or builds
     * an empty one under DATA_NAME.
     */
    public static QuaveDorData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(QuaveDorData::new, (tag, lookup) -> load(tag)),
                DATA_NAME
        );
    }

    /**
     * Rebuilds each collection from the list keys save writes; a missing key reads as an empty
     * list and a missing counter as 0, so an empty tag yields an empty database with both counters
     * at 1.
     */
    public static QuaveDorData load(CompoundTag tag) {
        QuaveDorData data = new QuaveDorData();
        data.nextArticleId = Math.max(1L, tag.getLong("nextArticleId"));
        data.nextCommentId = Math.max(1L, tag.getLong("nextCommentId"));

        tag.getList("articles", Tag.TAG_COMPOUND).forEach(raw -> data.articles.add(NewsArticle.load((CompoundTag) raw)));
        tag.getList("reporters", Tag.TAG_COMPOUND).forEach(raw -> {
            ReporterProfile profile = ReporterProfile.load((CompoundTag) raw);
            data.reporters.put(profile.playerId(), profile);
        });
        tag.getList("lastPostTimes", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            data.lastPostTimes.put(entry.getUUID("playerId"), entry.getLong("time"));
        });
        tag.getList("followers", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            Set<UUID> followers = new HashSet<>();
            entry.getList("players", Tag.TAG_COMPOUND).forEach(player ->
                    followers.add(((CompoundTag) player).getUUID("id")));
            data.followersByReporter.put(entry.getUUID("reporterId"), followers);
        });
        tag.getList("bookmarks", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            Set<Long> bookmarks = new HashSet<>();
            entry.getList("articles", Tag.TAG_LONG).forEach(article ->
                    bookmarks.add(((LongTag) article).getAsLong()));
            data.bookmarksByPlayer.put(entry.getUUID("playerId"), bookmarks);
        });
        tag.getList("reactions", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            long articleId = entry.getLong("articleId");
            ArticleReaction reaction = ArticleReaction.safeValueOf(entry.getString("reaction"));
            // Nested computeIfAbsent merges saved entries for the same article and reaction into
            // one player set.
            Set<UUID> players = data.reactionsByArticle
                    .computeIfAbsent(articleId, ignored -> new HashMap<>())
                    .computeIfAbsent(reaction, ignored -> new HashSet<>());
            entry.getList("players", Tag.TAG_COMPOUND).forEach(player ->
                    players.add(((CompoundTag) player).getUUID("id")));
        });
        tag.getList("reports", Tag.TAG_COMPOUND).forEach(raw ->
                data.reports.add(ArticleReport.load((CompoundTag) raw)));
        tag.getList("userReports", Tag.TAG_COMPOUND).forEach(raw ->
                data.userReports.add(UserReport.load((CompoundTag) raw)));
        tag.getList("articleViews", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            Set<UUID> viewers = new HashSet<>();
            entry.getList("players", Tag.TAG_COMPOUND).forEach(player ->
                    viewers.add(((CompoundTag) player).getUUID("id")));
            data.viewersByArticle.put(entry.getLong("articleId"), viewers);
        });
        tag.getList("rememberedPlayers", Tag.TAG_COMPOUND).forEach(raw ->
                data.rememberedPlayers.add(((CompoundTag) raw).getUUID("id")));
        tag.getList("comments", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            List<ArticleComment> comments = new ArrayList<>();
            entry.getList("entries", Tag.TAG_COMPOUND).forEach(comment ->
                    comments.add(ArticleComment.load((CompoundTag) comment)));
            data.commentsByArticle.put(entry.getLong("articleId"), comments);
        });
        tag.getList("breakingBlocks", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            data.breakingBlocks.put(entry.getUUID("playerId"), entry.getString("reason"));
        });
        loadReasonMap(tag, "reporterBlocks", data.reporterBlocks);
        loadReasonMap(tag, "reportBlocks", data.reportBlocks);
        tag.getList("lastReportTimes", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            data.lastReportTimes.put(entry.getUUID("playerId"), entry.getLong("time"));
        });
        tag.getList("commentLikes", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            Set<UUID> likes = new HashSet<>();
            entry.getList("players", Tag.TAG_COMPOUND).forEach(player ->
                    likes.add(((CompoundTag) player).getUUID("id")));
            data.commentLikes.put(entry.getLong("commentId"), likes);
        });
        tag.getList("drafts", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            data.drafts.put(entry.getUUID("playerId"), ArticleDraft.load(entry.getCompound("draft")));
        });
        // Both cleanups run only after every collection is filled, because they also remove likes,
        // reactions, views, reports and bookmarks that belong to what they purge; each marks the
        // data dirty only when it removed something.
        data.removeLegacyDeletedCommentTrees();
        data.removeLegacyDeletedArticles();
        return data;
    }

    /**
     * Shared reader for the playerId and reason list format that saveReasonMap writes;
     * breakingBlocks uses the same format but is read inline.
     */
    private static void loadReasonMap(CompoundTag tag, String key, Map<UUID, String> output) {
        tag.getList(key, Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            output.put(entry.getUUID("playerId"), entry.getString("reason"));
        });
    }

    /**
     * Removes comments flagged as deleted together with all of their replies.
     */
    private void removeLegacyDeletedCommentTrees() {
        boolean changedAny = false;
        // Iterates over a copy of the entry set because an article whose comments all go is
        // removed from commentsByArticle inside the loop.
        for (Map.Entry<Long, List<ArticleComment>> entry : new ArrayList<>(commentsByArticle.entrySet())) {
            List<ArticleComment> comments = entry.getValue();
            Set<Long> removalIds = new HashSet<>();
            comments.stream().filter(ArticleComment::deleted).forEach(comment -> removalIds.add(comment.id()));
            boolean changed;
            // Repeats full passes until one adds no id, since a reply can sit in the list before
            // its parent is marked: with comment 5 deleted and the list holding 9 (reply to 7)
            // before 7 (reply to 5), pass one adds 7, pass two adds 9, pass three ends it.
            do {
                changed = false;
                for (ArticleComment comment : comments) {
                    if (removalIds.contains(comment.parentId()) && removalIds.add(comment.id())) changed = true;
                }
            } while (changed);
            if (!removalIds.isEmpty()) {
                comments.removeIf(comment -> removalIds.contains(comment.id()));
                // Likes are keyed by comment id, so those of every removed comment are dropped
                // too.
                removalIds.forEach(commentLikes::remove);
                if (comments.isEmpty()) commentsByArticle.remove(entry.getKey());
                changedAny = true;
            }
        }
        if (changedAny) setDirty();
    }

    /**
     * Removes articles still stored with DELETED status, along with their
     * comments/likes, bookmarks, reactions, views, and reports exactly like
     * current deletion.
     */
    private void removeLegacyDeletedArticles() {
        List<Long> deletedIds = articles.stream()
                .filter(article -> article.status() == ArticleStatus.DELETED)
                .map(NewsArticle::id)
                .toList();
        // Returns without marking dirty when no article is stored as DELETED; a review denial
        // leaves articles in that state, so they are purged here on the next load.
        if (deletedIds.isEmpty()) return;
        articles.removeIf(article -> deletedIds.contains(article.id()));
        deletedIds.forEach(this::removeArticleData);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putLong("nextArticleId", nextArticleId);
        tag.putLong("nextCommentId", nextCommentId);

        ListTag articleTags = new ListTag();
        articles.forEach(article -> articleTags.add(article.save()));
        tag.put("articles", articleTags);

        ListTag reporterTags = new ListTag();
        reporters.values().forEach(profile -> reporterTags.add(profile.save()));
        tag.put("reporters", reporterTags);

        ListTag cooldownTags = new ListTag();
        lastPostTimes.forEach((uuid, time) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("playerId", uuid);
            entry.putLong("time", time);
            cooldownTags.add(entry);
        });
        tag.put("lastPostTimes", cooldownTags);

        ListTag followerTags = new ListTag();
        followersByReporter.forEach((reporter, followers) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("reporterId", reporter);
            ListTag players = new ListTag();
            followers.forEach(uuid -> {
                CompoundTag player = new CompoundTag();
                player.putUUID("id", uuid);
                players.add(player);
            });
            entry.put("players", players);
            followerTags.add(entry);
        });
        tag.put("followers", followerTags);

        ListTag bookmarkTags = new ListTag();
        bookmarksByPlayer.forEach((player, articleIds) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("playerId", player);
            ListTag articlesTag = new ListTag();
            // Bookmarks are stored as bare long tags, unlike the UUID lists, which wrap each id in
            // a compound under "id"; load reads them as TAG_LONG to match.
            articleIds.forEach(articleId -> articlesTag.add(LongTag.valueOf(articleId)));
            entry.put("articles", articlesTag);
            bookmarkTags.add(entry);
        });
        tag.put("bookmarks", bookmarkTags);

        ListTag reactionTags = new ListTag();
        // Flattens the nested map into one entry per article and reaction pair, which load merges
        // back together.
        reactionsByArticle.forEach((articleId, map) -> map.forEach((reaction, players) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("articleId", articleId);
            entry.putString("reaction", reaction.name());
            ListTag playerTags = new ListTag();
            players.forEach(uuid -> {
                CompoundTag player = new CompoundTag();
                player.putUUID("id", uuid);
                playerTags.add(player);
            });
            entry.put("players", playerTags);
            reactionTags.add(entry);
        }));
        tag.put("reactions", reactionTags);

        ListTag reportTags = new ListTag();
        reports.forEach(report -> reportTags.add(report.save()));
        tag.put("reports", reportTags);

        ListTag userReportTags = new ListTag();
        userReports.forEach(report -> userReportTags.add(report.save()));
        tag.put("userReports", userReportTags);

        ListTag viewTags = new ListTag();
        viewersByArticle.forEach((articleId, players) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("articleId", articleId);
            ListTag playerTags = new ListTag();
            players.forEach(uuid -> {
                CompoundTag player = new CompoundTag();
                player.putUUID("id", uuid);
                playerTags.add(player);
            });
            entry.put("players", playerTags);
            viewTags.add(entry);
        });
        tag.put("articleViews", viewTags);

        ListTag rememberedTags = new ListTag();
        rememberedPlayers.forEach(uuid -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", uuid);
            rememberedTags.add(entry);
        });
        tag.put("rememberedPlayers", rememberedTags);

        ListTag commentTags = new ListTag();
        commentsByArticle.forEach((articleId, comments) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("articleId", articleId);
            ListTag entries = new ListTag();
            comments.forEach(comment -> entries.add(comment.save()));
            entry.put("entries", entries);
            commentTags.add(entry);
        });
        tag.put("comments", commentTags);

        ListTag blockTags = new ListTag();
        breakingBlocks.forEach((uuid, reason) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("playerId", uuid);
            entry.putString("reason", reason);
            blockTags.add(entry);
        });
        tag.put("breakingBlocks", blockTags);
        tag.put("reporterBlocks", saveReasonMap(reporterBlocks));
        tag.put("reportBlocks", saveReasonMap(reportBlocks));

        ListTag reportCooldownTags = new ListTag();
        lastReportTimes.forEach((uuid, time) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("playerId", uuid);
            entry.putLong("time", time);
            reportCooldownTags.add(entry);
        });
        tag.put("lastReportTimes", reportCooldownTags);

        ListTag commentLikeTags = new ListTag();
        commentLikes.forEach((commentId, likes) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("commentId", commentId);
            ListTag likeTags = new ListTag();
            likes.forEach(uuid -> {
                CompoundTag player = new CompoundTag();
                player.putUUID("id", uuid);
                likeTags.add(player);
            });
            entry.put("players", likeTags);
            commentLikeTags.add(entry);
        });
        tag.put("commentLikes", commentLikeTags);

        ListTag draftTags = new ListTag();
        drafts.forEach((uuid, draft) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("playerId", uuid);
            entry.put("draft", draft.save());
            draftTags.add(entry);
        });
        tag.put("drafts", draftTags);
        return tag;
    }

    private static ListTag saveReasonMap(Map<UUID, String> blocks) {
        ListTag tags = new ListTag();
        blocks.forEach((uuid, reason) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("playerId", uuid);
            entry.putString("reason", reason);
            tags.add(entry);
        });
        return tags;
    }

    /**
     * Checks run in order and the first failure is returned: reporter block, an existing account
     * with a non-blank username, username format, a case-insensitive clash with any profile's
     * username, password length, public name format, then bio and organization length. A stored
     * profile with a blank username does not count as owned, so put replaces it here.
     */
    public RegistrationResult register(ServerPlayer player, String username, String password,
            String reporterName, String bio, String organization, ArticleCategory specialty) {
        if (isReporterBlocked(player.getUUID())) return RegistrationResult.failure("Reporter access blocked by an administrator. " + reporterBlockReason(player.getUUID()));
        String cleanUsername = username.trim();
        String cleanReporterName = reporterName.trim();
        String cleanBio = bio.trim();
        String cleanOrganization = organization.trim();
        if (reporters.containsKey(player.getUUID()) && !reporters.get(player.getUUID()).username().isBlank()) {
            return RegistrationResult.failure("You already own a reporter account.");
        }
        if (cleanUsername.length() < 3 || cleanUsername.length() > 24 || !ReporterNames.isEnglishLettersOnly(cleanUsername)) {
            return RegistrationResult.failure("Username must be 3-24 English letters only.");
        }
        if (reporters.values().stream().anyMatch(profile -> profile.username().equalsIgnoreCase(cleanUsername))) {
            return RegistrationResult.failure("That reporter username is already taken.");
        }
        // The password is checked untrimmed, so surrounding spaces count toward the 4-64 range and
        // become part of the password.
        if (password.length() < 4 || password.length() > 64) {
            return RegistrationResult.failure("Password must be 4-64 characters.");
        }
        if (cleanReporterName.length() < 2 || cleanReporterName.length() > 48 || !ReporterNames.isEnglishLettersOnly(cleanReporterName)) {
            return RegistrationResult.failure("Public reporter name must be 2-48 English letters only.");
        }
        if (cleanBio.length() > QuaveDorConfig.MAX_REPORTER_BIO_LENGTH.get() || cleanOrganization.length() > 64) {
            return RegistrationResult.failure("Reporter profile exceeds a configured length limit.");
        }
        byte[] salt = PasswordHasher.newSalt();
        byte[] hash = PasswordHasher.hash(password.toCharArray(), salt);
        // The profile is approved at once only when the server does not require approval; an
        // unapproved one is still signed in, and the message tells the player an admin must
        // approve it.
        ReporterProfile profile = new ReporterProfile(player.getUUID(), cleanUsername, salt, hash,
                cleanReporterName, cleanBio, cleanOrganization, specialty, !QuaveDorConfig.REQUIRE_REPORTER_APPROVAL.get());
        // Stamps the registration game time as the last name change, so the 30-day rename cooldown
        // in updateProfile starts from registration.
        profile.markNameChanged(player.serverLevel().getGameTime());
        reporters.put(player.getUUID(), profile);
        // Registering signs the player in at once; this session is not saved.
        loggedInPlayers.add(player.getUUID());
        setDirty();
        return RegistrationResult.success(profile.approved()
                ? "Reporter account created and signed in."
                : "Reporter request submitted. An admin must approve it before publishing.");
    }

    /**
     * Overload without Remember Me; it never changes the remembered set.
     */
    public RegistrationResult login(ServerPlayer player, String username, String password) {
        return login(player, username, password, false);
    }

    /**
     * The account is found only by the caller's own UUID, and the typed username, trimmed and
     * compared ignoring case, must match it; a player cannot sign in to another player's account
     * even with its password.
     */
    public RegistrationResult login(ServerPlayer player, String username, String password, boolean rememberMe) {
        if (isReporterBlocked(player.getUUID())) return RegistrationResult.failure("Reporter access blocked by an administrator. " + reporterBlockReason(player.getUUID()));
        ReporterProfile profile = reporters.get(player.getUUID());
        if (profile == null || !profile.username().equalsIgnoreCase(username.trim())) {
            return RegistrationResult.failure("No reporter account owned by you matches that username.");
        }
        if (!PasswordHasher.verify(password.toCharArray(), profile.passwordSalt(), profile.passwordHash())) {
            return RegistrationResult.failure("Incorrect reporter password.");
        }
        loggedInPlayers.add(player.getUUID());
        // Remember Me is stored only when the player asks and the server enables it; a plain
        // sign-in changes only the unsaved session set, so it does not mark the data dirty.
        if (rememberMe && QuaveDorConfig.ENABLE_REMEMBER_ME.get()) {
            rememberedPlayers.add(player.getUUID());
            setDirty();
        }
        return RegistrationResult.success("Signed in as " + profile.reporterName() + ".");
    }

    public RegistrationResult updateProfile(ServerPlayer player, String reporterName, String bio,
            String organization, ArticleCategory specialty) {
        ReporterProfile profile = reporters.get(player.getUUID());
        // Needs both a profile and an active session; the field rules below are the same as in
        // register.
        if (profile == null || !isLoggedIn(player.getUUID())) return RegistrationResult.failure("Sign in before editing your reporter profile.");
        String cleanName = reporterName.trim();
        String cleanBio = bio.trim();
        String cleanOrganization = organization.trim();
        if (cleanName.length() < 2 || cleanName.length() > 48 || !ReporterNames.isEnglishLettersOnly(cleanName)) {
            return RegistrationResult.failure("Public reporter name must be 2-48 English letters only.");
        }
        if (cleanBio.length() > QuaveDorConfig.MAX_REPORTER_BIO_LENGTH.get() || cleanOrganization.length() > 64) {
            return RegistrationResult.failure("Reporter profile exceeds a configured length limit.");
        }
        boolean changedName = !cleanName.equals(profile.reporterName());
        // Name changes are timed in game ticks from the level, unlike posting, commenting and
        // reporting, which use wall-clock milliseconds.
        long now = player.serverLevel().getGameTime();
        long cooldown = 720_000L; // 30 Minecraft days in ticks.
        // The cooldown applies only to an actual name change, and a stamped time of 0 means no
        // change was ever recorded, so it does not block.
        if (changedName && profile.lastNameChangeGameTime() > 0L && now - profile.lastNameChangeGameTime() < cooldown) {
            // Rounds the remaining ticks up to whole 24,000-tick days with a floor of 1: 100,000
            // ticks after the last change, 620,000 remain, and (620,000 + 23,999) / 24,000 gives
            // 26 days.
            long daysLeft = Math.max(1L, (cooldown - (now - profile.lastNameChangeGameTime()) + 24_000L - 1L) / 24_000L);
            return RegistrationResult.failure("Reporter name can be changed again in " + daysLeft + " Minecraft day(s).");
        }
        profile.update(cleanName, cleanBio, cleanOrganization, specialty, now, changedName);
        setDirty();
        return RegistrationResult.success("Reporter profile updated.");
    }

    /**
     * Full sign-out: ends the session and forgets Remember Me, marking dirty only when the
     * remembered set actually changed.
     */
    public void logout(UUID playerId) {
        loggedInPlayers.remove(playerId);
        if (rememberedPlayers.remove(playerId)) setDirty();
    }

    /**
     * Ends only the session and keeps Remember Me, so restoreRemembered can sign the player back
     * in later.
     */
    public void deactivate(UUID playerId) { loggedInPlayers.remove(playerId); }

    /**
     * Restores a session only when Remember Me is enabled, the player is remembered, still owns a
     * profile and is not reporter-blocked; approval is not checked here.
     */
    public boolean restoreRemembered(UUID playerId) {
        if (!QuaveDorConfig.ENABLE_REMEMBER_ME.get() || !rememberedPlayers.contains(playerId)
                || !reporters.containsKey(playerId) || isReporterBlocked(playerId)) return false;
        loggedInPlayers.add(playerId);
        return true;
    }

    public boolean remembered(UUID playerId) {
        // Turning the config off hides every remembered entry without deleting it, so the entries
        // apply again once it is turned back on.
        return QuaveDorConfig.ENABLE_REMEMBER_ME.get() && rememberedPlayers.contains(playerId);
    }

    /**
     * Requires an active session; the data is marked dirty even when the set already had the
     * requested state.
     */
    public RegistrationResult setRemembered(UUID playerId, boolean rememberMe) {
        if (!QuaveDorConfig.ENABLE_REMEMBER_ME.get()) return RegistrationResult.failure("Remember Me is disabled on this server.");
        if (!isLoggedIn(playerId)) return RegistrationResult.failure("Sign in before changing Remember Me.");
        if (rememberMe) rememberedPlayers.add(playerId);
        else rememberedPlayers.remove(playerId);
        setDirty();
        return RegistrationResult.success(rememberMe ? "Remember Me enabled." : "Remember Me disabled.");
    }

    /**
     * Goes through replacePassword, which also signs the player out, so they must sign in again
     * with the new password.
     */
    public RegistrationResult changePassword(UUID playerId, String newPassword) {
        ReporterProfile profile = reporters.get(playerId);
        if (profile == null || !isLoggedIn(playerId)) return RegistrationResult.failure("Sign in before changing your password.");
        return replacePassword(profile, newPassword, "Password changed. Remember Me was disabled.");
    }

    /**
     * Needs no session, unlike changePassword; the temporary password replaces the old one, and
     * the owner is signed out and forgotten.
     */
    public RegistrationResult resetPassword(UUID playerId, String temporaryPassword) {
        ReporterProfile profile = reporters.get(playerId);
        if (profile == null) return RegistrationResult.failure("That player does not own a QuaveDor account.");
        return replacePassword(profile, temporaryPassword, "Temporary password created.");
    }

    /**
     * Applies the same 4-64 length rule as register and hashes with a fresh salt, then drops both
     * the remembered entry and the session, so no earlier sign-in outlasts the change.
     */
    private RegistrationResult replacePassword(ReporterProfile profile, String password, String success) {
        if (password.length() < 4 || password.length() > 64) return RegistrationResult.failure("Password must be 4-64 characters.");
        byte[] salt = PasswordHasher.newSalt();
        profile.setPassword(salt, PasswordHasher.hash(password.toCharArray(), salt));
        rememberedPlayers.remove(profile.playerId()); loggedInPlayers.remove(profile.playerId()); setDirty(); return RegistrationResult.success(success);
    }

    /**
     * Both sets are checked, so a session left for a player whose profile no longer exists never
     * counts as signed in.
     */
    public boolean isLoggedIn(UUID playerId) { return loggedInPlayers.contains(playerId) && reporters.containsKey(playerId); }
    public Optional<ReporterProfile> profile(UUID playerId) { return Optional.ofNullable(reporters.get(playerId)); }
    /**
     * An empty query matches every approved profile, so this lists all approved reporters.
     */
    public List<ReporterProfile> reporters() { return reporters(""); }

    /**
     * Includes unapproved profiles, unlike reporters(query), and sorts by public name only.
     */
    public List<ReporterProfile> allReporters() {
        return reporters.values().stream().sorted(Comparator.comparing(ReporterProfile::reporterName)).toList();
    }

    /**
     * Matches the lower-cased query against public name or organization, then orders by follower
     * count, highest first, with name breaking ties; a blank query keeps every approved profile.
     */
    public List<ReporterProfile> reporters(String query) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        return reporters.values().stream()
                .filter(ReporterProfile::approved)
                .filter(profile -> needle.isEmpty() || profile.reporterName().toLowerCase(Locale.ROOT).contains(needle)
                        || profile.organization().toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparingInt((ReporterProfile p) -> followerCount(p.playerId())).reversed()
                        .thenComparing(ReporterProfile::reporterName)).toList();
    }

    /**
     * The category string picks the filter here and, through feedOrder, the sort; values this
     * switch does not name, such as OLDEST or POPULAR, fall to the default of all public articles.
     */
    public List<NewsArticle> feed(String category, String search, UUID viewer, int page, int perPage) {
        Predicate<NewsArticle> base;
        switch (category.toUpperCase(Locale.ROOT)) {
            case "FOLLOWING" -> base = article -> article.isPublic() && isFollowing(viewer, article.authorId());
            case "BOOKMARKS" -> base = article -> article.isPublic() && isBookmarked(viewer, article.id());
            // Own articles include non-public ones such as those pending review; only DELETED is
            // left out.
            case "MY_ARTICLES" -> base = article -> article.authorId().equals(viewer)
                    && article.status() != ArticleStatus.DELETED;
            case "SEARCH" -> base = searchPredicate(search);
            default -> base = NewsArticle::isPublic;
        }
        List<NewsArticle> filtered = articles.stream().filter(base)
                .sorted(feedOrder(category))
                .toList();
        // Pages are zero-based and a negative page counts as 0; both bounds are clamped to the
        // list size, so with 23 matches and 10 per page, page 2 yields items 20-22 and page 5 an
        // empty list.
        int safePage = Math.max(0, page);
        int from = Math.min(filtered.size(), safePage * perPage);
        int to = Math.min(filtered.size(), from + perPage);
        return filtered.subList(from, to);
    }

    /**
     * Counts with the same predicates as feed, without sorting or paging; the two switches must
     * change together or page counts will disagree with the pages shown.
     */
    public int feedCount(String category, String search, UUID viewer) {
        return (int) switch (category.toUpperCase(Locale.ROOT)) {
            case "FOLLOWING" -> articles.stream().filter(article -> article.isPublic() && isFollowing(viewer, article.authorId())).count();
            case "BOOKMARKS" -> articles.stream().filter(article -> article.isPublic() && isBookmarked(viewer, article.id())).count();
            case "MY_ARTICLES" -> articles.stream()
                    .filter(article -> article.authorId().equals(viewer) && article.status() != ArticleStatus.DELETED)
                    .count();
            case "SEARCH" -> articles.stream().filter(searchPredicate(search)).count();
            default -> articles.stream().filter(NewsArticle::isPublic).count();
        };
    }

    /**
     * A blank search matches every public article; otherwise a case-insensitive substring of
     * title, subtitle, author name, category display name or any tag is enough.
     */
    private Predicate<NewsArticle> searchPredicate(String search) {
        String needle = search.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) return NewsArticle::isPublic;
        return article -> article.isPublic() && (
                article.title().toLowerCase(Locale.ROOT).contains(needle)
                || article.subtitle().toLowerCase(Locale.ROOT).contains(needle)
                || article.authorName().toLowerCase(Locale.ROOT).contains(needle)
                || article.category().displayName().toLowerCase(Locale.ROOT).contains(needle)
                || article.tags().stream().anyMatch(tag -> tag.toLowerCase(Locale.ROOT).contains(needle)));
    }

    /**
     * OLDEST sorts by publish time ascending, POPULAR by total reactions with newer first on ties,
     * and anything else newest first; Boolean false sorts before true, so reverseOrder below puts
     * true first.
     */
    private Comparator<NewsArticle> feedOrder(String category) {
        Comparator<NewsArticle> requested = switch (category.toUpperCase(Locale.ROOT)) {
            case "OLDEST" -> Comparator.comparingLong(NewsArticle::publishedAt);
            case "POPULAR" -> Comparator.comparingInt((NewsArticle article) -> totalReactionCount(article.id()))
                    .reversed()
                    .thenComparing(Comparator.comparingLong(NewsArticle::publishedAt).reversed());
            default -> Comparator.comparingLong(NewsArticle::publishedAt).reversed();
        };
        // Active breaking/pinned stories remain above ordinary content regardless
        // of the requested sort mode.
        return Comparator.comparing(NewsArticle::activeBreaking, Comparator.reverseOrder())
                .thenComparing(NewsArticle::pinned, Comparator.reverseOrder())
                .thenComparing(requested);
    }

    /**
     * Public articles only; bookmarks, reactions, views, comments and reports all gate on this, so
     * none of them accept a non-public article.
     */
    public Optional<NewsArticle> findPublic(long id) {
        return articles.stream().filter(article -> article.id() == id && article.isPublic()).findFirst();
    }

    /**
     * The author can read their own non-public article, such as one pending review; everyone else
     * needs it public, and DELETED is hidden from both.
     */
    public Optional<NewsArticle> findReadable(long id, UUID viewer) {
        return articles.stream()
                .filter(article -> article.id() == id && article.status() != ArticleStatus.DELETED)
                .filter(article -> article.isPublic() || article.authorId().equals(viewer))
                .findFirst();
    }

    /**
     * Ignores status, so callers filter DELETED themselves where it matters.
     */
    public Optional<NewsArticle> findAny(long id) {
        return articles.stream().filter(article -> article.id() == id).findFirst();
    }

    /**
     * Takes the next article id and stamps wall-clock publish time; it does not check the posting
     * cooldown or any block itself.
     */
    public NewsArticle publish(ReporterProfile profile, String title, String subtitle, String body,
            ArticleCategory category, List<String> tags, String location, boolean breaking, String anonymousNote,
            List<ArticleImage> images, boolean reviewPending) {
        // The author's public name is passed in as it is now; a later rename in updateProfile
        // touches no stored article here.
        NewsArticle article = new NewsArticle(nextArticleId++, profile.playerId(), profile.reporterName(),
                System.currentTimeMillis(), title, subtitle, body, category, tags, location, breaking, anonymousNote);
        article.setImages(images);
        // A review-pending article is stored but not public until reviewArticle approves it.
        if (reviewPending) article.setStatus(ArticleStatus.PENDING_REVIEW);
        articles.add(article);
        // The posting cooldown starts even when the article goes to review.
        lastPostTimes.put(profile.playerId(), System.currentTimeMillis());
        setDirty();
        return article;
    }

    /**
     * Rounds up to whole seconds: with a 60-second cooldown and the last post 59,500 ms ago, 500
     * ms remain and (500 + 999) / 1000 gives 1; a player who never posted has last = 0, which
     * gives a negative value clamped to 0.
     */
    public long cooldownRemainingSeconds(UUID playerId) {
        long last = lastPostTimes.getOrDefault(playerId, 0L);
        long cooldownMillis = QuaveDorConfig.ARTICLE_POST_COOLDOWN_SECONDS.get() * 1000L;
        return Math.max(0L, (last + cooldownMillis - System.currentTimeMillis() + 999L) / 1000L);
    }

    /**
     * Refuses blocked reporters, so approval cannot undo the cleared approval that
     * setReporterBlocked leaves.
     */
    public boolean setApproval(UUID playerId, boolean approved) {
        ReporterProfile profile = reporters.get(playerId);
        if (profile == null || isReporterBlocked(playerId)) return false;
        profile.setApproved(approved);
        setDirty();
        return true;
    }

    /**
     * Verification is set independently of approval and blocks.
     */
    public boolean setVerified(UUID playerId, boolean verified) {
        ReporterProfile profile = reporters.get(playerId);
        if (profile == null) return false;
        profile.setVerified(verified);
        setDirty();
        return true;
    }

    /**
     * Only unapproved requests can be denied; the profile, session, remembered entry and draft go,
     * while follows and reports naming the player stay.
     */
    public boolean denyPending(UUID playerId) {
        ReporterProfile profile = reporters.get(playerId);
        if (profile == null || profile.approved()) return false;
        reporters.remove(playerId);
        loggedInPlayers.remove(playerId);
        rememberedPlayers.remove(playerId);
        drafts.remove(playerId);
        setDirty();
        return true;
    }

    /**
     * Blocked profiles are left out because blocking clears approval and would otherwise list them
     * as pending.
     */
    public List<ReporterProfile> pendingReporters() {
        return reporters.values().stream()
                .filter(profile -> !profile.approved() && !isReporterBlocked(profile.playerId()))
                .sorted(Comparator.comparing(ReporterProfile::reporterName)).toList();
    }

    /**
     * Blocking signs the player out, forgets Remember Me and clears approval; unblocking only
     * removes the entry, so the reporter stays unapproved until setApproval is called.
     */
    public void setReporterBlocked(UUID playerId, boolean blocked, String reason) {
        setBlock(reporterBlocks, playerId, blocked, reason);
        if (blocked) {
            loggedInPlayers.remove(playerId); rememberedPlayers.remove(playerId);
            ReporterProfile profile = reporters.get(playerId);
            if (profile != null) profile.setApproved(false);
        }
        setDirty();
    }
    public boolean isReporterBlocked(UUID playerId) { return reporterBlocks.containsKey(playerId); }
    public String reporterBlockReason(UUID playerId) { return reporterBlocks.getOrDefault(playerId, ""); }
    public void setReportsBlocked(UUID playerId, boolean blocked, String reason) { setBlock(reportBlocks, playerId, blocked, reason); setDirty(); }
    public boolean isReportsBlocked(UUID playerId) { return reportBlocks.containsKey(playerId); }
    public String reportsBlockReason(UUID playerId) { return reportBlocks.getOrDefault(playerId, ""); }
    /**
     * A blank reason becomes a default message, so a blocked player always sees a non-empty
     * reason.
     */
    private static void setBlock(Map<UUID,String> map, UUID playerId, boolean blocked, String reason) {
        if (blocked) map.put(playerId, reason.isBlank() ? "Restricted by an administrator." : reason);
        else map.remove(playerId);
    }

    /**
     * Returns false both when the follow is refused and when the viewer unfollows; the result
     * alone does not tell the two apart. Only approved reporters can be followed, but a follower
     * can always unfollow.
     */
    public boolean toggleFollow(UUID viewer, UUID reporter) {
        // In order: the reporter must exist, an unapproved reporter can only be unfollowed by a
        // current follower, and nobody can follow themselves.
        if (!reporters.containsKey(reporter) || (!reporters.get(reporter).approved() && !isFollowing(viewer, reporter)) || viewer.equals(reporter)) return false;
        Set<UUID> followers = followersByReporter.computeIfAbsent(reporter, ignored -> new HashSet<>());
        boolean following;
        if (followers.contains(viewer)) {
            followers.remove(viewer);
            following = false;
        } else {
            followers.add(viewer);
            following = true;
        }
        setDirty();
        return following;
    }

    public boolean isFollowing(UUID viewer, UUID reporter) { return followersByReporter.getOrDefault(reporter, Set.of()).contains(viewer); }
    public int followerCount(UUID reporter) { return followersByReporter.getOrDefault(reporter, Set.of()).size(); }

    /**
     * Scans every reporter's follower set, one contains check per reporter.
     */
    public int followingCount(UUID viewer) {
        return (int) followersByReporter.values().stream().filter(players -> players.contains(viewer)).count();
    }

    /**
     * Returns an immutable copy, so callers cannot change the follower set through it.
     */
    public Set<UUID> followers(UUID reporter) { return Set.copyOf(followersByReporter.getOrDefault(reporter, Set.of())); }

    /**
     * Both adding and removing need the article to be public; the result is the new state, and
     * also false when the article is not public.
     */
    public boolean toggleBookmark(UUID player, long articleId) {
        if (findPublic(articleId).isEmpty()) return false;
        Set<Long> bookmarks = bookmarksByPlayer.computeIfAbsent(player, ignored -> new HashSet<>());
        boolean bookmarked;
        if (bookmarks.contains(articleId)) {
            bookmarks.remove(articleId);
            bookmarked = false;
        } else {
            bookmarks.add(articleId);
            bookmarked = true;
        }
        setDirty();
        return bookmarked;
    }

    public boolean isBookmarked(UUID player, long articleId) { return bookmarksByPlayer.getOrDefault(player, Set.of()).contains(articleId); }

    /**
     * Keeps one reaction per player per article: the player is removed from every set, then added
     * to the chosen one unless it was already theirs, so choosing it again clears it and choosing
     * another switches. Returns null both when the article is not public and when the reaction was
     * cleared.
     */
    public ArticleReaction toggleReaction(UUID player, long articleId, ArticleReaction reaction) {
        if (findPublic(articleId).isEmpty()) return null;
        Map<ArticleReaction, Set<UUID>> reactions = reactionsByArticle.computeIfAbsent(articleId, ignored -> new HashMap<>());
        ArticleReaction current = viewerReaction(player, articleId).orElse(null);
        reactions.values().forEach(players -> players.remove(player));
        ArticleReaction next = current == reaction ? null : reaction;
        if (next != null) reactions.computeIfAbsent(next, ignored -> new HashSet<>()).add(player);
        setDirty();
        return next;
    }

    /**
     * A player sits in at most one set per article, so the first match is their only reaction.
     */
    public Optional<ArticleReaction> viewerReaction(UUID player, long articleId) {
        return reactionsByArticle.getOrDefault(articleId, Map.of()).entrySet().stream()
                .filter(entry -> entry.getValue().contains(player)).map(Map.Entry::getKey).findFirst();
    }

    public int reactionCount(long articleId, ArticleReaction reaction) {
        return reactionsByArticle.getOrDefault(articleId, Map.of()).getOrDefault(reaction, Set.of()).size();
    }

    /**
     * Sums every reaction set for the article; POPULAR ordering in feedOrder sorts by this.
     */
    public int totalReactionCount(long articleId) {
        return reactionsByArticle.getOrDefault(articleId, Map.of()).values().stream().mapToInt(Set::size).sum();
    }

    /**
     * Counts each player once per article, only on public articles, and skips the author unless
     * the config counts own views; returns whether this call added a new view.
     */
    public boolean recordView(long articleId, UUID player) {
        NewsArticle article = findPublic(articleId).orElse(null);
        if (article == null || (!QuaveDorConfig.COUNT_AUTHOR_OWN_VIEWS.get() && article.authorId().equals(player))) return false;
        boolean added = viewersByArticle.computeIfAbsent(articleId, ignored -> new HashSet<>()).add(player);
        if (added) setDirty();
        return added;
    }

    public int viewCount(long articleId) { return viewersByArticle.getOrDefault(articleId, Set.of()).size(); }

    /**
     * Each of these three totals walks the reporter's public articles only and sums a per-article
     * count.
     */
    public int articleLikesReceived(UUID reporterId) {
        return articles.stream().filter(article -> article.authorId().equals(reporterId) && article.isPublic())
                .mapToInt(article -> reactionCount(article.id(), ArticleReaction.LIKE)).sum();
    }

    public int articleCommentsReceived(UUID reporterId) {
        return articles.stream().filter(article -> article.authorId().equals(reporterId) && article.isPublic())
                .mapToInt(article -> commentCount(article.id())).sum();
    }

    public int articleViewsReceived(UUID reporterId) {
        return articles.stream().filter(article -> article.authorId().equals(reporterId) && article.isPublic())
                .mapToInt(article -> viewCount(article.id())).sum();
    }

    /**
     * Checks in order: article public, replies enabled, parent present and not flagged deleted in
     * the same article, non-empty trimmed body, length limit, then the per-player cooldown; a
     * comment id is taken only after all pass. A parentId of 0 or below posts a top-level comment.
     */
    public CommentResult addComment(long articleId, long parentId, UUID player, String playerName, String body) {
        if (findPublic(articleId).isEmpty()) return CommentResult.failure("That article is no longer available.");
        if (parentId > 0L && !QuaveDorConfig.ENABLE_COMMENT_REPLIES.get()) {
            return CommentResult.failure("Comment replies are disabled on this server.");
        }
        if (parentId > 0L && commentsByArticle.getOrDefault(articleId, List.of()).stream()
                .noneMatch(comment -> comment.id() == parentId && !comment.deleted())) {
            return CommentResult.failure("The comment you replied to is no longer available.");
        }
        String cleanBody = body.trim();
        if (cleanBody.isEmpty()) return CommentResult.failure("Write a comment before posting.");
        if (cleanBody.length() > QuaveDorConfig.MAX_COMMENT_LENGTH.get()) {
            return CommentResult.failure("Comment exceeds the configured length limit.");
        }
        long now = System.currentTimeMillis();
        long cooldownMillis = QuaveDorConfig.COMMENT_COOLDOWN_SECONDS.get() * 1000L;
        long last = lastCommentTimes.getOrDefault(player, 0L);
        // Rounds up to whole seconds as cooldownRemainingSeconds does; lastCommentTimes is not
        // saved, so the first comment after a load never waits.
        long remainingSeconds = Math.max(0L, (last + cooldownMillis - now + 999L) / 1000L);
        if (remainingSeconds > 0L) {
            return CommentResult.failure("Wait " + remainingSeconds + " second(s) before commenting again.");
        }
        // Comment ids come from one counter shared by every article, which keeps commentLikes keys
        // unique.
        ArticleComment comment = new ArticleComment(nextCommentId++, parentId, player, playerName, cleanBody, now);
        commentsByArticle.computeIfAbsent(articleId, ignored -> new ArrayList<>()).add(comment);
        lastCommentTimes.put(player, now);
        setDirty();
        return CommentResult.success(comment);
    }

    /**
     * Builds a thread view: a reply whose parent is in this article is grouped under it, and any
     * other comment, including a reply whose parent is gone, becomes a root.
     */
    public List<ArticleComment> comments(long articleId) {
        List<ArticleComment> source = commentsByArticle.getOrDefault(articleId, List.of());
        if (source.isEmpty()) return List.of();
        Map<Long, ArticleComment> byId = new HashMap<>();
        Map<Long, List<ArticleComment>> children = new HashMap<>();
        source.forEach(comment -> byId.put(comment.id(), comment));
        List<ArticleComment> roots = new ArrayList<>();
        for (ArticleComment comment : source) {
            if (comment.parentId() > 0L && byId.containsKey(comment.parentId())) {
                children.computeIfAbsent(comment.parentId(), ignored -> new ArrayList<>()).add(comment);
            } else {
                roots.add(comment);
            }
        }
        // Creation time then id, reversed, so every level is newest first and the higher id wins
        // when times tie.
        Comparator<ArticleComment> newestRoot = Comparator.comparingLong(ArticleComment::createdAt).thenComparingLong(ArticleComment::id);
        roots.sort(newestRoot.reversed());
        children.values().forEach(values -> values.sort(newestRoot.reversed()));
        // Walks depth-first, each root followed by its whole reply tree, until the configured cap:
        // roots A (newer) and B, with A1 replying to A, give A, A1, B, and a cap of 2 gives A, A1.
        List<ArticleComment> ordered = new ArrayList<>();
        Set<Long> visited = new HashSet<>();
        int cap = QuaveDorConfig.COMMENTS_SENT_PER_ARTICLE.get();
        for (ArticleComment root : roots) {
            appendCommentThread(root, children, ordered, visited, cap);
            if (ordered.size() >= cap) break;
        }
        return List.copyOf(ordered);
    }

    /**
     * visited keeps any comment from being added twice; the cap is checked before each add and
     * after each child, so the output never grows past it.
     */
    private static void appendCommentThread(ArticleComment comment, Map<Long, List<ArticleComment>> children,
            List<ArticleComment> output, Set<Long> visited, int cap) {
        if (output.size() >= cap || !visited.add(comment.id())) return;
        output.add(comment);
        for (ArticleComment child : children.getOrDefault(comment.id(), List.of())) {
            appendCommentThread(child, children, output, visited, cap);
            if (output.size() >= cap) return;
        }
    }

    /**
     * Counts every stored comment for the article, replies included, not the capped list that
     * comments returns.
     */
    public int commentCount(long articleId) {
        return commentsByArticle.getOrDefault(articleId, List.of()).size();
    }

    public Optional<ArticleComment> findComment(long articleId, long commentId) {
        return commentsByArticle.getOrDefault(articleId, List.of()).stream()
                .filter(comment -> comment.id() == commentId).findFirst();
    }

    /**
     * The article must be public and the comment present and not flagged deleted. add fails only
     * when the player already liked it, and then the like is removed; the result is the like state
     * after the toggle.
     */
    public boolean toggleCommentLike(long articleId, long commentId, UUID player) {
        if (findPublic(articleId).isEmpty() || findComment(articleId, commentId).filter(comment -> !comment.deleted()).isEmpty()) return false;
        Set<UUID> likes = commentLikes.computeIfAbsent(commentId, ignored -> new HashSet<>());
        if (!likes.add(player)) likes.remove(player);
        setDirty(); return likes.contains(player);
    }

    public int commentLikeCount(long commentId) { return commentLikes.getOrDefault(commentId, Set.of()).size(); }
    public boolean isCommentLiked(long commentId, UUID player) { return commentLikes.getOrDefault(commentId, Set.of()).contains(player); }

    /**
     * Admins, the article's author and the comment's author may delete; findAny means the article
     * need not be public.
     */
    public boolean canDeleteComment(long articleId, long commentId, UUID requester, boolean admin) {
        NewsArticle article = findAny(articleId).orElse(null);
        ArticleComment comment = findComment(articleId, commentId).filter(value -> !value.deleted()).orElse(null);
        return article != null && comment != null && (admin || article.authorId().equals(requester) || comment.authorId().equals(requester));
    }

    /**
     * Removes the comment, every descendant through the same repeated-pass expansion used at load,
     * and their likes; it checks no permission, which canDeleteComment answers separately, and
     * returns false only when the comment is absent.
     */
    public boolean deleteComment(long articleId, long commentId) {
        List<ArticleComment> comments = commentsByArticle.get(articleId);
        if (comments == null || comments.stream().noneMatch(comment -> comment.id() == commentId)) return false;
        Set<Long> removalIds = new HashSet<>(); removalIds.add(commentId);
        boolean changed;
        do {
            changed = false;
            for (ArticleComment comment : comments) {
                if (removalIds.contains(comment.parentId()) && removalIds.add(comment.id())) changed = true;
            }
        } while (changed);
        comments.removeIf(comment -> removalIds.contains(comment.id()));
        removalIds.forEach(commentLikes::remove);
        if (comments.isEmpty()) commentsByArticle.remove(articleId);
        setDirty(); return true;
    }

    /**
     * Returns the requested state, not whether anything changed; a blank reason becomes the
     * default message.
     */
    public boolean setBreakingBlocked(UUID playerId, boolean blocked, String reason) {
        if (blocked) breakingBlocks.put(playerId, reason.isBlank() ? "Restricted by an administrator." : reason);
        else breakingBlocks.remove(playerId);
        setDirty(); return blocked;
    }

    public boolean isBreakingBlocked(UUID playerId) { return breakingBlocks.containsKey(playerId); }
    public String breakingBlockReason(UUID playerId) { return breakingBlocks.getOrDefault(playerId, ""); }

    /**
     * Counts only public articles, so pending-review ones are not included.
     */
    public int articleCount(UUID playerId) {
        return (int) articles.stream().filter(article -> article.authorId().equals(playerId) && article.isPublic()).count();
    }

    /**
     * Only the author may edit, within the configured minutes after publish time and only while
     * the window is positive, so 0 turns editing off; 15 minutes gives 900,000 ms. Apart from
     * DELETED the status is not checked, so a pending-review article can be edited within its
     * window.
     */
    public boolean canEdit(long articleId, UUID authorId) {
        int minutes = QuaveDorConfig.ARTICLE_EDIT_WINDOW_MINUTES.get();
        // The 60_000L literal makes the product a long, so a large minute value does not overflow
        // int.
        long windowMillis = minutes * 60_000L;
        return findAny(articleId).filter(article -> article.authorId().equals(authorId)
                        && article.status() != ArticleStatus.DELETED
                        && windowMillis > 0L
                        && System.currentTimeMillis() - article.publishedAt() <= windowMillis)
                .isPresent();
    }

    public RegistrationResult updateArticle(long articleId, UUID authorId, String title, String subtitle,
            String body, ArticleCategory category, List<String> tags, String location, boolean breaking,
            String anonymousNote) {
        // Ownership is checked first so a non-owner gets that message instead of the
        // expired-window one.
        NewsArticle article = findAny(articleId).orElse(null);
        if (article == null || !article.authorId().equals(authorId)) {
            return RegistrationResult.failure("You may only edit your own article.");
        }
        if (!canEdit(articleId, authorId)) {
            return RegistrationResult.failure("This article can no longer be edited because the "
                    + QuaveDorConfig.ARTICLE_EDIT_WINDOW_MINUTES.get() + " minute edit window has expired.");
        }
        article.update(title, subtitle, body, category, tags, location, breaking, anonymousNote);
        setDirty();
        return RegistrationResult.success("Article updated.");
    }

    public boolean canDelete(long articleId, UUID requester, boolean admin) {
        return findAny(articleId).filter(article -> article.status() != ArticleStatus.DELETED
                && (admin || article.authorId().equals(requester))).isPresent();
    }

    /**
     * Checks in order: report block, article public, one report per player per article, then the
     * cooldown rounded up to whole seconds; this cooldown time is saved, unlike the comment one.
     */
    public RegistrationResult addReport(long articleId, UUID reporter, String reporterName, String reason) {
        if (isReportsBlocked(reporter)) return RegistrationResult.failure("You are blocked from submitting article reports. " + reportsBlockReason(reporter));
        if (findPublic(articleId).isEmpty()) return RegistrationResult.failure("That article is no longer available.");
        if (reports.stream().anyMatch(report -> report.articleId() == articleId && report.reporterId().equals(reporter))) {
            return RegistrationResult.failure("You already reported this article.");
        }
        long now = System.currentTimeMillis();
        long cooldown = QuaveDorConfig.ARTICLE_REPORT_COOLDOWN_SECONDS.get() * 1000L;
        long remaining = Math.max(0L, (lastReportTimes.getOrDefault(reporter, 0L) + cooldown - now + 999L) / 1000L);
        if (remaining > 0L) return RegistrationResult.failure("Wait " + remaining + " second(s) before submitting another report.");
        reports.add(new ArticleReport(articleId, reporter, reporterName, reason, System.currentTimeMillis()));
        lastReportTimes.put(reporter, now);
        setDirty();
        return RegistrationResult.success("Article report sent to online OPs.");
    }

    /**
     * Hides reports whose article is missing or stored as DELETED, newest first; reportCount below
     * counts without that filter.
     */
    public List<ArticleReport> reports() {
        return reports.stream()
                .filter(report -> findAny(report.articleId()).filter(article -> article.status() != ArticleStatus.DELETED).isPresent())
                .sorted(Comparator.comparingLong(ArticleReport::createdAt).reversed()).toList();
    }

    public int reportCount(long articleId) {
        return (int) reports.stream().filter(report -> report.articleId() == articleId).count();
    }

    /**
     * Removes every report for the article at once and marks dirty only when one existed.
     */
    public boolean dismissReports(long articleId) {
        boolean changed = reports.removeIf(report -> report.articleId() == articleId);
        if (changed) setDirty();
        return changed;
    }

    /**
     * Unlike article reports there is no cooldown or block check; the trimmed reason needs at
     * least 3 characters, each reporter may report a given user once, and the reported player's
     * current public name is stored with the report.
     */
    public RegistrationResult addUserReport(UUID reporter, String reporterName,
            UUID reported, String reason) {
        if (!QuaveDorConfig.ENABLE_USER_REPORTS.get()) return RegistrationResult.failure("User reports are disabled on this server.");
        if (reporter.equals(reported)) return RegistrationResult.failure("You cannot report yourself.");
        ReporterProfile reportedProfile = reporters.get(reported);
        if (reportedProfile == null) return RegistrationResult.failure("That QuaveDor profile no longer exists.");
        if (reason.trim().length() < 3) return RegistrationResult.failure("Enter a report reason.");
        if (userReports.stream().anyMatch(report -> report.reporterId().equals(reporter) && report.reportedId().equals(reported))) {
            return RegistrationResult.failure("You already reported this user.");
        }
        userReports.add(new UserReport(reporter, reporterName, reported, reportedProfile.reporterName(), reason.trim(), System.currentTimeMillis()));
        setDirty(); return RegistrationResult.success("User report sent to online OPs.");
    }

    public List<UserReport> userReports() {
        return userReports.stream().sorted(Comparator.comparingLong(UserReport::createdAt).reversed()).toList();
    }

    /**
     * Reports are matched by reported player and creation time, so every report sharing both is
     * removed together.
     */
    public boolean dismissUserReport(UUID reportedId, long createdAt) {
        boolean changed = userReports.removeIf(report -> report.reportedId().equals(reportedId) && report.createdAt() == createdAt);
        if (changed) setDirty(); return changed;
    }

    public Optional<ArticleDraft> draft(UUID playerId) { return Optional.ofNullable(drafts.get(playerId)); }

    /**
     * An empty draft deletes the stored one instead of saving it.
     */
    public void saveDraft(UUID playerId, ArticleDraft draft) {
        if (draft.empty()) drafts.remove(playerId); else drafts.put(playerId, draft);
        setDirty();
    }

    public void clearDraft(UUID playerId) {
        if (drafts.remove(playerId) != null) setDirty();
    }

    /**
     * Acts only on PENDING_REVIEW articles. Approval approves the images and publishes; denial
     * sets DELETED but leaves the article in the list, hidden by status and skipped by delete,
     * until the next load purges it.
     */
    public boolean reviewArticle(long articleId, boolean approve) {
        Optional<NewsArticle> article = findAny(articleId).filter(value -> value.status() == ArticleStatus.PENDING_REVIEW);
        article.ifPresent(value -> {
            if (approve) {
                value.approveImages();
                value.setStatus(ArticleStatus.PUBLISHED);
            } else {
                value.setStatus(ArticleStatus.DELETED);
            }
            setDirty();
        });
        return article.isPresent();
    }

    /**
     * Oldest first, so the queue is shown in submission order.
     */
    public List<NewsArticle> pendingReview() {
        return articles.stream().filter(article -> article.status() == ArticleStatus.PENDING_REVIEW)
                .sorted(Comparator.comparingLong(NewsArticle::publishedAt)).toList();
    }

    public boolean setPinned(long articleId, boolean pinned) {
        // Only public articles, so a pin cannot publish an article held for review or bring back
        // one that review denied.
        Optional<NewsArticle> article = findPublic(articleId);
        article.ifPresent(value -> {
            value.setPinned(pinned);
            // The status is overwritten, so unpinning or clearing official returns the article to
            // PUBLISHED whichever public status it had before.
            value.setStatus(pinned ? ArticleStatus.PINNED : ArticleStatus.PUBLISHED);
            setDirty();
        });
        return article.isPresent();
    }

    /**
     * Same rules as setPinned: only public articles, and the status becomes OFFICIAL or returns to
     * PUBLISHED; the pinned flag is not changed here.
     */
    public boolean setOfficial(long articleId, boolean official) {
        Optional<NewsArticle> article = findPublic(articleId);
        article.ifPresent(value -> {
            value.setOfficial(official);
            value.setStatus(official ? ArticleStatus.OFFICIAL : ArticleStatus.PUBLISHED);
            setDirty();
        });
        return article.isPresent();
    }

    /**
     * Removes the article from the list outright rather than marking it DELETED, then clears its
     * data through removeArticleData.
     */
    public boolean delete(long articleId) {
        Optional<NewsArticle> article = findAny(articleId).filter(value -> value.status() != ArticleStatus.DELETED);
        article.ifPresent(value -> {
            articles.remove(value);
            removeArticleData(articleId);
            setDirty();
        });
        return article.isPresent();
    }

    /**
     * Clears everything keyed by the article id: reports, reactions, views, comments with their
     * likes, and the id in every player's bookmarks; drafts and posting cooldowns stay.
     */
    private void removeArticleData(long articleId) {
        reports.removeIf(report -> report.articleId() == articleId);
        reactionsByArticle.remove(articleId);
        viewersByArticle.remove(articleId);
        List<ArticleComment> removedComments = commentsByArticle.remove(articleId);
        if (removedComments != null) removedComments.forEach(comment -> commentLikes.remove(comment.id()));
        bookmarksByPlayer.values().forEach(set -> set.remove(articleId));
    }

    /**
     * Success flag plus the message shown to the player; also used for edits, reports and other
     * non-registration results.
     */
    public record RegistrationResult(boolean success, String message) {
        public static RegistrationResult success(String message) { return new RegistrationResult(true, message); }
        public static RegistrationResult failure(String message) { return new RegistrationResult(false, message); }
    }

    /**
     * comment is set only on success and is null on failure.
     */
    public record CommentResult(boolean success, String message, ArticleComment comment) {
        public static CommentResult success(ArticleComment comment) { return new CommentResult(true, "Comment posted.", comment); }
        public static CommentResult failure(String message) { return new CommentResult(false, message, null); }
    }
}
