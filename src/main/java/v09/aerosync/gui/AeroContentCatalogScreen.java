/*
 * Shows a screen for browsing Modrinth mods, resource packs and shaders page by page, and for
 * listing, toggling and deleting those already in the game directory. Every filter change
 * (category, Browse or Installed tab, search text, sort, page) goes through refreshContent.
 * refreshContent empties the list, fetches on a background task and refills the list on the client
 * thread, using refreshId to discard answers that a later refresh has overtaken. Browse rows can
 * download a project: packs and shaders then run two client calls before a pack-reloaded toast,
 * while mods set a static flag that reveals the restart button. Until the catalog warning is
 * accepted, a modal overlay covers the screen and only its button takes input.
 */
package v09.aerosync.gui;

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
 * Holds the filter state that refreshContent reads plus the widgets built in method_25426; widget
 * fields stay null until that method runs, which is why the helpers check them.
 */
public class AeroContentCatalogScreen extends class_437 {
    private final class_437 parent;

    /**
     * Category strings go straight to the catalog client and are compared case-insensitively when
     * marking the active category button; "mod" is the starting one.
     */
    private String selectedCategory = "mod";
    /**
     * False shows catalog search results; true lists local files of the selected category.
     */
    private boolean isInstalledTab = false;
    private String currentSort = "downloads";
    /**
     * Zero-based page index; the search offset is currentPage * 20.
     */
    private int currentPage = 0;
    /**
     * Hit count of the last search or, on the Installed tab, the number of rows left after
     * filtering; pagination and the page indicator derive from it.
     */
    private int totalHits = 0;
    /**
     * True from the start of a refresh until its matching result is applied; render shows the
     * loading text meanwhile.
     */
    private boolean isLoading = false;
    // Counts refreshes; a result that arrives after a newer refresh has begun is dropped.
    private int refreshId = 0;

    private class_342 searchField;
    private class_4185 sortButton;
    private class_4185 prevButton;
    private class_4185 nextButton;
    private class_4185 categoryModBtn;
    private class_4185 categoryPackBtn;
    private class_4185 categoryShaderBtn;
    private class_4185 tabBrowseBtn;
    private class_4185 tabInstalledBtn;
    private CatalogListWidget listWidget;

    /**
     * Static, so it outlives this screen: once a mod download succeeds, later instances build
     * their restart button already visible.
     */
    private static boolean modsDownloadedNeedRestart = false;

