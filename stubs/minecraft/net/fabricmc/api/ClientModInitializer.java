// Stand-in for Fabric's client entrypoint interface, called once by the launcher.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
