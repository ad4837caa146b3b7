/*
 * Shows a catalog of Modrinth projects of one type (mod, resource pack or shader) with search,
 * sort and paging at 20 per page, or, on a second tab, the matching files already in the game
 * directory, which can be enabled, disabled or deleted. Changing the category, tab, sort, page or
 * search text sets the page and calls refreshContent. That method clears the list, runs the lookup
 * through ModrinthCatalogClient on a background task, and hands the result back to the client
 * thread, where only the newest refresh may fill the list. Rows are ProjectEntry or LocalEntry
 * objects whose buttons are moved onto their row on every draw. A warning panel covers the screen
 * and takes all input until it is accepted once through AeroCatalogConfig. Downloaded mods set a
 * static flag that keeps a restart button visible on later openings, while downloaded packs and
 * shaders trigger a reload instead.
 */
package v05.aerosync.gui;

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
 * Client-side menu to search, browse and install mods, resource packs and shaders from Modrinth.
 */
public class AeroContentCatalogScreen extends class_437 {

    /**
     * Screen handed back to the client by the Back button.
     */
    private final class_437 parent;

    /**
     * Passed unchanged as the category to getInstalled and search; the three category buttons set
     * it to "mod", "resourcepack" or "shader".
     */
    private String selectedCategory = "mod";
    private boolean isInstalledTab = false;
    /**
     * One of the four values cycleSort rotates through; it is also the suffix of the
     * "aerosync.sort." label key.
     */
    private String currentSort = "downloads";
    /**
     * Zero-based page index; the browse query skips currentPage * 20 results, so page 2 starts at
     * offset 40.
     */
    private int currentPage = 0;
    /**
     * On the browse tab this is the server's total match count; on the installed tab it is the
     * number of rows left after the name filter.
     */
    private int totalHits = 0;
    /**
     * True from the start of a refresh until its result is applied; while set, the render method
     * draws the loading text instead of the empty notice.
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
     * Static so that it outlives this screen instance: once a mod download succeeds, every later
     * opening shows the restart button.
     */
    private static boolean modsDownloadedNeedRestart = false;

    // Warning Modal state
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

        // Check Warning state
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();

        // The panel is built only while acceptance has not been stored, so after the first
        // acceptance later openings skip it entirely.
        if (this.showWarningModal) {
            int centerY = this.field_22790 / 2;
            int modalY = centerY - 65;
            // The button sits 96 pixels below the panel top, where the panel top is the screen
            // centre minus 65, which is half of the 130-pixel panel height drawn in the render
            // method. With a height of 240 that gives a panel top of 55 and a button at y 151.
            this.modalUnderstandBtn = class_4185.method_46430(
                    class_2561.method_43471("aerosync.button.understand"),
                    button -> {
                        this.showWarningModal = false;
                        AeroCatalogConfig.setWarningAccepted(true);
                        // The button is taken off the screen after acceptance; the modal input
                        // override already stops routing to it once the flag is cleared.
                        if (modalUnderstandBtn != null) {
                            method_37066(modalUnderstandBtn); // Removes the button from the screen
                        }
                    }
            ).method_46434(centerX - 50, modalY + 96, 100, 20).method_46431();
            this.modalUnderstandBtn.field_22764 = true;
            this.method_37063(this.modalUnderstandBtn);
        }

