/*
 * Runs the SDK's messaging against a server started per test, with alice bound through the
 * singleton `FreeppSDK` and other accounts as `SdkPeer` clients. Sends are checked on both sides:
 * the `Recorder` gets alice's send, upload and download events, and the peer reads the matching
 * notice (MMS, MRD, JMG, MMG). Received messages arrive through `events.message`, and group state
 * is read back through the SDK's info calls. Binding errors are produced by restarting the server,
 * which forgets the session.
 */
package com.quarovex.freeppsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import com.obvonix.wowchat.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The IM SDK's jobs (bind, one-to-one text and files, groups) against the replacement server and mosquitto. */
@RunWith(RobolectricTestRunner.class)
public class FreeppSDKMessagingTest {
    private StubServer server;
    private final SdkPeer.Recorder events = new SdkPeer.Recorder();
    private final FreeppSDK sdk = FreeppSDK.getInstance();
    private String me;
    private SdkPeer bob, carol;

    @Before
    public void bind() throws Exception {
        server = StubServer.start();
        assertTrue(sdk.initialize(RuntimeEnvironment.getApplication(), SdkPeer.APP_KEY, events));
        assertEquals(0, sdk.setParameter("rootcs", SdkPeer.ROOTCS));
        me = sdk.bindAppAccount("alice", "13800000001", "Alice");
        assertNotNull(me);
        // A successful bind leaves error code 0.
        assertEquals(0, sdk.getLastErrorCode());
        bob = new SdkPeer("bob");
    }

    @After
    public void unbind() throws Exception {
        sdk.resetCurrentAccount(true);
        if (bob != null) bob.close();
        if (carol != null) carol.close();
        server.stop();
    }

    @Test
    public void exchangesTextAndFilesWithAnotherAccount() throws Exception {
        String id = sdk.sendMessage(bob.freepp, "text/plain", "你好，Bob", null, null);
        events.await("send", id, 0);
        JSONObject got = bob.receive("MMS");
        assertEquals(me, got.getString("src"));
        // The text arrives URL-encoded in the MMS notice, so it is decoded before comparing.
        assertEquals("你好，Bob", URLDecoder.decode(got.getString("text"), "UTF-8"));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        byte[] data = new byte[20000];
        // Seed 1 makes the 20000 photo bytes the same on each run.
        new java.util.Random(1).nextBytes(data);
        FileOutputStream out = new FileOutputStream(photo);
        out.write(data);
        out.close();
        id = sdk.sendMessage(bob.freepp, "image/jpeg", "", photo.getPath(), null);
        events.await("send", id, 0);
        // A file send reports both the send result and upload progress up to 100.
        events.await("upload", id, 100);
        got = bob.receive("MMS");
        // The attachment's name comes from the file path, since the text is empty.
        assertEquals("photo.jpg", got.getString("filename"));
        assertArrayEquals(data, bob.attachment(id));

        bob.send(me, null, bob.freepp + "-1", "text/plain", "收到", null, "");
        OneToOneMessage text = events.message(OneToOneMessage.class);
        assertEquals(bob.freepp, text.getSender());
        assertEquals("收到", text.getTextContent());
        // Reporting status 2 sends bob an MRD notice with the same message id.
        assertEquals(0, sdk.reportMessageStatus(bob.freepp, text.getMessageId(), 2));
        assertEquals(text.getMessageId(), bob.receive("MRD").getString("id"));

        byte[] reply = "回信的附件".getBytes("UTF-8");
        bob.send(me, null, bob.freepp + "-2", "application/octet-stream", "", reply, "f.bin");
        OneToOneMessage file = events.message(OneToOneMessage.class);
        assertEquals(MimeType.APPLICATION_OCTET_STREAM, file.getMimeType());
        File saved = new File(photo.getParent(), "reply.bin");
        // The caller picks the save path, so the file sent as f.bin is stored as reply.bin; 0 is
        // the attachment index.
        assertEquals(0, sdk.downloadMessageAttachment(file.getMessageId(), 0, saved.getPath()));
        events.await("download", file.getMessageId(), 0);
        assertArrayEquals(reply, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void createsJoinsAndLeavesAGroup() throws Exception {
        carol = new SdkPeer("carol");
        String group = sdk.createGroupChat("项目组", new String[] {bob.freepp});
        assertNotNull(group);
        // Creating the group invites bob, and his JMG names alice as the inviter.
        assertEquals(me, bob.receive("JMG").getString("freeppinviter"));
        assertEquals(0, sdk.joinGroupChat(group, new String[] {carol.freepp}));
        assertEquals(group, carol.receive("JMG").getString("id"));

        Group info = sdk.getGroupChatInfo(group);
        assertEquals("项目组", info.getGroupName());
        assertEquals(me, info.getOwner());
        // The member set holds the owner and both invitees, three in all.
        assertEquals(new HashSet<String>(Arrays.asList(me, bob.freepp, carol.freepp)), info.getMemberList());
        List<Group> mine = sdk.getGroupChatInfoList();
        assertEquals(1, mine.size());
        assertEquals(group, mine.get(0).getGroupId());

        String id = sdk.sendGroupMessage(group, "text/plain", "大家好", null, null);
        events.await("send", id, 0);
        assertEquals(group, carol.receive("MMG").getString("group"));

        assertEquals(0, sdk.leaveGroupChat(group, new String[] {me}));
        LeaveGroupMessage left = events.message(LeaveGroupMessage.class);
        assertEquals(Collections.singleton(me), left.getLeavedList());
        // Once alice leaves, ownership passes to bob and her own group list becomes empty.
        assertEquals(bob.freepp, sdk.getGroupChatInfo(group).getOwner());
        assertTrue(sdk.getGroupChatInfoList().isEmpty());
    }

    @Test
    public void bindErrors() throws Exception {
        // the same account's other client with a wrong password is refused and leaves this binding alone
        assertEquals(1002, AppHost.bind("alice", "pwalice", "not-the-challenge").getInt("oper_result"));
        assertNotNull(sdk.getGroupChatInfoList());

        // a server that no longer knows the session: error -12, onSystemEvent(1), the binding dropped
        bob.close();
        server.stop();
        // The restarted server no longer knows alice's session, and bob is made again on it.
        server = StubServer.start();
        bob = new SdkPeer("bob");
        // The failed call returns null with error -12 and raises system event 1; after that, sends
        // fail with -15 until alice binds again.
        assertNull(sdk.getGroupChatInfoList());
        assertEquals(-12, sdk.getLastErrorCode());
        events.await("system", 1);
        assertNull(sdk.sendMessage(bob.freepp, "text/plain", "hi", null, null));
        assertEquals(-15, sdk.getLastErrorCode());

        // binding again works
        assertNotNull(sdk.bindAppAccount("alice", "13800000001", "Alice"));
        String id = sdk.sendMessage(bob.freepp, "text/plain", "hi", null, null);
        events.await("send", id, 0);
    }
}