    /**
     * Taken from the accepted-warning setting each time the widgets are built.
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

        // Check modal status
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();
        if (this.showWarningModal) {
            int centerY = this.field_22790 / 2;
            // modalY uses half of the 130-pixel modal height drawn in render, so the button at
            // modalY + 96 lands inside the box (96 + 20 = 116 of 130) and matches the spot render
            // gives it each frame.
            int modalY = centerY - 65;

            this.modalUnderstandBtn = class_4185.method_46430(
                    class_2561.method_43471("aerosync.button.understand"),
                    button -> {
                        // Accepting hides the overlay, stores the choice so later screens skip the
                        // modal, and removes the button from the screen's children so it no longer
                        // takes input.
                        this.showWarningModal = false;
                        AeroCatalogConfig.setWarningAccepted(true);
                        if (this.modalUnderstandBtn != null) {
                            this.method_37066(this.modalUnderstandBtn);
                        }
                    }
            ).method_46434(centerX - 50, modalY + 96, 100, 20).method_46431();
            this.modalUnderstandBtn.field_22764 = true;
            this.method_37063(this.modalUnderstandBtn);
        }

        // Category buttons
        this.categoryModBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.mods"),
                button -> selectCategory("mod")
        ).method_46434(centerX - 155, topY, 100, 18).method_46431();

        // The three 100-pixel buttons at centerX - 155, - 50 and + 55 leave 5-pixel gaps between
        // them; each press runs selectCategory.
        this.categoryPackBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.resourcepacks"),
                button -> selectCategory("resourcepack")
        ).method_46434(centerX - 50, topY, 100, 18).method_46431();

        this.categoryShaderBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.shaders"),
                button -> selectCategory("shader")
        ).method_46434(centerX + 55, topY, 100, 18).method_46431();

        this.method_37063(this.categoryModBtn);
        this.method_37063(this.categoryPackBtn);
        this.method_37063(this.categoryShaderBtn);

        // Tab switch Browse vs Installed
        int modeY = topY + 22;
        // The tabs at centerX - 155 and - 40 share the modeY row, 22 pixels below the categories,
        // with the search field at + 75 and the sort button at + 173.
        this.tabBrowseBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.browse"),
                button -> selectTab(false)
        ).method_46434(centerX - 155, modeY, 110, 18).method_46431();

        this.tabInstalledBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.installed"),
                button -> selectTab(true)
        ).method_46434(centerX - 40, modeY, 110, 18).method_46431();

        this.method_37063(this.tabBrowseBtn);
        this.method_37063(this.tabInstalledBtn);

        // Search input
        this.searchField = new class_342(this.field_22793, centerX + 75, modeY, 95, 18, class_2561.method_43471("aerosync.button.search"));
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        this.searchField.method_1863(text -> {
            this.currentPage = 0;
            this.refreshContent();
        });
        this.method_37063(this.searchField);

        // Sort button
        this.sortButton = class_4185.method_46430(
                getSortButtonText(),
                button -> cycleSort()
        ).method_46434(centerX + 173, modeY, 80, 18).method_46431();
        this.method_37063(this.sortButton);

        // List
        int listTop = modeY + 24;
        // With topY 22 the list starts at 68 and ends 32 pixels above the bottom edge; on a
        // 480-pixel-high screen it is 448 - 68 = 380 pixels tall, with 36-pixel rows that fit the
        // 32-pixel icons.
        int listBottom = this.field_22790 - 32;
        int listHeight = listBottom - listTop;
        this.listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listTop, 36);
        this.method_37063(this.listWidget);

        // Pagination buttons
        int bottomY = this.field_22790 - 24;
        // The page indicator is drawn at centerX - 85, midway between the end of "<" (centerX -
        // 126) and the start of ">" (centerX - 44).
        this.prevButton = class_4185.method_46430(class_2561.method_43470("<"), button -> changePage(-1))
                .method_46434(centerX - 150, bottomY, 24, 20).method_46431();
        this.nextButton = class_4185.method_46430(class_2561.method_43470(">"), button -> changePage(1))
                .method_46434(centerX - 44, bottomY, 24, 20).method_46431();
        this.method_37063(this.prevButton);
        this.method_37063(this.nextButton);

        // Back button
        this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.back"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
        }).method_46434(centerX + 50, bottomY, 100, 20).method_46431());

        // Game Restart Button
        this.restartGameBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.button.restart_game"),
                button -> AeroGameRestarter.restartGame()
        ).method_46434(centerX + 155, bottomY, 135, 20).method_46431();
        // Visible only once a mod download has succeeded, through the static flag; the download
        // callback also turns it on for a screen already open.
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(this.restartGameBtn);

        // Buttons reflect the current selection before the first refresh fills the list.
        this.updateCategoryAndTabButtons();
        this.refreshContent();
    }

    /**
     * Picking a category always returns to the Browse tab and the first page.
     */
    private void selectCategory(String category) {
        this.selectedCategory = category;
        this.isInstalledTab = false;
        this.currentPage = 0;
        this.updateCategoryAndTabButtons();
        this.refreshContent();
    }

    /**
     * Keeps the category, so Installed lists local files of the same category that Browse
     * searched.
     */
    private void selectTab(boolean installed) {
        this.isInstalledTab = installed;
        this.currentPage = 0;
        this.updateCategoryAndTabButtons();
        this.refreshContent();
    }

    /**
     * Cycles downloads, relevance, updated, newest and back to downloads; an unrecognised value
     * also restarts at downloads. The label is rebuilt and the page reset before refreshing.
     */
    private void cycleSort() {
        String nextSort;
        switch (this.currentSort) {
            case "downloads" -> nextSort = "relevance";
            case "relevance" -> nextSort = "updated";
            case "updated" -> nextSort = "newest";
            default -> nextSort = "downloads";
        }
        this.currentSort = nextSort;
        this.sortButton.method_25355(this.getSortButtonText());
        this.currentPage = 0;
        this.refreshContent();
    }

