/*
 * Sends text, images, web pages and video links to WeChat through its open SDK. A lazily created
 * singleton holds the application context and the registered IWXAPI. shareByWebchat reads the
 * content's share type and dispatches to one builder; each builder fills a WXMediaMessage, wraps
 * it in a SendMessageToWX.Req with a time-stamped transaction and the caller's scene, and sends
 * it. ShareContent describes what to send, and ShareContentWebpage, always of web type, is
 * obtained through getShareContentWebpag because the inner classes need an enclosing manager.
 */
package com.prirator.android.mt.parent.util.wechat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.prirator.android.mt.parent.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 微信分享工具类
 */

public class WechatShareManager {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI mWXApi;
	private Context mContext;
	private static WechatShareManager mInstance;
	private ShareContent mShareContentWebpag;

	/**
	 * @param context
	 *            : 上下文
	 */
	private WechatShareManager(Context context) {
		mContext = context;
		initWechatShare(mContext);
	}

	/**
	 * The application context of the first context passed is kept for the life of the singleton. Later contexts are ignored.
	 */
	public static WechatShareManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WechatShareManager(context.getApplicationContext());
		}
		return mInstance;
	}

	private void initWechatShare(Context context) {
		if (mWXApi == null) {
			// The api object is created only once per manager, but registerApp runs every time
			// this method is called. The last argument asks the SDK to check the app signature.
			mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		}
		// 将该app注册到微信
		mWXApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 微信分享方法
	 * 
	 * @param shareContent
	 *            : 分享内容
	 * @param displayWay
	 *            : 展示方式
	 */
	public void shareByWebchat(ShareContent shareContent, int displayWay) {
		int shareWay = shareContent.getShareWay();
		// A share type matching no case falls through, and the method returns without sending
		// anything.
		switch (shareWay) {
		/**
		 * 分享文本
		 */
		case ShareContent.TYPE_TEXT:
			shareText(shareContent, displayWay);
			break;
		/**
		 * 分享图片
		 */
		case ShareContent.TYPE_PICTURE:
			sharePicture(shareContent, displayWay);
			break;
		/**
		 * 分享Web链接
		 */
		case ShareContent.TYPE_WEB:
			shareWebPage(shareContent, displayWay);
			break;
		/**
		 * 分享视频URL
		 */
		case ShareContent.TYPE_VIDEO_URL:
			shareVideo(shareContent, displayWay);
			break;
		}
	}
	
	/**
	 * 设置网页分享参数
	 * @param titleMsg
	 * @param content
	 * @param url
	 * @param bitmapId
	 * @return
	 */
	public ShareContent getShareContentWebpag(String titleMsg, String content, String url, int bitmapId) {
		// bitmapId is a resource id that shareWebPage later decodes for the thumbnail.
		mShareContentWebpag = new ShareContentWebpage(titleMsg, content, url, bitmapId);
		return mShareContentWebpag;
	}

	/**
	 * 微信分享文本
	 * 
	 * @param shareContent
	 *            : 文本内容
	 * @param displayWay
	 *            : 展示方式
	 */
	private void shareText(ShareContent shareContent, int displayWay) {
		String text = shareContent.getContent();
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The text also serves as the message description.
		msg.description = text;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction字段用于唯一标识一条请求
		req.transaction = buildTransaction("textshare");
		req.message = msg;
		req.scene = displayWay;
		mWXApi.sendReq(req);
	}

	/**
	 * 微信分享图片
	 * 
	 * @param shareContent
	 *            : 图片资源
	 * @param displayWay
	 *            ：展示方式
	 */
	private void sharePicture(ShareContent shareContent, int displayWay) {
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPictureResource());
		// 初始化 WXImageObject 和 WXMediaMessage 对象
		WXImageObject imageObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;

		// 设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("imgshareappdata");
		req.message = msg;
		req.scene = displayWay;
		mWXApi.sendReq(req);
	}

	/**
	 * 微信分享WebUrl
	 * 
	 * @param shareContent
	 *            : url地址
	 * @param displayWay
	 *            ：展示方式
	 */
	private void shareWebPage(ShareContent shareContent, int displayWay) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareContent.getURL();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareContent.getTitle();
		msg.description = shareContent.getContent();
		Bitmap bmp;
		bmp = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPictureResource());
		// A missing picture only shows a toast; the page is still sent, just without thumbData.
		if (bmp == null) {
			Toast.makeText(mContext, "图片不能为空", Toast.LENGTH_SHORT).show();
		} else {
			byte[] bytes = bmpToByteArray(bmp, true);
			msg.thumbData = bytes;
		}
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = displayWay;
		mWXApi.sendReq(req);
	}

	/**
	 * 微信分享视频URL
	 * 
	 * @param shareContent
	 *            : url地址
	 * @param displayWay
	 *            ：展示方式
	 */
	private void shareVideo(ShareContent shareContent, int displayWay) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = shareContent.getURL();
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = shareContent.getTitle();
		msg.description = shareContent.getContent();
		// Video shares always use the launcher logo as the thumbnail and ignore the content's
		// picture resource.
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.launcher_logo);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		req.scene = displayWay;
		mWXApi.sendReq(req);
	}

	/**
	 * Appends the current time in milliseconds to the type, so "video" at time 12345 gives
	 * "video12345"; a null type yields the time alone. Two requests of the same type within the
	 * same millisecond get the same string.
	 */
	private String buildTransaction(final String type) {
		String newType;
		if (type == null) {
			newType = String.valueOf(System.currentTimeMillis());
		} else {
			newType = type + System.currentTimeMillis();
		}
		return newType;
	}

	/**
	 * Bitmap 转化为Byte[]
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return byte[]
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output. The bitmap is
		// recycled only after compress has written all its bytes to output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Checks every installed package for the WeChat package name. Returns false when the list is
	 * null or that package is absent.
	 */
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 分享变量
	 *
	 */
	public abstract class ShareContent {
		/**
		 * getShareWay must return one of these values for shareByWebchat to dispatch the content.
		 */
		public static final int TYPE_TEXT = 1;
		public static final int TYPE_PICTURE = 2;
		public static final int TYPE_WEB = 3;
		public static final int TYPE_VIDEO_URL = 4;

		private ShareContent() {
		}

		protected abstract String getTitle();

		protected abstract String getContent();

		protected abstract int getPictureResource();

		protected abstract int getShareWay();

		protected abstract String getURL();
	}
	
	/**
	 * 网页分享实现
	 *
	 */
	public class ShareContentWebpage extends ShareContent {

		private String title;
		private int pictureResource;
		private String content;
		private String url;
		
		public ShareContentWebpage(String title, String content, String url, int pictureResource) {
			this.title = title;
			this.content = content;
			this.url = url;
			this.pictureResource = pictureResource;
		}

		@Override
		protected String getContent() {
			return content;
		}

		@Override
		protected String getTitle() {
			return title;
		}

		@Override
		protected String getURL() {
			return url;
		}

		@Override
		protected int getPictureResource() {
			return pictureResource;
		}

		@Override
		protected int getShareWay() {
			// Fixed at TYPE_WEB, so this content is always routed to shareWebPage.
			return TYPE_WEB;
		}
		
	}

}
