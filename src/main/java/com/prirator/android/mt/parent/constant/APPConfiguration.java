/*
 * Loads a key/value config asset into JVM system properties at startup, then serves app settings
 * and server endpoint URLs from them. init must run before any getter that reads
 * System.getProperty; otherwise those getters see null and fall back, throw, or build URLs
 * containing the text "null". Most URL getters join a fixed path onto the app base URL of the
 * Server returned by MTApplication.getServer(); the update, log and push URLs use that server's
 * mtURl instead. The MIME and emotion mappings are parsed from properties on first request and
 * cached in static maps, and the emotion parse also builds a split regex.
 */
package com.prirator.android.mt.parent.constant;

import android.content.Context;
import android.util.Log;

import com.prirator.android.mt.parent.MTApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * APP配置文件
 * 
 */
public class APPConfiguration {
	/**
	 * Extension-to-number cache filled by getMIMEMapping; an empty map means it has not been
	 * parsed yet.
	 */
	private static final Map<String, Integer> MIME_MAPPING = new HashMap<>();
	/**
	 * Emotion key-to-byte cache, filled by getEmotionMapping in the same run that sets PARSER.
	 */
	private static final Map<String, Byte> EMOTION_MAPPING = new HashMap<>();
	/**
	 * Split regex built from the emotion keys; null until getEmotionMapping has run.
	 */
	private static String PARSER;

	/**
	 * Must run before any getter that reads System.getProperty, because it is what loads the asset
	 * into the process-wide system properties.
	 */
	public static void init(Context context) {
		initAppConfig(context, "mt-sdk-publish.conf");
	}

