/*
 * Runs Launcher.run for the version "1.21" on a background thread, feeding it text commands
 * through a pipe and reading each printed screen up to its "> " prompt. The first test checks
 * three things: the Modrinth Catalog warning appears until "I Understand" is pressed, typing
 * searches, and the acceptance outlives the first Client on the same game directory. The second
 * test checks download buttons and their toasts, and that a disabled jar still makes its project
 * show as installed.
 */
package v11.aerosync.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import aerosync.launcher.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import v13.aerosync.modrinth.ModrinthStandIn;

/** v11's catalog in the launcher's 1.21 face, opened from its pause menu and driven through the console. */
@ExtendWith(ModrinthStandIn.class)
class LegacyCatalogClientTest {
    @TempDir
    Path gameDir;

    @Test
    void warningUntilUnderstoodForGoodIconsDrawnAndTypingSearches() throws Exception {
        try (Client c = new Client(gameDir)) {
            has(c.send(""), "[9] Modrinth Catalog");
            String warning = c.send("press 9");
            has(warning, "[1] I Understand", "Before you download");
            // The warning screen must offer only the accept button, with no second button and no
            // result rows.
            assertFalse(warning.contains("[2] ") || warning.contains("(1) "), warning);
            String rows = c.until("press 1", "[texture");
            has(rows, "(1) [texture aerosync:icons/prj00012] | Night Vision Toggle", "(2) Garden Tools");
            assertFalse(rows.contains("I Understand") || rows.contains("Before you download"), rows);
            String found = c.until("type 6 paths", "(2) Snow Paths");
            has(found, "(1) Stone Paths", "(2) Snow Paths", "1 / 1");
            c.send("esc");
            c.send("esc");
            // After backing out twice, reopening the catalog in the same run skips the warning.
            assertFalse(c.send("press 9").contains("I Understand"));
        }
        // A fresh launcher run on the same gameDir still skips the warning.
        try (Client c = new Client(gameDir)) {
            c.send("");
            assertFalse(c.send("press 9").contains("I Understand"));
        }
    }

    @Test
    void downloadsShowRestartOrReloadPacksAndInstalledOnesStayInstalled() throws Exception {
        Files.createDirectories(gameDir.resolve("mods"));
        // The ".disabled" suffix keeps this jar inactive, yet the catalog still shows an
        // "Installed (inactive)" button in the rows below.
        Files.createFile(gameDir.resolve("mods/Garden-Tools-0.9.jar.disabled"));
        try (Client c = new Client(gameDir)) {
            c.send("press 9");
            String rows = c.until("press 1", "(20) ");
            has(rows, "[11] Download\n", "(2) Garden Tools", "[12] Installed (inactive)");
            assertFalse(rows.contains("Restart Game"), rows);
            // Pressing an inactive button is answered with a message rather than an action.
            has(c.send("press 12"), "widget 12 is not active");
            // After a download, the button turns into Restart Game and the toast says a restart is
            // needed.
            has(c.until("press 11", "toast"), "[11] Restart Game", "toast: Download complete | Night Vision Toggle: restart the game to load it");
            c.until("press 2", "(1) Soft Blocks");
            // This download, reached after pressing 2, reloads resources instead of asking for a
            // restart. Its file lands under resourcepacks.
            has(c.until("press 12", "toast"), "toast: Download complete | Soft Blocks is ready: resources reloaded", "[12] Installed (inactive)");
            assertTrue(Files.isRegularFile(gameDir.resolve("resourcepacks/soft-blocks-1.0.0.zip")));
        }
    }

    private static void has(String frame, String... parts) {
        for (String part : parts) {
            // Each part must appear somewhere in the frame; a failure prints the whole frame.
            assertTrue(frame.contains(part), () -> "missing \"" + part + "\" in:\n" + frame);
        }
    }

    /** The launcher's 1.21 face in a thread; each command returns the screen printed after it. */
    private static final class Client implements AutoCloseable {
        private final PipedWriter input = new PipedWriter();
        private final BufferedReader output;
        private final Thread thread;

        Client(Path gameDir) throws Exception {
            PipedReader commands = new PipedReader(this.input);
            // A 1 << 20 (1,048,576-byte) pipe buffer lets the launcher thread print large screens
            // before the test reads them.
            PipedInputStream screens = new PipedInputStream(1 << 20);
            PrintStream out = new PrintStream(new PipedOutputStream(screens), true, StandardCharsets.UTF_8);
            this.output = new BufferedReader(new InputStreamReader(screens, StandardCharsets.UTF_8));
            this.thread = new Thread(() -> {
                try {
                    // Exceptions are printed into the same stream, so they show up in next()'s
                    // AssertionError. Closing out in finally gives the reader end of stream
                    // instead of a dead pipe.
                    Launcher.run(gameDir, "1.21", commands, out);
                } catch (Exception e) {
                    e.printStackTrace(out);
                } finally {
                    out.close();
                }
            });
            this.thread.start();
            // Consumes the first screen, so each send returns the screen its own command produced.
            this.next();
        }

        String send(String command) throws Exception {
            this.input.write(command + "\n");
            this.input.flush();
            return this.next();
        }

        /** Sends the command, then waits for background results until the screen shows the part (an empty line re-arms wait). */
        String until(String command, String part) throws Exception {
            String frame = this.send(command);
            // Sends at most 10 extra commands, alternating "wait" (even i) and an empty line (odd
            // i). If the part never shows, the last frame is returned, and the caller's has()
            // fails with it.
            for (int i = 0; i < 10 && !frame.contains(part); i++) {
                frame = this.send(i % 2 == 0 ? "wait" : "");
            }
            return frame;
        }

        private String next() throws Exception {
            StringBuilder frame = new StringBuilder();
            // Reads one char at a time until the frame ends with "\n> ", or is exactly "> " when a
            // prompt comes with nothing before it. The condition is checked before each read, so
            // an empty frame always reads.
            for (int ch; !frame.toString().endsWith("\n> ") && !frame.toString().equals("> "); frame.append((char) ch)) {
                if ((ch = this.output.read()) < 0) {
                    throw new AssertionError("the client ended:\n" + frame);
                }
            }
            return frame.toString();
        }

        @Override
        public void close() throws Exception {
            this.input.close();
            // Closing the writer gives the launcher's reader end of input. join then waits at most
            // 10 seconds for the thread.
            this.thread.join(10_000);
        }
    }
}
