package com.prirator.android.mt.parent.function.push;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.function.communicate.APP_CMD;

/**
 * 推送消息内容的公共处理：推送（小米推送的 extra "c"）与长连接下发的业务消息格式相同，
 * 即 {"type": 处理器类型, "content": 处理器的 JSON}，交给同一个 {@link APP_CMD} 处理器，
 * 由处理器生成通知、更新列表与角标。
 */
public class CommonPushReceiverUtils {

    private static final L l = new L(CommonPushReceiverUtils.class);

    /**
     * 处理一条推送内容。内容为空、无法解析、未登录或没有对应处理器时丢弃。
     *
     * @param context    上下文
     * @param allContent 推送内容 JSON
     */
    public void dealPushContent(Context context, String allContent) {
        if (GeneralUtils.isNullOrEmpty(allContent)) {
            l.e("dealPushContent: empty content");
            return;
        }
        JSONObject json;
        try {
            json = JSON.parseObject(allContent);
        } catch (Exception e) {
            l.e("dealPushContent: content is not JSON, " + allContent);
            return;
        }
        if (json == null) {
            return;
        }
        String type = json.getString("type");
        Object body = json.get("content");
        String content = body == null ? null
                : (body instanceof String ? (String) body : JSON.toJSONString(body));
        if (GeneralUtils.isNullOrEmpty(type)) {
            l.e("dealPushContent: no type, " + allContent);
            return;
        }

        // Same rule as the long connection: messages are dropped until a user is logged in.
        String userId = UserSession.getInstance().getUserId();
        if (GeneralUtils.isNullOrEmpty(userId)) {
            l.e("dealPushContent: no logged-in user, message dropped");
            return;
        }

        try {
            // false: a push may wake the app before the long connection is back, so the
            // notification only opens the main screen instead of the detail page.
            APP_CMD.getProcessorByType(type).onMessage(context, content, false, userId);
        } catch (Exception e) {
            l.e("dealPushContent: type " + type + " not handled, " + e.getMessage());
        }
    }
}
