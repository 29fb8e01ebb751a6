/*
 * Two-way message channel between native code and the page, carried as JSON objects. Native calls
 * become a _handleMessageFromNative script run with evaluateJavascript. Page calls arrive through
 * NativeBridge on a background thread and are reposted to the main thread. Each side keeps its
 * callbacks under generated ids, and an answer carries the id back so the waiting callback is
 * found and removed. From construction, and from each onPageLoadStarted, until injectBridge,
 * outgoing messages wait in mStartupMessages because the page has no bridge object yet.
 */
package com.prirator.android.mt.parent.view.sfwebview.jsBridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带JS桥的WebView。
 * <p>
 * 网页侧（页面加载完后注入，并派发document事件"WebViewJavascriptBridgeReady"）：
 * <pre>
 * WebViewJavascriptBridge.callHandler(name, data, function(response) {...}); // 调用原生处理器
 * WebViewJavascriptBridge.registerHandler(name, function(data, responseCallback) {...}); // 供原生调用
 * WebViewJavascriptBridge.send(data, callback); // 交给默认处理器
 * </pre>
 * 原生侧：registerHandler(name, handler)、setDefaultHandler(handler)、callHandler(name, data, callback)。
 * 网页通过addJavascriptInterface注入的对象{@link #JS_INTERFACE_NAME}把消息交给原生，
 * 原生通过执行WebViewJavascriptBridge._handleMessageFromNative(message)把消息和应答交给网页。
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    /** Name of the native object the injected script talks to. */
    public static final String JS_INTERFACE_NAME = "SFBridgeNative";

    static final String KEY_HANDLER_NAME = "handlerName";
    static final String KEY_DATA = "data";
    static final String KEY_CALLBACK_ID = "callbackId";
    static final String KEY_RESPONSE_ID = "responseId";
    static final String KEY_RESPONSE_DATA = "responseData";

    /** The page side of the bridge, injected when a page has finished loading. */
    static final String BRIDGE_JS = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var messageHandlers = {};"
            + "var responseCallbacks = {};"
            + "var uniqueId = 1;"
            + "function toText(data) {"
            + "  if (data === undefined || data === null) { return ''; }"
            + "  return typeof data === 'string' ? data : JSON.stringify(data);"
            + "}"
            + "function doSend(handlerName, data, responseCallback) {"
            + "  var callbackId = '';"
            + "  if (responseCallback) {"
            + "    callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();"
            + "    responseCallbacks[callbackId] = responseCallback;"
            + "  }"
            + "  window." + JS_INTERFACE_NAME + ".send(handlerName || '', toText(data), callbackId);"
            + "}"
            + "var bridge = {"
            + "  init: function(messageHandler) { bridge._messageHandler = messageHandler; },"
            + "  registerHandler: function(name, handler) { messageHandlers[name] = handler; },"
            + "  callHandler: function(name, data, responseCallback) { doSend(name, data, responseCallback); },"
            + "  send: function(data, responseCallback) { doSend('', data, responseCallback); },"
            + "  _handleMessageFromNative: function(message) {"
            + "    if (message.responseId) {"
            + "      var callback = responseCallbacks[message.responseId];"
            + "      if (callback) { delete responseCallbacks[message.responseId]; callback(message.responseData); }"
            + "      return;"
            + "    }"
            + "    var responseCallback = function() {};"
            + "    if (message.callbackId) {"
            + "      var callbackId = message.callbackId;"
            + "      responseCallback = function(responseData) {"
            + "        window." + JS_INTERFACE_NAME + ".response(callbackId, toText(responseData));"
            + "      };"
            + "    }"
            + "    var handler = message.handlerName ? messageHandlers[message.handlerName] : bridge._messageHandler;"
            + "    if (handler) { handler(message.data, responseCallback); }"
            + "  }"
            + "};"
            + "window.WebViewJavascriptBridge = bridge;"
            + "var readyEvent = document.createEvent('Events');"
            + "readyEvent.initEvent('WebViewJavascriptBridgeReady');"
            + "readyEvent.bridge = bridge;"
            + "document.dispatchEvent(readyEvent);"
            + "})();";

    /**
     * Handlers the page can call by name, read in handleMessageFromJs on the main thread.
     */
    private final Map<String, BridgeHandler> mMessageHandlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler mDefaultHandler = new DefaultHandler();
    /** Messages for the page sent before its bridge was injected; flushed by injectBridge. */
    private List<JSONObject> mStartupMessages = new ArrayList<JSONObject>();
    /**
     * Counter combined with the time so each native callback id is unique within this view.
     */
    private long mUniqueId = 0;
    /** Guards mStartupMessages, mResponseCallbacks and mUniqueId, which callHandler may touch off the main thread. */
    private final Object mLock = new Object();
    /**
     * Runs work that must happen on the main thread, such as evaluateJavascript and handler calls.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BridgeWebViewClient mBridgeClient;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // The injected bridge script cannot run without JavaScript.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Exposes NativeBridge under the name the injected script calls as window.SFBridgeNative.
        addJavascriptInterface(new NativeBridge(), JS_INTERFACE_NAME);
        setWebViewClient(generateBridgeWebViewClient());
    }

    /**
     * 子类可返回自己的WebViewClient（须继承BridgeWebViewClient）。多次调用返回同一个对象。
     */
    protected BridgeWebViewClient generateBridgeWebViewClient() {
        // Cached so setJsPageLoadListener configures the same client that init installed. Because
        // init calls this from the constructor, an override runs before the subclass's own fields
        // are set.
        if (mBridgeClient == null) {
            mBridgeClient = new BridgeWebViewClient(this);
        }
        return mBridgeClient;
    }

    /**
     * 页面加载开始/完成/失败的监听
     */
    public void setJsPageLoadListener(SFWebViewPageLoadListener listener) {
        generateBridgeWebViewClient().setLoadPageListener(listener);
    }

    /**
     * 页面加载完成（JS桥已注入）后调用，子类可在此更新页面
     */
    public void onPageFinished() {
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // Null names or handlers are ignored; registering a name again replaces the earlier
        // handler.
        if (handlerName != null && handler != null) {
            mMessageHandlers.put(handlerName, handler);
        }
    }

    /**
     * 网页调用了未注册的处理器名，或用send发送时由它处理
     */
    public void setDefaultHandler(BridgeHandler handler) {
        this.mDefaultHandler = handler;
    }

    /**
     * 调用网页用registerHandler注册的处理器
     *
     * @param callback 网页的应答，可为null
     */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put(KEY_HANDLER_NAME, handlerName);
            // Null data goes out as an empty string, the same as the page's toText sends for no
            // data.
            message.put(KEY_DATA, data == null ? "" : data);
            if (callback != null) {
                String callbackId;
                synchronized (mLock) {
                    // The id is java_cb_ plus the counter and the current milliseconds; the page
                    // sends it back as responseId.
                    callbackId = "java_cb_" + (++mUniqueId) + "_" + System.currentTimeMillis();
                    mResponseCallbacks.put(callbackId, callback);
                }
                message.put(KEY_CALLBACK_ID, callbackId);
            }
        } catch (JSONException e) {
            // On failure nothing is sent.
            Log.e(TAG, "callHandler", e);
            return;
        }
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        synchronized (mLock) {
            // A non-null queue means the current page has no bridge yet, so the message waits for
            // injectBridge; null means it goes to the page at once.
            if (mStartupMessages != null) {
                mStartupMessages.add(message);
            } else {
                dispatchMessage(message);
            }
        }
    }

    private void dispatchMessage(JSONObject message) {
        // JSONObject.toString gives a JSON object literal, which is valid as a script argument
        // without further escaping.
        final String js = "WebViewJavascriptBridge._handleMessageFromNative(" + message.toString() + ");";
        // evaluateJavascript must run on the main thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js, null);
                }
            });
        }
    }

    /**
     * 新页面开始加载：它还没有JS桥，发给网页的消息先排队
     */
    void onPageLoadStarted() {
        synchronized (mLock) {
            // Keeps an existing queue, so messages already waiting for injection are not lost.
            if (mStartupMessages == null) {
                mStartupMessages = new ArrayList<JSONObject>();
            }
        }
    }

    /**
     * 注入网页侧的JS桥，并发出页面加载前排队的消息
     */
    void injectBridge() {
        // The script returns early if window.WebViewJavascriptBridge already exists. It runs
        // before the flush so the queued messages find the bridge.
        evaluateJavascript(BRIDGE_JS, null);
        List<JSONObject> pending;
        synchronized (mLock) {
            pending = mStartupMessages;
            // The queue is detached under the lock and sent outside it; later messages go straight
            // to dispatchMessage.
            mStartupMessages = null;
        }
        if (pending != null) {
            for (JSONObject message : pending) {
                dispatchMessage(message);
            }
        }
    }

    /**
     * 处理网页发来的一次调用（在主线程）
     */
    void handleMessageFromJs(String handlerName, String data, final String callbackId) {
        CallBackFunction responseFunction;
        // The page sends an empty id when it passed no callback.
        if (callbackId != null && callbackId.length() > 0) {
            responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String responseData) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put(KEY_RESPONSE_ID, callbackId);
                        response.put(KEY_RESPONSE_DATA, responseData == null ? "" : responseData);
                    } catch (JSONException e) {
                        Log.e(TAG, "response", e);
                        return;
                    }
                    // The answer goes through queueMessage, so if a new page has started loading
                    // it waits for that page's bridge.
                    queueMessage(response);
                }
            };
        } else {
            // The page wants no answer.
            responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String responseData) {
                }
            };
        }
        BridgeHandler handler = null;
        // An empty name, as sent by the page's send(), or an unknown name falls to the default
        // handler. If that is null, the message is dropped.
        if (handlerName != null && handlerName.length() > 0) {
            handler = mMessageHandlers.get(handlerName);
        }
        if (handler == null) {
            handler = mDefaultHandler;
        }
        if (handler != null) {
            handler.handler(data, responseFunction);
        }
    }

    /**
     * 网页对原生callHandler的应答（在主线程）
     */
    void handleResponseFromJs(String callbackId, String data) {
        CallBackFunction callback;
        synchronized (mLock) {
            // Removed so each callback runs at most once; an unknown or repeated id is ignored.
            callback = mResponseCallbacks.remove(callbackId);
        }
        if (callback != null) {
            callback.onCallBack(data);
        }
    }

    /**
     * The object the page calls. WebView calls it on a background thread, so each call is moved
     * to the main thread.
     */
    class NativeBridge {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            // Posting to the main thread keeps handler lookups and handler code off the WebView's
            // background thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromJs(handlerName, data, callbackId);
                }
            });
        }

        @JavascriptInterface
        public void response(final String callbackId, final String data) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleResponseFromJs(callbackId, data);
                }
            });
        }
    }
}
