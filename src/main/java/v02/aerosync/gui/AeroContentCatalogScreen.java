/*
 * Shows a catalog screen that either searches Modrinth page by page or lists the content files
 * already installed in the game directory, for mods, resource packs or shaders. Any change of
 * category, tab, sort, page or search text goes through refreshContent. It empties the list, runs
 * the lookup off the client thread, then fills rows on the client thread, but only if no newer
 * refresh has begun. Project rows download in the background. Finished packs trigger a resource
 * reload, and finished mods set a static flag that shows the restart button on this and later
 * screens. Until the warning is accepted through AeroCatalogConfig, a modal overlay is drawn and
 * only its button receives input.
 */
package v02.aerosync.gui;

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
 * Контент-Каталог - клиент Modrinth.
 * Поддерживает предупреждение, sorting, pagination, иконки из api, управление локальными файлами, перезапуск игры.
 */
public class AeroContentCatalogScreen extends class_437 {

    /**
     * Screen that the back button returns to.
     */
    private final class_437 parent;

    // states
    private String selectedCategory = "mod"; // "mod", "resourcepack", "shader"
    /**
     * When true, rows come from ModrinthCatalogClient.getInstalled and are filtered here by file
     * name. Sorting and both page buttons are then switched off.
     */
    private boolean isInstalledTab = false; // true = локальные файлы, false = Modrinth Catalog
    /**
     * Passed unchanged to ModrinthCatalogClient.search and also used to build the sort button's
     * translation key.
     */
    private String currentSort = "downloads"; // значения: "downloads", "relevance", "updated", "newest"
    private int currentPage = 0;
    /**
     * Hit count reported by the last accepted search, or the number of rows shown on the installed
     * tab. changePage, updatePaginationButtons and the page counter in render all read it.
     */
    private int totalHits = 0;
    /**
     * Set by refreshContent and cleared only inside the accepted client-thread callback. While it
     * is set, render draws the loading text instead of the empty-list text.
     */
    private boolean isLoading = false;
    // Counts refreshes; a result that arrives after a newer refresh has begun is dropped.
    private int refreshId = 0;

    // ui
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

    // статический сессионный флаг сохраняется между инстансами экрана
    private static boolean modsDownloadedNeedRestart = false;
    /**
     * Recomputed from AeroCatalogConfig every time the widgets are built, so the warning comes
     * back until it has been accepted once.
     */
    private boolean showWarningModal = false;
    private class_4185 modalUnderstandBtn;
    private class_4185 restartGameBtn;

