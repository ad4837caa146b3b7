/*
 * Shows a paged catalog of remote Modrinth projects and a list of locally installed files, split
 * by category (mod, resource pack, shader) and by a Browse/Installed tab. Every change of
 * category, tab, sort, page or search text resets or moves the page and calls refreshContent.
 * refreshContent fetches items on the common ForkJoin pool through ModrinthCatalogClient and hands
 * the result back through field_22787.execute, where only the newest refresh is applied. Each row
 * owns its buttons: remote rows download a project, and local rows enable, disable or delete a
 * file and then start a new refresh. A warning overlay takes all input until it is accepted, and a
 * static flag keeps the restart button visible after a mod download.
 */
package v06.aerosync.gui;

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

public class AeroContentCatalogScreen extends class_437 {
    private final class_437 parent;

    /**
     * Lowercase type string passed to the client as the category; updateCategoryAndTabButtons
     * compares against the same three literals to disable the button of the current choice.
     */
    private String selectedCategory = "mod"; // "mod", "resourcepack", "shader"
    private boolean isInstalledTab = false;
    /**
     * Cycled by cycleSort in the order downloads, relevance, updated, newest; it also forms the
     * translation key aerosync.sort.<value> for the sort label.
     */
    private String currentSort = "downloads"; // "downloads", "newest", "updated", "relevance"
    /**
     * Zero-based page index; with the fixed page size of 20, page 2 asks the API for offset 40.
     */
    private int currentPage = 0;
    /**
     * In Browse this is the API's total; in Installed it is the number of rows left after
     * filtering. Paging and the page counter are derived from it.
     */
    private int totalHits = 0;
    /**
     * Set at the start of a refresh and cleared when its accepted result is applied; while set,
     * render shows the loading text instead of the empty message.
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

    // Game restart states
    private static boolean modsDownloadedNeedRestart = false;
    private class_4185 restartGameBtn;

    // Interactive Warning Modal
    private boolean showWarningModal = false;
    /**
     * Created only when the warning still needs accepting; otherwise it stays null, which the
     * render and removal code check for.
     */
    private class_4185 modalUnderstandBtn;

    public AeroContentCatalogScreen(class_437 parent) {
        super(class_2561.method_43471("aerosync.title.modrinth_catalog"));
        this.parent = parent;
    }

    /**
     * Builds the layout from the current width (field_22789) and height (field_22790), then loads
     * the first result set. Category buttons sit at y 22; tab toggles, search and sort at y 44;
     * the list runs from y 68 down to 32 px above the bottom; paging, back and restart sit 24 px
     * above the bottom. Category, tab, sort and page live in fields, so a rebuild keeps them.
     */
    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int topY = 22;

