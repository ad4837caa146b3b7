/*
 * Shows a paged browser of Modrinth projects and a list of locally installed files for three
 * content categories, with actions to download, enable or disable, and delete each entry. Every
 * change of category, tab, sort, query or page updates the screen's state and calls
 * refreshContent. That call clears the list, captures the query, starts a new refresh number,
 * fetches off the client thread, and applies the result back on it only if no newer refresh has
 * started. Browse results come in pages of 20, with a server-side total that drives the page
 * buttons and label. The installed tab loads everything at once, filters by filename locally, and
 * disables sorting and paging.
 */
package v12.aerosync.gui;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import v13.aerosync.AeroSyncMod;
import v13.aerosync.modrinth.ModrinthCatalogClient;
import v13.aerosync.platform.AeroClientUi;
import v13.aerosync.util.AeroToastUtils;

public class AeroContentCatalogScreen extends Screen {
    private final Screen parent;

    // State
    private String selectedCategory = "mod"; // mod, resourcepack, shader
    /**
     * Switches between the remote search and the local listing; when true, the sort and page
     * buttons are disabled.
     */
    private boolean isInstalledTab = false;
    private String currentSort = "downloads";
    /**
     * Zero-based page index; the search offset is currentPage * 20.
     */
    private int currentPage = 0;
    /**
     * In browse mode this is the total reported by the search; in the installed tab it is the
     * number of rows left after filtering. It is read by changePage, updatePaginationButtons and
     * the page label.
     */
    private int totalHits = 0;
    /**
     * True from the start of a refresh until the current refresh's result is applied; while true,
     * the loading text replaces the empty text.
     */
    private boolean isLoading = false;
    // Counts refreshes; a result that arrives after a newer refresh has begun is dropped.
    private int refreshId = 0;

    // Widgets
    private EditBox searchField;
    private Button sortButton;
    private Button prevButton;
    private Button nextButton;
    private Button categoryModBtn, categoryPackBtn, categoryShaderBtn;
    private Button tabBrowseBtn, tabInstalledBtn;
    private CatalogListWidget listWidget;

