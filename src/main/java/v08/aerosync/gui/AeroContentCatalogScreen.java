/*
 * Shows a catalog screen that either searches Modrinth page by page for mods, resource packs or
 * shaders, or lists the items already installed in the game directory for the chosen category,
 * with download, enable/disable and delete actions per row. method_25426 builds every control.
 * Each change of category, tab, sort, page or search text resets the relevant state and calls
 * refreshContent, which does the slow work on a background thread and applies the result through
 * the client's execute, dropping any result a newer refresh has superseded. Until the player
 * accepts a warning, an overlay takes all input. A static flag keeps the restart button visible
 * after a mod download, even when the screen is opened again.
 */
package v08.aerosync.gui;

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

import v13.aerosync.AeroSyncMod;
import v13.aerosync.modrinth.ModrinthCatalogClient;
import v11.aerosync.util.AeroCatalogConfig;
import v11.aerosync.util.AeroGameRestarter;
import v11.aerosync.util.AeroIconManager;
import v11.aerosync.util.AeroToastUtils;

/**
 * All filter state (category, tab, sort, page, hit count) lives here and is read by
 * refreshContent; async results are applied through field_22787.execute or
 * class_310.method_1551().execute, so list and state changes are made there rather than on worker
 * threads.
 */
public class AeroContentCatalogScreen extends class_437 {
    private final class_437 parent;

    /**
     * Compared with equalsIgnoreCase in the button logic and passed unchanged to
     * ModrinthCatalogClient as the category or project type.
     */
    private String selectedCategory = "mod"; // 'mod', 'resourcepack', 'shader'
    private boolean isInstalledTab = false;
    /**
     * Cycled by cycleSort, appended to the "aerosync.sort." translation key for the button label,
     * and sent as the search sort.
     */
    private String currentSort = "downloads";
    /**
     * Zero-based; the page size of 20 appears as a literal in changePage, refreshContent,
     * updatePaginationButtons and the page label, so all four must change together.
     */
    private int currentPage = 0;
    /**
     * On the browse tab this is the server-reported total; on the installed tab it is the number
     * of rows left after the filename filter.
     */
    private int totalHits = 0;
    /**
     * Set at the start of every refresh and cleared only when the matching result is applied, so
     * the loading text wins over the empty text in the meantime.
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
     * Static, so it outlives this screen instance; only a successful download that is not a
     * resource pack or shader sets it.
     */
    private static boolean modsDownloadedNeedRestart = false;