    /**
     * Resolves the per-sort key to plain text and passes it as the argument of the button's format
     * key.
     */
    private class_2561 getSortButtonText() {
        String key = "aerosync.sort." + this.currentSort;
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(key).getString());
    }

    /**
     * Each field is null-checked, so this does nothing harmful before the widgets are built.
     */
    private void updateCategoryAndTabButtons() {
        // Active selection is shown as a disabled button
        if (this.categoryModBtn != null) this.categoryModBtn.field_22763 = !"mod".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryPackBtn != null) this.categoryPackBtn.field_22763 = !"resourcepack".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryShaderBtn != null) this.categoryShaderBtn.field_22763 = !"shader".equalsIgnoreCase(this.selectedCategory);

        if (this.tabBrowseBtn != null) this.tabBrowseBtn.field_22763 = this.isInstalledTab;
        if (this.tabInstalledBtn != null) this.tabInstalledBtn.field_22763 = !this.isInstalledTab;

        // Sorting is disabled on the Installed tab because the local list is only filtered by the
        // search text, never sorted; the search field stays enabled on both tabs.
        if (this.sortButton != null) this.sortButton.field_22763 = !this.isInstalledTab;
        if (this.searchField != null) this.searchField.field_22763 = true;
    }

    /**
     * Moves only to pages that start below totalHits at 20 items per page: with 45 hits, page 1 to
     * 2 is allowed (40 < 45) but page 2 to 3 is not (60 >= 45). Negative pages are refused.
     */
    private void changePage(int delta) {
        int newPage = this.currentPage + delta;
        if (newPage >= 0 && (newPage * 20) < this.totalHits) {
            this.currentPage = newPage;
            this.refreshContent();
        }
    }

    private void refreshContent() {
        // The list is null only before the widgets are built, so nothing is fetched then.
        if (this.listWidget == null) {
            return;
        }
        // The old rows go at once, so stale results never show while the request is in flight.
        this.listWidget.clear();
        this.listWidget.resetScroll();
        this.isLoading = true;
        // Each refresh takes a new id that its callbacks capture; with quick refreshes 1 and 2,
        // the reply to 1 sees refreshId == 2 and is ignored even if it arrives last.
        int refresh = ++this.refreshId;

        // Query, category, sort and game directory are read here on the calling thread, so the
        // background task works on a snapshot that later UI changes cannot alter.
        String query = this.searchField != null ? this.searchField.method_1882().trim() : "";
        String category = this.selectedCategory;
        String sort = this.currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        if (this.isInstalledTab) {
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                    .thenAcceptAsync(items -> {
                        if (this.field_22787 != null) {
                            // List changes are handed to the client's executor so they run on its
                            // thread rather than on the async pool.
                            this.field_22787.execute(() -> {
                                if (refresh != this.refreshId) return;
                                this.listWidget.clear();
                                this.listWidget.resetScroll();
                                for (ModrinthCatalogClient.LocalItem item : items) {
                                    // Filtering is a case-insensitive substring match on the file
                                    // name; a blank query keeps every item.
                                    if (query.isBlank() || item.filename().toLowerCase().contains(query.toLowerCase())) {
                                        this.listWidget.addLocalEntry(item);
                                    }
                                }
                                this.isLoading = false;
                                // On this tab totalHits counts the filtered rows; both page
                                // buttons are disabled here anyway.
                                this.totalHits = this.listWidget.method_25396().size();
                                this.updatePaginationButtons();
                            });
                        }
                    });
        } else {
            // Page 3 (zero-based) asks for offset 60 and 20 items.
            int offset = this.currentPage * 20;
            CompletableFuture.supplyAsync(() -> {
                        try {
                            return ModrinthCatalogClient.search(query, category, sort, offset, 20);
                        } catch (Exception e) {
                            AeroSyncMod.LOGGER.error("Failed querying Modrinth API: {}", e.getMessage(), e);
                            return new ModrinthCatalogClient.SearchResult(List.of(), 0);
                        }
                    })
                    .thenAcceptAsync(result -> {
                        if (this.field_22787 != null) {
                            this.field_22787.execute(() -> {
                                if (refresh != this.refreshId) return;
                                this.listWidget.clear();
                                this.listWidget.resetScroll();
                                this.totalHits = result.totalHits();
                                for (ModrinthCatalogClient.ProjectItem project : result.items()) {
                                    this.listWidget.addProjectEntry(project);
                                }
                                this.isLoading = false;
                                this.updatePaginationButtons();
                            });
                        }
                    });
        }
    }

    /**
     * Previous needs a page before this one; next needs the following page's first index below
     * totalHits. With 45 hits on page 1, (1 + 1) * 20 = 40 < 45 enables next; on page 2, 60 does
     * not. Both stay disabled on the Installed tab.
     */
    private void updatePaginationButtons() {
        if (this.prevButton != null) {
            this.prevButton.field_22763 = !this.isInstalledTab && this.currentPage > 0;
        }
        if (this.nextButton != null) {
            this.nextButton.field_22763 = !this.isInstalledTab && ((this.currentPage + 1) * 20) < this.totalHits;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        this.drawCenteredText(context, this.field_22785, centerX, 6, 0xFFFFFFFF);

        // The loading text takes precedence, so an empty list only reads as empty once its refresh
        // has completed.
        if (this.isLoading) {
            this.drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), centerX, this.field_22790 / 2, 0xFFFFFF55);
        } else if (this.listWidget != null && this.listWidget.method_25396().isEmpty()) {
            this.drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), centerX, this.field_22790 / 2, 0xFFAAAAAA);
        }

        if (!this.isInstalledTab && this.totalHits > 0) {
            int currentPageNum = this.currentPage + 1;
            // Pages round up: 45 hits give ceil(2.25) = 3, shown as "2 / 3" on page index 1.
            int totalPages = (int) Math.ceil(this.totalHits / 20.0);
            String pageText = currentPageNum + " / " + totalPages;
            int pageY = this.field_22790 - 24;
            this.drawCenteredText(context, class_2561.method_43470(pageText), centerX - 85, pageY + 6, 0xFFDDDDDD);
        }

        if (this.showWarningModal) {
            // The translucent full-screen fill dims everything drawn before it, and the modal box
            // with its blue one-pixel border is drawn over that.
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);

            int centerY = this.field_22790 / 2;
            int modalWidth = 370;
            int modalHeight = 130;
            int modalX = centerX - modalWidth / 2;
            int modalY = centerY - modalHeight / 2;

            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF1E1E1E);
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + 1, 0xFF5555FF);
            context.method_25294(modalX, modalY + modalHeight - 1, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX, modalY, modalX + 1, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX + modalWidth - 1, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);

            class_2561 title = class_2561.method_43471("aerosync.modal.warning_title").method_27694(s -> s.method_10982(true));
            this.drawCenteredText(context, title, centerX, modalY + 12, 0xFFFFFF55);

            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), centerX, modalY + 32, 0xFFDDDDDD);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), centerX, modalY + 48, 0xFFDDDDDD);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), centerX, modalY + 64, 0xFFAAAAAA);

            // Drawn here, after the fill, so the button shows above the dimming at the same
            // position method_25426 gave it.
            if (this.modalUnderstandBtn != null) {
                this.modalUnderstandBtn.method_46421(centerX - 50);
                this.modalUnderstandBtn.method_46419(modalY + 96);
                this.modalUnderstandBtn.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    @Override
    public List<? extends class_364> method_25396() {
        // While the warning is shown, only its button takes clicks and keys.
        return this.showWarningModal ? List.of(this.modalUnderstandBtn) : super.method_25396();
    }

    /**
     * Replaces the default background with a single translucent dark fill over the whole screen.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /**
     * Centers by subtracting half the measured width; the text is drawn with a shadow.
     */
    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        int textWidth = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    // --- Helper Elements/Widgets ---
    private class CatalogListWidget extends class_4265<CatalogEntry> {

        /**
         * Arguments pass straight through: client, screen width, list height, top y and row
         * height.
         */
        public CatalogListWidget(class_310 client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        public void clear() {
            this.method_25339();
        }

        // The scroll setter's name differs between versions, so it is looked up by name
        public void resetScroll() {
            // Only public methods are searched; the first match taking one double receives 0.0 and
            // the loop stops. If none matches or the call throws, the scroll position stays as it
            // was.
            try {
                for (Method m : this.getClass().getMethods()) {
                    if ("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName()) || "setScroll".equals(m.getName())) {
                        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == double.class) {
                            m.invoke(this, 0.0);
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }

        public void addProjectEntry(ModrinthCatalogClient.ProjectItem item) {
            this.method_25321(new ProjectEntry(item));
        }

        public void addLocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.method_25321(new LocalEntry(item));
        }

        /**
         * Rows are 380 pixels wide, or the list width minus 20 when that is narrower: a width of
         * 300 gives 280.
         */
        @Override
        public int method_25322() {
            return Math.min(380, this.field_22758 - 20);
        }

        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }
    }

    /**
     * Common base so the list can hold both project rows and local rows.
     */
    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
    }

    /**
     * A Browse row for one search result, whose download button also reflects installation state
     * on disk.
     */
    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        /**
         * Guards against a second download while one is running for this row.
         */
        private boolean downloading = false;

        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = class_4185.method_46430(
                    class_2561.method_43471("aerosync.button.download"),
                    button -> triggerDownload()
            ).method_46434(0, 0, 75, 18).method_46431();

            // Checked once, when the row is built; an installed project gets a disabled
            // "installed" button and cannot be downloaded again from this row.
            Path gameDir = FabricLoader.getInstance().getGameDir();
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        private void triggerDownload() {
            // Extra presses during a download are ignored, and the button is disabled at once as
            // well.
            if (this.downloading) {
                return;
            }
            this.downloading = true;
            this.downloadBtn.field_22763 = false;
            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            // The download runs off the client thread; any exception counts as a failure.
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                // The row holds no client reference, so it fetches the instance; UI updates again
                // go through its executor.
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        // On success the button stays disabled and only its label changes, so the
                        // project cannot be downloaded twice from this row.
                        this.downloading = false;
                        if (success) {
                            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                            
                            boolean isModrinthPack = "resourcepack".equalsIgnoreCase(project.projectType());
                            boolean isModrinthShader = "shader".equalsIgnoreCase(project.projectType());
                            
                            // For packs and shaders the two client calls run before the reload
                            // toast; if either throws, the success toast carries the
                            // technical-detail key instead.
                            if (isModrinthPack || isModrinthShader) {
                                try {
                                    client.method_1520().method_14445();
                                    client.method_1521();
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", project.title());
                                } catch (Exception e) {
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                                }
                            } else {
                                // Mods need a restart, so the static flag is set for future
                                // screens and the restart button of the screen that owns this row
                                // is shown.
                                AeroContentCatalogScreen.modsDownloadedNeedRestart = true;
                                if (restartGameBtn != null) {
                                    restartGameBtn.field_22764 = true;
                                }
                                AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", project.title());
                            }
                        } else {
                            // Failure restores the enabled download button and its label so the
                            // user can retry.
                            this.downloadBtn.field_22763 = true;
                            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.download"));
                            AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", project.title());
                        }
                    });
                }
            });
        }

        /**
         * Both overrides return the same single button so it takes part in the entry's input
         * handling.
         */
        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(this.downloadBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(this.downloadBtn);
        }

        @Override
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // The row finds its own index in the list's children to get its top y; positions are
            // computed each frame.
            int listIndex = AeroContentCatalogScreen.this.listWidget.method_25396().indexOf(this);
            int x = AeroContentCatalogScreen.this.listWidget.method_25342();
            int y = AeroContentCatalogScreen.this.listWidget.method_25337(listIndex);

            // Text starts 40 pixels in, past the 32-pixel icon drawn at x + 4.
            int textOffset = 40;

            // The icon is drawn only when the manager returns a texture; otherwise the slot stays
            // empty.
            class_2960 iconId = AeroIconManager.getIconTexture(project.id(), project.iconUrl());
            if (iconId != null) {
                context.method_25290(class_10799.field_56883, iconId, x + 4, y + 2, 0.0F, 0.0F, 32, 32, 32, 32);
            }

            class_2561 title = class_2561.method_43470(project.title()).method_27694(s -> s.method_10982(true));
            context.method_51439(AeroContentCatalogScreen.this.field_22793, title, x + textOffset, y + 2, 0xFFFFFFFF, true);

            // The 75-pixel button sits 80 pixels from the row's right edge. With a 380-pixel row,
            // downloadBtnX is x + 300 and the description gets 300 - 40 - 10 = 250 pixels, never
            // less than 50.
            int downloadBtnX = x + AeroContentCatalogScreen.this.listWidget.method_25322() - 80;
            int maxDescWidth = Math.max(50, downloadBtnX - (x + textOffset) - 10);
            String desc = project.description();
            // Longer text is trimmed to the width left after the ellipsis, so text plus "..." fits
            // within maxDescWidth.
            if (AeroContentCatalogScreen.this.field_22793.method_1727(desc) > maxDescWidth) {
                int ellipsisWidth = AeroContentCatalogScreen.this.field_22793.method_1727("...");
                desc = AeroContentCatalogScreen.this.field_22793.method_27523(desc, maxDescWidth - ellipsisWidth) + "...";
            }
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(desc), x + textOffset, y + 14, 0xFFAAAAAA, false);

            // A literal symbol sits between the author and the download count.
            String meta = "by " + project.author() + " | \ud83d\udce5 " + project.downloads();
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(meta), x + textOffset, y + 24, 0xFF777777, false);

            // The button moves to the row's current position each frame before drawing, so it
            // follows scrolling.
            this.downloadBtn.method_46421(downloadBtnX);
            this.downloadBtn.method_46419(y + 8);
            this.downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    /**
     * An Installed-tab row for one local file, with a toggle button and a delete button.
     */
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;
            // The toggle label names the action a press would take, the opposite of the current
            // state.
            class_2561 toggleText = item.enabled() ? class_2561.method_43471("aerosync.button.disable") : class_2561.method_43471("aerosync.button.enable");
            this.toggleBtn = class_4185.method_46430(toggleText, button -> toggleItem())
                    .method_46434(0, 0, 65, 18).method_46431();
            this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), button -> deleteItem())
                    .method_46434(0, 0, 55, 18).method_46431();
        }

        /**
         * The file change runs synchronously on the click, then the whole list reloads so rows
         * show the new state; an IOException leaves the list as it was and shows its message in an
         * error toast.
         */
        private void toggleItem() {
            try {
                ModrinthCatalogClient.toggleLocalItem(this.item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException ex) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", ex.getMessage());
            }
        }

        /**
         * Same flow as toggleItem: delete, then reload the list, or show an error toast on
         * IOException.
         */
        private void deleteItem() {
            try {
                ModrinthCatalogClient.deleteLocalItem(this.item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException ex) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", ex.getMessage());
            }
        }

        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        @Override
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            int listIndex = AeroContentCatalogScreen.this.listWidget.method_25396().indexOf(this);
            int x = AeroContentCatalogScreen.this.listWidget.method_25342();
            int y = AeroContentCatalogScreen.this.listWidget.method_25337(listIndex);

            // Enabled files are drawn in green, disabled ones in red, with a grey status label
            // under the name.
            int color = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(item.filename()), x + 4, y + 4, color, true);

            String status = item.enabled() ? "[Активен]" : "[Отключён]";
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(status), x + 4, y + 18, 0xFF888888, false);

            // Both buttons are right-aligned: the toggle spans rowWidth - 128 to - 63 and delete
            // spans - 58 to - 3, leaving 5 pixels between them.
            this.toggleBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 128);
            this.toggleBtn.method_46419(y + 8);
            this.toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

            this.deleteBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 58);
            this.deleteBtn.method_46419(y + 8);
            this.deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }
}
