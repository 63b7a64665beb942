/*
 * Declares every QuaveDor server setting in one NeoForge config spec, which a static initializer
 * builds once when the class loads. Settings are grouped into sections: reporters, articles,
 * accounts, notifications, social, gui, images and server. Each group is opened with push and
 * closed with pop on the same builder, so its keys sit under that section name in the config file.
 * Each setting is published as a public static handle that other code reads at runtime. SPEC holds
 * them all and must be registered with the mod so the handles are bound to a loaded config file.
 */
package com.quavedor.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A holder of static handles only: the private constructor and final modifier keep it from being
 * instantiated or extended.
 */
public final class QuaveDorConfig {
    /**
     * Assigned last in the static block, after every define and pop, so it describes all the
     * settings declared below.
     */
    public static final ModConfigSpec SPEC;
    /**
     * On/off switches; each handle's default is the second argument to its define call in the
     * static block.
     */
    public static final ModConfigSpec.BooleanValue REQUIRE_REPORTER_APPROVAL, ALLOW_ARTICLE_IMAGES, REQUIRE_IMAGE_APPROVAL, FORCE_BLACK_AND_WHITE_IMAGES, ALLOW_PROFILE_PICTURES, ENABLE_BREAKING_NEWS_NOTIFICATIONS, ENABLE_FOLLOWER_NOTIFICATIONS, ENABLE_CHAT_NEWS_ANNOUNCEMENTS, ENABLE_ARTICLE_REACTIONS, ENABLE_BOOKMARKS, ENABLE_ARTICLE_COMMENTS, ENABLE_COMMENT_REPLIES, ENABLE_COMMENT_LIKES, ENABLE_ARTICLE_REPORTS, ENABLE_USER_REPORTS, ENABLE_REMEMBER_ME, ENABLE_FORGOT_PASSWORD, NOTIFY_ARTICLE_OWNER_ON_COMMENT, ENABLE_LIVE_GUI_UPDATES, COUNT_AUTHOR_OWN_VIEWS, ENABLE_BREAKING_NEWS_EFFECTS, ALLOW_ANONYMOUS_SOURCES, ALLOW_PINNED_ARTICLES, ONLY_OPS_CAN_PIN_ARTICLES, ENABLE_OFFICIAL_SERVER_NEWS;
    /**
     * Numeric limits built with defineInRange, so each carries a default plus an inclusive minimum
     * and maximum that the spec checks file values against.
     */
    public static final ModConfigSpec.IntValue MAX_IMAGES_PER_ARTICLE, MAX_IMAGE_SIZE_KB, MAX_IMAGE_DIMENSION, MAX_IMAGE_PIXEL_COUNT, MAX_COMMENT_LENGTH, COMMENT_COOLDOWN_SECONDS, COMMENTS_SENT_PER_ARTICLE, ARTICLE_REPORT_COOLDOWN_SECONDS, MAX_ARTICLE_TITLE_LENGTH, MAX_ARTICLE_SUBTITLE_LENGTH, MAX_ARTICLE_BODY_LENGTH, MAX_ARTICLE_TAGS, MAX_ARTICLE_TAG_LENGTH, MAX_REPORTER_BIO_LENGTH, ARTICLE_POST_COOLDOWN_SECONDS, BREAKING_NEWS_PRIORITY_SECONDS, BREAKING_NEWS_EFFECT_COOLDOWN_SECONDS, ARTICLES_PER_PAGE, ARTICLE_EDIT_WINDOW_MINUTES, ADMIN_PERMISSION_LEVEL;
    /**
     * Built with a plain define and no validator, so the spec accepts any string here; the section
     * comment only lists the style names for readers of the file.
     */
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_GUI_STYLE;

