/*
 * Classifies a file extension into a coarse file kind, each carrying a drawable id for its icon
 * and a support flag. parse lowercases the extension and tests it against fixed extension lists in
 * order, falling back to DEFAULT when none match.
 */
package com.prirator.android.mt.parent.constant;

import com.prirator.android.mt.parent.R;

import java.util.Locale;

/**
 * 文件类型
 * 
 */
public enum FileType {

	WORD(R.drawable.course_detail_icon_word),

	PPT(R.drawable.course_detail_icon_ppt),

	PICTURE(R.drawable.course_detail_icon_picture),

	/**
	 * AUDIO and VIDEO are the only constants with support false. DEFAULT also has icon -1 but gets
	 * support true through the one-argument constructor.
	 */
	AUDIO(-1, false),

	VIDEO(-1, false),

	PDF(R.drawable.course_detail_icon_pdf),

	FLASH(R.drawable.course_detail_icon_flash),

	DEFAULT(-1);

	private int icon;

	private boolean support;

	/**
	 * Delegates with support set to true.
	 */
	FileType(int icon) {
		this(icon, true);
	}

	FileType(int icon, boolean support) {
		this.icon = icon;
		this.support = support;
	}

	public boolean isSupport() {
		return support;
	}

	/**
	 * Returns -1 for AUDIO, VIDEO and DEFAULT, which have no drawable, so check the value before
	 * using it as a resource id.
	 */
	public int getIcon() {
		return icon;
	}

	/**
	 * Expects a bare extension: "PDF" gives PDF, while ".pdf" or "a.pdf" fall through to DEFAULT.
	 * A null type throws NullPointerException at the first toLowerCase. Lowercasing uses the
	 * default locale.
	 */
	public static FileType parse(String type) {
		if ("doc".equals(type.toLowerCase(Locale.getDefault())) || "docx".equals(type.toLowerCase(Locale.getDefault()))) {
			return WORD;
		} else if ("ppt".equals(type.toLowerCase(Locale.getDefault())) || "pptx".equals(type.toLowerCase(Locale.getDefault())) || "pptm".equals(type.toLowerCase(Locale.getDefault()))) {
			return PPT;
		} else if ("jpg".equals(type.toLowerCase(Locale.getDefault())) || "jpeg".equals(type.toLowerCase(Locale.getDefault())) || "gif".equals(type.toLowerCase(Locale.getDefault()))
				|| "png".equals(type.toLowerCase(Locale.getDefault())) || "ico".equals(type.toLowerCase(Locale.getDefault())) || "tiff".equals(type.toLowerCase(Locale.getDefault()))
				|| "bmp".equals(type.toLowerCase(Locale.getDefault()))) {
			return PICTURE;
		} else if ("wma".equals(type.toLowerCase(Locale.getDefault())) || "aac".equals(type.toLowerCase(Locale.getDefault())) || "mp3".equals(type.toLowerCase(Locale.getDefault()))
				|| "ape".equals(type.toLowerCase(Locale.getDefault()))) {
			return AUDIO;
		} else if ("avi".equals(type.toLowerCase(Locale.getDefault())) || "mp4".equals(type.toLowerCase(Locale.getDefault())) || "wmv".equals(type.toLowerCase(Locale.getDefault()))
				|| "flv".equals(type.toLowerCase(Locale.getDefault())) || "mov".equals(type.toLowerCase(Locale.getDefault())) || "rmvb".equals(type.toLowerCase(Locale.getDefault()))
				|| "rm".equals(type.toLowerCase(Locale.getDefault()))) {
			return VIDEO;
		} else if ("pdf".equals(type.toLowerCase(Locale.getDefault()))) {
			return PDF;
		} else if ("swf".equals(type.toLowerCase(Locale.getDefault()))) {
			return FLASH;
		} else {
			return DEFAULT;
		}
	}

}
