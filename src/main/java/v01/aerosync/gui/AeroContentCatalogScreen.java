/*
 * Browses Modrinth projects of one category (mods, resource packs or shaders) twenty at a time, or
 * lists the installed files of that category, and lets the user download, enable, disable or
 * delete entries. Setup builds every widget and then calls refreshContent. Each change of
 * category, tab, sort, page or search text resets the relevant state and calls refreshContent
 * again, which does the lookup on a pool thread and posts the result to the client thread. There,
 * results from any refresh but the newest are dropped. The list entries are inner classes that
 * read and change the outer screen's state: its list width, its restart button and its refresh.
 * Until a warning has been accepted in the config, a modal covers the screen and takes all input.
 */
package v01.aerosync.gui;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.jetbrains.annotations.Nullable;

import v13.aerosync.AeroSyncMod;
import v13.aerosync.modrinth.ModrinthCatalogClient;
import v11.aerosync.util.AeroCatalogConfig;
import v11.aerosync.util.AeroGameRestarter;
import v11.aerosync.util.AeroIconManager;
import v11.aerosync.util.AeroToastUtils;

/**
 * Client-side Modrinth content browser and installation screen.
 */
public class AeroContentCatalogScreen extends class_437 {
    /**
     * Screen reopened by the Back button.
     */
    private final class_437 parent;

    // Filter and sort states
    private String selectedCategory = "mod";
    /**
     * When true, the list shows local files; the sort button and paging are disabled.
     */
    private boolean isInstalledTab = false;
    private String currentSort = "downloads";
    /**
     * Zero-based page index; each page holds 20 results, so the search offset is currentPage * 20.
     */
    private int currentPage = 0;
    /**
     * On the Browse tab this is the server's total for the query; on the Installed tab it is the
     * number of entries left after filtering. Paging and the page counter read it.
     */
    private int totalHits = 0;
    /**
     * Set by every refresh and cleared only when the newest refresh's result is applied. While it
     * is true, the loading message is drawn.
     */
    private boolean isLoading = false;
    // Counts refreshes; a result that arrives after a newer refresh has begun is dropped.
    private int refreshId = 0;

    // GUI Elements
    private class_342 searchField;
    private class_4185 sortButton;
    private class_4185 prevButton;
    private class_4185 nextButton;
    private class_4185 categoryModBtn;
    private class_4185 categoryPackBtn;
    private class_4185 categoryShaderBtn;
    private class_4185 tabBrowseBtn;
    private class_4185 tabInstalledBtn;

    /**
     * Created during setup; refreshContent does nothing while it is still null.
     */
    private CatalogListWidget listWidget;

    /**
     * Static, so it outlives this screen instance: after a mod download, a freshly opened catalog
     * screen still shows the restart button.
     */
    private static boolean modsDownloadedNeedRestart = false;
    /**
     * Recomputed from the config at every setup. While true, rendering draws the modal and input
     * goes only to its button.
     */
    private boolean showWarningModal = false;
    private class_4185 modalUnderstandBtn;
    private class_4185 restartGameBtn;

