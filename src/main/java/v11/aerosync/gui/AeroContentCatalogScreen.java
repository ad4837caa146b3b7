/*
 * Shows a paged catalog of Modrinth mods, resource packs and shaders, plus a tab that lists the
 * installed files of the chosen kind, with per-row download, toggle and delete buttons. The init
 * override builds every widget and ends with a refresh. Each category, tab, sort, search or page
 * change resets the state fields and calls refreshContent. That method loads data on a background
 * future and then hands the rows back to the client thread, where results from any older refresh
 * are dropped by comparing refreshId. A one-time warning overlay blocks input until it is
 * accepted. The accepted state is stored in AeroCatalogConfig.
 */
package v11.aerosync.gui;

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

import org.jspecify.annotations.Nullable;

import v13.aerosync.AeroSyncMod;
import v13.aerosync.modrinth.ModrinthCatalogClient;
import v11.aerosync.util.AeroCatalogConfig;
import v11.aerosync.util.AeroGameRestarter;
import v11.aerosync.util.AeroIconManager;
import v11.aerosync.util.AeroToastUtils;

/**
 * The fields below hold the current view; every change to them goes through refreshContent, which
 * rebuilds the list from scratch.
 */
public class AeroContentCatalogScreen extends class_437 {
    private final class_437 parent;

    /**
     * Passed unchanged as the category argument to ModrinthCatalogClient; selectCategory is the
     * only place that changes it.
     */
    private String selectedCategory = "mod"; // mod, resourcepack, shader
    private boolean isInstalledTab = false;
    /**
     * Starts at downloads and is changed only by cycleSort.
     */
    private String currentSort = "downloads"; // relevance, downloads, newest, updated
    /**
     * Zero-based page index; each page holds 20 results, so page 2 asks for offset 40.
     */
    private int currentPage = 0;
    /**
     * Total reported by the search. On the installed tab it is the filtered row count. Used to
     * bound paging and to draw the page indicator.
     */
    private int totalHits = 0;
    /**
     * True from the start of a refresh until its result is applied. The render method shows the
     * loading text while it is set.
     */
    private boolean isLoading = false;
    // Counts refreshes; a result that arrives after a newer refresh has begun is dropped.
    private int refreshId = 0;

