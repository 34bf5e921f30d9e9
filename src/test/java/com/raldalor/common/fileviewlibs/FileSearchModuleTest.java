/*
 * Exercises FileSearchModule's background scans, its stop handling and its cached video
 * thumbnails, plus ToolUtils.byte2HexStr. The files live in a TemporaryFolder that Robolectric
 * serves as external storage. setUp points storage at the folder and resets the four static
 * SEARCH_FLAG fields, which outlive any module instance. Each test writes files and starts a call
 * with a RecordingCallback. It then waits in await() for the final invoke while the main looper
 * runs. The answers are parsed back from their recorded text with fastjson: batch strips the
 * leading word, and titles gathers file names across all batches.
 */
package com.raldalor.common.fileviewlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.spring.datarecovery.HostExample;
import com.spring.datarecovery.RecordingCallback;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSearchModuleTest {
    /**
     * Content chosen to match by header; TEXT matches no header, so a TEXT file can only be found
     * by its name.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    private static final byte[] TEXT = "plain text".getBytes();

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private FileSearchModule module;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // Static, so values set during one test would reach the next test's module; every test
        // starts with all four false.
        FileSearchModule.SEARCH_FLAG1 = FileSearchModule.SEARCH_FLAG2 = false;
        FileSearchModule.SEARCH_FLAG3 = FileSearchModule.SEARCH_FLAG4 = false;
        module = new FileSearchModule();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private File write(String name, byte[] content) throws IOException {
        File file = new File(storage.getRoot(), name);
        // Creates subfolders such as DCIM or Music, so names that contain a path can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** The batch an answer carries, without its "invoke" or "keepAlive" word. */
    private static JSONObject batch(String answer) {
        // An answer reads "invoke {...}" or "keepAlive {...}", and everything after the first
        // space is the batch JSON.
        return JSONObject.parseObject(answer.substring(answer.indexOf(' ') + 1));
    }

    /** The titles of the files each answer of a scan carries, sorted. */
    private static List<String> titles(RecordingCallback callback) {
        List<String> titles = new ArrayList<>();
        for (String answer : callback.answers) {
            JSONArray data = batch(answer).getJSONArray("data");
            for (int i = 0; i < data.size(); i++) {
                titles.add(data.getJSONObject(i).getString("title"));
            }
        }
        // Sorted because files arrive in directory-listing order, which the file system does not
        // fix.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void scanImageByExtensionDeliversBatches() throws Exception {
        for (String name : new String[]{"a.png", "DCIM/b.JPG", "DCIM/c.jpeg", "d.gif", "Pictures/e.bmp"}) {
            write(name, TEXT);
        }
        // Image content under a .txt name, and an image inside the libs_videoThumb folder; neither
        // may appear in the results.
        write("notes.txt", PNG);
        write("libs_videoThumb/thumb.png", PNG);
        RecordingCallback callback = new RecordingCallback();
        // With the last int at 2, the five matching files arrive as batches of 2, 2 and 1: two
        // keepAlive answers with finish false, then one invoke with finish true.
        module.scanImage(1, 0, 2, callback);

        List<String> kinds = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        List<Boolean> finished = new ArrayList<>();
        for (String answer : callback.await().answers) {
            kinds.add(answer.substring(0, answer.indexOf(' ')));
            counts.add(batch(answer).getIntValue("count"));
            finished.add(batch(answer).getBooleanValue("finish"));
        }
        assertEquals(Arrays.asList("keepAlive", "keepAlive", "invoke"), kinds);
        assertEquals(Arrays.asList(2, 2, 1), counts);
        assertEquals(Arrays.asList(false, false, true), finished);
        assertEquals(Arrays.asList("a.png", "b.JPG", "c.jpeg", "d.gif", "e.bmp"), titles(callback));
        // The single file in the last batch checks that title, date and size mirror the File's
        // name, lastModified and length.
        JSONObject item = batch(callback.answers.get(2)).getJSONArray("data").getJSONObject(0);
        File file = new File(item.getString("path"));
        assertEquals(file.getName(), item.getString("title"));
        assertEquals(file.lastModified(), item.getLongValue("date"));
        assertEquals(file.length(), item.getLongValue("size"));
    }

    @Test
    public void scanVideoFindsOnlyVideos() throws Exception {
        write("Movies/clip.mp4", TEXT);
        write("Movies/old.avi", TEXT);
        write("a.png", TEXT);
        write("song.mp3", TEXT);
        RecordingCallback callback = new RecordingCallback();
        // Only the two video extensions count; the image and the mp3 are left out, and with a
        // batch size of 10 everything comes in one invoke.
        module.scanVideo(1, 0, 10, callback);

        assertEquals(Arrays.asList("clip.mp4", "old.avi"), titles(callback.await()));
    }

    @Test
    public void scanAudioByHeaderIgnoresNames() throws Exception {
        // Neither name is an audio extension, but both start with audio header bytes; fake.mp3
        // holds plain text, so content alone decides.
        write("Music/song.bin", new byte[]{'I', 'D', '3', 3, 0});
        write("Music/radio.dat", new byte[]{(byte) 0xFF, (byte) 0xF1, 0x4C, (byte) 0x80});
        write("Music/fake.mp3", TEXT);
        RecordingCallback callback = new RecordingCallback();
        module.scanAudio(1, 1, 10, callback);

        assertEquals(Arrays.asList("radio.dat", "song.bin"), titles(callback.await()));
    }

    @Test
    public void scanDoctFindsPdfByHeader() throws Exception {
        // The PDF is found by its header, while the image content in the same folder is not taken
        // for a document.
        write("Documents/report.pdf", "%PDF-1.4".getBytes());
        write("Documents/a.png", PNG);
        RecordingCallback callback = new RecordingCallback();
        module.scanDoct(1, 1, 10, callback);

        assertEquals(Collections.singletonList("report.pdf"), titles(callback.await()));
    }

    @Test
    public void scanStopLetsANewScanStart() throws Exception {
        write("a.png", PNG);
        // A stop for a scan that was never started must leave later scans unaffected.
        module.scanStop(2);
        RecordingCallback running = new RecordingCallback();
        RecordingCallback ignored = new RecordingCallback();
        module.scanImage(5, 0, 10, running);
        // Started while the first image scan still runs, this call is expected never to answer.
        module.scanImage(1, 0, 10, ignored);
        // This ends the running scan: its callback gets only one invoke with an empty, finished
        // batch, as asserted below.
        module.scanStop(1);

        RecordingCallback next = new RecordingCallback();
        // After the stop, a fresh scan is accepted again and finds the file.
        module.scanImage(1, 0, 10, next);
        assertEquals(Collections.singletonList("a.png"), titles(next.await()));
        assertEquals(Collections.singletonList("invoke {\"count\":0,\"data\":[],\"finish\":true}"),
                running.await().answers);
        assertTrue(ignored.answers.isEmpty());
    }

    @Test
    public void getVideoThumbCachesJpegNamedByMd5() throws Exception {
        String video = write("Movies/clip.mp4", TEXT).getAbsolutePath();
        String emptyCached = write("Movies/other.mp4", TEXT).getAbsolutePath();
        HostExample.giveFrame(video);
        HostExample.giveFrame(emptyCached);
        File thumbs = new File(storage.getRoot(), "libs_videoThumb");
        // An empty file already sits at other.mp4's cache name; the module must replace it with a
        // real thumbnail rather than return it.
        write("libs_videoThumb/" + md5(emptyCached), new byte[0]);

        String thumb = thumb(video);
        // The cache file is named by the MD5 hex of the video's absolute path and sits in
        // libs_videoThumb under external storage.
        assertEquals(new File(thumbs, md5(video)).getAbsolutePath(), thumb);
        byte[] jpeg = Files.readAllBytes(new File(thumb).toPath());
        // Only the first three bytes are compared; they are copied out because byte2HexStr renders
        // a fixed leading span of whatever array it gets.
        assertEquals("FFD8FF", ToolUtils.byte2HexStr(Arrays.copyOf(jpeg, 3)));
        assertTrue(new File(thumb(emptyCached)).length() > 0);
        // After the reset the retriever has no frames, so the second call can return the path only
        // by finding the cached file.
        ShadowMediaMetadataRetriever.reset();
        assertEquals(thumb, thumb(video));
        // A path with no file behind it answers an empty string.
        assertEquals("", thumb(new File(storage.getRoot(), "missing.mp4").getAbsolutePath()));
    }

    private String thumb(String video) throws InterruptedException {
        RecordingCallback callback = new RecordingCallback();
        module.getVideoThumb(video, callback);
        String answer = callback.await().answers.get(0);
        // Strips the "invoke " prefix and leaves the path the module answered.
        return answer.substring("invoke ".length());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        // %032x pads with leading zeros, because BigInteger drops zero leading bytes; this keeps
        // every name at 32 hex digits, as the module's names are expected to be.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void byte2HexStrRendersNineBytesUpperCase() {
        byte[] bytes = {0x0A, (byte) 0xFF, 1, 2, 3, 4, 5, 6, 7, 8};
        // Ten bytes go in and nine come out: each byte becomes two uppercase hex digits with a
        // leading zero (0x0A gives 0A, 0xFF gives FF), and the tenth byte, 8, is dropped.
        assertEquals("0AFF01020304050607", ToolUtils.byte2HexStr(bytes));
    }
}
