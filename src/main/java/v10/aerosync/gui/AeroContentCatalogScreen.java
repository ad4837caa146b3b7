/*
 * Shows a catalog screen with two modes: browsing remote projects page by page for a chosen
 * category and sort, or listing locally installed items of that category filtered by the search
 * text. Category, tab, sort, search and page changes all go through refreshContent. It clears the
 * list, starts a background CompletableFuture and hands the result to the client's execute queue,
 * where refreshId drops answers from older refreshes. A first-use warning overlay, stored through
 * AeroCatalogConfig, takes all input until accepted. A static flag keeps the restart button
 * visible on every later instance after a mod download.
 */
package v10.aerosync.gui;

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
 * Holds the screen state read by refreshContent and rendering; every field below is touched only
 * from init, button handlers and execute callbacks.
 */
public class AeroContentCatalogScreen extends class_437 {
    private final class_437 parent;

    /**
     * Compared case-insensitively when setting button states, and passed unchanged as the category
     * argument to both client calls.
     */
    private String selectedCategory = "mod"; // "mod", "resourcepack", "shader"
    private boolean isInstalledTab = false;  // false = Browse Catalog, true = My Installed
    private String currentSort = "downloads"; // "downloads", "relevance", "updated", "newest"
    /**
     * Zero-based page index; the page size of 20 is written out separately in changePage,
     * refreshContent, updatePaginationButtons and the page label, so all four must change
     * together.
     */
    private int currentPage = 0;
    /**
     * In browse mode this is the server's hit count; in installed mode it is the number of rows
     * left after filtering.
     */
    private int totalHits = 0;
    /**
     * Set true when a refresh starts and cleared only inside the callback of the newest refresh,
     * so render shows the loading text instead of the empty text in between.
     */
    private boolean isLoading = false;
    // Counts refreshes; a result that arrives after a newer refresh has begun is dropped.
    private int refreshId = 0;

    /**
     * These widgets are built in method_25426 and may still be null before it runs, which is why
     * the update helpers check each one.
     */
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
     * Holds the rows; refreshContent returns at once while it is null.
     */
    private CatalogListWidget listWidget;

    // Static flag that remains true across different screen instances until the game is restarted
    private static boolean modsDownloadedNeedRestart = false;

    // Warning Modal state
    private boolean showWarningModal = false;
    /**
     * Created only when the warning is pending; method_25396 returns it as the sole child while
     * showWarningModal is true.
     */
    private class_4185 modalUnderstandBtn;
    /**
     * Visibility is set from the static flag at init and switched on directly by a successful mod
     * download in this screen.
     */
    private class_4185 restartGameBtn;

