/*
 * Builds a screen for browsing and installing Modrinth projects of one category (mods, resource
 * packs or shaders), and for listing, enabling, disabling and deleting the matching local files.
 * Category, tab, sort, search and page changes each reset or set the page and call refreshContent.
 * refreshContent fetches in the background, then rebuilds the list on the client thread, and the
 * refreshId counter drops stale results. Each list row owns its buttons, positions them while
 * drawing itself, and calls back into the outer screen to refresh it or to show the restart
 * button. Until the warning is accepted in AeroCatalogConfig, a modal panel covers the screen and
 * takes all input.
 */
package v04.aerosync.gui;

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
 * Aero Content Catalog Screen.
 * Browsing the Modrinth marketplace or manage local files (mods, resourcepacks, shaders)
 * inside an interactive scrolling list widget.
 */
public class AeroContentCatalogScreen extends class_437 {
    /**
     * Screen that the back button returns to through field_22787.method_1507.
     */
    private final class_437 parent;
    
    // Category and State
    private String selectedCategory = "mod"; // Options: mod, resourcepack, shader
    /**
     * When true, the list shows local files; when false, it shows Modrinth search results.
     */
    private boolean isInstalledTab = false;
    /**
     * Holds one of "downloads", "relevance", "updated" or "newest". It is sent to the search call
     * and also forms the sort label's translation key.
     */
    private String currentSort = "downloads";
    /**
     * Zero-based page index, with 20 results per page.
     */
    private int currentPage = 0;
    /**
     * On the browse tab this is the total reported by the search. On the installed tab it is the
     * number of rows that passed the filter.
     */
    private int totalHits = 0;
    /**
     * Set at the start of each refresh and cleared only when that refresh's results are applied.
     * While it is set, the render method shows the loading message instead of the empty-state
     * message.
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
     * Created in method_25426. refreshContent does nothing while it is still null.
     */
    private CatalogListWidget listWidget;

    // Set once a mod was downloaded; keeps the restart button visible
    private static boolean modsDownloadedNeedRestart = false;

    // Modal warning state
    private boolean showWarningModal = false;
    /**
     * Exists only when the warning had not yet been accepted when method_25426 ran.
     */
    private class_4185 modalUnderstandBtn;
    /**
     * Its field_22764 flag follows the static modsDownloadedNeedRestart and can also be set
     * directly by a finished mod download.
     */
    private class_4185 restartGameBtn;

    /**
     * The parent screen is kept unchanged and is only used by the back button.
     */
    public AeroContentCatalogScreen(class_437 parent) {
        super(class_2561.method_43471("aerosync.title.modrinth_catalog"));
        this.parent = parent;
    }

    /**
     * Lays out the whole screen in a fixed order: modal button, category row at y=22,
     * tab/search/sort row at y=44, list from y=68 to 32 pixels above the bottom, then the footer.
     * It ends by syncing button flags and starting the first load. Widgets are placed relative to
     * centerX, so the rows are built for a screen wide enough to fit about ±290 pixels around the
     * centre.
     */
    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int topY = 22;

        // Show warning modal if not accepted yet
        this.showWarningModal = !AeroCatalogConfig.isWarningAccepted();

        // The button is added only while the warning is pending. Clicking it clears the modal
        // state, stores the acceptance, and removes the button itself, so the modal never comes
        // back on this screen.
        if (this.showWarningModal) {
            int centerY = this.field_22790 / 2;
            int modalY = centerY - 65;
            // Its y, modalY + 96, is the same offset that the render method recomputes from a
            // 130-pixel-high panel (centerY - 65). That keeps the initial position and the
            // per-frame position in agreement.
            this.modalUnderstandBtn = class_4185.method_46430(
                    class_2561.method_43471("aerosync.button.understand"),
                    b -> {
                        this.showWarningModal = false;
                        AeroCatalogConfig.setWarningAccepted(true);
                        if (this.modalUnderstandBtn != null) {
                            this.method_37066(this.modalUnderstandBtn);
                        }
                    }
            ).method_46434(centerX - 50, modalY + 96, 100, 20).method_46431();
            // The button is added after the flag is set, so it is live as soon as the screen
            // opens.
            this.modalUnderstandBtn.field_22764 = true;
            this.method_37063(this.modalUnderstandBtn);
        }

