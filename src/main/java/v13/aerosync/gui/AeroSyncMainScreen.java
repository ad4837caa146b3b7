package v13.aerosync.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import v13.aerosync.AeroSyncMod;
import v13.aerosync.platform.AeroClientUi;

/**
 * The mod's main screen, opened from the pause menu: shows the world picked in AeroWorldSelectScreen.
 */
public class AeroSyncMainScreen extends Screen {

    private final Screen parent;
    private String selectedLevelId;
    private String selectedLevelName;

    public AeroSyncMainScreen(Screen parent) {
        super(Component.translatable("aerosync.button.menu_version", AeroSyncMod.getVersion()));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("aerosync.button.choose_world"), button -> {
            if (this.minecraft != null) {
                AeroClientUi.setScreen(this.minecraft, new AeroWorldSelectScreen(this, this.selectedLevelId));
            }
        }).bounds(centerX - 100, this.height / 4 + 24, 200, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("aerosync.button.back"), button -> this.onClose())
                .bounds(centerX - 100, this.height - 32, 200, 20).build());
    }

    /** Called by the world picker with the chosen world, before it returns to this screen. */
    public void selectWorld(String levelId, String levelName) {
        this.selectedLevelId = levelId;
        this.selectedLevelName = levelName;
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            AeroClientUi.setScreen(this.minecraft, this.parent);
        }
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int centerX = this.width / 2;
        graphics.centeredText(this.font, this.title, centerX, 12, 0xFFFFFF);
        Component world = this.selectedLevelName != null
                ? Component.translatable("aerosync.status.selected_world", this.selectedLevelName)
                : Component.translatable("aerosync.status.no_world");
        graphics.centeredText(this.font, world, centerX, this.height / 4 + 8, 0xAAAAAA);
    }
}
