/*
 * Runs Launcher.run on a background thread with piped commands, collects its output in a byte
 * buffer, and checks the printed screens by substring. The tests cover world picking in the
 * pause-menu AeroSync screen, and a world sent and received through AeroIrohTransport in both
 * directions. They also cover Modrinth Catalog paging, tabs, sorting, search, download and
 * managing installed jars, and how failed or late searches show. Tests that point
 * ModrinthCatalogClient.API_PROPERTY elsewhere restore ModrinthStandIn.base() in finally, so later
 * tests reach the usual server again.
 */
package v13.aerosync.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import aerosync.launcher.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import v13.aerosync.modrinth.ModrinthCatalogClient;
import v13.aerosync.modrinth.ModrinthStandIn;
import v13.aerosync.network.AeroIrohTransport;
import v13.aerosync.network.AeroSender;
import v13.aerosync.network.AeroTransferTest;

/** The mod as the stand-in launcher starts it (mixin applied, entrypoint called), driven through its console. */
@ExtendWith(ModrinthStandIn.class)
class AeroSyncClientTest {
    @TempDir
    Path gameDir;

    @Test
    void pauseMenuButtonsOpenMainScreenAndWorldPicker() throws Exception {
        Files.createDirectories(gameDir.resolve("saves/Alpha"));
        Files.createDirectories(gameDir.resolve("saves/Beta"));
        try (Client c = new Client(gameDir)) {
            // Reading order: the vanilla button below the new row was moved down.
            has(c.next(), "[8] AeroSync v1.0.0\n  [9] Modrinth Catalog\n  [10] Save and Quit to Title\n");
            has(c.send("press 8"), "== AeroSync v1.0.0 ==", "No world selected");
            String picker = c.send("press 1");
            has(picker, "== Select World ==", "(1) Alpha", "(2) Beta");
            // The picker lists worlds only as "(n)" rows with no "[n]" buttons; a world is chosen
            // with "pick".
            assertFalse(picker.contains("["), picker);
            has(c.send("pick 2"), "== AeroSync v1.0.0 ==", "World: Beta");
            c.send("press 1");
            // Escape from the picker returns to the main screen with the earlier choice kept.
            has(c.send("esc"), "== AeroSync v1.0.0 ==", "World: Beta");
            has(c.send("esc"), "== Game Menu ==");
            c.send("press 8");
            has(c.send("press 6"), "== Game Menu ==");
            c.send("press 9");
            // Catalog results arrive in the background, so a "wait" is needed before rows show.
            has(c.send("wait"), "== Modrinth Catalog ==", "(1) Night Vision Toggle");
        }
    }

    @Test
    void mainScreenSendsAndReceivesAWorld(@TempDir Path otherDir) throws Exception {
        Files.createDirectories(gameDir.resolve("saves/Alpha"));
        Files.writeString(gameDir.resolve("saves/Alpha/level.dat"), "alpha");
        try (Client c = new Client(gameDir)) {
            c.next();
            // Send World stays inactive until a world is picked.
            has(c.send("press 8"), "[2] Send World (inactive)");
            c.send("press 1");
            has(c.send("pick 1"), "World: Alpha", "[2] Send World\n");
            c.send("press 2");
            // The address and password appear only after packing and binding finish in the
            // background, so until polls for them.
            String ready = c.until("| Password: ");
            Matcher shown = Pattern.compile("Address: (\\S+) \\| Password: (\\S+)").matcher(ready);
            assertTrue(shown.find(), ready);
            // startReceiver blocks until its transfer ends, so the world is already unpacked into
            // otherDir when it returns.
            AeroIrohTransport.startReceiver(shown.group(1), shown.group(2), otherDir, new AeroTransferTest.Recorder());
            has(c.until("The recipient has the world"), "[2] Send World\n");
            assertEquals("alpha", Files.readString(otherDir.resolve("saves/Alpha/level.dat")));

            AeroTransferTest.Recorder sending = new AeroTransferTest.Recorder();
            // The reverse direction: otherDir now serves the same world. The test types its
            // address and password into fields 3 and 4 and presses 5 to receive it.
            AeroSender.send(otherDir, "Alpha", sending);
            sending.until("ready");
            c.send("type 3 " + sending.address);
            c.send("type 4 " + sending.password);
            c.send("press 5");
            c.until("Received world Alpha (1) (0 mods installed, 0 not found)");
            // Alpha already exists in gameDir, so the received copy is unpacked as "Alpha (1)",
            // matching the status text.
            assertEquals("alpha", Files.readString(gameDir.resolve("saves/Alpha (1)/level.dat")));
        }
    }

