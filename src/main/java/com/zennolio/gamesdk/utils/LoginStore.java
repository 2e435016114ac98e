/*
 * Remembers login accounts in two places: a JSON file in the app's files dir, and the current
 * account, password and save flag in preferences through XxUtils. saveLogin updates both stores
 * and keeps the most recently saved account last in the file list. removeAccount drops one entry
 * and clears the preferences if that account was current. getCurrentLoginInfo prefers the
 * preference values and falls back to the last file entry. The file holds an array of one-key
 * objects mapping account to password, with an empty password when saving was declined.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.gamesdk.net.model.LoginInfo;
import com.zennolio.gamesdk.net.session.GlobalState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginStore {

    // 存在应用私有目录，其他应用读不到记住的密码
    private static File loginDir = new File(ContextHolder.getInstance().getContext().getFilesDir(), "xinxin/logininfo");

    /**
     * Both paths are resolved when the class loads, so ContextHolder must already hold a context
     * before LoginStore is first touched.
     */
    private static File loginFile = new File(loginDir, "logininfo.ini");

    /**
     * 加载本地账号密码信息
     **/
    public static List<LoginInfo> loadLoginInfos() {
        // Creates the folder before reading so that later writes have somewhere to go. On first
        // run the read fails, is logged and yields an empty list.
        if (!loginDir.exists()) {
            loginDir.mkdirs();
        }
        String infoJson = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(loginFile));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            infoJson = buffer.toString();
            reader.close();
        } catch (Exception e) {
            Log.e("xinxin", e.getMessage().toString());
            Log.e("xinxin", loginFile + " is not exists loadLoginInfos()");
        }
        // Only non-empty text is parsed. A missing or blank file gives a fresh mutable list.
        if (!android.text.TextUtils.isEmpty(infoJson)) {
            return parseLoginJson(infoJson);
        }
        return new ArrayList<LoginInfo>();
    }

    /**
     * 保存登陆信息
     *
     * @param context
     * @param loginAccount
     */
    public static void saveLogin(Context context, String loginAccount, String password, boolean issaveUser) {
        // Skips all writes when the account, password and save flag already match the stored
        // preferences, so repeating the same login leaves the file untouched.
        if (loginAccount.equals(XxUtils.getStringKeyForValue(context, "xinxin_account")) &&
                password.equals(XxUtils.getStringKeyForValue(context, "xinxin_password")) &&
                issaveUser == XxUtils.getStringKeyForBoolValue(context, "tanwan_issave")) {
            return;
        }
        XxUtils.setSharePreferences(context, "xinxin_account", loginAccount);
        XxUtils.setSharePreferences(context, "xinxin_password", password);
        XxUtils.setSharePreferences(context, "tanwan_issave", issaveUser);

        // readLoginJson falls back to "" rather than null. Parsing "" fails inside parseLoginJson
        // and gives an empty list, so a missing file starts an empty history.
        String saveStr = readLoginJson();
        List<LoginInfo> list;
        if (saveStr != null) {
            list = parseLoginJson(saveStr);
        } else {
            list = new ArrayList<LoginInfo>();
        }
        List<LoginInfo> loginInfos = new ArrayList<LoginInfo>();
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setU(loginAccount);
        loginInfo.setS(issaveUser);
        // The password is kept only when the user chose to save it. Otherwise the entry records
        // the account with an empty password.
        if (issaveUser) {
            loginInfo.setP(password);
        } else {
            loginInfo.setP("");
        }
        loginInfos.add(loginInfo);
        // Entries for the same account are dropped and the new one is appended, so the list ends
        // with the latest login. For example, [a, b] after saving a becomes [b, a].
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getU().equals(loginAccount)) {
                list.remove(i);
            }
        }
        list.addAll(loginInfos);
        // The save flag set through setS is not part of the written JSON. Only the account and
        // password reach the file.
        writeLoginFile(toLoginJson(list));

    }


    /**
     * 移除登陆信息
     *
     * @param account
     */
    public static void removeAccount(String account) {
        // Removes the first entry whose account matches and clears the current-account preferences
        // if they hold that account. The file is rewritten even when nothing matched.
        Log.i("xinxin", "account : " + account);
        List<LoginInfo> list = new ArrayList<LoginInfo>();
        String saveStr = readLoginJson();
        if (!TextUtils.isEmpty(saveStr)) {
            list = parseLoginJson(saveStr);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getU().equals(account)) {
                Log.i("xinxin", "for account : " + account);
                clearCurrentAccount(account);
                list.remove(i);
                break;
            }
        }
        writeLoginFile(toLoginJson(list));
    }


    /**
     * Empties the stored account and password only when they belong to the removed account. The
     * save flag is left as it was. Relies on GlobalState.appContext being set.
     */
    private static void clearCurrentAccount(String account) {
        if (account.equals(XxUtils.getStringKeyForValue(GlobalState.appContext, "xinxin_account"))) {
            Log.i("xinxin", "account.equals(TANWAN_ACCOUNT)");
            XxUtils.setSharePreferences(GlobalState.appContext, "xinxin_account", "");
            XxUtils.setSharePreferences(GlobalState.appContext, "xinxin_password", "");
        }
    }

    /**
     * 读取登陆json
     */
    private static String readLoginJson() {
        // Reads the whole file line by line and joins the lines without separators. A missing file
        // is logged and yields "".
        String infoJson = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(loginFile));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            infoJson = buffer.toString();
            reader.close();
        } catch (Exception e) {
            Log.e("xinxin", e.getMessage().toString());
            Log.e("xinxin", loginFile + " is not exists");
        }
        return infoJson;
    }

    /**
     * Recreates the folder if needed and overwrites the file using the platform default charset.
     * Failures are only logged, so callers cannot tell that a write failed.
     */
    private static void writeLoginFile(String saveStr) {
        try {
            if (!loginDir.exists()) {
                loginDir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(loginFile);
            out.write(saveStr.getBytes());
            out.close();
        } catch (Exception e) {
            Log.e("xinxin", e.getMessage().toString());
            e.printStackTrace();
        }
    }


    /**
     * Every key of every object becomes one LoginInfo, with the key as account and its string as
     * password. So [{"u1":"p1"},{"u2":""}] gives two entries in file order. On a JSON error, the
     * entries parsed so far are still returned.
     */
    private static List<LoginInfo> parseLoginJson(String loginJsonStr) {
        List<LoginInfo> list = new ArrayList<LoginInfo>();
        try {
            JSONArray array = new JSONArray(loginJsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = array.getJSONObject(i);
                JSONArray names = jsonObj.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        LoginInfo loginInfo = new LoginInfo();
                        String name = names.getString(j);
                        String password = jsonObj.getString(name);
                        loginInfo.setU(name);
                        loginInfo.setP(password);
                        list.add(loginInfo);
                    }
                }
            }

        } catch (JSONException e) {
            Log.e("xinxin", e.getMessage().toString());
            Log.e("xinxin", "get infomap exception , e : " + e);
        }
        return list;
    }

    /**
     * The inverse of parseLoginJson: writes each entry as its own one-key object. A failing put
     * leaves an empty object in the array.
     */
    private static String toLoginJson(List<LoginInfo> loginInfos) {
        JSONArray jsonArr = new JSONArray();
        for (int i = 0; i < loginInfos.size(); i++) {
            JSONObject jso = new JSONObject();
            try {
                jso.put(loginInfos.get(i).getU(), loginInfos.get(i).getP());
            } catch (JSONException e) {
                Log.e("xinxin", e.getMessage().toString());
                e.printStackTrace();
            }
            jsonArr.put(jso);

        }
        return jsonArr.toString();
    }


    /**
     * Uses the preference values when both account and password are non-empty, and returns the
     * password only if the save flag is set. Otherwise it returns the last list element itself,
     * which saveLogin keeps as the most recent. If the list is null or empty, it returns an empty
     * LoginInfo.
     */
    public static LoginInfo getCurrentLoginInfo(Context context, List<LoginInfo> loginInfoList) {
        LoginInfo loginInfo = new LoginInfo();
        String xxAccount = XxUtils.getStringKeyForValue(context, "xinxin_account");
        String xxPassword = XxUtils.getStringKeyForValue(context, "xinxin_password");
        boolean isSave = XxUtils.getStringKeyForBoolValue(context, "tanwan_issave");
        if (!TextUtils.isEmpty(xxAccount) && !TextUtils.isEmpty(xxPassword)) {
            loginInfo.setU(xxAccount);
            if (isSave) {
                loginInfo.setP(xxPassword);
            } else {
                loginInfo.setP("");
            }
        } else {
            if (loginInfoList != null && loginInfoList.size() > 0) {
                loginInfo = loginInfoList.get(loginInfoList.size() - 1);
            }
        }
        return loginInfo;
    }


}
