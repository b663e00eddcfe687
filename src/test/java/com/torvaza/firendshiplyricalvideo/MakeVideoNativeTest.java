/*
 * Runs the whole video build of VideoProcessingScreen on three pictures under Robolectric with
 * native graphics, a downloaded 4-second template and the host's ffmpeg and ffprobe. The test
 * seeds the images folder, the overlay template and 241 leftover frames, starts the screen, then
 * polls it with Device.idleUntil. Each poll keeps the highest progress seen on the bar and on
 * notification 500, the last frame listing, and a byte hash of each finished frame. Once the share
 * screen is started it checks frame count and numbering, frame variety, the stage text and the
 * probed streams, then repeats the build without the template.
 */
package com.torvaza.firendshiplyricalvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvaza.firendshiplyricalvideo.Activitys.VideoProcessingScreen;
import com.torvaza.firendshiplyricalvideo.Activitys.VideoShareScreen;
import com.torvaza.firendshiplyricalvideo.Utiles.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The video made from three pictures with a downloaded template over them (real pixels, real ffmpeg). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeVideoNativeTest {

    @Test
    public void makesVideoFromThreePicturesWithTemplateAndSound() throws Exception {
        Device.prepare();
        File[] pics = Device.addPictures(3);
        // The screen reads its pictures as img00.jpg, img01.jpg and img02.jpg from this folder,
        // the same names and folder the arranging screen writes in MakeVideoTest.
        File images = new File(App.appPath + "images/");
        images.mkdirs();
        for (int i = 0; i < 3; i++) {
            Files.copy(pics[i].toPath(), new File(images, String.format("img%02d.jpg", i)).toPath());
        }
        // a template of the Friendship category (4 seconds) as the app downloads it
        File template = new File(App.overlayPath, "blk_14.mp4");
        try (InputStream in = new URL(Device.serverUrl() + "media/blk_14.mp4").openStream()) {
            Files.copy(in, template.toPath());
        }
        // A timeout of 4 matches the template's length, and it is also the duration both output
        // streams must have, within 0.3 s, at the end of the test.
        App.templateVideoPath = template.getAbsolutePath();
        App.timeout = 4;
        // the frames of a five-picture run that was left by closing its screen
        File frames = new File(App.tempPath, "tempImages");
        frames.mkdirs();
        // This writes 241 frames, img00.jpg to img240.jpg, one more than this run makes (240), so
        // img240.jpg can only be gone at the end if the run clears the leftovers first.
        for (int i = 0; i < 241; i++) {
            Files.copy(pics[0].toPath(), new File(frames, String.format("img%02d.jpg", i)).toPath());
        }

        VideoProcessingScreen screen = Robolectric.buildActivity(VideoProcessingScreen.class,
                new Intent().putExtra("ImageCount", 3)).setup().get();
        ProgressBar bar = screen.findViewById(R.id.progress_lvs);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only peaks are kept because each poll sees a single moment: slot 0 holds the bar's
        // progress and slot 1 the notification's, and the notification is gone by the end.
        int[] progress = new int[2];
        List<String> written = new ArrayList<>();
        Map<String, Integer> looks = new HashMap<>();
        assertTrue(Device.idleUntil(() -> {
            progress[0] = Math.max(progress[0], bar.getProgress());
            Notification shown = shadowOf(notifications).getNotification(500);
            if (shown != null) {
                progress[1] = Math.max(progress[1], shown.extras.getInt(Notification.EXTRA_PROGRESS));
            }
            String[] names = frames.list();
            // The listing is copied only when it is non-empty, so a folder emptied at the end does
            // not wipe out the last set of names seen.
            if (names != null && names.length > 0) {
                written.clear();
                written.addAll(Arrays.asList(names));
            }
            // once the run draws (it shows its notification), a frame is whole when the next one exists
            for (int i = 0; shown != null && new File(frames, String.format("img%02d.jpg", i + 1)).exists(); i++) {
                // computeIfAbsent hashes each name only once, so the first whole version of a
                // frame is the one counted.
                looks.computeIfAbsent(String.format("img%02d.jpg", i), name -> look(new File(frames, name)));
            }
            // The poll ends as soon as the screen has started its next activity; the share intent
            // itself is taken later.
            return shadowOf(screen).peekNextStartedActivity() != null;
        }, 300000));

        // every image zooms in 250 / 3 - 9 = 74 frames, the first two then pass on in 9 mask frames each;
        // no number skipped, none left from the earlier run
        assertEquals(3 * 74 + 2 * 9, written.size());
        // Integer division makes 250 / 3 equal 83, so each picture gets 74 zoom frames and there
        // are 240 in all; this loop then demands exactly img00.jpg to img239.jpg.
        for (int i = 0; i < written.size(); i++) {
            assertTrue("frame " + i, written.contains(String.format("img%02d.jpg", i)));
        }
        // the zoom moves from frame to frame (only a zoom's last few frames, at the whole picture, repeat)
        assertTrue("different frames: " + new HashSet<>(looks.values()).size(), new HashSet<>(looks.values()).size() >= 3 * 70);
        // Both peaks must pass 50, which proves the bar and the notification each reported
        // progress while the run was going.
        assertTrue(progress[0] > 50 && progress[1] > 50);
        assertEquals("Processes (2/2)", ((TextView) screen.findViewById(R.id.tv_stage_lvs)).getText().toString());
        // Notification 500, read during polling, has been taken down once the video is done.
        assertNull(shadowOf(notifications).getNotification(500));

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoShareScreen.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra("playpath"));
        // Canonical files are compared so that a relative or linked save path still matches the
        // app's video folder.
        assertEquals(new File(App.lyriVidStatusPath).getCanonicalFile(), video.getParentFile().getCanonicalFile());
        // The name must be Mypic.status, eight digits, an underscore, six digits and .mp4.
        assertTrue(video.getName(), video.getName().matches("Mypic\\.status\\d{8}_\\d{6}\\.mp4"));
        assertTrue(screen.isFinishing());
        // ffprobe: one line per stream (type, width, height, duration)
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height,duration", "-of", "csv=p=0", video.getAbsolutePath()).start();
        // The output is read before waitFor so a full pipe cannot stall ffprobe; splitting on
        // whitespace yields one entry per stream line.
        String[] streams = new String(probe.getInputStream().readAllBytes()).trim().split("\\s+");
        assertEquals(0, probe.waitFor());
        // Sorting puts the line starting with audio ahead of the one starting with video, whatever
        // order ffprobe printed them in.
        Arrays.sort(streams);
        assertEquals(2, streams.length);
        // The audio duration is read from the last field, so the check does not depend on how many
        // fields the audio line carries.
        String[] audio = streams[0].split(","), picture = streams[1].split(",");
        assertEquals("audio", audio[0]);
        assertEquals("video,720,1280", picture[0] + "," + picture[1] + "," + picture[2]);
        // With a timeout of 4 and a margin of 0.3, both streams must last between 3.7 and 4.3
        // seconds.
        assertEquals(App.timeout, Double.parseDouble(picture[3]), 0.3);
        assertEquals(App.timeout, Double.parseDouble(audio[audio.length - 1]), 0.3);

        // the same pictures again after the template was removed: the encode fails, which is not shared as a video
        template.delete();
        VideoProcessingScreen again = Robolectric.buildActivity(VideoProcessingScreen.class,
                new Intent().putExtra("ImageCount", 3)).setup().get();
        // The wait ends on either a started activity or the failure toast; the next line rules out
        // the activity, so the toast must have ended it.
        assertTrue(Device.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null
                || "Video not created".equals(ShadowToast.getTextOfLatestToast()), 300000));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The frame's bytes as a number, which tells different frames apart. */
    private static int look(File frame) {
        try {
            // Equal frames give equal hashes, and different frames almost always give different
            // ones, which is enough to count distinct frames.
            return Arrays.hashCode(Files.readAllBytes(frame.toPath()));
        } catch (IOException e) {
            // The checked exception is wrapped because this runs inside the computeIfAbsent
            // lambda, which cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