    @Test
    void catalogBrowsesSearchesDownloadsAndManagesInstalled() throws Exception {
        try (Client c = new Client(gameDir)) {
            c.next();
            c.send("press 9");
            String page1 = c.send("wait");
            // The first page shows 20 rows and no 21st, and the back arrow is inactive on page 1
            // of 2.
            has(page1, "[1] Mods (inactive)", "[8] < (inactive)", "[9] >\n", "(20) ", "1 / 2");
            assertFalse(page1.contains("(21) "), page1);
            c.send("press 9");
            // The second page ends at row 4, and the forward arrow is inactive on the last page.
            has(c.send("wait"), "2 / 2", "(4) ", "[8] <\n", "[9] > (inactive)");
            c.send("press 8");
            has(c.send("wait"), "1 / 2", "(20) ");
            c.send("press 3");
            // The chosen tab's button turns inactive while its results show.
            has(c.send("wait"), "[3] Shaders (inactive)", "(1) Deep Fog", "(3) Sunset Shade");
            c.send("press 7");
            c.send("wait");
            // Two presses of 7 move the sort to Updated, which puts Sunset Shade first.
            c.send("press 7");
            has(c.send("wait"), "[7] Sort: Updated", "(1) Sunset Shade");
            c.send("press 1");
            c.send("wait");
            c.send("type 6 paths");
            String found = c.send("wait");
            has(found, "(1) Snow Paths", "(2) Stone Paths", "1 / 1");
            assertFalse(found.contains("(3) "), found);

            // Downloading the first row turns its button into "Installed (inactive)" and writes
            // the jar into mods.
            c.send("press 11");
            has(c.send("wait"), "[11] Installed (inactive)", "toast: Download complete | Snow Paths");
            Path jar = gameDir.resolve("mods/snow-paths-1.0.0.jar");
            assertTrue(Files.isRegularFile(jar));

            c.send("press 5");
            // The Installed tab lists jars from mods, and the sort button is inactive there.
            has(c.send("wait"), "[7] Sort: Updated (inactive)", "(1) snow-paths-1.0.0.jar | [Активен]", "[11] Disable", "[12] Delete");
            // Disable renames the jar with a ".disabled" suffix rather than removing it.
            c.send("press 11");
            has(c.send("wait"), "(1) snow-paths-1.0.0.jar | [Отключён]", "[11] Enable");
            assertTrue(Files.exists(gameDir.resolve("mods/snow-paths-1.0.0.jar.disabled")) && !Files.exists(jar));
            // Delete removes the file, leaving the mods folder empty and the list showing "Nothing
            // found".
            c.send("press 12");
            has(c.send("wait"), "Nothing found");
            assertTrue(Files.list(gameDir.resolve("mods")).findAny().isEmpty());
        }
    }

    @Test
    void failedDownloadAndFailedSearch() throws Exception {
        // With mods as a regular file, the download cannot write its jar, so the toast reports
        // failure and the button stays Download.
        Files.createFile(gameDir.resolve("mods")); // a file where the mods folder should go
        try (Client c = new Client(gameDir)) {
            c.next();
            c.send("press 9");
            c.send("wait");
            c.send("press 11");
            has(c.send("wait"), "[11] Download\n", "toast: Download failed | Night Vision Toggle");

            System.setProperty(ModrinthCatalogClient.API_PROPERTY, "http://127.0.0.1:1");
            try {
                c.send("press 7");
                String failed = c.send("wait");
                // A failed search shows "Nothing found" with both page arrows inactive.
                has(failed, "text: Modrinth Catalog | Nothing found\n", "[8] < (inactive)", "[9] > (inactive)");
            } finally {
                System.setProperty(ModrinthCatalogClient.API_PROPERTY, ModrinthStandIn.base());
            }
        }
    }

