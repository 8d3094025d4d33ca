package com.dravetor.GUI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.lanmelio.mizudroid.sipstack.FtpUploadThread;
import com.lanmelio.mizudroid.sipstack.SipStackWrapper;

/**
 * Sends a file to a contact: the destination comes with the extra "destination" (or is picked from
 * the contacts tab), the file from the system's file chooser; the SIP stack uploads it to the FTP
 * address (ftp_addr) and then sends the destination the file's address in a chat.
 */
public class FileTransfer extends Activity {
    public static FileTransfer current = null;
    String destination = "";
    EditText filePath = null;

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            current = this;
            AppHelper.registerActivity(this);
            setContentView(R.layout.file_transfer);
            AppHelper.getInstance().log(5, "EVENT, filetransfer created");
            if (getIntent().getStringExtra("destination") != null) destination = getIntent().getStringExtra("destination").trim();
            setTitle(getResources().getString(R.string.btn_ftp) + (destination.length() > 0 ? ": " + destination : ""));
            PhoneService.pickAction = "";
            filePath = (EditText) findViewById(R.id.filepath);
            ((Button) findViewById(R.id.btn_ct_sel)).setOnClickListener(new FileTransferBackListener(this));
            ((Button) findViewById(R.id.btn_choose_file)).setOnClickListener(new FileTransferFirstActionListener(this));
            ((Button) findViewById(R.id.btn_send_file)).setOnClickListener(new FileTransferSecondActionListener(this));
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "filetransfer create", t);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (current == this) current = null;
    }

    public final void chooseFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.filechooser_title)), 1);
        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.filemanages_err), Toast.LENGTH_LONG).show();
            AppHelper.getInstance().logError(2, "filetransfer ChooseFile", t);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            filePath.setText(uri.getPath() != null ? uri.getPath() : uri.toString());
        }
    }

    public final void sendFile() {
        try {
            String path = filePath.getText().toString().trim();
            if (destination.length() <= 0) {
                Toast.makeText(this, getResources().getString(R.string.filetransfer_seldest), Toast.LENGTH_LONG).show();
                return;
            }
            if (path.length() <= 0) {
                Toast.makeText(this, getResources().getString(R.string.filetransfer_selfile), Toast.LENGTH_LONG).show();
                return;
            }
            AppHelper.getInstance().log(4, "EVENT, filetransfer SendFile " + path + " to " + destination);
            if (PhoneService.instance != null && PhoneService.instance.sipStack != null && PhoneService.instance.sipStack.stack != null
                    && PhoneService.instance.sipStack.stack.engine != null) {
                final FtpUploadThread upload = new FtpUploadThread("", path, "", PhoneService.instance.sipStack.stack.engine);
                final SipStackWrapper sip = PhoneService.instance.sipStack;
                final String to = destination;
                new Thread() {
                    public void run() {
                        upload.run();
                        if (upload.fileUrl.length() > 0) sip.sendChat(to, upload.fileUrl);
                    }
                }.start();
                Toast.makeText(this, getResources().getString(R.string.filetransfer_succeded), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.err_msg_5), Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "filetransfer SendFile", t);
        }
    }
}
