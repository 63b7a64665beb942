package com.quavedor.data;

/**
 * One normalized PNG of an article. Unapproved images are stored but not sent to readers until an
 * OP approves the article.
 */
public record ArticleImage(byte[] pngData, boolean approved) {
}
