/*
 * Produces the short list-row form of an article for one viewer and sends it over the network.
 * from flattens the body into a plain-text excerpt and joins the article's fields with counters
 * and the viewer's bookmark from QuaveDorData. encode and decode move the nineteen fields in one
 * order.
 */
package com.quavedor.network;

import com.quavedor.data.NewsArticle;
import com.quavedor.data.ReporterProfile;
import com.quavedor.data.QuaveDorData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record ArticleSummary(long id, UUID authorId, String title, String subtitle, String excerpt, String authorName, boolean authorVerified,
                             long publishedAt, String category, String status, boolean breakingNews, long breakingUntil,
                             boolean pinned, boolean official, boolean bookmarked, int imageCount,
                             int reactionCount, int commentCount, int views) {
    /**
     * The cleanup runs in sequence. Image tags such as [image:2] or [image:2:wide] become spaces,
     * and line-leading heading, quote and dash markers are dropped. Asterisks vanish, --- and
     * newlines turn into spaces, and whitespace runs collapse. For example, a line "## Title"
     * followed by "[image:2:wide] **Big** news" flattens to "Title Big news".
     */
    public static ArticleSummary from(NewsArticle article, QuaveDorData data, UUID viewerId) {
        // Strip image tags and markup to build a plain-text excerpt
        String flatBody = article.body()
                .replaceAll("(?i)\\[image:\\d+(?::(?:wide|compact|left|right))?]", " ")
                .replaceAll("(?m)^#{1,2}\\s+", "")
                .replaceAll("(?m)^>\\s+", "")
                .replaceAll("(?m)^-\\s+", "")
                .replace("**", "").replace("*", "")
                .replace("---", " ").replace('\n', ' ')
                .replaceAll("\\s+", " ")
                .trim();
        // Bodies over 180 characters keep their first 177 plus "...". A 200-character body yields
        // 177 + 3 = 180, so the excerpt never exceeds 180 characters and stays within the 256 cap
        // used by encode.
        String excerpt = flatBody.length() > 180 ? flatBody.substring(0, 177) + "..." : flatBody;
        // Unlike ArticleDetail, the image count covers only approved images, and all reaction
        // types are summed into one number. Verification defaults to false when the author has no
        // profile.
        return new ArticleSummary(article.id(), article.authorId(), article.title(), article.subtitle(), excerpt, article.authorName(),
                data.profile(article.authorId()).map(ReporterProfile::verified).orElse(false),
                article.publishedAt(), article.category().displayName(), article.status().name(), article.breakingNews(), article.breakingUntil(),
                article.pinned(), article.official(), data.isBookmarked(viewerId, article.id()), article.approvedImageCount(),
                data.totalReactionCount(article.id()), data.commentCount(article.id()), data.viewCount(article.id()));
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarLong(id);
        buffer.writeUUID(authorId);
        buffer.writeUtf(title, 256);
        buffer.writeUtf(subtitle, 512);
        buffer.writeUtf(excerpt, 256);
        buffer.writeUtf(authorName, 64);
        buffer.writeBoolean(authorVerified);
        buffer.writeVarLong(publishedAt);
        buffer.writeUtf(category, 64);
        buffer.writeUtf(status, 32);
        buffer.writeBoolean(breakingNews);
        buffer.writeVarLong(breakingUntil);
        buffer.writeBoolean(pinned);
        buffer.writeBoolean(official);
        buffer.writeBoolean(bookmarked);
        buffer.writeVarInt(imageCount);
        buffer.writeVarInt(reactionCount);
        buffer.writeVarInt(commentCount);
        buffer.writeVarInt(views);
    }

    public static ArticleSummary decode(FriendlyByteBuf buffer) {
        return new ArticleSummary(buffer.readVarLong(), buffer.readUUID(), buffer.readUtf(256), buffer.readUtf(512), buffer.readUtf(256), buffer.readUtf(64),
                buffer.readBoolean(), buffer.readVarLong(),
                buffer.readUtf(64), buffer.readUtf(32), buffer.readBoolean(), buffer.readVarLong(),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readVarInt(),
                buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
    }
}