        // 1. Top Tabs (Mods vs ResourcePacks vs Shaders)
        this.categoryModBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.mods"),
                button -> this.selectCategory("mod")
        ).method_46434(centerX - 155, topY, 100, 18).method_46431();

        // The three category buttons are 100 pixels wide and start at -155, -50 and +55 from the
        // centre, which leaves 5-pixel gaps between them.
        this.categoryPackBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.resourcepacks"),
                button -> this.selectCategory("resourcepack")
        ).method_46434(centerX - 50, topY, 100, 18).method_46431();

        this.categoryShaderBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.shaders"),
                button -> this.selectCategory("shader")
        ).method_46434(centerX + 55, topY, 100, 18).method_46431();

        this.method_37063(this.categoryModBtn);
        this.method_37063(this.categoryPackBtn);
        this.method_37063(this.categoryShaderBtn);

        // 2. Secondary Tabs & Filters (Browser View vs Installed Files, Search Box, Sort)
        int modeY = topY + 22;
        this.tabBrowseBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.browse"),
                button -> this.selectTab(false)
        ).method_46434(centerX - 155, modeY, 110, 18).method_46431();

        this.tabInstalledBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.tab.installed"),
                button -> this.selectTab(true)
        ).method_46434(centerX - 40, modeY, 110, 18).method_46431();

        this.method_37063(this.tabBrowseBtn);
        this.method_37063(this.tabInstalledBtn);

        // Search box
        this.searchField = new class_342(
                this.field_22793,
                centerX + 75,
                modeY,
                95,
                18,
                class_2561.method_43471("aerosync.button.search")
        );
        // Limits the search field to 128 characters.
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43470("Поиск..."));
        // A new query starts again from the first page, like a new category, tab or sort.
        this.searchField.method_1863(text -> {
            // Every text change, including each keystroke, starts a new refresh. Older, slower
            // requests are then dropped by the refreshId check.
            this.currentPage = 0;
            this.refreshContent();
        });
        this.method_37063(this.searchField);

        // Sort selector button
        this.sortButton = class_4185.method_46430(
                this.getSortButtonText(),
                button -> cycleSort()
        ).method_46434(centerX + 173, modeY, 80, 18).method_46431();
        // The label shows the current sort and is rebuilt by cycleSort whenever the sort changes.
        this.method_37063(this.sortButton);

        // 3. Scrolling List Widget
        int listTop = modeY + 24;
        int listBottom = this.field_22790 - 32;
        // For example, on a screen 240 pixels high the list runs from y=68 to y=208, so listHeight
        // is 140.
        int listHeight = listBottom - listTop;
        // Rows are 36 pixels tall, which fits the 32-pixel project icon drawn at y + 2.
        this.listWidget = new CatalogListWidget(this.field_22787, this.field_22789, listHeight, listTop, 36);
        this.method_37063(this.listWidget);

        // 4. Bottom Footer (Pagination '<', '>', Back button)
        int bottomY = this.field_22790 - 24;
        
        // Both page buttons start enabled, and updatePaginationButtons corrects them once results
        // arrive.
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

        // If field_22787 is null, the back button does nothing.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("aerosync.button.back"),
                button -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(this.parent);
                    }
                }
        ).method_46434(centerX + 50, bottomY, 100, 20).method_46431());

        this.restartGameBtn = class_4185.method_46430(
                class_2561.method_43471("aerosync.button.restart_game"),
                button -> AeroGameRestarter.restartGame()
        ).method_46434(centerX + 155, bottomY, 135, 20).method_46431();
        // Because the flag is static, a mod downloaded on an earlier instance of this screen still
        // shows the restart button on a newly opened one.
        this.restartGameBtn.field_22764 = modsDownloadedNeedRestart;
        this.method_37063(this.restartGameBtn);

        // Update visual priorities & trigger initial refresh
        this.updateCategoryAndTabButtons();
        // The first load happens here. Every later load goes through refreshContent after a
        // category, tab, sort, search or page change.
        this.refreshContent();
    }

    /**
     * A new category always drops back to the browse tab on page 0, even if the installed tab was
     * open.
     */
    private void selectCategory(String category) {
        this.selectedCategory = category;
        this.isInstalledTab = false; // Always return to browser when picking a new catalog
        this.currentPage = 0;
        this.updateCategoryAndTabButtons();
        this.refreshContent();
    }

    /**
     * Keeps the current category and only switches between remote results and local files.
     */
    private void selectTab(boolean installed) {
        this.isInstalledTab = installed;
        this.currentPage = 0;
        this.updateCategoryAndTabButtons();
        this.refreshContent();
    }

    /**
     * Cycles downloads → relevance → updated → newest → downloads. Any unrecognised value also
     * falls to downloads. The page resets because offsets under one sort do not carry over to
     * another.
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
     * The sort name is resolved to its translated string first, then passed as the argument to the
     * "aerosync.button.sort" format. For "updated", the inner key is "aerosync.sort.updated".
     */
    private class_2561 getSortButtonText() {
        String key = "aerosync.sort." + this.currentSort;
        return class_2561.method_43469("aerosync.button.sort", class_2561.method_43471(key).getString());
    }

    /**
     * Clears field_22763 on the button for the current category and on the button for the current
     * tab, and sets it on the others. This is the same flag the download button clears while a
     * download runs. The null checks let this run before every widget exists.
     */
    private void updateCategoryAndTabButtons() {
        if (this.categoryModBtn != null) this.categoryModBtn.field_22763 = !"mod".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryPackBtn != null) this.categoryPackBtn.field_22763 = !"resourcepack".equalsIgnoreCase(this.selectedCategory);
        if (this.categoryShaderBtn != null) this.categoryShaderBtn.field_22763 = !"shader".equalsIgnoreCase(this.selectedCategory);

        if (this.tabBrowseBtn != null) this.tabBrowseBtn.field_22763 = this.isInstalledTab;
        if (this.tabInstalledBtn != null) this.tabInstalledBtn.field_22763 = !this.isInstalledTab;

        // Sorting only applies to remote search, so the sort button's flag is cleared on the
        // installed tab. The search field stays set on both tabs because it also filters local
        // files.
        if (this.sortButton != null) this.sortButton.field_22763 = !this.isInstalledTab;
        if (this.searchField != null) this.searchField.field_22763 = true;
    }

    /**
     * Moves by delta pages only if the new page would start inside the known hit count. With
     * totalHits 45, page 2 (offset 40) is allowed but page 3 (offset 60) is not. Moving below page
     * 0 is refused.
     */
    private void changePage(int delta) {
        int newPage = this.currentPage + delta;
        if (newPage < 0) return;
        // Check max pages limit based on totalHits (20 hits/page)
        if (newPage * 20 < this.totalHits) {
            this.currentPage = newPage;
            this.refreshContent();
        }
    }

    private void refreshContent() {
        // Guards calls from the search responder or the buttons before the list exists.
        if (this.listWidget == null) return;
        this.listWidget.clear();
        this.listWidget.resetScroll();
        // The list is emptied and loading is flagged immediately, so the old results vanish before
        // the new ones arrive.
        this.isLoading = true;
        // This refresh's number is captured for the callback. Any refresh started later increments
        // refreshId, so this one's result fails the equality check and is ignored.
        int refresh = ++this.refreshId;

        // The query is trimmed once and captured here. Typing after the refresh starts does not
        // change this load's query; it starts a new refresh instead.
        String query = this.searchField != null ? this.searchField.method_1882().trim() : "";
        // Category and sort are also copied into locals, so the background task uses the values
        // from when it started.
        String category = this.selectedCategory;
        String sort = this.currentSort;
        Path gameDir = FabricLoader.getInstance().getGameDir();

        // The installed tab has no paging: it loads every local item of the category and filters
        // them on the client thread.
        if (this.isInstalledTab) {
            // Load local files in the background
            CompletableFuture.supplyAsync(() -> {
                return ModrinthCatalogClient.getInstalled(category, gameDir);
            }).thenAcceptAsync(items -> {
                // If field_22787 is null when the result arrives, the result is dropped and
                // isLoading stays set.
                if (this.field_22787 != null) {
                    // Results are applied on the client thread, because list entries and widget
                    // state may only be changed there. A result is dropped if a newer refresh has
                    // begun since this one started.
                    this.field_22787.execute(() -> {
                        // The list is cleared again here because other code may have added entries
                        // since refreshContent first cleared it.
                        if (refresh != this.refreshId) return;
                        this.listWidget.clear();
                        this.listWidget.resetScroll();
                        for (ModrinthCatalogClient.LocalItem item : items) {
                            // Apply string filter
                            if (!query.isBlank()) {
                                // Case-insensitive substring match on the filename only. For
                                // example, a query of "Sodium" keeps "sodium-fabric.jar".
                                if (!item.filename().toLowerCase().contains(query.toLowerCase())) {
                                    continue;
                                }
                            }
                            this.listWidget.addLocalEntry(item);
                        }
                        this.isLoading = false;
                        // For local files, the hit count is the number of entries that passed the
                        // filter. Paging is disabled on this tab.
                        this.totalHits = this.listWidget.method_25396().size(); // local hits
                        this.updatePaginationButtons();
                    });
                }
            });
        } else {
            // Asynchronous query for Modrinth search
            int offset = this.currentPage * 20;
            // Requests 20 results starting at currentPage * 20. Page 2 asks for offset 40.
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.search(query, category, sort, offset, 20);
                } catch (Exception e) {
                    // Any failure becomes an empty result with 0 hits. The screen then shows the
                    // empty-state message and both page buttons get their flags cleared.
                    AeroSyncMod.LOGGER.error("Failed querying Modrinth API: {}", e.getMessage(), e);
                    return new ModrinthCatalogClient.SearchResult(List.of(), 0);
                }
            }).thenAcceptAsync(result -> {
                if (this.field_22787 != null) {
                    this.field_22787.execute(() -> {
                        if (refresh != this.refreshId) return;
                        this.listWidget.clear();
                        this.listWidget.resetScroll();
                        // totalHits is replaced before rows are added, so updatePaginationButtons
                        // works from this response's total.
                        this.totalHits = result.totalHits();
                        
                        for (ModrinthCatalogClient.ProjectItem item : result.items()) {
                            this.listWidget.addProjectEntry(item);
                        }
                        
                        this.isLoading = false;
                        this.updatePaginationButtons();
                    });
                }
            });
        }
    }

    private void updatePaginationButtons() {
        // Prev is set only on the browse tab past page 0. Next is set only when the following page
        // would start before totalHits: page 1 with 45 hits gives 40 < 45 (set), and page 2 gives
        // 60 < 45 (cleared).
        if (this.prevButton != null) {
            this.prevButton.field_22763 = !this.isInstalledTab && this.currentPage > 0;
        }
        if (this.nextButton != null) {
            boolean hasMoreHits = (this.currentPage + 1) * 20 < this.totalHits;
            this.nextButton.field_22763 = !this.isInstalledTab && hasMoreHits;
        }
    }

    /**
     * Draws in layers: the widgets and background through super, then the title, the status
     * message, the page counter, and finally the modal, so the modal sits over everything.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // Title
        int centerX = this.field_22789 / 2;
        // 0xFFFFFF has no alpha byte, unlike the 0xFF-prefixed colours used elsewhere in this
        // method.
        this.drawCenteredText(context, this.field_22785, centerX, 6, 0xFFFFFF);

        // Draw loading indicator or empty state messages
        if (this.isLoading) {
            // While a refresh is pending, the loading text takes precedence, so the empty-state
            // message does not flash between clearing the list and filling it.
            class_2561 loading = class_2561.method_43471("aerosync.status.loading");
            this.drawCenteredText(context, loading, centerX, this.field_22790 / 2, 0xFFFF55);
        } else if (this.listWidget != null && this.listWidget.method_25396().isEmpty()) {
            class_2561 empty = class_2561.method_43471("aerosync.status.empty");
            this.drawCenteredText(context, empty, centerX, this.field_22790 / 2, 0xAAAAAA);
        }

        // Page info
        if (!this.isInstalledTab && this.totalHits > 0) {
            // Rounds up. For example, 45 hits gives ceil(2.25) = 3 pages, and the label on the
            // last page reads "3 / 3".
            int maxPages = (int) Math.ceil(this.totalHits / 20.0);
            String pageText = (this.currentPage + 1) + " / " + maxPages;
            int bottomY = this.field_22790 - 24;
            this.drawCenteredText(context, class_2561.method_43470(pageText), centerX - 85, bottomY + 6, 0xFFDDDDDD);
        }

        // The overlay is drawn after the widgets, so they still render beneath it. Input is
        // blocked separately by the method_25396 override.
        if (this.showWarningModal) {
            // Fill darker semi-transparent background
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);

            int centerY = this.field_22790 / 2;
            // The panel is 370 by 130 pixels, centred on the screen.
            int modalWidth = 370;
            int modalHeight = 130;
            int modalX = centerX - modalWidth / 2;
            int modalY = centerY - modalHeight / 2;

            // Draw dialog background and border
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF1E1E1E);
            // The border is four 1-pixel strips along the top, bottom, left and right edges of the
            // panel.
            context.method_25294(modalX, modalY, modalX + modalWidth, modalY + 1, 0xFF5555FF);
            context.method_25294(modalX, modalY + modalHeight - 1, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX, modalY, modalX + 1, modalY + modalHeight, 0xFF5555FF);
            context.method_25294(modalX + modalWidth - 1, modalY, modalX + modalWidth, modalY + modalHeight, 0xFF5555FF);

            // Draw warning Title
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_title").method_27694(s -> s.method_10982(true)), centerX, modalY + 12, 0xFFFFFF55);

            // Draw warning description lines
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line1"), centerX, modalY + 32, 0xFFDDDDDD);
            // Description lines sit 16 pixels apart from modalY + 32, and the third uses a dimmer
            // grey.
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line2"), centerX, modalY + 48, 0xFFDDDDDD);
            this.drawCenteredText(context, class_2561.method_43471("aerosync.modal.warning_line3"), centerX, modalY + 64, 0xFFAAAAAA);

            // Relocate button and render
            if (this.modalUnderstandBtn != null) {
                // The button is repositioned every frame, so it stays on the panel even if the
                // screen size changes after method_25426 placed it.
                this.modalUnderstandBtn.method_46421(centerX - 50);
                this.modalUnderstandBtn.method_46419(modalY + 96);
                this.modalUnderstandBtn.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * Overrides the child list that input handling iterates, so while the warning is shown only
     * the modal button can receive clicks and keys.
     */
    @Override
    public List<? extends class_364> method_25396() {
        // While the warning is shown, only its button takes clicks and keys.
        return this.showWarningModal ? List.of(this.modalUnderstandBtn) : super.method_25396();
    }

    /**
     * Fills the whole screen with one translucent dark colour without calling super.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    private void drawCenteredText(class_332 context, class_2561 text, int centerX, int y, int color) {
        // For example, text 60 pixels wide centred at 200 is drawn from x=170. Integer division
        // rounds an odd width down, so 61 pixels also starts at 170.
        int textWidth = this.field_22793.method_27525(text);
        // The text is centred by subtracting half its measured width.
        context.method_51439(this.field_22793, text, centerX - textWidth / 2, y, color, true);
    }

    /**
     * Compatibility shim for rendering dynamic icons with whichever drawTexture overload is present.
     */
    private static void drawTextureCompat(class_332 context, class_2960 iconId, int x, int y, int width, int height) {
        // The first public method named method_25290 is used if it takes the texture id first with
        // 9 parameters, or second with 10 parameters. Any other overload is skipped, and if none
        // matches, nothing is drawn. Reflection failures are swallowed, so a missing icon never
        // breaks rendering of the row.
        try {
            // getMethods lists public methods including inherited ones, and their order is not
            // specified. If several overloads match, whichever is reached first is used.
            for (Method m : class_332.class.getMethods()) {
                if ("method_25290".equals(m.getName())) {
                    Class<?>[] params = m.getParameterTypes();
                    // (Identifier, int, int, float, float, int, int, int, int) - 9 parameters
                    // (RenderPipeline, Identifier, int, int, float, float, int, int, int, int) - 10 parameters
                    if (params.length == 9 && params[0] == class_2960.class) {
                        // u and v are both 0f, so sampling starts at the image's top-left corner.
                        m.invoke(context, iconId, x, y, 0f, 0f, width, height, width, height);
                        return;
                    } else if (params.length == 10 && params[1] == class_2960.class) {
                        // In the 10-parameter form the leading argument is the textured-GUI render
                        // pipeline. Both forms use the full width and height as the texture size,
                        // so the whole image is scaled into the box.
                        m.invoke(context, class_10799.field_56883, iconId, x, y, 0f, 0f, width, height, width, height);
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            // Ignore any reflection errors
        }
    }

    // --- Scrolling list of catalog entries ---
    private class CatalogListWidget extends class_4265<CatalogEntry> {
        /**
         * Passes the screen's width, the computed list height, the top y and the 36-pixel row
         * height straight to the superclass.
         */
        public CatalogListWidget(class_310 client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        /**
         * Called both when a refresh starts and again just before that refresh's results are
         * added.
         */
        public void clear() {
            this.method_25339();
        }

        /**
         * Looks up the setter by name on the runtime class, so a setter inherited from a
         * superclass is found too. Only a setter with exactly one double parameter is used. If
         * none exists, the scroll position is left unchanged.
         */
        public void resetScroll() {
            try {
                // Set scroll to 0 through whichever of these setter names is available.
                for (Method m : this.getClass().getMethods()) {
                    if ("setScrollAmount".equals(m.getName()) || "setScrollY".equals(m.getName()) || "setScroll".equals(m.getName())) {
                        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == double.class) {
                            m.invoke(this, 0.0);
                            return;
                        }
                    }
                }
            } catch (Throwable t) {
                // Graceful ignore
            }
        }

        /**
         * Each call appends one row at the end, so rows keep the order the search returned.
         */
        public void addProjectEntry(ModrinthCatalogClient.ProjectItem item) {
            this.method_25321(new ProjectEntry(item));
        }

        public void addLocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.method_25321(new LocalEntry(item));
        }

        /**
         * Row width is capped at 380 pixels, with 20 pixels kept free of field_22758: a value of
         * 300 gives 280, and 854 gives 380. The rows use this to right-align their buttons.
         */
        @Override
        public int method_25322() {
            return Math.min(380, this.field_22758 - 20);
        }

        /**
         * Delegates directly to super.method_25336.
         */
        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }
    }

    /**
     * Common base for both row kinds, so one list can hold either project rows or local-file rows.
     */
    private abstract class CatalogEntry extends class_4265.class_4266<CatalogEntry> {
    }

    // --- Modrinth Catalog Project Entry Item ---
    private class ProjectEntry extends CatalogEntry {
        /**
         * Record returned by the search: it supplies id, slug, title, description, author,
         * downloads, icon URL and project type.
         */
        private final ModrinthCatalogClient.ProjectItem project;
        private final class_4185 downloadBtn;
        /**
         * Guards against starting a second download while one is running, in addition to clearing
         * the button flag.
         */
        private boolean downloading = false;

        /**
         * Checks on disk whether the project is already installed as each row is built. This
         * happens inside the client-thread callback that fills the list.
         */
        public ProjectEntry(ModrinthCatalogClient.ProjectItem project) {
            this.project = project;
            
            // Created at 0,0. The real position is set each time the row is drawn.
            this.downloadBtn = class_4185.method_46430(
                    class_2561.method_43471("aerosync.button.download"),
                    button -> this.triggerDownload()
            ).method_46434(0, 0, 75, 18).method_46431();

            // If already installed, update the button directly
            Path gameDir = FabricLoader.getInstance().getGameDir();
            // An installed project gets the "installed" label and its button flag cleared, so
            // triggerDownload is not reachable from this row.
            if (ModrinthCatalogClient.isProjectInstalled(project.slug(), project.title(), project.projectType(), gameDir)) {
                this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));
                this.downloadBtn.field_22763 = false;
            }
        }

        /**
         * Marks the row as busy, relabels the button, downloads off the client thread, then
         * reports back on the client thread. On success the button keeps its flag cleared with the
         * "installed" label. On failure it is restored so the user can try again.
         */
        private void triggerDownload() {
            // This check and the cleared button flag together keep a double click from starting
            // two downloads.
            if (this.downloading) return;
            this.downloading = true;
            this.downloadBtn.field_22763 = false;
            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.downloading"));

            Path gameDir = FabricLoader.getInstance().getGameDir();
            // Any exception thrown by the download is reported the same way as a false return.
            CompletableFuture.supplyAsync(() -> {
                try {
                    return ModrinthCatalogClient.downloadProject(this.project.id(), this.project.projectType(), gameDir);
                } catch (Exception e) {
                    return false;
                }
            }).thenAcceptAsync(success -> {
                // The client instance is fetched here rather than through the outer screen, so the
                // result is still applied if the screen has been closed.
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        this.downloading = false;
                        if (success) {
                            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.installed"));

                            // Differentiate behavior: Mods require a restart; Resourcepacks/Shaders reload immediately
                            boolean isModOrPlugin = !"resourcepack".equalsIgnoreCase(this.project.projectType()) && 
                                                    !"shader".equalsIgnoreCase(this.project.projectType());
                            // Any type other than resourcepack or shader counts as needing a
                            // restart, including a null type, since equalsIgnoreCase(null) is
                            // false. The static flag is set so the restart button also appears on
                            // screens opened later.
                            if (isModOrPlugin) {
                                // The restart button is shown whenever at least one mod download
                                // succeeds. No later action in this class clears the flag.
                                modsDownloadedNeedRestart = true;
                                if (restartGameBtn != null) {
                                    restartGameBtn.field_22764 = true;
                                }
                                AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.mod_restart_notice", this.project.title());
                            } else {
                                // Resourcepacks & Shaders reload instantly
                                try {
                                    // The two client calls run in this order. Any exception from
                                    // them still reports a successful download, just with the
                                    // technical-detail text instead of the reload notice.
                                    client.method_1520().method_14445();
                                    client.method_1521();
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.pack_reloaded", this.project.title());
                                } catch (Exception e) {
                                    AeroToastUtils.showToast("aerosync.toast.download_success", "aerosync.toast.technical_detail", this.project.title());
                                }
                            }
                        } else {
                            // On failure the button's flag is set again and its label restored,
                            // and the busy flag was already cleared above, so clicking retries the
                            // download.
                            this.downloadBtn.field_22763 = true;
                            this.downloadBtn.method_25355(class_2561.method_43471("aerosync.button.download"));
                            AeroToastUtils.showErrorToast("aerosync.toast.download_failed", "aerosync.toast.technical_detail", this.project.title());
                        }
                    });
                }
            });
        }

        /**
         * Both child lists hold the same single button, so it is reached for both interaction and
         * the other listing.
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
         * Layout within the 36-pixel row: a 32-pixel icon at the left, title at +2, description at
         * +14, meta line at +24, and the 18-pixel button vertically at +8.
         */
        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // The text starts 40 pixels in: a 4-pixel margin, the 32-pixel icon, and a 4-pixel
            // gap.
            int textOffset = 40;

            // Draw cached project icon
            class_2960 iconId = AeroIconManager.getIconTexture(this.project.id(), this.project.iconUrl());
            // A null icon id skips the icon, but the text keeps its 40-pixel indent, so rows stay
            // aligned.
            if (iconId != null) {
                drawTextureCompat(context, iconId, x + 4, y + 2, 32, 32);
            }

            // Draw Title
            class_2561 titleText = class_2561.method_43470(this.project.title()).method_27694(s -> s.method_10982(true));
            context.method_51439(AeroContentCatalogScreen.this.field_22793, titleText, x + textOffset, y + 2, 0xFFFFFFFF, true);

            // Find boundary with button to avoid text collision
            int downloadBtnX = x + AeroContentCatalogScreen.this.listWidget.method_25322() - 80;
            // With a 380-pixel row, the button sits 300 pixels in, so the description gets 300 -
            // 40 - 10 = 250 pixels. It never gets less than 50 pixels, even on very narrow rows.
            int maxDescWidth = Math.max(50, downloadBtnX - (x + textOffset) - 10);

            // Draw Description (trimmed with an ellipsis)
            String desc = this.project.description();
            // Only over-wide text is cut. The cut length leaves room for the "..." suffix, so the
            // shortened line still fits within maxDescWidth.
            if (AeroContentCatalogScreen.this.field_22793.method_1727(desc) > maxDescWidth) {
                int ellipsisWidth = AeroContentCatalogScreen.this.field_22793.method_1727("...");
                desc = AeroContentCatalogScreen.this.field_22793.method_27523(desc, maxDescWidth - ellipsisWidth) + "...";
            }
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(desc), x + textOffset, y + 14, 0xFFAAAAAA, false);

            // Draw Meta (Author & Downloads)
            String meta = "by " + this.project.author() + " | 📥 " + this.project.downloads();
            // Author and download count are shown as received, and the count is not formatted.
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(meta), x + textOffset, y + 24, 0xFF777777, false);

            // Render Download button right-aligned
            this.downloadBtn.method_46421(downloadBtnX);
            this.downloadBtn.method_46419(y + 8);
            this.downloadBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    // --- Local Directory Entry Item (Mods, Packs, Shaders) ---
    private class LocalEntry extends CatalogEntry {
        /**
         * Local file record: supplies the filename and the enabled state that the labels and
         * colours follow.
         */
        private final ModrinthCatalogClient.LocalItem item;
        private final class_4185 toggleBtn;
        private final class_4185 deleteBtn;

        /**
         * The toggle label is chosen once here. It stays correct because every toggle triggers a
         * refresh that rebuilds the rows.
         */
        public LocalEntry(ModrinthCatalogClient.LocalItem item) {
            this.item = item;
            class_2561 toggleText = item.enabled() ? class_2561.method_43471("aerosync.button.disable") : class_2561.method_43471("aerosync.button.enable");
            // Both buttons start at 0,0 and are placed on each draw.
            this.toggleBtn = class_4185.method_46430(
                    toggleText,
                    button -> this.toggleItem()
            ).method_46434(0, 0, 65, 18).method_46431();

            this.deleteBtn = class_4185.method_46430(
                    class_2561.method_43471("aerosync.button.delete"),
                    button -> this.deleteItem()
            ).method_46434(0, 0, 55, 18).method_46431();
        }

        /**
         * Runs the file operation synchronously on the click. If it succeeds, the whole list
         * reloads, so this row is replaced by a fresh one. If it throws an IOException, nothing is
         * reloaded and an error toast shows the exception message.
         */
        private void toggleItem() {
            try {
                ModrinthCatalogClient.toggleLocalItem(this.item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        /**
         * Same flow as toggleItem: the file is deleted at once on the click, and the row
         * disappears only through the refresh that follows.
         */
        private void deleteItem() {
            try {
                ModrinthCatalogClient.deleteLocalItem(this.item);
                AeroContentCatalogScreen.this.refreshContent();
            } catch (IOException e) {
                AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            }
        }

        /**
         * Both child lists return the same two buttons, toggle first and delete second.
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
         * The filename is green when enabled and red when disabled, with the status word below it.
         * The two buttons are right-aligned in the row.
         */
        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Filename
            int color = item.enabled() ? 0xFF55FF55 : 0xFFFF5555;
            // The filename is drawn at full length without trimming.
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(item.filename()), x + 4, y + 4, color, true);

            // Status text
            String status = item.enabled() ? "[Активен]" : "[Отключён]";
            // The status text is a fixed literal, not a translation key.
            context.method_51439(AeroContentCatalogScreen.this.field_22793, class_2561.method_43470(status), x + 4, y + 18, 0xFF888888, false);

            // Toggle button
            this.toggleBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 128);
            // The toggle (65 pixels) spans 128 to 63 pixels from the row's right edge, and the
            // delete button (55 pixels) spans 58 to 3. That leaves a 5-pixel gap between them.
            this.toggleBtn.method_46419(y + 8);
            this.toggleBtn.method_25394(context, mouseX, mouseY, tickDelta);

            // Delete button
            this.deleteBtn.method_46421(x + AeroContentCatalogScreen.this.listWidget.method_25322() - 58);
            // Both buttons share y + 8, so they sit vertically centred in the 36-pixel row.
            this.deleteBtn.method_46419(y + 8);
            this.deleteBtn.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }
}
