package v13.aerosync.network;

/**
 * A status line for the screen: a translation key and its arguments.
 */
public record AeroMessage(String key, Object... args) {

    /**
     * Shorthand for the constructor, so call sites read as a message key followed by its
     * arguments.
     */
    public static AeroMessage of(String key, Object... args) {
        return new AeroMessage(key, args);
    }
}
