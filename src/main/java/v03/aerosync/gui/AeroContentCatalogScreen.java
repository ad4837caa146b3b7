/*
 * Shows a screen for browsing Modrinth projects by category and for managing installed files, with
 * a warning panel in front until the user accepts it. Setup builds two rows of tabs, a search
 * field, a sort button, a scrolling list and paging buttons. Every change of category, tab, sort,
 * query or page resets what it must and then calls refreshContent. refreshContent fetches on a
 * pool thread and fills the list on the client thread, and refreshId discards stale results.
 * Browse rows offer a download that reloads packs or flags a restart for mods, and installed rows
 * offer enable/disable and delete.
 */
package v03.aerosync.gui;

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
 * The page size of 20 is written out in changePage, refreshContent, updatePaginationButtons and
 * the page indicator, so those four must change together.
 */
public class AeroContentCatalogScreen extends class_437 {
    private final class_437 parent;
    
    private String selectedCategory = "mod"; // mod, resourcepack, shader
    private boolean isInstalledTab = false;
    private String currentSort = "downloads"; // downloads, relevance, updated, newest
    /**
     * Zero-based page index, and page n starts at offset n*20: page 2 requests items 40 to 59.
     */
    private int currentPage = 0;
    /**
     * In browse mode this is the server's total match count. In installed mode it is the number of
     * rows actually shown. Paging checks it, so 45 hits allow pages 0 to 2.
     */
    private int totalHits = 0;
    /**
     * Set when a refresh starts and cleared only when the matching result is applied. While it is
     * set, render shows the loading text; once it is cleared, an empty list shows the empty text
     * instead.
     */
    private boolean isLoading = false;
    // Counts refreshes; a result that arrives after a newer refresh has begun is dropped.
    private int refreshId = 0;

    // Widgets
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
     * Created in setup. Every method that touches it runs after setup or checks it for null first.
     */
    private CatalogListWidget listWidget;

    // Restart game support
    private static boolean modsDownloadedNeedRestart = false;

    // Warning modal support
    private boolean showWarningModal = false;
    private class_4185 modalUnderstandBtn;

    /**
     * Hidden at setup unless a mod was downloaded earlier in this run. A successful mod download
     * makes it visible at once.
     */
    private class_4185 restartGameBtn;

