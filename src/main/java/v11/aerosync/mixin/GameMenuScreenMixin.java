package v11.aerosync.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import v11.aerosync.gui.AeroContentCatalogScreen;

/**
 * Adds the catalog button to the 1.21 pause screen, at the end of its init.
 */
@Mixin(class_433.class)
public abstract class GameMenuScreenMixin extends class_437 {

    protected GameMenuScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * TAIL runs after the screen's own init, so the row this button goes below already exists.
     */
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void addAeroSyncPauseButton(CallbackInfo ci) {
        // One row below the menu's last one (Save and Quit, whose top is at height/4 + 104).
        int y = this.field_22790 / 4 + 128;
        // x is field_22789 / 2 minus 102, half of the 204 passed with it, so the button is
        // centred. The catalog screen receives the screen this mixin is applied to.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("aerosync.button.modrinth_catalog"),
                b -> class_310.method_1551().method_1507(new AeroContentCatalogScreen(this))
        ).method_46434(this.field_22789 / 2 - 102, y, 204, 20).method_46431());
    }
}
