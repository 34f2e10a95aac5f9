package com.cyroza.module.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyroza.baseapp.view.PhotoViewActivity;
import com.cyroza.baseapp.view.PhotoViewFragment;
import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.presenter.ContactServiceActivity;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.filetransmit.realtransmit.protodatahandler.IMFileProtocolProcessor;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.module.im.IMEnvironment;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.module.im.viewholder.MessageHolder;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import server.Gateway;
import server.StandIn;
import server.im.FileClient;
import server.im.FrameClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures, voice clips and files in the chat with the agent (the supplier 13800000001 on the app, the agent 20001 on a
 * second client without the SDK), the chat opened through 帮助 → 转人工 on a weekday morning.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPictureAndFileTest {

    private StandIn standIn;
    private FrameClient agent;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        Host.newInstall();
        agent = new FrameClient(20001, token("20001"), IMEnvironment.getInstance().getImAppID());
    }

    /** Logs the IM SDK out, so its connection does not outlive the test and come back for the next one. */
    @After
    public void tearDown() throws Exception {
        agent.close();
        Host.restoreDeviceTime();
        Host.logOutIM();
    }

    /** "+" → 相册 → pick a photo: the SDK uploads it and sends the picture; the agent gets it and can download it. */
    @Test
    public void sendPicture() throws Exception {
        IMChatMessageActivity chat = openChat();
        write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.png"), png(1200, 800));

        func(chat, "相册");
        Intent picker = shadowOf(chat).getNextStartedActivity();
        MatisseActivity matisse = Robolectric.buildActivity(MatisseActivity.class, picker).setup().get();
        GridView grid = find(matisse.getWindow().getDecorView(), GridView.class, null);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        find(matisse.getWindow().getDecorView(), Button.class, "确定").performClick();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, shadowOf(matisse).getResultIntent());

        ProtoIM.ImMsg got = awaitMessage();
        assertEquals(3, got.getMsgType());
        String thumbnail = got.getAttch(0).getAttachUrl();
        assertTrue(thumbnail, thumbnail.endsWith("_Small.png"));
        // the agent downloads the very picture the app prepared and uploaded
        XMessage mine = XMessageDao.getMessageByMsgId(got.getMsgId());
        byte[] uploaded = Files.readAllBytes(new File(IMWorkManager.getInstance().getLocalImagePath(mine, 1)).toPath());
        assertArrayEquals(uploaded, FileClient.media(thumbnail.replace("_Small", "")));
        // and the chat shows it as sent, its bubble showing the picture loaded from the local file
        Host.until(() -> row(chat, got.getMsgId()) != null && !row(chat, got.getMsgId()).pbSending.isShown()
                && row(chat, got.getMsgId()).ivMsgPic.getDrawable() != null);
        assertEquals(View.VISIBLE, row(chat, got.getMsgId()).ivMsgPic.getVisibility());
    }

    /** The agent's picture shows as a thumbnail; tapping it opens the viewer on the full picture. */
    @Test
    public void seePicture() throws Exception {
        IMChatMessageActivity chat = openChat();
        JSONObject up = FileClient.uploadPicture(20001, IMEnvironment.getInstance().getImAppID(), "invoice.png", png(900, 1500));
        String thumbnail = up.getString("imgSmallName");
        ProtoIM.ImMsg sent = agent.sendAttach(10001, 3, ProtoIM.ImMsgAttach.newBuilder().setAttachType(3)
                .setAttachId("invoice").setAttachName("invoice").setAttachUrl(thumbnail)
                .setWidth(up.getIntValue("width")).setHeight(up.getIntValue("height")).build());

        Host.until(() -> row(chat, sent.getMsgId()) != null && row(chat, sent.getMsgId()).ivMsgPic.getDrawable() != null);
        row(chat, sent.getMsgId()).rlMsgContent.performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        PhotoViewFragment page = (PhotoViewFragment) viewer.getSupportFragmentManager().getFragments().get(0);
        assertEquals("https://im.example:443/v1/img/" + thumbnail.replace("_Small", ""), page.getArguments().getString("extra.data"));
        View progress = viewer.findViewById(com.cyroza.baseapp.R.id.pb_progress);
        Host.until(() -> progress.getVisibility() == View.GONE);
        assertTrue(((ImageView) viewer.findViewById(com.cyroza.baseapp.R.id.photo_view)).getDrawable() != null);
    }

    /**
     * "+" → 文件: the file goes up in 30 KB chunks over the large-file socket and the agent downloads the same
     * bytes; the agent's file, tapped in the chat, comes down into the download folder unchanged. Each
     * transfer's connection is closed when it is done, and the thread that read its frames ends with it.
     */
    @Test
    public void sendAndReceiveFile() throws Exception {
        IMChatMessageActivity chat = openChat();
        int readers = fileFrameReaders();
        byte[] report = random(100_000);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/对账单.pdf");
        write(file, report);

        func(chat, "文件");
        Intent picker = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ProtoIM.ImMsg got = awaitMessage();
        assertEquals(6, got.getMsgType());
        assertEquals("对账单.pdf", got.getAttch(0).getAttachName());
        try (FileClient files = new FileClient(20001, token("20001"))) {
            assertArrayEquals(report, files.download(got.getAttch(0).getAttachId()));

            byte[] contract = random(70_000);
            String hash = files.upload("合同.docx", contract);
            ProtoIM.ImMsg sent = agent.sendAttach(10001, 6, ProtoIM.ImMsgAttach.newBuilder().setAttachType(6)
                    .setAttachId(hash).setAttachName("合同.docx").setAttachSize(contract.length).setAttachUrl("").build());
            Host.until(() -> row(chat, sent.getMsgId()) != null);
            MessageHolder bubble = row(chat, sent.getMsgId());
            assertEquals("[文件] 合同.docx", bubble.tvMessageContent.getText().toString());
            bubble.rlMsgContent.performClick();
            Host.until(() -> XMessageDao.getMessageByMsgId(sent.getMsgId()).getAttachStatus() == ProgressState.SUCCESS.ordinal());
            File saved = new File(IMWorkManager.getInstance().getDownFilePath(XMessageDao.getMessageByMsgId(sent.getMsgId())));
            assertEquals("合同.docx", saved.getName());
            assertArrayEquals(contract, Files.readAllBytes(saved.toPath()));
        }
        Host.until(() -> fileFrameReaders() <= readers);
    }

    /** Two of the agent's voice clips, no longer on the device, tapped one after the other: each plays once it is down. */
    @Test
    public void playTwoVoiceClips() throws Exception {
        IMChatMessageActivity chat = openChat();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Set<DataSource> clips = new HashSet<>();
        List<String> msgIds = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            String url = FileClient.uploadPicture(20001, IMEnvironment.getInstance().getImAppID(), "clip" + i + ".amr",
                    random(4000 + i)).getString("imgSmallName");
            String msgId = agent.sendAttach(10001, 2, ProtoIM.ImMsgAttach.newBuilder().setAttachType(2).setAttachId("clip" + i)
                    .setAttachName("clip" + i + ".amr").setAttachUrl(url).setAttachPlaytime(i).build()).getMsgId();
            Host.until(() -> row(chat, msgId) != null);
            String path = IMWorkManager.getInstance().getPlayVoicePath(XMessageDao.getMessageByMsgId(msgId));
            // the copy fetched on arrival is gone (the cache was cleared), so the tap fetches the clip again
            Host.until(() -> new File(path).delete());
            DataSource clip = DataSource.toDataSource(path);
            ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(1000 * i, 0));
            clips.add(clip);
            msgIds.add(msgId);
        }
        for (String msgId : msgIds) {
            row(chat, msgId).rlMsgContent.performClick();
        }
        Host.until(() -> players.size() == 2);
        assertEquals(clips, new HashSet<>(Arrays.asList(players.get(0).getDataSource(), players.get(1).getDataSource())));
    }

    /** Logs in as the supplier and opens the chat with the agent through 帮助 → 转人工 (Wednesday 10:30). */
    private IMChatMessageActivity openChat() throws Exception {
        Host.bindIMService(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Host.logIn("13800000001", "123456");
        Host.until(IMWorkManager.getInstance()::isConnected);
        Host.deviceTime(Calendar.WEDNESDAY, 10);
        main.onClick(R.drawable.icon_contact_service);
        ContactServiceActivity help = Robolectric.buildActivity(ContactServiceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        help.findViewById(R.id.btn_contact).performClick();
        Host.until(() -> shadowOf(help).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(IMChatMessageActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
    }

    /** Opens the "+" panel and taps the entry with this name. */
    private static void func(IMChatMessageActivity chat, String name) throws Exception {
        chat.findViewById(com.cyroza.module.im.R.id.iv_kb_func).performClick();
        GridView funcs = (GridView) chat.findViewById(com.cyroza.module.im.R.id.gv_kb_funcs);
        for (int i = 0; i < funcs.getAdapter().getCount(); i++) {
            View cell = funcs.getAdapter().getView(i, null, funcs);
            if (name.equals(((TextView) cell.findViewById(com.cyroza.module.im.R.id.tv_name)).getText().toString())) {
                cell.performClick();
                Host.until(() -> shadowOf(chat).peekNextStartedActivity() != null);
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** The next message the agent gets, while the app's main looper runs. */
    private ProtoIM.ImMsg awaitMessage() throws Exception {
        FutureTask<ProtoIM.ImMsg> next = new FutureTask<>(agent::nextMessage);
        new Thread(next).start();
        Host.until(next::isDone);
        return next.get();
    }

    private static List<?> adapterData(IMChatMessageActivity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(com.cyroza.module.im.R.id.rv_chat_info);
        return ((com.cyroza.module.im.adapter.ChatMessageAdapter) list.getAdapter()).getListData();
    }

    /** The bound row of the message, or null while it is not shown. */
    private static MessageHolder row(IMChatMessageActivity chat, String msgId) {
        RecyclerView list = (RecyclerView) chat.findViewById(com.cyroza.module.im.R.id.rv_chat_info);
        List<?> data = adapterData(chat);
        for (int i = 0; i < data.size(); i++) {
            if (msgId.equals(((XMessage) data.get(i)).getMsgId())) {
                return (MessageHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup && !(root instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Threads reading the frames of a large-file connection. */
    private static int fileFrameReaders() {
        int readers = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(IMFileProtocolProcessor.class.getName())) {
                    readers++;
                    break;
                }
            }
        }
        return readers;
    }

    private String token(String imId) {
        return Gateway.imToken(standIn.gateway.imUser(imId));
    }

    /** A PNG picture (drawn on the host, so its bytes are a real image). */
    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.ORANGE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static void write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}
