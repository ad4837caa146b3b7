/*
 * Builds the transfer screen and runs one send or receive at a time. Starting either goes through
 * beginTransfer, which clears the old status lines and turns off both transfer buttons. The
 * transfer then reports to a ScreenListener that queues every update onto the client thread, where
 * it fills the address, password and status lines drawn each frame; onFinished clears
 * transferRunning and turns the buttons back on. The picked world comes in from
 * AeroWorldSelectScreen through selectWorld.
 */
package v13.aerosync.gui;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import v13.aerosync.AeroSyncMod;
import v13.aerosync.network.AeroIrohTransport;
import v13.aerosync.network.AeroMessage;
import v13.aerosync.network.AeroSender;
import v13.aerosync.platform.AeroClientUi;

/**
 * The mod's main screen, opened from the pause menu: sends the world picked in
 * AeroWorldSelectScreen, or receives one from the address and password another player gives.
 */
public class AeroSyncMainScreen extends Screen {

    /**
     * Shown again by onClose.
     */
    private final Screen parent;
    /**
     * Null until a world is picked; while it is null the send button stays off.
     */
    private String selectedLevelId;
    private String selectedLevelName;

    private Button sendButton;
    private Button receiveButton;
    private EditBox addressField;
    private EditBox passwordField;
    /** One transfer at a time; the status lines stay when the screen is opened again. */
    private boolean transferRunning;
    /**
     * These stay null until a transfer reports them, and render skips null lines.
     */
    private Component addressLine;
    private Component passwordLine;
    private Component statusLine;

    public AeroSyncMainScreen(Screen parent) {
        super(Component.translatable("aerosync.button.menu_version", AeroSyncMod.getVersion()));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("aerosync.button.choose_world"), button -> {
            if (this.minecraft != null) {
                // Hands over this screen and the current selection to the picker.
                AeroClientUi.setScreen(this.minecraft, new AeroWorldSelectScreen(this, this.selectedLevelId));
            }
        }).bounds(centerX - 100, this.height / 4 + 24, 200, 20).build());

        this.sendButton = this.addRenderableWidget(Button.builder(Component.translatable("aerosync.button.send"), button -> this.startSend())
                .bounds(centerX - 100, this.height / 4 + 48, 200, 20).build());

        // Rows sit at height/4 plus 24, 48, 76 and 100; the password field and receive button
        // share the last row: 130 wide, a 4-pixel gap, then 66, filling the 200-pixel column.
        this.addressField = new EditBox(this.font, centerX - 100, this.height / 4 + 76, 200, 20, Component.translatable("aerosync.field.address"));
        // Raised above the field's default length so long addresses fit.
        this.addressField.setMaxLength(1024);
        this.addressField.setHint(Component.translatable("aerosync.field.address"));
        this.addRenderableWidget(this.addressField);
        this.passwordField = new EditBox(this.font, centerX - 100, this.height / 4 + 100, 130, 20, Component.translatable("aerosync.field.password"));
        this.passwordField.setHint(Component.translatable("aerosync.field.password"));
        this.addRenderableWidget(this.passwordField);
        this.receiveButton = this.addRenderableWidget(Button.builder(Component.translatable("aerosync.button.receive"), button -> this.startReceive())
                .bounds(centerX + 34, this.height / 4 + 100, 66, 20).build());
        // Must come after both buttons exist, since it sets their active flags; this restores
        // their state each time the widgets are rebuilt.
        this.updateTransferButtons();

        this.addRenderableWidget(Button.builder(Component.translatable("aerosync.button.back"), button -> this.onClose())
                .bounds(centerX - 100, this.height - 32, 200, 20).build());
    }

    /**
     * Called from init, beginTransfer and onFinished, and the only place the two buttons' active
     * flags are set.
     */
    private void updateTransferButtons() {
        // Sending needs a picked world.
        this.sendButton.active = !this.transferRunning && this.selectedLevelId != null;
        this.receiveButton.active = !this.transferRunning;
    }

    private void startSend() {
        // Runs before the transfer starts, so the send button is already off and a second click
        // cannot start another.
        this.beginTransfer();
        AeroSender.send(FabricLoader.getInstance().getGameDir(), this.selectedLevelId, new ScreenListener());
    }

    private void startReceive() {
        // Field values and the game dir are read here on the client thread, so the worker thread
        // never touches a widget.
        String address = this.addressField.getValue();
        // Only the password is trimmed; the address goes on as typed.
        String password = this.passwordField.getValue().trim();
        Path gameDir = FabricLoader.getInstance().getGameDir();
        this.beginTransfer();
        Thread thread = new Thread(() -> AeroIrohTransport.startReceiver(address, password, gameDir, new ScreenListener()), "AeroSync receiver");
        // Daemon, so a receive still running does not keep the JVM alive when the game exits.
        thread.setDaemon(true);
        thread.start();
    }

    private void beginTransfer() {
        this.transferRunning = true;
        this.addressLine = null;
        this.passwordLine = null;
        this.statusLine = null;
        this.updateTransferButtons();
    }

    /** Hands the transfer's progress, reported on its own thread, to the client thread. */
    private class ScreenListener implements AeroSender.ProgressListener {
        @Override
        public void onStatusChange(AeroMessage message) {
            // Every callback changes the fields only inside execute, so they are read and written
            // on the client thread alone.
            Minecraft.getInstance().execute(() -> statusLine = Component.translatable(message.key(), message.args()));
        }

        @Override
        public void onAddressReady(String address, String password) {
            Minecraft.getInstance().execute(() -> {
                addressLine = Component.translatable("aerosync.status.address", address);
                passwordLine = Component.translatable("aerosync.status.password", password);
            });
        }

        @Override
        public void onFinished(boolean success, AeroMessage message) {
            Minecraft.getInstance().execute(() -> {
                // Cleared before updateTransferButtons, which reads it; send comes back only if a
                // world is still picked.
                transferRunning = false;
                statusLine = Component.translatable(message.key(), message.args());
                updateTransferButtons();
            });
        }
    }

    /** Called by the world picker with the chosen world, before it returns to this screen. */
    public void selectWorld(String levelId, String levelName) {
        // Buttons are not updated here; updateTransferButtons in init recomputes the send button
        // when this screen's widgets are built again.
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
        // Lines stack from y=24 in 10-pixel steps; with only a status line it is drawn at 24, with
        // all three at 24, 34 and 44.
        int y = 24;
        for (Component line : new Component[] { this.addressLine, this.passwordLine, this.statusLine }) {
            if (line != null) {
                graphics.centeredText(this.font, line, centerX, y, 0xFFFFFF);
                y += 10;
            }
        }
    }
}