    public AeroContentCatalogScreen(Screen parent) {
        super(Component.translatable("aerosync.title.modrinth_catalog"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Widgets are rebuilt on every init, for example after a resize, but the state fields
        // above persist, so the category, tab, sort and page survive and are fetched again.
        int centerX = this.width / 2;
        int topY = 22;

        // 1. Category Selectors (Row 1)
        this.categoryModBtn = Button.builder(Component.translatable("aerosync.tab.mods"), b -> selectCategory("mod"))
                .bounds(centerX - 155, topY, 100, 18).build();
        this.categoryPackBtn = Button.builder(Component.translatable("aerosync.tab.resourcepacks"), b -> selectCategory("resourcepack"))
                .bounds(centerX - 50, topY, 100, 18).build();
        this.categoryShaderBtn = Button.builder(Component.translatable("aerosync.tab.shaders"), b -> selectCategory("shader"))
                .bounds(centerX + 55, topY, 100, 18).build();

        // Three 100-pixel buttons placed at -155, -50 and +55 from the centre leave 5-pixel gaps
        // and span 310 pixels.
        this.addRenderableWidget(categoryModBtn);
        this.addRenderableWidget(categoryPackBtn);
        this.addRenderableWidget(categoryShaderBtn);

        // 2. Mode & Sort Selectors (Row 2)
        int modeY = topY + 22;
        this.tabBrowseBtn = Button.builder(Component.translatable("aerosync.tab.browse"), b -> selectTab(false))
                .bounds(centerX - 155, modeY, 110, 18).build();
        this.tabInstalledBtn = Button.builder(Component.translatable("aerosync.tab.installed"), b -> selectTab(true))
                .bounds(centerX - 40, modeY, 110, 18).build();

        this.addRenderableWidget(tabBrowseBtn);
        this.addRenderableWidget(tabInstalledBtn);

        // Search Box
        this.searchField = new EditBox(this.font, centerX + 75, modeY, 95, 18, Component.translatable("aerosync.button.search"));
        this.searchField.setMaxLength(128);
        this.searchField.setHint(Component.literal("Поиск..."));
        // A new query starts again from page 0, like a new category, tab or sort.
        this.searchField.setResponder(text -> {
            currentPage = 0;
            // The responder fires on every edit, so each keystroke starts a refresh; results from
            // earlier keystrokes are dropped once they arrive.
            refreshContent();
        });
        this.addRenderableWidget(searchField);

        // Sort Button
        this.sortButton = Button.builder(getSortButtonText(), b -> cycleSort())
                .bounds(centerX + 173, modeY, 80, 18).build();
        this.addRenderableWidget(sortButton);

        // 3. Main List Widget
        int listTop = modeY + 24;
        // listTop is 22 + 22 + 24 = 68; the 32 pixels left below the list hold the bottom button
        // row at height - 26.
        int listBottom = this.height - 32;
        int listHeight = listBottom - listTop;
        // A row height of 36 fits the three text lines a ProjectEntry draws, at y + 2, y + 14 and
        // y + 24.
        this.listWidget = new CatalogListWidget(this.minecraft, this.width, listHeight, listTop, 36);
        this.addRenderableWidget(listWidget);

        // 4. Pagination & Back Buttons
        int bottomY = this.height - 26;
        // Both arrows go through changePage, which ignores a step past either end.
        this.prevButton = Button.builder(Component.literal("<"), b -> changePage(-1))
                .bounds(centerX - 150, bottomY, 30, 20).build();
        this.nextButton = Button.builder(Component.literal(">"), b -> changePage(1))
                .bounds(centerX - 70, bottomY, 30, 20).build();
        this.addRenderableWidget(prevButton);
        this.addRenderableWidget(nextButton);

        this.addRenderableWidget(Button.builder(Component.translatable("aerosync.button.back"), b -> {
            if (minecraft != null) AeroClientUi.setScreen(minecraft, parent);
        }).bounds(centerX + 50, bottomY, 100, 20).build());

        // This runs before the first refresh so the selected category and tab already show as
        // disabled when the screen opens.
        updateCategoryAndTabButtons();
        refreshContent();
    }

    private void selectCategory(String cat) {
        this.selectedCategory = cat;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    private void selectTab(boolean installed) {
        this.isInstalledTab = installed;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    private void cycleSort() {
        // downloads -> relevance -> updated -> newest
        String nextSort;
        // Any value not matched, including "newest", falls to the default and wraps back to
        // "downloads".
        switch (currentSort) {
            case "downloads" -> nextSort = "relevance";
            case "relevance" -> nextSort = "updated";
            case "updated" -> nextSort = "newest";
            default -> nextSort = "downloads";
        }
        this.currentSort = nextSort;
        this.sortButton.setMessage(getSortButtonText());
        this.currentPage = 0;
        refreshContent();
    }

    private Component getSortButtonText() {
        String sortKey = "aerosync.sort." + currentSort;
        // The sort name is resolved to a string first and passed as the argument of the outer
        // "aerosync.button.sort" template.
        return Component.translatable("aerosync.button.sort", Component.translatable(sortKey).getString());
    }

    private void updateCategoryAndTabButtons() {
        // The button of the selected category is disabled to mark it as chosen; the null checks
        // let this run before init has built the widgets.
        if (categoryModBtn != null) categoryModBtn.active = !"mod".equalsIgnoreCase(selectedCategory);
        if (categoryPackBtn != null) categoryPackBtn.active = !"resourcepack".equalsIgnoreCase(selectedCategory);
        if (categoryShaderBtn != null) categoryShaderBtn.active = !"shader".equalsIgnoreCase(selectedCategory);

        if (tabBrowseBtn != null) tabBrowseBtn.active = isInstalledTab;
        if (tabInstalledBtn != null) tabInstalledBtn.active = !isInstalledTab;

        // Sorting is off in the installed tab because getInstalled is called without a sort; the
        // search field stays usable in both tabs.
        if (sortButton != null) sortButton.active = !isInstalledTab;
        if (searchField != null) searchField.active = true;
    }

    private void changePage(int dir) {
        int newPage = currentPage + dir;
        // With 45 hits, page 2 is allowed (40 < 45), but page 3 is refused (60 ≥ 45), as is page
        // -1.
        if (newPage >= 0 && newPage * 20 < totalHits) {
            currentPage = newPage;
            refreshContent();
        }
    }

    private void refreshContent() {
        // Before init has created the list there is nothing to fill, so no fetch starts.
        if (listWidget == null) return;
        // Clearing at once means the old rows disappear while loading, and the render shows the
        // loading text.
        listWidget.clear();
        isLoading = true;
        // Each refresh keeps its own number; its callback applies results only while that number
        // is still the latest.
        int refresh = ++refreshId;

        // Captured here so the background task and its callback see one fixed query, category and
        // sort.
        String query = searchField != null ? searchField.getValue().trim() : "";
        String category = selectedCategory;
        String sort = currentSort;
        // The game directory is read here on the client thread and captured, like the query, for
        // the background task.
        Path gameDir = FabricLoader.getInstance().getGameDir();

        if (isInstalledTab) {
            // getInstalled runs on the common pool; the continuation then hands the widget updates
            // to Minecraft's client thread through execute.
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                    .thenAcceptAsync(items -> {
                        if (minecraft != null) {
                            minecraft.execute(() -> {
                                if (refresh != refreshId) return;
                                listWidget.clear();
                                for (ModrinthCatalogClient.LocalItem item : items) {
                                    // The match is a case-insensitive substring test on the
                                    // filename: "Sodium" keeps "sodium-fabric.jar", and a blank
                                    // query keeps every item.
                                    if (query.isBlank() || item.filename().toLowerCase().contains(query.toLowerCase())) {
                                        listWidget.addLocalEntry(item);
                                    }
                                }
                                isLoading = false;
                                // totalHits here counts only the rows that passed the filter.
                                totalHits = listWidget.children().size();
                                updatePaginationButtons();
                            });
                        }
                    });
        } else {
            // For page 2 the offset is 40, so the search asks for items 40 to 59.
            int offset = currentPage * 20;
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.search(query, category, sort, offset, 20);
                } catch (Exception e) {
                    AeroSyncMod.LOGGER.error("Failed querying Modrinth API: {}", e.getMessage(), e);
                    return new ModrinthCatalogClient.SearchResult(List.of(), 0);
                }
            }).thenAcceptAsync(result -> {
                if (minecraft != null) {
                    minecraft.execute(() -> {
                        if (refresh != refreshId) return;
                        listWidget.clear();
                        // totalHits is set before updatePaginationButtons so the next button
                        // reflects this response.
                        this.totalHits = result.totalHits();
                        for (ModrinthCatalogClient.ProjectItem item : result.items()) {
                            listWidget.addProjectEntry(item);
                        }
                        isLoading = false;
                        updatePaginationButtons();
                    });
                }
            });
        }
    }

    private void updatePaginationButtons() {
        if (prevButton != null) prevButton.active = !isInstalledTab && currentPage > 0;
        // With 45 hits, next is active on page 1, since 40 < 45, but not on page 2, since 60 ≥ 45.
        if (nextButton != null) nextButton.active = !isInstalledTab && (currentPage + 1) * 20 < totalHits;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        super.extractRenderState(ctx, mouseX, mouseY, delta);
        int centerX = this.width / 2;

        // Titles
        drawCenteredText(ctx, this.title, centerX, 6, 0xFFFFFF);

        // The loading text takes precedence; the empty text appears only after a result has been
        // applied and it had no rows.
        if (isLoading) {
            drawCenteredText(ctx, Component.translatable("aerosync.status.loading"), centerX, this.height / 2, 0xFFFF55);
        } else if (listWidget != null && listWidget.children().isEmpty()) {
            drawCenteredText(ctx, Component.translatable("aerosync.status.empty"), centerX, this.height / 2, 0xAAAAAA);
        }

        // Pagination index display
        if (!isInstalledTab && totalHits > 0) {
            // For 45 hits, ceil(45 / 20.0) is 3, so the first page reads "1 / 3".
            int maxPages = (int) Math.ceil(totalHits / 20.0);
            String pageLabel = (currentPage + 1) + " / " + maxPages;
            drawCenteredText(ctx, Component.literal(pageLabel), centerX - 110, this.height - 21, 0xDDDDDD);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // An alpha of 0xC0 makes the dark fill partly see-through.
        ctx.fill(0, 0, this.width, this.height, 0xC0101010);
    }

    private void drawCenteredText(GuiGraphicsExtractor ctx, Component text, int x, int y, int color) {
        ctx.centeredText(this.font, text, x, y, color);
    }

    // 🟦 --- List Widget & Entries ---

    private class CatalogListWidget extends ContainerObjectSelectionList<CatalogEntry> {
        public CatalogListWidget(Minecraft client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        public void clear() {
            clearEntries();
        }

        public void addProjectEntry(ModrinthCatalogClient.ProjectItem item) {
            addEntry(new ProjectEntry(item));
        }

        public void addLocalEntry(ModrinthCatalogClient.LocalItem item) {
            addEntry(new LocalEntry(item));
        }

        @Override
        public int getRowWidth() {
            // Rows are capped at 380 pixels and keep a 10-pixel margin on each side on narrow
            // screens.
            return Math.min(380, this.width - 20);
        }
    }

    /**
     * A common entry base lets one list hold both project rows and local rows.
     */
    private abstract class CatalogEntry extends ContainerObjectSelectionList.Entry<CatalogEntry> {}

    // 🟩 Search Result (Project) Entry
    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final Button downloadBtn;
        /**
         * Set for the duration of one download, so a second click cannot start another.
         */
        private boolean downloading = false;

        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = Button.builder(Component.translatable("aerosync.button.download"), b -> triggerDownload())
                    .bounds(0, 0, 75, 18).build();
        }

        private void triggerDownload() {
            if (downloading) return;
            this.downloading = true;
            this.downloadBtn.active = false;
            this.downloadBtn.setMessage(Component.translatable("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            CompletableFuture.supplyAsync(() -> {
                try {
                    // downloadProject reports success as a boolean; any exception it throws counts
                    // as a failure.
                    return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                Minecraft client = Minecraft.getInstance();
                if (client != null) {
                    // Button and toast changes are made on the client thread, not on the pool
                    // thread that finished the download.
                    client.execute(() -> {
                        downloading = false;
                        // On success the button stays inactive and shows the installed label until
                        // the list is rebuilt; on failure it becomes clickable again.
                        if (success) {
                            downloadBtn.setMessage(Component.translatable("aerosync.button.installed"));
                            AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                        } else {
                            downloadBtn.active = true;
                            downloadBtn.setMessage(Component.translatable("aerosync.button.download"));
                            AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", project.title());
                        }
                    });
                }
            });
        }

        @Override public List<? extends NarratableEntry> narratables() {
            return List.of(downloadBtn);
        }
        /**
         * Returning the button as a child lets the list route clicks on this row to it.
         */
        @Override public List<? extends GuiEventListener> children() {
            return List.of(downloadBtn);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, boolean hovered, float delta) {
            int x = this.getX();
            int y = this.getY();

            // Title & Description
            Component titleText = Component.literal(project.title()).withStyle(ChatFormatting.BOLD);
            ctx.text(AeroContentCatalogScreen.this.font, titleText, x + 4, y + 2, 0xFFFFFF);

            String desc = project.description();
            // A 75-character description keeps its first 57 characters plus "...", giving 60
            // characters in all.
            if (desc.length() > 60) desc = desc.substring(0, 57) + "...";
            ctx.text(AeroContentCatalogScreen.this.font, Component.literal(desc), x + 4, y + 14, 0xAAAAAA);

            // Stats row
            String stats = "by " + project.author() + " | 📥 " + project.downloads();
            ctx.text(AeroContentCatalogScreen.this.font, Component.literal(stats), x + 4, y + 24, 0x777777);

            // Button positioning
            this.downloadBtn.setX(x + AeroContentCatalogScreen.this.listWidget.getRowWidth() - 80);
            this.downloadBtn.setY(y + 8);
            this.downloadBtn.extractRenderState(ctx, mouseX, mouseY, delta);
        }
    }

    // 🟨 Installed Entry (Local Item)
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final Button toggleBtn;
        private final Button deleteBtn;

        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;
            // The label is chosen only here, so after a toggle the refresh rebuilds the entry to
            // show the new state.
            Component toggleText = item.enabled() ? Component.translatable("aerosync.button.disable") : Component.translatable("aerosync.button.enable");
            this.toggleBtn = Button.builder(toggleText, b -> toggleItem())
                    .bounds(0, 0, 65, 18).build();
            this.deleteBtn = Button.builder(Component.translatable("aerosync.button.delete"), b -> deleteItem())
                    .bounds(0, 0, 55, 18).build();
        }

        private void toggleItem() {
            try {
                // The toggle runs on the client thread during the click; only on success does the
                // list reload.
                ModrinthCatalogClient.toggleLocalItem(item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
                // On failure the list is not refreshed, and the exception message goes into the
                // error toast.
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        private void deleteItem() {
            try {
                ModrinthCatalogClient.deleteLocalItem(item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        @Override public List<? extends NarratableEntry> narratables() {
            return List.of(toggleBtn, deleteBtn);
        }
        @Override public List<? extends GuiEventListener> children() {
            return List.of(toggleBtn, deleteBtn);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, boolean hovered, float delta) {
            int x = this.getX();
            int y = this.getY();

            // Enabled files are drawn in green and disabled ones in red.
            int textColor = item.enabled() ? 0x55FF55 : 0xFF5555;
            String name = item.filename();
            ctx.text(AeroContentCatalogScreen.this.font, Component.literal(name), x + 4, y + 4, textColor);

            // Status indicator
            String statusText = item.enabled() ? "[Активен]" : "[Отключён]";
            ctx.text(AeroContentCatalogScreen.this.font, Component.literal(statusText), x + 4, y + 18, 0x888888);

            // Controls
            this.toggleBtn.setX(x + AeroContentCatalogScreen.this.listWidget.getRowWidth() - 128);
            this.toggleBtn.setY(y + 8);
            this.toggleBtn.extractRenderState(ctx, mouseX, mouseY, delta);

            this.deleteBtn.setX(x + AeroContentCatalogScreen.this.listWidget.getRowWidth() - 58);
            this.deleteBtn.setY(y + 8);
            this.deleteBtn.extractRenderState(ctx, mouseX, mouseY, delta);
        }
    }
}
