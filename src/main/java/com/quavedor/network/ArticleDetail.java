/*
 * Assembles what a client needs to show one full article to a given viewer and carries it over the
 * network. from joins the article's own fields with data from QuaveDorData: per-viewer state
 * (follow, bookmark, reaction, edit and delete rights), reaction, view and comment counters, and
 * comment views. It also adds the server config switches. encode writes the scalar fields and then
 * two count-prefixed lists, comments and image bytes. decode reads them back in the same order and
 * bounds both list sizes before allocating.
 */
package com.quavedor.network;

import com.quavedor.config.QuaveDorConfig;
import com.quavedor.data.ArticleImage;
import com.quavedor.data.ArticleReaction;
import com.quavedor.data.NewsArticle;
import com.quavedor.data.ReporterProfile;
import com.quavedor.data.QuaveDorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record ArticleDetail(long id, UUID authorId, String title, String subtitle, String body, String authorName, boolean authorVerified, long publishedAt, String category, String tags, String location, String status, boolean breakingNews, long breakingUntil, boolean pinned, boolean official, boolean followedAuthor, boolean bookmarked, boolean canDelete, int authorFollowers, String anonymousSourceNote, int totalImageCount, int likes, int important, int funny, int suspicious, int breakingReactions, String viewerReaction, boolean commentRepliesEnabled, boolean commentLikesEnabled, boolean articleReportsEnabled, boolean canEdit, int views, int totalCommentCount,
                            List<ArticleCommentView> comments, List<byte[]> images) {
    /**
     * Upper size of one decoded image, 4 × 1024 × 1024 = 4,194,304 bytes, passed to readByteArray.
     */
    private static final int MAX_IMAGE_BYTES = 4 * 1024 * 1024;

    /**
     * Copies the comment list and every image array, so later changes to what the caller passed in
     * do not reach the record, and both stored lists are unmodifiable. List.copyOf also rejects a
     * null comment.
     */
    public ArticleDetail {
        comments = List.copyOf(comments);
        images = images.stream().map(bytes -> Arrays.copyOf(bytes, bytes.length)).toList();
    }

    /**
     * Only approved images travel as PNG bytes, while totalImageCount counts all of the article's
     * images, so the two can differ. For example, three images with one approved send one byte
     * array and a totalImageCount of 3.
     */
    public static ArticleDetail from(NewsArticle article, QuaveDorData data, UUID viewerId, boolean admin) {
        List<byte[]> images = article.images().stream().filter(ArticleImage::approved)
                .map(ArticleImage::pngData).toList();
        // Arguments follow the record's component order. Verification falls back to false when the
        // author has no profile, and tags become one comma-separated string. The viewer's reaction
        // becomes its enum name, or an empty string when there is none. Edit rights also require
        // the viewer to be logged in, and comment delete rights go to admins and to the article's
        // author.
        return new ArticleDetail(article.id(), article.authorId(), article.title(),
                article.subtitle(), article.body(), article.authorName(),
                data.profile(article.authorId()).map(ReporterProfile::verified).orElse(false),
                article.publishedAt(), article.category().displayName(),
                String.join(", ", article.tags()), article.location(), article.status().name(),
                article.breakingNews(), article.breakingUntil(), article.pinned(),
                article.official(), data.isFollowing(viewerId, article.authorId()),
                data.isBookmarked(viewerId, article.id()),
                data.canDelete(article.id(), viewerId, admin), data.followerCount(article.authorId()),
                article.anonymousSourceNote(), article.images().size(),
                data.reactionCount(article.id(), ArticleReaction.LIKE),
                data.reactionCount(article.id(), ArticleReaction.IMPORTANT),
                data.reactionCount(article.id(), ArticleReaction.FUNNY),
                data.reactionCount(article.id(), ArticleReaction.SUSPICIOUS),
                data.reactionCount(article.id(), ArticleReaction.BREAKING_NEWS),
                data.viewerReaction(viewerId, article.id()).map(Enum::name).orElse(""),
                QuaveDorConfig.ENABLE_COMMENT_REPLIES.get(),
                QuaveDorConfig.ENABLE_COMMENT_LIKES.get(),
                QuaveDorConfig.ENABLE_ARTICLE_REPORTS.get(),
                data.isLoggedIn(viewerId) && data.canEdit(article.id(), viewerId),
                data.viewCount(article.id()), data.commentCount(article.id()),
                data.comments(article.id()).stream()
                        .map(comment -> ArticleCommentView.from(comment, data, viewerId, admin || article.authorId().equals(viewerId)))
                        .toList(), images);
    }

    /**
     * Writes every field in declaration order. The string caps here (50,000 characters for the
     * body, 512 for subtitle, tags and source note) must equal the limits decode reads with.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarLong(id);
        buffer.writeUUID(authorId);
        buffer.writeUtf(title, 256);
        buffer.writeUtf(subtitle, 512);
        buffer.writeUtf(body, 50_000);
        buffer.writeUtf(authorName, 64);
        buffer.writeBoolean(authorVerified);
        buffer.writeVarLong(publishedAt);
        buffer.writeUtf(category, 64);
        buffer.writeUtf(tags, 512);
        buffer.writeUtf(location, 256);
        buffer.writeUtf(status, 32);
        buffer.writeBoolean(breakingNews);
        buffer.writeVarLong(breakingUntil);
        buffer.writeBoolean(pinned);
        buffer.writeBoolean(official);
        buffer.writeBoolean(followedAuthor);
        buffer.writeBoolean(bookmarked);
        buffer.writeBoolean(canDelete);
        buffer.writeVarInt(authorFollowers);
        buffer.writeUtf(anonymousSourceNote, 512);
        buffer.writeVarInt(totalImageCount);
        buffer.writeVarInt(likes);
        buffer.writeVarInt(important);
        buffer.writeVarInt(funny);
        buffer.writeVarInt(suspicious);
        buffer.writeVarInt(breakingReactions);
        buffer.writeUtf(viewerReaction, 32);
        buffer.writeBoolean(commentRepliesEnabled);
        buffer.writeBoolean(commentLikesEnabled);
        buffer.writeBoolean(articleReportsEnabled);
        buffer.writeBoolean(canEdit);
        buffer.writeVarInt(views);
        buffer.writeVarInt(totalCommentCount);
        // Each list goes out as a VarInt count followed by its entries. writeByteArray also
        // prefixes each image with its own length, so decode knows where each one ends.
        buffer.writeVarInt(comments.size());
        comments.forEach(comment -> comment.encode(buffer));
        buffer.writeVarInt(images.size());
        images.forEach(buffer::writeByteArray);
    }

    /**
     * Reads into locals in exactly the order encode wrote, since the buffer carries no field
     * markers. Swapping two reads of the same type would silently mix values instead of failing.
     */
    public static ArticleDetail decode(FriendlyByteBuf buffer) {
        long id = buffer.readVarLong();
        UUID authorId = buffer.readUUID();
        String title = buffer.readUtf(256);
        String subtitle = buffer.readUtf(512);
        String body = buffer.readUtf(50_000);
        String authorName = buffer.readUtf(64);
        boolean authorVerified = buffer.readBoolean();
        long publishedAt = buffer.readVarLong();
        String category = buffer.readUtf(64);
        String tags = buffer.readUtf(512);
        String location = buffer.readUtf(256);
        String status = buffer.readUtf(32);
        boolean breaking = buffer.readBoolean();
        long breakingUntil = buffer.readVarLong();
        boolean pinned = buffer.readBoolean();
        boolean official = buffer.readBoolean();
        boolean followed = buffer.readBoolean();
        boolean bookmarked = buffer.readBoolean();
        boolean canDelete = buffer.readBoolean();
        int followers = buffer.readVarInt();
        String source = buffer.readUtf(512);
        int totalImageCount = buffer.readVarInt();
        int likes = buffer.readVarInt();
        int important = buffer.readVarInt();
        int funny = buffer.readVarInt();
        int suspicious = buffer.readVarInt();
        int breakingReactions = buffer.readVarInt();
        String viewerReaction = buffer.readUtf(32);
        boolean commentRepliesEnabled = buffer.readBoolean();
        boolean commentLikesEnabled = buffer.readBoolean();
        boolean articleReportsEnabled = buffer.readBoolean();
        boolean canEdit = buffer.readBoolean();
        int views = buffer.readVarInt();
        int totalCommentCount = buffer.readVarInt();
        int commentCount = buffer.readVarInt();
        // The count comes from the other side, so it is bounded to 0–100 before it sizes the
        // ArrayList. A negative or larger VarInt throws instead of allocating.
        if (commentCount < 0 || commentCount > 100) {
            throw new IllegalArgumentException("Invalid QuaveDor article comment count: " + commentCount);
        }
        List<ArticleCommentView> comments = new ArrayList<>(commentCount);
        for (int index = 0; index < commentCount; index++) {
            comments.add(ArticleCommentView.decode(buffer));
        }
        int count = buffer.readVarInt();
        // At most three images are accepted, each capped at MAX_IMAGE_BYTES, so one packet holds
        // at most 3 × 4 MiB = 12 MiB of image data.
        if (count < 0 || count > 3) {
            throw new IllegalArgumentException("Invalid QuaveDor article image count: " + count);
        }
        List<byte[]> images = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            images.add(buffer.readByteArray(MAX_IMAGE_BYTES));
        }
        // Goes through the compact constructor, which copies the freshly read arrays once more.
        return new ArticleDetail(id, authorId, title, subtitle, body, authorName,
                authorVerified, publishedAt, category, tags, location, status, breaking, breakingUntil,
                pinned, official, followed, bookmarked, canDelete, followers, source, totalImageCount,
                likes, important, funny,
                suspicious, breakingReactions, viewerReaction, commentRepliesEnabled, commentLikesEnabled,
                articleReportsEnabled, canEdit, views, totalCommentCount, comments, images);
    }
}
