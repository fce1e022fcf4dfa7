/*
 * Uploads a bitmap as a user picture to the UpLoadUserPic endpoint and passes the server's reply
 * to the callback. addParams fills mParam with the Base64 JPEG under Pic, plus the session ID.
 * request builds the URL, takes the inherited default callback and runs this object on a new
 * thread. run turns mParam into JSON, gzips it, POSTs the bytes and gunzips the reply, then calls
 * back with 0 and the reply, or with -100 on an IOException. Nothing from the reply is stored on
 * this object, so callers see the result only through the callback.
 */
package waco.citylife.android.fetch;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.INetCallback;

public class UpLoadUserPic extends BaseFetch implements Runnable {
    private String tag = "UploadUserPic";
    INetCallback callback;
    Handler mHandle;
    UrlParse parse;

    /**
     * Reads the whole file in 1 KB chunks and returns it Base64-encoded. If the file is missing or
     * a read fails, the buffer stays empty and an empty string is returned.
     */
    String fileToStream(String rourceFilePath) {
        StringBuffer sb = new StringBuffer();
        File rourcefFile = new File(rourceFilePath);
        try {
            FileInputStream bi = new FileInputStream(rourcefFile);
            byte[] bb = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int len;
            while ((len = bi.read(bb)) != -1) {
                bytes.write(bb, 0, len);
            }
            sb.append(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Encodes at JPEG quality 100; the whole encoded image is kept in memory.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Left empty; no field of this object is filled from the reply.
     */
    @Override
    protected void parse(JSONObject data) throws Exception {

    }

    @Override
    public void request(Handler handle) {
        // Rebuilt on each request, so run always posts to the URL of the latest call.
        parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("User").appendRegion("UpLoadUserPic");

        callback = getDefaultCallback(handle);
        mHandle = handle;
        // request returns at once; the result comes only through callback on the worker thread.
        new Thread(this).start();
    }

    public void addParams(Bitmap bitmap) {
        // Clearing keeps the body to exactly Pic and SessionID. With Base64.DEFAULT, line breaks
        // appear inside long encoded text.
        mParam.clear();
        String stream = Base64.encodeToString(Bitmap2Bytes(bitmap), Base64.DEFAULT);
        mParam.put("Pic", String.valueOf(stream));
        String UID = UserSessionManager.getSessionID();
        mParam.put("SessionID", UID);
    }

    public String getJsonString(Map<String, String> param) {
        JSONObject jsonObject = new JSONObject();
        Iterator<String> iterator = param.keySet().iterator();

        String key = "";
        String value = "";

        String sessionId = param.get("SessionID");
        // Logs only whether a session ID is present; the value itself is replaced by <hidden>.
        LogUtil.d("", "get session id is:" + (sessionId == null ? "null" : "<hidden>"));
        // Each entry becomes a string member of the JSON object. A key whose put throws is printed
        // and skipped, and the loop goes on.
        while (iterator.hasNext()) {
            key = iterator.next();
            value = param.get(key);
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String json = jsonObject.toString();
        return json;
    }

    public String uncompress(String str) throws IOException {
        // An empty body, as after a non-200 reply, comes back unchanged instead of going to the
        // gzip reader.
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ISO-8859-1 turns each char back into one byte, which restores the gzip bytes that
        // postData stored as chars.
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }

    public byte[] gzipData(String source) throws IOException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = new GZIPOutputStream(byteOutput);
        gzipStream.write(source.getBytes());
        gzipStream.flush();
        // Closing finishes the gzip stream and writes its trailer; only after that does
        // toByteArray hold a complete archive.
        gzipStream.close();
        byteOutput.close();
        return byteOutput.toByteArray();
    }

    /**
     * POSTs data as the raw body and returns the unzipped reply. A non-200 status yields an empty
     * string rather than an exception.
     */
    public String postData(String urlPath, byte[] data) throws IOException {
        LogUtil.d(tag, "url:" + urlPath);
        LogUtil.d(tag, "data:" + data.toString());
        URL url = new URL(urlPath);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(5000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-type", "application/octet-stream");
        urlConnection.setRequestProperty("Accept-Encoding", " gzip, deflate");
        urlConnection.setRequestProperty("Connection", "keep-alive");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.connect();
        OutputStream outputStream = urlConnection.getOutputStream();
        DataOutputStream out = new DataOutputStream(outputStream);
        out.write(data);
        out.flush();
        out.close();
        int codeStr = urlConnection.getResponseCode();
        StringBuffer stringBuffer = new StringBuffer();
        String reult = null;
        BufferedReader reader = null;
        if (200 == codeStr) {
            // A one-byte-per-char charset keeps the compressed body intact as a String.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "ISO8859-1"));
            LogUtil.v("reader toString :", reader.toString());
            char[] chars = new char[1024];
            int len;
            while ((len = reader.read(chars)) != -1) {
                stringBuffer.append(chars, 0, len);
            }
            reader.close();
        }
        urlConnection.disconnect();
        String re = uncompress(stringBuffer.toString());
        LogUtil.v(tag, " " + re);
        return re;
    }

    @Override
    public void run() {
        // re is null when postData throws, so the failure callback then carries null.
        String re = null;
        try {
            String sendStr = getJsonString(mParam);
            re = postData(parse.toString(), gzipData(sendStr));
            LogUtil.d(tag, "result:" + re);
            callback.callback(0, re);
        } catch (IOException e1) {
            callback.callback(-100, re);
            e1.printStackTrace();
        }
    }
}
