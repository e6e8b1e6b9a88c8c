/*
 * Carries the client-side details of a request: where it comes from, the app version, phone model
 * and device id, the user's id, name, password and login flag, and the screen resolution and
 * requested action. All fields are plain values read and written through getters and setters with
 * no checks, so rules such as IsLogin being 0 or 1 are kept only by callers.
 */
package com.lanrarel.qbaby.url.jason;

public class RqtMsgAccount {

	// 来源
	private String Origin;

	/**
	 * 请求的版本号
	 */
	private String Version;

	/**
	 * 手机型号
	 */
	private String Model;

	/**
	 * 设备ID
	 */
	private String DeviceId;

	/************************* 以下为用户信息 **************************/

	/**
	 * 注册用户ID 0代表未注册用户
	 */
	private int UserId;

	/**
	 * 用户密码
	 */
	private String UserPsd;

	/**
	 * 用户名
	 */
	private String UserName;

	/**
	 * 是否已经登录 0未登录，1已登录
	 */
	private int IsLogin;

	/************************ 以下为请求相关信息 ***************************/

	/**
	 * 分辨率 格式：<width,hight>
	 */
	private int[] Resolution;

	/**
	 * 用户请求的动作,GET、POST、DELETE、PUT
	 */
	private String Action;

	public RqtMsgAccount() {
		super();
	}

	/**
	 * Sets every field except UserId and UserPsd, which stay 0 and null until setUserId and
	 * setUserPsd are called; with UserId still 0 the account counts as unregistered per that
	 * field's note.
	 */
	public RqtMsgAccount(String origin, String version, String model,
			String deviceId, String userName, int isLogin, int shopId,
			int[] resolution, String action) {
		super();
		Origin = origin;
		Version = version;
		Model = model;
		DeviceId = deviceId;
		UserName = userName;
		IsLogin = isLogin;
		Resolution = resolution;
		Action = action;
	}

	public String getOrigin() {
		return Origin;
	}

	public void setOrigin(String origin) {
		Origin = origin;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getModel() {
		return Model;
	}

	public void setModel(String model) {
		Model = model;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getIsLogin() {
		return IsLogin;
	}

	public void setIsLogin(int isLogin) {
		IsLogin = isLogin;
	}

	public int[] getResolution() {
		return Resolution;
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later writes to that array show
	 * through getResolution.
	 */
	public void setResolution(int[] resolution) {
		Resolution = resolution;
	}

	public String getAction() {
		return Action;
	}

	public void setAction(String action) {
		Action = action;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getUserPsd() {
		return UserPsd;
	}

	public void setUserPsd(String userPsd) {
		UserPsd = userPsd;
	}

}
