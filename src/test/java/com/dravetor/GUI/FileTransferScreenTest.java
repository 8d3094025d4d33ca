package com.dravetor.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import com.lanmelio.mizudroid.sipstack.AccountSettings;
import com.lanmelio.mizudroid.sipstack.FileTransferTest;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import com.lanmelio.mizudroid.sipstack.SipStackWrapper;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The FileTransfer screen sends the chosen file to the configured FTP server (pyftpdlib on loopback). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileTransferScreenTest {
    @Test
    public void sendFileUploadsTheChosenFile() throws Exception {
        File root = Files.createTempDirectory("ftproot").toFile();
        Process[] ftpd = new Process[1];
        String url = FileTransferTest.startFtp(root, ftpd);
        try {
            Application app = RuntimeEnvironment.getApplication();
            PhoneService service = Robolectric.buildService(PhoneService.class).get();
            PhoneService.instance = service;
            service.sipStack = new SipStackWrapper(app, service);
            service.sipStack.stack = new AccountSettings(app, service.sipStack);
            service.sipStack.stack.engine = new SipSettings(app, service.sipStack);
            service.sipStack.stack.engine.defaultFtpUrl = url;
            byte[] data = new byte[3000];
            new java.util.Random(3).nextBytes(data);
            File chosen = new File(app.getFilesDir(), "photo.jpg");
            Files.write(chosen.toPath(), data);

            FileTransfer screen = Robolectric.buildActivity(FileTransfer.class,
                    new Intent(app, FileTransfer.class).putExtra("destination", "bob")).setup().get();
            ((EditText) screen.findViewById(R.id.filepath)).setText(chosen.getPath());
            screen.sendFile();
            File sent = new File(root, "photo.jpg");
            for (int i = 0; i < 200 && sent.length() < data.length; i++) Thread.sleep(50);
            assertArrayEquals(data, Files.readAllBytes(sent.toPath()));
            assertTrue(screen.isFinishing());
        } finally {
            ftpd[0].destroy();
            PhoneService.instance = null;
        }
    }
}
