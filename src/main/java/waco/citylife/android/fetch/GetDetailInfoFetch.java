/*
 * Uploads a picture as the user's background image over a raw gzip POST. `setParams` stores the
 * picture and the session id in `mParam`, and `request` builds the endpoint and then starts a
 * thread running `run`. `run` turns the map into JSON, gzips it, posts the bytes and gunzips the
 * reply before passing it to the default callback. `setParams` must be called before `request`,
 * because `run` reads `mParam` only when the thread starts. `parse` does nothing, so the reply
 * reaches the handler as plain text.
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

public class GetDetailInfoFetch extends BaseFetch implements Runnable{
    /**
     * Set in `request` before the thread starts and used by `run` on that thread: code 0 with the
     * reply text on success, -100 on `IOException`.
     */
    private ICallback<String> callback;

    private String backgroundPicUrl;

    public void setParams(Bitmap Pic) {
        // Clearing first means only `Pic` and `SessionID` are sent, whatever an earlier call
        // stored.
        mParam.clear();

        // The picture is compressed to JPEG at quality 100. It is then Base64-encoded with
        // `DEFAULT` flags, which on Android wraps the text with line breaks.
        String B = Base64.encodeToString(Bitmap2Bytes(Pic), Base64.DEFAULT);
        mParam.put("Pic", B + "");
        // Appending "" turns a null session id into the text "null" rather than leaving the value
        // null.
        mParam.put("SessionID", UserSessionManager.getSessionID() + "");
    }

    @Override
    protected void parse(JSONObject object) throws Exception {

    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
    public String getbackgroundpic(){
        return backgroundPicUrl;

    }

    /**
     * Reverses the byte-per-char mapping that `postData` uses. Encoding the text with ISO-8859-1
     * gives back the exact gzip bytes, which are then inflated and decoded with the platform
     * charset. Null or empty input is returned as is, so a non-200 reply comes out as "". Input
     * that is not gzip throws `IOException`.
     */
    public String uncompress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream ungzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = ungzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }
    /**
     * The text is encoded with the platform charset. `close` must run before `toByteArray` so that
     * the gzip trailer is in the returned bytes.
     */
    public byte[] gzipData(String sersorData) throws IOException {
        ByteArrayOutputStream byteData = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(byteData);
        gzip.write(sersorData.getBytes());
        gzip.flush();
        gzip.close();
        byteData.close();
        return byteData.toByteArray();
    }

    /**
     * Sends `xmlData` as an octet-stream body with a 5 second connect timeout. Only a 200 reply
     * body is read; any other status leaves the buffer empty and the method returns "".
     */
    public String postData(String urlStr, byte[] xmlData) throws IOException {

        URL url = null;
        HttpURLConnection con = null;

        url = new URL(urlStr);
        con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(5 * 1000);
        con.setRequestMethod("POST");

        con.setRequestProperty("Content-type", "application/octet-stream");
        con.setRequestProperty("Accept-Encoding", " gzip, deflate");
        con.setRequestProperty("Connection", "keep-alive");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.connect();
        OutputStream outStream = con.getOutputStream();
        DataOutputStream out = new DataOutputStream(outStream);
        out.write(xmlData);
        out.flush();
        out.close();

        int code = con.getResponseCode();

        StringBuffer tempStr = new StringBuffer();
        if (HttpURLConnection.HTTP_OK == code) {
            // ISO-8859-1 maps every byte to one char without loss, which is what lets `uncompress`
            // rebuild the gzip bytes.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "ISO8859-1"));
            LogUtil.v("reader toString :", reader.toString());
            char[] temp = new char[1024];
            int count;
            while ((count = reader.read(temp)) != -1) {
                tempStr.append(temp, 0, count);
            }
            reader.close();
        }
        con.disconnect();
        // The body is treated as gzip. A plain reply makes `uncompress` throw, which `run` reports
        // as -100.
        String result = uncompress(tempStr.toString());
        return result;
    }
    /**
     * Reads the whole file and returns it Base64-encoded. If the file is missing or a read fails,
     * the trace is printed and "" is returned, because the append happens only after the loop
     * ends.
     */
    String fileToStream(String rourceFilePath){
        StringBuffer stringBuffer = new StringBuffer();
        FileInputStream inputStream;
        File rourcefFile = new File(rourceFilePath);
        try {
            inputStream = new FileInputStream(rourcefFile);
            byte[] temp = new byte[1024];
            int len;
            ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
            while((len = inputStream.read(temp))!= -1){
                fileBytes.write(temp, 0, len);
            }
            stringBuffer.append(Base64.encodeToString(fileBytes.toByteArray(), Base64.DEFAULT));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuffer.toString();
    }

    /**
     * Copies every entry into a flat JSON object, with each value as a string. The log line tells
     * only whether `SessionID` is present, never its value.
     */
    public String getJsonString(Map<String, String> param) {
        JSONObject job = new JSONObject();
        Iterator<String> it = param.keySet().iterator();
        String sessionId = param.get("SessionID");
        LogUtil.d("", "get session id is:" + (sessionId != null ? "set" : "null"));
        while (it.hasNext()) {
            String key = it.next();
            String value = param.get(key);
            try {
                job.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return job.toString();
    }


    @Override
    public void run() {
        // Stays null if anything fails before `postData` returns, so the -100 callback receives
        // null.
        String re = null;
        try {
            String param = getJsonString(mParam);
            byte[] gzipjsonobject = gzipData(param);
            re = postData(parse.toString(), gzipjsonobject);
            callback.callback(0, re);
        } catch (IOException e) {
            callback.callback(-100, re);
            e.printStackTrace();
        }
    }

    @Override
    public void request(Handler handle) {
        // The URL and the callback are assigned before `start`, because `run` reads both fields on
        // the new thread.
        parse = new UrlParse("http://api.service.example/API/");
        parse.appendRegion("User").appendRegion(
                "UpLoadUserBackgroundImage");
        callback = getDefaultCallback(handle);
        mHandle = handle;
        Thread t = new Thread(this);
        t.start();
    }

    private UrlParse parse;
    Handler mHandle;

}
