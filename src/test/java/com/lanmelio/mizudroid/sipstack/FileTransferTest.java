package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetor.GUI.AppHelper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Files moved by the engine: FTP against pyftpdlib (Debian python3-pyftpdlib) on loopback, HTTP against a test server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileTransferTest {
    final Process[] ftpd = new Process[1];
    File ftpRoot;
    String ftpUrl;
    AccountSettings phone;

    /** pyftpdlib serving root on a free loopback port to user files/filespw; returns the FILENAME url. */
    public static String startFtp(File root, Process[] server) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server[0] = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "" + port,
                "-d", root.getPath(), "-u", "files", "-P", "filespw", "-w").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue("ftp server up", SipCoreTest.await(() -> {
            try (Socket c = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }));
        return "ftp://files:filespw@127.0.0.1:" + port + "/FILENAME";
    }

    @BeforeClass
    public static void kamailio() throws Exception {
        SipCoreTest.kamailio();
    }

    @Before
    public void setUp() throws Exception {
        ftpRoot = Files.createTempDirectory("ftproot").toFile();
        ftpUrl = startFtp(ftpRoot, ftpd);
    }

    @After
    public void tearDown() {
        if (phone != null) phone.appSettings.stop(true);
        AppHelper.settings = new HashMap<String, List<String>>();
        ftpd[0].destroy();
    }

    @Test
    public void loadFileRemoteFetchesFromTheFtpAddress() throws Exception {
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        Files.write(new File(ftpRoot, "rec.bin").toPath(), data);
        phone = SipCoreTest.start("alice", "alicepw", "ftp_addr", ftpUrl).stack;
        assertTrue(phone.loadFileRemote("rec.bin"));
        File got = new File(phone.engine.workDir, "rec.bin");
        assertTrue("downloaded", SipCoreTest.await(() -> got.length() == data.length));
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));
    }

    @Test
    public void httpSaveFileRemoteThenLoadFileRemoteSync() throws Exception {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/files/", x -> {
            String name = x.getRequestURI().getPath().substring(7);
            if (x.getRequestMethod().equals("POST")) files.put(name, x.getRequestBody().readAllBytes());
            byte[] body = files.getOrDefault(name, new byte[0]);
            x.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/files/";
            phone = SipCoreTest.start("alice", "alicepw", "voicerechttp_addr", base + "FILENAME", "http_addr", base).stack;
            assertTrue(phone.saveFileRemote("note.txt", "first line\r\nsecond"));
            assertTrue("uploaded", SipCoreTest.await(() -> files.containsKey("note.txt")));
            assertEquals("first line\r\nsecond", phone.loadFileRemoteSync("note.txt"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void contactsFetchedAtStart() throws Exception {
        Files.write(new File(ftpRoot, "contacts.txt").toPath(),
                "Alice,sip:alice@127.0.0.1,555100,1,\r\nBob,sip:bob@127.0.0.1,555200,2,\r\n".getBytes("UTF-8"));
        phone = SipCoreTest.start("alice", "alicepw", "loadcontacts", "4", "ftp_contacts", ftpUrl).stack;
        assertTrue("contacts loaded", SipCoreTest.await(() -> phone.engine.contacts.size() == 2));
        assertEquals("555200", phone.engine.findContact("sip:bob@127.0.0.1").phone);
    }
}
