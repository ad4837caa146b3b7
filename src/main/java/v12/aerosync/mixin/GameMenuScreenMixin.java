/*
 * Adds a row of two buttons to the pause menu after the menu has built its own widgets. Before
 * adding them, it moves every existing widget at or below a fixed height down by 24 pixels to make
 * room. The left button shows the mod version and opens the main sync screen. The right button
 * opens the content catalog screen. Both screens get the pause screen as their parent, so they can
 * return to it.
 */
package v12.aerosync.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import v13.aerosync.AeroSyncMod;
import v12.aerosync.gui.AeroContentCatalogScreen;
import v13.aerosync.gui.AeroSyncMainScreen;
import v13.aerosync.platform.AeroClientUi;

@Mixin(PauseScreen.class)
public abstract class GameMenuScreenMixin extends Screen {

    protected GameMenuScreenMixin(Component title) {
        super(title);
    }

    /**
     * TAIL runs after the vanilla init has created its buttons, so children() already contains
     * them. Injecting earlier would leave nothing to shift, and the new row would overlap them.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void addAeroSyncPauseButton(CallbackInfo callbackInfo) {
        // The threshold is height/4 + 98. For a 240-pixel-high screen that is 60 + 98 = 158, so a
        // widget at y=158 moves to y=182, and one at y=150 stays put.
        int modAreaTopY = this.height / 4 + 74 + 24;
        for (GuiEventListener child : children()) {
            // Only AbstractWidget exposes a y position, so other listeners are left where they
            // are.
            if (!(child instanceof AbstractWidget widget)) {
                continue;
            }

            if (widget.getY() >= modAreaTopY) {
                widget.setY(widget.getY() + 24);
            }
        }

        int buttonWidth = 100;
        // For height 240 this gives 60 + 104 = 164, which falls inside the 24-pixel gap opened
        // above.
        int buttonY = this.height / 4 + 72 + 32;

        this.addRenderableWidget(
                Button.builder(
                                Component.translatable("aerosync.button.menu_version", AeroSyncMod.getVersion()),
                                button -> {
                                    Minecraft client = Minecraft.getInstance();
                                    // Passing this screen as parent lets the opened screen come
                                    // back to the pause menu.
                                    AeroClientUi.setScreen(client, new AeroSyncMainScreen(this));
                                }
                        )
                        .bounds(this.width / 2 - 102, buttonY, buttonWidth, 20)
                        .build()
        );

        this.addRenderableWidget(
                Button.builder(
                                Component.translatable("aerosync.button.modrinth_catalog"),
                                button -> {
                                    Minecraft client = Minecraft.getInstance();
                                    AeroClientUi.setScreen(client, new AeroContentCatalogScreen(this));
                                }
                        )
                        .bounds(this.width / 2 + 2, buttonY, buttonWidth, 20)
                        .build()
        );
    }
}
