/*
 * Relaunches the game as a child process built from this process's executable and arguments,
 * inheriting its standard streams. This JVM exits only after the launch succeeded; on any failure
 * an error toast is shown and the game keeps running.
 */
package v11.aerosync.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import v13.aerosync.AeroSyncMod;

/**
 * Starts the game again with the command line this process was started with, then exits.
 */
public final class AeroGameRestarter {

    private AeroGameRestarter() {
    }

    public static void restartGame() {
        ProcessHandle.Info info = ProcessHandle.current().info();
        // ProcessHandle reports these parts as optional, and without both the command cannot be
        // rebuilt.
        if (info.command().isEmpty() || info.arguments().isEmpty()) {
            AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", "command line unknown");
            return;
        }
        List<String> command = new ArrayList<>();
        command.add(info.command().get());
        command.addAll(List.of(info.arguments().get()));
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            AeroSyncMod.LOGGER.error("Failed restarting the game: {}", e.getMessage(), e);
            AeroToastUtils.showErrorToast("aerosync.toast.p2p_error", "aerosync.toast.technical_detail", e.getMessage());
            return;
        }
        // Reached only after start() returned without an exception.
        System.exit(0);
    }
}
