/*
 * Loads key/value pairs from two asset property files into JVM system properties, then serves them
 * through static getters. Most URL getters concatenate a base value, read from app.url.focusteach
 * or app.url.update, with a path property, adding no separator between them. The extension and
 * emotion maps are parsed from semicolon-separated properties on first request and cached in
 * static fields, and the emotion split regex is built as a side effect of that parse. init must
 * run before any getter, because every getter reads System properties that init populates.
 */
package com.prirator.android.mt.parent.conf;

import android.content.Context;
import android.util.Log;

import ch.qos.logback.classic.Level;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class APPConfiguration {
    /**
     * Extension-to-number table filled once by getMIMEMapping; being empty is what marks it as not
     * yet loaded.
     */
    private static final Map<String, Integer> MIME_MAPPING = new HashMap<>();
    /**
     * Emotion key-to-byte table filled once by getEmotionMapping, using the same emptiness check
     * as the extension table.
     */
    private static final Map<String, Byte> EMOTION_MAPPING = new HashMap<>();
    /**
     * Split regex for emotion keys; stays null until getEmotionMapping first parses the mapping.
     */
    private static String PARSER;

    /**
     * 初始化app配置
     * @param context 上下文
     */
    public static void init(Context context){
        //app-xxx.conf
        initAppConfig(context,"app-publish.conf");
        //mt-sdk-xxx.conf
        initAppConfig(context,"mt-sdk-publish.conf");
    }

    /**
     * 加载配置信息
     * @param context 上下文
     * @param fileName 配置文件名
     */
    private static void initAppConfig(Context context, String fileName){
        // Failures to open or read are logged and swallowed, so a missing asset just leaves its
        // keys unset and later getters see null.
        InputStream is = null;
        try{
            //读取配置文件
            is = context.getAssets().open(fileName);
            Properties properties = new Properties();
            properties.load(is);
            //将配置文件中的配置项保存为系统属性
            for (Map.Entry<Object, Object> entry : properties.entrySet()){
                // Keys are copied one by one; init loads the SDK file second, so a key present in
                // both files ends with the SDK file's value.
                System.setProperty(entry.getKey().toString(), entry.getValue().toString());
            }
        }catch (IOException e){
            Log.e("init","configuration:"+fileName,e);
        }finally{
            // is stays null when open fails, so close is attempted only on a stream that was
            // actually opened.
            if(is != null){
                try{
                    is.close();
                }catch (IOException e){
                    Log.e("init","configuration:"+fileName,e);
                }
            }
        }
    }

    public static String getLogName() {
        System.out.println(System.getProperty("app.log.name"));
        return System.getProperty("app.log.name");
    }

    /**
     * Level.toLevel falls back to INFO when the property is missing or is not a level name.
     */
    public static Level getLogLevel() {
        return Level.toLevel(System.getProperty("app.log.level"), Level.INFO);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the property is absent or non-numeric;
     * the same holds for every int getter in this class.
     */
    public static int getLogDays() {
        return Integer.parseInt(System.getProperty("app.log.days"));
    }

    public static String getLogFormat() {
        return System.getProperty("app.log.format");
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so a missing key reads
     * as false.
     */
    public static boolean isImageCacheInMemoryEnabled() {
        return Boolean.parseBoolean(System.getProperty("app.cache.memory.img.enable"));
    }

    public static int limitImageCacheInMemory() {
        return Integer.parseInt(System.getProperty("app.cache.memory.img.limit"));
    }

    public static int limitMessageCountInMemory() {
        return Integer.parseInt(System.getProperty("app.cache.memory.message.count"));
    }

    /**
     * 获得app模式 DEV开发模式、PUBLISH、TEST
     * @return mode
     */
    public static Mode getMode() {
        // Matching is case-insensitive, so "dev" becomes DEV. An absent property throws
        // NullPointerException at toUpperCase, and a value other than DEV, PUBLISH or TEST makes
        // valueOf throw IllegalArgumentException.
        return Mode.valueOf(System.getProperty("app.mode").toUpperCase(Locale.ROOT));
    }

    /**
     * 服务基础地址，会添加在各个需要的配置项前
     * @return
     */
    public static String getFocusteachURL() {
        // Shared prefix for most endpoint getters below; they append their path with plain string
        // concatenation, so if this key is unset each result starts with the text "null".
        return System.getProperty("app.url.focusteach");
    }

    /**
     * 获取课程资源信息路径
     * @return
     */
    public static String getCourseResourceDetailUrl() {
        // With base "H/api" and path "/course/res" the result is "H/api/course/res"; no slash is
        // inserted, so one of the two values must supply it.
        return getFocusteachURL() + System.getProperty("app.url.course.res.details");
    }

    /**
     * 获取课程资源路径
     * @return
     */
    public static String getCourseResourceUrl() {
        return getFocusteachURL() + System.getProperty("app.url.course.res");
    }
    
    public static String getFeedbackUrl() {
        return getFocusteachURL() + System.getProperty("app.url.feedback");
    }

    
    
    
    /**
     * 获得监护人所有信息 
     * @return url
     */
    public static String getGuardianURL() {
        return getFocusteachURL() + System.getProperty("app.url.guardian");
    }

    /**
     * 获得修改密码的URL 
     * @return url
     */
    public static String getPasswordURL() {
        return getFocusteachURL() + System.getProperty("app.url.password");
    }


    /**
     * 获得验证手机是否被注册的URL
     * @return url
     */
    public  static String getMobileExistURL() {
        return getFocusteachURL() + System.getProperty("app.url.mobile.exist");
    }

    /**
     * 获得验证验证码的URL
     * @return url
     */
    public static String getVerifySmsURL() {
        return getFocusteachURL() + System.getProperty("app.url.verify.sms");
    }

    /**
     * 获得短信验证码的URL
     * @return url
     */
    public static String getSmsURL() {
        return getFocusteachURL() + System.getProperty("app.url.sms");
    }

 

    /**
     * 获取常用选项查看范围    
     * @return
     */
    public static String getInfoVisibleScopeURL() {
        return getFocusteachURL() + System.getProperty("app.url.info.visible.scope");
    }

   

    public static String getAnnouncementUrl() {
        return getFocusteachURL() + System.getProperty("app.url.announcement");
    }
    
    public static String getHomeWorkUrl(){
        return getFocusteachURL() + System.getProperty("app.url.homework");
    }

    public static String getNoticeIndexUrl(){
        return getFocusteachURL() + System.getProperty("app.url.announcement.index");
    }

    public static String getWorkIndexUrl(){
        return getFocusteachURL() + System.getProperty("app.url.homework.index");
    }
    
    /**
     * Returns a boxed Integer, yet never null: a missing key throws instead.
     */
    public static Integer getIndexDefaultRow(){
        return Integer.parseInt(System.getProperty("app.index.options.default.row"));
    }
    
    public static int getImageLoaderThreads() {
        return Integer.parseInt(System.getProperty("app.image.loader.threads"));
    }

    /**
     * 是否进行范围请求来下载新的版本
     * @return 配置项为true时返回true，其他任何情况都是返回false
     */
    public static Boolean optionsRangeDownloadNewVersion() {
        return Boolean.parseBoolean(System.getProperty("app.options.update.range.download"));
    }

    /**
     * 更新域名
     * @return 更新域名
     */
    public static String getUpgradeDomain() {
        // Read as a whole value, without the focusteach prefix that most URL getters add.
        return System.getProperty("app.update.domain");
    }

    /**
     * Base for the four update endpoints below, separate from the focusteach base.
     */
    private static String getUpdateURL() {
        return System.getProperty("app.url.update");
    }

    /**
     * 更新地址
     * @return 更新地址
     */
    public static String getUpdateCurrentVersionUrl(){
        return getUpdateURL() + System.getProperty("app.url.update.current.version");
    }


    /**
     * 更新提示
     * @return 更新提示
     */
    public static String getUpdateAdviseUrl(){
        return getUpdateURL() + System.getProperty("app.url.update.advise");
    }

    /**
     * app下载地址 更新
     * @return app下载地址
     */
    public static String getUpdateDownloadUrl(){
        return getUpdateURL() + System.getProperty("app.url.update.download");
    }

    /**
     * app更新完成
     * @return app更新完成回调
     */
    public static String getUpdateCompleteUrl() {
        return getUpdateURL() + System.getProperty("app.url.update.complete");
    }

    /**
     * 获取guide的版本
     * @return guide的版本
     */
    public static String getGuideVersion(){
        return System.getProperty("app.update.guide.version");
    }
    
    public static String getAsyUploadIpUrl() {
        // A complete value with no base prepended, like the log upload URL.
        return System.getProperty("app.url.ip.upload");
    }
    
    
    /**
     * 获取emotion的解析器
     * @return  emotion的解析器
     */
    public static String getEmotionParser() {
        // PARSER is assigned only inside getEmotionMapping, so the first call here runs the full
        // emotion parse to build it.
        if (PARSER == null) {
            getEmotionMapping();
        }
        return PARSER;
    }
    
 
    /**
     * 获取允许的扩展名列表
     * @return 允许的扩展名列表
     */
    public static Map<String, Integer> getMIMEMapping() { 
        // Parses once: a non-empty map means an earlier call loaded it, and every caller gets the
        // same live static map, so entries a caller changes are seen app-wide.
        if(!MIME_MAPPING.isEmpty())
            return MIME_MAPPING;
        // Expected format is name,number pairs joined by ';', e.g. "jpg,1;png,2" gives {jpg=1,
        // png=2}; a repeated name keeps its last number, a trailing ';' is dropped by split, a
        // pair without a comma throws ArrayIndexOutOfBoundsException, and an absent property
        // throws NullPointerException.
        String value = System.getProperty("app.extend.mapping");
        new StringBuilder().append("(");
        String[] data = value.split(";");
        for (int i = 0; i < data.length; i++) {
            String tmp = data[i]; 
            String key = tmp.split(",")[0];
            MIME_MAPPING.put(key, Integer.parseInt(tmp.split(",")[1]));
        }
        return MIME_MAPPING;
    }
    
    
    /**
     * 获取emotion的映射
     * @return emotion的映射
     */
    public static Map<String, Byte> getEmotionMapping() { 
        if(!EMOTION_MAPPING.isEmpty())
            return EMOTION_MAPPING;
        // Same pair format as the extension mapping, but each number must fit in a byte, -128 to
        // 127, or Byte.parseByte throws.
        String value = System.getProperty("app.emotion.mapping");
        StringBuilder parser = new StringBuilder();
        // Collects every key into one alternation group, such as "(a|b)" for keys a and b.
        parser.append("(");
        String[] data = value.split(";");
        for (int i = 0; i < data.length; i++) {
            String tmp = data[i]; 
            String key = tmp.split(",")[0];
            EMOTION_MAPPING.put(key, Byte.parseByte(tmp.split(",")[1]));
            parser.append(key);
            // The bar goes only between keys, so the group never gains an empty alternative that
            // would match everywhere.
            if(i<data.length-1){
                parser.append("|");
            }
        }
        parser.append(")");
        String tmpParser = parser.toString();
        // The pattern matches the empty positions just before or just after any key, so splitting
        // "xay" with key a yields "x", "a", "y", leaving each key as its own piece. Keys are
        // inserted unquoted, so regex metacharacters in a key act as regex syntax.
        PARSER = "(?<="+tmpParser+")|(?="+tmpParser+")";
        return EMOTION_MAPPING;
    }

    public static String getPersonalInfoURL() {
        return getFocusteachURL() + System.getProperty("app.url.personal-info");
    }

    public static String getRelationURL() {
        return getFocusteachURL() + System.getProperty("app.url.relation");
    }
    
    public static String getAvatarURL() {
        return getFocusteachURL() + System.getProperty("app.url.avatar");
    }
    
    public static String getDownloadImgURL() {
        return getFocusteachURL() + System.getProperty("app.url.downloadimg");
    }

    public static String getDownloadVoiceURL() {
        return getFocusteachURL() + System.getProperty("app.url.downloadvoice");
    }

    public static String getUploadUserLogURL() {
        return System.getProperty("app.url.log.upload");
    }
    
    public static String getUploadfileURL() {
        return getFocusteachURL() + System.getProperty("app.url.uploadfile");
    }
    
    public static String getChildrenURL() {
        return getFocusteachURL() + System.getProperty("app.url.children");
    }
    
    public static String getVerifyPasswordURL() {
        return getFocusteachURL() + System.getProperty("app.url.verify-password");
    }
    
    public static String getUserNameURL() {
        return getFocusteachURL() + System.getProperty("app.url.user-name");
    }
    
    public static String getQuitClazzURL() {
        return getFocusteachURL() + System.getProperty("app.url.quit.clazz");
    }

    /*****************************入校信息********************************/
    public static String getEnrollElementsUrl() {
        return getFocusteachURL() + System.getProperty("app.url.enroll.elements");
    }
    /*****************************入校信息********************************/


    public static String getMobilePhone() {
        return getFocusteachURL() + System.getProperty("app.url.mobile-phone");
    }
    
    public static String getAppUrlFriendsURL() {
        return getFocusteachURL() + System.getProperty("app.url.friends");
    }
    
    public static String getCodeExistUrl() {
        return getFocusteachURL() + System.getProperty("app.url.clazz.code.exist");
    }
    
    public static String getClazzs() {
        return getFocusteachURL() + System.getProperty("app.url.child.clazzs");
    }
    public static String getTeachingSnap() {
        return getFocusteachURL() + System.getProperty("app.url.teaching-snapshots");
    }
    
    public static String getTeachingSnapCal() {
        return getFocusteachURL() + System.getProperty("app.url.teaching-snapshots.calendar");
    }

    
    /********************************入校************************************/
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
     * 提交入校资料，创建一条新的入校记录
     * @return
     */
    public static String getCreateNewRegistrationUrl(){
        return getFocusteachURL() + System.getProperty("app.url.enroll.create");
    }

    /**
     * This flag and the password keyboard flag both read false when their key is absent.
     */
    public static boolean enableBottomTab() {
        return Boolean.parseBoolean(System.getProperty("app.enable.bottom.tab"));
    }

    public static boolean enablePwdKeyboard() {
        return Boolean.parseBoolean(System.getProperty("app.enable.password.keyboard"));
    }
    
    public static String getUmengKeyOfApp() {
        return System.getProperty("umeng.key.app");
    }
    
    public static String getUmengKeyOfSecret() {
        return System.getProperty("umeng.key.secret");
    }
    
    public static String getCourseTestDetail() {
        return getFocusteachURL() + System.getProperty("app.url.coursetestdetail");
    }

    /**
     * Names that getMode accepts after upper-casing the app.mode property.
     */
    public enum Mode {
        DEV, PUBLISH, TEST
    }
}
