/*
 * Holds shared constant values: two external-storage paths, string keys, and enums for data
 * source, database operation, task and notice states, foreground states, account operations and
 * sign-up form widgets. A few enums carry an int code read through value() or cloudType().
 * AccountOperation and SignUpFormType also map input back to a constant with parse, but they
 * differ on a miss: the first returns UNKNOWN, the second returns null.
 */
package com.prirator.android.mt.parent.constant;

import android.os.Environment;

/**
 * 
 * 常量表
 * 
 * 
 */
public class Constants {
	/**
	 * Each path is built once, when Path is first initialized, from the external storage directory
	 * at that moment.
	 */
	public interface Path {

		/**
		 * 微信图片地址
		 */
		public static final String weixinPhoto = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/WeiXin/";

		/**
		 * 微博图片
		 */
		public static final String weiboPhoto = Environment.getExternalStorageDirectory() + "/sina/weibo/weibo/";
	}

	public static String NET_PHOTO_FILES_KEY = "net_photo_files_key";

	public static String NET_PHOTO_SOURCE = "net_photo_source";

	public static String NET_ORIGINAL_PHOTO_FILES_KEY = "net_original_photo_files_key";

	public static String NET_PHOTO_CURRENT_FILE_KEY = "net_photo_current_file_key";

	public static String NET_PHOTO_SHOW_TYPE = "net_photo_show_type";

	/**
	 * 数据来源
	 */
	public static enum DataSource {
		/**
		 * 网络加载
		 */
		NETWORK,
		/**
		 * 数据库加载
		 */
		DATABASE,
		/**
		 * 定时获取网络参数
		 */
		TIMER
	}

	/**
	 * 数据库操作类型
	 */
	public static enum DataOperation {
		/**
		 * 数据库新增字段
		 */
		ADD,
		/**
		 * 替换
		 */
		REPLACE,
		/**
		 * 删除
		 */
		DELETE,
		/**
		 * 数据库删除所有字段
		 */
		CLEAR,
		/**
		 * 数据库更新字段
		 */
		UPDATE
	}

	public static enum TaskItemStatus {
		/**
		 * 正常
		 */
		NORMAL,
		/**
		 * 未完成
		 */
		UNFINISHED,
		/**
		 * 已完成
		 */
		COMPLETED,
		/**
		 * 已过期
		 */
		EXPIRED,
		/**
		 * 已撤回
		 */
		WITHDRAWN
	}

	/**
	 * 问题提交操作类型
	 */
	public static enum QuestionOperationType {
		/**
		 * 提交
		 */
		COMMIT,
		/**
		 * 修改
		 */
		MODIFY
	}

	/**
	 * 通知类型
	 */
	public static enum NoticeType {
		/**
		 * 默认类型
		 */
		DEFAULT(0),
		/**
		 * 普通类型
		 */
		NORMAL(1),
		/**
		 * 问卷类型
		 */
		QUESTIONNAIRE(2),
		/**
		 * 系统消息
		 */
		SYSTEM(3);

		/**
		 * Codes run from 0 to 3 in declaration order; this enum has no lookup from a code back to
		 * a constant.
		 */
		private NoticeType(int code) {
			this.code = code;
		}

		int code;

		public int value() {
			return this.code;
		}
	}

	public static enum ForegroundType {
		/**
		 * 加载中
		 */
		LOADING,
		/**
		 * 网络错误
		 */
		NETERROR,
		/**
		 * 数据为空
		 */
		EMPTY,
		/**
		 * 没有网络错误
		 */
		NULL,
		/**
		 * 失败
		 */
		FAILED,
		/**
		 * 重置
		 */
		RESET
	}

	/**
	 * 账号功能
	 */
	public enum AccountOperation {
		/**
		 * 注册
		 */
		REGISTER(1),
		/**
		 * 找回密码
		 */
		GET_BACK_PWD(2),
		/**
		 * 更新手机号
		 */
		UPDATE_PHONENUMBER(3),
		/**
		 * 验证当前手机号
		 */
		VERIFY_CURRENT_PHONENUMBER(3),
		/**
		 * 更新密码
		 */
		UPDATE_PASSWORD(-1),
		/**
		 * 强制更改密码
		 */
		FORCE_UPDATE_PASSWORD(2),

		/**
		 * 默认值
		 */
		UNKNOWN(-1);

		/**
		 * Not unique: 3 is shared by UPDATE_PHONENUMBER and VERIFY_CURRENT_PHONENUMBER, 2 by
		 * GET_BACK_PWD and FORCE_UPDATE_PASSWORD, and -1 by UPDATE_PASSWORD and UNKNOWN. A
		 * cloudType therefore cannot identify one operation, which is why parse works by name.
		 */
		int cloudType;

		AccountOperation(int cloudType) {
			this.cloudType = cloudType;
		}

		public int cloudType() {
			return this.cloudType;
		}

		/**
		 * Matches the constant name ignoring case, so "register" gives REGISTER. Null, "" or an
		 * unmatched name give UNKNOWN, so the result is never null.
		 */
		public static AccountOperation parse(String operationType) {
			if (operationType != null && !operationType.equals("")) {
				for (AccountOperation type : AccountOperation.values()) {
					if (operationType.equalsIgnoreCase(type.name())) {
						return type;
					}
				}
				return UNKNOWN;
			} else {
				return UNKNOWN;
			}
		}
	}

	public static enum SignUpFormType {
		/**
		 * 输入框
		 */
		INPUT_TYPE_TEXT(0),
		/**
		 * 下拉框
		 */
		INPUT_TYPE_SPINNER(1),
		/**
		 * 复选框
		 */
		INPUT_TYPE_CHECKBOX(2),
		/**
		 * 单选框
		 */
		INPUT_TYPE_RADIOGROUP(3),
		/**
		 * 滚轮控件
		 */
		INPUT_TYPE_WHEELVIEW(4),
		/**
		 * 底部弹出框
		 */
		INPUT_TYPE_BOTTOM_CHOOSE(5),
		/**
		 * 
		 * 出生日期，联动句轮控件
		 */
		INPUT_TYPE_WHEELVIEW_FOR_BIRTHDAY(6),
		/**
		 * 三个个照片添加
		 */
		INPUT_TYPE_THREE_PICS(7),
		/***
		 * 一个照片添加 ，头像专用
		 */
		INPUT_TYPE_ONE_PIC(8),
		/**
		 * 地址
		 */
		INPUT_TYPE_ADDRESS(10);

		int value;

		private SignUpFormType(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}

		/**
		 * Linear search on value. The codes are 0 to 8 and 10, so 9 or any other unlisted number
		 * returns null, and callers must check for it.
		 */
		public static SignUpFormType parse(int type) {
			SignUpFormType[] types= values();
			for (int i = 0; i < types.length; i++) {
				if (type==types[i].value()) {
					return types[i];
				}
			}

			return null;
		}
	}

	public enum SignUpOperation {
		CONFIRM_FORM_INFO, FILL_FORM, EDIT_FORM_INFO
	}

}
