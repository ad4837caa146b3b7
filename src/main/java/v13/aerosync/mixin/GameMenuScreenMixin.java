/*
 * Runs at the end of the pause screen's init: it moves existing widgets at or below a threshold
 * down 24 pixels, then adds two side-by-side buttons that open the mod's main screen and its
 * content catalog, each given the pause screen as its parent.
 */
package v13.aerosync.mixin;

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
import v13.aerosync.gui.AeroContentCatalogScreen;
import v13.aerosync.gui.AeroSyncMainScreen;
import v13.aerosync.platform.AeroClientUi;

@Mixin(PauseScreen.class)
public abstract class GameMenuScreenMixin extends Screen {

    /**
     * Exists only so the class can extend Screen and call protected members; a mixin class itself
     * is never instantiated.
     */
    protected GameMenuScreenMixin(Component title) {
        super(title);
    }

    // Adiciona o botão no menu in-game (pause screen)
    @Inject(method = "init", at = @At("TAIL"))
    private void addAeroSyncPauseButton(CallbackInfo ci) {
        // With height 240, yBase is 158, so a widget at Y 158 moves to 182.
        int yBase = this.height / 4 + 98;

        // Ajusta os botões existentes abaixo
        for (GuiEventListener child : this.children()) {
            // Children may include listeners that are not widgets and have no position, so only
            // AbstractWidget instances are moved.
            if (child instanceof AbstractWidget widget && widget.getY() >= yBase) {
                widget.setY(widget.getY() + 24);
            }
        }

        int buttonWidth = 100;
        int y = this.height / 4 + 104;

        // With width 320, this button spans x 58 to 158 and the next spans 162 to 262, leaving a
        // 4-pixel centered gap.
        this.addRenderableWidget(Button.builder(
                Component.translatable("aerosync.button.menu_version", AeroSyncMod.getVersion()),
                b -> {
                    // Abre nossa tela personalizada
                    Minecraft mc = Minecraft.getInstance();
                    AeroClientUi.setScreen(mc, new AeroSyncMainScreen(this));
                }
        ).bounds(this.width / 2 - 102, y, buttonWidth, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.translatable("aerosync.button.modrinth_catalog"),
                b -> {
                    Minecraft mc = Minecraft.getInstance();
                    AeroClientUi.setScreen(mc, new AeroContentCatalogScreen(this));
                }
        ).bounds(this.width / 2 + 2, y, buttonWidth, 20).build());
    }
}
