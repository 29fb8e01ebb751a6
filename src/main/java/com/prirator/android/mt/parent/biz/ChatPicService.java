/*
 * Turns image picker results into picture messages. A camera result or the first picked gallery
 * file is written as a JPEG at full quality into the camera cache directory and then sent through
 * sendPicMessage. Results that are not RESULT_OK are ignored.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prirator.android.mt.parent.model.ReplyFile;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.SerializableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class ChatPicService extends AbstractChatSendService {

	/**
	 * Shared instance; the class keeps no fields of its own, so both callbacks can use it.
	 */
	public static final ChatPicService INSTANCE = new ChatPicService();

	public void onCameraBack(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The camera returns its image as a Bitmap in the "data" extra of the result intent.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			File dir = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.CAMERA);
			// The name is the current time in milliseconds, so each save usually gets a new file.
			File saveFile = new File(dir, System.currentTimeMillis() + ".jpg");
			OutputStream outputStream = null;

			// A failure while writing or sending is logged, and nothing is sent.
			try {
				outputStream = new FileOutputStream(saveFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				sendPicMessage(saveFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.flush();
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void onPicFolderBack(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The picker puts its selection in a map under the "replyfile" parcelable extra.
			SerializableMap map = (SerializableMap) data.getExtras().getParcelable("replyfile");
			Map<Object, Object> fileMap = map.getMap();
			// 只处理第一张图片
			for (Object key : fileMap.keySet()) {
				ReplyFile value = (ReplyFile) fileMap.get(key);
				File dir = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.CAMERA);
				File saveFile = new File(dir, System.currentTimeMillis() + ".jpg");
				OutputStream outputStream = null;

				// If the file cannot be decoded, the bitmap is null and compress throws; the empty
				// catch then skips sending.
				Bitmap bitmap = BitmapFactory.decodeFile(value.getFilePath());
				try {
					outputStream = new FileOutputStream(saveFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					sendPicMessage(saveFile.getAbsolutePath());
				} catch (Exception e) {
				} finally {
					if (outputStream != null) {
						try {
							outputStream.flush();
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Leaves after the first entry, which is whichever key the map's key set returns
				// first.
				break;
			}
		}
	}
}
