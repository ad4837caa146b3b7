package v13.aerosync.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import v13.aerosync.modrinth.ModrinthStandIn;

@ExtendWith(ModrinthStandIn.class)
public class AeroTransferTest {
    @TempDir
    Path sender;
    @TempDir
    Path receiver;

    /** Keeps what a transfer reports, one line per call. */
    public static final class Recorder implements AeroSender.ProgressListener {
        /**
         * A blocking queue lets until wait, with a timeout, for events that arrive while a
         * transfer is still running.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        /**
         * Written by onAddressReady and read by the test after until("ready"); volatile so a read
         * from another thread sees the written values.
         */
        public volatile String address;
        public volatile String password;

        @Override
        public void onStatusChange(AeroMessage message) {
            events.add(message.key());
        }

        @Override
        public void onAddressReady(String address, String password) {
            this.address = address;
            this.password = password;
            events.add("ready");
        }

        @Override
        public void onFinished(boolean success, AeroMessage message) {
            events.add((success ? "done " : "failed ") + message.key());
        }

        /**
         * Takes events until one starts with prefix and returns all of them, that one included,
         * one per line; later events stay queued. If 30 seconds pass with no event it fails with
         * an AssertionError listing what was seen. Example: events ready, x, done y with prefix
         * done return "ready\nx\ndone y\n".
         */
        public String until(String prefix) throws InterruptedException {
            StringBuilder seen = new StringBuilder();
            for (String event; (event = events.poll(30, TimeUnit.SECONDS)) != null;) {
                seen.append(event).append('\n');
                if (event.startsWith(prefix)) {
                    return seen.toString();
                }
            }
            throw new AssertionError("no \"" + prefix + "\" in:\n" + seen);
        }
    }

    private Recorder startSending() throws Exception {
        Path world = Files.createDirectories(sender.resolve("saves/Home/region"));
        // The path ../level.dat from the region folder puts level.dat directly in saves/Home,
        // where the receiver side expects it.
        Files.writeString(world.resolve("../level.dat"), "level data");
        // 300,000 zero bytes, compared byte for byte after the transfer.
        Files.write(world.resolve("r.0.0.mca"), new byte[300_000]);
        Files.createDirectories(sender.resolve("mods"));
        for (String jar : List.of("swift-chunks-1.0.0.jar", "quiet-mobs-1.1.0.jar")) {
            Files.copy(Path.of("stubs/modrinth/data/files", jar), sender.resolve("mods").resolve(jar));
        }
        Recorder recorder = new Recorder();
        AeroSender.send(sender, "Home", recorder);
        // Blocks until the sender has reported its address and password, which every receiver
        // needs.
        recorder.until("ready");
        return recorder;
    }

    @Test
    void worldAndModsArriveWhole() throws Exception {
        Recorder sending = startSending();
        Recorder receiving = new Recorder();
        AeroIrohTransport.startReceiver(sending.address, sending.password, receiver, receiving);

        assertTrue(receiving.until("done").endsWith("done aerosync.status.received\n"));
        // Nothing may follow the receiver's final event, so its result is reported exactly once.
        assertTrue(receiving.events.isEmpty(), "reported once: " + receiving.events);
        String sent = sending.until("done");
        // The sender must learn that the recipient is unpacking before it reports sent.
        assertTrue(sent.indexOf("aerosync.status.recipient_unpacking") < sent.indexOf("done aerosync.status.sent"), sent);
        assertEquals("level data", Files.readString(receiver.resolve("saves/Home/level.dat")));
        assertArrayEquals(new byte[300_000], Files.readAllBytes(receiver.resolve("saves/Home/region/r.0.0.mca")));
        assertTrue(Files.exists(receiver.resolve("mods/swift-chunks-1.0.0.jar")));
        assertTrue(Files.exists(receiver.resolve("mods/quiet-mobs-1.1.0.jar")));
    }

    @Test
    void wrongPasswordIsRefusedOnBothSides() throws Exception {
        Recorder sending = startSending();
        Recorder receiving = new Recorder();
        // Prefixing NOT guarantees the password differs from the one the sender issued.
        AeroIrohTransport.startReceiver(sending.address, "NOT" + sending.password, receiver, receiving);

        assertTrue(receiving.until("failed").endsWith("failed aerosync.status.wrong_password\n"));
        assertTrue(sending.until("failed").endsWith("failed aerosync.status.recipient_error\n"));
        // A refused password must leave no saves folder on the receiving side.
        assertFalse(Files.exists(receiver.resolve("saves")));
    }

    @Test
    void addressWhereNobodyListensEndsInError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Recorder receiving = new Recorder();
        // With nothing listening on that port, the receiver must end in the general error status
        // rather than wrong_password.
        AeroIrohTransport.startReceiver("endpoint:127.0.0.1:" + port, "ABC", receiver, receiving);
        assertTrue(receiving.until("failed").endsWith("failed aerosync.status.error\n"));
    }
}
