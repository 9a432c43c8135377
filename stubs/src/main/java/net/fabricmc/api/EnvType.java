// Stand-in for the Fabric loader's API, so the mod runs without the loader.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
