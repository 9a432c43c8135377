// Stand-in for Minecraft's MinecraftClient, so the mod runs without the game: a player in a world, a scaled
// window of 960x540 and a loop of 20 ticks a second, driven by typed commands in place of a keyboard and mouse.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

import org.lwjgl.glfw.GLFW;

public class class_310 {
    /**
     * The scaled size is fixed here, where the game's depends on the window size and GUI scale and
     * changes on resize.
     */
    public static final int WIDTH = 960;
    public static final int HEIGHT = 540;
    private static final long TICK_MS = 50;
    private static final long DOUBLE_CLICK_MS = 250;
    private static class_310 instance;

    /**
     * The player is never null here, while the game's player field is null outside a world.
     */
    public class_746 field_1724 = new class_746();
    public class_437 field_1755;
    private final class_327 textRenderer = new class_327();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Queue<String> commands = new ConcurrentLinkedQueue<>();
    private List<String> lastRender = List.of();
    private int mouseX;
    private int mouseY;
    private long waitUntil;
    private long lastClickTime;
    private int lastClickButton = -1;
    private volatile boolean quitting;

    public static synchronized class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    /** setScreen: null closes the screen. */
    public void method_1507(class_437 screen) {
        // The old screen gets no removed() call, and null always leaves no screen, where the game
        // opens the title or death screen when there is no world or the player is dead.
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, WIDTH, HEIGHT);
        }
    }

    /** Runs the task on the client thread, in the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_327 textRenderer() {
        return textRenderer;
    }

    /** Queues a typed command for a coming tick. */
    public void submit(String command) {
        commands.add(command);
    }

    /** The text that the current screen's last render drew. */
    public List<String> lastRender() {
        return lastRender;
    }

    /** Reads commands, one a line, and ticks 20 times a second until quit or the end of input. */
    public void run(BufferedReader in) {
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    submit(line);
                }
            } catch (IOException e) {
                System.out.println("[host] input failed: " + e.getMessage());
            }
            submit("quit");
        }, "Input");
        reader.setDaemon(true);
        reader.start();
        long next = System.currentTimeMillis();
        while (!quitting) {
            tick();
            next += TICK_MS;
            long sleep = next - System.currentTimeMillis();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** One tick: start callbacks, queued tasks, one typed command, end callbacks, then a render. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.callbacks().forEach(callback -> callback.onStartTick(this));
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (System.currentTimeMillis() >= waitUntil && !commands.isEmpty()) {
            command(commands.poll());
        }
        ClientTickEvents.END_CLIENT_TICK.callbacks().forEach(callback -> callback.onEndTick(this));
        class_332 context = new class_332();
        if (field_1755 != null) {
            // Screens draw once per tick with a delta of 0, where the game draws every frame and
            // passes the partial-tick progress.
            field_1755.method_25394(context, mouseX, mouseY, 0f);
        }
        lastRender = context.texts();
    }

    /** Carries out one typed command. */
    public void command(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "key" -> key(words);
                case "type" -> line.substring(line.indexOf("type") + 5).codePoints().forEach(c -> {
                    if (field_1755 != null) {
                        field_1755.method_25400(new class_11905(c, 0));
                    }
                });
                case "click" -> click(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        words.length > 3 ? Integer.parseInt(words[3]) : 0);
                case "move" -> {
                    mouseX = Integer.parseInt(words[1]);
                    mouseY = Integer.parseInt(words[2]);
                }
                case "scroll" -> {
                    mouseX = Integer.parseInt(words[1]);
                    mouseY = Integer.parseInt(words[2]);
                    if (field_1755 != null) {
                        field_1755.method_25401(mouseX, mouseY, 0, Double.parseDouble(words[3]));
                    }
                }
                case "screen" -> printScreen();
                case "wait" -> waitUntil = System.currentTimeMillis() + Long.parseLong(words[1]);
                case "quit" -> quitting = true;
                default -> System.out.println("[host] unknown command: " + line);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException | StringIndexOutOfBoundsException e) {
            System.out.println("[host] bad command: " + line);
        }
    }

    private void key(String[] words) {
        int code;
        try {
            code = GLFW.class.getField("GLFW_KEY_" + words[1].toUpperCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            System.out.println("[host] unknown key: " + words[1]);
            return;
        }
        int modifiers = 0;
        for (int i = 2; i < words.length; i++) {
            modifiers |= words[i].equals("ctrl") ? GLFW.GLFW_MOD_CONTROL : words[i].equals("shift") ? GLFW.GLFW_MOD_SHIFT : 0;
        }
        if (field_1755 != null) {
            // Only a press reaches the screen, and no release or repeat follows as in the game.
            field_1755.method_25404(new class_11908(code, 0, modifiers));
            return;
        }
        for (class_304 binding : KeyBindingHelper.registered()) {
            if (binding.getKeyCode() == code) {
                binding.press();
            }
        }
    }

    private void click(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        long now = System.currentTimeMillis();
        boolean doubled = button == lastClickButton && now - lastClickTime < DOUBLE_CLICK_MS;
        lastClickTime = now;
        lastClickButton = button;
        if (field_1755 != null) {
            field_1755.method_25402(new class_11909(x, y, button), doubled);
        }
    }

    private void printScreen() {
        if (field_1755 == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + field_1755.getClass().getName() + " \"" + field_1755.field_22785.method_10851() + "\"");
        field_1755.children().forEach(widget -> System.out.println("  [widget] " + widget.describe()));
        lastRender.forEach(text -> System.out.println("  [text] " + text));
    }
}
