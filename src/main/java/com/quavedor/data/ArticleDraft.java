/*
 * Holds one unpublished article and converts it to and from an NBT compound. save writes each
 * image as its own compound under "png", and load reads them back under the same key. load reads
 * the category through safeValueOf, so an unknown stored name comes back as LOCAL, and it returns
 * an unmodifiable image list.
 */
package com.quavedor.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * A reporter's unpublished article, one per player. Tags stay as the typed comma-separated text and
 * images are already normalized PNG bytes.
 */
public record ArticleDraft(String title, String subtitle, String body, ArticleCategory category, String tags,
                           String location, boolean breakingNews, List<byte[]> images, long savedAt) {
    /** The category and breaking flag alone do not make a draft worth keeping. */
    public boolean empty() {
        // Fields holding only whitespace count as blank, so a draft with the title "   " and
        // nothing else is empty.
        return title.isBlank() && subtitle.isBlank() && body.isBlank() && tags.isBlank() && location.isBlank()
                && images.isEmpty();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("title", title);
        tag.putString("subtitle", subtitle);
        tag.putString("body", body);
        tag.putString("category", category.name());
        tag.putString("tags", tags);
        tag.putString("location", location);
        tag.putBoolean("breakingNews", breakingNews);
        // A ListTag holds tags rather than raw arrays, so each image's bytes are wrapped in a
        // compound.
        ListTag imageTags = new ListTag();
        images.forEach(bytes -> {
            CompoundTag image = new CompoundTag();
            image.putByteArray("png", bytes);
            imageTags.add(image);
        });
        tag.put("images", imageTags);
        tag.putLong("savedAt", savedAt);
        return tag;
    }

    public static ArticleDraft load(CompoundTag tag) {
        List<byte[]> images = new ArrayList<>();
        // A missing "images" key yields an empty list, so a draft saved without images loads with
        // none.
        tag.getList("images", Tag.TAG_COMPOUND).forEach(raw -> images.add(((CompoundTag) raw).getByteArray("png")));
        return new ArticleDraft(tag.getString("title"), tag.getString("subtitle"), tag.getString("body"),
                ArticleCategory.safeValueOf(tag.getString("category")), tag.getString("tags"), tag.getString("location"),
                tag.getBoolean("breakingNews"), List.copyOf(images), tag.getLong("savedAt"));
    }
}
