/*
 * Caches app settings such as the server and portal addresses, the auth key, the push registration
 * id and the sender id, backed by a private SharedPreferences file named KempConfig. getInstance
 * creates the single instance and loads every value once, after which the getters return the
 * cached copies without reading storage. Each setter writes one key through a shared Editor using
 * commit, and updates the cached field only when the commit succeeds.
 */
package kemp.core;

import android.content.Context;
import android.content.SharedPreferences;

public class KempPreferences {

	/** 인증키 */
	public static final String PREFERENCE_AUTHKEY = "AK";

	/** 개발서버 주소 */
	public static final String PREFERENCE_DEV_ADDRESS = "DEV";

	/** 개발서버 주소 유효성 검사 */
	public static final String PREFERENCE_DEV_HOME_CHECK = "PDHC";

	/** GCM (Google Cloud Messaging) - Device Registration ID */
	public static final String PREFERENCE_GCM_REGISTRATIONID = "gcmID";

	public static final String PREFERENCE_ID = "PI";

	/** id 를 기억하기 위한 상태값 */
	public static final String PREFERENCE_ID_HIDDEN = "PRIH";

	/** 고객 포탈 URL */
	public static final String PREFERENCE_PORTAL_ADDRESS = "PPA";

	/** id를 기억하기 위한 저장 값 */
	public static final String PREFERENCE_REMEMBERID = "PRA";

	/** Sender ID */
	public static final String PREFERENCE_SENDERID = "PS";

	/** 서버 URL */
	public static final String PREFERENCE_SERVER_ADDRESS = "KaonSA";

	/** 다운로드 파일 저장 경로 설정 */
	public static final String DOWNLOAD_SAVE_HOME = "DSH";

	/** 고객 포탈 URL 기본값 */
	public static final String KEMP_PORTAL_ADDRESS = "";

	/** 서버 URL 기본값 */
	private static String defaultServerURL = KEMP_PORTAL_ADDRESS;

	/** 개발서버 주소 기본값 */
	private static String defaultDevURL = KEMP_PORTAL_ADDRESS;

	/** 개발서버 주소 유효성 검사 기본값 */
	private static String defaultDevHomeCheck = KEMP_PORTAL_ADDRESS;

	/** Sender ID 기본값 */
	public static final String KEMP_SENDERID = "YOUR_GCM_SENDER_ID";

	/**
	 * Created on the first setter or initServerURL call and reused by every later one.
	 */
	private SharedPreferences.Editor editor;

	/** GCM Device Registration ID */
	private String gcmRegistrationID;

	/** 서버 URL */
	private String serverURL;

	private static KempPreferences instance;

	/** 고객 포탈 URL */
	private String portalURL;

	/** 개발서버 주소 */
	private String devURL;

	/** 개발서버 주소 유효성 검사 */
	private String devHomeCheck;

	/** 인증키 */
	private String authKey;

	/** Sender ID */
	private String senderID;

	/** 환경 설정 SharedPreferences */
	private SharedPreferences prefs;

	/**
	 * The constructor does nothing, so prefs stays null until loadAppData runs. An instance built
	 * directly needs loadAppData before any setter or initServerURL call.
	 */
	public KempPreferences(Context context) {

	}