    public AeroContentCatalogScreen(class_437 parent) {
        super(class_2561.method_43471("aerosync.title.modrinth_catalog"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int headerY = 22;

        // Read on every setup, so the warning returns each time the screen is built until the
        // config records acceptance.
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();

        if (this.showWarningModal) {
            int cy = this.field_22790 / 2;
            int modalH = 130;
            int modalY = cy - (modalH / 2);
            
            // Accepting hides the panel, saves the acceptance and removes this button, so
            // method_25396 goes back to the screen's normal children.
            this.modalUnderstandBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.understand"), button -> {
                this.showWarningModal = false;
                AeroCatalogConfig.setWarningAccepted(true);
                if (this.modalUnderstandBtn != null) {
                    this.method_37066(this.modalUnderstandBtn);
                }
            }).method_46434(cx - 50, modalY + 96, 100, 20).method_46431();
            this.modalUnderstandBtn.field_22764 = true;
            this.method_37063(this.modalUnderstandBtn);
        }

        // Row 1: Category Tabs
        categoryModBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.mods"), button -> {
            selectCategory("mod");
        }).method_46434(cx - 155, headerY, 100, 18).method_46431();

        categoryPackBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.resourcepacks"), button -> {
            selectCategory("resourcepack");
        }).method_46434(cx - 50, headerY, 100, 18).method_46431();

        categoryShaderBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.shaders"), button -> {
            selectCategory("shader");
        }).method_46434(cx + 55, headerY, 100, 18).method_46431();

        // The three 100-wide buttons at cx-155, cx-50 and cx+55 leave 5-pixel gaps and span cx-155
        // to cx+155.
        this.method_37063(categoryModBtn);
        this.method_37063(categoryPackBtn);
        this.method_37063(categoryShaderBtn);

        // Row 2: Mode Tabs (Browse / Installed)
        int row2Y = headerY + 22;
        // Row 2 spans cx-155 to cx+253: Browse and Installed are 110 wide, then the 95-wide search
        // field and the 80-wide sort button follow to the right.
        tabBrowseBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.browse"), button -> {
            selectTab(false);
        }).method_46434(cx - 155, row2Y, 110, 18).method_46431();

        tabInstalledBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.installed"), button -> {
            selectTab(true);
        }).method_46434(cx - 40, row2Y, 110, 18).method_46431();

        this.method_37063(tabBrowseBtn);
        this.method_37063(tabInstalledBtn);

        // Search Field
        searchField = new class_342(this.field_22793, cx + 75, row2Y, 95, 18, class_2561.method_43471("aerosync.button.search"));
        searchField.method_1880(128);
        searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        searchField.method_1863(text -> {
            // Runs on every edit, so each keystroke starts a new refresh, and refreshId keeps only
            // the last one's result.
            this.currentPage = 0;
            refreshContent();
        });
        this.method_37063(searchField);

        // Sort Button
        sortButton = class_4185.method_46430(getSortButtonText(), button -> {
            cycleSort();
        }).method_46434(cx + 173, row2Y, 80, 18).method_46431();
        this.method_37063(sortButton);

        // List Widget
        int listY = row2Y + 24;
        int bottomPadding = 32;
        // listY is always 68, so a 240-pixel-high screen gets a 140-pixel list, with 32 pixels
        // left below for the bottom bar.
        int listHeight = this.field_22790 - listY - bottomPadding;
        // Rows are 36 pixels high, which holds a 32-pixel icon drawn 2 pixels below the row top.
        listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listY, 36);
        this.method_37063(listWidget);

        // Bottom Bar Pagination
        int bottomBtnY = this.field_22790 - 24;
        prevButton = class_4185.method_46430(class_2561.method_43470("<"), button -> {
            changePage(-1);
        }).method_46434(cx - 150, bottomBtnY, 24, 20).method_46431();

        nextButton = class_4185.method_46430(class_2561.method_43470(">"), button -> {
            changePage(1);
        }).method_46434(cx - 44, bottomBtnY, 24, 20).method_46431();

        this.method_37063(prevButton);
        this.method_37063(nextButton);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.back"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
        }).method_46434(cx + 50, bottomBtnY, 100, 20).method_46431());

        // Restart game button, shown once a mod has been downloaded
        restartGameBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.restart_game"), button -> {
            AeroGameRestarter.restartGame();
        }).method_46434(cx + 155, bottomBtnY, 135, 20).method_46431();
        // Visibility comes from the static flag, so the button keeps its state when the screen is
        // rebuilt, for example after a resize.
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(restartGameBtn);

        // The buttons are marked before the first refresh, so the starting category and the Browse
        // tab already show as selected.
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Changing category always returns to Browse and page 0.
     */
    private void selectCategory(String category) {
        this.selectedCategory = category;
        this.isInstalledTab = false;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Keeps the current category and only switches between online results and local files.
     */
    private void selectTab(boolean installed) {
        this.isInstalledTab = installed;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Cycles downloads, relevance, updated, newest and back to downloads. Any other value falls
     * through to downloads.
     */
    private void cycleSort() {
        String nextSort;
        switch (currentSort) {
            case "downloads": nextSort = "relevance"; break;
            case "relevance": nextSort = "updated"; break;
            case "updated": nextSort = "newest"; break;
            default: nextSort = "downloads"; break;
        }
        this.currentSort = nextSort;
        // The label is rebuilt so the button names the sort now in use.
        this.sortButton.method_25355(getSortButtonText());
        this.currentPage = 0;
        refreshContent();
    }

    /**
     * Puts the localized name of the current sort into the aerosync.button.sort format, for
     * example the text for aerosync.sort.newest.
     */
    private class_2561 getSortButtonText() {
        String langKey = "aerosync.sort." + currentSort;
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(langKey).getString());
    }

    /**
     * The button for the current choice gets field_22763 = false and the others get true. The null
     * checks let this run before setup has made the widgets. Sort gets false on the installed tab,
     * where the local listing takes no sort.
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
     * Moves only if the new page is not negative and starts below totalHits. With 45 hits, going
     * from page 2 to 3 checks 60 < 45 and does nothing.
     */
    private void changePage(int delta) {
        int newPage = currentPage + delta;
        if (newPage >= 0 && newPage * 20 < totalHits) {
            currentPage = newPage;
            refreshContent();
        }
    }

    /**
     * Returns early if setup has not made the list yet. The list is cleared at once, so old rows
     * vanish while the request runs.
     */
    private void refreshContent() {
        if (listWidget == null) return;
        listWidget.clear();
        listWidget.resetScroll();
        this.isLoading = true;
        int refresh = ++this.refreshId;

        // The query, category, sort and game directory are taken now, so the background work uses
        // these values even if the fields change before it finishes.
        String query = searchField != null ? searchField.method_1882().trim() : "";
        String category = selectedCategory;
        String sort = currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        if (this.isInstalledTab) {
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                .thenAcceptAsync(localItems -> {
                    // Results arrive on a pool thread, and the list is mutated only inside
                    // execute, on the client thread. There a result is dropped if a newer refresh
                    // has begun since, so a slower earlier request cannot fill the list.
                    if (this.field_22787 != null) {
                        this.field_22787.execute(() -> {
                            if (refresh != this.refreshId) return;
                            listWidget.clear();
                            listWidget.resetScroll();
                            for (ModrinthCatalogClient.LocalItem item : localItems) {
                                // Filters on the client as a case-insensitive substring match on
                                // the filename, and a blank query keeps every item. All matches go
                                // into one list, so paging is not used here.
                                if (query.isBlank() || item.filename().toLowerCase().contains(query.toLowerCase())) {
                                    listWidget.addLocalEntry(item);
                                }
                            }
                            this.isLoading = false;
                            // totalHits becomes the number of rows shown, which the page indicator
                            // ignores on this tab.
                            this.totalHits = listWidget.method_25396().size();
                            updatePaginationButtons();
                        });
                    }
                });
        } else {
            // Page 3 gives offset 60, and exactly 20 items are asked for, which matches the paging
            // checks.
            int offset = currentPage * 20;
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
                        // Same stale check as on the installed tab: only the newest refresh may
                        // replace the rows and totalHits.
                        if (refresh != this.refreshId) return;
                        listWidget.clear();
                        listWidget.resetScroll();
                        this.totalHits = result.totalHits();
                        for (ModrinthCatalogClient.ProjectItem proj : result.items()) {
                            listWidget.addProjectEntry(proj);
                        }
                        this.isLoading = false;
                        updatePaginationButtons();
                    });
                }
            });
        }
    }

    /**
     * Both buttons are off on the installed tab. Next needs (page+1)*20 < totalHits: with 45 hits,
     * page 1 checks 40 < 45 and stays on, and page 2 checks 60 < 45 and turns off.
     */
    private void updatePaginationButtons() {
        if (prevButton != null) prevButton.field_22763 = !this.isInstalledTab && currentPage > 0;
        if (nextButton != null) nextButton.field_22763 = !this.isInstalledTab && (currentPage + 1) * 20 < totalHits;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The super call runs first, so the titles, status text and panel drawn below appear above
        // it.
        super.method_25394(context, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;

        // Draw header title
        drawCenteredText(context, this.field_22785, cx, 6, 0xFFFFFF);

        // Draw loading indicator
        if (isLoading) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), cx, this.field_22790 / 2, 0xFFFF55);
        } else if (listWidget != null && listWidget.method_25396().isEmpty()) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), cx, this.field_22790 / 2, 0xAAAAAA);
        }

        // Draw page indicator
        if (!this.isInstalledTab && totalHits > 0) {
            // Rounds up so a partial last page counts: 45 hits give ceil(2.25) = 3, shown as "1 /
            // 3" on page 0.
            int pages = (int) Math.ceil(totalHits / 20.0);
            String pageStr = (currentPage + 1) + " / " + pages;
            int bottomBtnY = this.field_22790 - 24;
            // cx-85 is midway between the prev button's right edge at cx-126 and the next button's
            // left edge at cx-44.
            drawCenteredText(context, class_2561.method_43470(pageStr), cx - 85, bottomBtnY + 6, 0xFFDDDDDD);
        }

        // Draw warning modal overlay
        if (this.showWarningModal) {
            // A dark fill over the whole screen, then a 370x130 panel centered on the screen with
            // four 1-pixel border strips: top, bottom, left and right.
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);
            int cy = this.field_22790 / 2;
            int modalW = 370;
            int modalH = 130;
            int modalX = cx - (modalW / 2);
            int modalY = cy - (modalH / 2);
            context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF1E1E1E);
            context.method_25294(modalX, modalY, modalX + modalW, modalY + 1, 0xFF5555FF);
            context.method_25294(modalX, modalY + modalH - 1, modalX + modalW, modalY + modalH, 0xFF5555FF);
            context.method_25294(modalX, modalY, modalX + 1, modalY + modalH, 0xFF5555FF);
            context.method_25294(modalX + modalW - 1, modalY, modalX + modalW, modalY + modalH, 0xFF5555FF);
            
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_title").method_27694(s -> s.method_10982(true)), cx, modalY + 12, 0xFFFFFF55);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), cx, modalY + 32, 0xFFDDDDDD);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), cx, modalY + 48, 0xFFDDDDDD);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), cx, modalY + 64, 0xFFAAAAAA);
            
            if (this.modalUnderstandBtn != null) {
                // The button is placed again each frame with the same formula as in setup. Drawing
                // it after the fills puts it above the dim layer.
                modalUnderstandBtn.method_46421(cx - 50);
                modalUnderstandBtn.method_46419(modalY + 96);
                modalUnderstandBtn.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    @Override
    public List<? extends class_364> method_25396() {
        // While the warning is shown, only its button takes clicks and keys.
        return this.showWarningModal ? List.of(this.modalUnderstandBtn) : super.method_25396();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Fills the screen with one translucent color and does not call super.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /**
     * Centers by subtracting half the measured width: text 60 pixels wide at x 200 starts at 170.
     */
    private void drawCenteredText(class_332 context, class_2561 text, int x, int y, int color) {
        int w = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, x - w / 2, y, color, true);
    }

    /**
     * Reflection picks whichever texture-drawing overload exists at run time: a 9-argument form
     * taking the texture first, or a 10-argument form with a leading render-pipeline argument,
     * passed class_10799.field_56883 here. The first match found by getMethods() wins, and that
     * order is unspecified. Every failure is swallowed, so a missing icon draws nothing rather
     * than breaking the frame.
     */
    private static void drawTextureCompat(class_332 context, class_2960 texture, int x, int y, int width, int height) {
        try {
            // Loop through all overloads of method_25290 (drawTexture) in class_332 to find a match
            for (Method m : class_332.class.getMethods()) {
                if ("method_25290".equals(m.getName())) {
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length == 9 && params[0] == class_2960.class) {
                        // signature: (class_2960, int, int, float, float, int, int, int, int)
                        m.invoke(context, texture, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    } else if (params.length == 10 && params[1] == class_2960.class) {
                        // signature: (RenderPipeline, class_2960, int, int, float, float, int, int, int, int)
                        m.invoke(context, class_10799.field_56883, texture, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            // If the reflective call fails, prevent a crash during rendering
        }
    }

    /**
     * Wraps class_4265 with clear, scroll reset and typed add methods, so refreshContent can
     * rebuild the rows without knowing the entry classes.
     */
    private class CatalogListWidget extends class_4265<CatalogEntry> {
        
        public CatalogListWidget(class_310 client, int width, int height, int top, int itemHeight) {
            super(client, width, height, top, itemHeight);
        }

        public void clear() {
            // Removes all entries from the list
            this.method_25339();
        }

        /**
         * If findScrollSetter finds nothing, or the call fails, the catch swallows the error and
         * the scroll stays where it was.
         */
        public void resetScroll() {
            try {
                Method m = findScrollSetter();
                m.invoke(this, 0.0);
            } catch (Throwable e) {
                // Do nothing if fails
            }
        }

        /**
         * Looks through the public methods for one named setScrollAmount, setScrollY or setScroll
         * that takes a single double. The first match in getMethods order is used, and null means
         * none was found.
         */
        private Method findScrollSetter() {
            try {
                for (Method m : this.getClass().getMethods()) {
                    if ("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName()) || "setScroll".equals(m.getName())) {
                        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == double.class) {
                            return m;
                        }
                    }
                }
            } catch (Throwable t) {}
            return null;
        }

        public void addProjectEntry(ModrinthCatalogClient.ProjectItem item) {
            this.method_25321(new ProjectEntry(item));
        }

        public void addLocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.method_25321(new LocalEntry(item));
        }

        /**
         * A 300-wide list gives min(380, 280) = 280. The entries use this width to line up their
         * buttons on the right.
         */
        @Override
        public int method_25322() {
            // Restrict row width to at most 380 pixels
            return Math.min(380, this.field_22758 - 20);
        }

        @Override
        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }
    }

    /**
     * A shared base type, so one list can hold both online and local rows.
     */
    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
    }

    // Entry for Modrinth online projects
    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        /**
         * Blocks a second download from starting while one is running for this row.
         */
        private boolean downloading = false;

        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.download"), button -> {
                triggerDownload();
            }).method_46434(0, 0, 75, 18).method_46431();

            // Check if installed locally
            Path gameDir = FabricLoader.getInstance().getGameDir();
            // Runs on the client thread for each row of a page, because rows are built inside
            // execute. An installed project gets a disabled button labeled as installed.
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        /**
         * Disables the button and shows the downloading label, downloads on a pool thread, then
         * updates the button, the restart state and a toast on the client thread.
         */
        private void triggerDownload() {
            if (downloading) return;
            downloading = true;
            downloadBtn.field_22763 = false;
            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            CompletableFuture.supplyAsync(() -> {
                try {
                    // Any exception is turned into false, so it takes the same failure branch as a
                    // reported failure.
                    return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                // UI updates are moved onto the client thread.
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        downloading = false;
                        if (success) {
                            // On success the button keeps the installed label and stays disabled,
                            // because it is only turned back on in the failure branch.
                            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                            
                            // If it's a resource pack or shader, reload instantly.
                            if ("resourcepack".equalsIgnoreCase(project.projectType()) || 
                                "shader".equalsIgnoreCase(project.projectType())) {
                                try {
                                    // If either reload call throws, the download still counts as a
                                    // success. Only the toast's second key changes.
                                    client.method_1520().method_14445();
                                    client.method_1521();
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", project.title());
                                } catch (Exception e) {
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                                }
                            } else {
                                // it's a mod! Requires a full restart
                                modsDownloadedNeedRestart = true;
                                if (restartGameBtn != null) {
                                    restartGameBtn.field_22764 = true;
                                }
                                AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", project.title());
                            }
                        } else {
                            // On failure the button is turned back on with its download label, so
                            // the user can try again.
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
            // The download button is the only entry in both child lists of this row.
            return List.of(downloadBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(downloadBtn);
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovering, float delta) {
            int iconSize = 32;
            int itemPadding = 4;
            int textOffset = iconSize + itemPadding + 4; // 40

            // Draw icon texture
            class_2960 icon = AeroIconManager.getIconTexture(project.id(), project.iconUrl());
            if (icon != null) {
                drawTextureCompat(context, icon, x + itemPadding, y + 2, iconSize, iconSize);
            }

            // Draw Title
            class_2561 titleText = class_2561.method_43470(project.title()).method_27694(s -> s.method_10982(true));
            context.method_51439(field_22793, titleText, x + textOffset, y + 2, 0xFFFFFFFF, true);

            // Calculate max description length (space between text start and the download button)
            int descX = x + textOffset;
            int areaWidth = listWidget.method_25322();
            // Leaves room for the 80-pixel button area and a 10-pixel margin. A 380-wide row gives
            // 380-80-40-10 = 250, and the value never goes below 50.
            int maxDescWidth = areaWidth - 80 - textOffset - 10;
            if (maxDescWidth < 50) maxDescWidth = 50;

            String desc = project.description();
            if (field_22793.method_1727(desc) > maxDescWidth) {
                int ellipsisWidth = field_22793.method_1727("...");
                // Trims the text to the width minus the width of "...", then adds "...", so the
                // result still fits within maxDescWidth.
                desc = field_22793.method_27523(desc, maxDescWidth - ellipsisWidth) + "...";
            }
            context.method_51439(field_22793, class_2561.method_43470(desc), descX, y + 14, 0xFFAAAAAA, false);

            // Details Footer (Author & Downloads)
            String footerStr = "by " + project.author() + " | 📥 " + project.downloads();
            context.method_51439(field_22793, class_2561.method_43470(footerStr), descX, y + 24, 0xFF777777, false);

            // Update Button Position (right aligned)
            downloadBtn.method_46421(x + listWidget.method_25322() - 80);
            downloadBtn.method_46419(y + 8);
            downloadBtn.method_25394(context, mouseX, mouseY, delta);
        }
    }

    // Entry for Local / Installed items
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;

            // The label shows the state when the row was built. After a toggle, refreshContent
            // rebuilds the rows, so the label is updated.
            class_2561 toggleText = item.enabled() ?
                class_2561.method_43471("aerosync.button.disable") :
                class_2561.method_43471("aerosync.button.enable");

            this.toggleBtn = class_4185.method_46430(toggleText, button -> {
                toggleItem();
            }).method_46434(0, 0, 65, 18).method_46431();

            this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), button -> {
                deleteItem();
            }).method_46434(0, 0, 55, 18).method_46431();
        }

        /**
         * On success the list is reloaded so this row shows the new state. On IOException an error
         * toast shows the message and the list is left as it is.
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
         * Same pattern as toggleItem: reload on success, or show an error toast with the message
         * and keep the list.
         */
        private void deleteItem() {
            try {
                ModrinthCatalogClient.deleteLocalItem(item);
                refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(toggleBtn, deleteBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(toggleBtn, deleteBtn);
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovering, float delta) {
            int itemPadding = 4;
            int textOffset = itemPadding;

            // Color of filename: green if enabled, red if disabled
            int nameColor = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            context.method_51439(field_22793, class_2561.method_43470(item.filename()), x + textOffset, y + 4, nameColor, true);

            // The second line states in words the same enabled state that the name color shows.
            String status = item.enabled() ? "[Активен]" : "[Отключён]";
            context.method_51439(field_22793, class_2561.method_43470(status), x + textOffset, y + 18, 0xFF888888, false);

            // Align Toggle and Delete buttons on the right
            toggleBtn.method_46421(x + listWidget.method_25322() - 128);
            toggleBtn.method_46419(y + 8);
            toggleBtn.method_25394(context, mouseX, mouseY, delta);

            deleteBtn.method_46421(x + listWidget.method_25322() - 58);
            deleteBtn.method_46419(y + 8);
            deleteBtn.method_25394(context, mouseX, mouseY, delta);
        }
    }
}
