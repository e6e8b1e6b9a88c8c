/*
 * Sends each app action to a remote service as a request message and turns the reply into entity
 * objects. Every request takes the same path: JsonUtil.getRqtMsgObject builds it from an action
 * name, the content is filled in as a plain string or a serialized object, JsonUtil.getString
 * serializes it, UrlWriter.write2Reply sends it, and JsonUtil.getRpsMsg parses the reply. A reply
 * whose result does not start with "S" becomes a BaseException that carries that result text.
 * Successful replies update shared state: the static fields of ParameterConfig, the login fields
 * in JsonUtil, the "SHARE_LOGIN_TAG" preferences file and a local cache written through
 * DatabaseHelper. Calls that read ParameterConfig.area or ParameterConfig.relation need a login or
 * info call to have filled those fields first.
 */
package com.lanrarel.qbaby.url;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanrarel.qbaby.db.DatabaseHelper;
import com.lanrarel.qbaby.entity.Ad;
import com.lanrarel.qbaby.entity.Area;
import com.lanrarel.qbaby.entity.Baby;
import com.lanrarel.qbaby.entity.CommentPraise;
import com.lanrarel.qbaby.entity.Config;
import com.lanrarel.qbaby.entity.Info;
import com.lanrarel.qbaby.entity.InfoLogin;
import com.lanrarel.qbaby.entity.Jour;
import com.lanrarel.qbaby.entity.JourComment;
import com.lanrarel.qbaby.entity.News;
import com.lanrarel.qbaby.entity.Page;
import com.lanrarel.qbaby.entity.PagedObject;
import com.lanrarel.qbaby.entity.Photo;
import com.lanrarel.qbaby.entity.PhotoTime;
import com.lanrarel.qbaby.entity.Relationship;
import com.lanrarel.qbaby.entity.SearchFactor;
import com.lanrarel.qbaby.entity.SearchFactorList;
import com.lanrarel.qbaby.entity.Tag;
import com.lanrarel.qbaby.entity.User;
import com.lanrarel.qbaby.url.jason.RpsMsg;
import com.lanrarel.qbaby.url.jason.RqtMsg;
import com.lanrarel.qbaby.util.ParameterConfig;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class UrlConnect {

	/**
	 * Shared by all methods that cache data; each of them assigns a new DatabaseHelper built from
	 * its own context before writing, so no call depends on an earlier one having set it.
	 */
	private static DatabaseHelper db;
	//获取广告文字列表
	public static List<Ad> getAds(Context context) throws BaseException{
		// The request carries only the action name and no content; the reply content is a JSON
		// array of ads.
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetAds");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		// Any result text not starting with "S" is treated as a failure, so nothing is decoded or
		// cached, and the caller receives the raw result text in the exception.
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// The anonymous TypeToken subclass keeps the generic type List<Ad> at runtime, so the
		// decoder builds Ad elements rather than untyped maps.
		Type type  = new TypeToken<List<Ad>>(){}.getType();
		List<Ad> ads = (List<Ad>) JsonUtil.getObject(rps.getContent(),type);
		// The ads are written to the local database before they are returned, so the cache matches
		// what the caller sees.
		db = new DatabaseHelper(context);
		db.updateAds(ads);
		return ads;
	}
	//获取配置信息
	public static List<Config> getConfig(Context context) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetConfigs");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Type type  = new TypeToken<List<Config>>(){}.getType();
		List<Config> configs = (List<Config>) JsonUtil.getObject(rps.getContent(),type);
		// Same pattern as getAds: configs are decoded from a JSON array, written to the local
		// cache and returned.
		db = new DatabaseHelper(context);
		db.updateConfigs(configs);
		return configs;
	}
	//获取天气信息
	public static void getWeather() throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetWeather");
		// ParameterConfig.area must already be set; its id is sent as the decimal string content,
		// for example area id 101 becomes "101".
		rqt.setContent(ParameterConfig.area.getId() + "");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// The reply replaces the whole shared Area object, so any weather fields arrive on the
		// object other screens read.
		ParameterConfig.area  = (Area) JsonUtil.getObject(rps.getContent(),Area.class);
	}

	//获得标签信息
	public static void getTags(Context context) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetTags");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Type type  = new TypeToken<List<Tag>>(){}.getType();
		List<Tag> tags = (List<Tag>) JsonUtil.getObject(rps.getContent(),type);
		// Tags are only cached locally and not returned; callers read them back through
		// DatabaseHelper.
		db = new DatabaseHelper(context);
		db.updateTags(tags);
	}
	//退出登录
	public static void logout(Context context){
		// Logout sends no request; it clears the in-memory user, login flag and baby relation,
		// then the JsonUtil login fields, then the saved preferences.
		ParameterConfig.user = null;
		ParameterConfig.isLogin = false;
		ParameterConfig.relation = null;
		JsonUtil.setIsLogin(false);
		JsonUtil.setUserName("");
		JsonUtil.setUserPsd("");
		// -1 is the value used here for no user id, matching the -1 written for no baby in the
		// preferences.
		JsonUtil.setUserId(-1);
		delSharePreferences(context);
	}
	//登录
	public static void login(Context context,User user) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("Login");
		// Credentials go into the account part of the request, not into its content.
		rqt.getAccount().setUserPsd(user.getPassword());
		rqt.getAccount().setUserName(user.getName());
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// The user must be decoded before setUserId and saveSharePreferences below, because both
		// read fields from ParameterConfig.user.
		ParameterConfig.user = (User) JsonUtil.getObject(rps.getContent(),User.class);
		ParameterConfig.isLogin = true;
		JsonUtil.setIsLogin(true);
		JsonUtil.setUserName(user.getName());
		JsonUtil.setUserPsd(user.getPassword());
		JsonUtil.setUserId(ParameterConfig.user.getId());
		// The saved baby id is the user's default baby id; when that is 0, saveSharePreferences
		// leaves the previously saved KEY_BABY unchanged.
		saveSharePreferences(context,user.getName(),user.getPassword(), ParameterConfig.user.getDefaultBabyId());
		// The shared area follows the logged-in user's area, replacing whatever area was set
		// before login.
		ParameterConfig.area = ParameterConfig.user.getArea();
	}
	
	public static void loginWithInfo(Context context,User user)throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("LoginGetInfo");
		rqt.getAccount().setUserPsd(user.getPassword());
		rqt.getAccount().setUserName(user.getName());
		// Unlike login, this sends the current area id as content, so ParameterConfig.area must be
		// set; a single reply returns the user, the default baby relation, the area, ads and
		// configs.
		rqt.setContent(ParameterConfig.area.getId() + "");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		InfoLogin info = (InfoLogin) JsonUtil.getObject(rps.getContent(),InfoLogin.class);
		ParameterConfig.user = info.getUser();
		ParameterConfig.isLogin = true;
		ParameterConfig.relation = info.getDefaultBaby();
		JsonUtil.setIsLogin(true);
		JsonUtil.setUserName(user.getName());
		JsonUtil.setUserPsd(user.getPassword());
		JsonUtil.setUserId(ParameterConfig.user.getId());
		// Chooses the baby id to save: the user's default id if positive, else the default
		// relation's baby id, else -1; for example default id 0 and relation baby id 7 saves 7,
		// and neither saves -1.
		if(ParameterConfig.user.getDefaultBabyId()>0)
			saveSharePreferences(context,user.getName(),user.getPassword(), ParameterConfig.user.getDefaultBabyId());
		else if(ParameterConfig.relation != null && ParameterConfig.relation.getBaby() != null){
			saveSharePreferences(context,user.getName(),user.getPassword(), ParameterConfig.relation.getBaby().getId());
		}
		else
			saveSharePreferences(context,user.getName(),user.getPassword(),-1);
		ParameterConfig.area = info.getArea();
		// Ads and configs from the combined reply are cached, so a separate getAds or getConfig
		// call is not needed after this login.
		db = new DatabaseHelper(context);
		db.updateAds(info.getAds());
		db.updateConfigs(info.getConfigs());
	}
	
	public static void getInfo(Context context) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetInfo");
		// Same combined fetch as loginWithInfo but without credentials; it updates only the area
		// and the cached ads and configs, not the user.
		rqt.setContent(ParameterConfig.area.getId() + "");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Info info = (Info) JsonUtil.getObject(rps.getContent(),Info.class);
		ParameterConfig.area = info.getArea();
		db = new DatabaseHelper(context);
		db.updateAds(info.getAds());
		db.updateConfigs(info.getConfigs());
	}
	
	/**
	 * News is decoded and returned without being cached.
	 */
	public static List<News> getNews()throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetNews");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Type type  = new TypeToken<List<News>>(){}.getType();
		List<News> news = (List<News>) JsonUtil.getObject(rps.getContent(),type);
		return news;
	}
	
	
	//注册
	public static void register(Context context,User user) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("Register");
		// The whole User object is serialized into the request content, unlike login, which sends
		// only name and password in the account part.
		rqt = JsonUtil.setRqtMsgContent(rqt,user);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// On success the new account is treated as logged in with the same state writes as login,
		// except that the shared area and relation are left as they were.
		ParameterConfig.user = (User) JsonUtil.getObject(rps.getContent(),User.class);
		ParameterConfig.isLogin = true;
		JsonUtil.setIsLogin(true);
		JsonUtil.setUserName(user.getName());
		JsonUtil.setUserPsd(user.getPassword());
		JsonUtil.setUserId(ParameterConfig.user.getId());
		// As in login, a default baby id of 0 leaves any saved KEY_BABY untouched.
		saveSharePreferences(context,user.getName(),user.getPassword(), ParameterConfig.user.getDefaultBabyId());
	}
	//更新用户信息
	public static void updateUInfo(User user)  throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("UpdateUInfo");
		rqt = JsonUtil.setRqtMsgContent(rqt,user);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// The shared user is replaced by the server's copy rather than the object passed in, and
		// the shared area is then taken from that copy.
		ParameterConfig.user = (User) JsonUtil.getObject(rps.getContent(),User.class);
		ParameterConfig.area = ParameterConfig.user.getArea();
	}
	//提交建议
	public static void addSuggestion(String message)  throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("AddSuggestion");
		// The suggestion text is sent unchanged as the content; nothing is decoded from the reply.
		rqt.setContent(message);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
	}
	//获取用户信息
	public static void getUser()  throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetUInfo");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// Only the shared user is refreshed; area, relation and saved preferences are not touched.
		ParameterConfig.user = (User) JsonUtil.getObject(rps.getContent(),User.class);
	}
	//清除保存的登录数据
	private static void delSharePreferences(Context context){
		// All preference methods here use this one private file name, so their keys live side by
		// side and overwrite each other.
		SharedPreferences share = context.getSharedPreferences("SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString("KEY_NAME", "");
		editor.putString("KEY_PWD", "");
		editor.putInt("KEY_BABY",  -1);
		// commit writes synchronously, so the cleared values are stored before logout returns.
		editor.commit();
	}
	//保存登录数据
	private static void saveSharePreferences(Context context ,String name,String password,int baby){
		SharedPreferences share = context.getSharedPreferences("SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString("KEY_NAME",name);
		editor.putString("KEY_PWD", password);
		// Example: baby 12 stores 12, -1 stores -1 to mark no baby, and 0 skips the write so an
		// earlier saved baby stays.
		if(baby != 0)//-1为没有宝贝，0为未设默认宝贝
		editor.putInt("KEY_BABY", baby);
		editor.commit();
	}
	
	public static void saveBabyPreferences(Context context ,int baby){
		// Only positive ids are saved; 0 and -1 leave the stored baby id as it was.
		if(baby>0){
			SharedPreferences share = context.getSharedPreferences("SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
			Editor editor = share.edit();
			editor.putInt("KEY_BABY", baby);
			editor.commit();
		}
	}
	
	public static void saveCityPreferences(Context context ,String cityname){
		// A null or empty city name returns early, so an already saved city is never cleared by
		// this method.
		if(cityname == null || cityname.equals(""))return;
			SharedPreferences share = context.getSharedPreferences("SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
			Editor editor = share.edit();
			editor.putString("KEY_CITY", cityname);
			editor.commit();
	}
	
	//更新宝宝信息
	public static void updateBaby(Baby baby) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("UpdateBaby");
		// The Baby object is sent as content; shared state is not updated, so callers needing
		// fresh data must refetch it.
		rqt = JsonUtil.setRqtMsgContent(rqt,baby);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
	}
	//输入宝宝邀请码
	public static Baby sendInventCode(Context context,String code) throws BaseException{
		// The invitation code is sent as raw content, and the Baby from the reply is returned
		// without changing the shared relation.
		RqtMsg rqt = JsonUtil.getRqtMsgObject("addBabyFriend");
		rqt.setContent(code);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Baby baby = (Baby) JsonUtil.getObject(rps.getContent(),Baby.class);
		return baby;
	}
	//更新当前宝宝关联
	public static void setRelationship(Context context,Relationship relation)  throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("SetRelationship");
		rqt = JsonUtil.setRqtMsgContent(rqt,relation);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// The relation passed in, not anything from the reply, becomes the shared current relation
		// once the server accepts it.
		ParameterConfig.relation = relation;
		// Requires the relation to hold a baby; its id is saved only when it is positive.
		UrlConnect.saveBabyPreferences(context, ParameterConfig.relation.getBaby().getId());
	}
	
	//获取当前宝宝邀请码
	public static String getInventCode()  throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetInvitation");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// The content string is returned as the code without further decoding.
		String code =  rps.getContent();
		return code;
	}
	
	//添加宝宝
	public static void addBaby(Context context,Relationship relation) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("AddBaby");
		rqt = JsonUtil.setRqtMsgContent(rqt,relation);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// The server's relation replaces the parameter and becomes the current one, so any ids it
		// assigned are available to later calls.
		relation  = (Relationship) JsonUtil.getObject(rps.getContent(),Relationship.class);
		ParameterConfig.relation = relation;
		UrlConnect.saveBabyPreferences(context, ParameterConfig.relation.getBaby().getId());
	}
	//获取宝宝信息
	public static Relationship getBaby(int bid) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetBaby");
		rqt.setContent(bid + "");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Relationship relation   = (Relationship) JsonUtil.getObject(rps.getContent(),Relationship.class);
		// The shared relation is refreshed only when it already points at the requested baby; for
		// example with current baby 5, getBaby(5) replaces it and getBaby(9) only returns the
		// result.
		if(ParameterConfig.relation!=null &&  ParameterConfig.relation.getBaby()!=null && ParameterConfig.relation.getBaby().getId() == bid)
			ParameterConfig.relation = relation;
		return relation;
	}
	//获取宝宝列表
	public static List<Relationship> getBabyList() throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetBabies");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Type type  = new TypeToken<List<Relationship>>(){}.getType();
		List<Relationship> relations = (List<Relationship>) JsonUtil.getObject(rps.getContent(),type);
		return relations;
	}
	//获取好友列表
	public static List<Relationship> getFriendList()  throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetBabyFriends");
		// Requires a current relation with a baby; that baby's id selects whose friends are
		// listed.
		rqt.setContent(ParameterConfig.relation.getBaby().getId() + "");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Type type  = new TypeToken<List<Relationship>>(){}.getType();
		List<Relationship> relations = (List<Relationship>) JsonUtil.getObject(rps.getContent(),type);
		return relations;
	}
	//获取日记信息
	public static Jour getJour(long jId) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetJour");
		// The diary id is sent as its decimal string.
		rqt.setContent(jId + "");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Jour j = (Jour) JsonUtil.getObject(rps.getContent(),Jour.class);
		return j;
	}
	//更新默认宝宝
	public static PagedObject setDefaultBaby(Context context,int  bid,Page page) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("SetDefaultBaby");
		// The baby id and page are wrapped in a SearchFactor, which is serialized as the content.
		SearchFactor sf = new SearchFactor();
		sf.setPage(page);
		sf.setBabyId(bid);
		rqt = JsonUtil.setRqtMsgContent(rqt,sf);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// The preference is written before the paged result is decoded; a bid of 0 or below is not
		// saved.
		saveBabyPreferences(context,bid);
		PagedObject pagedObject = (PagedObject) JsonUtil.getObject(rps.getContent(),PagedObject.class);
		return pagedObject;
	}
	//获取日记列表
	public static PagedObject getJourList(int bid,Page page) throws BaseException{
		// Builds a SearchFactor holding only the baby id and page and sends it under the same
		// action as the overload below.
		RqtMsg rqt = JsonUtil.getRqtMsgObject("SeachJours");
		SearchFactor sf = new SearchFactor();
		sf.setPage(page);
		sf.setBabyId(bid);
		rqt = JsonUtil.setRqtMsgContent(rqt,sf);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		PagedObject pagedObject = (PagedObject) JsonUtil.getObject(rps.getContent(),PagedObject.class);
		return pagedObject;
	}
	/**
	 * Sends the caller's SearchFactor as it is, so any other filter fields it holds are included
	 * in the search.
	 */
	public static PagedObject getJourList(SearchFactor sf) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("SeachJours");
		rqt = JsonUtil.setRqtMsgContent(rqt,sf);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		PagedObject pagedObject = (PagedObject) JsonUtil.getObject(rps.getContent(),PagedObject.class);
		return pagedObject;
	}
	//获取日记分类信息
	public static SearchFactorList getJourSearchFactors(SearchFactor sf) throws BaseException{
		// Returns the grouping factors for diaries that match the given SearchFactor, decoded as
		// one SearchFactorList.
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetJourSearchFactor");
		rqt = JsonUtil.setRqtMsgContent(rqt,sf);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		return (SearchFactorList) JsonUtil.getObject(rps.getContent(),SearchFactorList.class);
	}
	//获取日记标签分类信息
	public static SearchFactorList getJourTags(SearchFactor sf) throws BaseException{
		// Same request shape as getJourSearchFactors, but under the tag action.
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetJourTags");
		rqt = JsonUtil.setRqtMsgContent(rqt,sf);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		return (SearchFactorList) JsonUtil.getObject(rps.getContent(),SearchFactorList.class);
	}
	//获取图片列表
	public static List<Photo> getPhotoList(SearchFactor sf) throws BaseException{
		// Photos matching the filter are decoded from a JSON array.
		RqtMsg rqt = JsonUtil.getRqtMsgObject("SeachPics");
		rqt = JsonUtil.setRqtMsgContent(rqt,sf);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Type type  = new TypeToken<List<Photo>>(){}.getType();
		List<Photo> photos = (List<Photo>) JsonUtil.getObject(rps.getContent(),type);
		return photos;
	}
	//获取图片月分类
	public static List<PhotoTime> getPhotoMonths(SearchFactor sf) throws BaseException{
		// Month groups for photos matching the filter, decoded as PhotoTime entries.
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetPicMonths");
		rqt = JsonUtil.setRqtMsgContent(rqt,sf);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Type type  = new TypeToken<List<PhotoTime>>(){}.getType();
		List<PhotoTime> photoMonths = (List<PhotoTime>) JsonUtil.getObject(rps.getContent(),type);
		return photoMonths;
	}
	//获取图片日分类
    public static List<PhotoTime> getPhotoDays(SearchFactor sf) throws BaseException{
		// Same as getPhotoMonths, but grouped by day.
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetPicDays");
		rqt = JsonUtil.setRqtMsgContent(rqt,sf);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		Type type  = new TypeToken<List<PhotoTime>>(){}.getType();
		List<PhotoTime> photoDays = (List<PhotoTime>) JsonUtil.getObject(rps.getContent(),type);
		return photoDays;
	}
    //添加日记
	public static long addJour(Jour jour) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("AddJour");
		rqt = JsonUtil.setRqtMsgContent(rqt,jour);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// The reply content must be the new diary id in decimal; Long.valueOf throws
		// NumberFormatException for anything else.
		return Long.valueOf(rps.getContent());
	}
	//更新日记
	public static void updateJour(Jour jour) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("UpdateJour");
		rqt = JsonUtil.setRqtMsgContent(rqt,jour);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
	}
	//删除日记
	public static void delJour(long jId) throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("DelJour");
		// Only the id is sent; on success nothing is decoded.
		rqt.setContent(jId + "");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
	}
	//新增日记评论
	public static void addJComment(JourComment c)  throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("AddJComment");
		rqt = JsonUtil.setRqtMsgContent(rqt,c);
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
	}
	//新增日记点赞
	public static void addJPraise(long jId)  throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("AddJPraise");
		// The diary id is sent as its decimal string, and nothing is decoded from the reply.
		rqt.setContent(jId + "");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
	}
	//获取评论赞列表
	public static CommentPraise getCommentPraises(long jid)  throws BaseException{
		RqtMsg rqt = JsonUtil.getRqtMsgObject("GetCommentPraises");
		rqt.setContent(jid + "");
		String rqtMsg = JsonUtil.getString(rqt);
		String rst = UrlWriter.write2Reply(rqtMsg);
		RpsMsg rps = JsonUtil.getRpsMsg(rst);
		if(!rps.getAccount().getResult().startsWith("S")){
			throw new BaseException(rps.getAccount().getResult());
		}
		// Comments and praises for the diary come back together in one CommentPraise object.
		CommentPraise  cp = (CommentPraise) JsonUtil.getObject(rps.getContent(),CommentPraise.class);
		return cp;
	}
	public static void main(String[] args) {
	}
	
}
