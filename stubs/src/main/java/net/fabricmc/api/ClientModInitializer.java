// Stand-in for Fabric Loader's ClientModInitializer: a mod's "client" entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
