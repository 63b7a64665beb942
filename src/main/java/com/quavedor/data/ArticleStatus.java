package com.quavedor.data;

/**
 * Lifecycle of an article. PUBLISHED, PINNED and OFFICIAL are public; PENDING_REVIEW waits for an
 * OP to approve its images, and DELETED is only seen in old saves, which load purges.
 */
public enum ArticleStatus {
    PUBLISHED,
    PENDING_REVIEW,
    PINNED,
    OFFICIAL,
    DELETED
}