    /**
     * The widgets are not built here; they are created in method_25426.
     */
    public AeroContentCatalogScreen(class_437 parent) {
        super(class_2561.method_43471("aerosync.title.modrinth_catalog"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int topY = 22;

        // Read before any widget is added, so the modal button is the first child whenever the
        // warning is pending.
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();

        if (this.showWarningModal) {
            int centerY = this.field_22790 / 2;
            int modalY = centerY - 65;
            // Clearing the flag stops render drawing the overlay and makes method_25396 return
            // every child again. Storing the acceptance keeps later builds from showing the
            // warning.
            this.modalUnderstandBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.understand"), b -> {
                        this.showWarningModal = false;
                        AeroCatalogConfig.setWarningAccepted(true);
                        if (this.modalUnderstandBtn != null) {
                            this.method_37066(this.modalUnderstandBtn);
                        }
                    })
                    .method_46434(centerX - 50, modalY + 96, 100, 20).method_46431();
            this.modalUnderstandBtn.field_22764 = true;
            this.method_37063(this.modalUnderstandBtn);
        }

        // Категории
        this.categoryModBtn = this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.tab.mods"), b -> selectCategory("mod"))
                .method_46434(centerX - 155, topY, 100, 18).method_46431());
        this.categoryPackBtn = this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.tab.resourcepacks"), b -> selectCategory("resourcepack"))
                .method_46434(centerX - 50, topY, 100, 18).method_46431());
        this.categoryShaderBtn = this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.tab.shaders"), b -> selectCategory("shader"))
                .method_46434(centerX + 55, topY, 100, 18).method_46431());

        int modeY = topY + 22;
        this.tabBrowseBtn = this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.tab.browse"), b -> selectTab(false))
                .method_46434(centerX - 155, modeY, 110, 18).method_46431());
        this.tabInstalledBtn = this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.tab.installed"), b -> selectTab(true))
                .method_46434(centerX - 40, modeY, 110, 18).method_46431());

        // инструменты (поиск + сортировка)
        this.searchField = new class_342(this.field_22793, centerX + 75, modeY, 95, 18, class_2561.method_43471("aerosync.button.search"));
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        this.searchField.method_1863(text -> {
            this.currentPage = 0;
            refreshContent();
        });
        this.method_37063(this.searchField);

        // Its label is set from currentSort here and reset by cycleSort after each step.
        this.sortButton = this.method_37063(class_4185.method_46430(getSortButtonText(), b -> cycleSort())
                .method_46434(centerX + 173, modeY, 80, 18).method_46431());

        // list виджет
        int listTop = modeY + 24;
        int listBottom = this.field_22790 - 32;
        int listHeight = listBottom - listTop;
        // Rows are 36 high, which leaves room for the 32-pixel icon that ProjectEntry draws at y +
        // 2.
        this.listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listTop, 36);
        this.method_37063(this.listWidget);

        // pagination buttons
        int bottomY = this.field_22790 - 24;
        this.prevButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), b -> changePage(-1))
                .method_46434(centerX - 150, bottomY, 24, 20).method_46431());
        this.nextButton = this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), b -> changePage(1))
                .method_46434(centerX - 44, bottomY, 24, 20).method_46431());

        // back button: return to parent screen
        this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.back"),
                b -> { if (this.field_22787 != null) { this.field_22787.method_1507(parent); } }).method_46434(centerX + 50, bottomY, 100, 20).method_46431());

        // restart game button, visible once mods were downloaded
        this.restartGameBtn = this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.restart_game"),
                b -> AeroGameRestarter.restartGame()).method_46434(centerX + 155, bottomY, 135, 20).method_46431());
        // Reads the static flag, so a screen opened after a mod download in the same session shows
        // the restart button right away.
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;

        // Order matters: updateCategoryAndTabButtons skips any button that is still null, and
        // refreshContent returns at once until listWidget exists.
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Picking a category always returns to the Modrinth browser tab and to page 0.
     */
    private void selectCategory(String category) {
        this.selectedCategory = category;
        this.isInstalledTab = false; // возврат в публичный браузер при выборе категории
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
     * Steps through downloads, relevance, updated, newest and back to downloads. Any other value
     * also falls back to downloads.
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
     * For example, "updated" looks up aerosync.sort.updated, turns it into a plain string and
     * passes it as the argument of aerosync.button.sort.
     */
    private class_2561 getSortButtonText() {
        String key = "aerosync.sort." + currentSort;
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(key).getString());
    }

    /**
     * Sets field_22763 to false on the button for the current category and the current tab and to
     * true on the rest. The sort button gets false on the installed tab, and the search field
     * always gets true.
     */
    private void updateCategoryAndTabButtons() {
        if (this.categoryModBtn != null) this.categoryModBtn.field_22763 = !"mod".equalsIgnoreCase(selectedCategory);
        if (this.categoryPackBtn != null) this.categoryPackBtn.field_22763 = !"resourcepack".equalsIgnoreCase(selectedCategory);
        if (this.categoryShaderBtn != null) this.categoryShaderBtn.field_22763 = !"shader".equalsIgnoreCase(selectedCategory);
        if (this.tabBrowseBtn != null) this.tabBrowseBtn.field_22763 = isInstalledTab;
        if (this.tabInstalledBtn != null) this.tabInstalledBtn.field_22763 = !isInstalledTab;
        
        // управляем доступностью поиска/сортировки при переключении табов
        if (this.sortButton != null) this.sortButton.field_22763 = !isInstalledTab;
        if (this.searchField != null) this.searchField.field_22763 = true;
    }

    private void changePage(int delta) {
        int newPage = this.currentPage + delta;
        // Page size is fixed at 20 here, in refreshContent, in updatePaginationButtons and in the
        // page count in render; change all of them together. A step is taken only if the new page
        // still starts inside totalHits: with totalHits 45, pages 0..2 are reachable and page 3
        // (offset 60) is refused.
        if (newPage >= 0 && newPage * 20 < totalHits) {
            this.currentPage = newPage;
            refreshContent();
        }
    }

    /**
     * The search text, category and sort are copied before the async work starts, so later edits
     * do not change a lookup that is already running. Each call takes a new refreshId, and only
     * the callback holding the latest id touches the list.
     */
    private void refreshContent() {
        if (this.listWidget == null) return;
        this.listWidget.clear();
        this.listWidget.resetScroll();
        this.isLoading = true;
        int refresh = ++this.refreshId;
        // Trimmed so that a query made only of spaces counts as blank in the installed filter.
        String query = this.searchField != null ? this.searchField.method_1882().trim() : "";
        String category = this.selectedCategory;
        String sort = this.currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        // The installed tab loads every local item in one call and does the filtering and counting
        // on the client thread. No paging is used there.
        if (isInstalledTab) {
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                    .thenAcceptAsync(items -> {
                        if (this.field_22787 != null) {
                            // List changes must run on the client thread. Results of earlier
                            // refreshes that finish late are dropped, so they cannot append rows
                            // to this one.
                            this.field_22787.execute(() -> {
                                if (refresh != this.refreshId) return;
                                this.listWidget.clear();
                                this.listWidget.resetScroll();
                                for (ModrinthCatalogClient.LocalItem item : items) {
                                    // Case-insensitive substring match on the file name; a query
                                    // of "sodium" keeps "Sodium-Fabric.jar". A blank query keeps
                                    // every item.
                                    if (!query.isBlank() && !item.filename().toLowerCase().contains(query.toLowerCase())) {
                                        continue;
                                    }
                                    this.listWidget.addLocalEntry(item);
                                }
                                this.isLoading = false;
                                // totalHits equals the number of rows that passed the filter.
                                this.totalHits = this.listWidget.method_25396().size();
                                updatePaginationButtons();
                            });
                        }
                    });
        } else {
            // Pages are 20 results long, so page 2 asks for offset 40 with a limit of 20.
            int offset = this.currentPage * 20;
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
                        // Cleared again on the client thread because rows could have been added to
                        // the list since this refresh began.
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
     * Prev needs a page before this one, and next needs the following page to start below
     * totalHits. With 45 hits on page 2, (2 + 1) * 20 = 60 is not below 45, so next switches off.
     * On the installed tab both stay off.
     */
    private void updatePaginationButtons() {
        if (this.prevButton != null) {
            this.prevButton.field_22763 = !isInstalledTab && this.currentPage > 0;
        }
        if (this.nextButton != null) {
            this.nextButton.field_22763 = !isInstalledTab && (currentPage + 1) * 20 < totalHits;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The list and other children are drawn by super first. The title, status text, page
        // counter and modal are drawn after them, on top.
        super.method_25394(context, mouseX, mouseY, delta);
        int centerX = this.field_22789 / 2;

        // рендерим заголовок
        drawCenteredText(context, this.field_22785, centerX, 6, 0xFFFFFF);

        if (this.isLoading) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), centerX, this.field_22790 / 2, 0xFFFF55);
        } else if (this.listWidget != null && this.listWidget.method_25396().isEmpty()) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), centerX, this.field_22790 / 2, 0xAAAAAA);
        }

        // рендерим пагинацию
        if (!isInstalledTab && totalHits > 0) {
            // The page count is rounded up: 45 hits gives ceil(2.25) = 3, so the last page reads
            // "3 / 3".
            String pageText = (currentPage + 1) + " / " + (int) Math.ceil(totalHits / 20.0);
            int bottomY = this.field_22790 - 24;
            drawCenteredText(context, class_2561.method_43470(pageText), centerX - 85, bottomY + 6, 0xFFDDDDDD);
        }

        // рендерим модалку поверх всего
        if (showWarningModal) {
            // Fills the whole screen first, then draws a 370 by 130 panel centred on it with a
            // one-pixel frame built from four thin fills.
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

            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_title").method_27694(s -> s.method_10982(true)), centerX, modalY + 12, 0xFFFFFF55);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), centerX, modalY + 32, 0xFFDDDDDD);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), centerX, modalY + 48, 0xFFDDDDDD);
            drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), centerX, modalY + 64, 0xFFAAAAAA);

            // The modal button is placed and drawn again here, after the overlay, so that it sits
            // above the shading that covers the other children.
            if (this.modalUnderstandBtn != null) {
                this.modalUnderstandBtn.method_46421(centerX - 50);
                this.modalUnderstandBtn.method_46419(modalY + 96);
                this.modalUnderstandBtn.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * A single-element list only while the modal is shown. Once it is gone, the normal child list
     * comes back.
     */
    @Override
    public List<? extends class_364> method_25396() {
        // While the warning is shown, only its button takes clicks and keys.
        return this.showWarningModal ? List.of(this.modalUnderstandBtn) : super.method_25396();
    }

    /**
     * Replaces the inherited background with one flat fill over the whole screen.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /**
     * Centres by measured width: text 60 wide at centerX 200 starts at x 170.
     */
    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        int textWidth = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    // ── list widget с иконками, описанием ────────────────────────

    // рисуем иконку через reflection, чтобы поддержать разные сигнатуры drawTexture
    private static void drawTextureCompat(class_332 context, class_2960 iconId, int x, int y, int width, int height) {
        try {
            for (Method m : class_332.class.getMethods()) {
                if ("method_25290".equals(m.getName())) {
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length == 9 && params[0] == class_2960.class) {
                        m.invoke(context, iconId, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    }
                    if (params.length == 10 && params[1] == class_2960.class) {
                        m.invoke(context, class_10799.field_56883, iconId, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private class CatalogListWidget extends class_4265<CatalogEntry> {

        public CatalogListWidget(class_310 client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        public void clear() {
            this.method_25339();
        }

        /**
         * Looks for a public one-argument double setter named setScrollAmount, setScrollY or
         * setScroll and calls the first one found with 0. If none exists, the scroll position
         * stays where it was.
         */
        public void resetScroll() {
            try {
                for (Method m : this.getClass().getMethods()) {
                    if ("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName()) || "setScroll".equals(m.getName())) {
                        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == double.class) {
                            m.invoke(this, 0.0);
                            return;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        public void addProjectEntry(ModrinthCatalogClient.ProjectItem item) {
            this.method_25321(new ProjectEntry(item));
        }

        public void addLocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.method_25321(new LocalEntry(item));
        }

        // row width capped at 380
        @Override
        public int method_25322() {
            return Math.min(380, this.field_22758 - 20);
        }

        @Nullable
        @Override
        public class_364 method_25399() {
            return super.method_25336();
        }
    }

    /**
     * Common base class so that one list can hold both search-result rows and local-file rows.
     */
    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
    }

    /**
     * One search result, with a download button that reflects whether the project is already
     * installed.
     */
    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        /**
         * Stops a second download of the same row while one is still running.
         */
        private boolean downloading = false;

        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.download"), b -> triggerDownload())
                    .method_46434(0, 0, 75, 18).method_46431();
            // check installed status locally
            Path gameDir = FabricLoader.getInstance().getGameDir();
            // Checked only when the row is built. Rows are rebuilt on every refresh, so the check
            // runs again after a tab, page or search change.
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        /**
         * The download runs off the client thread, and an exception counts as failure. The outcome
         * is applied on the client thread. On success the button stays disabled and reads
         * installed. On failure it is enabled again with its download label.
         */
        private void triggerDownload() {
            if (downloading) return;
            downloading = true;
            downloadBtn.field_22763 = false;
            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        downloading = false;
                        if (success) {
                            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                            
                            // check project type
                            if ("resourcepack".equalsIgnoreCase(project.projectType()) || "shader".equalsIgnoreCase(project.projectType())) {
                                // no restart needed for packs: rescan packs and reload resources
                                try {
                                    client.method_1520().method_14445();
                                    client.method_1521();
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", project.title());
                                } catch (Exception e) {
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                                }
                            } else {
                                // mods need a restart: show the restart button
                                modsDownloadedNeedRestart = true;
                                if (restartGameBtn != null) {
                                    restartGameBtn.field_22764 = true;
                                }
                                AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", project.title());
                            }
                        } else {
                            downloadBtn.field_22763 = true;
                            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.download"));
                            AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", project.title());
                        }
                    });
                }
            });
        }

        /**
         * Both overrides return the same single button, so it is the row's only child for both of
         * these lists.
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
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // 40 = 4-pixel inset + 32-pixel icon + 4-pixel gap before the text.
            int textOffset = 40;

            // иконка проекта
            class_2960 iconId = AeroIconManager.getIconTexture(project.id(), project.iconUrl());
            if (iconId != null) {
                drawTextureCompat(context, iconId, x + 4, y + 2, 32, 32);
            }

            // заголовок проекта
            class_2561 titleText = class_2561.method_43470(project.title()).method_27694(s -> s.method_10982(true));
            context.method_51439(AeroContentCatalogScreen.this.field_22793, titleText, x + textOffset, y + 2, -1, true);

            // описание (обрезанное)
            int downloadBtnX = x + AeroContentCatalogScreen.this.listWidget.method_25322() - 80;
            int maxDescWidth = Math.max(50, (downloadBtnX - (x + textOffset)) - 10); 
            
            String desc = project.description();
            // The text is cut to the space left after the ellipsis width, so the shortened text
            // plus "..." still fits within maxDescWidth.
            if (AeroContentCatalogScreen.this.field_22793.method_1727(desc) > maxDescWidth) {
                int ellipsisWidth = AeroContentCatalogScreen.this.field_22793.method_1727("...");
                desc = AeroContentCatalogScreen.this.field_22793.method_27523(desc, maxDescWidth - ellipsisWidth) + "...";
            }
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(desc), x + textOffset, y + 14, 0xFFAAAAAA, false);

            // автор проекта и статистика загрузок
            String meta = "by " + project.author() + " | 📥 " + project.downloads();
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(meta), x + textOffset, y + 24, 0xFF777777, false);

            // кнопка загрузки
            this.downloadBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 80);
            this.downloadBtn.method_46419(y + 8);
            this.downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    /**
     * One installed file, with buttons to toggle it between enabled and disabled and to delete it.
     */
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;

            class_2561 toggleText = item.enabled() ? class_2561.method_43471("aerosync.button.disable") : class_2561.method_43471("aerosync.button.enable");
            this.toggleBtn = class_4185.method_46430(toggleText, b -> toggleItem())
                    .method_46434(0, 0, 65, 18).method_46431();

            this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), b -> deleteItem())
                    .method_46434(0, 0, 55, 18).method_46431();
        }

        /**
         * After a successful change the whole list is rebuilt, so labels and colours show the new
         * state. An IOException only shows an error toast and leaves the rows as they were.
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
         * Follows the same pattern as toggleItem: delete the file, then refresh. An IOException
         * shows a toast and no refresh happens.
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
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Enabled items are drawn in one colour and disabled items in another, and the status
            // line below repeats the state as text.
            int color = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(item.filename()), x + 4, y + 4, color, true);

            String status = item.enabled() ? "[Активен]" : "[Отключён]";
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(status), x + 4, y + 18, 0xFF888888, false);

            // The 65-wide toggle runs from rowWidth - 128 to rowWidth - 63. The 55-wide delete
            // button runs from rowWidth - 58 to rowWidth - 3, leaving a 5-pixel gap between them.
            this.toggleBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 128);
            this.toggleBtn.method_46419(y + 8);
            this.toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

            this.deleteBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 58);
            this.deleteBtn.method_46419(y + 8);
            this.deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }
}
