/*
 * Collects an article's fields in edit boxes and sends them through LargePayloadC2S as a
 * submission, a draft or an edit. For a new article, the first init asks for the saved draft; fill
 * later replaces the fields and rebuilds the widgets. Leaving the screen then saves the boxes back
 * as a draft without telling the player. The box values are read only when a button is clicked,
 * and images are collected from the saved draft images plus the file paths typed in.
 */
package com.quavedor.client.screen;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.data.ArticleCategory;
import com.quavedor.network.ArticleDetail;
import com.quavedor.network.ArticleDraftView;
import com.quavedor.network.ReporterSessionView;
import com.quavedor.network.packet.EditArticleC2S;
import com.quavedor.network.packet.LargePayloadC2S;
import com.quavedor.network.packet.RequestDraftC2S;
import com.quavedor.network.packet.SaveDraftC2S;
import com.quavedor.network.packet.SubmitArticleC2S;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Writes a new article from the saved draft, or edits a published one (editing is then set; the
 * server keeps its images). Images are read from the file paths the player types.
 */
public final class EditorScreen extends QuaveDorScreen {
    private final Screen parent;
    /**
     * Null when opened from an article for editing; lines() and the body limit check for that.
     */
    private final ReporterSessionView session;
    private final ArticleDetail editing;
    private String title = "", subtitle = "", body = "", tags = "", location = "", sourceNote = "";
    private ArticleCategory category = ArticleCategory.LOCAL;
    private boolean breaking;
    // The draft's images, already normalized by the server.
    private List<byte[]> savedImages = List.of();
    /**
     * draftRequested ensures a single draft request across rebuilds. draftReceived gates the save
     * on leaving, and published suppresses that save after a publish.
     */
    private boolean draftRequested, draftReceived, published;
    private EditBox titleBox, subtitleBox, bodyBox, tagsBox, locationBox, sourceBox;
    private final List<EditBox> imageBoxes = new ArrayList<>();

    public EditorScreen(Screen parent, ReporterSessionView session, ArticleDetail editing) {
        super(Component.literal(editing == null ? "QuaveDor Editor" : "QuaveDor Editor: #" + editing.id()));
        this.parent = parent;
        this.session = session;
        this.editing = editing;
        if (editing != null) {
            title = editing.title();
            subtitle = editing.subtitle();
            body = editing.body();
            category = category(editing.category());
            tags = editing.tags();
            location = editing.location();
            breaking = editing.breakingNews();
            sourceNote = editing.anonymousSourceNote();
        }
    }

    public boolean editing() {
        return editing != null;
    }

    public Screen parent() {
        return parent;
    }

    /** The saved draft replaces what the editor holds. */
    public void fill(ArticleDraftView draft) {
        draftReceived = true;
        title = draft.title();
        subtitle = draft.subtitle();
        body = draft.body();
        category = ArticleCategory.safeValueOf(draft.category());
        tags = draft.tags();
        location = draft.location();
        breaking = draft.breakingNews();
        savedImages = draft.images();
        // Rebuilding reruns init, so the boxes show the draft and the number of image boxes
        // shrinks by the saved images.
        rebuildWidgets();
    }

    /** Back to the newswire without saving: the server has cleared the draft. */
    public void published() {
        published = true;
        back(parent);
    }

    @Override
    protected void init() {
        if (editing == null && !draftRequested) {
            draftRequested = true;
            send(new RequestDraftC2S());
        }
        titleBox = box("Title", title, 256);
        subtitleBox = box("Subtitle", subtitle, 512);
        bodyBox = box("Body", body, session != null ? session.maxArticleCharacters() : 50_000);
        tagsBox = box("Tags (comma separated)", tags, 512);
        locationBox = box("Location", location, 256);
        sourceBox = box("Anonymous source note", sourceNote, 512);
        imageBoxes.clear();
        // Example: a limit of 4 images and 1 saved image give 3 file boxes. Editing gives none,
        // since the server keeps the published images, and a negative count gives none either.
        // session is read here only for a new article.
        int freeImages = editing == null && session.imagesAllowed() ? session.maxImagesPerArticle() - savedImages.size() : 0;
        for (int index = 0; index < freeImages; index++) imageBoxes.add(box("Image file " + (index + 1), "", 1024));
        button("Category: " + category.displayName(), () -> { category = next(category); reload(); });
        button("Breaking: " + (breaking ? "on" : "off"), () -> { breaking = !breaking; reload(); });
        newRow();
        if (editing == null) {
            button("Publish", this::publish);
            button("Save draft", () -> saveDraft(true));
            // Clearing only changes the client's copy; the stored draft changes at the next save.
            if (!savedImages.isEmpty()) button("Clear saved images", () -> { savedImages = List.of(); reload(); });
        } else {
            button("Save changes", () -> LargePayloadC2S.sendEdit(new EditArticleC2S(editing.id(), titleBox.getValue(),
                    subtitleBox.getValue(), bodyBox.getValue(), category.name(), tagsBox.getValue(), locationBox.getValue(),
                    breaking, sourceBox.getValue())));
        }
        button("Back", this::onClose);
    }

    private void publish() {
        List<byte[]> images = images(true);
        // images(true) has already told the player which file failed, so nothing is sent.
        if (images == null) return;
        LargePayloadC2S.sendSubmission(new SubmitArticleC2S(titleBox.getValue(), subtitleBox.getValue(), bodyBox.getValue(),
                category.name(), tagsBox.getValue(), locationBox.getValue(), breaking, sourceBox.getValue(), images));
    }

    private void saveDraft(boolean notify) {
        // With notify false, as when leaving, unreadable files are skipped instead of stopping the
        // save.
        List<byte[]> images = images(notify);
        if (images == null) return;
        // savedAt is set by the server when it stores the draft.
        LargePayloadC2S.sendDraft(new SaveDraftC2S(new ArticleDraftView(titleBox.getValue(), subtitleBox.getValue(),
                bodyBox.getValue(), category.name(), tagsBox.getValue(), locationBox.getValue(), breaking, images, 0L), notify));
    }

    /** The saved images and the typed files; null after telling the player a file cannot be read, when report is set. */
    private List<byte[]> images(boolean report) {
        // The saved images come first, then the typed files in box order. Blank boxes are ignored.
        List<byte[]> images = new ArrayList<>(savedImages);
        for (EditBox box : imageBoxes) {
            String path = box.getValue().trim();
            if (path.isEmpty()) continue;
            try {
                // The file's raw bytes are sent as they are; no format is checked here.
                images.add(Files.readAllBytes(Path.of(path)));
            } catch (IOException | InvalidPathException exception) {
                if (!report) continue;
                ClientPacketHandlers.notify("Cannot read image file " + path + ".", true);
                return null;
            }
        }
        return images;
    }

    @Override
    public void removed() {
        // Leaving keeps the work as the draft, silently; not before the saved draft has arrived,
        // which would overwrite it.
        if (editing == null && draftReceived && !published) saveDraft(false);
    }

    @Override
    public void onClose() {
        back(parent);
    }

    @Override
    protected List<String> lines() {
        List<String> lines = new ArrayList<>();
        lines.add(editing == null ? "Write an article" : "Editing #" + editing.id() + ": images stay as published");
        // Reads bodyBox, so it relies on init having run.
        lines.add("Body: " + bodyBox.getValue().length() + " characters"
                + (session != null ? " of " + session.maxArticleCharacters() : ""));
        if (!savedImages.isEmpty()) lines.add(savedImages.size() + " image(s) saved with the draft");
        if (!imageBoxes.isEmpty()) lines.add("Image files: type a PNG or JPEG path");
        return lines;
    }
}
