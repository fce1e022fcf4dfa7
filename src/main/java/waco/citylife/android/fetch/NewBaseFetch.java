/*
 * Runs a server request for a subclass and checks its JSON reply before handing a success body to
 * the subclass. Both requestSync and request build the URL from the API base, let setUrlParse add
 * the subclass's path, attach mParam through FetcherParams and pass the string to NewNetFetcher.
 * Every reply takes the same route: a Code other than 0 stores ErrorDesc in errorInfo and calls
 * solveErrorWithErorCode, while a Code of 0 calls parse. mParam must be filled before either
 * request method is called, because it is read while the URL is built.
 */
package waco.citylife.android.fetch;

import android.os.Handler;
import android.os.Message;

import com.brabetix.util.UrlParse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;

/**
 * 获取所有网络数据的父类，该类封装了
 * 1.生成请求访问地址
 * 2.请求网络
 * 3.获取网络返回
 * 4.网络返回结果的预解析，如有错误信息的处理，详情请看sendSuccessMessage
 * 5.网络返回结果的解析交由子类完成子类须处理parse方法
 *
 */
public abstract class NewBaseFetch implements NewNetFetcher.INetFetcher {
 
    /**
     * Holds the last server error text. It starts empty and is written only when a reply carries a
     * non-zero Code, so after a later successful reply it still holds the older text.
     */
    String errorInfo = "";
    // 请求网络的参数map集合
    protected Map<String, String> mParam = new LinkedHashMap<String, String>();

    /**
     * 请求返回的解析方法，需要子类通过返回错误码对结果进行不用的处理，如不同的返回错误码进行toast的显示
     * 
     * @param code
     *            错误码
     */
    protected abstract void solveErrorWithErorCode(int code);

    /**
     * 返回结果的具体解析方法，交由子类进行解析
     * 
     * @param json
     * @throws Exception
     */
    protected abstract void parse(JSONObject json) throws Exception;

    /**
     * 不同的model都需要访问网络获取数据，而各个model的访问地址不同，由子类决定
     */
    protected abstract void setUrlParse(UrlParse up);

    @Override
    public void sendSuccessMessage(String value) {
        try {
            JSONObject json = new JSONObject(value);
            // A reply without Code yields -1 and is treated as an error. errorInfo then comes from
            // ErrorDesc, which optString returns as empty when absent.
            int errorCode = json.optInt("Code", -1);
            if (errorCode != 0) {
                errorInfo = json.optString("ErrorDesc");
                solveErrorWithErorCode(errorCode);
            }else{
                try{
                    // Exceptions from the subclass parse are printed and dropped, so a failed
                    // parse still looks like a success to the caller.
                    parse(json);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getErrorDesc() {
        return errorInfo;
    }

    @Override
    public void sendErrorMessage(Throwable error) {
    }

    /**
     * 同步请求
     */
    public void requestSync() {
        NewNetFetcher httpGetter = new NewNetFetcher();
        UrlParse url = new UrlParse("http://backend.example/API/");
        setUrlParse(url);
        FetcherParams mFetcherParams = new FetcherParams(url);
        mFetcherParams.putMap(mParam);
        httpGetter.request(mFetcherParams.toString(), this);
    }

    /**
     * 异步请求
     * 
     * @param handler
     *            接口信息
     */
    public void request(final Handler handler) {
        NewNetFetcher httpGetter = new NewNetFetcher();
        UrlParse url = new UrlParse("http://backend.example/API/");
        setUrlParse(url);
        FetcherParams mFetcherParams = new FetcherParams(url);
        mFetcherParams.putMap(mParam);
        httpGetter.request(mFetcherParams.toString(), new NewNetFetcher.INetFetcher() {
            @Override
            public void sendSuccessMessage(String value) {
                try {
                    JSONObject json = new JSONObject(value);
                    int errorCode = json.optInt("Code", -1);
                    Message msg = new Message();
                    // The handler receives the server Code as what: 0 for success and the server's
                    // own code for errors. It receives -1 for an unparsable reply, a transport
                    // failure or a reply lacking Code.
                    msg.what = errorCode;
                    if (errorCode != 0) {
                        errorInfo = json.optString("ErrorDesc");
                        solveErrorWithErorCode(errorCode);
                    }else {
                        try{
                            parse(json);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // handleMessage is called directly rather than through sendMessage, so it runs
                    // on whatever thread delivers the reply. It runs after parse or
                    // solveErrorWithErorCode has finished.
                    handler.handleMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -1;
                    handler.handleMessage(msg);
                }
            }

            @Override
            public void sendErrorMessage(Throwable error) {
                Message msg = new Message();
                msg.what = -1;
                handler.handleMessage(msg);
            }
        });
    }
}