    @Test
    void searchFinishingAfterATabChangeIsDropped() throws Exception {
        Files.createDirectories(gameDir.resolve("mods"));
        Files.createFile(gameDir.resolve("mods/lantern.jar"));
        // This loopback socket accepts the search's connection but never answers. The 10-second
        // timeout bounds accept, and the backlog is 1.
        try (Client c = new Client(gameDir); ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(10_000);
            c.next();
            c.send("press 9");
            c.send("wait");
            System.setProperty(ModrinthCatalogClient.API_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            try {
                c.send("press 9");
                // The page request is now held open while the test switches to the Installed tab.
                Socket search = silent.accept();
                c.send("press 5");
                has(c.send("wait"), "[5] Installed (inactive)", "(1) lantern.jar");
                // Closing both sockets ends the pending search after the tab change. The Installed
                // list must stay, so that late result is not shown.
                silent.close();
                search.close();
                c.send("");
                has(c.send("wait"), "[5] Installed (inactive)", "(1) lantern.jar");
            } finally {
                System.setProperty(ModrinthCatalogClient.API_PROPERTY, ModrinthStandIn.base());
            }
        }
    }

    private static void has(String frame, String... parts) {
        for (String part : parts) {
            assertTrue(frame.contains(part), () -> "missing \"" + part + "\" in:\n" + frame);
        }
    }

    /** The launcher run in a thread; each command returns the screen printed after it. */
    private static final class Client implements AutoCloseable {
        private final PipedWriter input = new PipedWriter();
        /**
         * Each block write wakes threads waiting on the buffer, so next() sees new output without
         * waiting out its full 100 ms poll.
         */
        private final ByteArrayOutputStream output = new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                this.notifyAll();
            }
        };
        private final Thread thread;
        /**
         * Set on the launcher thread and read on the test thread, and used only in next()'s
         * failure message.
         */
        private volatile Throwable failure;
        /**
         * Index in the decoded output text where the next unread screen starts; it is read and
         * moved only under the output lock.
         */
        private int read;

        Client(Path gameDir) throws Exception {
            PipedReader reader = new PipedReader(this.input);
            PrintStream out = new PrintStream(this.output, true, StandardCharsets.UTF_8);
            this.thread = new Thread(() -> {
                try {
                    Launcher.run(gameDir, reader, out);
                } catch (Throwable e) {
                    // Catching Throwable records errors as well as exceptions, for next() to
                    // report once the thread has died.
                    this.failure = e;
                }
            });
            // The first screen is not read here, so each test calls next() once before its first
            // command.
            this.thread.start();
        }

        String send(String command) throws Exception {
            this.input.write(command + "\n");
            this.input.flush();
            return this.next();
        }

        /** Waits for posted results until the screen shows {@code text}. */
        String until(String text) throws Exception {
            // Polls up to 100 times, 200 ms apart, so about 20 seconds plus the time each screen
            // takes.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(200);
                String frame = this.send("wait");
                if (frame.contains(text)) {
                    return frame;
                }
            }
            // The timeout message includes one more screen, fetched as it is built.
            throw new AssertionError("\"" + text + "\" never showed in:\n" + this.send("wait"));
        }

        String next() throws InterruptedException {
            long end = System.currentTimeMillis() + 30_000;
            synchronized (this.output) {
                while (true) {
                    String all = this.output.toString(StandardCharsets.UTF_8);
                    int prompt = all.indexOf("\n> ", this.read);
                    if (prompt >= 0) {
                        // The frame keeps the newline before the prompt but not "> ", and read
                        // skips the three characters "\n> ". For example, all = "A\n> " with read
                        // 0 gives prompt 1, frame "A\n" and read 4.
                        String frame = all.substring(this.read, prompt + 1);
                        this.read = prompt + 3;
                        return frame;
                    }
                    // Fails when the launcher thread has ended, or 30 seconds have passed with no
                    // new prompt, showing its failure and the unread output.
                    if (!this.thread.isAlive() || System.currentTimeMillis() > end) {
                        throw new AssertionError("no screen came; client failure: " + this.failure + "\n" + all.substring(this.read));
                    }
                    // wait releases the lock, so the launcher thread's synchronized write can run
                    // and notify.
                    this.output.wait(100);
                }
            }
        }

        @Override
        public void close() throws Exception {
            // Closing the writer gives the launcher's reader end of input; join then waits at most
            // 10 seconds.
            this.input.close();
            this.thread.join(10_000);
        }
    }
}
