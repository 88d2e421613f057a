/*
 * Exercises the text-to-speech and link-to-text screens against the test server. It covers
 * synthesis and export of a voiceover, the voice and speed pickers, and text extraction from a
 * shared page. It also checks that exhausted quotas lead to the membership screen and that replies
 * arriving after a screen is destroyed change nothing. Each test signs in, starts the screen,
 * drives its views and polls for asynchronous results; server-side quota counters are read back
 * with TestServer.setUser(phone).
 */
package com.telreno.dniu.aitext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.my.MyVipActivity;
import com.telreno.dniu.activity.txt.TxtAudioActivity;
import com.telreno.dniu.activity.txt.TxtGetActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import server.TestServer;
import unnamed.ApiConfig;
import unnamed.ClipUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TxtTest extends AiBase {

    @Test
    public void voiceoverIsSynthesizedAndExported() throws Exception {
        signIn();
        TxtAudioActivity screen = start(TxtAudioActivity.class, null);
        ((EditText) screen.findViewById(R.id.input)).setText("你好，欢迎使用配音");
        // The counter shows the typed length over the limit, so the nine characters of this text
        // give "9/200".
        assertEquals("9/200", ((TextView) screen.findViewById(R.id.count)).getText().toString());
        click(screen.findViewById(R.id.play));
        waitFor(() -> "停止播放".equals(screen.playButton.getText().toString()));
        assertEquals("合成配音成功", ShadowToast.getTextOfLatestToast());
        // Each synthesis spends one transform from the server's user record. After the first it
        // reads "2", and after the second "1".
        assertEquals("2", new JSONObject(TestServer.setUser(phone)).getString("transformNum"));
        // ffprobe, run on the synthesized file, must report an audio stream, so the download is
        // real audio and not an error body.
        assertEquals("audio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", screen.audioUrl).trim());
        // Edited text is synthesized anew: the button leaves playback for synthesis.
        screen.textInput.setText("第二段配音");
        assertEquals("合成配音", screen.playButton.getText().toString());
        click(screen.playButton);
        waitFor(() -> "停止播放".equals(screen.playButton.getText().toString()));
        assertEquals("1", new JSONObject(TestServer.setUser(phone)).getString("transformNum"));

        // The phone's free space, which Aria checks before it downloads.
        File album = new File(ClipUtil.getExportFilePath("x")).getParentFile();
        // 1 << 20 = 1,048,576 blocks are registered for total, free and available alike, enough
        // for the space check to pass.
        ShadowStatFs.registerStats(album, 1 << 20, 1 << 20, 1 << 20);
        click(screen.findViewById(R.id.export));
        waitFor(screen::isFinishing);
        assertEquals("导出配音成功，已保存到相册", ShadowToast.getTextOfLatestToast());
        // The export is found by its file name prefix in the album directory, which is the parent
        // of any export path.
        File[] out = album.listFiles((d, n) -> n.startsWith("DNBAudio"));
        assertEquals("audio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", out[0].getPath()).trim());
    }

    @Test
    public void eachVoiceInTheSheetPlaysItsOwnSample() throws Exception {
        signIn();
        TxtAudioActivity screen = start(TxtAudioActivity.class, null);
        String[] samples = {"nan1.mp3", "nan2.mp3", "nv1.mp3", "nv2.mp3"};
        DataSource[] sources = new DataSource[samples.length];
        for (int i = 0; i < samples.length; i++) {
            try (AssetFileDescriptor afd = screen.getAssets().openFd(samples[i])) {
                sources[i] = DataSource.toDataSource(afd);
            }
            // Robolectric decodes no media: the player's shadow gets the sample's length as ffprobe reads it.
            String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", "src/main/assets/" + samples[i]);
            // MediaInfo takes milliseconds, so a reading of "2.35" seconds becomes 2350. The
            // second argument sets no preparation delay.
            ShadowMediaPlayer.addMediaInfo(sources[i], new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(seconds.trim()) * 1000), 0));
        }
        click(screen.findViewById(R.id.voice_layout));
        ListView rows = alert().getWindow().findViewById(R.id.listview);
        // Rows are clicked from last to first, so each click changes the player's source from the
        // previous one. The check therefore cannot pass on a source left over from an earlier
        // click.
        for (int i = samples.length - 1; i >= 0; i--) {
            rows.performItemClick(null, i, 0);
            assertEquals(sources[i], shadowOf(screen.assetPlayer).getDataSource());
            assertTrue(screen.assetPlayer.isPlaying());
        }
    }

    @Test
    public void speedSheetCancelKeepsTheSpeed() throws Exception {
        signIn();
        TxtAudioActivity screen = start(TxtAudioActivity.class, null);
        click(screen.findViewById(R.id.speed_layout));
        AlertDialog sheet = alert();
        ListView rows = sheet.getWindow().findViewById(R.id.listview);
        // Row 0 is picked, but the left button dismisses the sheet, so the speed stays "0" with
        // its normal-speed label.
        rows.performItemClick(null, 0, 0);
        sheet.getWindow().findViewById(R.id.left).performClick();
        assertEquals("0", screen.speedId);
        assertEquals("正常语速", ((TextView) screen.findViewById(R.id.speed_name)).getText().toString());

        click(screen.findViewById(R.id.speed_layout));
        sheet = alert();
        ((ListView) sheet.getWindow().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // This time the right button confirms row 0, which maps to speed id "-2" and the 0.6x
        // label.
        sheet.getWindow().findViewById(R.id.right).performClick();
        assertEquals("-2", screen.speedId);
        assertEquals("0.6倍速", ((TextView) screen.findViewById(R.id.speed_name)).getText().toString());
    }

    @Test
    public void textIsExtractedFromAVideoLink() throws Exception {
        signIn();
        TxtGetActivity screen = start(TxtGetActivity.class, null);
        ((EditText) screen.findViewById(R.id.link_input)).setText("复制打开抖音 " + TestServer.start() + "static/share1.html 看视频");
        click(screen.findViewById(R.id.btn_go));
        waitFor(() -> screen.textOutput.getText().length() > 0);
        assertEquals("大家好，今天给大家分享一款好用的剪辑工具，三步就能做出爆款视频。", screen.textOutput.getText().toString());

        click(screen.findViewById(R.id.btn_jump));
        // The jump button hands the extracted text to the next screen under the "txt_audio" extra.
        assertEquals(screen.textOutput.getText().toString(), shadowOf(screen).getNextStartedActivity().getStringExtra("txt_audio"));
    }

    /** A status request still on its way when the screen is left does nothing there: no new player, no text filled in. */
    @Test
    public void leavingTheScreenEndsItsJob() throws Exception {
        signIn();
        ActivityController<TxtAudioActivity> audio = Robolectric.buildActivity(TxtAudioActivity.class, intent(TxtAudioActivity.class)).setup();
        audio.get().textInput.setText("你好");
        click(audio.get().playButton);
        ActivityController<TxtGetActivity> get = Robolectric.buildActivity(TxtGetActivity.class, intent(TxtGetActivity.class)).setup();
        get.get().linkInput.setText(TestServer.start() + "static/share1.html");
        click(get.get().findViewById(R.id.btn_go));
        // Waits up to 200 × 50 ms = 10 s until the server reports both tasks finished, so the
        // status requests sent next receive a finished reply.
        for (int i = 0; i < 200 && !(done(audio.get().taskId) && done(get.get().taskId)); i++) Thread.sleep(50);
        // These requests are started while both activities are alive, but they are answered only
        // after the activities are destroyed.
        audio.get().queryTaskStatus();
        get.get().pollExtractStatus();
        audio.pause().stop().destroy();
        get.pause().stop().destroy();
        // Gives the replies a second to come back on network threads. The main looper then runs
        // whatever they posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(audio.get().speechPlayer);
        assertEquals("", get.get().textOutput.getText().toString());
    }

    /**
     * True only when a task id was assigned and the server's query_task reply contains
     * "status":"2". A null id means the job has not started.
     */
    static boolean done(String taskId) {
        return taskId != null && TestServer.call("query_task", "token=" + ApiConfig.token + "&taskId=" + taskId).toString().contains("\"status\":\"2\"");
    }

    @Test
    public void usedUpQuotasOfferTheMembership() throws Exception {
        // Both quotas start at zero, so the first extraction and the first synthesis are each
        // refused with a membership prompt.
        signIn("parsingNum", "0", "transformNum", "0");
        TxtGetActivity get = start(TxtGetActivity.class, null);
        ((EditText) get.findViewById(R.id.link_input)).setText(TestServer.start() + "static/share1.html");
        click(get.findViewById(R.id.btn_go));
        waitFor(() -> alert() != null && message(alert()).contains("文案提取次数已用完"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MyVipActivity.class.getName(), shadowOf(get).getNextStartedActivityForResult().intent.getComponent().getClassName());

        TxtAudioActivity audio = start(TxtAudioActivity.class, null);
        ((EditText) audio.findViewById(R.id.input)).setText("配音");
        click(audio.findViewById(R.id.play));
        waitFor(() -> message(alert()).contains("文案配音次数已用完"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The membership screen is opened for result with request code 99.
        assertEquals(99, shadowOf(audio).getNextStartedActivityForResult().requestCode);
    }
}