    /**
     * Recomputed from AeroCatalogConfig on every method_25426 call, so once acceptance is saved
     * the overlay and its button are not built again.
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

        // Модальное окно предупреждения
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();
        if (this.showWarningModal) {
            // This y matches where render later puts the button: with a height of 240, startY is
            // 55 and the button sits at 151, and render's modalY of 120 - 65 = 55 plus 96 also
            // gives 151.
            int startY = this.field_22790 / 2 - 65;
            // Accepting hides the overlay, saves acceptance, and hands the button to method_37066
            // so it stops being one of the screen's own controls.
            this.modalUnderstandBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.understand"), b -> {
                this.showWarningModal = false;
                AeroCatalogConfig.setWarningAccepted(true);
                if (this.modalUnderstandBtn != null) {
                    this.method_37066(this.modalUnderstandBtn);
                }
            }).method_46434(centerX - 50, startY + 96, 100, 20).method_46431();
            this.modalUnderstandBtn.field_22764 = true; // Кнопка окна должна быть видимой при первом открытии
            this.method_37063(this.modalUnderstandBtn);
        }

        // Панель верхних вкладок категорий
        this.categoryModBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.mods"), b -> selectCategory("mod"))
                .method_46434(centerX - 155, topY, 100, 18).method_46431();
        this.categoryPackBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.resourcepacks"), b -> selectCategory("resourcepack"))
                .method_46434(centerX - 50, topY, 100, 18).method_46431();
        this.categoryShaderBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.shaders"), b -> selectCategory("shader"))
                .method_46434(centerX + 55, topY, 100, 18).method_46431();

        this.method_37063(categoryModBtn);
        this.method_37063(categoryPackBtn);
        this.method_37063(categoryShaderBtn);

        int modeY = topY + 22;
        
        // Панель режимов (Скачать на сайте / Управление установленным)
        this.tabBrowseBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.browse"), b -> selectTab(false))
                .method_46434(centerX - 155, modeY, 110, 18).method_46431();
        this.tabInstalledBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.installed"), b -> selectTab(true))
                .method_46434(centerX - 40, modeY, 110, 18).method_46431();

        this.method_37063(tabBrowseBtn);
        this.method_37063(tabInstalledBtn);

        // Поле поиска
        this.searchField = new class_342(this.field_22793, centerX + 75, modeY, 95, 18, class_2561.method_43471("aerosync.button.search"));
        // Input is capped at 128 characters before being trimmed and sent as the query.
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        this.searchField.method_1863(text -> {
            this.currentPage = 0;
            refreshContent();
        });
        this.method_37063(searchField);

        // Кнопка сортировки
        this.sortButton = class_4185.method_46430(getSortButtonText(), b -> cycleSort())
                .method_46434(centerX + 173, modeY, 80, 18).method_46431();
        this.method_37063(sortButton);

        // Список каталога (Scrollable container)
        int listTop = modeY + 24;
        int listBottom = this.field_22790 - 32;
        int listHeight = listBottom - listTop;
        // Arguments are client, full screen width, list height, top y and row height, in the order
        // CatalogListWidget forwards them.
        this.listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listTop, 36);
        this.method_37063(listWidget);

        // Панель пагинации и управления
        int bottomY = this.field_22790 - 24;
        this.prevButton = class_4185.method_46430(class_2561.method_43470("<"), b -> changePage(-1))
                .method_46434(centerX - 150, bottomY, 24, 20).method_46431();
        this.nextButton = class_4185.method_46430(class_2561.method_43470(">"), b -> changePage(1))
                .method_46434(centerX - 44, bottomY, 24, 20).method_46431();
        this.method_37063(prevButton);
        this.method_37063(nextButton);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.back"), b -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
        }).method_46434(centerX + 50, bottomY, 100, 20).method_46431());

        // The button exists on every build but is shown only when the static flag is set; a
        // download callback can also reveal it on this open screen.
        this.restartGameBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.restart_game"), b -> AeroGameRestarter.restartGame())
                .method_46434(centerX + 155, bottomY, 135, 20).method_46431();
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(this.restartGameBtn);

        // Sets the enabled flags for the current category and tab before the first load.
        updateCategoryAndTabButtons();
        refreshContent();
    }

    /**
     * Choosing a category always returns to the browse tab on its first page.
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
     * Cycles downloads → relevance → updated → newest → downloads; any other value also falls back
     * to downloads.
     */
    private void cycleSort() {
        currentSort = switch (currentSort) {
            case "downloads" -> "relevance";
            case "relevance" -> "updated";
            case "updated" -> "newest";
            default -> "downloads";
        };
        // The label is refreshed before the reload so it already shows the new order while results
        // load.
        sortButton.method_25355(getSortButtonText());
        currentPage = 0;
        refreshContent();
    }