    public AeroContentCatalogScreen(class_437 parent) {
        super(class_2561.method_43471("aerosync.title.modrinth_catalog"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int topY = 22;

        // Check if user has accepted warning
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();

        // The modal button is built here at modalY + 96, which equals modalY + 130 - 34, the same
        // spot the render pass moves it to each frame. Its click hides the modal, stores the
        // acceptance and removes the button from the screen.
        if (this.showWarningModal) {
            int centerY = this.field_22790 / 2;
            int modalY = centerY - 65;
            this.modalUnderstandBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.understand"), button -> {
                this.showWarningModal = false;
                AeroCatalogConfig.setWarningAccepted(true);
                if (this.modalUnderstandBtn != null) {
                    this.method_37066(this.modalUnderstandBtn);
                }
            }).method_46434(centerX - 50, modalY + 96, 100, 20).method_46431();
            // The visible flag is set explicitly before the button is added.
            this.modalUnderstandBtn.field_22764 = true;
            this.method_37063(this.modalUnderstandBtn);
        }

        // Category Tabs at top
        this.categoryModBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.mods"), b -> selectCategory("mod"))
                .method_46434(centerX - 155, topY, 100, 18).method_46431();
        this.categoryPackBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.resourcepacks"), b -> selectCategory("resourcepack"))
                .method_46434(centerX - 50, topY, 100, 18).method_46431();
        this.categoryShaderBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.shaders"), b -> selectCategory("shader"))
                .method_46434(centerX + 55, topY, 100, 18).method_46431();

        // The three category buttons sit at centerX - 155, - 50 and + 55, each 100 wide with
        // 5-pixel gaps, so they span 310 pixels centred on the screen.
        this.method_37063(this.categoryModBtn);
        this.method_37063(this.categoryPackBtn);
        this.method_37063(this.categoryShaderBtn);

        // Sub-tabs: Browse / Installed
        int modeY = topY + 22;
        // Browse and Installed sub-tabs sit on the second row, 22 pixels below the category row.
        this.tabBrowseBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.browse"), b -> selectTab(false))
                .method_46434(centerX - 155, modeY, 110, 18).method_46431();
        this.tabInstalledBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.installed"), b -> selectTab(true))
                .method_46434(centerX - 40, modeY, 110, 18).method_46431();

        this.method_37063(this.tabBrowseBtn);
        this.method_37063(this.tabInstalledBtn);

        // Search box and sort trigger
        this.searchField = new class_342(this.field_22793, centerX + 75, modeY, 95, 18, class_2561.method_43471("aerosync.button.search"));
        // The search text is capped at 128 characters.
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        this.searchField.method_1863(text -> {
            this.currentPage = 0;
            refreshContent();
        });
        this.method_37063(this.searchField);

        // The label is built from currentSort and rebuilt by cycleSort.
        this.sortButton = class_4185.method_46430(getSortButtonText(), b -> cycleSort())
                .method_46434(centerX + 173, modeY, 80, 18).method_46431();
        this.method_37063(this.sortButton);

        // Results List
        int listTop = modeY + 24;
        // The list fills the space from 24 pixels below the sub-tab row to 32 pixels above the
        // bottom, with 36-pixel rows. Example: topY 22 gives modeY 44 and listTop 68; with a
        // screen height of 480, listBottom is 448 and listHeight is 380.
        int listBottom = this.field_22790 - 32;
        int listHeight = listBottom - listTop;
        this.listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listTop, 36);
        this.method_37063(this.listWidget);

        // Bottom buttons
        int bottomY = this.field_22790 - 24;
        // Page buttons are 24 wide at centerX - 150 and centerX - 44; the page counter is drawn
        // between them.
        this.prevButton = class_4185.method_46430(class_2561.method_43470("<"), b -> changePage(-1))
                .method_46434(centerX - 150, bottomY, 24, 20).method_46431();
        this.nextButton = class_4185.method_46430(class_2561.method_43470(">"), b -> changePage(1))
                .method_46434(centerX - 44, bottomY, 24, 20).method_46431();

