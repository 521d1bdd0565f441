/*
 * Maps the function names called from the web page to the handler classes that serve them. The
 * enum, KEMP_LIST_FUNC_NAME and KEMP_LIST_CLASS are parallel tables: a constant's ordinal indexes
 * both arrays, so all three must keep the same order and length. The no-argument constructor
 * registers every function, the array constructor registers only the ones given, and remove or
 * removeAll can prune entries afterwards.
 */
package app.bridge.host;

import app.bridge.applist.AppListBridge;
import app.bridge.back.BackPressedBridge;
import kr.co.tormenex.ui.i.browser.OpenUrl;
import app.bridge.camera.TakePhotoBridge;
import app.bridge.contacts.AddContact;
import app.bridge.contacts.DeleteContact;
import app.bridge.contacts.DisplayContacts;
import app.bridge.contacts.DisplayDetailContacts;
import app.bridge.contacts.UpdateContact;
import app.bridge.crypto.DecryptData;
import app.bridge.crypto.EncryptData;
import app.bridge.device.DeviceInfo;
import app.bridge.exit.ExitAppBridge;
import app.bridge.home.HomeUrlBridge;
import app.bridge.language.LanguageBridge;
import app.bridge.language.SetLanguageBridge;
import app.bridge.launch.LaunchAppBridge;
import app.bridge.launch.LaunchAppUrlBridge;
import app.bridge.lifecycle.LifeCycleBridge;
import app.bridge.location.GpsSettingsBridge;
import app.bridge.location.LocationBridge;
import app.bridge.orientation.OrientationBridge;
import app.bridge.preference.SharedPreferenceBridge;
import app.bridge.store.PackageInstalledBridge;
import app.bridge.store.PlayStoreBridge;
import app.bridge.usermodel.UserModelGetBridge;
import app.bridge.usermodel.UserModelRemoveBridge;
import app.bridge.usermodel.UserModelSetBridge;
import app.bridge.usermodel.UserModelSetStringBridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * BridgeManager에서 사용하려는 BridgeHandler를 등록하고 관리하기 위한 클래스.
 * 사용자가 BridgeRegistry에 사용할 bridgeHandler를 설정하면 BridgeManager에서 자동 init 유도
 */

public class BridgeRegistry {
	/**
	 * KempBrige에 사전 정의된 BridgeFunction 항목을 enum으로 관리
	 */
	public enum BridgeFunction {
		/**
		 * Declaration order matters because ordinal() is the index into both arrays below.
		 * Inserting a constant in the middle shifts every later mapping. For example, BACK_PRESSED
		 * has ordinal 2, giving "backPressed" and BackPressedBridge.
		 */
		CALL_BROWSER,
		CAMERA,
		BACK_PRESSED,
		DEVICE_INFO,
		CHANGE_ORIENTATION,
		LAUNCH_APP,
		CUSTOM_LAUNCH_APP,
		GET_CONTACT_INFOS,
		GET_DETAIL_CONTACT_INFOS,
		DELETE_CONTACT,
		ADD_CONTACT,
		EDIT_CONTACT,
		FINISH_APP,
		GET_MY_APPS,
		GET_USER_MODEL,
		ADD_USER_MODEL,
		EDIT_USER_MODEL,
		REMOVE_USER_MODEL,
		HOME_URL,
		SHARED_PREFERENCES,
		GET_USER_LANGUAGE,
		SET_USER_LANGUAGE,
		GPS_SETTINGS,
		ENCRYPT,
		DECRYPT,
		INSTALLED_PACKAGE,
		IS_INSTALLED_PACKAGE,
		LIFE_CYCLE,
		GET_CURRENT_LOCATION
	}

	/**
	 * Function names indexed by BridgeFunction ordinal. The array is public and non-final, and
	 * init reads whatever values it holds at the moment init runs.
	 */
	public static String KEMP_LIST_FUNC_NAME[] = {
			"callBrowser",
			"takePhoto",
			"backPressed",
			"deviceInfo",
			"changeOrientation",
			"launchApp",
			"launchCustomAppWithUrl",
			"getContactInfos",
			"getDetailContactInfos",
			"deleteContact",
			"addContact",
			"editContact",
			"finishApp",
			"getMyApps",
			"userModel",
			"addUserModel",
			"editUserModel",
			"removeUserModel",
			"homeURL",
			"sharedPreferences",
			"getUserLanguage",
			"setUserLanguage",
			"gpsSettings",
			"encrypt",
			"decrypt",
			"installedPackage",
			"isInstalledPackage",
			"lifeCycle",
			"getCurrentLocation"
	};

