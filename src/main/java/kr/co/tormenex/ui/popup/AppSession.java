/*
 * Shares app and home-screen state across the process through static getters and setters, and
 * separately serves as a small instance holding a type code and a message. The static fields and
 * the instance fields never touch each other. One AppSession object carries only its own type and
 * msg, while all code reads and writes the same static values.
 */
package kr.co.tormenex.ui.popup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSession {
    private static String appKey;
    private static String appVersion;
    private static String compressType;

    private static String compressUrl;
    private static String fileName;
    private static JSONObject homeObj;
    private static String outputPath;

    /**
     * Starts as an empty list, and getPathName returns this very list, so a caller that adds to it
     * changes the shared state; setPathName replaces it and may set null.
     */
    private static ArrayList pathName = new ArrayList();
    /**
     * Starts empty rather than null, so it can be read before any setter runs; the other static
     * fields stay null until set.
     */
    private static JSONArray saveAppListJsonArr = new JSONArray();
    private static String saveAppKey;
    private static String saveAppVersion;
    private static String saveHome;
    private static JSONObject saveHomeObj;
    /**
     * Instance fields, set by the two-argument constructor or the setters below; the no-argument
     * constructor leaves type at 0 and msg null.
     */
    public int type;
    public String msg;

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getCompressType() {
        return compressType;
    }

    public static String getCompressUrl() {
        return compressUrl;
    }

    public static String getFileName() {
        return fileName;
    }

    public static JSONObject getHomeObj() {
        return homeObj;
    }

    public static String getOutputPath() {
        return outputPath;
    }

    public static ArrayList getPathName() {
        return pathName;
    }

    public static String getSaveAppKey() {
        return saveAppKey;
    }

    public static JSONArray getSaveAppListJsonArr() {
        return saveAppListJsonArr;
    }

    public static String getSaveAppVersion() {
        return saveAppVersion;
    }

    public static String getSaveHome() {
        return saveHome;
    }

    public static JSONObject getSaveHomeObj() {
        return saveHomeObj;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void setCompressType(String type) {
        compressType = type;
    }

    public static void setCompressUrl(String url) {
        compressUrl = url;
    }

    public static void setFileName(String name) {
        fileName = name;
    }

    public static void setHomeObj(JSONObject obj) {
        homeObj = obj;
    }

    public static void setOutputPath(String path) {
        outputPath = path;
    }

    public static void setPathName(ArrayList list) {
        pathName = list;
    }

    public static void setSaveAppKey(String saveKey) {
        saveAppKey = saveKey;
    }

    public static void setSaveAppListJsonArr(JSONArray arr) {
        saveAppListJsonArr = arr;
    }

    public static void setSaveAppVersion(String saveVersion) {
        saveAppVersion = saveVersion;
    }

    public static void setSaveHome(String home) {
        saveHome = home;
    }

    public static void setSaveHomeObj(JSONObject obj) {
        saveHomeObj = obj;
    }

    public AppSession() {
    }

    public AppSession(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(int type) {
        this.type = type;
    }
}
