// Stand-in for the Fabric loader's client launcher and the game's start, so the mod runs without them: it opens
// OpenAL as the game's sound engine does, creates the mods' client entrypoints and runs the client on typed commands.
package net.fabricmc.loader.impl.launch.knot;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

public final class KnotClient {
    private static long device;
    private static long context;
    private static volatile Set<Thread> threadsBeforeExit;
    private static boolean started;

    private KnotClient() {
    }

    public static void main(String[] args) {
        // The game writes its output in UTF-8 whatever the locale, so the mod's ♪ prints as it is.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        class_310 client = start();
        client.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        threadsBeforeExit = new HashSet<>(Thread.getAllStackTraces().keySet());
        System.exit(0);
    }

    /** Opens the sound device and initialises every mod's client entrypoints, once. */
    public static synchronized class_310 start() {
        if (!started) {
            started = true;
            openSound();
            loadMods();
        }
        return class_310.method_1551();
    }

    private static void openSound() {
        device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0) {
            System.out.println("[sound] No OpenAL device: the game runs without sound. Without a sound card, "
                    + "set ALSOFT_DRIVERS=null (or wave, to record to a file).");
            return;
        }
        ALCCapabilities capabilities = ALC.createCapabilities(device);
        context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(capabilities);
        System.out.println("[sound] OpenAL device: " + ALC10.alcGetString(device, ALC10.ALC_DEVICE_SPECIFIER));
        Runtime.getRuntime().addShutdownHook(new Thread(KnotClient::closeSound, "Sound-Engine-Shutdown"));
    }

    /** Closes the device after the other shutdown hooks (the mods' own) have run, as the game's engine outlives them. */
    private static void closeSound() {
        Set<Thread> before = threadsBeforeExit;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && !thread.isDaemon() && (before == null || !before.contains(thread))) {
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        ALC10.alcMakeContextCurrent(0);
        ALC10.alcDestroyContext(context);
        ALC10.alcCloseDevice(device);
    }

    private static void loadMods() {
        try {
            Enumeration<URL> resources = KnotClient.class.getClassLoader().getResources("fabric.mod.json");
            while (resources.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(resources.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    System.out.println("[loader] Loading " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has("client")) {
                        continue;
                    }
                    for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                        // Fabric's loader also lets an object entry name a language adapter, and
                        // lets a value point at a static method or field with Class::member. This
                        // stub reads the value only as a class name, ignores any adapter, and
                        // creates the class through its no-argument constructor.
                        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                        ClientModInitializer initializer = (ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance();
                        initializer.onInitializeClient();
                        System.out.println("[loader] Initialised client entrypoint " + name);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }
}
