// Stand-in for Minecraft's pause screen: its own column of buttons, only Back to Game and Save and Quit doing anything here.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {

    public PauseScreen() {
        super(Component.literal("Game Menu"));
    }

    @Override
    protected void init() {
        int left = this.width / 2 - 102;
        int top = this.height / 4 + 8;
        this.addRenderableWidget(Button.builder(Component.literal("Back to Game"), b -> this.minecraft.gui.setScreen(null))
                .bounds(left, top, 204, 20).build());
        this.addPair("Advancements", "Statistics", top + 24);
        this.addPair("Send Feedback", "Report Bugs", top + 48);
        this.addPair("Options...", "Open to LAN", top + 72);
        this.addRenderableWidget(Button.builder(Component.literal("Save and Quit to Title"), b -> this.minecraft.stop())
                .bounds(left, top + 96, 204, 20).build());
    }

    /** Two half-width buttons for features this stand-in lacks, so they are inactive. */
    private void addPair(String leftLabel, String rightLabel, int y) {
        this.addRenderableWidget(Button.builder(Component.literal(leftLabel), b -> {})
                .bounds(this.width / 2 - 102, y, 98, 20).build()).active = false;
        this.addRenderableWidget(Button.builder(Component.literal(rightLabel), b -> {})
                .bounds(this.width / 2 + 4, y, 98, 20).build()).active = false;
    }
}
