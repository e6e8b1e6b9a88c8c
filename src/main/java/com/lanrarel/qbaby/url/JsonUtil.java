/*
 * Keeps one process-wide request envelope, filled on first use with device facts, and wraps Gson
 * for turning objects to and from JSON. Every accessor first calls getRqtMsgObject(), so the
 * envelope and its account exist before it reads or writes login state, user identity, screen size
 * or the action name. All callers get the same RqtMsg instance, so an action set for one request
 * stays on the object until the next call replaces it.
 */
package com.lanrarel.qbaby.url;

import android.telephony.TelephonyManager;

import com.lanrarel.qbaby.QBabyApplication;
import com.lanrarel.qbaby.url.jason.RpsMsg;
import com.lanrarel.qbaby.url.jason.RqtMsg;
import com.lanrarel.qbaby.url.jason.RqtMsgAccount;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
	
	/**
	 * Shared envelope; null until the first getRqtMsgObject() call builds it.
	 */
	private static RqtMsg rqtMsg;
	private static final Gson gson = new Gson();
	
	/**
	 * 获得访问对象，该对象包含了系统的基本信息，但不封装请求该接口的具体信息
	 * @return RqtMsg 访问对象
	 */
	public static RqtMsg getRqtMsgObject(){
		
		if(rqtMsg == null)
		{
			rqtMsg = new RqtMsg();
			RqtMsgAccount rqtMsgAccount = new RqtMsgAccount();
			TelephonyManager mTelephonyMgr = QBabyApplication.getInstance().getTelephonyManager();
			
			rqtMsgAccount.setOrigin("client_androId");
			rqtMsgAccount.setVersion("1.0");
			rqtMsgAccount.setModel(android.os.Build.MODEL);
			rqtMsgAccount.setDeviceId(mTelephonyMgr.getDeviceId());
			rqtMsgAccount.setIsLogin(0);
			rqtMsg.setAccount(rqtMsgAccount);
		}
		else if(rqtMsg.getAccount() == null)
		{
			RqtMsgAccount rqtMsgAccount = new RqtMsgAccount();
			TelephonyManager mTelephonyMgr = QBabyApplication.getInstance().getTelephonyManager();
			
			rqtMsgAccount.setOrigin("client_androId");
			rqtMsgAccount.setVersion("1.0");
			rqtMsgAccount.setModel(android.os.Build.MODEL);
			rqtMsgAccount.setDeviceId(mTelephonyMgr.getDeviceId());
			rqtMsgAccount.setIsLogin(0);
			rqtMsg.setAccount(rqtMsgAccount);			
		}
		
		return rqtMsg;
	}
	
	/**
	 * 获得访问对象，该对象包含了系统的基本信息，且封装了请求该接口的接口名
	 * @param FCN 接口名
	 * @return RqtMsg 访问对象
	 */
	public static RqtMsg getRqtMsgObject(String FCN){
		
		getRqtMsgObject();
		
		// Writes the action onto the shared account, replacing whatever action the previous
		// request set.
		rqtMsg.getAccount().setAction(FCN);
		
		return rqtMsg;
	}
	
	public static void setIsLogin(boolean isLogin)
	{
		getRqtMsgObject();
		
		if(isLogin)
		{
			rqtMsg.getAccount().setIsLogin(1);
		}
		else
		{
			rqtMsg.getAccount().setIsLogin(0);
		}
	}
	
	public static boolean getIsLogin()
	{
		getRqtMsgObject();
		
		// Login is stored as an int flag; any value above zero counts as logged in, and setIsLogin
		// only ever writes 1 or 0.
		return rqtMsg.getAccount().getIsLogin()>0;
	}
	
	public static String getDeviceId()
	{
		getRqtMsgObject();
		
		return rqtMsg.getAccount().getDeviceId();
	}
	
	public static void setScreenWH(int[] wh)
	{
		getRqtMsgObject();
		
		rqtMsg.getAccount().setResolution(wh);
	}
	
	public static int[] getScreenWH()
	{
		getRqtMsgObject();
		
		return rqtMsg.getAccount().getResolution();
	}

	public static void setUserName(String userName)
	{
		getRqtMsgObject();
		
		rqtMsg.getAccount().setUserName(userName);
	}
	
	public static String getUserName()
	{
		getRqtMsgObject();
		
		return rqtMsg.getAccount().getUserName();
	}

	public static void setUserPsd(String userPsd)
	{
		getRqtMsgObject();
		
		rqtMsg.getAccount().setUserPsd(userPsd);
	}
	
	public static String getUserPsd()
	{
		getRqtMsgObject();
		
		return rqtMsg.getAccount().getUserPsd();		
	}
	
	public static void setUserId(int userId)
	{
		getRqtMsgObject();
		
		rqtMsg.getAccount().setUserId(userId);
	}
	
	public static int getUserId()
	{
		getRqtMsgObject();
		
		return rqtMsg.getAccount().getUserId();		
	}
	
	/**
	 * 在原有访问对象的基础上，新的方式增加请求传输信息
	 * @param request 请求对象，可以为对象，数组
	 * @return RqtMsg 访问对象
	 */
	public static RqtMsg setRqtMsgContent(RqtMsg rqtMsg, Object request){
		
		// The request is serialized to a JSON string, so an object or array ends up as text nested
		// inside the envelope. The parameter shadows the static field, so the envelope passed in
		// is the one changed, not necessarily the shared one.
		rqtMsg.setContent(gson.toJson(request));
		return rqtMsg;
	}
	
	/**
	 * 将对象变成Json字串
	 * @param obj 对象
	 * @return String 转换后的字串
	 */
	public static String getString(Object obj){
		return gson.toJson(obj);
	}
	
	/**
	 * 将Json字串转换成对象
	 * @param jsonString Json字串
	 * @return Object 转换后的系统对象
	 */	
	public static Object getObject(String jsonString, Class cls){
		// Returns the Gson result as Object; callers must cast it to cls themselves.
		return gson.fromJson(jsonString, cls);
	}
	
	/**
	 * 将Json字串转换成对象
	 * @param jsonString Json字串
	 * @return Object 转换后的系统对象
	 */	
	public static Object getObject(String jsonString, Type type){
		return gson.fromJson(jsonString, type);
	}
	
	/**
	 * 将接收的字串转化成RpsMsg对象
	 * @param re 包含返回信息的Json字串
	 * @return RpsMsg 返回信息包装对象
	 */
	public static RpsMsg getRpsMsg(String re){

		return gson.fromJson(re, RpsMsg.class);
	}
	
}