    /**
     * With currentSort "updated" the key is aerosync.sort.updated; its translated text is passed
     * as the argument of aerosync.button.sort.
     */
    private class_2561 getSortButtonText() {
        String key = "aerosync.sort." + this.currentSort;
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(key).getString());
    }

    /**
     * The control matching the current choice gets field_22763 false and the rest true. Sort
     * follows the installed tab because the local listing never uses the sort. Search stays true
     * because the installed tab filters by the query too.
     */
    private void updateCategoryAndTabButtons() {
        if (categoryModBtn != null) categoryModBtn.field_22763 = !"mod".equalsIgnoreCase(selectedCategory);
        if (categoryPackBtn != null) categoryPackBtn.field_22763 = !"resourcepack".equalsIgnoreCase(selectedCategory);
        if (categoryShaderBtn != null) categoryShaderBtn.field_22763 = !"shader".equalsIgnoreCase(selectedCategory);

        if (tabBrowseBtn != null) tabBrowseBtn.field_22763 = this.isInstalledTab;
        if (tabInstalledBtn != null) tabInstalledBtn.field_22763 = !this.isInstalledTab;

        if (sortButton != null) {
            sortButton.field_22763 = !this.isInstalledTab;
        }
        if (searchField != null) {
            searchField.field_22763 = true; // Поле должно работать всегда
        }
    }

    /**
     * A page is accepted only if its first item index is below totalHits: with 45 hits, pages 0, 1
     * and 2 (offsets 0, 20, 40) are allowed and page 3 (60) is refused; with exactly 40 hits, page
     * 2 is refused.
     */
    private void changePage(int delta) {
        int newPage = this.currentPage + delta;
        if (newPage >= 0 && newPage * 20 < this.totalHits) {
            this.currentPage = newPage;
            refreshContent();
        }
    }

    /**
     * The old rows and scroll are cleared at once so stale entries never show during loading.
     * Query, category, sort and game directory are copied into finals because the lambdas run
     * later, after the fields may have changed.
     */
    private void refreshContent() {
        // Does nothing until method_25426 has created the list.
        if (listWidget == null) return;
        listWidget.clear();
        listWidget.resetScroll();
        isLoading = true;
        // Each call takes a new token; a callback whose token no longer equals refreshId belongs
        // to an older request and returns without touching the list.
        final int refresh = ++refreshId;

        final String query = searchField != null ? searchField.method_1882().trim() : "";
        final String category = selectedCategory;
        final String sort = currentSort;
        final Path gameDir = FabricLoader.getInstance().getGameDir();

        if (isInstalledTab) {
            // Получаем список установленных объектов из локальной папки в фоновом потоке
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                    .thenAcceptAsync(items -> {
                        if (this.field_22787 != null) {
                            this.field_22787.execute(() -> {
                                if (refresh != refreshId) return;
                                listWidget.clear();
                                listWidget.resetScroll();
                                for (ModrinthCatalogClient.LocalItem item : items) {
                                    // The filter is a case-insensitive substring test on the
                                    // filename; a blank query keeps every item, and a query of
                                    // "Map" keeps "minimap-1.jar".
                                    if (!query.isBlank() && !item.filename().toLowerCase().contains(query.toLowerCase())) {
                                        continue;
                                    }
                                    listWidget.addLocalEntry(item);
                                }
                                isLoading = false;
                                // All matching local items go into one list with no paging, so
                                // totalHits is simply the row count and pagination stays disabled
                                // for this tab.
                                totalHits = listWidget.method_25396().size();
                                updatePaginationButtons();
                            });
                        }
                    });
        } else {
            // Выполняем запрос к каталогу Modrinth
            final int offset = currentPage * 20;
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
                        if (refresh != refreshId) return;
                        listWidget.clear();
                        listWidget.resetScroll();
                        // Taken from the response before rows are added, so the page buttons and
                        // label use the server's total, not this page's count.
                        totalHits = result.totalHits();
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

    /**
     * Uses the same bound as changePage: > is enabled while (page + 1) * 20 < totalHits, so with
     * 45 hits it turns off on page 2. Both buttons stay off on the installed tab.
     */
    private void updatePaginationButtons() {
        if (prevButton != null) {
            prevButton.field_22763 = !isInstalledTab && currentPage > 0;
        }
        if (nextButton != null) {
            nextButton.field_22763 = !isInstalledTab && ((currentPage + 1) * 20) < totalHits;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The widgets and list are drawn first so the title, status text and overlay are painted
        // over them.
        super.method_25394(context, mouseX, mouseY, delta);

        // Заголовок
        this.drawCenteredText(context, this.field_22785, this.field_22789 / 2, 6, 0xFFFFFF);

        // Индикатор загрузки
        if (isLoading) {
            this.drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), this.field_22789 / 2, this.field_22790 / 2, 0xFFFF55);
        } else if (listWidget != null && listWidget.method_25396().isEmpty()) {
            this.drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), this.field_22789 / 2, this.field_22790 / 2, 0xAAAAAA);
        }

        // Текст пагинации
        if (!isInstalledTab && totalHits > 0) {
            String pageInfo = (currentPage + 1) + " / " + (int)Math.ceil(totalHits / 20.0);
            int bottomY = this.field_22790 - 24;
            this.drawCenteredText(context, class_2561.method_43470(pageInfo), this.field_22789 / 2 - 85, bottomY + 6, 0xFFDDDDDD);
        }

        // Отрисовка модалки предупреждения поверх затемнения
        if (this.showWarningModal) {
            // The overlay is drawn last in the frame, so its 0xD0-alpha fill darkens every control
            // drawn before it.
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);
            int centerY = this.field_22790 / 2;
            int centerX = this.field_22789 / 2;
            // A 370×130 box is centred on the screen, with a 1-pixel border made of four thin
            // filled rectangles.
            int modalW = 370;
            int modalH = 130;
            int modalX = centerX - modalW / 2;
            int modalY = centerY - modalH / 2;

            // Фон окна и рамка
            context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF1E1E1E);
            context.method_25294(modalX, modalY, modalX + modalW, modalY + 1, 0xFF5555FF);
            context.method_25294(modalX, modalY + modalH - 1, modalX + modalW, modalY + modalH, 0xFF5555FF);
            context.method_25294(modalX, modalY, modalX + 1, modalY + modalH, 0xFF5555FF);
            context.method_25294(modalX + modalW - 1, modalY, modalX + modalW, modalY + modalH, 0xFF5555FF);

            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_title").method_27694(s -> s.method_10982(true)), centerX, modalY + 12, 0xFFFFFF55); // Желтый
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), centerX, modalY + 32, 0xFFDDDDDD);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), centerX, modalY + 48, 0xFFDDDDDD);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), centerX, modalY + 64, 0xFFAAAAAA);

            // Рендерим кнопку "Я понимаю" модального окна поверх
            if (this.modalUnderstandBtn != null) {
                // The button is moved to the box every frame, so it stays aligned after a resize,
                // and is drawn again here so it shows above the darkening.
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

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Оверлей прямоугольник
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        // The left edge is centreX minus half the measured text width; text is drawn with a
        // shadow.
        int textWidth = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    /**
     * Универсальный вызов drawTexture через рефлексию для обеспечения
     * совместимости между разными версиями Minecraft.
     */
    private static void drawTextureCompat(class_332 context, class_2960 textureId, int x, int y, int width, int height) {
        try {
            // Ищем все методы в классе контекста отрисовки с именем method_25290
            for (Method m : class_332.class.getMethods()) {
                if ("method_25290".equals(m.getName())) {
                    Class<?>[] params = m.getParameterTypes();
                    // Пытаемся найти по количеству параметров (9 или 10, с текстурой первым или вторым аргументом)
                    if (params.length == 9 && params[0] == class_2960.class) {
                        m.invoke(context, textureId, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    } else if (params.length == 10 && params[1] == class_2960.class) {
                        m.invoke(context, class_10799.field_56883, textureId, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /* ============================================================
       Структура списка
       ============================================================ */

    private class CatalogListWidget extends class_4265<CatalogListWidget.CatalogEntry> {
        public CatalogListWidget(class_310 client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        public void clear() {
            this.method_25339();
        }

        /**
         * Calls the first public one-double method named setScrollAmount, setScrollY or setScroll
         * with 0.0; if none exists or the call throws, the scroll position is left as it is.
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

        @Override
        public int method_25322() {
            // Rows are at most 380 px wide, or 20 px narrower than the list on small screens; a
            // width of 300 gives 280.
            return Math.min(380, this.field_22758 - 20);
        }

        private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
        }

        /* ---------------- ProjectEntry (API Download) ---------------- */
        private class ProjectEntry extends CatalogEntry {
            private final ModrinthCatalogClient.ProjectItem project;
            private final class_4185 downloadBtn;
            private boolean downloading = false;

            public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
                this.project = project;
                this.downloadBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.download"), b -> triggerDownload())
                        .method_46434(0, 0, 75, 18).method_46431();

                // Проверяем, установлено ли уже это содержимое
                final Path gameDir = FabricLoader.getInstance().getGameDir();
                if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                    this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                    this.downloadBtn.field_22763 = false;
                }
            }

            /**
             * The downloading flag and the disabled button both stop repeated clicks from starting
             * a second download for the same row.
             */
            private void triggerDownload() {
                if (this.downloading) return;
                this.downloading = true;
                this.downloadBtn.field_22763 = false;
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

                final Path gameDir = FabricLoader.getInstance().getGameDir();
                CompletableFuture.supplyAsync(() -> {
                    try {
                        return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                    } catch (Exception e) {
                        // Exceptions count as failure, so the callback below always receives a
                        // boolean.
                        return false;
                    }
                }).thenAcceptAsync(success -> {
                    class_310 mc = class_310.method_1551();
                    if (mc != null) {
                        // The outcome is applied through the client's execute, the same path
                        // refreshContent uses for list changes.
                        mc.execute(() -> {
                            this.downloading = false;
                            if (success) {
                                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                                // Resource packs and shaders call method_1520().method_14445() and
                                // then method_1521(). If either throws, only the toast changes;
                                // the row still shows installed.
                                boolean isPackOrShader = "resourcepack".equalsIgnoreCase(project.projectType()) || "shader".equalsIgnoreCase(project.projectType());

                                if (isPackOrShader) {
                                    // Моментальная горячая перезагрузка!
                                    try {
                                        mc.method_1520().method_14445();
                                        mc.method_1521();
                                        AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", project.title());
                                    } catch (Exception e) {
                                        // При ошибке перезагрузки показываем простое уведомление
                                        AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                                    }
                                } else {
                                    // Поставить флаг и показать кнопку перезапуска
                                    modsDownloadedNeedRestart = true;
                                    if (restartGameBtn != null) {
                                        restartGameBtn.field_22764 = true;
                                    }
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", project.title());
                                }
                            } else {
                                // On failure the button is enabled again with its download label,
                                // so the player can retry.
                                this.downloadBtn.field_22763 = true;
                                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.download"));
                                AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", project.title());
                            }
                        });
                    }
                });
            }

            @Override
            public List<? extends class_364> method_25396() {
                return List.of(downloadBtn);
            }

            @Override
            public List<? extends class_6379> method_37025() {
                return List.of(downloadBtn);
            }

            @Override
            public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
                int paddingLeft = 4;
                int iconSize = 32;
                int textOffsetX = paddingLeft + iconSize + 4;

                // 1. Иконка мода
                class_2960 icon = AeroIconManager.getIconTexture(project.id(), project.iconUrl());
                if (icon != null) {
                    AeroContentCatalogScreen.drawTextureCompat(context, icon, x + paddingLeft, y + 2, iconSize, iconSize);
                }

                // 2. Заголовок мода (Bold)
                class_2561 title = class_2561.method_43470(project.title()).method_27694(s -> s.method_10982(true));
                context.method_51439(AeroContentCatalogScreen.this.field_22793, title, x + textOffsetX, y + 2, 0xFFFFFFFF, true);

                // 3. Описание (обрезанное, чтобы не наехать на кнопку скачивания)
                int buttonX = x + listWidget.method_25322() - 80;
                int maxDescWidth = Math.max(50, buttonX - (x + textOffsetX) - 10);
                String desc = project.description();
                if (AeroContentCatalogScreen.this.field_22793.method_1727(desc) > maxDescWidth) {
                    int ellipsisW = AeroContentCatalogScreen.this.field_22793.method_1727("...");
                    desc = AeroContentCatalogScreen.this.field_22793.method_27523(desc, maxDescWidth - ellipsisW) + "...";
                }
                context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(desc), x + textOffsetX, y + 14, 0xFFAAAAAA, false);

                // 4. Метаданные (Автор и загрузки)
                String meta = "by " + project.author() + " | \uD83D\uDCE5 " + project.downloads();
                context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(meta), x + textOffsetX, y + 24, 0xFF777777, false);

                // Отрисовка кнопки справа
                downloadBtn.method_46421(buttonX);
                downloadBtn.method_46419(y + 8);
                downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
            }
        }

        /* ---------------- LocalEntry (Installed Management) ---------------- */
        private class LocalEntry extends CatalogEntry {
            private final ModrinthCatalogClient.LocalItem item;
            private final class_4185 toggleBtn;
            private final class_4185 deleteBtn;

            public LocalEntry(ModrinthCatalogClient.LocalItem item) {
                this.item = item;

                // The label is fixed when the row is built; after a toggle the refresh rebuilds
                // every row, which updates it.
                class_2561 toggleText = item.enabled() ? class_2561.method_43471("aerosync.button.disable") : class_2561.method_43471("aerosync.button.enable");
                this.toggleBtn = class_4185.method_46430(toggleText, b -> toggleItem())
                        .method_46434(0, 0, 65, 18).method_46431();

                this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), b -> deleteItem())
                        .method_46434(0, 0, 55, 18).method_46431();
            }

            /**
             * Runs on the click. On success the list is reloaded from disk; an IOException leaves
             * the list as it was and shows its message in an error toast.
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
             * Follows the same pattern as toggleItem: reload on success, error toast with the
             * exception message on failure.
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
            public List<? extends class_364> method_25396() {
                return List.of(toggleBtn, deleteBtn);
            }

            @Override
            public List<? extends class_6379> method_37025() {
                return List.of(toggleBtn, deleteBtn);
            }

            @Override
            public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
                // The filename is green when enabled and red when disabled, matching the status
                // line below.
                int drawColor = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
                context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(item.filename()), x + 4, y + 4, drawColor, true);

                String statusText = item.enabled() ? "[Активен]" : "[Отключён]";
                context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(statusText), x + 4, y + 18, 0xFF888888, false);

                // Отрисовка кнопок справа
                toggleBtn.method_46421(x + listWidget.method_25322() - 128);
                toggleBtn.method_46419(y + 8);
                toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

                deleteBtn.method_46421(x + listWidget.method_25322() - 58);
                deleteBtn.method_46419(y + 8);
                deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
            }
        }
    }
}
