/*
 * Shows a searchable, sortable, paged catalog of Modrinth projects and a list of locally installed
 * items for the categories "mod", "resourcepack" and "shader", with download, enable/disable and
 * delete actions. Setup builds the header buttons, search field, list and footer, then calls
 * refreshContent. Each accepted change of category, tab, sort, page or query also goes through
 * refreshContent, which clears the list and fetches on a background thread via
 * ModrinthCatalogClient. Results come back to the client thread through execute, where the refresh
 * counter drops stale ones. A first-run warning overlay takes all input until it is accepted, and
 * the acceptance is saved in AeroCatalogConfig.
 */
package v07.aerosync.gui;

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
     * One of "mod", "resourcepack" or "shader". It is passed as the category to both the installed
     * listing and the Modrinth search.
     */
    private String selectedCategory = "mod";
    private boolean isInstalledTab = false;
    /**
     * Cycles downloads, relevance, updated, newest. It forms the "aerosync.sort." label key and is
     * sent to the search.
     */
    private String currentSort = "downloads"; 
    /**
     * Zero-based page index with 20 items per page. Page 2 asks the search for offset 40.
     */
    private int currentPage = 0;
    /**
     * In the browse tab this is the server's total. In the installed tab it is the number of
     * entries left after the name filter.
     */
    private int totalHits = 0;
    /**
     * Set true when a refresh starts and false only by the callback of the latest refresh. The
     * render method shows the loading text while it is true.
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
     * Static, so it outlives this screen instance: once a mod download succeeds, later openings of
     * the catalog also show the restart button.
     */
    private static boolean modsDownloadedNeedRestart = false;
    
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

        // The overlay stays up on each opening until acceptance has been stored in the config.
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();

        if (this.showWarningModal) {
            int centerY = this.field_22790 / 2;
            int modalY = centerY - 65;
            // The button is placed at modalY + 96 with modalY = centerY - 65, matching the
            // 130-pixel-high box drawn in the render method. For example, centerY 120 gives modalY
            // 55 and a button at y 151.
            this.modalUnderstandBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.understand"), b -> {
                this.showWarningModal = false;
                AeroCatalogConfig.setWarningAccepted(true);
                // Removing the button from the children drops it once the modal is gone. The
                // children override switches back to the full widget list because showWarningModal
                // is now false.
                if (this.modalUnderstandBtn != null) this.method_37066(this.modalUnderstandBtn);
            }).method_46434(centerX - 50, modalY + 96, 100, 20).method_46431();
            this.modalUnderstandBtn.field_22764 = true;
            this.method_37063(this.modalUnderstandBtn);
        }

        this.categoryModBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.mods"), b -> selectCategory("mod"))
                .method_46434(centerX - 155, topY, 100, 18).method_46431();
        this.categoryPackBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.resourcepacks"), b -> selectCategory("resourcepack"))
                .method_46434(centerX - 50, topY, 100, 18).method_46431();
        this.categoryShaderBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.shaders"), b -> selectCategory("shader"))
                .method_46434(centerX + 55, topY, 100, 18).method_46431();
        this.method_37063(this.categoryModBtn);
        this.method_37063(this.categoryPackBtn);
        this.method_37063(this.categoryShaderBtn);

        int secondRowY = topY + 22;
        // Choosing a tab keeps the current category. Choosing a category always forces the browse
        // tab.
        this.tabBrowseBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.browse"), b -> selectTab(false))
                .method_46434(centerX - 155, secondRowY, 110, 18).method_46431();
        this.tabInstalledBtn = class_4185.method_46430(class_2561.method_43471("aerosync.tab.installed"), b -> selectTab(true))
                .method_46434(centerX - 40, secondRowY, 110, 18).method_46431();
        this.method_37063(this.tabBrowseBtn);
        this.method_37063(this.tabInstalledBtn);

        this.searchField = new class_342(this.field_22793, centerX + 75, secondRowY, 95, 18, class_2561.method_43471("aerosync.button.search"));
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        this.searchField.method_1863(text -> {
            this.currentPage = 0;
            refreshContent();
        });
        this.method_37063(this.searchField);

        this.sortButton = class_4185.method_46430(getSortButtonText(), b -> cycleSort())
                .method_46434(centerX + 173, secondRowY, 80, 18).method_46431();
        this.method_37063(this.sortButton);

        int listTop = secondRowY + 24;
        // Example: a 240-pixel-high screen gives listTop 68, listBottom 208 and 140 pixels of
        // list, a little under four 36-pixel rows.
        int listBottom = this.field_22790 - 32;
        int availableHeight = listBottom - listTop;

        this.listWidget = new CatalogListWidget(this.field_22787, this.field_22789, availableHeight, listTop, 36);
        this.method_37063(this.listWidget);

        int bottomY = this.field_22790 - 24;
        // The page label is drawn at centerX - 85, between this button and the next button.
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

        this.restartGameBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.restart_game"), b -> {
            AeroGameRestarter.restartGame();
        }).method_46434(centerX + 155, bottomY, 135, 20).method_46431();
        // The button is shown only after a successful mod download in this or an earlier screen.
        // ProjectEntry turns it on immediately when such a download finishes.
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(this.restartGameBtn);

        // Button states are set before the first load so the selected category and tab buttons
        // start disabled.
        updateCategoryAndTabButtons();
        refreshContent();
    }

    private void selectCategory(String category) {
        this.selectedCategory = category;
        // A new category always opens in the browse tab on its first page.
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

    private void cycleSort() {
        // Any value outside the cycle falls back to "downloads".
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

    private class_2561 getSortButtonText() {
        String key = "aerosync.sort." + currentSort;
        // The sort name is resolved to a plain string first and then passed as the argument of the
        // "aerosync.button.sort" format key.
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(key).getString());
    }

    private void updateCategoryAndTabButtons() {
        // The button of the current selection is disabled, and the others stay clickable. With
        // "shader" selected, only categoryShaderBtn is off.
        if (categoryModBtn != null) this.categoryModBtn.field_22763 = !"mod".equalsIgnoreCase(selectedCategory);
        if (categoryPackBtn != null) this.categoryPackBtn.field_22763 = !"resourcepack".equalsIgnoreCase(selectedCategory);
        if (categoryShaderBtn != null) this.categoryShaderBtn.field_22763 = !"shader".equalsIgnoreCase(selectedCategory);
        
        if (tabBrowseBtn != null) this.tabBrowseBtn.field_22763 = isInstalledTab;
        if (tabInstalledBtn != null) this.tabInstalledBtn.field_22763 = !isInstalledTab;

        // Sort is disabled in the installed tab because the installed listing does not take a
        // sort. The search field stays on in both tabs because it filters installed names too.
        if (sortButton != null) this.sortButton.field_22763 = !isInstalledTab;
        if (searchField != null) this.searchField.field_22763 = true;
    }

    private void changePage(int delta) {
        int newPage = this.currentPage + delta;
        // The page is accepted only if it starts below totalHits. With 45 hits on page 1, moving
        // forward to page 2 passes (40 < 45), but page 3 is rejected (60 is not below 45) and
        // nothing reloads.
        if (newPage >= 0 && newPage * 20 < totalHits) {
            this.currentPage = newPage;
            refreshContent();
        }
    }

    private void refreshContent() {
        // Returns without work until the list exists. Setup creates the list before its own first
        // refresh.
        if (listWidget == null) return;
        listWidget.clear();
        listWidget.resetScroll();
        this.isLoading = true;
        // The id is captured by the callbacks below and compared on the client thread.
        int refresh = ++this.refreshId;
        
        // Query, category and sort are copied into locals here so the background work uses the
        // values as they were when this refresh began.
        String query = searchField != null ? searchField.method_1882().trim() : "";
        String category = this.selectedCategory;
        String sort = this.currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        if (this.isInstalledTab) {
            // The listing runs on the common pool. thenAcceptAsync then hops to the client through
            // execute, because the list and buttons are changed only on the client thread.
            CompletableFuture.supplyAsync(() -> ModrinthCatalogClient.getInstalled(category, gameDir))
                .thenAcceptAsync(items -> {
                    if (this.field_22787 != null) this.field_22787.execute(() -> {
                        // Example: typing two letters quickly starts refreshes 5 and 6. If the
                        // result of 5 arrives after 6 has begun, it returns here and leaves the
                        // list untouched.
                        if (refresh != this.refreshId) return;
                        // Clearing again right before filling ensures the list holds only this
                        // refresh's entries.
                        listWidget.clear();
                        listWidget.resetScroll();
                        for (ModrinthCatalogClient.LocalItem item : items) {
                            // The filter is a case-insensitive substring match on the file name. A
                            // blank query keeps every item.
                            if (!query.isBlank() && !item.filename().toLowerCase().contains(query.toLowerCase())) continue;
                            listWidget.addLocalEntry(item);
                        }
                        this.isLoading = false;
                        // Installed items are not paged, so totalHits becomes the count that
                        // survived the filter.
                        this.totalHits = listWidget.method_25396().size();
                        updatePaginationButtons();
                    });
                });
        } else {
            // Example: page 3 asks for items 60 to 79.
            int offset = this.currentPage * 20;
            CompletableFuture.supplyAsync(() -> {
                        try {
                            return ModrinthCatalogClient.search(query, category, sort, offset, 20);
                        } catch (Exception e) {
                            AeroSyncMod.LOGGER.error("Failed querying Modrinth API: {}", e.getMessage(), e);
                            // On any failure the empty result with zero hits shows the empty
                            // status text and leaves both page buttons disabled.
                            return new ModrinthCatalogClient.SearchResult(List.of(), 0);
                        }
                    })
                    .thenAcceptAsync(result -> {
                        if (this.field_22787 != null) this.field_22787.execute(() -> {
                            if (refresh != this.refreshId) return;
                            listWidget.clear();
                            listWidget.resetScroll();
                            this.totalHits = result.totalHits();
                            for (ModrinthCatalogClient.ProjectItem item : result.items()) {
                                listWidget.addProjectEntry(item);
                            }
                            this.isLoading = false;
                            updatePaginationButtons();
                        });
                    });
        }
    }

    private void updatePaginationButtons() {
        // Paging is off in the installed tab. Elsewhere, prev needs a page before this one and
        // next needs hits past the end of this page. With 45 hits on page 2, (2 + 1) * 20 = 60 is
        // not below 45, so next is disabled.
        if (this.prevButton != null) this.prevButton.field_22763 = !this.isInstalledTab && this.currentPage > 0;
        if (this.nextButton != null) this.nextButton.field_22763 = !this.isInstalledTab && (this.currentPage + 1) * 20 < totalHits;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The widgets are drawn first, so the title, status and page texts, and then the overlay,
        // land on top of them.
        super.method_25394(context, mouseX, mouseY, delta);
        
        int centerX = this.field_22789 / 2;
        drawCenteredText(context, this.field_22785, centerX, 6, 0xFFFFFF);

        // The loading text wins over the empty text. An empty list is reported only once its
        // refresh has finished.
        if (isLoading) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), centerX, this.field_22790 / 2, 0xFFFF55);
        } else if (listWidget != null && listWidget.method_25396().isEmpty()) {
            drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), centerX, this.field_22790 / 2, 0xAAAAAA);
        }

        if (!isInstalledTab && totalHits > 0) {
            // Pages are shown one-based and rounded up. With 45 hits on index 1, this reads "2 /
            // 3".
            String pageText = (currentPage + 1) + " / " + (int) Math.ceil(totalHits / 20.0);
            int bottomY = this.field_22790 - 24;
            drawCenteredText(context, class_2561.method_43470(pageText), centerX - 85, bottomY + 6, 0xFFDDDDDD);
        }

        if (this.showWarningModal) {
            // The translucent full-screen fill dims everything drawn so far. Then a solid box with
            // four one-pixel border strips is drawn at its centre.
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

            // The modal button is drawn again on top of the overlay
            if (this.modalUnderstandBtn != null) {
                // The position is reset every frame so the button tracks the box if the screen
                // size changes after setup.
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
        // Fills the whole screen with a translucent dark colour instead of calling the inherited
        // background.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        // The text starts half its width left of centerX. For example, 80 pixels wide at centre
        // 200 starts at x 160.
        int textWidth = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    // Looks up a drawTexture overload by reflection so that it works across game versions
    private static void drawTextureCompat(class_332 context, class_2960 iconId, int x, int y, int width, int height) {
        try {
            // The first public method named method_25290 with a matching shape wins. The
            // 9-parameter form takes the id first, and the 10-parameter form takes
            // class_10799.field_56883 before the id. Both forms get the full icon size as the
            // region and the texture size.
            for (Method m : class_332.class.getMethods()) {
                if ("method_25290".equals(m.getName())) {
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length == 9 && params[0] == class_2960.class) {
                        m.invoke(context, iconId, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    } else if (params.length == 10 && params[1] == class_2960.class) {
                        m.invoke(context, class_10799.field_56883, iconId, x, y, 0.0f, 0.0f, width, height, width, height);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Common base so one list can hold both catalog results and installed items.
     */
    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {}

    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        private boolean downloading = false;

        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.download"), b -> triggerDownload())
                    .method_46434(0, 0, 75, 18).method_46431();
            
            // Installed status is checked once, when the entry is built. Each refresh rebuilds the
            // entries, so it is updated then.
            Path gameDir = FabricLoader.getInstance().getGameDir();
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        private void triggerDownload() {
            // The flag and the disabled button both stop a second download from starting while one
            // runs.
            if (downloading) return;
            downloading = true;
            downloadBtn.field_22763 = false;
            downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            // Any exception from downloadProject becomes false, so it is handled as a normal
            // failed download.
            CompletableFuture.supplyAsync(() -> {
                        try {
                            return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                        } catch (Exception e) {
                            return false;
                        }
                    })
                    .thenAcceptAsync(success -> {
                        class_310 client = class_310.method_1551();
                        // Button and toast changes run on the client thread. If there is no client
                        // instance, the result is dropped.
                        if (client != null) client.execute(() -> {
                            downloading = false;
                            if (success) {
                                downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                                
                                // Resource packs and shaders get the two client refresh calls and
                                // the pack_reloaded toast. If those calls throw, the download
                                // still counts as a success and the technical_detail toast is
                                // shown. Every other type, mods included, takes the restart path
                                // instead.
                                if ("resourcepack".equalsIgnoreCase(project.projectType()) || "shader".equalsIgnoreCase(project.projectType())) {
                                    try {
                                        client.method_1520().method_14445();
                                        client.method_1521();
                                        AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", project.title());
                                    } catch (Exception ex) {
                                        AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                                    }
                                } else {
                                    modsDownloadedNeedRestart = true;
                                    if (restartGameBtn != null) restartGameBtn.field_22764 = true;
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", project.title());
                                }
                            } else {
                                // Only on failure is the button re-enabled with its download
                                // label, so the user can try again.
                                downloadBtn.field_22763 = true;
                                downloadBtn.method_25355(class_2561.method_43471("aerosync.button.download"));
                                AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", project.title());
                            }
                        });
                    });
        }

        /**
         * Exposing the button as the only child is what lets it receive clicks inside the row.
         */
        @Override public List<? extends class_364> method_25396() { return List.of(downloadBtn); }
        @Override public List<? extends class_6379> method_37025() { return List.of(downloadBtn); }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Leaves room for the 32-pixel icon drawn at x + 4.
            int textOffset = 40;
            class_2960 iconId = AeroIconManager.getIconTexture(project.id(), project.iconUrl());
            if (iconId != null) {
                drawTextureCompat(context, iconId, x + 4, y + 2, 32, 32);
            }
            class_2561 titleText = class_2561.method_43470(project.title()).method_27694(s -> s.method_10982(true));
            context.method_51439(field_22793, titleText, x + textOffset, y + 2, 0xFFFFFFFF, true);

            // Example: with a row width of 380, the button sits at x + 300. The description may
            // then use max(50, 300 - 40 - 10) = 250 pixels.
            int downloadBtnX = x + listWidget.method_25322() - 80;
            int maxDescWidth = Math.max(50, (downloadBtnX - (x + textOffset)) - 10);
            String desc = project.description();
            if (field_22793.method_1727(desc) > maxDescWidth) {
                // The description is cut to the width left after "..." and the dots are appended,
                // so the whole line stays within maxDescWidth.
                desc = field_22793.method_27523(desc, maxDescWidth - field_22793.method_1727("...")) + "...";
            }
            context.method_51439(field_22793, class_2561.method_43470(desc), x + textOffset, y + 14, 0xFFAAAAAA, false);

            String meta = "by " + project.author() + " | 📥 " + project.downloads();
            context.method_51439(field_22793, class_2561.method_43470(meta), x + textOffset, y + 24, 0xFF777777, false);
            // The button is built at 0, 0 and moved to the row's current position each frame, so
            // it follows scrolling.
            downloadBtn.method_46421(downloadBtnX);
            downloadBtn.method_46419(y + 8);
            downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }
    
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;
            // The label is fixed when the entry is built. After a toggle, refreshContent builds a
            // new entry showing the new state.
            class_2561 toggleText = item.enabled() ? class_2561.method_43471("aerosync.button.disable") : class_2561.method_43471("aerosync.button.enable");
            this.toggleBtn = class_4185.method_46430(toggleText, b -> toggleItem())
                    .method_46434(0, 0, 65, 18).method_46431();
            this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), b -> deleteItem())
                    .method_46434(0, 0, 55, 18).method_46431();
        }

        private void toggleItem() {
            try {
                ModrinthCatalogClient.toggleLocalItem(item);
                // The list is reloaded only after the toggle succeeded. On an IOException it stays
                // as it was and the error toast carries the exception message.
                refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        private void deleteItem() {
            try {
                ModrinthCatalogClient.deleteLocalItem(item);
                // Same handling as toggleItem: refresh on success, error toast and no refresh on
                // IOException.
                refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        @Override public List<? extends class_364> method_25396() { return List.of(toggleBtn, deleteBtn); }
        @Override public List<? extends class_6379> method_37025() { return List.of(toggleBtn, deleteBtn); }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            int color = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            context.method_51439(field_22793, class_2561.method_43470(item.filename()), x + 4, y + 4, color, true);
            String status = item.enabled() ? "[Активен]" : "[Отключён]";
            context.method_51439(field_22793, class_2561.method_43470(status), x + 4, y + 18, 0xFF888888, false);

            // Both buttons are anchored to the row's right edge. Toggle covers -128 to -63 and
            // delete covers -58 to -3, leaving a 5-pixel gap between them.
            toggleBtn.method_46421(x + listWidget.method_25322() - 128);
            toggleBtn.method_46419(y + 8);
            toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

            deleteBtn.method_46421(x + listWidget.method_25322() - 58);
            deleteBtn.method_46419(y + 8);
            deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    private class CatalogListWidget extends class_4265<CatalogEntry> {
        public CatalogListWidget(class_310 client, int width, int height, int y, int entryHeight) {
            super(client, width, height, y, entryHeight);
        }

        public void clear() {
            // Removes every entry. Their buttons go with them, since each button is owned by its
            // entry.
            this.method_25339(); 
        }

        // The scroll setter differs between game versions, so it is found by reflection
        public void resetScroll() {
            try {
                // Takes the first public method with one of these names and a single double
                // parameter, and sets it to 0. If none is found, or the call throws, the scroll
                // position is left as it was.
                for (Method m : this.getClass().getMethods()) {
                    if (("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName()) || "setScroll".equals(m.getName())) 
                            && m.getParameterCount() == 1 && m.getParameterTypes()[0] == double.class) {
                        m.invoke(this, 0.0);
                        return;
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
            // Rows are at most 380 pixels wide and always 20 narrower than the list. A 300-wide
            // list gives 280.
            return Math.min(380, this.field_22758 - 20);
        }

        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }
    }
}
