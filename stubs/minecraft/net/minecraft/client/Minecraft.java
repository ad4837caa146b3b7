// Stand-in for Minecraft's client object: the one instance, its Gui and the queue of tasks posted to the client thread.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;

public class Minecraft {
    private static volatile Minecraft instance;

    public final Path gameDirectory;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs the task on the client thread, between two console commands. */
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    /** Takes the next posted task, waiting up to the given time; null if none came. */
    public Runnable pollTask(long millis) throws InterruptedException {
        return this.tasks.poll(millis, TimeUnit.MILLISECONDS);
    }

    public boolean isRunning() {
        return this.running;
    }

    public void stop() {
        this.running = false;
    }
}
