/*
 * Runs one network request on a worker thread and reports its progress to a Handler as messages. A
 * caller builds it with the Handler, then calls get, post or fetchImage; each of these stores the
 * request kind, URL and parameters and hands the object to TaskQueue, which starts run on a new
 * thread. run sends what 0 when it starts, then either what 2 with the response String or decoded
 * Bitmap, or what 1 with the exception, and finally tells TaskQueue it is done so that a waiting
 * request can start.
 */
package com.lorneto.offers.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest implements Runnable {

    /**
     * Receives every message; the Looper it was built with decides which thread handles them.
     */
    private Handler handler;
    /**
     * 0 = GET, 1 = POST, 4 = image; set by execute before the task is queued.
     */
    private int requestType;
    private String urlString = "";
    URL url;
    HttpURLConnection connection = null;
    Uri.Builder params;
    String response = "";



    public HttpRequest(Handler h){
        handler = h;
    }

    /**
     * The fields are set before enqueue because the queue may start run on another thread at once.
     */
    public void execute(int requestType, String urlString, Uri.Builder params){
        this.requestType = requestType;
        this.urlString = urlString;
        this.params = params;

        TaskQueue.getInstance().enqueue(this);
    }

    public void get(String urlString){
        execute(0, urlString, null);
    }

    public void post(String urlString, Uri.Builder params){
        execute(1, urlString, params);
    }

    public void fetchImage(String urlString){
        execute(4, urlString, null);
    }

    @Override
    public void run() {
        // Gives the worker thread a Looper, which is quit at the end of run.
        Looper.prepare();
        // 0 => starting
        handler.sendMessage(Message.obtain(handler, 0));

        try{
            url = new URL(urlString);


            switch (requestType){

                // GET REQUEST
                case 0:
                    connection = (HttpURLConnection) url.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Lines are joined with no separator, so a two-line body "a" and "b" arrives
                    // as "ab".
                    String line = in.readLine();
                    while (line != null) {
                        response += line;
                        line = in.readLine();
                    }
                    break;

                // POST REQUEST
                case 1:
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");

                    // Associating the connection with POST
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    // Generating the query string from given parameters
                    String query = params.build().getEncodedQuery();

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    connection.connect();
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String ln = br.readLine();
                    while (ln != null) {
                        response += ln;
                        ln = br.readLine();
                    }
                    break;

                // IMAGE REQUEST
                case 4:
                          connection = (HttpURLConnection) url.openConnection();
                          connection.setDoInput(true);
                          connection.connect();
                          // The Bitmap is sent at once; BitmapFactory returns null when the bytes
                          // cannot be decoded, and that null is then sent as the result.
                          Bitmap bm = BitmapFactory.decodeStream(connection.getInputStream());
                          Message msg = Message.obtain(handler, 2, bm);
                          handler.sendMessage(msg);
                          break;
            }

            // Text requests deliver the collected response; images were already delivered
            if (requestType < 4){
                    Message msg = Message.obtain(handler, 2, response);
                    handler.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // 1 => error
            handler.sendMessage(Message.obtain(handler, 1, e));
        }

        // Reached on success and after any caught Exception, freeing this task's slot in TaskQueue
        // so the next pending request starts.
        TaskQueue.getInstance().taskFinished(this);
        // Quit first, so that the loop returns and the thread ends.
        Looper.myLooper().quit();
        Looper.loop();
    }
}
