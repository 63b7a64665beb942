/*
 * Shows one article: its text lines, its approved images drawn as textures, and its comment
 * thread, with buttons that send the reader's actions to the server. show swaps in a new
 * ArticleDetail, releasing the old textures first, and reload rebuilds the widgets. init then
 * registers the new images again, because releaseImages clears imagesLoaded. Most buttons only
 * send a packet; the screen changes when the server answers with a new article or with a change
 * notice that leads to refresh. replyTo survives rebuilds and switches the comment box into reply
 * mode.
 */
package com.quavedor.client.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.quavedor.data.ArticleReaction;
import com.quavedor.network.ArticleCommentView;
import com.quavedor.network.ArticleDetail;
import com.quavedor.network.packet.AddCommentC2S;
import com.quavedor.network.packet.BookmarkArticleC2S;
import com.quavedor.network.packet.DeleteArticleC2S;
import com.quavedor.network.packet.DeleteCommentC2S;
import com.quavedor.network.packet.FollowReporterC2S;
import com.quavedor.network.packet.ReactArticleC2S;
import com.quavedor.network.packet.ReportArticleC2S;
import com.quavedor.network.packet.RequestArticleC2S;
import com.quavedor.network.packet.RequestProfileC2S;
import com.quavedor.network.packet.ToggleCommentLikeC2S;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** One article as the reader sees it, with its approved images and its comment thread. */
public final class ArticleScreen extends QuaveDorScreen {
    /**
     * Returned to by Back and onClose.
     */
    private final Screen parent;
    private ArticleDetail article;
    // One per approved image; a null id marks an image that could not be decoded.
    private final List<Picture> pictures = new ArrayList<>();
    private boolean imagesLoaded;
    /**
     * Id of the comment being answered. 0 means a top-level comment, which the replyTo > 0 checks
     * rely on.
     */
    private long replyTo;

    public ArticleScreen(ArticleDetail article, Screen parent) {
        super(Component.literal("QuaveDor Article"));
        this.article = article;
        this.parent = parent;
    }

    public long articleId() {
        return article.id();
    }

    public void show(ArticleDetail article) {
        releaseImages();
        this.article = article;
        reload();
    }

    /**
     * Only sends the request. The answer comes through receiveArticleChunk, which calls show on
     * this screen when its id matches.
     */
    public void refresh() {
        send(new RequestArticleC2S(article.id()));
    }

    @Override
    protected void init() {
        // init runs on every rebuild; the flag keeps the same article's textures from being
        // registered twice.
        if (!imagesLoaded) loadImages();
        long id = article.id();
        // One button per reaction, sending the enum name. The captured id means a click sends the
        // article shown when the buttons were built.
        for (ArticleReaction reaction : ArticleReaction.values()) {
            button(reaction.displayName(), () -> send(new ReactArticleC2S(id, reaction.name())));
        }
        newRow();
        button(article.bookmarked() ? "Remove bookmark" : "Bookmark", () -> send(new BookmarkArticleC2S(id)));
        // Readers get the follow button only on articles that are not their own.
        if (!article.authorId().equals(minecraft.player.getUUID())) {
            // A follow is announced as a PROFILE change, so the article is asked for again here.
            button(article.followedAuthor() ? "Unfollow author" : "Follow author", () -> {
                send(new FollowReporterC2S(article.authorId()));
                refresh();
            });
        }
        button("Author profile", () -> send(new RequestProfileC2S(article.authorId())));
        // The editor gets this screen as its parent and no session. Its body limit therefore falls
        // back to 50,000 characters, and since it is editing, it never reads the session's image
        // settings.
        if (article.canEdit()) button("Edit", () -> open(new EditorScreen(this, null, article)));
        // Back to the newswire, which the server's next page then updates.
        if (article.canDelete()) button("Delete article", () -> { send(new DeleteArticleC2S(id)); onClose(); });
        button("Back", this::onClose);
        newRow();
        if (article.articleReportsEnabled()) {
            // The box is built before its button, so the lambda reads the reason typed at click
            // time.
            EditBox reason = box("Report reason", "", 256);
            button("Report article", () -> send(new ReportArticleC2S(id, reason.getValue())));
            newRow();
        }
        EditBox comment = box("Comment", "", 512);
        button(replyTo > 0 ? "Post reply" : "Post comment", () -> {
            // replyTo is read at click time and reset to 0 after sending, so the next comment is
            // top-level.
            send(new AddCommentC2S(id, replyTo, comment.getValue()));
            comment.setValue("");
            replyTo = 0;
        });
        if (replyTo > 0) button("Cancel reply", () -> { replyTo = 0; reload(); });
        newRow();
        for (ArticleCommentView view : article.comments()) {
            // Deleted comments get no buttons, but commentLines still lists them as [deleted] so
            // their replies keep their place.
            if (view.deleted()) continue;
            if (article.commentRepliesEnabled()) button("Reply #" + view.id(), () -> { replyTo = view.id(); reload(); });
            if (article.commentLikesEnabled()) {
                button((view.liked() ? "Unlike #" : "Like #") + view.id(), () -> send(new ToggleCommentLikeC2S(id, view.id())));
            }
            if (view.canDelete()) button("Delete #" + view.id(), () -> send(new DeleteCommentC2S(id, view.id())));
        }
    }