	/**
	 * 初始化APP配置信息，写入系统属性。
	 */
	private static void initAppConfig(Context context, String configFile) {

		InputStream is = null;
		// is is declared outside the try so the finally block can close it; if open throws, it
		// stays null and nothing is closed.
		try {
			is = context.getAssets().open(configFile);
			Properties properties = new Properties();
			// Properties.load(InputStream) decodes the file as ISO 8859-1, so any non-Latin-1 text
			// in it must be written as unicode escapes.
			properties.load(is);
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				// Overwrites any existing system property with the same key, so file values win
				// over ones set earlier in the process.
				System.setProperty(entry.getKey().toString(), entry.getValue()
						.toString());
			}
		} catch (IOException ex) {
			// A missing asset or read error is only logged. Startup continues with no properties
			// loaded, and each getter then falls back, throws or returns null as it does for an
			// unset key.
			Log.e("init", "configuration:" + configFile, ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("init", "configuration:" + configFile, e);
				}
			}
		}
	}

	/**
	 * 获得首页默认下拉加载条数
	 * 
	 * @return
	 */
	public static Integer getIndexDefaultRow() {
		// Any failure gives 15, including an absent property, because parseInt(null) throws
		// NumberFormatException. For example, "20" gives 20, while "abc" or an unset key gives 15.
		// The stack trace is printed and not rethrown.
		int defaultRow = 0;
		String parameter = "";
		try {
			parameter = System.getProperty("app.index.options.default.row");
			defaultRow = Integer.parseInt(parameter);
		} catch (Exception e) {
			defaultRow = 15;
			e.printStackTrace();
		}

		return defaultRow;
	}

	/**
	 * 获得首页最大同步条数
	 * 
	 * @return
	 */
	public static Integer getIndexSyncMaxRow() {
		int defaultRow = 0;
		String parameter = "";
		try {
			// Same fallback as getIndexDefaultRow: 15 on any parse failure or unset key.
			parameter = System.getProperty("app.index.options.sync.row.max");
			defaultRow = Integer.parseInt(parameter);
		} catch (Exception e) {
			defaultRow = 15;
			e.printStackTrace();
		}
		return defaultRow;
	}

	/**
	 * 获得App端在友盟注册的App key
	 * 
	 * @return
	 */
	public static String getUmengKeyOfApp() {
		// Returns null when the key is absent from the loaded config.
		return System.getProperty("umeng.key.app");
	}

	/**
	 * 获得系统地址
	 * 
	 * @return
	 */
	public static String getFocusteachURL() {
		// Read on every call rather than cached, so changes made through the Server setters or
		// Server.applySystemProperties show up in every URL built afterwards.
		return MTApplication.getServer().getAppUrl();
	}

	/**
	 * H5页面所在地址
	 */
	public static String getFocusteachH5URL() {
		return getFocusteachURL();
	}

	/**
	 * 获得与学生关系的URL
	 * 
	 * @return
	 */
	public static String getGuardianURL() {
		return getFocusteachURL() + "/services/focus-teach/guardian";
	}

	/**
	 * 修改密码的URL
	 * 
	 * @return
	 */
	public static String getPasswordURL() {
		return getFocusteachURL() + "/services/focus-teach/password";
	}

	/**
	 * 验证密码的URL
	 * 
	 * @return
	 */
	public static String getVerifyPasswordURL() {
		return getFocusteachURL() + "/services/focus-teach/verify-password";
	}

	/**
	 * 检查手机号码是否存在的URL
	 * 
	 * @return
	 */
	public static String getMobileExistURL() {
		return getFocusteachURL() + "/services/focus-teach/mobile-exist";
	}

	/**
	 * 检查短信验证码的URL
	 * 
	 * @return
	 */
	public static String getVerifySmsURL() {
		return getFocusteachURL() + "/services/focus-teach/verify-sms";
	}

	/**
	 * 短信验证码的URL
	 * 
	 * @return
	 */
	public static String getSmsURL() {
		return getFocusteachURL() + "/services/focus-teach/sms";
	}

	/**
	 * 教学快照列表的URL
	 * 
	 * @return
	 */
	public static String getTeachingSnap() {
		return getFocusteachURL() + "/services/focus-teach/teaching-snapshots";
	}

	/**
	 * 快照日历的URL
	 * 
	 * @return
	 */
	public static String getTeachingSnapCal() {
		return getFocusteachURL() + "/services/focus-teach/teaching-snapshots/calendar";
	}

	/**
	 * 课程资源的URL
	 * 
	 * @return
	 */
	public static String getCourseResourceUrl() {
		return getFocusteachURL() + "/services/focus-teach/teaching-snapshots/records";
	}

	/**
	 * 获取课程资源详情的URL
	 * 
	 * @return
	 */
	public static String getCourseResourceDetailUrl() {
		return getFocusteachURL() + "/services/focus-teach/teaching-snapshots/record-details";
	}

	/**
	 * 获取课程资源详情的Html的URL
	 * 
	 * @return
	 */
	public static String getCourseResourceDetailHtmlUrl(String id) {
		// The id is concatenated without URL encoding. Id "42" gives base +
		// "/course-resources/download-html?itemId=42", and a null id gives "itemId=null".
		return getFocusteachURL() + "/course-resources/download-html?itemId=" + id;
	}

	/**
	 * 课程资源反馈的URL
	 * 
	 * @return
	 */
	public static String getFeedbackUrl() {
		return getFocusteachURL() + "/services/focus-teach/feedback";
	}

	/**
	 * 通知列表接口
	 * 
	 * @return
	 */
	public static String getNoticeIndexUrl() {
		return getFocusteachURL() + "/services/focus-teach/announcement/parent/index";
	}

	/**
	 * 通知详情接口
	 * 
	 * @return
	 */
	public static String getNoticeDetailUrl() {
		return getFocusteachURL() + "/services/focus-teach/announcement";
	}

	/**
	 * 通知详情->问卷提交
	 * 
	 * @return
	 */
	public static String getNoticeDetailCheckQuestionSubmitUrl() {
		return getFocusteachURL() + "/services/focus-teach/announcement/check";
	}

	/**
	 * H5公告详情
	 */
	public static String getNoticeDetail() {
		return getFocusteachURL() + "/app/notice/info";
	}

	/**
	 * H5问卷公告详情
	 */
	public static String getNoticeDetail2() {
		return getFocusteachURL() + "/app/notice/questionnaire";
	}

	/**
	 * 作业列表
	 * 
	 * @return
	 */
	public static String getWorkIndexUrl() {
		return getFocusteachURL() + "/services/focus-teach/home-work/parent/index";
	}

	/**
	 * 作业详情的URL
	 * 
	 * @return
	 */
	public static String getHomeWorkUrl() {
		return getFocusteachURL() + "/services/focus-teach/home-work";
	}

	/**
	 * 获取家长未读数量的地址
	 * 
	 * @return
	 */
	public static String getUnreadCount() {
		return getFocusteachURL() + "/services/smartsecurity/unread-parent";
	}

	/**
	 * 获取离线后消息同步的URL地址
	 * 
	 * @return
	 */
	public static String getOfflineStateSync() {
		return getFocusteachURL() + "/services/focus-teach/offline/list";
	}

	/**
	 * 获取孩子及未绑定班级列表
	 * 
	 * @return
	 */
	public static String getChildrenWithUnbindClasses() {
		return getFocusteachURL() + "/services/focus-teach/child-classes";
	}

	/**
	 * 检查学校码是否存在
	 * 
	 * @return
	 */
	public static String getCheckSchoolCodeExistUrl() {
		return getFocusteachURL() + "/services/focus-teach/enroll-code";
	}

	/**
	 * VerifyChildIdentityActivity获取，查询匹配结果
	 * 
	 * @return
	 */
	public static String getVerifyChildIdentityUrl() {
		return getFocusteachURL() + "/services/focus-teach/enroll-student";
	}

	/**
	 * VerifyChildIdentityActivity，获取学校入学批次
	 * 
	 * @return
	 */
	public static String getSchoolEnrollmentsUrl() {
		return getFocusteachURL() + "/services/focus-teach/enroll-schools";
	}

	/**
	 * VerifyChildIdentityActivity，新建报名
	 * 
	 * @return
	 */
	public static String getCreateNewRegistrationUrl() {
		return getFocusteachURL() + "/services/focus-teach/enroll-create";
	}

	/**
	 * 获取报名所需要的报名字段
	 * 
	 * @return
	 */
	public static String getEnrollElementsUrl() {
		return getFocusteachURL() + "/services/focus-teach/enroll-elements";
	}

	/**
	 * H5新生报名页面
	 */
	public static String getNewSignUpUrl() {
		return getFocusteachURL() + "/app/enroll/sign-up";
	}

	/**
	 * 发送入学登记表到邮箱
	 */
	public static String getSendSignUpFormToEmailURL() {
		return getFocusteachURL() + "/services/focus-teach/enroll-email";
	}

	/**
	 * 获得个人信息的URL
	 * 
	 * @return
	 */
	public static String getPersonalInfoURL() {
		return getFocusteachURL() + "/services/focus-teach/personal-info";
	}

	/**
	 * 获得与学生关系样式服务的URL
	 * 
	 * @return
	 */
	public static String getRelationURL() {
		return getFocusteachURL() + "/services/focus-teach/relation";
	}

	/**
	 * 用户上传头像的URL
	 * 
	 * @return
	 */
	public static String getAvatarURL() {
		return getFocusteachURL() + "/services/focus-teach/avatar";
	}

	/**
	 * 获取七牛上传 token 的URL（token、key -> {upToken}）
	 * 
	 * @return
	 */
	public static String getQlTokenURL() {
		return getFocusteachURL() + "/services/focus-teach/qiniu/uptoken";
	}

	/**
	 * 下载头像或者截图地址
	 * 
	 * @return
	 */
	public static String getDownloadImgURL() {
		return getFocusteachURL() + "/services/image/utils";
	}

	/**
	 * 下载文件地址
	 * 
	 * @return
	 */
	public static String getDownloadFilesURL() {
		return getFocusteachURL() + "/services/files";
	}

	/**
	 * 上传文件
	 * 
	 * @return
	 */
	public static String getUploadfileURL() {
		return getFocusteachURL() + "/services/files/upload/range";
	}

	/**
	 * 修改用户名地址
	 * 
	 * @return
	 */
	public static String getModifyUserNameURL() {
		return getFocusteachURL() + "/services/focus-teach/user-name";
	}

	/**
	 * 修改手机号
	 * 
	 * @return
	 */
	public static String getModifyMobilePhoneUrl() {
		return getFocusteachURL() + "/services/focus-teach/change-mobile";
	}

	/**
	 * 家校互动列表数据
	 * 
	 * @return
	 */
	public static String getElectronMessageList() {
		return getFocusteachURL() + "/services/focus-teach/electron/message";
	}

	/**
	 * 交校互动新建接口
	 * 
	 * @return
	 */
	public static String getElectronMessageCreate() {
		return getFocusteachURL() + "/services/focus-teach/electron/message/new";
	}

	/**
	 * 获取签到记录
	 * 
	 * @return
	 */
	public static String getSignRecordList() {
		return getFocusteachURL() + "/services/smartsecurity/student-attendance";
	}

	/**
	 * 获取邀约记录
	 * 
	 * @return
	 */
	public static String getInvitedRecordList() {
		return getFocusteachURL() + "/services/smartsecurity/parent-invited";
	}

	/**
	 * 获取请假记录
	 * 
	 * @return
	 */
	public static String getLeaveRecordList() {
		return getFocusteachURL() + "/services/smartsecurity/parent-leave";
	}

	/**
	 * 获取电子联系薄消息详情
	 * 
	 * @return
	 */
	public static String getElectronMsgDetail() {
		// Ends with a slash, unlike most paths here, so text appended to the result becomes the
		// next path segment.
		return getFocusteachURL() + "/services/focus-teach/electron/message/";
	}

	/**
	 * 获取邀约详情
	 * 
	 * @return
	 */
	public static String getInvitedDetail() {
		// Same trailing-slash form as getElectronMsgDetail.
		return getFocusteachURL() + "/invited/parents/";
	}

	/**
	 * 获取请假详情
	 * 
	 * @return
	 */
	public static String getLeaveDetail() {
		return getFocusteachURL() + "/leave/parents/";
	}

	/**
	 * 申请请假
	 * 
	 * @return
	 */
	public static String getLeaveCreate() {
		return getFocusteachURL() + "/leave/parents/new";
	}

	/**
	 * 验证班级码的URL
	 * 
	 * @return
	 */
	public static String getConfirmClazzCodeUrl() {
		return getFocusteachURL() + "/services/focus-teach/code-exist";
	}

	/**
	 * 绑定孩子到班级的URL
	 * 
	 * @return
	 */
	public static String getBindChildToClazzUrl() {
		return getFocusteachURL() + "/services/focus-teach/children";
	}

	/**
	 * 获取孩子所在班级列表的URL
	 * 
	 * @return
	 */
	public static String getChildClazzsListUrl() {
		return getFocusteachURL() + "/services/focus-teach/clazzs";
	}

	/**
	 * 验证学号是否存在于批次中
	 * 
	 * @return
	 */
	public static String getIdentifyIdNumUrl() {
		return getFocusteachURL() + "/services/focus-teach/enroll-validatestudent";
	}


	/**
	 * 绑定班级前点击下一步
	 * 
	 * @return
	 */
	public static String getIdentifyBeforeModifyUrl() {
		return getFocusteachURL() + "/services/focus-teach/enroll-validatebatch";
	}


	/**
	 * 绑定班级前点击上一步
	 * 
	 * @return
	 */
	public static String getIdentifyHasBatch() {
		return getFocusteachURL() + "/services/focus-teach/enroll-validatehasbatch";
	}

	/**
	 * 优秀作业
	 * 
	 * @return
	 */
	public static String getExcellWorkUrl() {
		return getFocusteachURL() + "/services/focus-teach/home-work/excell/";
	}

	/**
	 * 意见反馈
	 * 
	 * @return
	 */
	public static String getFeedbackProblemUrl() {
		return getFocusteachURL() + "/feed-back/new";
	}

	/**
	 * 选择课程的URL
	 * 
	 * @return
	 */
	public static String getSelectCourseURL() {
		return getFocusteachURL() + "/services/focus-teach/coursechoice/list";
	}

	/**
	 * 选择课程的课程详情的URL
	 * 
	 * @return
	 */
	public static String getSelectCourseDetailURL() {
		return getFocusteachURL() + "/services/focus-teach/coursechoice/detail";
	}

	/**
	 * 选择课程的保存课程的URL
	 * 
	 * @return
	 */
	public static String getChoiceSaveURL() {
		return getFocusteachURL() + "/services/focus-teach/coursechoice/save";
	}

	/**
	 * 家长工作台的URL
	 * 
	 * @return
	 */
	public static String getWorkbenchUrl() {
		return getFocusteachURL() + "/services/workbench/parent";
	}

	/**
	 * 学校动态列表URL
	 * 
	 * @return
	 */
	public static String getDynamicListUrl() {
		return getFocusteachURL() + "/services/dynamic/parent/list";
	}

	/**
	 * 学校动态详情URL
	 */
	public static String getDynamicDetailUrl(String id) {
		// Same raw concatenation as getCourseResourceDetailHtmlUrl, so the id is neither encoded
		// nor checked.
		return getFocusteachURL() + "/app/dynamic/info?id=" + id;
	}

	/**
	 * 解绑孩子URL
	 */
	public static String getUnbindChildURL() {
		return getFocusteachURL() + "/services/focus-teach/unbind-child";
	}

	/**
	 * 班级绑定反馈URL
	 */
	public static String getFeedBackStatusURL() {
		return getFocusteachURL() + "/services/focus-teach/query-child-bind-status";
	}
      
    /**
     * 获取补偿练习列表地址
     */
	public static String getCompenstatePracticeListUrl() {
		return getFocusteachURL() + "/services/cp/list";
	}
	
	/**
	 * 上传设置地址
	 */
	public static String getCompenstatePracticeSettingUrl(){
		return getFocusteachURL() + "/services/cp/setting";
	}

	/**
	 * 补偿练习详情地址(包括 获取补偿练习详情，提交补偿练习)
	 */
	public static String getCompenstatePracticeUrl(String path){
		// path is inserted after "/services/cp/" unchanged. "detail" gives base +
		// "/services/cp/detail", and a leading slash in path would double the separator.
		return getFocusteachURL() + "/services/cp/"+path;
	}
	
	/**
	 * 知识卡片URL
	 */
	public static String getMistakeIndexUrl() {
		return getFocusteachURL() + "/services/mistake/index";
	}
	
	/**
	 * 知识卡片记录列表URL
	 */
	public static String getMistakeItemList() {
		return getFocusteachURL() + "/services/mistake/items";
	}
	
	/**
	 * 移除知识卡片记录URL
	 */
	public static String getRemoveMistakeItemUrl() {
		return getFocusteachURL() + "/services/mistake/remove";
	}
	
	/**
	 * 知识卡片存入记事本
	 */
	public static String getMistakeDepositUrl() {
		return getFocusteachURL() + "/services/mistake/deposit";
	}
	
	/**
	 * 提交face_id倒后台的URL
	 * 
	 * @return
	 */
	public static String getCommitFaceIdURL() {
		return getFocusteachURL() + "/services/focus-teach/face";
	}
	
	/**
	 * IM Server系统地址
	 * 
	 * @return
	 */
	private static String getUpdateURL() {
		// Second base URL, taken from the same Server's mtURl. The version-check, advise,
		// download, log-upload and push-token URLs below build on it.
		return MTApplication.getServer().getMtURl();
	}

	/**
	 * 版本更新URL
	 * 
	 * @return
	 */
	public static String getCheckCurrentVersionUrl() {
		// The query parameter is left open, so the current version must be appended to the
		// returned string to complete it.
		return getUpdateURL() + "/tm/upgrade.json?currentVersion=";
	}

	/**
	 * 建议安装更新
	 * 
	 * @return
	 */
	public static String getUpdateAdviseUrl() {
		// Ends at "token=", so the token value has to be appended to the result.
		return getUpdateURL() + "/tm/upgrade/advise.json?token=";
	}

	/**
	 * 下载更新URL
	 * 
	 * @return
	 */
	public static String getUpdateDownloadUrl() {
		// Same open "token=" ending as getUpdateAdviseUrl.
		return getUpdateURL() + "/tm/upgrade/download?token=";
	}

	/**
	 * 上传日志的url
	 */
	public static String getUploadUserLogURL() {
		return getUpdateURL() + "/tm/log/file/upload";
	}

	/**
	 * 华为推送注册token
	 * 
	 * @return
	 */
	public static String getRegistHuaweiPushTokenURL() {
		return getUpdateURL() + "/push_token/report";
	}
	
	/**
	 * 引导页版本
	 */
	public static String getGuideVersion() {
		return "3";
	}
	

	/**
	 * 获取对应升级环境的域名
	 * 
	 * @return
	 */
	public static String getUpgradeDomain() {
		return "ftappand";
	}

	// moved from the older copy (conf/APPConfiguration), which older screens name

	/**
	 * 获得app模式 DEV开发模式、PUBLISH、TEST
	 * @return mode
	 */
	public static Mode getMode() {
		// Case-insensitive: "dev" gives DEV. Absent throws NullPointerException, and a name
		// outside the enum throws IllegalArgumentException.
		return Mode.valueOf(System.getProperty("app.mode").toUpperCase(Locale.ROOT));
	}

	public static String getDownloadVoiceURL() {
		// The path comes from a config property. If it is unset, string concatenation appends the
		// literal text "null" (base + "null") instead of failing. The same holds for each
		// property-backed URL getter below.
		return getFocusteachURL() + System.getProperty("app.url.downloadvoice");
	}

	public static String getQuitClazzURL() {
		return getFocusteachURL() + System.getProperty("app.url.quit.clazz");
	}

	public static String getCodeExistUrl() {
		return getFocusteachURL() + System.getProperty("app.url.clazz.code.exist");
	}

	public static String getClazzs() {
		return getFocusteachURL() + System.getProperty("app.url.child.clazzs");
	}

	public static String getChildrenURL() {
		return getFocusteachURL() + System.getProperty("app.url.children");
	}

	/**
	 * 获取常用选项查看范围    
	 * @return
	 */
	public static String getInfoVisibleScopeURL() {
		return getFocusteachURL() + System.getProperty("app.url.info.visible.scope");
	}

	public static String getAppUrlFriendsURL() {
		return getFocusteachURL() + System.getProperty("app.url.friends");
	}

	public static String getUserNameURL() {
		return getFocusteachURL() + System.getProperty("app.url.user-name");
	}

	public static String getMobilePhone() {
		return getFocusteachURL() + System.getProperty("app.url.mobile-phone");
	}

	public static String getAnnouncementUrl() {
		return getFocusteachURL() + System.getProperty("app.url.announcement");
	}

	public static String getCourseTestDetail() {
		return getFocusteachURL() + System.getProperty("app.url.coursetestdetail");
	}

	/**
	 * 根据学校编码验证是否为注册的学校
	 * @return
	 */
	public static String getValidateSchoolCodeUrl(){
		return getFocusteachURL() + System.getProperty("app.url.entrance.school.schoolcode");
	}

	/**
	 * 验证输入的学生在指定的学校中是否存在，如果存在返回学龄等信息
	 * @return
	 */
	public static String  getValidateChildInfoUrl(){
		return getFocusteachURL() + System.getProperty("app.url.validate.child");
	}

	/**
	 *  获取已经入校所有的学校信息
	 * @return
	 */
	public static String getRegistedSchoolListUrl(){
		return getFocusteachURL() + System.getProperty("app.url.schools");
	}

	/**
	 * Returns null when app.url.ip.upload is unset.
	 */
	public static String getAsyUploadIpUrl() {
		// A complete URL with no base prefix.
		return System.getProperty("app.url.ip.upload");
	}

	/**
	 * 是否进行范围请求来下载新的版本
	 * @return 配置项为true时返回true，其他任何情况都是返回false
	 */
	public static Boolean optionsRangeDownloadNewVersion() {
		// Boolean.parseBoolean ignores case, so "TRUE" also counts, and it gives false for null.
		return Boolean.parseBoolean(System.getProperty("app.options.update.range.download"));
	}

	/**
	 * 更新地址
	 * @return 更新地址
	 */
	public static String getUpdateCurrentVersionUrl(){
		// Update URLs are built on the update base, not on getFocusteachURL().
		return getUpdateURL() + System.getProperty("app.url.update.current.version");
	}

	/**
	 * app更新完成
	 * @return app更新完成回调
	 */
	public static String getUpdateCompleteUrl() {
		return getUpdateURL() + System.getProperty("app.url.update.complete");
	}

	public static boolean enableBottomTab() {
		// Feature flag that is off unless the property is "true" (any case); an unset key means
		// off.
		return Boolean.parseBoolean(System.getProperty("app.enable.bottom.tab"));
	}

	public static boolean enablePwdKeyboard() {
		// Same rule as enableBottomTab.
		return Boolean.parseBoolean(System.getProperty("app.enable.password.keyboard"));
	}

	public static int limitMessageCountInMemory() {
		// No fallback: an unset or non-numeric property throws NumberFormatException to the
		// caller.
		return Integer.parseInt(System.getProperty("app.cache.memory.message.count"));
	}

	/**
	 * 获取允许的扩展名列表
	 * @return 允许的扩展名列表
	 */
	public static Map<String, Integer> getMIMEMapping() { 
		// Parsed once; afterwards the cached map is returned and later property changes are
		// ignored.
		if(!MIME_MAPPING.isEmpty())
			return MIME_MAPPING;
		// An unset property makes value null, so the split below throws NullPointerException and
		// leaves the cache empty; the next call then retries.
		String value = System.getProperty("app.extend.mapping");
		new StringBuilder().append("(");
		// Expected format is "ext,number;ext,number". An entry without a comma throws
		// ArrayIndexOutOfBoundsException. Duplicate keys keep the last number.
		String[] data = value.split(";");
		for (int i = 0; i < data.length; i++) {
			String tmp = data[i]; 
			String key = tmp.split(",")[0];
			// Example: "doc,1;pdf,2" gives {doc=1, pdf=2}. parseInt does not trim, so "doc, 1"
			// throws NumberFormatException. Entries put before a failure stay in the map, which is
			// then non-empty and is returned as is on later calls.
			MIME_MAPPING.put(key, Integer.parseInt(tmp.split(",")[1]));
		}
		return MIME_MAPPING;
	}

	/**
	 * 获取emotion的解析器
	 * @return  emotion的解析器
	 */
	public static String getEmotionParser() {
		// PARSER is only ever set as a side effect of building the emotion mapping.
		if (PARSER == null) {
			getEmotionMapping();
		}
		return PARSER;
	}

	/**
	 * 获取emotion的映射
	 * @return emotion的映射
	 */
	public static Map<String, Byte> getEmotionMapping() { 
		// A non-empty map is treated as already parsed, so the property is read at most once per
		// successful parse.
		if(!EMOTION_MAPPING.isEmpty())
			return EMOTION_MAPPING;
		// Expected format is "key,number;key,number". Each number must fit a byte (-128..127), or
		// Byte.parseByte throws.
		String value = System.getProperty("app.emotion.mapping");
		// Collects every key into one regex alternation wrapped in parentheses.
		StringBuilder parser = new StringBuilder();
		parser.append("(");
		String[] data = value.split(";");
		for (int i = 0; i < data.length; i++) {
			String tmp = data[i]; 
			String key = tmp.split(",")[0];
			// A duplicate key keeps the last byte in the map but appears twice in the alternation,
			// which still matches the same text.
			EMOTION_MAPPING.put(key, Byte.parseByte(tmp.split(",")[1]));
			// Keys enter the regex unescaped, so regex metacharacters in a key act as regex
			// syntax.
			parser.append(key);
			// The separator goes only between keys: one key "a" gives "(a)", and keys "a" and "b"
			// give "(a|b)".
			if(i<data.length-1){
				parser.append("|");
			}
		}
		parser.append(")");
		String tmpParser = parser.toString();
		// A zero-width lookbehind/lookahead pair. Keys "a" and "b" give "(?<=(a|b))|(?=(a|b))".
		// Splitting with it cuts right before and after each key, keeping the keys as separate
		// tokens.
		PARSER = "(?<="+tmpParser+")|(?="+tmpParser+")";
		return EMOTION_MAPPING;
	}

	/**
	 * getMode matches these names after upper-casing the app.mode property.
	 */
	public enum Mode {
		DEV, PUBLISH, TEST
	}
}
