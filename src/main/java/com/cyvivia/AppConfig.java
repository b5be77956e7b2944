/*
 * Global constants: server endpoint strings built by joining BASEURL with an action name, key
 * strings for user fields, and key strings for task details. Every URL is built once, when Url is
 * initialised. Because the fields are not final, changing BASEURL later does not change the
 * endpoints already built from it.
 */
package com.cyvivia;

/**
 * 1、定义全局变量配置类
 * 
 */
public class AppConfig {

	/**
	 * Key name only; its value is a plain string that callers use to look up the first-install
	 * flag.
	 */
	public static final String IS_FIRST_INSTALL = "is_first_install";

	/**
	 * 1) 关于url
	 */
	public static class Url {

		/**
		 * Every endpoint below is this prefix plus an action name, so the prefix must end with a
		 * slash.
		 */
		public static String BASEURL = "http://app.example/transfer/";

		// 查看发布/承包列表
		public static String STORE_LIST = BASEURL + "store_list.action";

		// 撤回
		public static String CANCEL_STORE = BASEURL + "cancel_store.action";

		/**
		 * Endpoint for account log records.
		 */
		public static String ACCOUNTLOG = BASEURL + "accountlog.action";

		/**
		 * Endpoint for repmsg lists, named as the server action.
		 */
		public static String REPMSG_LIST = BASEURL + "repmsg_list.action";

		// 意见反馈提交
		public static String ADD_FEEDBACK = BASEURL + "add_feedback.action";

		// 我的反馈
		public static String MY_FEEDBACK = BASEURL + "my_feedback.action";

		// 反馈详情
		public static String FEEDBACKDETAIL = BASEURL + "feedbackdetail.action";

		/**
		 * Endpoint for adding a store entry, the counterpart of STORE_LIST and CANCEL_STORE.
		 */
		public static String ADD_STORE = BASEURL + "add_store.action";

		// 不再承包接口
		public static String DEL_JOIN = BASEURL + "del_join.action";

		// 我要投诉
		public static String ADD_REPORT = BASEURL + "add_report.action";
		
		/**
		 * Endpoint for transfer publishing.
		 */
		public static String TRANSFER_PUB = BASEURL +"transfer_pub.action";
		
		
		//投诉描述名称
		public static String REPORTTITLE = BASEURL + "reporttitle.action";

		// 登录
		public static String LOGIN_URL = BASEURL + "user_login.action";

		public static String THD_LOGIN_URL = BASEURL + "thd_login.action"; // 第三方登录

		// 注册
		public static String REGIST_URL = BASEURL + "user_regist.action";

		// 优转列表
		public static String TRANSFER_LIST_URL = BASEURL
				+ "transfer_list.action";

		// 获取注册短信验证码
		public static String REGMSG_URL = BASEURL + "regmsg.action";

		// 获取用户信息
		public static String USER_INFO = BASEURL + "user_info.action";

		// 修改用户信息
		public static String UPDATE_USER = BASEURL + "user_update.action";

		// 获取语音
		public static String GET_VOICE = BASEURL + "get_voice.action";

		// 修改登录密码
		public static String CHANGE_PWD = BASEURL + "changepwd.action";

		// 获取发布详情
		public static String TRANSFER_OWNER_URL = BASEURL
				+ "transfer_owner.action";
		
		// 获取承包详情
		public static String TRANSFER_DETAIL_URL = BASEURL
				+ "transfer_detail.action";

		// 提现列表
		public static String WITHDRAW_LIST = BASEURL + "withdraw_list.action";

		// 进行提现
		public static String GO_WITHDRAW = BASEURL + "go_withdraw.action";

		// 获取账户详情
		public static String GET_ACCOUNT = BASEURL + "get_account.action";

		// 添加收款账号
		public static String ADD_ACCOUNT = BASEURL + "add_account.action";

		// 更新收款账号
		public static String UPDATE_ACCOUNT = BASEURL + "update_account.action";

		// 获取银行列表
		public static String GET_BANKLIST = BASEURL + "get_banklist.action";

		// 删除收款账号
		public static String DEL_ACCOUNT = BASEURL + "del_account.action";

		// 首次搜索优转
		public static String SEARCHPAGE = BASEURL + "searchpage.action";

		// 输入搜索优转
		public static String SEARCH = BASEURL + "search.action";

		// 承包优转
		public static String TRANSFER_JOIN_URL = BASEURL
				+ "transfer_join.action";

		// 上传文件(图片/语音/视频)
		public static String UPLOAD = BASEURL + "upload.action";

		// 余额提现
		public static String USER_WITHDRAW = BASEURL + "user_withdraw.action";

		// 新密码
		public static String NEWPWD = BASEURL + "newpwd.action";

		// 分享
		public static String SHARE = BASEURL + "share.action";

		/**
		 * Endpoint for topreply, named as the server action.
		 */
		public static String TOPREPLY = BASEURL + "topreply.action";

		/**
		 * Endpoint for code checking.
		 */
		public static String CHECKCODE = BASEURL + "checkcode.action";

	}

	/**
	 * A non-static inner class that holds only compile-time constants, so callers read the fields
	 * without needing an instance.
	 */
	public class UserInfo {

		public static final int LOGIN_NORMAL = 0; // 0 手机号登录,1qq,2微信,3微博
		public static final int LOGIN_BY_QQ = 1;
		public static final int LOGIN_BY_WX = 2;
		public static final int LOGIN_BY_SINA = 3;

		/**
		 * Field key strings follow; each must match its counterpart exactly, including case.
		 */
		public static final String SEX = "sex";
		public static final String AVATAR = "avatar";
		public static final String USER_NAME = "nick";
		public static final String PHONE = "phone";
		public static final String STORESUM = "storesum"; // 优转数
		public static final String MONEY = "money";
		/**
		 * Capitalised, unlike the other keys, so a lookup with "id" will not match it.
		 */
		public static final String ID = "Id";
		public static final String ISLOCK = "islock";
		/**
		 * Key for a whole user info object, as opposed to the single fields above.
		 */
		public static final String USER_INFO_ENTITY = "UserInfoEntity";
		public static final String PASSWORD = "password";
	}

	/**
	 * Key strings for passing task details, laid out the same way as UserInfo.
	 */
	public class TaskDetail {

		/**
		 * TASKTYPE names the key, and MYJOIN and TRANSFER are the two values defined here for it.
		 */
		public static final String TASKTYPE = "tasktype";
		public static final String MYJOIN = "myjoin";
		public static final String TRANSFER = "transfer";

		public static final String TASK_ID = "task_id"; // 任务id
		public static final String USERID = "userid";

		/**
		 * Key strings for media attached to a task.
		 */
		public static final String FILE_TYPE = "file_type"; // 文件 类型
		public static final String VIDEO_PATH = "video_path"; // 文件 路径
		public static final String VIDEO_DURATION = "video_duration"; // 视频时长
		public static final String VIDEO_THUMBPATH = "video_thumbpath"; // 视频缩略图

	}

}
