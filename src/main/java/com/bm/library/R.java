package com.bm.library;

public final class R {
	public R() {
	}

	/**
	 * @classname string
	 * @function 字符串资源ID
	 */
	public static final class string {

		/** 应用名称 */
		public static final int app_name = 0x7f08007f;

	}

}
