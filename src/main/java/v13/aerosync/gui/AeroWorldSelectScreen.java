/*
 * Uses the vanilla world list as a picker for AeroSyncMainScreen. After the base layout is built,
 * every button is removed, so the list itself is the only way to choose. A non-null selection
 * reports the world's id and name to the parent and switches back to it. Closing the screen also
 * returns to the parent.
 */
package v13.aerosync.gui;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.world.level.storage.LevelSummary;

import v13.aerosync.platform.AeroClientUi;

public class AeroWorldSelectScreen extends SelectWorldScreen {
    /**
     * Kept as the concrete type so selectWorld can be called on it.
     */
    private final AeroSyncMainScreen aeroParent;

    public AeroWorldSelectScreen(final AeroSyncMainScreen parent, final String initiallySelectedWorld) {
        super(parent);
        this.aeroParent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Selecting a world returns it to the parent screen, so the vanilla action buttons are removed
        for (GuiEventListener widget : List.copyOf(this.children())) {
            if (widget instanceof Button) {
                this.removeWidget(widget);
            }
        }
    }

    @Override
    public void updateButtonStatus(LevelSummary summary) {
        // A null summary, meaning nothing is selected, is ignored; any real selection is handed
        // back immediately.
        if (summary != null) {
            this.aeroParent.selectWorld(summary.getLevelId(), summary.getLevelName());
            if (this.minecraft != null) {
                AeroClientUi.setScreen(this.minecraft, this.aeroParent);
            }
        }
    }

    @Override
    public void onClose() {
        // Always returns to the sync screen that opened this picker.
        if (this.minecraft != null) {
            AeroClientUi.setScreen(this.minecraft, this.aeroParent);
        }
    }
}
