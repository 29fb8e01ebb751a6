/*
 * Decodes image files into downsampled, orientation-corrected Bitmaps for upload, each path
 * reading only the bounds first, choosing a target size, decoding with an inSampleSize, optionally
 * rescaling, then rotating by the degree ImageCompressUtil reads from the file. getCompressBitmap
 * goes through the fixed 900x1300 path, getCompressedRotatedBitmap sizes the result to the screen,
 * and get81x81Bitmap crops an already decoded bitmap to an avatar square. Caught exceptions are
 * printed; the screen and avatar paths then return null, while getImageThumbnail returns whatever
 * bitmap it had built so far.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;

/**
 * 压缩图片工具类
 *
 */
public class UploadImgUtil {
	/**
	 * 将图片压缩为满足宽高最小值尺寸<br>
	 */
	public static Bitmap getCompressBitmap(String imgPath) {

		// Needs no Context, so the result is bounded by the fixed 900x1300 box instead of the
		// screen.
		return getImageThumbnail(imgPath);
	}

	/**
	 * 将图片压缩为满足屏幕尺寸并根据媒体文件原始角度旋转<br>
	 */
	public static Bitmap getCompressedRotatedBitmap(Context context,
			String imgPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// Bounds-only decode fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options);
			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;
			Log.d("UploadImgUtil", "Source Image Path :" + imgPath);
			Log.d("UploadImgUtil",
					"Source Image Size :"
							+ new File(imgPath).length() / 1024 + "KB");
			Log.i("UploadImgUtil", "Source image width :" + imgWidth);
			Log.i("UploadImgUtil", "Source image height :" + imgHeight);

			// 首先根据当前屏幕尺寸设定需要压缩的图片大小
			int screenWidth = ActivityUtil.getScreenWidth(context);
			int screenHeight;
			// Portrait images target the screen height minus 96dp and the status bar, square ones
			// a square of screen width, and landscape ones keep their aspect at screen width; e.g.
			// a 1080-wide screen and a 4000x3000 image give 1080*3000/4000 = 810.
			if (imgWidth < imgHeight) {
				screenHeight = (int) (ActivityUtil.getScreenHeight(context)
						- ActivityUtil.dip2px(context, 96) - ActivityUtil
							.getStatusBarHeight(context));
			} else if (imgWidth == imgHeight) {
				screenHeight = screenWidth;
			} else {
				screenHeight = screenWidth * imgHeight / imgWidth;
			}

			options.inSampleSize = ImageCompressUtil.calculateInSampleSize(
					options, screenWidth, screenHeight);
			Log.i("UploadImgUtil", "Compressed image width :" + screenWidth);
			Log.i("UploadImgUtil", "Compressed image height :" + screenHeight);
			Log.i("UploadImgUtil", "Compressed inSampleSize :"
					+ options.inSampleSize);
			// Must be false again, or decodeFile would return only bounds and no bitmap.
			options.inJustDecodeBounds = false;
			Bitmap originBitmap = BitmapFactory.decodeFile(imgPath, options);
			Log.d("UploadImgUtil",
					"Compressed Bitmap Size :"
							+ originBitmap.getRowBytes()
									* originBitmap.getHeight() / 1024.0f
							+ "KB");

			// 如果图片过于模糊则尝试拉伸——内部压缩相当于缩小原图，外部进行放大，使得图片尺寸只小于等于屏幕尺寸
			float stretchSize = ImageCompressUtil.calculateStretchSize(
					options.outWidth, options.outHeight, screenWidth,
					screenHeight, 0.5f);
			// The factor is computed from the sampled size that the second decode wrote into
			// options; when enlargement is needed, the stretched copy replaces the recycled
			// original and the target values are overwritten with the stretched size.
			if (stretchSize > 1.0f) {
				Bitmap stretchedBitmap = ImageCompressUtil.stretchBitmap(
						originBitmap, stretchSize);
				originBitmap.recycle();
				originBitmap = stretchedBitmap;
				screenWidth = (int) (options.outWidth * stretchSize);
				screenHeight = (int) (options.outHeight * stretchSize);
				Log.i("UploadImgUtil", "Stretched inStretchSize : "
						+ stretchSize);
				Log.i("UploadImgUtil", "Stretched image width :" + screenWidth);
				Log.i("UploadImgUtil", "Stretched image height :"
						+ screenHeight);
				Log.d("UploadImgUtil", "Stretched Bitmap Size:"
						+ (originBitmap.getRowBytes()
										* originBitmap.getHeight() / 1024)
						+ "KB");
			} else {
				// 上述压缩过程是利用BitmapFactory的inSampleSize进行的，
				// 而BitmapFactory的inSampleSize之进行2的整数次幂的缩放,例如inSampleSize=2或者4，而这个是的尺寸
				// 可能比我们实际需要的尺寸要小，需要再次进行缩放
				if (screenHeight < originBitmap.getHeight()
						&& screenWidth < originBitmap.getWidth()) {
					// Runs only when both sides exceed the target. This call recycles the input
					// and scales it, keeping its aspect, to fit within the target, so no edge is
					// cut off.
					float scale = Math.min((float) screenWidth / originBitmap.getWidth(),
							(float) screenHeight / originBitmap.getHeight());
					originBitmap = ThumbnailUtils.extractThumbnail(originBitmap,
							Math.round(originBitmap.getWidth() * scale),
							Math.round(originBitmap.getHeight() * scale),
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					Log.i("UploadImgUtil",
							"Thumbnail width :" + originBitmap.getWidth());
					Log.i("UploadImgUtil",
							"Thumbnail height :" + originBitmap.getHeight());
					Log.d("UploadImgUtil",
							"Thumbnail Bitmap Size:"
									+ originBitmap.getRowBytes()
											* originBitmap.getHeight() / 1024.0f
									+ "KB");
				}
			}

			// Rotation comes last so the file's orientation degree is applied to the final scaled
			// bitmap; a degree of 0 keeps the bitmap as it is.
			int degree = ImageCompressUtil.readPictureDegree(imgPath);
			if (degree > 0) {
				Bitmap rotatedBitmap = ImageCompressUtil.rotateBitmap(degree,
						originBitmap);
				// Recycled only after the rotated copy exists, so the caller receives only the
				// rotated bitmap.
				originBitmap.recycle();
				originBitmap = rotatedBitmap;
			}

			Log.i("UploadImgUtil", "Rotated degree :" + degree);
			Log.i("UploadImgUtil",
					"Rotated image width :" + originBitmap.getWidth());
			Log.i("UploadImgUtil",
					"Rotated image height :" + originBitmap.getHeight());
			return originBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception, such as a failed decode leaving originBitmap null
		// before its size is logged.
		return null;
	}

	/**
	 * 将图片压缩为头像规定的尺寸<br>
	 */
	public static Bitmap get81x81Bitmap(Context context, Bitmap imgBmp) {
		Bitmap originBitmap = null;
		try {

			// The 81dp side is converted to pixels; extractThumbnail scales and centre-crops to
			// that square and, with OPTIONS_RECYCLE_INPUT, recycles imgBmp, so callers must not
			// reuse the input.
			int compressWidth = (int) ActivityUtil.dip2px(context, 81);
			int compressHeight = compressWidth;
			Log.i("UploadImgUtil", "Compressed image width :" + compressWidth);
			Log.i("UploadImgUtil", "Compressed image height :" + compressHeight);

			originBitmap = ThumbnailUtils.extractThumbnail(imgBmp,
					compressWidth, compressHeight,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			Log.i("UploadImgUtil", "Thumbnail width :" + originBitmap.getWidth());
			Log.i("UploadImgUtil", "Thumbnail height :"
					+ originBitmap.getHeight());
			Log.d("UploadImgUtil", "Thumbnail Bitmap Size:"
					+ (originBitmap.getRowBytes() * originBitmap.getHeight() / 1024)
					+ "KB");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null rather than a partly processed bitmap.
			originBitmap = null;
		}
		return originBitmap;
	}

	/**
	 * 将图片按900x1300的目标尺寸压缩并根据媒体文件原始角度旋转<br>
	 */
	public static Bitmap getImageThumbnail(String imgPath) {
		Bitmap bitmap = null;
		// Portrait target is 900 wide by 1300 high; the landscape branch swaps the roles of the
		// two numbers.
		int bitWidth = 900;
		int bitHeight = 1300;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			options.inDither = false;
			BitmapFactory.decodeFile(imgPath, options);
			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;
			Log.d("UploadImgUtil", "Source Image Path :" + imgPath);
			Log.d("UploadImgUtil",
					"Source Image Size :"
							+ new File(imgPath).length() / 1024.0f + "KB");
			Log.i("UploadImgUtil", "Source image width :" + imgWidth);
			Log.i("UploadImgUtil", "Source image height :" + imgHeight);

			int tempW = imgWidth;
			int tempH = imgHeight;
			if (imgWidth <= imgHeight) {
				// These images are decoded at full size and returned with only the rotation applied.
				// That covers images smaller than 900x1300 on both sides, and images that already
				// match the target on one side.
				if (imgWidth < bitWidth && imgHeight < bitHeight) {
					bitmap = BitmapFactory.decodeFile(imgPath);
					return rotateByDegree(imgPath, bitmap);
				} else if ((imgHeight == bitHeight && imgWidth >= bitWidth)
						|| imgWidth == bitWidth) {
					bitmap = BitmapFactory.decodeFile(imgPath);
					return rotateByDegree(imgPath, bitmap);
				}
				// If fitting the height to 1300 would leave the width under 900, the width is
				// fitted instead; e.g. 1800x2000 gives 1300*1800/2000 = 1170, so bitWidth = 1170
				// and inSampleSize = round(2000/1300) = 2.
				if (bitHeight * imgWidth / imgHeight < bitWidth) {

					bitHeight = bitWidth * imgHeight / imgWidth;
					options.inSampleSize = Math.round((float) tempW
							/ (float) bitWidth);
				} else {
					bitWidth = bitHeight * imgWidth / imgHeight;
					options.inSampleSize = Math.round((float) tempH
							/ (float) bitHeight);
				}
			} else {
				if (imgWidth < bitWidth && imgHeight < bitHeight) {
					bitmap = BitmapFactory.decodeFile(imgPath);
					return rotateByDegree(imgPath, bitmap);
				} else if ((imgHeight >= bitWidth && imgWidth == bitHeight)
						|| imgHeight == bitWidth) {
					bitmap = BitmapFactory.decodeFile(imgPath);
					return rotateByDegree(imgPath, bitmap);
				}
				// Landscape mirrors this with 1300 as the width target; e.g. 4000x2000 gives
				// testHeight 650 < 900, so bitHeight = 900, bitWidth = 1800 and inSampleSize =
				// round(2000/900) = 2.
				int testHeight = bitHeight * imgHeight / imgWidth;
				if (testHeight < bitWidth) {

					bitHeight = bitWidth;
					bitWidth = bitWidth * imgWidth / imgHeight;
					options.inSampleSize = Math.round((float) tempH
							/ (float) bitHeight);
				} else {
					bitWidth = bitHeight;
					bitHeight = bitHeight * imgHeight / imgWidth;
					options.inSampleSize = Math.round((float) tempW
							/ (float) bitWidth);
				}
			}

			// The rounded ratio is snapped to 1, 2, 4 or 8 to match BitmapFactory's power-of-two
			// sampling: ratios of 3 to 7 become 4, and anything from 8 up is capped at 8.
			if (options.inSampleSize <= 1) {
				options.inSampleSize = 1;
			} else if (options.inSampleSize > 1 && options.inSampleSize <= 2) {
				options.inSampleSize = 2;
			} else if (options.inSampleSize > 2 && options.inSampleSize < 8) {
				options.inSampleSize = 4;
			} else if (options.inSampleSize >= 8) {
				options.inSampleSize = 8;
			}

			Log.i("UploadImgUtil", "Compressed image width :" + bitWidth);
			Log.i("UploadImgUtil", "Compressed image height :" + bitHeight);
			Log.i("UploadImgUtil", "Compressed inSampleSize:"
					+ options.inSampleSize);
			// Reset so this decode returns pixels rather than bounds.
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imgPath, options);
			Log.d("UploadImgUtil",
					"Compressed Bitmap Size :"
							+ bitmap.getRowBytes() * bitmap.getHeight() / 1024
							+ "KB");

			// When the sampled decode is still larger than the box on both sides, extractThumbnail
			// scales and centre-crops it to exactly bitWidth x bitHeight and recycles the larger
			// decode; otherwise the decode is kept unchanged.
			if (bitHeight < bitmap.getHeight()
					&& bitWidth < bitmap.getWidth()) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitWidth,
						bitHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				Log.i("UploadImgUtil", "Thumbnail width :" + bitmap.getWidth());
				Log.i("UploadImgUtil", "Thumbnail height :"
						+ bitmap.getHeight());
				Log.d("UploadImgUtil",
						"Thumbnail Bitmap Size:"
								+ bitmap.getRowBytes() * bitmap.getHeight()
								/ 1024 + "KB");
			}

			// Same orientation step that the early full-size returns reach through rotateByDegree.
			int degree = ImageCompressUtil.readPictureDegree(imgPath);
			if (degree > 0) {
				bitmap = ImageCompressUtil.rotateBitmap(degree, bitmap);

			}
			Log.i("UploadImgUtil", "Rotated degree :" + degree);
			Log.i("UploadImgUtil", "Rotated image width :" + bitmap.getWidth());
			Log.i("UploadImgUtil",
					"Rotated image height :" + bitmap.getHeight());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Shared tail for the full-size decodes: returns a rotated copy only for a positive
	 * orientation degree, otherwise the bitmap it was given.
	 */
	private static Bitmap rotateByDegree(String imgPath, Bitmap bitmap) {
		int degree = ImageCompressUtil.readPictureDegree(imgPath);
		if (degree > 0) {
			bitmap = ImageCompressUtil.rotateBitmap(degree, bitmap);
		}
		return bitmap;
	}
}
