package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entrypoint: the host calls it once when the client starts. */
public interface ClientModInitializer {
    void onInitializeClient();
}
