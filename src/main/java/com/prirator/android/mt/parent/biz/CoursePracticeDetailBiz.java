/*
 * Fetches the per-question results of one course test for a child and keeps them in allList for
 * the screen to read. request sends a GET with the token, childId and teachingSnapshotRecordId.
 * The callback reports success or failure only through EventBus events, after which listeners read
 * allList. testTimeLength and decodeAnsewer are display helpers: the elapsed minutes between two
 * timestamp strings, and the text for an answer code.
 */
package com.prirator.android.mt.parent.biz;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 课程的详细信息
 * 
 */
public class CoursePracticeDetailBiz {
    private String childId;

    private String teachingSnapshotRecordId;

    public Context mContext;

    /**
     * Filled only by a successful request, and its contents are replaced as a whole each time.
     */
    public List<CourseResDetail> allList;

    public List<CourseResDetail> wrongList;

    public CoursePracticeDetailBiz(Context context, String childId, String teachingSnapshotRecordId) {
        super();
        this.mContext = context;
        this.childId = childId;
        this.teachingSnapshotRecordId = teachingSnapshotRecordId;
        allList = new ArrayList<CourseResDetail>();
        wrongList = new ArrayList<CourseResDetail>();
    }

    public void request() {
        String token = MTApplication.getModel().getEduToken();
        // A null or empty token skips the network and goes straight to background login plus a
        // fail event.
        if (token != null && token.length() > 0) {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("token", token));
            nameValuePairList.add(new BasicNameValuePair("childId", childId));
            nameValuePairList.add(new BasicNameValuePair("teachingSnapshotRecordId", teachingSnapshotRecordId));

            OkHttpClientRequest.requestGet(APPConfiguration.getCourseTestDetail(), nameValuePairList,
                new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        postLoadDetailFail();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The body is read into a string once, and all later parsing works on that
                        // string.
                        String result = response.body().string();
                        Log.i("load course test detail", result);
                        JSONObject jsonObject = null;
                        // Unparseable JSON posts failure and stops; the null branch below covers a
                        // parse that returns no object.
                        try {
                            jsonObject = JSONObject.parseObject(result);
                        } catch (Exception e) {
                            postLoadDetailFail();
                            return;
                        }

                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            // Only code "0" counts as success; the payload is the JSON array under
                            // value.
                            if ("0".equals(code)) {
                                // 获取成功
                                String valueList = jsonObject.getString("value");
                                List<CourseResDetail> courseTestDetail =
                                    JSONObject.parseArray(valueList, CourseResDetail.class);
                                // An empty array is treated as failure, so allList keeps its
                                // previous contents.
                                if (courseTestDetail.size() > 0) {
                                    Log.i("course detail", "has data size:" + courseTestDetail.size());
                                    // Clear followed by addAll keeps the same list object, so
                                    // references already held by the screen see the new rows.
                                    allList.clear();
                                    allList.addAll(courseTestDetail);
                                    EventBus.getDefault().post(Event.COURSE_TEST_DETAIL_SUCCESS);
                                }
                                else {
                                    postLoadDetailFail();
                                }
                            }
                            else if ("10005".equals(code) || "10011".equals(code)) {
                                // token异常，需要重新登录
                                LoginManager.getInstance().doBgLogin();
                                // After the background re-login starts, the request is not
                                // retried; the screen only receives the fail event.
                                postLoadDetailFail();
                            }
                            else {
                                // 获取失败
                                postLoadDetailFail();
                            }
                        }
                        else {
                            postLoadDetailFail();
                        }
                    }
                });
        }
        else {
            // token异常，需要重新登录
            LoginManager.getInstance().doBgLogin();
            postLoadDetailFail();
        }
    }

    /**
     * Every failure shares this one event, so listeners cannot tell a network error from a bad
     * code or an empty result.
     */
    private void postLoadDetailFail() {
        EventBus.getDefault().post(Event.COURSE_TEST_DETAIL_FALL);
    }

    /**
     * Both strings are millisecond timestamps parsed with Long.valueOf, so a non-number throws
     * NumberFormatException. The difference is floored to whole minutes and raised to at least 1.
     * For example, start 1000 and end 151000 give 150000 ms, which is 150 s and then 2 minutes,
     * while a 30-second or negative span gives 1.
     */
    public int testTimeLength(String startTime, String endTime) {
        int mins = (int) (((long) Long.valueOf(endTime) - (long) Long.valueOf(startTime)) / 1000 / 60);
        if (mins <= 0) {
            mins = 1;
        }
        return mins;
    }

    /**
     * Maps an answer code string to the text shown. Codes 301–309 give digits 1–9 and 310 gives 0.
     * Code 311 gives a check mark and 312 gives X. Codes 345–370 give letters A–Z, so 368 also
     * gives X. Codes 371–373 give delete, enter and space. Any other code returns an empty string,
     * and a null code throws NullPointerException, as a switch on a String does.
     */
    public static String decodeAnsewer(String code) {
        String answer = "";
        switch (code) {
        case "301":
            answer = "1";
            break;
        case "302":
            answer = "2";
            break;
        case "303":
            answer = "3";
            break;
        case "304":
            answer = "4";
            break;
        case "305":
            answer = "5";
            break;
        case "306":
            answer = "6";
            break;
        case "307":
            answer = "7";
            break;
        case "308":
            answer = "8";
            break;
        case "309":
            answer = "9";
            break;
        case "310":
            answer = "0";
            break;
        case "311":
            answer = "√";
            if (StringUtils.isEmpty(answer)) {
                answer = "√";
            }
            break;
        case "312":
            answer = "X";
            break;
        case "345":
            answer = "A";
            break;
        case "346":
            answer = "B";
            break;
        case "347":
            answer = "C";
            break;
        case "348":
            answer = "D";
            break;
        case "349":
            answer = "E";
            break;
        case "350":
            answer = "F";
            break;
        case "351":
            answer = "G";
            break;
        case "352":
            answer = "H";
            break;
        case "353":
            answer = "I";
            break;
        case "354":
            answer = "J";
            break;
        case "355":
            answer = "K";
            break;
        case "356":
            answer = "L";
            break;
        case "357":
            answer = "M";
            break;
        case "358":
            answer = "N";
            break;
        case "359":
            answer = "O";
            break;
        case "360":
            answer = "P";
            break;
        case "361":
            answer = "Q";
            break;
        case "362":
            answer = "R";
            break;
        case "363":
            answer = "S";
            break;
        case "364":
            answer = "T";
            break;
        case "365":
            answer = "U";
            break;
        case "366":
            answer = "V";
            break;
        case "367":
            answer = "W";
            break;
        case "368":
            answer = "X";
            break;
        case "369":
            answer = "Y";
            break;
        case "370":
            answer = "Z";
            break;
        case "371":
            answer = "delete";
            break;
        case "372":
            answer = "enter";
            break;
        case "373":
            answer = "space";
            break;
        }

        return answer;
    }
}