        this.method_37063(this.prevButton);
        this.method_37063(this.nextButton);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.back"), b -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
        }).method_46434(centerX + 50, bottomY, 100, 20).method_46431());

        // Restart Game button
        this.restartGameBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.restart_game"), b -> AeroGameRestarter.restartGame())
                .method_46434(centerX + 155, bottomY, 135, 20).method_46431();
        // Hidden until a mod download in this session has set the static flag.
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(this.restartGameBtn);

        // These calls come last because both need the buttons, and refreshContent needs the list
        // widget created above.
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * A new category always returns to the Browse tab and the first page.
     */
    private void selectCategory(String category) {
        this.selectedCategory = category;
        this.isInstalledTab = false;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Switching tabs keeps the category but starts again from the first page.
     */
    private void selectTab(boolean installed) {
        this.isInstalledTab = installed;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Cycles downloads, relevance, updated, newest and back to downloads. The default branch also
     * maps any unknown value to downloads.
     */
    private void cycleSort() {
        String nextSort;
        switch (this.currentSort) {
            case "downloads": nextSort = "relevance"; break;
            case "relevance": nextSort = "updated"; break;
            case "updated": nextSort = "newest"; break;
            default: nextSort = "downloads"; break;
        }
        this.currentSort = nextSort;
        this.sortButton.method_25355(getSortButtonText());
        this.currentPage = 0;
        refreshContent();
    }

    /**
     * The sort name is resolved to text first and then inserted into the button's translated
     * pattern.
     */
    private class_2561 getSortButtonText() {
        String key = "aerosync.sort." + this.currentSort;
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(key).getString());
    }

    /**
     * The button for the current category and tab is disabled so it reads as selected. On the
     * Installed tab, sorting is disabled because local files are not sorted. The null checks let
     * this run before the widgets exist.
     */
    private void updateCategoryAndTabButtons() {
        if (this.categoryModBtn != null) this.categoryModBtn.field_22763 = !"mod".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryPackBtn != null) this.categoryPackBtn.field_22763 = !"resourcepack".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryShaderBtn != null) this.categoryShaderBtn.field_22763 = !"shader".equalsIgnoreCase(this.selectedCategory);

        if (this.tabBrowseBtn != null) this.tabBrowseBtn.field_22763 = this.isInstalledTab;
        if (this.tabInstalledBtn != null) this.tabInstalledBtn.field_22763 = !this.isInstalledTab;

        if (this.sortButton != null) this.sortButton.field_22763 = !this.isInstalledTab;
        if (this.searchField != null) this.searchField.field_22763 = true; // Allow search to filter locally too
    }

    /**
     * A move happens only if the new page starts inside the results. With 45 hits, pages 0 to 2
     * exist: going from page 2 to 3 gives 60 < 45, which is false, so nothing happens.
     */
    private void changePage(int delta) {
        int newPage = this.currentPage + delta;
        if (newPage >= 0 && (newPage * 20) < this.totalHits) {
            this.currentPage = newPage;
            refreshContent();
        }
    }

    /**
     * Reloads the list from a Modrinth search or from the installed files.
     */
    private void refreshContent() {
        // Clearing and resetting scroll right away shows an empty list with the loading message
        // until results arrive.
        if (this.listWidget == null) return;
        this.listWidget.clear();
        this.listWidget.resetScroll();
        this.isLoading = true;
        // This refresh's number is captured so its callback can tell whether a newer refresh has
        // started since.
        int refresh = ++this.refreshId;

        // The query is trimmed and captured once, so later typing does not affect a request
        // already in flight. Each edit of the search text starts a new refresh.
        String query = this.searchField != null ? this.searchField.method_1882().trim() : "";
        String category = this.selectedCategory;
        String sort = this.currentSort;
        // Category, sort and game directory are also captured now, so the async work uses the
        // values from when it was started.
        Path gameDir = FabricLoader.getInstance().getGameDir();

        if (this.isInstalledTab) {
            // List installed files off the main thread, filtered by the search text
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                    .thenAcceptAsync(items -> {
                        if (this.field_22787 != null) {
                            // Widget changes are posted to the client thread because this callback
                            // runs on a pool thread. The list is cleared again here so one
                            // refresh's entries never mix with another's; when refreshes overlap,
                            // only the one started last is shown.
                            this.field_22787.execute(() -> {
                                if (refresh != this.refreshId) return;
                                this.listWidget.clear();
                                this.listWidget.resetScroll();
                                for (ModrinthCatalogClient.LocalItem item : items) {
                                    // The filter is a case-insensitive substring match on the file
                                    // name; a blank query keeps every file.
                                    if (!query.isBlank() && !item.filename().toLowerCase().contains(query.toLowerCase())) {
                                        continue;
                                    }
                                    this.listWidget.addLocalEntry(item);
                                }
                                this.isLoading = false;
                                // On this tab the count is the number of entries left after
                                // filtering, not a server total. Paging stays disabled here.
                                this.totalHits = this.listWidget.method_25396().size();
                                updatePaginationButtons();
                            });
                        }
                    });
        } else {
            // Query Modrinth asynchronously, one page of 20 results
            int offset = this.currentPage * 20;
            // Any failure in the search turns into an empty result with zero hits, so the callback
            // still runs, clears the loading flag and shows the empty message.
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.search(query, category, sort, offset, 20);
                } catch (Exception e) {
                    AeroSyncMod.LOGGER.error("Failed querying Modrinth API: {}", e.getMessage(), e);
                    return new ModrinthCatalogClient.SearchResult(List.of(), 0);
                }
            }).thenAcceptAsync(result -> {
                if (this.field_22787 != null) {
                    this.field_22787.execute(() -> {
                        if (refresh != this.refreshId) return;
                        this.listWidget.clear();
                        this.listWidget.resetScroll();
                        // The server total sets how many pages the counter and the next button
                        // allow.
                        this.totalHits = result.totalHits();
                        for (ModrinthCatalogClient.ProjectItem proj : result.items()) {
                            this.listWidget.addProjectEntry(proj);
                        }
                        this.isLoading = false;
                        updatePaginationButtons();
                    });
                }
            });
        }
    }

    /**
     * Paging is off on the Installed tab. Example with 45 hits: on page 0, prev is off and next is
     * on (20 < 45); on page 2, next is off because 3 * 20 = 60 is not below 45.
     */
    private void updatePaginationButtons() {
        if (this.prevButton != null) {
            this.prevButton.field_22763 = !this.isInstalledTab && this.currentPage > 0;
        }
        if (this.nextButton != null) {
            this.nextButton.field_22763 = !this.isInstalledTab && (this.currentPage + 1) * 20 < this.totalHits;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The widgets are drawn first so the status text, page counter and modal painted after
        // them appear on top.
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;

        // Draw Title
        this.drawCenteredText(context, this.field_22785, centerX, 6, 0xFFFFFF);

        if (this.isLoading) {
            this.drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), centerX, this.field_22790 / 2, 0xFFFF55);
        } else if (this.listWidget != null && this.listWidget.method_25396().isEmpty()) {
            this.drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), centerX, this.field_22790 / 2, 0xAAAAAA);
        }

        // Draw Page number counters
        if (!this.isInstalledTab && this.totalHits > 0) {
            // The page count rounds up. Example: 45 hits gives 45 / 20.0 = 2.25, so it shows 1 / 3
            // on the first page.
            String pageText = (this.currentPage + 1) + " / " + (int) Math.ceil(this.totalHits / 20.0);
            int bottomY = this.field_22790 - 24;
            // centerX - 85 is midway between the prev button's right edge (-126) and the next
            // button's left edge (-44).
            this.drawCenteredText(context, class_2561.method_43470(pageText), centerX - 85, bottomY + 6, 0xFFDDDDDD);
        }

        if (this.showWarningModal) {
            // A translucent layer dims everything already drawn behind the modal.
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);
            int centerY = this.field_22790 / 2;
            int modalWidth = 370;
            int modalHeight = 130;
            int modalX = centerX - modalWidth / 2;
            int modalY = centerY - modalHeight / 2;

            // Draw background modal card
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF1E1E1E);
            // The four one-pixel strips along the top, bottom, left and right edges form the
            // card's border.
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + 1, 0xFF5555FF);
            context.method_25294(modalX, modalY + modalHeight - 1, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX, modalY, modalX + 1, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX + modalWidth - 1, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);

            // Modal contents
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_title").method_27694(s -> s.method_10982(true)), centerX, modalY + 12, 0xFFFFFF55);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), centerX, modalY + 32, 0xFFDDDDDD);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), centerX, modalY + 48, 0xFFDDDDDD);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), centerX, modalY + 64, 0xFFAAAAAA);

            if (this.modalUnderstandBtn != null) {
                // The button is moved to 34 pixels above the card's bottom each frame and drawn
                // again, so it appears above the dimming layer.
                this.modalUnderstandBtn.method_46421(centerX - 50);
                this.modalUnderstandBtn.method_46419(modalY + modalHeight - 34);
                this.modalUnderstandBtn.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * This relies on modalUnderstandBtn being set whenever showWarningModal is true; both are set
     * during the same setup.
     */
    @Override
    public List<? extends class_364> method_25396() {
        // While the warning is shown, only its button takes clicks and keys.
        return this.showWarningModal ? List.of(this.modalUnderstandBtn) : super.method_25396();
    }

    /**
     * This replaces the inherited background with a single flat translucent fill.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Darken the whole screen behind the widgets
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /**
     * Centring subtracts half the text width, which rounds down for odd widths.
     */
    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        int textWidth = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    /**
     * Draws a texture through reflection so that different drawTexture signatures are supported.
     */
    private static void drawTextureCompat(class_332 context, class_2960 iconId, int x, int y, int width, int height) {
        // Public methods are scanned for the first overload named method_25290 with 9 parameters
        // (texture first) or 10 parameters (texture second). The order of getMethods is not
        // defined, so when both exist either one may be picked.
        try {
            // In both forms u and v are 0 and the texture size equals the drawn size, so the whole
            // texture is drawn once into the width-by-height box.
            for (Method m : class_332.class.getMethods()) {
                if ("method_25290".equals(m.getName())) {
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length == 9 && params[0] == class_2960.class) {
                        // Format (texture id, x, y, u, v, width, height, texture_width, texture_height)
                        m.invoke(context, iconId, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    } else if (params.length == 10 && params[1] == class_2960.class) {
                        // Format (render pipeline, texture id, x, y, u, v, width, height, texture_width, texture_height)
                        m.invoke(context, class_10799.field_56883, iconId, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            // The icon is simply not drawn
        }
    }

    /**
     * Narrow custom catalog entries scrolling list.
     */
    private class CatalogListWidget extends class_4265<CatalogEntry> {
        /**
         * Arguments pass straight through; itemHeight is 36 from the screen's setup.
         */
        public CatalogListWidget(class_310 client, int width, int height, int top, int itemHeight) {
            super(client, width, height, top, itemHeight);
        }

        /**
         * Removes every entry. Refreshes call this both when they start and when they apply
         * results.
         */
        public void clear() {
            this.method_25339();
        }

        public void resetScroll() {
            // Use reflection to reset the scroll amount safely across different versions
            try {
                // The first public method with one of these names and a single double parameter is
                // called with 0. If none matches, or the call throws, the scroll is left as it
                // was.
                for (Method m : this.getClass().getMethods()) {
                    if ("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName()) || "setScroll".equals(m.getName())) {
                        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == double.class) {
                            m.invoke(this, 0.0);
                            return;
                        }
                    }
                }
            } catch (Throwable t) {
                // Ignore if method missing
            }
        }

        /**
         * Each project gets a new entry, which checks installation state and builds its own
         * button.
         */
        public void addProjectEntry(ModrinthCatalogClient.ProjectItem proj) {
            this.method_25321(new ProjectEntry(proj));
        }

        public void addLocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.method_25321(new LocalEntry(item));
        }

        /**
         * Rows are at most 380 wide and keep a 10-pixel margin on each side of narrower lists.
         * Example: a list 300 wide gives rows 280 wide.
         */
        @Override
        public int method_25322() {
            return Math.min(380, this.field_22758 - 20);
        }

        /**
         * Returns the result of the inherited method_25336 unchanged.
         */
        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }
    }

    /**
     * A common base so one list can hold both project and local entries.
     */
    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
    }

    /**
     * Catalog entry showing a remote Modrinth project.
     */
    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        /**
         * Guards against starting a second download of the same project while one is running.
         */
        private boolean downloading = false;

        /**
         * The installation check runs each time an entry is built, which happens on every refresh.
         * A project found on disk gets a disabled button labelled as installed.
         */
        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.download"), b -> triggerDownload())
                    .method_46434(0, 0, 75, 18).method_46431();

            // Check if already installed to deactivate button
            Path gameDir = FabricLoader.getInstance().getGameDir();
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        /**
         * The button is disabled and relabelled before the async work starts, so further clicks do
         * nothing until the result arrives.
         */
        private void triggerDownload() {
            if (this.downloading) return;
            this.downloading = true;
            this.downloadBtn.field_22763 = false;
            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            // Any exception from the download counts as a failure.
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                // The result is handled on the client thread, because it changes widgets and may
                // reload resources.
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        // On success the button keeps its disabled state and only its label
                        // changes; on failure it is enabled again.
                        this.downloading = false;
                        if (success) {
                            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));

                            // Trigger appropriate notification status based on whether it requires game restart
                            if ("resourcepack".equalsIgnoreCase(project.projectType()) || "shader".equalsIgnoreCase(project.projectType())) {
                                // Attempt to reload immediately for packages
                                try {
                                    // For packs and shaders, a reload is attempted right away. If
                                    // it throws, the success toast carries the technical-detail
                                    // message instead of the reloaded one.
                                    client.method_1520().method_14445();
                                    client.method_1521();

                                    AeroToastUtils.showToast("aerosync.toast.download_success",
                                            "aerosync.toast.pack_reloaded", project.title());
                                } catch (Exception ex) {
                                    AeroToastUtils.showToast("aerosync.toast.download_success",
                                            "aerosync.toast.technical_detail", project.title());
                                }
                            } else {
                                // Requires restart for Mods
                                AeroContentCatalogScreen.modsDownloadedNeedRestart = true;
                                // Other project types need a restart: the static flag is set and
                                // this screen's restart button is made visible. The null check
                                // covers a button that was never created.
                                if (AeroContentCatalogScreen.this.restartGameBtn != null) {
                                    AeroContentCatalogScreen.this.restartGameBtn.field_22764 = true;
                                }
                                AeroToastUtils.showToast("aerosync.toast.download_success",
                                        "aerosync.toast.mod_restart_notice", project.title());
                            }
                        } else {
                            // Failure re-enables the button with its download label so the user
                            // can try again.
                            this.downloadBtn.field_22763 = true;
                            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.download"));
                            AeroToastUtils.showErrorToast("aerosync.toast.download_failed",
                                    "aerosync.toast.technical_detail", project.title());
                        }
                    });
                }
            });
        }

        /**
         * The download button is the only part of the row that takes focus and clicks.
         */
        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(this.downloadBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(this.downloadBtn);
        }

        /**
         * Text starts 40 pixels in, just past the 32-pixel icon drawn at x + 4. The icon is
         * skipped while the manager returns null.
         */
        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            int textOffset = 40;

            // Draw icon texture
            class_2960 iconId = AeroIconManager.getIconTexture(this.project.id(), this.project.iconUrl());
            if (iconId != null) {
                AeroContentCatalogScreen.drawTextureCompat(context, iconId, x + 4, y + 2, 32, 32);
            }

            // Draw Title
            class_2561 titleText = class_2561.method_43470(this.project.title()).method_27694(s -> s.method_10982(true));
            context.method_51439(AeroContentCatalogScreen.this.field_22793, titleText, x + textOffset, y + 2, 0xFFFFFFFF, true);

            // Draw Description truncated to avoid overlapping download button area
            int downloadBtnX = x + AeroContentCatalogScreen.this.listWidget.method_25322() - 80;
            // The description must end 10 pixels before the download button, with a floor of 50
            // pixels. Example: a row 380 wide puts the button 300 pixels in, so 300 - 40 - 10 =
            // 250 pixels are available.
            int maxDescWidth = Math.max(50, downloadBtnX - (x + textOffset) - 10);
            String desc = this.project.description();
            // Overlong text is cut so that the cut text plus "..." fits within the available
            // width.
            if (AeroContentCatalogScreen.this.field_22793.method_1727(desc) > maxDescWidth) {
                int ellipsisWidth = AeroContentCatalogScreen.this.field_22793.method_1727("...");
                desc = AeroContentCatalogScreen.this.field_22793.method_27523(desc, maxDescWidth - ellipsisWidth) + "...";
            }
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(desc), x + textOffset, y + 14, 0xFFAAAAAA, false);

            // Draw downloads count & author
            String meta = "by " + this.project.author() + " | 📥 " + this.project.downloads();
            // The author and download count are drawn plainly on the third line.
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(meta), x + textOffset, y + 24, 0xFF777777, false);

            // Position and render download button
            this.downloadBtn.method_46421(downloadBtnX);
            // The button is placed beside the row on every frame, because rows move as the list
            // scrolls.
            this.downloadBtn.method_46419(y + 8);
            this.downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    /**
     * Catalog entry detailing a local toggleable or deletable installed file.
     */
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        /**
         * The toggle label is chosen once from the file's enabled state. A successful toggle
         * rebuilds every entry, so the label never needs updating here.
         */
        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;

            class_2561 toggleText = item.enabled() ?
                    class_2561.method_43471("aerosync.button.disable") :
                    class_2561.method_43471("aerosync.button.enable");

            this.toggleBtn = class_4185.method_46430(toggleText, b -> toggleItem())
                    .method_46434(0, 0, 65, 18).method_46431();

            this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), b -> deleteItem())
                    .method_46434(0, 0, 55, 18).method_46431();
        }

        /**
         * The file change runs on the client thread. On success the whole list is rebuilt; an
         * IOException only shows an error toast with its message and leaves the list as it was.
         */
        private void toggleItem() {
            try {
                ModrinthCatalogClient.toggleLocalItem(this.item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error",
                        "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        /**
         * This follows the same pattern as toggling: on success the list is rebuilt, which drops
         * this entry.
         */
        private void deleteItem() {
            try {
                ModrinthCatalogClient.deleteLocalItem(this.item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error",
                        "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        /**
         * Both buttons are exposed, in toggle-then-delete order, for focus and clicks.
         */
        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        /**
         * A file's name is green when it is enabled and red when it is disabled, with a grey
         * status line below it.
         */
        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            int color = this.item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(this.item.filename()), x + 4, y + 4, color, true);

            String status = this.item.enabled() ? "[Активен]" : "[Отключён]";
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(status), x + 4, y + 18, 0xFF888888, false);

            // Position buttons
            this.toggleBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 128);
            this.toggleBtn.method_46419(y + 8);
            this.toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

            // The toggle button (65 wide) sits at rowWidth - 128 and the delete button (55 wide)
            // at rowWidth - 58, leaving a 5-pixel gap between them. Example: a row 380 wide places
            // them at 252 to 317 and 322 to 377.
            this.deleteBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 58);
            this.deleteBtn.method_46419(y + 8);
            this.deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }
}