    public AeroContentCatalogScreen(class_437 parent) {
        super(class_2561.method_43471("aerosync.title.modrinth_catalog"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Everything is laid out from the centre; with a width of 480, centerX is 240 and the
        // category buttons start at 85, 190 and 295, each 100 wide with 5 pixels between them.
        int centerX = this.field_22789 / 2;

        // Leave space for the title above the tabs
        int topY = 22;

        // Load persisted warning flag
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();

        // Initialize warning modal components if modal is active
        if (showWarningModal) {
            // A 130-high box centred vertically starts 65 above the middle; the button sits 96
            // below its top edge, matching the position render gives it.
            int modalY = this.field_22790 / 2 - 65;
            // The handler clears the flag, persists acceptance so later screens skip the warning,
            // and removes the button from the screen's children; the field is assigned before any
            // click can run this lambda.
            modalUnderstandBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.understand"), button -> {
                this.showWarningModal = false;
                AeroCatalogConfig.setWarningAccepted(true);
                if (modalUnderstandBtn != null) {
                    this.method_37066(modalUnderstandBtn);
                }
            }).method_46434(centerX - 50, modalY + 96, 100, 20).method_46431();
            // The modal button is added before every other widget in this method.
            modalUnderstandBtn.field_22764 = true;
            this.method_37063(modalUnderstandBtn);
        }

        // Top Row: Categories
        categoryModBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.mods"), button -> selectCategory("mod"))
                .method_46434(centerX - 155, topY, 100, 18).method_46431();
        // Each category button calls selectCategory, which also returns to the browse tab and page
        // 0.
        categoryPackBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.resourcepacks"), button -> selectCategory("resourcepack"))
                .method_46434(centerX - 50, topY, 100, 18).method_46431();
        categoryShaderBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.shaders"), button -> selectCategory("shader"))
                .method_46434(centerX + 55, topY, 100, 18).method_46431();
        
        this.method_37063(categoryModBtn);
        this.method_37063(categoryPackBtn);
        this.method_37063(categoryShaderBtn);

        // Second Row: Tabs & Sort
        int modeY = topY + 22;
        // Tab buttons keep the current category and only switch between remote browsing and the
        // local list.
        tabBrowseBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.browse"), button -> selectTab(false))
                .method_46434(centerX - 155, modeY, 110, 18).method_46431();
        tabInstalledBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.installed"), button -> selectTab(true))
                .method_46434(centerX - 40, modeY, 110, 18).method_46431();
        
        this.method_37063(tabBrowseBtn);
        this.method_37063(tabInstalledBtn);

        // Shares the second row with the tabs, to the right of them; with centerX 240 it spans 315
        // to 410, and the sort button starts at 413.
        searchField = new class_342(this.field_22793, centerX + 75, modeY, 95, 18, class_2561.method_43471("aerosync.button.search"));
        searchField.method_1880(128);
        searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        searchField.method_1863(text -> {
            currentPage = 0;
            refreshContent();
        });
        this.method_37063(searchField);

        // The label is built once here and rebuilt only by cycleSort.
        sortButton = class_4185.method_46430(getSortButtonText(), button -> cycleSort())
                .method_46434(centerX + 173, modeY, 80, 18).method_46431();
        this.method_37063(sortButton);

        // Main List Widget
        int listTop = modeY + 24;
        int listBottom = this.field_22790 - 32;
        int listHeight = listBottom - listTop;
        listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listTop, 36);
        this.method_37063(listWidget);

        // Bottom Controls: Pagination & Navigation
        int bottomY = this.field_22790 - 24;
        // Prev spans centerX-150 to -126 and next spans -44 to -20, so the page label drawn at
        // centerX-85 sits midway between them.
        prevButton = class_4185.method_46430(class_2561.method_43470("<"), button -> changePage(-1))
                .method_46434(centerX - 150, bottomY, 24, 20).method_46431();
        nextButton = class_4185.method_46430(class_2561.method_43470(">"), button -> changePage(1))
                .method_46434(centerX - 44, bottomY, 24, 20).method_46431();
        
        this.method_37063(prevButton);
        this.method_37063(nextButton);

