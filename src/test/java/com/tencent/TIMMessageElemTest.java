package com.tencent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** Image, sound, video and file elements: sent from local files, received, and downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TIMMessageElemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String file(String name, String content) throws IOException {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return f.getPath();
    }

    /** Sends the message from elm-sam to elm-tom and answers it as tom receives it. */
    private TIMMessage sendAndReceive(TIMMessage msg) {
        ImResult.login("elm-tom");
        ImResult.login("elm-sam");
        ImResult<TIMMessage> sent = new ImResult<TIMMessage>();
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "elm-tom").sendMessage(msg, sent);
        sent.value();
        ImResult.login("elm-tom");
        ImResult<List<TIMMessage>> got = new ImResult<List<TIMMessage>>();
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "elm-sam").getMessage(1, null, got);
        return got.value().get(0);
    }

    @Test
    public void soundAndFileArriveAndDownload() throws Exception {
        TIMMessage msg = new TIMMessage();
        TIMSoundElem sound = new TIMSoundElem();
        sound.setPath(file("voice.amr", "sound bytes"));
        sound.setDuration(3);
        msg.addElement(sound);
        TIMFileElem fileElem = new TIMFileElem();
        fileElem.setPath(file("notes.txt", "file bytes"));
        fileElem.setFileName("notes.txt");
        msg.addElement(fileElem);

        TIMMessage got = sendAndReceive(msg);
        assertEquals(2, got.getElementCount());
        TIMSoundElem gotSound = (TIMSoundElem) got.getElement(0);
        assertEquals(TIMElemType.Sound, gotSound.getType());
        assertEquals(3, gotSound.getDuration());
        ImResult<byte[]> bytes = new ImResult<byte[]>();
        gotSound.getSound(bytes);
        assertArrayEquals("sound bytes".getBytes("UTF-8"), bytes.value());

        TIMFileElem gotFile = (TIMFileElem) got.getElement(1);
        assertEquals("notes.txt", gotFile.getFileName());
        File saved = new File(tmp.getRoot(), "down/notes.txt");
        ImResult<Object> done = new ImResult<Object>();
        gotFile.getToFile(saved.getPath(), done);
        assertTrue(done.get().succeeded);
        assertEquals("file bytes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void imageAndVideoArriveAndDownload() throws Exception {
        TIMMessage msg = new TIMMessage();
        TIMImageElem image = new TIMImageElem();
        image.setPath(file("pic.jpg", "picture"));
        msg.addElement(image);
        TIMVideoElem video = new TIMVideoElem();
        video.setVideoPath(file("clip.mp4", "video"));
        video.setSnapshotPath(file("cover.jpg", "cover"));
        TIMVideo info = new TIMVideo();
        info.setType("mp4");
        info.setDuaration(12);
        video.setVideo(info);
        msg.addElement(video);

        TIMMessage got = sendAndReceive(msg);
        List<TIMImage> images = ((TIMImageElem) got.getElement(0)).getImageList();
        assertEquals(3, images.size());
        File pic = new File(tmp.getRoot(), "pic-down.jpg");
        ImResult<Object> picDone = new ImResult<Object>();
        images.get(0).getImage(pic.getPath(), picDone);
        assertTrue(picDone.get().succeeded);
        assertEquals("picture", new String(Files.readAllBytes(pic.toPath()), "UTF-8"));

        TIMVideoElem gotVideo = (TIMVideoElem) got.getElement(1);
        assertEquals(12, gotVideo.getVideoInfo().getDuaration());
        File clip = new File(tmp.getRoot(), "clip-down.mp4");
        ImResult<Object> clipDone = new ImResult<Object>();
        gotVideo.getVideoInfo().getVideo(clip.getPath(), clipDone);
        assertTrue(clipDone.get().succeeded);
        assertEquals("video", new String(Files.readAllBytes(clip.toPath()), "UTF-8"));
        File cover = new File(tmp.getRoot(), "cover-down.jpg");
        ImResult<Object> coverDone = new ImResult<Object>();
        gotVideo.getSnapshotInfo().getImage(cover.getPath(), coverDone);
        assertTrue(coverDone.get().succeeded);
        assertEquals("cover", new String(Files.readAllBytes(cover.toPath()), "UTF-8"));
    }

    @Test
    public void missingLocalFileFailsTheSend() {
        ImResult.login("elm-uma");
        TIMMessage msg = new TIMMessage();
        TIMImageElem image = new TIMImageElem();
        image.setPath(new File(tmp.getRoot(), "absent.jpg").getPath());
        msg.addElement(image);
        ImResult<TIMMessage> sent = new ImResult<TIMMessage>();
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "elm-uma").sendMessage(msg, sent);
        assertEquals(6004, sent.get().code);
    }

    @Test
    public void downloadOfUnknownElementFails() {
        TIMFileElem never = new TIMFileElem();
        ImResult<byte[]> bytes = new ImResult<byte[]>();
        never.getFile(bytes);
        assertEquals(6004, bytes.get().code);
    }
}