    static {
        // Pushes and pops must stay balanced and in this order. A missing pop would nest every
        // later section inside the previous one, e.g. articles.accounts.enableRememberMe instead
        // of accounts.enableRememberMe.
        var builder = new ModConfigSpec.Builder();
        // A comment given just before push becomes the comment on the section header in the
        // generated file rather than on a single key.
        builder.comment("Reporter access and moderation. Reading news is always public.").push("reporters");
        REQUIRE_REPORTER_APPROVAL = builder.comment("Require an OP to approve reporters before publishing.").define("requireReporterApproval", true);
        MAX_REPORTER_BIO_LENGTH = builder.comment("Maximum public reporter bio length.").defineInRange("maxReporterBioLength", 300, 20, 2000);
        // The upper bound of 86400 seconds is one day; the lower bound of 0 permits setting no
        // wait at all.
        ARTICLE_POST_COOLDOWN_SECONDS = builder.comment("Individual cooldown per reporter between successful article posts.").defineInRange("articlePostCooldownSeconds", 30, 0, 86400);
        builder.pop();
        builder.comment("Article and feed limits.").push("articles");
        MAX_ARTICLE_TITLE_LENGTH = builder.comment("Maximum article headline length.").defineInRange("maxArticleTitleLength", 80, 10, 256);
        MAX_ARTICLE_SUBTITLE_LENGTH = builder.comment("Maximum article subtitle length.").defineInRange("maxArticleSubtitleLength", 160, 0, 512);
        // The key stored in the file is maxArticleCharacters, not a name matching the field, so
        // admins edit that key to change MAX_ARTICLE_BODY_LENGTH.
        MAX_ARTICLE_BODY_LENGTH = builder.comment("Maximum article body characters. Formatting markers also count.").defineInRange("maxArticleCharacters", 800, 50, 50000);
        MAX_ARTICLE_TAGS = builder.comment("Maximum number of searchable tags per article.").defineInRange("maxArticleTags", 8, 0, 20);
        MAX_ARTICLE_TAG_LENGTH = builder.comment("Maximum length of one article tag.").defineInRange("maxArticleTagLength", 24, 3, 64);
        // Only 10 to 20 summaries per page are accepted, with 15 as the default.
        ARTICLES_PER_PAGE = builder.comment("Article summaries sent per paginated feed response.").defineInRange("articlesPerPage", 15, 10, 20);
        ALLOW_ANONYMOUS_SOURCES = builder.comment("Allow reporters to include optional anonymous-source notes.").define("allowAnonymousSources", true);
        ALLOW_PINNED_ARTICLES = builder.comment("Allow important stories to be pinned above the normal feed.").define("allowPinnedArticles", true);
        ONLY_OPS_CAN_PIN_ARTICLES = builder.comment("When true, only OP/admin commands may pin articles.").define("onlyOpsCanPinArticles", true);
        ENABLE_OFFICIAL_SERVER_NEWS = builder.comment("Allow OPs to mark articles as official server news.").define("enableOfficialServerNews", true);
        // The maximum of 10080 minutes equals seven days (7 × 24 × 60); 0 is also within range.
        ARTICLE_EDIT_WINDOW_MINUTES = builder.comment("Minutes after publication during which a reporter may edit their own article.").defineInRange("articleEditWindowMinutes", 30, 0, 10080);
        COUNT_AUTHOR_OWN_VIEWS = builder.comment("Whether opening your own article increases its view count.").define("countAuthorOwnViews", false);
        builder.pop();
        builder.comment("Reporter account session options.").push("accounts");
        ENABLE_REMEMBER_ME = builder.comment("Allow persistent per-player reporter sessions.").define("enableRememberMe", true);
        ENABLE_FORGOT_PASSWORD = builder.comment("Allow players to request an admin-assisted temporary password reset.").define("enableForgotPassword", true);
        builder.pop();
        builder.comment("Notifications.").push("notifications");
        ENABLE_BREAKING_NEWS_NOTIFICATIONS = builder.comment("Show prominent overlay alerts for newly published breaking news.").define("enableBreakingNewsNotifications", true);
        ENABLE_BREAKING_NEWS_EFFECTS = builder.comment("Use the polished breaking-news overlay and subtle alert sound.").define("enableBreakingNewsEffects", true);
        ENABLE_FOLLOWER_NOTIFICATIONS = builder.comment("Show an in-GUI notification to online followers when a reporter publishes.").define("enableFollowerNotifications", true);
        ENABLE_CHAT_NEWS_ANNOUNCEMENTS = builder.comment("Send newly published article announcements in chat to followers of that reporter.").define("enableChatNewsAnnouncements", true);
        NOTIFY_ARTICLE_OWNER_ON_COMMENT = builder.comment("Notify an online article owner when another player comments or replies.").define("notifyArticleOwnerOnComment", true);
        builder.pop();
        builder.comment("Optional social features.").push("social");
        ENABLE_ARTICLE_REACTIONS = builder.comment("Allow Like, Important, Funny, Suspicious, and Breaking reactions.").define("enableArticleReactions", true);
        ENABLE_BOOKMARKS = builder.comment("Allow readers to save articles to their private reading list.").define("enableBookmarks", true);
        ENABLE_ARTICLE_COMMENTS = builder.comment("Allow readers to leave comments on published articles.").define("enableArticleComments", true);
        ENABLE_COMMENT_REPLIES = builder.comment("Allow nested replies to article comments.").define("enableCommentReplies", true);
        ENABLE_COMMENT_LIKES = builder.comment("Allow players to like and unlike article comments.").define("enableCommentLikes", true);
        ENABLE_ARTICLE_REPORTS = builder.comment("Allow readers to report inappropriate articles to online OPs.").define("enableArticleReports", true);
        ENABLE_USER_REPORTS = builder.comment("Allow readers to report QuaveDor user profiles to online OPs.").define("enableUserReports", true);
        MAX_COMMENT_LENGTH = builder.comment("Maximum length of one article comment.").defineInRange("maxCommentLength", 300, 20, 512);
        COMMENT_COOLDOWN_SECONDS = builder.comment("Individual cooldown between comments.").defineInRange("commentCooldownSeconds", 5, 0, 300);
        // The default of 100 sits at the upper bound, so admins can only lower it, down to 10.
        COMMENTS_SENT_PER_ARTICLE = builder.comment("Maximum threaded comments sent when an article opens. Kept bounded for large servers.").defineInRange("commentsSentPerArticle", 100, 10, 100);
        ARTICLE_REPORT_COOLDOWN_SECONDS = builder.comment("Individual cooldown between article reports.").defineInRange("articleReportCooldownSeconds", 60, 0, 3600);
        builder.pop();
        builder.comment("Client GUI behavior.").push("gui");
        ENABLE_LIVE_GUI_UPDATES = builder.comment("Refresh open QuaveDor screens when relevant server data changes.").define("enableLiveGuiUpdates", true);
        builder.pop();
        builder.comment("Bounded article image uploads. Images are normalized to PNG server-side.").push("images");
        ALLOW_ARTICLE_IMAGES = builder.comment("Allow reporters to attach local PNG/JPEG files to articles.").define("allowArticleImages", true);
        REQUIRE_IMAGE_APPROVAL = builder.comment("Default false. When true, image articles stay hidden until /news review approve <articleId>.").define("requireImageApproval", false);
        // The file key is blackAndWhiteImages, which differs from the field name
        // FORCE_BLACK_AND_WHITE_IMAGES.
        FORCE_BLACK_AND_WHITE_IMAGES = builder.comment("Convert uploaded images to black and white before storage/display. Default false keeps images in color.").define("blackAndWhiteImages", false);
        ALLOW_PROFILE_PICTURES = builder.comment("Reserved switch for reporter profile-picture uploads.").define("allowProfilePictures", true);
        // Both the default and the maximum are 3, so the file can lower this count to 0 but never
        // raise it.
        MAX_IMAGES_PER_ARTICLE = builder.comment("Maximum images per article. Kept at three to bound packets and world-save growth.").defineInRange("maxImagesPerArticle", 3, 0, 3);
        // Measured in kilobytes, so the default of 1024 is one megabyte and the range spans 16 KB
        // to 4 MB.
        MAX_IMAGE_SIZE_KB = builder.comment("Maximum size of each uploaded image before and after normalization.").defineInRange("maxImageSizeKB", 1024, 16, 4096);
        MAX_IMAGE_DIMENSION = builder.comment("Longest stored image edge in pixels. Larger images are downscaled without stretching.").defineInRange("maxImageDimension", 2560, 256, 4096);
        // The bounds are computed as int products: 512 × 512 = 262,144 and 4096 × 4096 =
        // 16,777,216, well under the int limit. The default equals the maximum, which is also the
        // square of the largest allowed maxImageDimension.
        MAX_IMAGE_PIXEL_COUNT = builder.comment("Maximum decoded image pixel count before processing. Protects servers from oversized images.").defineInRange("maxImagePixelCount", 4096 * 4096, 512 * 512, 4096 * 4096);
        builder.pop();
        builder.comment("Presentation and permissions.").push("server");
        DEFAULT_GUI_STYLE = builder.comment("CLASSIC_NEWSPAPER, MODERN_NEWS_APP, MILITARY_BULLETIN, GOVERNMENT_ANNOUNCEMENT, or EMERGENCY_BROADCAST.").define("defaultGuiStyle", "CLASSIC_NEWSPAPER");
        // Bounded to 0 through 4, the span of Minecraft operator permission levels; the default of
        // 2 is the usual level for command-running OPs.
        ADMIN_PERMISSION_LEVEL = builder.comment("Minecraft OP level used for QuaveDor admin actions.").defineInRange("adminPermissionLevel", 2, 0, 4);
        // 300 seconds is the stated five minutes; the allowed range runs from 30 seconds to one
        // hour.
        BREAKING_NEWS_PRIORITY_SECONDS = builder.comment("How long a breaking article stays above normal articles. Default is five minutes.").defineInRange("breakingNewsPrioritySeconds", 300, 30, 3600);
        BREAKING_NEWS_EFFECT_COOLDOWN_SECONDS = builder.comment("Minimum time between prominent breaking-news effects. Articles still publish normally.").defineInRange("breakingNewsEffectCooldownSeconds", 30, 0, 3600);
        builder.pop();
        // Built only after the final pop, so any setting defined after this call would not be part
        // of SPEC.
        SPEC = builder.build();
    }
    /**
     * Private so the class is used only through its static fields.
     */
    private QuaveDorConfig() {}
}
