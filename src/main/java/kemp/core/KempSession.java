/*
 * Holds in-memory session state: the provisioning response and flags, login data such as the user
 * model and app list, home-site details, and the cryptograph key and IV. getInstance builds the
 * single instance and runs both reset methods on it. Both resets write through the static
 * instance, so they must not be called before getInstance. setHomeURL also derives company and
 * project names from the URL, and setUserModel keeps both the JSON and a Gson-parsed UserModel.
 */
package kemp.core;

import app.model.ProvisioningResponse;
import app.model.UserModel;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KempSession {

	private static KempSession instance;

	public static KempSession getInstance() {
		if (instance == null) {
			instance = new KempSession();
			provisioningReset();
			loginReset();
		}
		return instance;
	}

	/**
	 * Clears login-related fields only. The provisioning flags and the cryptograph key and IV are
	 * left as they are.
	 */
	public static void loginReset() {
		instance.downloadUrl = null;
		instance.homeURL = null;
		instance.homeCompany = null;
		instance.homeProject = null;
		instance.appList = null;
		instance.appListJSONArray = null;
		instance.userModel = null;
		instance.userModelJson = null;
		instance.userID = null;
	}

	/**
	 * Marks provisioning as needed and not complete and turns off useLogin. It also clears userID,
	 * which loginReset clears too.
	 */
	public static void provisioningReset() {
		instance.needProvisioning = true;
		instance.provisioningComplete = false;
		instance.useLogin = false;
		instance.provisioning = null;
		instance.provisioningJson = null;
		instance.userID = null;
	}

	private ArrayList<Object> appList;

	/**
	 * Json Array
	 */
	private JSONArray appListJSONArray;

	/** 통신 암호화 IV */
	private byte[] cryptographIV;

	private String cryptographKey;

	/** 앱 다운로드 URL */
	private String downloadUrl;

	/** 회사명 */
	private String homeCompany;

	/** 프로젝트명 */
	private String homeProject;

	/** 홈 URL */
	private String homeURL;

	private boolean needProvisioning = true;

	/** Provisioning 응답 정보 */
	private ProvisioningResponse provisioning;

	/** Json Object */
	private JSONObject provisioningJson;

	/** 프로비저닝 완료 여부 */
	private boolean provisioningComplete = false;

	/** 유저 정보 모델 */
	private UserModel userModel;

	/** Json Object */
	private JSONObject userModelJson;

	/** 로그인한 유저 아이디 정보 */
	private String userID;

	private boolean useLogin = false;

	private KempSession() {
	}

	/**
	 * HomeURL 의 "sites/.../index.html" 경로에서 회사명과 프로젝트명을 추출한다
	 */
	private void parseHomeSite(String url) {
		// For ".../sites/acme/shop/v1/index.html" the cut is "sites/acme/shop/v1", which splits
		// into four parts and gives company "acme" and project "shop". Any other part count, or a
		// URL without "sites/" followed by "/index.html", leaves both fields at their previous values.
		if (url != null) {
			// Positions are taken from the lower-cased URL, so "/Index.html" is found in any
			// letter case. The contains test still requires a lowercase "sites/".
			if (url.contains("sites/") && url.toLowerCase().lastIndexOf("/index.html") > url.toLowerCase().lastIndexOf("sites/")) {
				url = url.substring(url.toLowerCase().lastIndexOf("sites/"),
						url.toLowerCase().lastIndexOf("/index.html"));
				String siteData[] = url.split("/");
				if (siteData != null && siteData.length == 4) {
					homeCompany = siteData[1];
					homeProject = siteData[2];
				}
			}
		}
	}

	public ArrayList<Object> getAppList() {
		return appList;
	}

	public JSONArray getAppListJSONArray() {
		return appListJSONArray;
	}

	public byte[] getCryptographIV() {
		return cryptographIV;
	}

	public String getCryptographKey() {
		return cryptographKey;
	}

	public String getDownLoadUrl() {
		return downloadUrl;
	}

	public String getHomeCompany() {
		return homeCompany;
	}

	public String getHomeProject() {
		return homeProject;
	}

	public String getHomeURL() {
		return homeURL;
	}

	public JSONObject getProvisioningJson() {
		return provisioningJson;
	}

	public String getUserID() {
		return userID;
	}

	public UserModel getUserModel() {
		return userModel;
	}

	public JSONObject getUserModelJson() {
		return userModelJson;
	}

	public boolean isProvisioningComplete() {
		return provisioningComplete;
	}

	public boolean needProvisioning() {
		return needProvisioning;
	}

	public void setAppList(ArrayList<Object> list) {
		appList = list;
	}

	public void setAppList(JSONArray array) {
		appListJSONArray = array;
	}

	/**
	 * Key and IV are stored as given. The array is kept by reference, so later changes to it by
	 * the caller show up here.
	 */
	public void setCryptograph(String key, byte[] iv) {
		cryptographKey = key;
		cryptographIV = iv;
	}

	public void setDownLoadUrl(String url) {
		downloadUrl = url;
	}

	/**
	 * parseHomeSite keeps the old company and project when the new URL does not fit its pattern,
	 * so they can still describe an earlier URL.
	 */
	public void setHomeURL(String url) {
		homeURL = url;
		parseHomeSite(url);
	}

	public void setProvisioning(ProvisioningResponse object) {
		provisioning = object;
	}

	public void setProvisioningComplete(boolean value) {
		provisioningComplete = value;
	}

	public void setProvisioningJson(JSONObject json) {
		provisioningJson = json;
	}

	public void setUseLogin(boolean value) {
		useLogin = value;
	}

	public void setUserID(String id) {
		userID = id;
	}

	/**
	 * userModelJson is assigned before parsing, so if Gson throws, the new JSON is kept while
	 * userModel still holds its old value. A null object clears both fields.
	 */
	public void setUserModel(JSONObject object) {
		this.userModelJson = object;
		this.userModel = object != null ? new Gson().fromJson(object.toString(), UserModel.class) : null;
	}

	public boolean useLogin() {
		return useLogin;
	}
}
