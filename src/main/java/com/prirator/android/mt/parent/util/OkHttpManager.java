/*
 * Sends asynchronous GET and POST requests through one OkHttpClient with 20-second timeouts,
 * rebuilding each request to add a User-Agent header from DeviceInfoUtil. Responses pass through
 * RequestCallBack or TRequestCallBack, which expect a JSON body with an integer code and a value
 * string. Code 0 reports success with the raw value or with value parsed into a given class, while
 * codes 10005 and 10011 start a background login and are then reported like any other code. A
 * non-2xx status reports httpCodeError, and transport errors or unparseable bodies report
 * onFailure. A GET can carry a numeric tag that cancelRequest later uses to cancel it.
 */
package com.prirator.android.mt.parent.util;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpManager {

    private final String TAG = OkHttpManager.class.getSimpleName();

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile OkHttpManager manager;
    private OkHttpClient mOkHttpClient;

    public final int TIMEOUT = 20;
    public final int WRITE_TIMEOUT = 20;
    public final int READ_TIMEOUT = 20;
    
    private final String USER_AGENT="User-Agent";
    
    /**
     * Public, so callers can still build separate clients; getInstance shares a single one.
     */
    public OkHttpManager(){
        mOkHttpClient = new OkHttpClient();
        //设置超时
        mOkHttpClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
    }
    
    /**
     * Same contract as IRequestResult, except that onSuccessful receives value parsed into the
     * requested class.
     */
    public interface ITRequestResult<T>{
    	public void onSuccessful(T t);
    	public void onFailure(Request request, IOException e);
    	public void httpCodeError(int httpCode);
    	public void otherCodeWithValue(int code, String value);
    }
    
    /**
     * onFailure covers both transport errors and bodies that are not the expected JSON;
     * otherCodeWithValue receives every nonzero code.
     */
    public interface IRequestResult{
        public void onSuccessful(String value);
        public void onFailure(Request request, IOException e);
        public void httpCodeError(int httpCode);
        public void otherCodeWithValue(int errorCode, String value);
    }
    
    public static OkHttpManager getInstance(){
        if(manager == null){
            synchronized (OkHttpManager.class){
                if(manager == null){
                    manager = new OkHttpManager();
                }
            }
        }
        return manager;
    }
    
    public void requestAsyncGet(String url, IRequestResult iRequestResult){
    	LogUtils.LOGI(TAG, url);
        Request request = new Request.Builder().get().url(url).build();
        // Request is immutable, so the header is added by rebuilding it.
        request = request.newBuilder().addHeader(USER_AGENT, DeviceInfoUtil.getUserAgent()).build();
        mOkHttpClient.newCall(request).enqueue(new RequestCallBack(iRequestResult));
    }
    
    public <T> void requestAsyncGet(String url, ITRequestResult<T> iTRequestResult, Class<T> clazz){
    	LogUtils.LOGI(TAG, url);
        Request request = new Request.Builder().get().url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, DeviceInfoUtil.getUserAgent()).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack<>(iTRequestResult, clazz));
    }
    
    
    /**
     * 可取消的请求
     * 需要唯一标识 timeTag
     */
    public void requestAsyncGet(String url, long timeTag, IRequestResult iRequestResult){
    	// timeTag is stored as the request tag, which cancelRequest later hands to the dispatcher.
    	LogUtils.LOGI(TAG, url);
        Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .tag(timeTag)
                            .build();
        request = request.newBuilder().addHeader(USER_AGENT, DeviceInfoUtil.getUserAgent()).build();
        mOkHttpClient.newCall(request).enqueue(new RequestCallBack(iRequestResult));
    }
    
    public void requestAsyncGet(String url, IRequestResult iRequestResult, Param... params){
        // The params are appended to the URL without encoding by constructUrl before the call is
        // delegated.
        requestAsyncGet(constructUrl(url, params), iRequestResult);
    }
    
    public <T> void requestAsyncGet(String url, ITRequestResult<T> iTRequestResult, Class<T> clazz, Param... params){
        requestAsyncGet(constructUrl(url, params), iTRequestResult, clazz);
    }
    
    
    public void requestAsyncGet(String url, long timeTag, IRequestResult iRequestResult, Param... params){
        requestAsyncGet(constructUrl(url, params), timeTag,iRequestResult);
    }
    
    
    public void requestAsyncPost(String url, IRequestResult iRequestResult, Param... params) {
        // FormEncodingBuilder percent-encodes each pair into a form-urlencoded body.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // 添加额外参数
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder()
            .post(body)
            .url(url)
            .build();
        request = request.newBuilder().addHeader(USER_AGENT, DeviceInfoUtil.getUserAgent()).build();
        LogUtils.LOGI(TAG, request.urlString());
        mOkHttpClient.newCall(request).enqueue(new RequestCallBack(iRequestResult));
    }
    
    
    public void requestAsyncPost(String url,byte[] files,String fileName,String key, IRequestResult iRequestResult, Param... params) {
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        for (Param param : params) {
            builder.addFormDataPart(param.key, param.value);
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"),
                files);
        // 添加文件
        builder.addFormDataPart(key, fileName, requestBody);
        RequestBody body = builder.build();
        
        Request request = new Request.Builder().post(body).url(url).build();
        request = request.newBuilder().addHeader(USER_AGENT, DeviceInfoUtil.getUserAgent()).build();
        LogUtils.LOGI(TAG, request.urlString());
        mOkHttpClient.newCall(request).enqueue(new RequestCallBack(iRequestResult));
    }
    
    
    public void cancelRequest(long timeTag){
        try {
            // Cancels queued and running calls whose tag equals timeTag; any exception is printed
            // and not rethrown.
            mOkHttpClient.getDispatcher().cancel(timeTag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Joins params as key=value pairs without URL encoding and strips the trailing '&'; example:
     * "/p" with (a,1) and (b,x) gives "/p?a=1&b=x", and with no params the url comes back
     * unchanged.
     */
    private String constructUrl(String url, Param... params){
        StringBuilder sb = new StringBuilder();
        sb.append(url);

        String urlNew = "";
        if(params.length != 0){
            sb.append("?");
            for(Param param : params){
                sb.append(param.key + "=" + param.value + "&");
            }
            urlNew = sb.toString().substring(0, sb.length() - 1);
        }else{
            urlNew = sb.toString();
        }
        
        return urlNew;
    }
    
    public static class Param {
        public Param() {
        }

        public Param(String key, String value) {
            this.key = key;
            // A null value becomes "", so the pair is sent as "key=" in URLs and as an empty form
            // field.
            this.value = value == null ? "" : value;
        }
        
        public Param(String key, int value) {
            this.key = key;
            this.value = value + "";
        }

        String key;
        String value;
    }

    class TRequestCallBack<T> implements Callback{

        private ITRequestResult<T> mITRequestResult;

        private Class<T> clazz;

        public TRequestCallBack(ITRequestResult<T> mITRequestResult, Class<T> clazz) {
            this.mITRequestResult = mITRequestResult;
            this.clazz = clazz;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            LogUtils.LOGE(TAG, request.toString(), e);
            mITRequestResult.onFailure(request, e);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            if (response.isSuccessful()) {
                String result = response.body().string();
                LogUtils.LOGI(TAG, result);
                int code;
                String value;
                // t stays null unless code is 0, so only onSuccessful ever receives a parsed
                // object.
                T t = null;
                try {
                    JSONObject json = JSONObject.parseObject(result);
                    code = json.getIntValue("code");
                    value = json.getString("value");
                    if (code == 0) {
                        t = JSONObject.parseObject(value, clazz);
                    }
                } catch (RuntimeException e) {
                    LogUtils.LOGE(TAG, response.request().toString(), e);
                    mITRequestResult.onFailure(response.request(), new IOException(e));
                    return;
                }
                switch (code) {
                case 0: // 成功
                    mITRequestResult.onSuccessful(t);
                    break;
                // There is no break, so after starting the background login control falls through
                // and the caller also gets otherCodeWithValue for these codes.
                case 10005: // 需要后台自动重新登录的状态码
                case 10011:
                    LoginManager.getInstance().doBgLogin();
                default:
                    mITRequestResult.otherCodeWithValue(code, value);
                }
            } else {
                // The body is closed because nothing reads it on this path; the caller only gets
                // the HTTP status.
                response.body().close();
                mITRequestResult.httpCodeError(response.code());
            }
        }
    }
    
    
    /**
     * Same dispatch as TRequestCallBack, but onSuccessful receives value as a raw string.
     */
    class RequestCallBack implements Callback{
        
        private IRequestResult mIRequestResult;
        
        public RequestCallBack(IRequestResult iRequestResult){
            this.mIRequestResult = iRequestResult;
        }
        
        @Override
        public void onFailure(Request request, IOException e) {
            mIRequestResult.onFailure(request, e);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            if(response.isSuccessful()){
                String result = response.body().string();
                LogUtils.LOGI(TAG, result);
                int code;
                String value;
                try {
                    JSONObject json = JSONObject.parseObject(result);
                    code = json.getIntValue("code");
                    value = json.getString("value");
                } catch (RuntimeException e) {
                    mIRequestResult.onFailure(response.request(), new IOException(e));
                    return;
                }
                switch (code) {
                case 0: // 成功
                    mIRequestResult.onSuccessful(value);
                    break;
                case 10005: // 需要后台自动重新登录的状态码
                case 10011:
                	LoginManager.getInstance().doBgLogin();
                default:
                    mIRequestResult.otherCodeWithValue(code, value);
                }
            }else{
                response.body().close();
                mIRequestResult.httpCodeError(response.code());
            }
        }
        
    }
}
