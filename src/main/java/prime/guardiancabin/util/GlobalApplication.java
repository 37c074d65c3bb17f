/*
 * Application subclass keeping process-wide static settings: the app context, the cabin master
 * address, the Wi-Fi cabin address and the command port, plus a reply-code table. onCreate stores
 * the context, applies the stored language and fills the table from two parallel resource arrays
 * (in that language). getReplyCodeDesc turns a code
 * into text. LoadDefault reads the address and port from preferences through LocaleHelper. It uses
 * the stored context, so it must run after onCreate.
 */
package prime.guardiancabin.util;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import prime.guardiancabin.R;
import prime.guardiancabin.model.ACOperationBase;
import prime.guardiancabin.model.ACOperationSpeed;

public class GlobalApplication extends Application {
    private static Context appContext;
    private static String cabin_Master_Ip;
    /**
     * Default used until setWifiCabinIp replaces it.
     */
    private static String wifi_Cabin_Ip = "192.168.4.1";
    /**
     * Zero until LoadDefault or setCommandPort sets it.
     */
    private static int command_Port;
    public static ArrayList<ACOperationBase> reply_code = new ArrayList<ACOperationBase>();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // the stored language, before any screen or list reads a text
        LocaleHelper.changeLang(LocaleHelper.getLanguage(appContext));
        // load reply_code
        LoadReplyCodeList();
    }

    public static Context getAppContext() {
        return GlobalApplication.appContext;
    }

    public static String getCabinMasterIp() {
        return GlobalApplication.cabin_Master_Ip;
    }

    public static void setCabinMasterIp(String _new_Ip) {
        GlobalApplication.cabin_Master_Ip = _new_Ip;
    }

    public static String getWifiCabinIp() {
        return GlobalApplication.wifi_Cabin_Ip;
    }

    public static void setWifiCabinIp(String _new_Ip) {
        GlobalApplication.wifi_Cabin_Ip = _new_Ip;
    }

    public static int getCommandPort() {
        return GlobalApplication.command_Port;
    }

    public static void setCommandPort(int _new_Port) {
        GlobalApplication.command_Port = _new_Port;
    }

    public boolean LoadDefault() {
        try {
            String key = getString(R.string.PREF_ATM_IP_ADDRESS);
            String defaultValue = "";
            cabin_Master_Ip = LocaleHelper.getPreferencesData(appContext, key, defaultValue);
            key = getString(R.string.PREF_SERVER_PORT);
            // Default text, parsed below, used when no port preference is stored.
            defaultValue = "5203";
            String tmpStr = LocaleHelper.getPreferencesData(appContext, key, defaultValue);
            // A non-numeric stored value makes parseInt throw. The catch then returns false, but
            // cabin_Master_Ip has already been updated.
            command_Port = Integer.parseInt(tmpStr);
            return (true);
        } catch (Exception ex) {
            return (false);
        }
    }

    public boolean LoadReplyCodeList() {
        // Clearing first makes repeated calls rebuild the table rather than append to it.
        reply_code.clear();
        String[] _value = getResources().getStringArray(R.array.reply_codes_desc);
        int[] _key = getResources().getIntArray(R.array.reply_codes);
        int i;
        // Driven by the description count, so the code array must be at least as long; element i
        // of one pairs with element i of the other.
        for (i = 0; i < _value.length; i++) {
            // An ACOperationSpeed is used here only as a key/value holder.
            ACOperationSpeed reply_code_item = new ACOperationSpeed();
            reply_code_item.b_key = _key[i];
            reply_code_item.b_value = _value[i];
            reply_code.add(reply_code_item);
        }
        return (true);
    }

    public static String getReplyCodeDesc(int replyCode) {
        for (int i = 0; i < reply_code.size(); i++) {
            if (reply_code.get(i).b_key == replyCode) {
                return reply_code.get(i).b_value;
            }
        }
        // An unknown code gives fallback text; code 7, for example, gives the dsc_return_code
        // string followed by ":7".
        return getAppContext().getString(R.string.dsc_return_code) + ":" + String.valueOf(replyCode);
    }
}