        // Back switches the client to the screen this one was opened from, if the client reference
        // exists.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.back"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
        }).method_46434(centerX + 50, bottomY, 100, 20).method_46431());

        // Restart button, shown once a mod has been downloaded
        restartGameBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.restart_game"), button -> AeroGameRestarter.restartGame())
                .method_46434(centerX + 155, bottomY, 135, 20).method_46431();
        // Reads the static flag so a reopened catalog still shows the restart button after an
        // earlier mod download.
        restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(restartGameBtn);

        // Button states are set before the first refresh; refreshContent needs listWidget, which
        // was created above.
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Any category switch lands on the browse tab at page 0, because the old page count belongs to
     * the previous category.
     */
    private void selectCategory(String category) {
        this.selectedCategory = category;
        this.isInstalledTab = false;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Keeps the category but restarts at page 0, since paging applies only to the browse tab.
     */
    private void selectTab(boolean installed) {
        this.isInstalledTab = installed;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Cycles downloads, relevance, updated, newest and back to downloads; any unknown value also
     * falls to downloads through the default branch.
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
        // The sort button's label is not recomputed elsewhere, so it is refreshed here after the
        // value changes.
        this.sortButton.method_25355(getSortButtonText());
        this.currentPage = 0;
        refreshContent();
    }

    /**
     * Resolves the inner key to a plain string first and passes it as the argument of the outer
     * "aerosync.button.sort" text.
     */
    private class_2561 getSortButtonText() {
        String localeKey = "aerosync.sort." + currentSort;
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(localeKey).getString());
    }

    /**
     * The button for the current category or tab gets field_22763 false and the others true; the
     * sort button gets false on the installed tab, where sorting is not applied; the search field
     * always gets true.
     */
    private void updateCategoryAndTabButtons() {
        if (categoryModBtn != null) categoryModBtn.field_22763 = !"mod".equalsIgnoreCase(selectedCategory);
        if (categoryPackBtn != null) categoryPackBtn.field_22763 = !"resourcepack".equalsIgnoreCase(selectedCategory);
        if (categoryShaderBtn != null) categoryShaderBtn.field_22763 = !"shader".equalsIgnoreCase(selectedCategory);
        if (tabBrowseBtn != null) tabBrowseBtn.field_22763 = this.isInstalledTab;
        if (tabInstalledBtn != null) tabInstalledBtn.field_22763 = !this.isInstalledTab;
        if (sortButton != null) sortButton.field_22763 = !this.isInstalledTab;
        if (searchField != null) searchField.field_22763 = true;
    }

    /**
     * Accepts a page only if it is not negative and starts below totalHits; with totalHits 45
     * pages 0 to 2 are reachable, and page 3 starts at 60, so it is rejected; with totalHits 0
     * nothing moves.
     */
    private void changePage(int delta) {
        int newPage = currentPage + delta;
        if (newPage >= 0 && newPage * 20 < totalHits) {
            currentPage = newPage;
            refreshContent();
        }
    }

    /**
     * Clears the rows and marks loading at once, then claims a new refreshId so any request
     * already running is ignored when it finishes.
     */
    private void refreshContent() {
        if (listWidget == null) return;
        listWidget.clear();
        listWidget.resetScroll();
        isLoading = true;
        int refresh = ++refreshId;

        // Query, category and sort are copied here on the calling thread so the background task
        // and its callback keep this refresh's values even if the fields change meanwhile.
        String query = searchField != null ? searchField.method_1882().trim() : "";
        String category = selectedCategory;
        String sort = currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        if (isInstalledTab) {
            // The local scan runs on the common pool; the match is a case-insensitive substring
            // test on the filename, and a blank query keeps every item.
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                    .thenAcceptAsync(items -> {
                        // Work is handed to the client's execute queue, so list and field changes
                        // happen on that thread only.
                        if (this.field_22787 != null) {
                            this.field_22787.execute(() -> {
                                if (refresh != refreshId) return;
                                listWidget.clear();
                                listWidget.resetScroll();
                                for (ModrinthCatalogClient.LocalItem item : items) {
                                    if (query.isBlank() || item.filename().toLowerCase().contains(query.toLowerCase())) {
                                        listWidget.addLocalEntry(item);
                                    }
                                }
                                isLoading = false;
                                // Installed mode has no paging, so the total is just the count of
                                // rows added after filtering.
                                totalHits = listWidget.method_25396().size();
                                updatePaginationButtons();
                            });
                        }
                    });
        } else {
            // Offset and limit both use the page size of 20; page 2 asks for results 40 to 59.
            int offset = currentPage * 20;
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.search(query, category, sort, offset, 20);
                } catch (Exception e) {
                    AeroSyncMod.LOGGER.error("Failed querying Modrinth API: {}", e.getMessage(), e);
                    return new ModrinthCatalogClient.SearchResult(List.of(), 0);
                }
            }).thenAcceptAsync(searchResult -> {
                if (this.field_22787 != null) {
                    this.field_22787.execute(() -> {
                        if (refresh != refreshId) return;
                        // The list is cleared again inside the callback, not only before the
                        // request. Results of older refreshes are dropped by the check above, so
                        // only the newest refresh's rows are shown, whichever finishes last.
                        listWidget.clear();
                        listWidget.resetScroll();
                        // Stored before the rows are added; updatePaginationButtons reads it
                        // below.
                        totalHits = searchResult.totalHits();
                        for (ModrinthCatalogClient.ProjectItem p : searchResult.items()) {
                            listWidget.addProjectEntry(p);
                        }
                        isLoading = false;
                        updatePaginationButtons();
                    });
                }
            });
        }
    }

    /**
     * Next is allowed only while another page starts below totalHits; at page 1 of 45 hits, 40 <
     * 45 gives true, while at page 2, 60 < 45 gives false; both get false on the installed tab.
     */
    private void updatePaginationButtons() {
        if (prevButton != null) prevButton.field_22763 = !isInstalledTab && currentPage > 0;
        if (nextButton != null) nextButton.field_22763 = !isInstalledTab && (currentPage + 1) * 20 < totalHits;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The catalog content is drawn first so the title, status text and modal appear over it.
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;

        // Draw Title
        drawCenteredText(context, this.field_22785, centerX, 6, 0xFFFFFFFF);

        // Draw loading or empty warnings directly over list background
        if (isLoading) {
            // Loading takes priority; the empty text appears only once loading has ended with no
            // rows.
            drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), centerX, this.field_22790 / 2, 0xFFFFFF55);
        } else if (listWidget != null && listWidget.method_25396().isEmpty()) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), centerX, this.field_22790 / 2, 0xFFAAAAAA);
        }

        // Pagination info
        if (!isInstalledTab && totalHits > 0) {
            // Shown only when browsing with hits; 45 hits on page index 1 gives "2 / 3", since
            // ceil(45 / 20.0) is 3.
            String info = (currentPage + 1) + " / " + (int) Math.ceil(totalHits / 20.0);
            int bottomY = this.field_22790 - 24;
            drawCenteredText(context, class_2561.method_43470(info), centerX - 85, bottomY + 6, 0xFFDDDDDD);
        }

        // Draw Warning Modal Overlay Dialog
        if (showWarningModal) {
            // A dark translucent layer covers the whole screen before the box is drawn.
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);
            int modalY = this.field_22790 / 2 - 65;
            int modalW = 370;
            int modalH = 130;
            int modalX = centerX - modalW / 2;
            
            // The box fill comes first, then four one-pixel strips for the top, bottom, left and
            // right edges.
            context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF1E1E1E);
            context.method_25294(modalX, modalY, modalX + modalW, modalY + 1, 0xFF5555FF);
            context.method_25294(modalX, modalY + modalH - 1, modalX + modalW, modalY + modalH, 0xFF5555FF);
            context.method_25294(modalX, modalY, modalX + 1, modalY + modalH, 0xFF5555FF);
            context.method_25294(modalX + modalW - 1, modalY, modalX + modalW, modalY + modalH, 0xFF5555FF);
            
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_title").method_27694(s -> s.method_10982(true)), centerX, modalY + 12, 0xFFFFFF55);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), centerX, modalY + 32, 0xFFDDDDDD);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), centerX, modalY + 48, 0xFFDDDDDD);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), centerX, modalY + 64, 0xFFAAAAAA);
            
            // The button is placed and drawn here, after the shade and box, so it sits above them;
            // its position is set every frame from the current size.
            if (modalUnderstandBtn != null) {
                modalUnderstandBtn.method_46421(centerX - 50);
                modalUnderstandBtn.method_46419(modalY + 96);
                modalUnderstandBtn.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * List.of rejects null, which is safe here only because the flag and the button are set
     * together in the same init block.
     */
    @Override
    public List<? extends class_364> method_25396() {
        // While the warning is shown, only its button takes clicks and keys.
        return showWarningModal ? List.of(modalUnderstandBtn) : super.method_25396();
    }

    /**
     * Replaces the inherited background with a single translucent fill of the full screen.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Custom translucent background
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /**
     * Centres by subtracting half the measured width, rounded down; text 51 pixels wide at centre
     * 240 starts at x 215.
     */
    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        int textWidth = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    // --- Custom ListWidget Implementation ---

    private class CatalogListWidget extends class_4265<CatalogEntry> {
        public CatalogListWidget(class_310 client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        /**
         * Removes every row through method_25339; refreshContent calls it both before a request
         * and again when the result arrives.
         */
        public void clear() {
            this.method_25339();
        }

        /**
         * Moves the list back to its top. It calls only the first public method, in getMethods()
         * order, that has one of the listed setter names and takes a single double. If none match
         * or the call throws, the scroll position is left unchanged and no error is raised.
         */
        public void resetScroll() {
            // Reset scroll amount through reflection, trying several possible setter names
            try {
                // getMethods includes public methods inherited from the superclasses, which is
                // where a matching setter would be found.
                for (Method m : this.getClass().getMethods()) {
                    if ("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName()) || "setScroll".equals(m.getName())) {
                        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == double.class) {
                            m.invoke(this, 0.0);
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Each row gets its own ProjectEntry with a fresh button, so a refresh discards earlier
         * per-row download state.
         */
        public void addProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.method_25321(new ProjectEntry(project));
        }

        public void addLocalEntry(ModrinthCatalogClient.LocalItem localItem) {
            this.method_25321(new LocalEntry(localItem));
        }

        /**
         * With a width of 480 this gives 380, with 300 it gives 280; entries measure their
         * right-hand buttons from this width.
         */
        @Override
        public int method_25322() {
            // Row width capped at 380px
            return Math.min(380, this.field_22758 - 20);
        }

        /**
         * Returns whatever super.method_25336 gives, which may be null.
         */
        @Nullable
        @Override
        public class_364 method_25399() {
            return super.method_25336();
        }
    }

    /**
     * Shared base so one list can hold both remote and local rows; it adds no members.
     */
    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
    }

    // --- Modrinth API Project Entry ---

    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        /**
         * Guards against starting a second download for this row while one is running.
         */
        private boolean downloading = false;

        /**
         * The installed check runs on construction, once per row each time results are added,
         * using slug, title and type; a match relabels the button and sets field_22763 false.
         */
        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.download"), button -> triggerDownload())
                    .method_46434(0, 0, 75, 18).method_46431();
            
            // Check if installed locally
            Path gameDir = FabricLoader.getInstance().getGameDir();
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        /**
         * Sets field_22763 false and changes the label before the task starts; on success it is
         * never set back to true, so the row stays installed.
         */
        private void triggerDownload() {
            if (downloading) return;
            downloading = true;
            downloadBtn.field_22763 = false;
            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));
            
            Path gameDir = FabricLoader.getInstance().getGameDir();
            // Any exception from downloadProject counts as failure, the same as a false return.
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                // The result is handed to the client's execute queue; it updates this entry's own
                // button even if a later refresh has already replaced the rows.
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        downloading = false;
                        if (success) {
                            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                            
                            // If it is a mod, show restart toast and flag global restart state
                            if (!"resourcepack".equalsIgnoreCase(project.projectType()) && !"shader".equalsIgnoreCase(project.projectType())) {
                                // Static, so every later catalog screen shows the restart button
                                // during this game session.
                                AeroContentCatalogScreen.modsDownloadedNeedRestart = true;
                                if (restartGameBtn != null) {
                                    restartGameBtn.field_22764 = true;
                                }
                                AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", project.title());
                            } else {
                                // Resource pack or shader: rescan packs and reload resources
                                try {
                                    client.method_1520().method_14445(); // Rescans available resource packs
                                    client.method_1521(); // Reloads resources
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", project.title());
                                } catch (Exception e) {
                                    // A failure while rescanning or reloading still counts as a
                                    // successful download; only the second toast key differs.
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                                }
                            }
                        } else {
                            // On failure the button goes back to its starting label with
                            // field_22763 true, so the download can be tried again.
                            downloadBtn.field_22763 = true;
                            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.download"));
                            AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", project.title());
                        }
                    });
                }
            });
        }

        @Override
        public List<? extends class_6379> method_37025() {
            // The same single button is returned by both child lists, so it is this row's only
            // interactive element.
            return List.of(downloadBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(downloadBtn);
        }

        @Override
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // The row finds its own index by searching the list each frame, then asks the list for
            // that index's top.
            int index = listWidget.method_25396().indexOf(this);
            int x = listWidget.method_25342();
            int y = listWidget.method_25337(index);

            // 1. Draw miniature project icon if available
            int textOffset = 40;
            // The icon is drawn only if the manager returns a texture; the text starts 40 pixels
            // in either way, keeping rows aligned.
            class_2960 iconTex = AeroIconManager.getIconTexture(project.id(), project.iconUrl());
            if (iconTex != null) {
                context.method_25290(
                    class_10799.field_56883,
                    iconTex,
                    x + 4, y + 2,
                    0f, 0f,
                    32, 32,
                    32, 32
                );
            }

            // 2. Draw project title (bold)
            class_2561 titleText = class_2561.method_43470(project.title()).method_27694(s -> s.method_10982(true));
            context.method_51439(AeroContentCatalogScreen.this.field_22793, titleText, x + textOffset, y + 2, 0xFFFFFFFF, true);

            // 3. Draw project description (clamped to prevent collision with download button)
            int downloadBtnX = x + listWidget.method_25322() - 80;
            // The description may use the space from the text start to 10 pixels before the
            // button; a 380-wide row gives 380 - 80 - 40 - 10 = 250, never less than 50.
            int maxDescWidth = downloadBtnX - (x + textOffset) - 10;
            maxDescWidth = Math.max(50, maxDescWidth);

            String desc = project.description();
            // Overlong text is cut to the available width minus the width of "..." and then the
            // dots are appended, so the result still fits.
            if (AeroContentCatalogScreen.this.field_22793.method_1727(desc) > maxDescWidth) {
                int ellipsisWidth = AeroContentCatalogScreen.this.field_22793.method_1727("...");
                desc = AeroContentCatalogScreen.this.field_22793.method_27523(desc, maxDescWidth - ellipsisWidth) + "...";
            }
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(desc), x + textOffset, y + 14, 0xFFAAAAAA, false);

            // 4. Draw project metadata (downloads & author)
            String meta = "by " + project.author() + " | 📥 " + project.downloads();
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(meta), x + textOffset, y + 24, 0xFF777777, false);

            // 5. Position and render button
            downloadBtn.method_46421(downloadBtnX);
            // An 18-high button at y+8 in a 36-high row sits roughly in the vertical middle.
            downloadBtn.method_46419(y + 8);
            downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    // --- Local Mod/Pack Entry ---

    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;
            // The label is fixed when the row is built; toggling refreshes the list, which
            // rebuilds the row with the new state.
            class_2561 btnLabel = item.enabled() ? class_2561.method_43471("aerosync.button.disable") : class_2561.method_43471("aerosync.button.enable");
            this.toggleBtn = class_4185.method_46430(btnLabel, button -> toggleItem())
                    .method_46434(0, 0, 65, 18).method_46431();
            this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), button -> deleteItem())
                    .method_46434(0, 0, 55, 18).method_46431();
        }

        /**
         * Runs the file operation synchronously in the click handler; on IOException an error
         * toast shows the message and the list is not refreshed.
         */
        private void toggleItem() {
            try {
                ModrinthCatalogClient.toggleLocalItem(item);
                refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        /**
         * Same pattern as toggleItem: refresh only after a successful delete, error toast
         * otherwise.
         */
        private void deleteItem() {
            try {
                ModrinthCatalogClient.deleteLocalItem(item);
                refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        /**
         * Both buttons are exposed in both child lists so each can receive input.
         */
        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(toggleBtn, deleteBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(toggleBtn, deleteBtn);
        }

        @Override
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            int index = listWidget.method_25396().indexOf(this);
            int x = listWidget.method_25342();
            int y = listWidget.method_25337(index);

            // Filename text (disabled items are colored red)
            int color = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(item.filename()), x + 4, y + 4, color, true);

            // Status labels
            String status = item.enabled() ? "[Активен]" : "[Отключён]";
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(status), x + 4, y + 18, 0xFF888888, false);

            // Position buttons anchored to the right slot margin
            toggleBtn.method_46421(x + listWidget.method_25322() - 128);
            toggleBtn.method_46419(y + 8);
            toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

            deleteBtn.method_46421(x + listWidget.method_25322() - 58);
            deleteBtn.method_46419(y + 8);
            deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }
}
