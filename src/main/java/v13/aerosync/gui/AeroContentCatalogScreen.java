/*
 * Shows content of one of three categories, either as paged search results from
 * ModrinthCatalogClient or as locally installed files. Rows offer download for search results and
 * enable/disable and delete for local files. Every change of category, tab, sort, page or search
 * text goes through refreshContent. That method clears the list, captures the current filters,
 * does the lookup on a background thread and applies the result on the client thread. A refresh
 * counter lets only the latest lookup fill the list. Search pages hold 20 items, while the
 * installed tab lists everything at once with paging and sort disabled.
 */
package v13.aerosync.gui;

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
    /**
     * Passed unchanged to the catalog client as the category filter, and compared
     * case-insensitively when setting button states.
     */
    private String selectedCategory = "mod"; // "mod", "resourcepack", "shader"
    private boolean isInstalledTab = false;
    private String currentSort = "downloads"; // "downloads", "relevance", "updated", "newest"
    /**
     * Zero-based page index; the search offset is currentPage * 20.
     */
    private int currentPage = 0;
    /**
     * Total matches reported by the last search, or the number of listed local entries on the
     * installed tab; paging bounds are checked against it.
     */
    private int totalHits = 0;
    /**
     * Set when a refresh starts and cleared when its result is applied; while set, the loading
     * text is drawn instead of the empty notice.
     */
    private boolean isLoading = false;
    // Counts refreshes; a result that arrives after a newer refresh has begun is dropped.
    private int refreshId = 0;

    // Widgets
    private EditBox searchField;
    /**
     * Widgets are created in init, and the null checks in the update methods cover calls made
     * before init has run.
     */
    private Button sortButton;
    private Button prevButton;
    private Button nextButton;

    private Button categoryModBtn;
    private Button categoryPackBtn;
    private Button categoryShaderBtn;

    private Button tabBrowseBtn;
    private Button tabInstalledBtn;

    private CatalogListWidget listWidget;

    public AeroContentCatalogScreen(Screen parent) {
        super(Component.translatable("aerosync.title.modrinth_catalog"));
        this.parent = parent;
    }

    /**
     * Runs on every (re)initialization of the screen, such as a resize. Widgets are rebuilt while
     * the category, tab, sort and page fields keep their values, and a fresh refresh is started.
     */
    @Override
    protected void init() {
        int centerX = this.width / 2;
        int topY = 22;

        // Category row
        this.categoryModBtn = Button.builder(Component.translatable("aerosync.tab.mods"), button -> selectCategory("mod"))
                .bounds(centerX - 155, topY, 100, 18).build();
        this.categoryPackBtn = Button.builder(Component.translatable("aerosync.tab.resourcepacks"), button -> selectCategory("resourcepack"))
                .bounds(centerX - 50, topY, 100, 18).build();
        this.categoryShaderBtn = Button.builder(Component.translatable("aerosync.tab.shaders"), button -> selectCategory("shader"))
                .bounds(centerX + 55, topY, 100, 18).build();

        this.addRenderableWidget(this.categoryModBtn);
        this.addRenderableWidget(this.categoryPackBtn);
        this.addRenderableWidget(this.categoryShaderBtn);

        // Tab row (Browse / Installed) & Search & Sort
        int modeY = topY + 22;
        this.tabBrowseBtn = Button.builder(Component.translatable("aerosync.tab.browse"), button -> selectTab(false))
                .bounds(centerX - 155, modeY, 110, 18).build();
        this.tabInstalledBtn = Button.builder(Component.translatable("aerosync.tab.installed"), button -> selectTab(true))
                .bounds(centerX - 40, modeY, 110, 18).build();

        this.addRenderableWidget(this.tabBrowseBtn);
        this.addRenderableWidget(this.tabInstalledBtn);

        // Search field
        this.searchField = new EditBox(this.font, centerX + 75, modeY, 95, 18, Component.translatable("aerosync.button.search"));
        this.searchField.setMaxLength(128);
        this.searchField.setHint(Component.literal("Поиск..."));
        // A new query starts again from page 0, like a new category, tab or sort.
        this.searchField.setResponder(text -> {
            this.currentPage = 0;
            this.refreshContent();
        });
        this.addRenderableWidget(this.searchField);

        // Sort button
        this.sortButton = Button.builder(getSortButtonText(), button -> cycleSort())
                .bounds(centerX + 173, modeY, 80, 18).build();
        this.addRenderableWidget(this.sortButton);

        // List widget
        int listTop = modeY + 24;
        int listBottom = this.height - 32;
        int listHeight = listBottom - listTop;
        // The list starts at 22 + 22 + 24 = 68 and ends 32 pixels above the bottom. For height 240
        // that is 140 pixels, with rows of 36 pixels.
        this.listWidget = new CatalogListWidget(this.minecraft, this.width, listHeight, listTop, 36);
        this.addRenderableWidget(this.listWidget);

        // Pagination buttons
        int bottomY = this.height - 26;
        this.prevButton = Button.builder(Component.literal("<"), button -> changePage(-1))
                .bounds(centerX - 150, bottomY, 30, 20).build();
        this.nextButton = Button.builder(Component.literal(">"), button -> changePage(1))
                .bounds(centerX - 70, bottomY, 30, 20).build();
        this.addRenderableWidget(this.prevButton);
        this.addRenderableWidget(this.nextButton);

        // Back button
        this.addRenderableWidget(Button.builder(Component.translatable("aerosync.button.back"), button -> {
            if (this.minecraft != null) {
                AeroClientUi.setScreen(this.minecraft, this.parent);
            }
        }).bounds(centerX + 50, bottomY, 100, 20).build());

        // Button states are set before the first refresh so the current category and tab show as
        // selected from the start.
        this.updateCategoryAndTabButtons();
        this.refreshContent();
    }

    private void selectCategory(String category) {
        this.selectedCategory = category;
        this.currentPage = 0;
        this.updateCategoryAndTabButtons();
        this.refreshContent();
    }

    private void selectTab(boolean installed) {
        this.isInstalledTab = installed;
        this.currentPage = 0;
        this.updateCategoryAndTabButtons();
        this.refreshContent();
    }

    private void cycleSort() {
        // The cycle goes downloads, relevance, updated, newest and back to downloads; any
        // unexpected value also restarts at downloads.
        this.currentSort = switch (this.currentSort) {
            case "downloads" -> "relevance";
            case "relevance" -> "updated";
            case "updated" -> "newest";
            default -> "downloads";
        };
        this.sortButton.setMessage(getSortButtonText());
        this.currentPage = 0;
        this.refreshContent();
    }

    private Component getSortButtonText() {
        String key = "aerosync.sort." + this.currentSort;
        // The inner sort key is resolved to plain text with getString before being inserted as an
        // argument of the outer button label.
        return Component.translatable("aerosync.button.sort", Component.translatable(key).getString());
    }

    private void updateCategoryAndTabButtons() {
        // The button of the current choice is disabled to mark it as selected. With "mod"
        // selected, the mod button is inactive and the other two are active.
        if (this.categoryModBtn != null) this.categoryModBtn.active = !"mod".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryPackBtn != null) this.categoryPackBtn.active = !"resourcepack".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryShaderBtn != null) this.categoryShaderBtn.active = !"shader".equalsIgnoreCase(this.selectedCategory);

        if (this.tabBrowseBtn != null) this.tabBrowseBtn.active = this.isInstalledTab;
        if (this.tabInstalledBtn != null) this.tabInstalledBtn.active = !this.isInstalledTab;

        // Sort only affects the search request, so it is disabled on the installed tab.
        if (this.sortButton != null) this.sortButton.active = !this.isInstalledTab;
        if (this.searchField != null) this.searchField.active = true;
    }

    private void changePage(int delta) {
        int newPage = this.currentPage + delta;
        // A page is accepted only if it is non-negative and its first item exists. With totalHits
        // 45, pages 0 to 2 are valid (40 < 45) and page 3 is rejected (60 >= 45).
        if (newPage >= 0 && (newPage * 20) < this.totalHits) {
            this.currentPage = newPage;
            this.refreshContent();
        }
    }

    private void refreshContent() {
        // Before init there is no list to fill, so nothing is requested.
        if (this.listWidget == null) return;
        // Clearing the list and setting isLoading at once shows the loading text while the lookup
        // runs.
        this.listWidget.clear();
        this.isLoading = true;
        // Each refresh takes the next number; its callback applies results only if no later
        // refresh has begun since.
        int refresh = ++this.refreshId;

        // Captured on the UI thread before going async so the background work does not read the
        // widget or the screen's fields.
        String query = this.searchField != null ? this.searchField.getValue().trim() : "";
        String category = this.selectedCategory;
        String sort = this.currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        if (this.isInstalledTab) {
            // Installed content (background loading)
            CompletableFuture.supplyAsync(() -> {
                return ModrinthCatalogClient.getInstalled(category, gameDir);
            }).thenAcceptAsync(items -> {
                if (this.minecraft != null) {
                    this.minecraft.execute(() -> {
                        // A newer refresh has started, so this outdated result is discarded.
                        if (refresh != this.refreshId) return;
                        // The list is rebuilt from scratch from this result alone.
                        this.listWidget.clear();
                        for (ModrinthCatalogClient.LocalItem localItem : items) {
                            // Filter locally by search query if set
                            if (!query.isBlank() && !localItem.filename().toLowerCase().contains(query.toLowerCase())) {
                                continue;
                            }
                            this.listWidget.addLocalEntry(localItem);
                        }
                        this.isLoading = false;
                        // Uses the count after filtering, so the empty notice and paging reflect
                        // what is actually shown.
                        this.totalHits = this.listWidget.children().size();
                        this.updatePaginationButtons();
                    });
                }
            });
        } else {
            // Browse Modrinth (background HTTP loading)
            int offset = this.currentPage * 20;
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.search(query, category, sort, offset, 20);
                } catch (Exception e) {
                    AeroSyncMod.LOGGER.error("Failed querying Modrinth API: {}", e.getMessage(), e);
                    return new ModrinthCatalogClient.SearchResult(List.of(), 0);
                }
            }).thenAcceptAsync(result -> {
                if (this.minecraft != null) {
                    this.minecraft.execute(() -> {
                        if (refresh != this.refreshId) return;
                        this.listWidget.clear();
                        // The server's total, not the page size, so paging knows how many further
                        // pages exist.
                        this.totalHits = result.totalHits();
                        for (ModrinthCatalogClient.ProjectItem projectItem : result.items()) {
                            this.listWidget.addProjectEntry(projectItem);
                        }
                        this.isLoading = false;
                        this.updatePaginationButtons();
                    });
                }
            });
        }
    }

    private void updatePaginationButtons() {
        if (this.prevButton != null) {
            // Paging is off on the installed tab. Next is active when the following page would
            // start before totalHits: page 1 with 45 hits gives 40 < 45, so it is active.
            this.prevButton.active = !this.isInstalledTab && this.currentPage > 0;
        }
        if (this.nextButton != null) {
            this.nextButton.active = !this.isInstalledTab && (this.currentPage + 1) * 20 < this.totalHits;
        }
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float delta) {
        // The base call draws the widgets first, so the title and status text are drawn on top of
        // them.
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int centerX = this.width / 2;
        this.drawCenteredText(graphics, this.title, centerX, 6, 0xFFFFFF);

        // Loading takes precedence, so the empty notice never shows while a lookup is pending.
        if (this.isLoading) {
            this.drawCenteredText(graphics, Component.translatable("aerosync.status.loading"), centerX, this.height / 2, 0xFFFF55);
        } else if (this.listWidget != null && this.listWidget.children().isEmpty()) {
            this.drawCenteredText(graphics, Component.translatable("aerosync.status.empty"), centerX, this.height / 2, 0xAAAAAA);
        }

        // Draw page info
        if (!this.isInstalledTab && totalHits > 0) {
            // Rounds up so a partial last page counts. For example, 45 hits gives ceil(2.25) = 3
            // and the label "1 / 3".
            int totalPages = (int) Math.ceil(totalHits / 20.0);
            String pageStr = (this.currentPage + 1) + " / " + totalPages;
            this.drawCenteredText(graphics, Component.literal(pageStr), centerX - 110, this.height - 21, 0xDDDDDD);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Fills the whole screen with a dark colour whose top byte 0xC0 is the alpha, leaving what
        // is behind partly visible.
        graphics.fill(0, 0, this.width, this.height, 0xC0101010);
    }

    private void drawCenteredText(GuiGraphicsExtractor graphics, Component text, int centerX, int y, int color) {
        graphics.centeredText(this.font, text, centerX, y, color);
    }

    /**
     * Custom list widget for displaying catalog entries.
     */
    private class CatalogListWidget extends ContainerObjectSelectionList<CatalogEntry> {
        /**
         * itemHeight is the fixed row height; entries draw their text and buttons within it
         * relative to the row's top.
         */
        public CatalogListWidget(final Minecraft client, final int width, final int height, final int y, final int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        public void clear() {
            this.clearEntries();
        }

        public void addProjectEntry(final ModrinthCatalogClient.ProjectItem projectItem) {
            this.addEntry(new ProjectEntry(projectItem));
        }

        public void addLocalEntry(final ModrinthCatalogClient.LocalItem localItem) {
            this.addEntry(new LocalEntry(localItem));
        }

        @Override
        public int getRowWidth() {
            // Rows are at most 380 pixels wide and keep a 10-pixel margin on each side of narrow
            // screens; width 300 gives 280.
            return Math.min(380, this.width - 20);
        }
    }

    /**
     * Common base type so one list can hold both search-result rows and local-file rows.
     */
    private abstract class CatalogEntry extends ContainerObjectSelectionList.Entry<CatalogEntry> {
    }

    /**
     * Modrinth project list entry.
     */
    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final Button downloadBtn;
        /**
         * Guards against starting a second download for this row while one is still running.
         */
        private boolean downloading = false;

        public ProjectEntry(final ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = Button.builder(Component.translatable("aerosync.button.download"), button -> {
                this.triggerDownload();
            }).bounds(0, 0, 75, 18).build();
        }

        private void triggerDownload() {
            if (this.downloading) return;
            this.downloading = true;
            this.downloadBtn.active = false;
            this.downloadBtn.setMessage(Component.translatable("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            CompletableFuture.supplyAsync(() -> {
                try {
                    // Any exception is reported as an ordinary failure, the same as a false
                    // return.
                    return ModrinthCatalogClient.downloadProject(this.project.id(), this.project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                // This stage runs on a pool thread, so the button and toast updates are handed to
                // the client thread.
                Minecraft client = Minecraft.getInstance();
                if (client != null) {
                    client.execute(() -> {
                        this.downloading = false;
                        // On success the button stays inactive with the installed label, so the
                        // row cannot be downloaded again. On failure it is re-enabled with its
                        // original label.
                        if (success) {
                            this.downloadBtn.setMessage(Component.translatable("aerosync.button.installed"));
                            AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", this.project.title());
                        } else {
                            this.downloadBtn.active = true;
                            this.downloadBtn.setMessage(Component.translatable("aerosync.button.download"));
                            AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", this.project.title());
                        }
                    });
                }
            });
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(this.downloadBtn);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Returning the button lets the list route clicks and focus to it; narratables does
            // the same for narration.
            return List.of(this.downloadBtn);
        }

        @Override
        public void extractContent(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final boolean hovered, final float delta) {
            int left = this.getX();
            int top = this.getY();

            // Draw project information
            Component titleText = Component.literal(this.project.title()).withStyle(ChatFormatting.BOLD);
            graphics.text(AeroContentCatalogScreen.this.font, titleText, left + 4, top + 2, 0xFFFFFF);

            String desc = this.project.description();
            // Long descriptions are cut to 57 characters plus "...", which is 60 in total. A
            // 75-character description keeps its first 57.
            if (desc.length() > 60) desc = desc.substring(0, 57) + "...";
            graphics.text(AeroContentCatalogScreen.this.font, Component.literal(desc), left + 4, top + 14, 0xAAAAAA);

            String meta = "by " + this.project.author() + " | 📥 " + this.project.downloads();
            graphics.text(AeroContentCatalogScreen.this.font, Component.literal(meta), left + 4, top + 24, 0x777777);

            // Render download button inside row
            this.downloadBtn.setX(left + AeroContentCatalogScreen.this.listWidget.getRowWidth() - 80);
            this.downloadBtn.setY(top + 8);
            this.downloadBtn.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    /**
     * Local installed files entry.
     */
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final Button toggleBtn;
        private final Button deleteBtn;

        public LocalEntry(final ModrinthCatalogClient.LocalItem item) {
            this.item = item;
            
            // The label is fixed when the entry is built. Toggling refreshes the screen, which
            // recreates every entry with the new state.
            Component toggleText = item.enabled() ? 
                    Component.translatable("aerosync.button.disable") : 
                    Component.translatable("aerosync.button.enable");
            
            this.toggleBtn = Button.builder(toggleText, button -> {
                this.toggleItem();
            }).bounds(0, 0, 65, 18).build();
            
            this.deleteBtn = Button.builder(Component.translatable("aerosync.button.delete"), button -> {
                this.deleteItem();
            }).bounds(0, 0, 55, 18).build();
        }

        /**
         * Runs synchronously on the client thread. Success reloads the whole list, while failure
         * shows an error toast with the exception message and leaves the list as it is.
         */
        private void toggleItem() {
            try {
                ModrinthCatalogClient.toggleLocalItem(this.item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        /**
         * Same pattern as toggleItem: delete, then reload the list, or show the error and keep the
         * list unchanged.
         */
        private void deleteItem() {
            try {
                ModrinthCatalogClient.deleteLocalItem(this.item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        @Override
        public void extractContent(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final boolean hovered, final float delta) {
            int left = this.getX();
            int top = this.getY();

            // Enabled files are drawn in green and disabled ones in red.
            int color = this.item.enabled() ? 0x55FF55 : 0xFF5555;
            graphics.text(AeroContentCatalogScreen.this.font, Component.literal(this.item.filename()), left + 4, top + 4, color);

            String status = this.item.enabled() ? "[Активен]" : "[Отключён]";
            graphics.text(AeroContentCatalogScreen.this.font, Component.literal(status), left + 4, top + 18, 0x888888);

            // Buttons layout
            this.toggleBtn.setX(left + AeroContentCatalogScreen.this.listWidget.getRowWidth() - 128);
            this.toggleBtn.setY(top + 8);
            this.toggleBtn.extractRenderState(graphics, mouseX, mouseY, delta);

            this.deleteBtn.setX(left + AeroContentCatalogScreen.this.listWidget.getRowWidth() - 58);
            this.deleteBtn.setY(top + 8);
            this.deleteBtn.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }
}
