// Stand-in for Minecraft's world selection screen: the world folders under the game directory's saves, and its action buttons.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

/**
 * Unlike Minecraft's screen, this one has no search box and no Create, Edit, Delete or Re-Create
 * buttons, only Play Selected World and Back.
 */
public class SelectWorldScreen extends Screen {
    protected final Screen lastScreen;
    private Button selectButton;

    public SelectWorldScreen(Screen lastScreen) {
        super(Component.literal("Select World"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        WorldSelectionList list = this.addRenderableWidget(new WorldSelectionList(this.minecraft, this.width, this.height - 112, 48, 36));
        try (Stream<Path> dirs = Files.list(this.minecraft.gameDirectory.resolve("saves"))) {
            // Each folder's name serves as both id and display name, whereas Minecraft reads the
            // level name from each world's saved data.
            dirs.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted()
                    .forEach(id -> list.add(new LevelSummary(id, id)));
        } catch (IOException e) {
            // No saves folder: no worlds.
        }
        // Playing a world is not part of this stand-in: it just leaves the menus for the game.
        this.selectButton = this.addRenderableWidget(Button.builder(Component.literal("Play Selected World"), b -> this.minecraft.gui.setScreen(null))
                .bounds(this.width / 2 - 154, this.height - 52, 150, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Back"), b -> this.onClose())
                .bounds(this.width / 2 + 4, this.height - 52, 150, 20).build());
        this.updateButtonStatus(null);
    }

    public void updateButtonStatus(LevelSummary summary) {
        this.selectButton.active = summary != null;
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.lastScreen);
    }

    private class WorldSelectionList extends AbstractSelectionList<WorldEntry> {
        WorldSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
        }

        void add(LevelSummary summary) {
            this.addEntry(new WorldEntry(summary));
        }

        @Override
        public void setSelected(WorldEntry entry) {
            super.setSelected(entry);
            SelectWorldScreen.this.updateButtonStatus(entry == null ? null : entry.summary);
        }
    }

    private class WorldEntry extends AbstractSelectionList.Entry<WorldEntry> {
        private final LevelSummary summary;

        WorldEntry(LevelSummary summary) {
            this.summary = summary;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta) {
            graphics.text(SelectWorldScreen.this.font, Component.literal(this.summary.getLevelName()), this.getX() + 35, this.getY() + 1, 0xFFFFFF);
        }
    }
}