        // 0. Show Modal once if needed
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();
        if (this.showWarningModal) {
            // Same top edge that render computes as centerY - 130 / 2, so the button at modalY +
            // 96 lands inside the 130 px box; render re-sets its position every frame anyway.
            int modalY = (this.field_22790 / 2) - 65;
            this.modalUnderstandBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.understand"), button -> {
                // Accepting hides the overlay for this instance and records it in
                // AeroCatalogConfig, so on the next build isWarningAccepted is true and no button
                // is created.
                this.showWarningModal = false;
                AeroCatalogConfig.setWarningAccepted(true);
                if (this.modalUnderstandBtn != null) {
                    this.method_37066(this.modalUnderstandBtn);
                }
            }).method_46434(centerX - 50, modalY + 96, 100, 20).method_46431();
            this.modalUnderstandBtn.field_22764 = true;
            this.method_37063(this.modalUnderstandBtn);
        }

        // 1. Category Buttons (Top Row)
        this.categoryModBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.mods"), button -> {
            selectCategory("mod");
        }).method_46434(centerX - 155, topY, 100, 18).method_46431();

        this.categoryPackBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.resourcepacks"), button -> {
            selectCategory("resourcepack");
        }).method_46434(centerX - 50, topY, 100, 18).method_46431();

        this.categoryShaderBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.shaders"), button -> {
            selectCategory("shader");
        }).method_46434(centerX + 55, topY, 100, 18).method_46431();

        // The three 100 px category buttons span centerX - 155 to - 55, - 50 to + 50 and + 55 to +
        // 155, so the row is centered with 5 px gaps.
        this.method_37063(this.categoryModBtn);
        this.method_37063(this.categoryPackBtn);
        this.method_37063(this.categoryShaderBtn);

        // Second row sits 22 px lower: 18 px button height plus a 4 px gap.
        int modeY = topY + 22;

        // 2. Tab Toggle Buttons (Browse / Installed)
        this.tabBrowseBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.browse"), button -> {
            // Browse and Installed go through selectTab, which keeps the category and restarts at
            // page 0.
            selectTab(false);
        }).method_46434(centerX - 155, modeY, 110, 18).method_46431();

        this.tabInstalledBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.installed"), button -> {
            selectTab(true);
        }).method_46434(centerX - 40, modeY, 110, 18).method_46431();

        this.method_37063(this.tabBrowseBtn);
        this.method_37063(this.tabInstalledBtn);

        // 3. Search Bar & Sort Button
        this.searchField = new class_342(this.field_22793, centerX + 75, modeY, 95, 18, class_2561.method_43471("aerosync.button.search"));
        // Input is capped at 128 characters; refreshContent trims the text before sending it or
        // using it as a filter.
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        this.searchField.method_1863(text -> {
            this.currentPage = 0;
            refreshContent();
        });
        this.method_37063(this.searchField);

        // The label is built from currentSort, so it still matches the kept sort after a rebuild.
        this.sortButton = class_4185.method_46430(getSortButtonText(), button -> {
            cycleSort();
        }).method_46434(centerX + 173, modeY, 80, 18).method_46431();
        this.method_37063(this.sortButton);

        // 4. Content ListWidget
        int listTop = modeY + 24;
        // Leaves 32 px at the bottom for the 20 px button row placed at height - 24.
        int listBottom = this.field_22790 - 32;
        int listHeight = listBottom - listTop;

        // Rows are 36 px tall, enough for the 32 px icon at y + 2 and the text lines at y + 2, 14
        // and 24.
        this.listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listTop, 36);
        this.method_37063(this.listWidget);

        // 5. Pagination & Action Buttons (Bottom Row)
        int bottomY = this.field_22790 - 24;
        // Prev and next sit at centerX - 150 and - 44; render centers the page counter at centerX
        // - 85, between them.
        this.prevButton = class_4185.method_46430(class_2561.method_43470("<"), button -> {
            changePage(-1);
        }).method_46434(centerX - 150, bottomY, 24, 20).method_46431();

        this.nextButton = class_4185.method_46430(class_2561.method_43470(">"), button -> {
            changePage(1);
        }).method_46434(centerX - 44, bottomY, 24, 20).method_46431();

        this.method_37063(this.prevButton);
        this.method_37063(this.nextButton);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.back"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
        }).method_46434(centerX + 50, bottomY, 100, 20).method_46431());

        this.restartGameBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.restart_game"), button -> {
            AeroGameRestarter.restartGame();
        }).method_46434(centerX + 155, bottomY, 135, 20).method_46431();
        // Hidden unless the static flag was set by a successful mod download; ProjectEntry also
        // makes it visible directly on this instance.
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(this.restartGameBtn);

        // Initialize buttons active states
        updateCategoryAndTabButtons();

        // Trigger initial catalog load
        refreshContent();
    }

    /**
     * Switching category also resets to Browse and page 0; button states are updated before the
     * new load starts.
     */
    private void selectCategory(String category) {
        this.selectedCategory = category;
        this.isInstalledTab = false;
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

    /**
     * Any value outside the first three cases, newest included, wraps back to downloads. The page
     * resets because the order of results changes.
     */
    private void cycleSort() {
        this.currentSort = switch (this.currentSort) {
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
     * The sort name is resolved to a plain string with getString first, then inserted into the
     * aerosync.button.sort translation.
     */
    private class_2561 getSortButtonText() {
        String key = "aerosync.sort." + currentSort;
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(key).getString());
    }

    /**
     * Each button is inactive when it stands for the current state: with category shader on the
     * Installed tab, the shader and Installed buttons are disabled while the mod, pack and Browse
     * buttons stay enabled. Sort is disabled on Installed because that tab's load never passes a
     * sort. The null checks allow calls before all widgets exist.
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
     * Moves only to a page that starts inside the results: with totalHits = 45, page 2 (offset 40)
     * is allowed, page 3 (offset 60) is not, and -1 is always refused.
     */
    private void changePage(int delta) {
        int newPage = currentPage + delta;
        if (newPage >= 0 && (newPage * 20) < totalHits) {
            this.currentPage = newPage;
            refreshContent();
        }
    }

    /**
     * The list is emptied at once, isLoading is set and a new refreshId is taken; query, category,
     * sort and game directory are copied into locals first, so later edits do not change a running
     * request.
     */
    private void refreshContent() {
        // Returns early when called before method_25426 has created the list.
        if (this.listWidget == null) return;
        this.listWidget.clear();
        this.listWidget.resetScroll();
        this.isLoading = true;
        int refresh = ++this.refreshId;

        String query = this.searchField != null ? this.searchField.method_1882().trim() : "";
        String category = this.selectedCategory;
        String sort = this.currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        // Installed: the whole local list is loaded and filtered on the client side, with no
        // paging.
        if (isInstalledTab) {
            // Load local items list async
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                    .thenAcceptAsync(items -> {
                        if (this.field_22787 != null) {
                            this.field_22787.execute(() -> {
                                if (refresh != this.refreshId) return;
                                // The list is cleared again here, not only at the start of
                                // refreshContent. A result from an older refresh is dropped by the
                                // check above, so only the newest request's result is applied,
                                // whichever finishes first.
                                this.listWidget.clear();
                                this.listWidget.resetScroll();
                                for (ModrinthCatalogClient.LocalItem item : items) {
                                    // Case-insensitive substring match on the filename; a blank
                                    // query keeps every item.
                                    if (query.isBlank() || item.filename().toLowerCase().contains(query.toLowerCase())) {
                                        this.listWidget.addLocalEntry(item);
                                    }
                                }
                                this.isLoading = false;
                                // totalHits counts the filtered rows; paging stays disabled on
                                // this tab, so all matches show on one page.
                                this.totalHits = this.listWidget.method_25396().size();
                                updatePaginationButtons();
                            });
                        }
                    });
        } else {
            // Query remote projects async
            int offset = currentPage * 20;
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.search(query, category, sort, offset, 20);
                } catch (Exception e) {
                    AeroSyncMod.LOGGER.error("Failed querying Modrinth API: {}", e.getMessage(), e);
                    return new ModrinthCatalogClient.SearchResult(List.of(), 0);
                }
            }).thenAcceptAsync(result -> {
                // The result is applied on field_22787 through execute; when it is null nothing is
                // applied.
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
     * Both are off on the Installed tab. For totalHits = 45: page 0 enables only next, page 1
     * both, page 2 only prev, since 3 * 20 = 60 is not below 45.
     */
    private void updatePaginationButtons() {
        if (this.prevButton != null) {
            this.prevButton.field_22763 = !isInstalledTab && currentPage > 0;
        }
        if (this.nextButton != null) {
            this.nextButton.field_22763 = !isInstalledTab && (currentPage + 1) * 20 < totalHits;
        }
    }

    /**
     * Draws the widgets first, then the title, status text and page counter, and last the warning
     * overlay, so the overlay covers everything beneath it.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;

        // 1. Header title
        drawCenteredText(context, this.field_22785, centerX, 6, 0xFFFFFF);

        // 2. Load indicators or empty message
        if (this.isLoading) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), centerX, this.field_22790 / 2, 0xFFFF55);
        } else if (this.listWidget != null && this.listWidget.method_25396().isEmpty()) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), centerX, this.field_22790 / 2, 0xAAAAAA);
        }

        // 3. Page Count Indicator
        if (!this.isInstalledTab && this.totalHits > 0) {
            // Rounds up: 45 hits give 3 pages, so the first page reads 1 / 3.
            String pageText = (currentPage + 1) + " / " + (int) Math.ceil(totalHits / 20.0);
            int bottomY = this.field_22790 - 24;
            drawCenteredText(context, class_2561.method_43470(pageText), centerX - 85, bottomY + 6, 0xFFDDDDDD);
        }

        // 4. Interactive Warning Modal
        if (this.showWarningModal) {
            // Translucent full-screen shade behind the box; it is drawn after super, so the list
            // and buttons appear dimmed beneath it.
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);

            int centerY = this.field_22790 / 2;
            int modalWidth = 370;
            int modalHeight = 130;
            int modalX = centerX - modalWidth / 2;
            int modalY = centerY - modalHeight / 2;

            // A 370 × 130 dark box; the four 1 px bars that follow run along its top, bottom, left
            // and right edges as a border.
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF1E1E1E);
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + 1, 0xFF5555FF);
            context.method_25294(modalX, modalY + modalHeight - 1, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX, modalY, modalX + 1, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX + modalWidth - 1, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);

            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_title").method_27694(s -> s.method_10982(true)), centerX, modalY + 12, 0xFFFFFF55);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), centerX, modalY + 32, 0xFFDDDDDD);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), centerX, modalY + 48, 0xFFDDDDDD);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), centerX, modalY + 64, 0xFFAAAAAA);

            // The button is placed at centerX - 50, modalY + 96 each frame and drawn here, after
            // the shade, so it appears on top of it.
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
     * Replaces the background with a flat translucent dark fill over the whole screen.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /**
     * Centers by subtracting half the measured width: an 81 px text at centerX 200 starts at x
     * 160, since 81 / 2 is 40 in integer division.
     */
    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        int textWidth = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    // Reflection-based drawTexture wrapper that works with either overload shape
    private static void drawTextureCompat(class_332 context, class_2960 iconId, int x, int y, int width, int height) {
        try {
            // Scans the public methods for method_25290 and calls the first one whose parameter
            // list has either shape. u and v are 0 and the texture size equals the drawn size, so
            // the whole texture fills the box. If none match, the loop ends and nothing is drawn.
            for (Method m : class_332.class.getMethods()) {
                if ("method_25290".equals(m.getName())) {
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length == 9 && params[0] == class_2960.class) {
                        // (texture, x, y, u, v, width, height, textureWidth, textureHeight)
                        m.invoke(context, iconId, x, y, 0f, 0f, width, height, width, height);
                        return;
                    } else if (params.length == 10 && params[1] == class_2960.class) {
                        // Same as above with a leading render pipeline argument, the textured GUI one
                        m.invoke(context, class_10799.field_56883, iconId, x, y, 0f, 0f, width, height, width, height);
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            // Icon is simply not drawn
        }
    }

    /**
     * Holds CatalogEntry rows of the height passed from method_25426; method_25322 caps the row
     * width that entries use to place their buttons.
     */
    private class CatalogListWidget extends class_4265<CatalogEntry> {
        public CatalogListWidget(class_310 client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        @Override
        public int method_25322() {
            // Row width is capped at 380 px and kept 20 px narrower than the widget: width 300
            // gives 280, width 854 gives 380.
            return Math.min(380, this.field_22758 - 20);
        }

        // Public setup helpers
        public void clear() {
            this.method_25339();
        }

        // The scroll setter name differs between versions, so it is looked up by name
        public void resetScroll() {
            try {
                // Calls the first public one-argument double setter with one of the three names,
                // passing 0.0; if none exists or the call throws, the scroll position stays as it
                // is.
                for (Method m : this.getClass().getMethods()) {
                    if (("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName())
                            || "setScroll".equals(m.getName())) && m.getParameterCount() == 1
                            && m.getParameterTypes()[0] == double.class) {
                        m.invoke(this, 0.0);
                        return;
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }

        /**
         * Both add helpers wrap the item in a new row that builds its own buttons.
         */
        public void addProjectEntry(ModrinthCatalogClient.ProjectItem item) {
            this.method_25321(new ProjectEntry(item));
        }

        public void addLocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.method_25321(new LocalEntry(item));
        }
    }

    /**
     * Common row type so browse and installed rows can share one list; subclasses supply their own
     * child widgets and drawing.
     */
    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
    }

    /**
     * A remote project row with one download button, whose label and active state reflect whether
     * the project is already present.
     */
    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        private boolean downloading = false;

        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.download"), button -> {
                triggerDownload();
            }).method_46434(0, 0, 75, 18).method_46431();

            // Initialize installed indicator
            Path gameDir = FabricLoader.getInstance().getGameDir();
            // Checked once when the row is built; each refresh builds new rows, so the state is
            // read again after every reload.
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        /**
         * The downloading flag and the inactive button stop a second start while one download
         * runs. The download runs on the common pool, and the outcome is applied through execute
         * on the client from method_1551.
         */
        private void triggerDownload() {
            if (this.downloading) return;
            this.downloading = true;
            this.downloadBtn.field_22763 = false;
            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                } catch (Exception e) {
                    // Any exception counts as a failed download.
                    return false;
                }
            }).thenAcceptAsync(success -> {
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        this.downloading = false;
                        // On success the button stays inactive and now shows the installed label.
                        if (success) {
                            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));

                            // Packs and shaders call method_14445 on method_1520() and then
                            // method_1521() without a restart; if either throws, the same success
                            // toast is shown with a different detail key.
                            if ("resourcepack".equalsIgnoreCase(project.projectType()) || "shader".equalsIgnoreCase(project.projectType())) {
                                try {
                                    client.method_1520().method_14445();
                                    client.method_1521();
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", project.title());
                                } catch (Exception e) {
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                                }
                            } else {
                                // The static flag keeps the restart button visible on this and any
                                // later instance of the screen.
                                AeroContentCatalogScreen.modsDownloadedNeedRestart = true;
                                if (AeroContentCatalogScreen.this.restartGameBtn != null) {
                                    AeroContentCatalogScreen.this.restartGameBtn.field_22764 = true;
                                }
                                AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", project.title());
                            }
                        } else {
                            // Failure makes the button clickable again with its download label.
                            this.downloadBtn.field_22763 = true;
                            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.download"));
                            AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", project.title());
                        }
                    });
                }
            });
        }

        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(this.downloadBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(this.downloadBtn);
        }

        /**
         * Icon at x + 4, then title, trimmed description and author line at x + 40 and y + 2, 14
         * and 24; the download button is vertically centered at y + 8.
         */
        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Render Icon (Wrapped by compat helper)
            int textOffset = 40;
            // When AeroIconManager returns null, the row is drawn without an icon.
            class_2960 iconId = AeroIconManager.getIconTexture(project.id(), project.iconUrl());
            if (iconId != null) {
                drawTextureCompat(context, iconId, x + 4, y + 2, 32, 32);
            }

            // Title
            class_2561 titleText = class_2561.method_43470(project.title()).method_27694(s -> s.method_10982(true));
            context.method_51439(AeroContentCatalogScreen.this.field_22793, titleText, x + textOffset, y + 2, 0xFFFFFFFF, true);

            // Calculate max width allowed for description to prevent overlapping with downloadBtn
            int downloadBtnX = x + (AeroContentCatalogScreen.this.listWidget.method_25322()) - 80;
            // The description gets everything from x + 40 up to 10 px before the button, at least
            // 50 px: with a 380 px row that is 380 - 80 - 40 - 10 = 250 px.
            int maxDescWidth = Math.max(50, downloadBtnX - (x + textOffset) - 10);

            // Description (trimmed if overlapping)
            String desc = project.description();
            // Text that is too wide is cut by method_27523 to the width left after reserving room
            // for the three dots, which are then appended.
            if (AeroContentCatalogScreen.this.field_22793.method_1727(desc) > maxDescWidth) {
                int maxTrimmedWidth = maxDescWidth - AeroContentCatalogScreen.this.field_22793.method_1727("...");
                desc = AeroContentCatalogScreen.this.field_22793.method_27523(desc, maxTrimmedWidth) + "...";
            }
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(desc), x + textOffset, y + 14, 0xFFAAAAAA, false);

            // Meta footer
            String meta = "by " + project.author() + " | 📥 " + project.downloads();
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(meta), x + textOffset, y + 24, 0xFF777777, false);

            // Download button position
            this.downloadBtn.method_46421(downloadBtnX);
            this.downloadBtn.method_46419(y + 8);
            this.downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    /**
     * An installed file row with buttons to flip its enabled state or delete it; its colors and
     * labels come from item.enabled().
     */
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;

            // The label names the action, not the state: an enabled item offers disable.
            class_2561 toggleText = item.enabled() ? class_2561.method_43471("aerosync.button.disable") : class_2561.method_43471("aerosync.button.enable");
            this.toggleBtn = class_4185.method_46430(toggleText, button -> {
                toggleItem();
            }).method_46434(0, 0, 65, 18).method_46431();

            this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), button -> {
                deleteItem();
            }).method_46434(0, 0, 55, 18).method_46431();
        }

        /**
         * The change runs synchronously on the calling thread, then refreshContent rebuilds every
         * row so labels and colors follow the new state; an IOException leaves the list as it is
         * and shows an error toast.
         */
        private void toggleItem() {
            try {
                ModrinthCatalogClient.toggleLocalItem(item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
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

        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Filename
            int color = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(item.filename()), x + 4, y + 4, color, true);

            // Status string
            String status = item.enabled() ? "[Активен]" : "[Отключён]";
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(status), x + 4, y + 18, 0xFF888888, false);

            // Render buttons on the right side
            this.toggleBtn.method_46421(x + (AeroContentCatalogScreen.this.listWidget.method_25322()) - 128);
            this.toggleBtn.method_46419(y + 8);
            this.toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

            this.deleteBtn.method_46421(x + (AeroContentCatalogScreen.this.listWidget.method_25322()) - 58);
            this.deleteBtn.method_46419(y + 8);
            this.deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }
}