	/**
	 * Handler classes parallel to KEMP_LIST_FUNC_NAME, where entry i serves name i. For example,
	 * ordinal 16 (EDIT_USER_MODEL) pairs "editUserModel" with UserModelSetStringBridge, and
	 * ordinal 25 (INSTALLED_PACKAGE) pairs "installedPackage" with PlayStoreBridge.
	 */
	public static Class KEMP_LIST_CLASS[] = {
			OpenUrl.class,
			TakePhotoBridge.class,
			BackPressedBridge.class,
			DeviceInfo.class,
			OrientationBridge.class,
			LaunchAppBridge.class,
			LaunchAppUrlBridge.class,
			DisplayContacts.class,
			DisplayDetailContacts.class,
			DeleteContact.class,
			AddContact.class,
			UpdateContact.class,
			ExitAppBridge.class,
			AppListBridge.class,
			UserModelGetBridge.class,
			UserModelSetBridge.class,
			UserModelSetStringBridge.class,
			UserModelRemoveBridge.class,
			HomeUrlBridge.class,
			SharedPreferenceBridge.class,
			LanguageBridge.class,
			SetLanguageBridge.class,
			GpsSettingsBridge.class,
			EncryptData.class,
			DecryptData.class,
			PlayStoreBridge.class,
			PackageInstalledBridge.class,
			LifeCycleBridge.class,
			LocationBridge.class
	};

	/**
	 * Keyed by function name. LinkedHashMap keeps first-insertion order, so iteration follows the
	 * order in which functions were registered. Putting the same function twice leaves one entry
	 * at its original position.
	 */
	private final LinkedHashMap<String, Class> bridges = new LinkedHashMap<>();

	public BridgeRegistry() {
		// Registers every BridgeFunction, in enum order.
		init(new BridgeFunction[] {
				BridgeFunction.CALL_BROWSER,
				BridgeFunction.CAMERA,
				BridgeFunction.BACK_PRESSED,
				BridgeFunction.DEVICE_INFO,
				BridgeFunction.CHANGE_ORIENTATION,
				BridgeFunction.LAUNCH_APP,
				BridgeFunction.CUSTOM_LAUNCH_APP,
				BridgeFunction.GET_CONTACT_INFOS,
				BridgeFunction.GET_DETAIL_CONTACT_INFOS,
				BridgeFunction.DELETE_CONTACT,
				BridgeFunction.ADD_CONTACT,
				BridgeFunction.EDIT_CONTACT,
				BridgeFunction.FINISH_APP,
				BridgeFunction.GET_MY_APPS,
				BridgeFunction.GET_USER_MODEL,
				BridgeFunction.ADD_USER_MODEL,
				BridgeFunction.EDIT_USER_MODEL,
				BridgeFunction.REMOVE_USER_MODEL,
				BridgeFunction.HOME_URL,
				BridgeFunction.SHARED_PREFERENCES,
				BridgeFunction.GET_USER_LANGUAGE,
				BridgeFunction.SET_USER_LANGUAGE,
				BridgeFunction.GPS_SETTINGS,
				BridgeFunction.ENCRYPT,
				BridgeFunction.DECRYPT,
				BridgeFunction.INSTALLED_PACKAGE,
				BridgeFunction.IS_INSTALLED_PACKAGE,
				BridgeFunction.LIFE_CYCLE,
				BridgeFunction.GET_CURRENT_LOCATION
		});
	}

	public BridgeRegistry(BridgeFunction[] funcs) {
		init(funcs);
	}

	/**
	 * Returns the live map rather than a copy, so changes made by the caller alter this registry.
	 * The return type is HashMap, which LinkedHashMap extends.
	 */
	public HashMap<String, Class> getList() {
		return bridges;
	}

	/**
	 * BridgeFunction[] 에 정의된 Bridge Mapping Object를 초기화
	 */
	public void init(BridgeFunction[] funcs) {

		// Adds to the entries already present instead of replacing them, so repeated init calls
		// merge their sets. An empty array registers nothing.
		for (BridgeFunction func : funcs) {
			int funcIndex = func.ordinal();
			bridges.put(KEMP_LIST_FUNC_NAME[funcIndex], KEMP_LIST_CLASS[funcIndex]);
		}
	}

	/**
	 * Bridge Registry 리스트에서 BridgeFunction enum 제외
	 */
	public void remove(BridgeFunction fun) {
		// Removing a function that is not registered does nothing, because the map lookup simply
		// finds no entry.
		bridges.remove(KEMP_LIST_FUNC_NAME[fun.ordinal()]);
	}

	/**
	 * Bridge Registry 리스트에서 BridgeFunction[] enum 제외
	 */
	public void remove(BridgeFunction[] funcs) {

		for (BridgeFunction fun : funcs) {
			this.remove(fun);
		}
	}

	/**
	 * Bridge Registry 리스트 제거
	 */
	public void removeAll() {
		bridges.clear();
	}
}