	/**
	 * Only the first call loads data, using that call's context. Later calls return the cached
	 * instance unchanged.
	 */
	public static KempPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new KempPreferences(context);
			instance.loadAppData(context);
		}
		return instance;
	}

	public String getAuthKey() {
		return authKey;
	}

	public String getDevHomeCheck() {
		return devHomeCheck;
	}

	public String getDevURL() {
		return devURL;
	}

	public String getGCMRegistrationID() {
		return gcmRegistrationID;
	}

	public String getPortalURL() {
		return portalURL;
	}

	public String getSenderID() {
		return senderID;
	}

	public String getServerURL() {
		return serverURL;
	}

	/**
	 * Writes newValue only while the cached server URL has length zero. Once a non-empty URL is
	 * held, later calls do nothing. A failed commit also leaves the cache unchanged.
	 */
	public void initServerURL(String newValue) {
		if (serverURL.length() == 0) {
			if (editor == null)
				editor = prefs.edit();
			editor.putString(KempPreferences.PREFERENCE_SERVER_ADDRESS,
					newValue);
			if (editor.commit()) {
				serverURL = newValue;
			}
		}
	}

	public void loadAppData(Context context) {
		// Returns early once prefs is set, so repeated calls never reload values from storage.
		if (prefs != null)
			return;
		prefs = context.getSharedPreferences("KempConfig", Context.MODE_PRIVATE);
		portalURL = prefs.getString(PREFERENCE_PORTAL_ADDRESS, KEMP_PORTAL_ADDRESS);
		serverURL = prefs.getString(PREFERENCE_SERVER_ADDRESS, defaultServerURL);

		devURL = prefs.getString(PREFERENCE_DEV_ADDRESS, defaultDevURL);
		devHomeCheck = prefs.getString(PREFERENCE_DEV_HOME_CHECK, defaultDevHomeCheck);
		gcmRegistrationID = prefs.getString(PREFERENCE_GCM_REGISTRATIONID, "");
		// The auth key defaults to null, so it reads as null until one is stored.
		authKey = prefs.getString(PREFERENCE_AUTHKEY, null);
		senderID = prefs.getString(PREFERENCE_SENDERID, KEMP_SENDERID);
	}

	/**
	 * Returns true without writing when newValue equals the cached key. A null newValue is always
	 * written, which removes the key from storage, and the cached key becomes null.
	 */
	public boolean setAuthKey(String newValue) {
		if (newValue != null) {
			if (newValue.equals(authKey))
				return true;
		}
		if (editor == null)
			editor = prefs.edit();
		editor.putString(KempPreferences.PREFERENCE_AUTHKEY, newValue);
		if (editor.commit()) {
			authKey = newValue;
			return true;
		}
		return false;
	}

	/**
	 * Unlike setAuthKey and setGCMRegistrationID, this setter returns false for an unchanged
	 * value, as do setDevURL, setPortalURL, setSenderID and setServerURL. For these setters, false
	 * means either no change or a failed commit.
	 */
	public boolean setDevHomeCheck(String newValue) {
		if (newValue != null) {
			if (newValue.equals(devHomeCheck))
				return false;
		}
		if (editor == null)
			editor = prefs.edit();
		editor.putString(KempPreferences.PREFERENCE_DEV_HOME_CHECK, newValue);
		if (editor.commit()) {
			devHomeCheck = newValue;
			return true;
		}
		return false;
	}

	public boolean setDevURL(String newValue) {
		if (newValue != null) {
			if (newValue.equals(devURL))
				return false;
		}
		if (editor == null)
			editor = prefs.edit();
		editor.putString(KempPreferences.PREFERENCE_DEV_ADDRESS, newValue);
		if (editor.commit()) {
			devURL = newValue;
			return true;
		}
		return false;
	}

	/**
	 * Like setAuthKey, this setter returns true for an unchanged id without touching storage.
	 */
	public boolean setGCMRegistrationID(String newValue) {
		if (newValue != null) {
			if (newValue.equals(gcmRegistrationID))
				return true;
		}
		if (editor == null)
			editor = prefs.edit();
		editor.putString(KempPreferences.PREFERENCE_GCM_REGISTRATIONID, newValue);
		if (editor.commit()) {
			gcmRegistrationID = newValue;
			return true;
		}
		return false;
	}

	public boolean setPortalURL(String newValue) {
		if (newValue != null) {
			if (newValue.equals(portalURL))
				return false;
		}
		if (editor == null)
			editor = prefs.edit();
		editor.putString(KempPreferences.PREFERENCE_PORTAL_ADDRESS, newValue);
		if (editor.commit()) {
			portalURL = newValue;
			return true;
		}
		return false;
	}

	public boolean setSenderID(String newValue) {
		if (newValue != null) {
			if (newValue.equals(senderID))
				return false;
		}
		if (editor == null)
			editor = prefs.edit();
		editor.putString(KempPreferences.PREFERENCE_SENDERID, newValue);
		if (editor.commit()) {
			senderID = newValue;
			return true;
		}
		return false;
	}

	public boolean setServerURL(String newValue) {
		if (newValue != null) {
			if (newValue.equals(serverURL))
				return false;
		}
		if (editor == null)
			editor = prefs.edit();
		editor.putString(KempPreferences.PREFERENCE_SERVER_ADDRESS, newValue);
		if (editor.commit()) {
			serverURL = newValue;
			return true;
		}
		return false;
	}
}
