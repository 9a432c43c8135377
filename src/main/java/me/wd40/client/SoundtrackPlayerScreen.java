/*
 * Builds a centred panel of buttons wired to the SoundtrackPlayerManager singleton and redraws the
 * track, state, progress bar and volume on every frame from the manager's getters. The screen
 * holds no playback state of its own, so every label follows whatever changed the manager. The
 * button fields are assigned in method_25426 and relabelled by updateButtons, which relies on that
 * having run. Both the render and click code place the progress bar through the same helpers, so
 * the area drawn is the area that seeks.
 */
package me.wd40.client;

import me.wd40.Constants;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Main player screen: the current track, its state and progress, and the playback controls.
 * The game keeps running while it is open, so the music goes on.
 */
@Environment(EnvType.CLIENT)
public class SoundtrackPlayerScreen extends class_437 {
    /**
     * The shared singleton, so this screen and any other caller act on the same playback.
     */
    private final SoundtrackPlayerManager manager;

    /**
     * Set in method_25426; updateButtons dereferences these three, so it must not run before them.
     */
    private class_4185 playPauseButton;
    private class_4185 shuffleButton;
    private class_4185 loopButton;

    public SoundtrackPlayerScreen() {
        super(class_2561.method_43470("Soundtrack Player"));
        this.manager = SoundtrackPlayerManager.getInstance();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int panelX = (this.field_22789 - Constants.PANEL_WIDTH) / 2;
        int panelY = (this.field_22790 - Constants.PANEL_HEIGHT) / 2;
        int centerX = this.field_22789 / 2;
        // One button width plus a 5-pixel gap. With a width of 60, step is 65: Prev at centerX-95,
        // Play at centerX-30 and Next at centerX+35, each 5 pixels apart. The half steps in row 2
        // put the two buttons either side of the centre.
        int step = Constants.BUTTON_WIDTH + 5;

        // Row 1: previous, play/pause, next
        int rowY = panelY + 125;
        // Both skip keys pass through the manager's debounce and are ignored when there are no
        // tracks, so a quick second click may do nothing.
        addButton("< Prev", centerX - step - Constants.BUTTON_WIDTH / 2, rowY, button -> manager.previousTrack());
        // This label is replaced by updateButtons at the end of method_25426 and on every render.
        this.playPauseButton = addButton("Play", centerX - Constants.BUTTON_WIDTH / 2, rowY,
                button -> manager.togglePlayPause());
        addButton("Next >", centerX + step - Constants.BUTTON_WIDTH / 2, rowY, button -> manager.nextTrack());

        // Row 2: shuffle and loop mode
        rowY += Constants.BUTTON_HEIGHT + 5;
        this.shuffleButton = addButton("Shuffle", centerX - step / 2 - Constants.BUTTON_WIDTH / 2, rowY,
                button -> manager.toggleShuffle());
        this.loopButton = addButton("Loop", centerX + step / 2 - Constants.BUTTON_WIDTH / 2, rowY,
                button -> manager.cycleLoopMode());

        // Row 3: volume down and up, with the volume drawn between them
        rowY += Constants.BUTTON_HEIGHT + 5;
        // setVolume clamps to 0-100, so pressing past either end is harmless, and it saves the
        // config on each press.
        addButton("Vol -", centerX - step - Constants.BUTTON_WIDTH / 2, rowY,
                button -> manager.setVolume(manager.getVolume() - Constants.VOLUME_INCREMENT));
        addButton("Vol +", centerX + step - Constants.BUTTON_WIDTH / 2, rowY,
                button -> manager.setVolume(manager.getVolume() + Constants.VOLUME_INCREMENT));

        // Bottom row: playlists and close
        rowY = panelY + Constants.PANEL_HEIGHT - Constants.PANEL_PADDING - Constants.BUTTON_HEIGHT;
        addButton("Playlists", centerX - step / 2 - Constants.BUTTON_WIDTH / 2, rowY, button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new PlaylistScreen(this));
            }
        });
        addButton("Close", centerX + step / 2 - Constants.BUTTON_WIDTH / 2, rowY, button -> method_25419());

        // Runs last, after all three labelled buttons exist.
        updateButtons();
    }

    private class_4185 addButton(String label, int x, int y, class_4185.class_4241 onPress) {
        return this.method_37063(class_4185.method_46430(class_2561.method_43470(label), onPress)
                .method_46434(x, y, Constants.BUTTON_WIDTH, Constants.BUTTON_HEIGHT)
                .method_46431());
    }

    /**
     * Called on every render, so the labels follow the manager's state whatever changed it.
     */
    private void updateButtons() {
        // The manager's isPlaying is true during a load that is not paused, so the button already
        // reads Pause while a track decodes.
        playPauseButton.method_25355(class_2561.method_43470(manager.isPlaying() ? "Pause" : "Play"));
        shuffleButton.method_25355(class_2561.method_43470("Shuffle: " + (manager.isShuffleEnabled() ? "ON" : "OFF")));
        // Underscores become spaces, so SINGLE_TRACK shows as "Loop: SINGLE TRACK".
        loopButton.method_25355(class_2561.method_43470("Loop: " + manager.getLoopMode().toString().replace("_", " ")));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int panelX = (this.field_22789 - Constants.PANEL_WIDTH) / 2;
        int panelY = (this.field_22790 - Constants.PANEL_HEIGHT) / 2;
        int centerX = this.field_22789 / 2;

        // Panel
        context.method_25294(panelX, panelY, panelX + Constants.PANEL_WIDTH, panelY + Constants.PANEL_HEIGHT,
                Constants.COLOR_PANEL_BG);
        PlaylistScreen.drawBorder(context, panelX, panelY, Constants.PANEL_WIDTH, Constants.PANEL_HEIGHT,
                Constants.COLOR_PANEL_BORDER);

        // Updated before super draws the widgets, so this frame shows the current labels; the
        // panel was drawn first so the buttons sit on top of it.
        updateButtons();
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_25300(field_22793, "♪ SOUNDTRACK PLAYER ♪", centerX, panelY + Constants.PANEL_PADDING,
                Constants.COLOR_WHITE);

        // Current track
        int index = manager.getCurrentTrackIndex();
        context.method_25300(field_22793, manager.getCurrentTrackName(), centerX, panelY + 35, Constants.COLOR_WHITE);
        // Before anything plays the index is -1 and only the name line ("None") is drawn.
        if (index >= 0) {
            context.method_25300(field_22793, manager.getTrackComposer(index), centerX, panelY + 48, Constants.COLOR_GRAY);
            context.method_25300(field_22793, "Track " + (index + 1) + " of " + manager.getTotalTracks(),
                    centerX, panelY + 61, Constants.COLOR_DARK_GRAY);
        }

        // State
        String state;
        int stateColor;
        // Order matters: loading is tested first because isPlaying is also true while loading, and
        // Playing before Paused.
        if (manager.isLoading()) {
            // One more dot every interval, from none to three
            int dots = (int) (class_156.method_658() / Constants.LOADING_ANIMATION_INTERVAL_MS % 4);
            // With an interval of 300 ms, a time of 1000 gives 1000 / 300 = 3 and 3 % 4 = 3 dots.
            state = "Loading" + ".".repeat(dots);
            stateColor = Constants.COLOR_ORANGE;
        } else if (manager.isPlaying()) {
            state = "Playing";
            stateColor = Constants.COLOR_GREEN;
        } else if (manager.isPaused()) {
            state = "Paused";
            stateColor = Constants.COLOR_YELLOW;
        } else {
            state = "Stopped";
            stateColor = Constants.COLOR_GRAY;
        }
        context.method_25300(field_22793, state, centerX, panelY + 78, stateColor);

        // Progress bar with elapsed and total time
        int barX = progressBarX();
        int barY = progressBarY();
        int barWidth = progressBarWidth();
        // Both read 0 while a track loads, and the duration is 0 while none is loaded, so the
        // duration > 0 test avoids dividing by zero.
        float position = manager.getPosition();
        float duration = manager.getDuration();
        // A bar 200 wide at 30 s of 120 s fills 200 * 0.25 = 50 pixels; Math.min keeps the fill
        // inside the bar if the position runs past the duration.
        int filled = duration > 0 ? (int) (barWidth * Math.min(1f, position / duration)) : 0;
        context.method_25294(barX, barY, barX + barWidth, barY + Constants.PROGRESS_BAR_HEIGHT, Constants.COLOR_PANEL_BORDER);
        context.method_25294(barX, barY, barX + filled, barY + Constants.PROGRESS_BAR_HEIGHT, Constants.COLOR_GREEN);
        int timeY = barY + Constants.PROGRESS_BAR_HEIGHT + 4;
        context.method_25303(field_22793, PlaylistScreen.formatDuration(position), barX, timeY, Constants.COLOR_GRAY);
        String total = PlaylistScreen.formatDuration(duration);
        // Right-aligned by subtracting the text's width from the bar's right edge.
        context.method_25303(field_22793, total, barX + barWidth - field_22793.method_1727(total), timeY, Constants.COLOR_GRAY);

        // Volume, between its two buttons
        context.method_25300(field_22793, "Volume: " + (int) manager.getVolume() + "%", centerX,
                panelY + 125 + (Constants.BUTTON_HEIGHT + 5) * 2 + (Constants.BUTTON_HEIGHT - 8) / 2, Constants.COLOR_WHITE);
    }

    /**
     * Recomputed from the current size on each call, matching the panel offsets used in render.
     */
    private int progressBarX() {
        return (this.field_22789 - Constants.PANEL_WIDTH) / 2 + Constants.PANEL_PADDING;
    }

    private int progressBarY() {
        return (this.field_22790 - Constants.PANEL_HEIGHT) / 2 + 98;
    }

    private int progressBarWidth() {
        return Constants.PANEL_WIDTH - Constants.PANEL_PADDING * 2;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // A click the widgets handle is not also taken as a seek.
        if (super.method_25402(click, doubled)) {
            return true;
        }
        // A left click on the progress bar seeks to that point of the track
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        // The duration test means a click while loading or with nothing loaded does nothing; the
        // bounds are half-open, so the bar's right edge is outside.
        if (click.method_74245() == 0 && manager.getDuration() > 0
                && mouseX >= progressBarX() && mouseX < progressBarX() + progressBarWidth()
                && mouseY >= progressBarY() && mouseY < progressBarY() + Constants.PROGRESS_BAR_HEIGHT) {
            // The fraction of the bar's width times the duration: a click 50 pixels into a
            // 200-pixel bar of a 120 s track seeks to 30 s.
            manager.seek((float) (mouseX - progressBarX()) / progressBarWidth() * manager.getDuration());
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

}