    @Override
    protected List<String> lines() {
        List<String> lines = new ArrayList<>();
        // Any status other than PUBLISHED, PINNED and OFFICIAL is shown in brackets before the id.
        // The three flag tags come from their own fields.
        lines.add((article.breakingNews() ? "[BREAKING] " : "") + (article.pinned() ? "[PINNED] " : "") + (article.official() ? "[OFFICIAL] " : "")
                + (List.of("PUBLISHED", "PINNED", "OFFICIAL").contains(article.status()) ? "" : "[" + article.status() + "] ")
                + "#" + article.id() + " " + article.title());
        if (!article.subtitle().isEmpty()) lines.add(article.subtitle());
        lines.add("By " + article.authorName() + (article.authorVerified() ? " [VERIFIED]" : "") + " | " + article.authorFollowers()
                + " followers" + (article.followedAuthor() ? " | Following" : "") + (article.bookmarked() ? " | Bookmarked" : ""));
        lines.add(article.category() + " | " + article.views() + " views | " + article.totalCommentCount() + " comments");
        if (!article.tags().isEmpty()) lines.add("Tags: " + article.tags());
        if (!article.location().isEmpty()) lines.add("Location: " + article.location());
        if (!article.anonymousSourceNote().isEmpty()) lines.add("Anonymous source: " + article.anonymousSourceNote());
        // An empty viewerReaction means the reader has not reacted, and nothing is appended.
        String mine = article.viewerReaction().isEmpty() ? "" : " | Yours: " + ArticleReaction.safeValueOf(article.viewerReaction()).displayName();
        lines.add(ArticleReaction.LIKE.displayName() + " " + article.likes() + " | " + ArticleReaction.IMPORTANT.displayName() + " "
                + article.important() + " | " + ArticleReaction.FUNNY.displayName() + " " + article.funny() + " | "
                + ArticleReaction.SUSPICIOUS.displayName() + " " + article.suspicious() + " | "
                + ArticleReaction.BREAKING_NEWS.displayName() + " " + article.breakingReactions() + mine);
        // Each newline in the body gives its own drawn line.
        lines.addAll(List.of(article.body().split("\n")));
        // totalImageCount includes images not yet approved, while images holds only the delivered
        // ones. Example: 3 total and 1 delivered gives "2 image(s) awaiting review".
        if (article.totalImageCount() > article.images().size()) {
            lines.add((article.totalImageCount() - article.images().size()) + " image(s) awaiting review");
        }
        return lines;
    }

    private List<String> commentLines() {
        List<String> lines = new ArrayList<>();
        lines.add("Comments (" + article.totalCommentCount() + ")");
        // Replies follow their parent, so a parent's depth is known before its replies.
        Map<Long, Integer> depth = new HashMap<>();
        for (ArticleCommentView view : article.comments()) {
            // A comment whose parentId is not yet in the map gets level 0. A reply gets its
            // parent's level plus one, indented by two spaces per level. Example: #1, its reply
            // #3, and #3's reply #5 get levels 0, 1 and 2, so #5 is indented four spaces.
            int level = depth.containsKey(view.parentId()) ? depth.get(view.parentId()) + 1 : 0;
            depth.put(view.id(), level);
            lines.add("  ".repeat(level) + "#" + view.id() + " " + view.authorName() + ": " + (view.deleted() ? "[deleted]" : view.body())
                    + (article.commentLikesEnabled() ? " | " + view.likes() + " likes" + (view.liked() ? " (you)" : "") : ""));
        }
        if (replyTo > 0) lines.add("Replying to #" + replyTo);
        return lines;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Each drawLines call returns the y where the next block starts, which stacks text, images
        // and comments.
        int y = drawLines(graphics, lines(), 8);
        for (int index = 0; index < pictures.size(); index++) {
            Picture picture = pictures.get(index);
            if (picture.id() == null) {
                y = drawLines(graphics, List.of("Image " + (index + 1) + " could not be shown."), y);
                continue;
            }
            y = drawLines(graphics, List.of("Image " + (index + 1) + ": " + picture.width() + "x" + picture.height()), y);
            // Fitted to the text column without stretching.
            int drawWidth = Math.min(picture.width(), width / 2 - 16);
            int drawHeight = picture.height() * drawWidth / picture.width();
            graphics.blit(picture.id(), 8, y, drawWidth, drawHeight);
            y += drawHeight + 4;
        }
        drawLines(graphics, commentLines(), y);
        ScreenRenderUtils.renderWidgets(this, graphics, mouseX, mouseY, partialTick);
    }

    private void loadImages() {
        imagesLoaded = true;
        for (int index = 0; index < article.images().size(); index++) {
            // Ids built from the article id and the image index give each image of the article its
            // own texture.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("quavedor", "article/" + article.id() + "/" + index);
            try {
                NativeImage image = NativeImage.read(article.images().get(index));
                pictures.add(new Picture(id, image.getWidth(), image.getHeight()));
                minecraft.getTextureManager().register(id, new DynamicTexture(image));
            } catch (IOException exception) {
                // An unreadable image still gets an entry, with a null id, so list positions keep
                // matching image numbers.
                pictures.add(new Picture(null, 0, 0));
            }
        }
    }

    /**
     * Frees every registered texture and clears the flag. It runs on show and on removal, so a
     * replaced or closed article leaves no textures registered.
     */
    private void releaseImages() {
        pictures.stream().filter(picture -> picture.id() != null)
                .forEach(picture -> minecraft.getTextureManager().release(picture.id()));
        pictures.clear();
        imagesLoaded = false;
    }

    @Override
    public void removed() {
        releaseImages();
    }

    @Override
    public void onClose() {
        back(parent);
    }

    private record Picture(ResourceLocation id, int width, int height) {
    }
}
