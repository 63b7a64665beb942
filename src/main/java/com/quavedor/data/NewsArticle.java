/*
 * Holds one article's mutable content and moderation state, and converts it to and from an NBT
 * compound. The constructor fixes the id, author and publication time and hands every editable
 * field to update, which also derives the breaking window. load builds the article through that
 * constructor and then overwrites the window, status, images, pinned and official with the saved
 * values. Callers read images only as copies and change them through setImages or approveImages.
 */
package com.quavedor.data;

import com.quavedor.config.QuaveDorConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * A published or pending article with its images. Times are wall-clock milliseconds. pinned and
 * official are kept apart from the status, which setPinned and setOfficial in QuaveDorData also set.
 */
public final class NewsArticle {
    private final long id;
    private final UUID authorId;
    private final String authorName;
    private final long publishedAt;
    private String title;
    private String subtitle;
    private String body;
    private ArticleCategory category;
    private List<String> tags;
    private String location;
    private boolean breakingNews;
    /** 0 when the article is not breaking. */
    private long breakingUntil;
    private String anonymousSourceNote;
    /**
     * A newly built article is public at once; load replaces this with the saved status.
     */
    private ArticleStatus status = ArticleStatus.PUBLISHED;
    /**
     * Starts empty; load appends saved images to this list, and setImages replaces it with a copy.
     */
    private List<ArticleImage> images = new ArrayList<>();
    private boolean pinned;
    private boolean official;

    public NewsArticle(long id, UUID authorId, String authorName, long publishedAt, String title, String subtitle,
            String body, ArticleCategory category, List<String> tags, String location, boolean breakingNews,
            String anonymousSourceNote) {
        this.id = id;
        this.authorId = authorId;
        this.authorName = authorName;
        this.publishedAt = publishedAt;
        update(title, subtitle, body, category, tags, location, breakingNews, anonymousSourceNote);
    }

    public long id() { return id; }
    public UUID authorId() { return authorId; }
    public String authorName() { return authorName; }
    public long publishedAt() { return publishedAt; }
    public String title() { return title; }
    public String subtitle() { return subtitle; }
    public String body() { return body; }
    public ArticleCategory category() { return category; }
    public List<String> tags() { return tags; }
    public String location() { return location; }
    public boolean breakingNews() { return breakingNews; }
    public long breakingUntil() { return breakingUntil; }
    public String anonymousSourceNote() { return anonymousSourceNote; }
    public ArticleStatus status() { return status; }
    /**
     * Returns a copy, so callers cannot add or remove images through it.
     */
    public List<ArticleImage> images() { return List.copyOf(images); }
    public boolean pinned() { return pinned; }
    public boolean official() { return official; }

    public boolean isPublic() {
        // PENDING_REVIEW and DELETED are the statuses that are not public.
        return status == ArticleStatus.PUBLISHED || status == ArticleStatus.PINNED || status == ArticleStatus.OFFICIAL;
    }

    /** A breaking article sorts above the rest only until its priority window ends. */
    public boolean activeBreaking() {
        // Uses the wall clock, which matches publishedAt; with breakingUntil at 4,600,000 the
        // article is active up to 4,599,999 ms and not from then on.
        return breakingNews && System.currentTimeMillis() < breakingUntil;
    }

    public int approvedImageCount() {
        // Counts only approved images, so an article still pending review reports fewer images
        // than it stores.
        return (int) images.stream().filter(ArticleImage::approved).count();
    }

    public void approveImages() {
        // Records cannot be changed in place, so each image is replaced by an approved copy with
        // the same bytes, in the same order.
        images.replaceAll(image -> new ArticleImage(image.pngData(), true));
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the article.
     */
    public void setImages(List<ArticleImage> images) { this.images = new ArrayList<>(images); }
    /**
     * These three setters are independent: setting the status does not touch pinned or official,
     * nor the other way round.
     */
    public void setStatus(ArticleStatus status) { this.status = status; }
    public void setPinned(boolean pinned) { this.pinned = pinned; }
    public void setOfficial(boolean official) { this.official = official; }

    /**
     * The breaking window always counts from publication, so an edit that marks an article
     * breaking cannot push it back to the top later.
     */
    public void update(String title, String subtitle, String body, ArticleCategory category, List<String> tags,
            String location, boolean breakingNews, String anonymousSourceNote) {
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
        this.category = category;
        // List.copyOf makes the stored tags unmodifiable and throws on a null tag.
        this.tags = List.copyOf(tags);
        this.location = location;
        this.breakingNews = breakingNews;
        // The seconds are multiplied by 1000L so the sum is done in long. For example, publishedAt
        // 1,000,000 with a 3600-second priority gives 1,000,000 + 3,600,000 = 4,600,000, and a
        // non-breaking article gets 0.
        this.breakingUntil = breakingNews ? publishedAt + QuaveDorConfig.BREAKING_NEWS_PRIORITY_SECONDS.get() * 1000L : 0L;
        this.anonymousSourceNote = anonymousSourceNote;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("id", id);
        tag.putUUID("authorId", authorId);
        tag.putString("authorName", authorName);
        tag.putLong("publishedAt", publishedAt);
        tag.putString("title", title);
        tag.putString("subtitle", subtitle);
        tag.putString("body", body);
        tag.putString("category", category.name());
        // Each tag string is wrapped in a compound under "value", which load reads back.
        ListTag tagList = new ListTag();
        tags.forEach(value -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("value", value);
            tagList.add(entry);
        });
        tag.put("tags", tagList);
        tag.putString("location", location);
        tag.putBoolean("breakingNews", breakingNews);
        tag.putLong("breakingUntil", breakingUntil);
        tag.putString("anonymousSourceNote", anonymousSourceNote);
        // The status is stored by its enum name.
        tag.putString("status", status.name());
        ListTag imageTags = new ListTag();
        images.forEach(image -> {
            CompoundTag entry = new CompoundTag();
            entry.putByteArray("png", image.pngData());
            entry.putBoolean("approved", image.approved());
            imageTags.add(entry);
        });
        tag.put("images", imageTags);
        tag.putBoolean("pinned", pinned);
        tag.putBoolean("official", official);
        return tag;
    }

    public static NewsArticle load(CompoundTag tag) {
        List<String> tags = new ArrayList<>();
        tag.getList("tags", Tag.TAG_COMPOUND).forEach(raw -> tags.add(((CompoundTag) raw).getString("value")));
        NewsArticle article = new NewsArticle(tag.getLong("id"), tag.getUUID("authorId"), tag.getString("authorName"),
                tag.getLong("publishedAt"), tag.getString("title"), tag.getString("subtitle"), tag.getString("body"),
                ArticleCategory.safeValueOf(tag.getString("category")), tags, tag.getString("location"),
                tag.getBoolean("breakingNews"), tag.getString("anonymousSourceNote"));
        // The stored window is kept, so a later change of the priority setting does not move it.
        article.breakingUntil = tag.getLong("breakingUntil");
        // Unlike the category, an unrecognized status name is not replaced with a default; valueOf
        // throws and load fails.
        article.status = ArticleStatus.valueOf(tag.getString("status"));
        // The images are appended to the empty list made at construction, keeping their saved
        // approval flags.
        tag.getList("images", Tag.TAG_COMPOUND).forEach(raw -> {
            CompoundTag entry = (CompoundTag) raw;
            article.images.add(new ArticleImage(entry.getByteArray("png"), entry.getBoolean("approved")));
        });
        article.pinned = tag.getBoolean("pinned");
        article.official = tag.getBoolean("official");
        return article;
    }
}