        // 1. Content Categories (Mods, ResourcePacks, Shaders)
        this.categoryModBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.mods"),
                button -> selectCategory("mod")
        ).method_46434(centerX - 155, topY, 100, 18).method_46431();

        // Category buttons are 100 wide, placed at centre offsets -155, -50 and +55, so each pair
        // has a 5-pixel gap.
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

        // 2. Tab Toggles (Browse Modrinth / Installed Files)
        int modeY = topY + 22;
        // Tab buttons are 110 wide at centre offsets -155 and -40, which leaves room for the
        // search box at +75 and the sort button at +173.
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

        // 3. Search & Sort box
        this.searchField = new class_342(this.field_22793, centerX + 75, modeY, 95, 18, class_2561.method_43471("aerosync.button.search"));
        // The search text is limited to 128 characters.
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        this.searchField.method_1863(text -> {
            // A new query starts again from the first page, just as a new category, tab or sort
            // does, so the offset never points past the new result set.
            this.currentPage = 0;
            this.refreshContent();
        });
        this.method_37063(this.searchField);

        this.sortButton = class_4185.method_46430(
                getSortButtonText(),
                button -> cycleSort()
        ).method_46434(centerX + 173, modeY, 80, 18).method_46431();
        this.method_37063(this.sortButton);

        // 4. Scrolling catalog entries list widget
        int listTop = modeY + 24;
        int listBottom = this.field_22790 - 32;
        int listHeight = listBottom - listTop;
        // The list spans from 24 pixels under the tab row to 32 pixels above the bottom, with rows
        // 36 high. With a height of 240 it starts at 68 and is 140 tall, so about three full rows
        // are visible.
        this.listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listTop, 36);
        this.method_37063(this.listWidget);

        // 5. Pager Navigation Buttons (at the bottom) & Restart control
        int bottomY = this.field_22790 - 24;
        this.prevButton = class_4185.method_46430(
                class_2561.method_43470("<"),
                button -> changePage(-1)
        ).method_46434(centerX - 150, bottomY, 24, 20).method_46431();

        this.nextButton = class_4185.method_46430(
                class_2561.method_43470(">"),
                button -> changePage(1)
        ).method_46434(centerX - 44, bottomY, 24, 20).method_46431();

        this.method_37063(this.prevButton);
        this.method_37063(this.nextButton);

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("aerosync.button.back"),
                button -> {
                    // Returns to the screen that opened this catalog rather than closing to the
                    // game.
                    if (this.field_22787 != null) this.field_22787.method_1507(this.parent);
                }
        ).method_46434(centerX + 50, bottomY, 100, 20).method_46431());

        this.restartGameBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.button.restart_game"),
                button -> AeroGameRestarter.restartGame()
        ).method_46434(centerX + 155, bottomY, 135, 20).method_46431();
        // The restart button only appears once a mod download has succeeded in this game session.
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(this.restartGameBtn);

        // The button flags and the list are derived from the fields, so running this setup again
        // on the same instance reapplies the kept category, tab, sort and page.
        this.updateCategoryAndTabButtons();
        this.refreshContent();
    }

    private void selectCategory(String category) {
        this.selectedCategory = category;
        // Picking a category always goes back to the browse tab, even when the installed tab was
        // open.
        this.isInstalledTab = false;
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
        // The rotation is downloads, relevance, updated, newest and back to downloads; any other
        // stored value restarts at downloads.
        this.currentSort = switch (this.currentSort) {
            case "downloads" -> "relevance";
            case "relevance" -> "updated";
            case "updated" -> "newest";
            case "newest" -> "downloads";
            default -> "downloads";
        };
        // The label is rebuilt because it embeds the current sort's translated name.
        this.sortButton.method_25355(getSortButtonText());
        this.currentPage = 0;
        this.refreshContent();
    }

    private class_2561 getSortButtonText() {
        String key = "aerosync.sort." + currentSort;
        // The sort name is resolved to a plain string first and then passed as the argument of the
        // "aerosync.button.sort" format key.
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(key).getString());
    }

    private void updateCategoryAndTabButtons() {
        // In each button group, the button that matches the current state gets field_22763 false
        // and the others get true; the category compare ignores case.
        if (this.categoryModBtn != null) this.categoryModBtn.field_22763 = !"mod".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryPackBtn != null) this.categoryPackBtn.field_22763 = !"resourcepack".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryShaderBtn != null) this.categoryShaderBtn.field_22763 = !"shader".equalsIgnoreCase(this.selectedCategory);

        if (this.tabBrowseBtn != null) this.tabBrowseBtn.field_22763 = this.isInstalledTab;
        if (this.tabInstalledBtn != null) this.tabInstalledBtn.field_22763 = !this.isInstalledTab;

        // The sort button is switched off on the installed tab because getInstalled takes no sort
        // order.
        if (this.sortButton != null) this.sortButton.field_22763 = !this.isInstalledTab;
        if (this.searchField != null) this.searchField.field_22763 = true;
    }

    private void changePage(int delta) {
        int newPage = this.currentPage + delta;
        // Moves are refused below page 0 or when the new page would start at or past totalHits.
        // With 45 hits, pages 0 to 2 are allowed, since 2 * 20 = 40 < 45, but page 3 is not, since
        // 60 >= 45.
        if (newPage >= 0 && newPage * 20 < this.totalHits) {
            this.currentPage = newPage;
            this.refreshContent();
        }
    }

    /**
     * Every query runs off the render thread, and its result is applied through the client's
     * execute(), so list mutation stays on the client thread. A result is dropped if a newer
     * refresh has begun since, so when the category or page is switched quickly, a slower
     * earlier reply cannot overwrite a newer one.
     */
    private void refreshContent() {
        // Calls made before setup has created the list do nothing.
        if (this.listWidget == null) return;
        // The list is emptied and the loading flag set at once, so stale rows are not shown while
        // the new request is pending.
        this.listWidget.clear();
        this.listWidget.resetScroll();
        this.isLoading = true;
        // Each refresh takes a new number; the callbacks below compare it with refreshId and drop
        // their result if a newer refresh has started.
        int refresh = ++this.refreshId;

        // The query, category and sort are copied now, so later edits cannot change what the
        // pending request asks for or how it is filtered.
        String query = this.searchField != null ? this.searchField.method_1882().trim() : "";
        String category = this.selectedCategory;
        String sort = this.currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        if (this.isInstalledTab) {
            // Query local files
            CompletableFuture.supplyAsync(
                    () -> ModrinthCatalogClient.getInstalled(category, gameDir)
            ).thenAcceptAsync(items -> {
                // When the client field is null, the result is never applied.
                if (this.field_22787 != null) {
                    this.field_22787.execute(() -> {
                        // Clearing again here removes any rows a stale callback may have added
                        // before this one ran.
                        if (refresh != this.refreshId) return;
                        this.listWidget.clear();
                        this.listWidget.resetScroll();
                        for (ModrinthCatalogClient.LocalItem localItem : items) {
                            // A blank query keeps every file; otherwise a file is kept only if its
                            // name contains the query, ignoring case, so "sod" matches
                            // "Sodium.jar".
                            if (!query.isBlank()) {
                                if (!localItem.filename().toLowerCase().contains(query.toLowerCase())) continue;
                            }
                            this.listWidget.addLocalEntry(localItem);
                        }
                        this.isLoading = false;
                        // The count comes from the list after filtering, which makes totalHits
                        // reflect only the visible matches.
                        this.totalHits = this.listWidget.method_25396().size();
                        this.updatePaginationButtons();
                    });
                }
            });
        } else {
            // Query Modrinth
            int offset = this.currentPage * 20;
            // Every browse request asks for at most 20 results, the same page size used by the
            // pager checks and the page label.
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.search(query, category, sort, offset, 20);
                } catch (Exception e) {
                    // A failed request is logged and turned into zero results, so the screen shows
                    // the empty notice instead of staying in the loading state.
                    AeroSyncMod.LOGGER.error("Failed querying Modrinth API: {}", e.getMessage(), e);
                    return new ModrinthCatalogClient.SearchResult(List.of(), 0);
                }
            }).thenAcceptAsync(result -> {
                if (this.field_22787 != null) {
                    this.field_22787.execute(() -> {
                        if (refresh != this.refreshId) return;
                        this.listWidget.clear();
                        this.listWidget.resetScroll();
                        // The server's total replaces the previous count before the pager buttons
                        // are updated from it.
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
        // Both pager buttons are disabled on the installed tab, since that tab shows every
        // matching file on one list.
        if (this.prevButton != null) this.prevButton.field_22763 = !this.isInstalledTab && this.currentPage > 0;
        // Next is enabled only if another page exists. With 45 hits, page 1 gives (1 + 1) * 20 =
        // 40 < 45, so it is enabled, while page 2 gives 60, so it is not.
        if (this.nextButton != null) this.nextButton.field_22763 = !this.isInstalledTab && (this.currentPage + 1) * 20 < this.totalHits;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The inherited drawing comes first so the title, status text and modal are painted on top
        // of the widgets.
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;

        // Title
        this.drawCenteredText(context, this.field_22785, centerX, 6, 0xFFFFFF);

        // Loading or Empty indicator
        if (this.isLoading) {
            // Loading takes priority over the empty notice; the empty notice is shown only when a
            // finished refresh produced no rows.
            this.drawCenteredText(context, class_2561.method_43471("aerosync.status.loading"), centerX, this.field_22790 / 2, 0xFFFF55);
        } else if (this.listWidget != null && this.listWidget.method_25396().isEmpty()) {
            this.drawCenteredText(context, class_2561.method_43471("aerosync.status.empty"), centerX, this.field_22790 / 2, 0xAAAAAA);
        }

        // Page text
        if (!this.isInstalledTab && this.totalHits > 0) {
            // The page count is rounded up, so 45 hits gives "1 / 3". The label is hidden when
            // there are no hits or when the installed tab is open.
            String pageText = (this.currentPage + 1) + " / " + (int) Math.ceil(this.totalHits / 20.0);
            int bottomY = this.field_22790 - 24;
            this.drawCenteredText(context, class_2561.method_43470(pageText), centerX - 85, bottomY + 6, 0xFFDDDDDD);
        }

        // Render Modal Warning Panel if not yet accepted
        if (this.showWarningModal) {
            // A mostly opaque full-screen fill dims the list and buttons behind the warning.
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);

            int centerY = this.field_22790 / 2;
            int modalWidth = 370;
            int modalHeight = 130;
            int modalX = centerX - modalWidth / 2;
            int modalY = centerY - modalHeight / 2;

            // The panel is filled first, and then four 1-pixel strips draw its top, bottom, left
            // and right border.
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF1E1E1E);
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + 1, 0xFF5555FF);
            context.method_25294(modalX, modalY + modalHeight - 1, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX, modalY, modalX + 1, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX + modalWidth - 1, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);

            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_title").method_27694(s -> s.method_10982(true)), centerX, modalY + 12, 0xFFFFFF55);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), centerX, modalY + 32, 0xFFDDDDDD);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), centerX, modalY + 48, 0xFFDDDDDD);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), centerX, modalY + 64, 0xFFAAAAAA);

            // The accept button is drawn again after the overlay so it shows above the dimming. It
            // is also repositioned each frame so it stays centred if the screen size changes.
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

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Translucent dark backdrop
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        // Text is centred by its measured pixel width, and the half width is rounded down by
        // integer division.
        int textWidth = this.field_22793.method_27525(text);
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    // Looks up a drawTexture overload by reflection so it works across game versions
    private static void drawTextureCompat(class_332 context, class_2960 iconId, int x, int y, int width, int height) {
        // Any failure in finding or calling the method is swallowed, so an icon that cannot be
        // drawn is just left out of its row.
        try {
            // The first public method named method_25290 with a matching parameter form is used;
            // the loop returns right after a successful call.
            for (Method m : class_332.class.getMethods()) {
                if ("method_25290".equals(m.getName())) {
                    Class<?>[] params = m.getParameterTypes();
                    // The 9-parameter form takes the texture id first. The 10-parameter form takes
                    // it second, after a static value from class_10799. Both receive u and v of 0
                    // and equal region and texture sizes, so the whole texture is drawn once.
                    if (params.length == 9 && params[0] == class_2960.class) {
                        m.invoke(context, iconId, x, y, 0f, 0f, width, height, width, height);
                        return;
                    } else if (params.length == 10 && params[1] == class_2960.class) {
                        m.invoke(context, class_10799.field_56883, iconId, x, y, 0f, 0f, width, height, width, height);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Scrolling list that holds either ProjectEntry or LocalEntry rows; refreshContent empties it,
     * resets its scroll and adds rows through it.
     */
    private class CatalogListWidget extends class_4265<CatalogEntry> {
        public CatalogListWidget(class_310 client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        public void clear() {
            this.method_25339();
        }

        public void resetScroll() {
            // Looks up by reflection a one-argument double setter named setScrollAmount,
            // setScrollY or setScroll and calls it with 0. If none exists or the call fails, the
            // scroll position is left unchanged.
            try {
                for (Method m : this.getClass().getMethods()) {
                    if (("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName()) || "setScroll".equals(m.getName())) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == double.class) {
                        m.invoke(this, 0.0);
                        return;
                    }
                }
            } catch (Throwable ignored) {}
        }

        public void addProjectEntry(ModrinthCatalogClient.ProjectItem projectItem) {
            this.method_25321(new ProjectEntry(projectItem));
        }

        public void addLocalEntry(ModrinthCatalogClient.LocalItem localItem) {
            this.method_25321(new LocalEntry(localItem));
        }

        @Override
        public int method_25322() {
            // Row width is capped at 380 and kept 20 pixels under the list width. A list 854 wide
            // gives 380 and a list 300 wide gives 280. Both entry types place their buttons from
            // this value.
            return Math.min(380, this.field_22758 - 20);
        }

        @Override
        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }
    }

    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
    }

    /**
     * One search result row, showing an icon, title, shortened description, author and download
     * count, with a download button that runs the install in the background.
     */
    private class ProjectEntry extends CatalogEntry {
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        /**
         * Set while a download is running so that repeated clicks on the button do not start a
         * second one.
         */
        private boolean downloading = false;

        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            this.downloadBtn = class_4185.method_46430(
                    class_2561.method_43471("aerosync.button.download"),
                    button -> triggerDownload()
            ).method_46434(0, 0, 75, 18).method_46431();

            // Check if file project is already installed to confirm state
            Path gameDir = FabricLoader.getInstance().getGameDir();
            // The installed check runs once, when the row is built. A project found on disk gets
            // the installed label and a disabled button from the start.
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        private void triggerDownload() {
            // The button is disabled and relabelled before the task starts, so the row shows
            // progress at once.
            if (downloading) return;
            this.downloading = true;
            this.downloadBtn.field_22763 = false;
            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            CompletableFuture.supplyAsync(() -> {
                try {
                    // Any exception thrown by the download counts as a failure, the same as a
                    // false return value.
                    return ModrinthCatalogClient.downloadProject(project.id(), project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                // The client instance is fetched globally rather than through the screen, and the
                // result is applied on its thread because widgets and resources are changed there.
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        this.downloading = false;
                        // After a success the button keeps its disabled state from
                        // triggerDownload, so an installed project cannot be downloaded again from
                        // this row.
                        if (success) {
                            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));

                            // Resource packs and shaders are applied by a reload without
                            // restarting. If the reload throws, the success toast is shown with
                            // the technical-detail line instead.
                            if ("resourcepack".equalsIgnoreCase(project.projectType()) || "shader".equalsIgnoreCase(project.projectType())) {
                                try {
                                    client.method_1520().method_14445();
                                    client.method_1521(); // Reload resources so the new pack is available
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", project.title());
                                } catch (Exception ignored) {
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", project.title());
                                }
                            } else {
                                // Mods need a restart, so the shared flag is set and the current
                                // screen's restart button is shown.
                                modsDownloadedNeedRestart = true;
                                if (restartGameBtn != null) restartGameBtn.field_22764 = true;
                                AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", project.title());
                            }
                        } else {
                            // After a failure the button is restored to its download state so the
                            // user can try again.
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
            // The download button is the only child, so clicks and keys sent to this row reach it.
            return List.of(this.downloadBtn);
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // The 40-pixel text offset leaves room for the 32-pixel icon drawn 4 pixels in from
            // the row edge.
            int textOffset = 40;

            // 1. Draw icon texture if registered in AeroIconManager
            class_2960 iconId = AeroIconManager.getIconTexture(project.id(), project.iconUrl());
            // A null icon id means no texture is ready for this project yet, so the row is drawn
            // without an icon.
            if (iconId != null) {
                drawTextureCompat(context, iconId, x + 4, y + 2, 32, 32);
            }

            // 2. Draw title (Bold)
            class_2561 titleText = class_2561.method_43470(project.title()).method_27694(s -> s.method_10982(true));
            context.method_51439(AeroContentCatalogScreen.this.field_22793, titleText, x + textOffset, y + 2, 0xFFFFFFFF, true);

            // 3. Draw description, cropped with an ellipsis to fit before the button
            int downloadBtnX = x + AeroContentCatalogScreen.this.listWidget.method_25322() - 80;
            // The description may use the space between the text offset and 10 pixels before the
            // button, but never less than 50 pixels. A 380-pixel row gives 380 - 80 - 40 - 10 =
            // 250.
            int maxDescWidth = Math.max(50, (downloadBtnX - (x + textOffset)) - 10);
            String desc = project.description();
            // Over-long text is trimmed to the width left after the ellipsis, so the ellipsis
            // still fits inside the limit.
            if (AeroContentCatalogScreen.this.field_22793.method_1727(desc) > maxDescWidth) {
                int ellipsisWidth = AeroContentCatalogScreen.this.field_22793.method_1727("...");
                desc = AeroContentCatalogScreen.this.field_22793.method_27523(desc, maxDescWidth - ellipsisWidth) + "...";
            }
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(desc), x + textOffset, y + 14, 0xFFAAAAAA, false);

            // 4. Draw downloads & Author stats
            String meta = "by " + project.author() + " | 📥 " + project.downloads();
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(meta), x + textOffset, y + 24, 0xFF777777, false);

            // 5. Render download button
            this.downloadBtn.method_46421(downloadBtnX);
            this.downloadBtn.method_46419(y + 8);
            this.downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    /**
     * One local file row with its name coloured by enabled state and toggle and delete buttons.
     * Both actions change the file at once and then rebuild the whole list.
     */
    private class LocalEntry extends CatalogEntry {
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;

            // The label is fixed when the row is built, which is why each action rebuilds the list
            // instead of updating this row.
            class_2561 toggleText = item.enabled() ? class_2561.method_43471("aerosync.button.disable") : class_2561.method_43471("aerosync.button.enable");
            this.toggleBtn = class_4185.method_46430(toggleText, button -> toggleItem())
                    .method_46434(0, 0, 65, 18).method_46431();

            this.deleteBtn = class_4185.method_46430(class_2561.method_43471("aerosync.button.delete"), button -> deleteItem())
                    .method_46434(0, 0, 55, 18).method_46431();
        }

        private void toggleItem() {
            try {
                // The toggle runs on the client thread. The refresh then reads the directory again
                // so the row shows the file's new state.
                ModrinthCatalogClient.toggleLocalItem(item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
                // An IOException leaves the list unchanged and reports the message in an error
                // toast.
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
            // Both buttons are children so that input sent to the row reaches either of them.
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(this.toggleBtn, this.deleteBtn);
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Draw name
            int color = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            // The file name is drawn green when enabled and red when disabled.
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(item.filename()), x + 4, y + 4, color, true);

            // Draw enabled status subtext
            String status = item.enabled() ? "[Активен]" : "[Отключён]";
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(status), x + 4, y + 18, 0xFF888888, false);

            // Draw buttons
            this.toggleBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 128);
            this.toggleBtn.method_46419(y + 8);
            this.toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

            this.deleteBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 58);
            this.deleteBtn.method_46419(y + 8);
            this.deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }
}
