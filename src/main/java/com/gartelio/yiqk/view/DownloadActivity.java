/*
 * Downloads a file from the "url" intent extra into a subfolder of Info.PATH and shows progress in
 * a dialog-style activity. onCreate picks the subfolder, loads a saved session value to send as a
 * cookie, and starts a worker thread that runs down_file. The worker talks to the UI only by
 * posting numbered messages to handler. Message 0 sets up the progress bar, 1 updates it, 2 opens
 * the file by MIME type, 4 opens it as an Android package, 3 shows a toast and closes, 5 reports
 * an error, and -1 cancels. The worker writes filepath, fileSize, downLoadFileSize and conn, and
 * handler reads them.
 */
package com.gartelio.yiqk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.utils.Info;
import com.gartelio.yiqk.utils.MIME;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadActivity extends Activity {
    private ProgressBar mProgressBar;
    /**
     * Comes from Content-Length. down_file sends progress messages only after checking that this
     * is greater than zero, so the percentage division in handler never divides by zero.
     */
    private int fileSize;
    private int downLoadFileSize;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created while the activity is being built, so it runs on the main
            // thread.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    // Case 0 sets the maximum and then falls into case 1, so the first message
                    // also shows 0%.
                    case 0:
                        mProgressBar.setMax(fileSize);
                        // falls through to update the progress
                    case 1:
                        mProgressBar.setProgress(downLoadFileSize);
                        // Multiplying by 100L keeps the product in long range. For example,
                        // 30,000,000 bytes × 100 would overflow an int. With 512 of 2048 bytes
                        // read, the result is 25.
                        int result = (int) (downLoadFileSize * 100L / fileSize);
                        mTextView.setText(getString(R.string.loading_has_beencompleted) + result + "%");
                        break;
                    case 2:
                        // The "reader" download is opened with a viewer chosen by the MIME type
                        // that getMIMEType looks up from the "mime" extra.
                        File file = new File(filepath);
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        String type = getMIMEType();
                        intent.setDataAndType(Uri.fromFile(file), type);
                        startActivity(intent);
                        finish();
                        break;
                    case 3:
                        Toast.makeText(DownloadActivity.this, getString(R.string.file_down), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 4:
                        File file1 = new File(filepath);
                        Intent intent1 = new Intent();
                        intent1.setAction(Intent.ACTION_VIEW);
                        intent1.setDataAndType(Uri.fromFile(file1), "application/vnd.android.package-archive");
                        startActivity(intent1);
                        finish();
                        break;
                    case 5:
                        Toast.makeText(DownloadActivity.this, R.string.down_error, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    // Sent when Back is pressed. It returns RESULT_CANCELED with an empty filepath
                    // and disconnects the connection the worker may still be reading from.
                    case -1:
                        Intent intenterr = new Intent();
                        intenterr.putExtra("filepath", "");
                        DownloadActivity.this.setResult(RESULT_CANCELED, intenterr);
                        if (conn != null) {
                            conn.disconnect();
                        }
                        finish();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };
    private HttpURLConnection conn;
    private TextView mTextView;
    private String filename;
    private String mime;
    private String mSession;
    private String url;
    private String location_folder;
    private Thread downloadthread;
    private String ALBUM_PATH = Info.PATH;
    private String Second_PATH;
    /**
     * Static, so all instances share it. Each onCreate assigns it before building Second_PATH.
     */
    private static String SecondFolder;
    private String filepath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_download_progress);
        Intent intentcheck = getIntent();
        url = intentcheck.getStringExtra("url");
        location_folder = intentcheck.getStringExtra("location_folder");
        filename = intentcheck.getStringExtra("filename");
        mime = intentcheck.getStringExtra("mime");
        // The location_folder extra is required: it is dereferenced here, in down_file and in
        // onKeyDown.
        if (location_folder.equals("reader")) {
            SecondFolder = "CaChe";
        } else {
            SecondFolder = "Download";
        }
        Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
        mSession = Cfg.loadStr(getApplicationContext(), "session", "");
        mProgressBar = (ProgressBar) findViewById(R.id.down_pb);
        mTextView = (TextView) findViewById(R.id.tv);
        downloadthread = new Thread() {
            public void run() {
                down_file(url);
            }
        };
        downloadthread.start();
    }

    /**
     * Runs on the worker thread. mkdir creates only one level, so the base folder is created
     * before the subfolder.
     */
    public void down_file(String url) {
        File root = new File(ALBUM_PATH);
        if (!root.exists()) {
            root.mkdir();
        }
        File file = new File(Second_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        filepath = file + "/" + filename;
        try {
            // The filename comes from the intent. A value such as "../x.apk" resolves outside the
            // subfolder, so it is rejected with message 5 before any connection is opened.
            if (!isInsideFolder(file, new File(filepath))) {
                sendmsg(5);
                return;
            }
            URL myURL = new URL(url);
            conn = (HttpURLConnection) myURL.openConnection();
            conn.setRequestProperty("Cookie","PHPSESSID="+ mSession);
            conn.connect();
            InputStream is = conn.getInputStream();
            fileSize = conn.getContentLength();
            // An unknown length (-1) or a zero length stops the download before any progress
            // message is sent.
            if (fileSize <= 0) {
                Toast.makeText(DownloadActivity.this,R.string.down_error, Toast.LENGTH_SHORT).show();
                finish();
            } else if (is == null) {
                Toast.makeText(DownloadActivity.this,R.string.down_error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(filepath);
                    byte[] buf = new byte[1024];
                    downLoadFileSize = 0;
                    sendmsg(0);
                    // Copies the body in chunks of up to 1024 bytes and posts one progress message
                    // per chunk read.
                    while (true) {
                        int numread = is.read(buf);
                        if (numread == -1) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                        downLoadFileSize += numread;
                        sendmsg(1);
                    }
                    // The final message depends on the destination: "reader" sends 2, "updata"
                    // sends 4, and anything else sends 3.
                    if (location_folder.equals("reader")) {
                        sendmsg(2);
                    } else if (location_folder.equals("updata")) {
                        sendmsg(4);
                    } else {
                        sendmsg(3);
                    }
                } finally {
                    // The nested finally blocks close the input stream even if closing the file
                    // stream throws.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a canonical-path IOException from the folder check, ends with
            // the error message 5.
            sendmsg(5);
        }
    }

    /**
     * The separator is appended so a sibling folder that shares a prefix does not pass. For
     * example, base "/a/Download" becomes "/a/Download/", and "/a/Download2/f" does not start with
     * it.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    private void sendmsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    private String getMIMEType() {
        String type = "*/*";
        if (mime != "") {
            for (int i = 0; i < MIME.MIME_MapTable.length; i++) {
                if (mime.equals(MIME.MIME_MapTable[i][0])) {
                    type = MIME.MIME_MapTable[i][1];
                }
            }
            return type;
        } else {
            return type;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During an "updata" download, Back returns false without calling super, so the key is
            // not handled and the activity stays open. In any other mode, the -1 cancel message is
            // posted and then default Back handling also runs.
            if (location_folder.equals("updata")){
                return false;
            }else{
                handler.obtainMessage(-1).sendToTarget();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
