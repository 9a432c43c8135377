// Stand-in for Minecraft's ClientPlayerEntity, so the mod runs without the game: messages print.
package net.minecraft;

public class class_746 {
    /** sendMessage: overlay true is the action bar, false is chat. */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.method_10851());
    }
}
