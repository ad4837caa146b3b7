package v12.aerosync.gui;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.world.level.storage.LevelSummary;

import v13.aerosync.gui.AeroSyncMainScreen;
import v13.aerosync.platform.AeroClientUi;

/**
 * Extension of Minecraft's native SelectWorldScreen without its buttons;
 * picking a world hands it back to the AeroSync main screen.
 */
public class AeroWorldSelectScreen extends SelectWorldScreen {
    /**
     * Kept typed, unlike the inherited parent, so the chosen world can be passed back through
     * selectWorld.
     */
    private final AeroSyncMainScreen aeroParent;

    public AeroWorldSelectScreen(AeroSyncMainScreen parent, String initiallySelectedWorld) {
        super(parent);
        this.aeroParent = parent;
    }

    @Override
    protected void init() {
        // Buttons are removed only after the vanilla layout builds them; the world list stays.
        super.init();

        // Find all native buttons by iterating through children and remove them
        List<GuiEventListener> toRemove = new java.util.ArrayList<>();
        // Collected first because removing while iterating children() would modify the list being
        // walked.
        for (GuiEventListener child : this.children()) {
            if (child instanceof Button) {
                toRemove.add(child);
            }
        }
        
        for (GuiEventListener child : toRemove) {
            this.removeWidget(child);
        }
    }

    @Override
    public void updateButtonStatus(LevelSummary summary) {
        // A null summary means no selection, so the screen stays open.
        if (summary == null) return;
        
        // Auto-close and pass selected world details back
        aeroParent.selectWorld(summary.getLevelId(), summary.getLevelName());
        
        if (minecraft != null) {
            AeroClientUi.setScreen(minecraft, aeroParent);
        }
    }

    @Override
    public void onClose() {
        // Returns to the AeroSync screen instead of the default close behaviour.
        if (minecraft != null) {
            AeroClientUi.setScreen(minecraft, aeroParent);
        }
    }
}
