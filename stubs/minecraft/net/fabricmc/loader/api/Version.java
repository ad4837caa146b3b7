// Stand-in for Fabric Loader's Version: the version string as written.
package net.fabricmc.loader.api;

public final class Version {
    private final String text;

    public Version(String text) {
        this.text = text;
    }

    public String getFriendlyString() {
        return this.text;
    }
}
