package com.sellenia.sitesurvey.brand;

import com.sellenia.sitesurvey.ui.prefs.WarningSounds;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

/**
 * Sound player for bundled sound resources
 */
public class SoundPlayer {

    public static final int DEFAULT_WARNING_SOUND_LOOP_COUNT = 2;

    /**
     * Volatile because the background executor thread reads it.
     */
    private static volatile MediaPlayer currentPlayer;

    private static ExecutorService mediaPlayerBackgroundExecutor = Executors.newSingleThreadExecutor();

    private SoundPlayer() {
        // Instantiating utility classes not allowed.
    }

    /**
     * Plays a sound
     *
     * @param fileName file name of sound to play
     */
    public static void playSound(final String fileName) {
        // Only one sound plays at a time. The previous player is stopped before it is replaced.
        if(currentPlayer != null) {
            currentPlayer.stop();
        }

        // If the resource is not found, getSoundURL returns null and this line throws
        // NullPointerException.
        Media media = new Media(getSoundURL(fileName).toString());
        currentPlayer = new MediaPlayer(media);

        // The lambda reads the field when it runs, not when it is submitted. It plays whichever
        // player is current at that moment.
        mediaPlayerBackgroundExecutor.execute(() -> {
            currentPlayer.play();
        });
    }

    /**
     * Plays a sound on a loop
     *
     * @param fileName file name of sound to play
     */
    public static void playSound(final String fileName, int cycleCount) {
        if(currentPlayer != null) {
            currentPlayer.stop();
        }

        Media media = new Media(getSoundURL(fileName).toString());
        currentPlayer = new MediaPlayer(media);
        // The cycle count is how many times the media plays in total, so the default of 2 plays
        // the warning twice.
        currentPlayer.setCycleCount(cycleCount);

        mediaPlayerBackgroundExecutor.execute(() -> {
            currentPlayer.play();
        });
    }

    /**
     * Plays a warning sound with a specified loop count
     *
     * @param loopCount how many times to loop the warning sound
     */
    public static void playWarningSound(int loopCount) {
        playWarningSound(WarningSounds.getPreferredSound(), loopCount);
    }

    /**
     * Plays a warning sound with a specified loop count
     *
     * @param sound     the warning sound type to play
     * @param loopCount how many times to loop the warning sound
     */
    public static void playWarningSound(WarningSounds.Sounds sound, int loopCount) {
        // DISABLED plays nothing and leaves any sound already playing running.
        if (sound != WarningSounds.Sounds.DISABLED) {
            playSound(WarningSounds.getSoundFileName(sound), loopCount);
        }
    }

    public static URL getSoundURL(String fileName) {
        return getResource("sounds", fileName);
    }

    /**
     * Gets the sound resource
     *
     * @param folder folder the requested resource is located in
     * @return the URL for the found resource
     */
    private static URL getResource(String folder, String fileName) {
        String path = folder + "/" + fileName;

        URL resource = SoundPlayer.class.getResource(path);

        // Fall back to the classpath root if not found relative to this package
        if (resource == null) {
            resource = SoundPlayer.class.getResource("/" + folder + "/" + fileName);
        }
        return resource;
    }
}
