package com.lanrarel.qbaby.util;

/**
 * 业务规则：注册校验、等级计算
 */
public class BussinessUtil {

	/**
	 * 错误提示之间的分隔符，调用者会去掉最后一个
	 */
	private static final String SEPARATOR = "\n";

	/**
	 * 升到各等级所需的积分，下标+1即等级
	 */
	private static final int[] LEVEL_SCORES = { 0, 50, 200, 500, 1000, 2000,
			5000, 10000, 20000, 50000 };

	/**
	 * 用户名：4-20位字母、数字或下划线。合法时返回""
	 */
	public static String validateUsername(String username) {
		if (username == null || username.trim().equals("")) {
			return "用户名不能为空" + SEPARATOR;
		}
		if (username.length() < 4 || username.length() > 20) {
			return "用户名长度应为4-20位" + SEPARATOR;
		}
		if (!username.matches("[A-Za-z0-9_]+")) {
			return "用户名只能包含字母、数字和下划线" + SEPARATOR;
		}
		return "";
	}

	/**
	 * 密码：6-20位，不含空白。合法时返回""
	 */
	public static String validatePassword(String password) {
		if (password == null || password.equals("")) {
			return "密码不能为空" + SEPARATOR;
		}
		if (password.length() < 6 || password.length() > 20) {
			return "密码长度应为6-20位" + SEPARATOR;
		}
		if (!password.matches("\\S+")) {
			return "密码不能包含空格" + SEPARATOR;
		}
		return "";
	}

	/**
	 * 由经验值算出等级（从1开始）
	 */
	public static int getLevel(int level) {
		int lv = 1;
		for (int i = 0; i < LEVEL_SCORES.length; i++) {
			if (level >= LEVEL_SCORES[i]) {
				lv = i + 1;
			}
		}
		return lv;
	}
}