    // Components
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
     * Static, so it outlives this screen: reopening the catalog after a mod download still shows
     * the restart button.
     */
    private static boolean modsDownloadedNeedRestart = false;
    /**
     * Set during init from the config; cleared by the understand button. While true, the render
     * method draws the overlay and method_25396 limits input.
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
        // Horizontal layout offsets below are relative to this centre, so the rows stay centred at
        // any window width.
        int centerX = this.field_22789 / 2;
        int topY = 22;

        // Setup modal overlay when first opened unless warning has already been accepted
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();

        // modalY is centerY - 65, which equals the render method's centerY - modalHeight / 2 for a
        // height of 130. That keeps the button inside the drawn box before the first render moves
        // it.
        if (this.showWarningModal) {
            int centerY = this.field_22790 / 2;
            int modalY = centerY - 65;
            // Accepting hides the overlay, saves the choice so later openings skip it, and removes
            // the button from the screen's children.
            this.modalUnderstandBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.understand"), button -> {
                this.showWarningModal = false;
                AeroCatalogConfig.setWarningAccepted(true);
                if (this.modalUnderstandBtn != null) {
                    this.method_37066(this.modalUnderstandBtn);
                }
            }).method_46434(centerX - 50, modalY + 96, 100, 20).method_46431();
            // The button is also drawn by the modal block in the render method, on top of the
            // backdrop, so it shows above the list.
            this.modalUnderstandBtn.field_22764 = true;
            this.method_37063(this.modalUnderstandBtn);
        }

        // 1. Category Switches
        this.categoryModBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.mods"), button -> selectCategory("mod"))
                .method_46434(centerX - 155, topY, 100, 18).method_46431();
        this.categoryPackBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.resourcepacks"), button -> selectCategory("resourcepack"))
                .method_46434(centerX - 50, topY, 100, 18).method_46431();
        this.categoryShaderBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.shaders"), button -> selectCategory("shader"))
                .method_46434(centerX + 55, topY, 100, 18).method_46431();

        this.method_37063(this.categoryModBtn);
        this.method_37063(this.categoryPackBtn);
        this.method_37063(this.categoryShaderBtn);

        // 2. Sub-Tabs (Browse / Installed) & Search & Sort
        int modeY = topY + 22;
        this.tabBrowseBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.browse"), button -> selectTab(false))
                .method_46434(centerX - 155, modeY, 110, 18).method_46431();
        this.tabInstalledBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.installed"), button -> selectTab(true))
                .method_46434(centerX - 40, modeY, 110, 18).method_46431();

        this.method_37063(this.tabBrowseBtn);
        this.method_37063(this.tabInstalledBtn);

        // Limited to 128 characters below. Its text is read and trimmed at each refresh rather
        // than stored in a field.
        this.searchField = new class_342(this.field_22793, centerX + 75, modeY, 95, 18, class_2561.method_43471("aerosync.button.search"));
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        this.searchField.method_1863(text -> {
            this.currentPage = 0;
            refreshContent();
        });
        this.method_37063(this.searchField);

        // The label is rebuilt from currentSort by getSortButtonText, and cycleSort updates it
        // after each change.
        this.sortButton = class_4185.method_46430(getSortButtonText(), button -> cycleSort())
                .method_46434(centerX + 173, modeY, 80, 18).method_46431();
        this.method_37063(this.sortButton);

        // 3. Content list
        int listTop = modeY + 24;
        int listBottom = this.field_22790 - 32;
        int listHeight = listBottom - listTop;
        this.listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listTop, 36);
        this.method_37063(this.listWidget);

        // 4. Pagination and Footer
        int bottomY = this.field_22790 - 24;
        this.prevButton = class_4185.method_46430(class_2561.method_43470("<"), button -> changePage(-1))
                .method_46434(centerX - 150, bottomY, 24, 20).method_46431();
        this.nextButton = class_4185.method_46430(class_2561.method_43470(">"), button -> changePage(1))
                .method_46434(centerX - 44, bottomY, 24, 20).method_46431();

        this.method_37063(this.prevButton);
        this.method_37063(this.nextButton);

        // Returns to the screen given to the constructor; nothing is done if the client reference
        // is null.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.back"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
        }).method_46434(centerX + 50, bottomY, 100, 20).method_46431());

        // "Restart Game" button next to the footer buttons
        this.restartGameBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.restart_game"), button -> AeroGameRestarter.restartGame())
                .method_46434(centerX + 155, bottomY, 135, 20).method_46431();
        // Hidden unless a mod was downloaded earlier; triggerDownload shows it on this screen
        // after a successful mod download.
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(this.restartGameBtn);

        // Button states are set before the first refresh so the active category and tab are
        // disabled from the first frame.
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Switching category always returns to the Browse tab on page 0.
     */
    private void selectCategory(String category) {
        this.selectedCategory = category;
        this.isInstalledTab = false;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Keeps the category but restarts at page 0. The installed tab also disables the sort button
     * through updateCategoryAndTabButtons.
     */
    private void selectTab(boolean installed) {
        this.isInstalledTab = installed;
        this.currentPage = 0;
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Order is downloads, relevance, updated, newest, then back to downloads. Any value not listed
     * falls to downloads through the default branch.
     */
    private void cycleSort() {
        this.currentSort = switch (currentSort) {
            case "downloads" -> "relevance";
            case "relevance" -> "updated";
            case "updated" -> "newest";
            default -> "downloads";
        };
        this.sortButton.method_25355(getSortButtonText());
        this.currentPage = 0;
        refreshContent();
    }

    /**
     * Resolves the sort key to a string first, then passes it as the argument of the
     * "aerosync.button.sort" template.
     */
    private class_2561 getSortButtonText() {
        String key = "aerosync.sort." + currentSort;
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(key).getString());
    }

    /**
     * The button for the current category or tab is disabled, so it reads as selected; for
     * example, with "shader" only categoryShaderBtn is turned off. The null checks allow calls
     * before init has built the widgets.
     */
    private void updateCategoryAndTabButtons() {
        if (this.categoryModBtn != null) this.categoryModBtn.field_22763 = !"mod".equalsIgnoreCase(selectedCategory);
        if (this.categoryPackBtn != null) this.categoryPackBtn.field_22763 = !"resourcepack".equalsIgnoreCase(selectedCategory);
        if (this.categoryShaderBtn != null) this.categoryShaderBtn.field_22763 = !"shader".equalsIgnoreCase(selectedCategory);

        if (this.tabBrowseBtn != null) this.tabBrowseBtn.field_22763 = isInstalledTab;
        if (this.tabInstalledBtn != null) this.tabInstalledBtn.field_22763 = !isInstalledTab;

        if (this.sortButton != null) this.sortButton.field_22763 = !isInstalledTab;
        if (this.searchField != null) this.searchField.field_22763 = true;
    }

    /**
     * Moves only if the target page starts inside the result set. With totalHits 45 on page 2,
     * next gives 3 * 20 = 60, which is not below 45, so nothing happens. Previous from page 0
     * gives -1 and is also ignored.
     */
    private void changePage(int delta) {
        int newPage = currentPage + delta;
        int itemsPerPage = 20;
        if (newPage >= 0 && newPage * itemsPerPage < totalHits) {
            this.currentPage = newPage;
            refreshContent();
        }
    }

    /**
     * Does nothing before init has created the list. Otherwise it empties the list at once and
     * starts loading.
     */
    private void refreshContent() {
        if (this.listWidget == null) return;
        this.listWidget.clear();
        this.listWidget.resetScroll();
        this.isLoading = true;
        // Each call takes a new id. A callback whose id no longer matches was overtaken by a later
        // refresh and discards its data.
        int refresh = ++this.refreshId;
        // Query, category, sort and game directory are copied into locals so the background tasks
        // never read screen fields while the user changes them.
        String query = searchField != null ? searchField.method_1882().trim() : "";
        String category = selectedCategory;
        String sort = currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        // The installed tab filters on the client thread by a case-insensitive substring of the
        // file name. Browse sends the query to the search instead.
        if (isInstalledTab) {
            // Load local files in background to avoid blocking main UI thread
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                .thenAcceptAsync(items -> {
                    if (this.field_22787 != null) {
                        // Widgets are touched only inside execute, so both branches change the
                        // list on the client thread rather than on the future's thread.
                        this.field_22787.execute(() -> {
                            // A stale callback returns before clearing, so it also leaves
                            // isLoading as the newer refresh set it.
                            if (refresh != this.refreshId) return;
                            this.listWidget.clear();
                            this.listWidget.resetScroll();
                            for (ModrinthCatalogClient.LocalItem item : items) {
                                // A blank query keeps every item; otherwise "sodium" would match
                                // "Sodium-Fabric.jar" because both sides are lower-cased.
                                if (query.isBlank() || item.filename().toLowerCase().contains(query.toLowerCase())) {
                                    this.listWidget.addLocalEntry(item);
                                }
                            }
                            this.isLoading = false;
                            // On the installed tab totalHits is the number of rows that passed the
                            // filter. Paging buttons stay disabled there.
                            this.totalHits = this.listWidget.method_25396().size();
                            updatePaginationButtons();
                        });
                    }
                });
        } else {
            // Page 3 gives offset 60, and the request asks for 20 items.
            int offset = currentPage * 20;
            // Query Modrinth API in background to prevent freezing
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
                        this.totalHits = result.totalHits();
                        for (ModrinthCatalogClient.ProjectItem item : result.items()) {
                            this.listWidget.addProjectEntry(item);
                        }
                        this.isLoading = false;
                        updatePaginationButtons();
                    });
                }
            });
        }
    }

    /**
     * Both buttons stay off on the installed tab. On browse with page 1 and 45 hits, previous is
     * on and next is on because (1 + 1) * 20 = 40 < 45; on page 2, 60 is not below 45, so next
     * turns off.
     */
    private void updatePaginationButtons() {
        if (this.prevButton != null) {
            this.prevButton.field_22763 = !isInstalledTab && currentPage > 0;
        }
        if (this.nextButton != null) {
            this.nextButton.field_22763 = !isInstalledTab && ((currentPage + 1) * 20 < totalHits);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Super draws the background and all widgets first, so the text and the overlay drawn
        // afterwards appear on top of them.
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        // Render Main title
        drawCenteredText(context, this.field_22785, centerX, 6, 0xFFFFFFFF);

        if (isLoading) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), centerX, this.field_22790 / 2, 0xFFFFFF55);
        } else if (this.listWidget != null && this.listWidget.method_25396().isEmpty()) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), centerX, this.field_22790 / 2, 0xFFAAAAAA);
        }

        // Pagination Page indicators
        if (!isInstalledTab && totalHits > 0) {
            // The page count rounds up: 45 hits gives ceil(2.25) = 3 pages, so the last page reads
            // "3 / 3".
            String pageText = (currentPage + 1) + " / " + (int) Math.ceil(totalHits / 20.0);
            int bottomY = this.field_22790 - 24;
            drawCenteredText(context, class_2561.method_43470(pageText), centerX - 85, bottomY + 6, 0xFFDDDDDD);
        }

        // Modal warning overlay
        if (this.showWarningModal) {
            // Semi-transparent backdrop
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);

            int centerY = this.field_22790 / 2;
            int modalWidth = 370;
            int modalHeight = 130;
            // With a width of 370 the box spans from centerX - 185 to centerX + 185.
            int modalX = centerX - modalWidth / 2;
            int modalY = centerY - modalHeight / 2;

            // Draw solid modal background
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF1E1E1E);

            // Draw subtle modal borders
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + 1, 0xFF5555FF);
            context.method_25294(modalX, modalY + modalHeight - 1, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX, modalY, modalX + 1, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX + modalWidth - 1, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);

            // Draw modal text strings
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_title").method_27694(style -> style.method_10982(true)), centerX, modalY + 12, 0xFFFFFF55);
             drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), centerX, modalY + 32, 0xFFDDDDDD);
             drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), centerX, modalY + 48, 0xFFDDDDDD);
             drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), centerX, modalY + 64, 0xFFAAAAAA);

            // Moved each frame to follow the box after a resize, then drawn here so it is not
            // hidden under the backdrop.
            if (this.modalUnderstandBtn != null) {
                // Position the button below the text inside the modal
                this.modalUnderstandBtn.method_46421(centerX - 50);
                this.modalUnderstandBtn.method_46419(modalY + 96);
                this.modalUnderstandBtn.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * Returning only the modal button keeps the list, tabs and search field from getting clicks or
     * focus while the warning is open.
     */
    @Override
    public List<? extends class_364> method_25396() {
        // While the warning is shown, only its button takes clicks and keys.
        return this.showWarningModal ? List.of(this.modalUnderstandBtn) : super.method_25396();
    }

    /**
     * Replaces the default background with one flat translucent fill over the whole screen.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Darkened backdrop color
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /**
     * Centres by subtracting half the measured text width from centerX and draws with a shadow.
     */
    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        int textWidth = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    // --- Entry Widgets Setup ---

    private class CatalogListWidget extends class_4265<CatalogEntry> {
        /**
         * Passes the values straight to the super constructor: client, width, height, top y and
         * row height.
         */
        public CatalogListWidget(class_310 client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        public void clear() {
            this.method_25339();
        }

        // Scroll setter name differs between versions, so it is looked up reflectively
        public void resetScroll() {
            // Any failure in the lookup or the call is ignored, so the list keeps its old scroll
            // position instead of failing the refresh.
            try {
                // Uses the first public method with one of the three names that takes a single
                // double, and sets it to 0.0.
                for (Method m : this.getClass().getMethods()) {
                    if (("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName()) || "setScroll".equals(m.getName()))
                            && m.getParameterCount() == 1 && m.getParameterTypes()[0] == double.class) {
                        m.invoke(this, 0.0);
                        break;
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

        @Override
        public int method_25322() {
            // Rows are at most 380 pixels wide and shrink to the list width minus 20 on narrow
            // windows. The entries place their buttons from this width.
            return Math.min(380, this.field_22758 - 20); // Entry render item width
        }

        @Override
        public @Nullable class_364 method_25399() {
            // Returns the result of super.method_25336.
            return super.method_25336();
        }
    }

    /**
     * Common base so the list can hold project rows and local file rows together.
     */
    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
    }

    /**
     * One search result row with a download button whose state moves from download to downloading
     * to installed, or back to download on failure.
     */
    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        private boolean downloading = false;

        /**
         * The installed check runs once, when the row is built. A project already present shows a
         * disabled installed button and can't be downloaded again from this row.
         */
        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.download"), button -> triggerDownload())
                    .method_46434(0, 0, 75, 18).method_46431();

            // Check if installed
            Path gameDir = FabricLoader.getInstance().getGameDir();
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        /**
         * The flag and the disabled button both stop a second download while one is running.
         */
        private void triggerDownload() {
            if (downloading) return;
            downloading = true;
            downloadBtn.field_22763 = false;
            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            // Any exception in the download counts as failure, so the callback below always gets a
            // boolean.
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                class_310 client = class_310.method_1551();
                if (client != null) {
                    // The result is applied on the client thread. The row may no longer be in the
                    // list by then, and the button is still updated.
                    client.execute(() -> {
                        downloading = false;
                        if (success) {
                            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                            // If it's a mod (not a resource pack or shader), show the restart indicator
                            if (!"resourcepack".equalsIgnoreCase(project.projectType()) && !"shader".equalsIgnoreCase(project.projectType())) {
                                modsDownloadedNeedRestart = true;
                                if (restartGameBtn != null) {
                                    restartGameBtn.field_22764 = true;
                                }
                                AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", project.title());
                            } else {
                                // Resourcepack/Shader: try reloading resource packs
                                try {
                                    client.method_1520().method_14445();
                                    client.method_1521();
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", project.title());
                                } catch (Exception e) {
                                    // Fallback notice
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                                }
                            }
                        } else {
                            // Re-enables the button with its download label so the user can retry.
                            downloadBtn.field_22763 = true;
                            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.download"));
                            AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", project.title());
                        }
                    });
                }
            });
        }

        /**
         * Both child lists hold only the download button, so it is the one part of the row that
         * takes input.
         */
        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(downloadBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(downloadBtn);
        }

        @Override
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // The row finds its own position by index in the list. Top y comes from that index,
            // and left x is the list's row start.
            int index = listWidget.method_25396().indexOf(this);
            int x = listWidget.method_25342();
            int y = listWidget.method_25337(index);

            // 1. Draw logo icon if present
            int textOffset = 40;
            class_2960 iconId = AeroIconManager.getIconTexture(project.id(), project.iconUrl());
            if (iconId != null) {
                context.method_25290(class_10799.field_56883, iconId, x + 4, y + 2, 0.0F, 0.0F, 32, 32, 32, 32);
            }

            // 2. Draw project title and clamped description
            class_2561 titleText = class_2561.method_43470(project.title()).method_27694(style -> style.method_10982(true));
            context.method_51439(field_22793, titleText, x + textOffset, y + 2, 0xFFFFFFFF, true);

            // Clamped description text
            int downloadBtnX = x + listWidget.method_25322() - 80;
            // Never below 50, so on very narrow rows the description still shows a few characters
            // even if it runs under the button.
            int maxDescWidth = Math.max(50, downloadBtnX - (x + textOffset) - 10);
            String desc = project.description();
            // Too-wide text is cut to the space left after reserving room for "...", so the result
            // with the dots still fits the width.
            if (field_22793.method_1727(desc) > maxDescWidth) {
                int ellipsisWidth = field_22793.method_1727("...");
                desc = field_22793.method_27523(desc, maxDescWidth - ellipsisWidth) + "...";
            }
            context.method_51439(field_22793, class_2561.method_43470(desc), x + textOffset, y + 14, 0xFFAAAAAA, false);

            // Downloads count and author metadata
            String meta = "by " + project.author() + " | 📥 " + project.downloads();
            context.method_51439(field_22793, class_2561.method_43470(meta), x + textOffset, y + 24, 0xFF777777, false);

            // 3. Render button (pushed to the right edge)
            downloadBtn.method_46421(downloadBtnX);
            downloadBtn.method_46419(y + 8);
            downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    /**
     * One installed file with buttons to enable or disable it and to delete it.
     */
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        /**
         * The toggle label is fixed from the enabled state at build time. Rows are rebuilt by
         * refreshContent after a change, so the label stays current.
         */
        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;
            class_2561 toggleText = item.enabled()
                    ? class_2561.method_43471("aerosync.button.disable")
                    : class_2561.method_43471("aerosync.button.enable");

            this.toggleBtn = class_4185.method_46430(toggleText, button -> toggleItem())
                    .method_46434(0, 0, 65, 18).method_46431();

            this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), button -> deleteItem())
                    .method_46434(0, 0, 55, 18).method_46431();
        }

        /**
         * On success the whole list is reloaded to show the new state. An IOException leaves the
         * list as it was and shows an error toast with the message.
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
         * Same pattern as toggleItem: reload on success, toast on IOException.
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
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            int index = listWidget.method_25396().indexOf(this);
            int x = listWidget.method_25342();
            int y = listWidget.method_25337(index);

            // Filename, green if enabled and red if disabled
            int color = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            context.method_51439(field_22793, class_2561.method_43470(item.filename()), x + 4, y + 4, color, true);

            String status = item.enabled() ? "[Активен]" : "[Отключён]";
            context.method_51439(field_22793, class_2561.method_43470(status), x + 4, y + 18, 0xFF888888, false);

            // The toggle sits 128 pixels left of the row's right edge, and the 55 wide delete
            // button sits 58 from it. That leaves a 5 pixel gap after the 65 wide toggle.
            toggleBtn.method_46421(x + listWidget.method_25322() - 128);
            toggleBtn.method_46419(y + 8);
            toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

            deleteBtn.method_46421(x + listWidget.method_25322() - 58);
            deleteBtn.method_46419(y + 8);
            deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }
}
