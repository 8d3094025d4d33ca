/*
 * Background thread that sends an HTTP GET to Settings.createUserUrl and reads the whole response
 * body as text. It posts the text, with the pending new username and password from Settings, in a
 * Message to settings.handler. After posting, it clears those pending credentials. On any failure
 * it logs the error and posts nothing, so the pending credentials stay set and the UI receives no
 * result.
 */
package com.dravetor.GUI;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class CreateUserThread extends Thread {
    private final Settings settings;

    CreateUserThread(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        String result = "";
        HttpClient httpClient;
        HttpGet request;
        HttpResponse response;
        BufferedReader br = null;

        AppHelper.getInstance().log(Log.INFO, "EVENT, settings AutoCreateNewUser initiate request");

        try {
            setName("SttingsCreateUserHttp");
            httpClient = new DefaultHttpClient();
            request = new HttpGet();
            // The trimmed URL, with one leading "*" removed, is written back to the static field,
            // so the cleaned form persists for later requests. For example, " *abc " becomes
            // "abc".
            Settings.createUserUrl = Settings.createUserUrl.trim();
            if (Settings.createUserUrl.indexOf("*") == 0)
                Settings.createUserUrl = Settings.createUserUrl.substring(1);
            request.setURI(new URI(Settings.createUserUrl));

            response = httpClient.execute(request);
            // Reads the body line by line and appends the platform line separator after every
            // line, including the last. A non-empty result therefore ends with a separator.
            br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
            StringBuffer sb = new StringBuffer("");
            String line;
            String NL = System.getProperty("line.separator");
            while ((line = br.readLine()) != null) {
                sb.append(line + NL);
            }
            br.close();
            result = sb.toString();

            if (result == null)
                result = "";

            String style = "EVENT, AutoCreateNewUser request result: " + result;
            AppHelper.getInstance().log(Log.INFO, style);

            // The bundle keys "result", "username" and "password" are the ones CreateUserHandler
            // reads.
            Message message = new Message();
            Bundle bundle = new Bundle();
            message.what = 0;
            bundle.putString("result", result);
            bundle.putString("username", settings.newUsername);
            bundle.putString("password", settings.newPassword);
            message.setData(bundle);
            settings.handler.sendMessage(message);
            // The credentials are cleared only after sendMessage, and the bundle already holds the
            // immutable strings, so the handler still receives them.
            settings.newUsername = "";
            settings.newPassword = "";
        } catch (Throwable e) {
            // Failures before sendMessage skip both the post and the clearing of the pending
            // credentials.
            AppHelper.getInstance().log(2, "AutoCreateNewUser CreateUser HTTP request", e);
        }

        // Closes the reader when an exception came after it was opened. A second close after the
        // normal close has no effect on a BufferedReader.
        if (br != null) {
            try {
                br.close();
            } catch (Throwable e) {
            }
        }
    }
}
