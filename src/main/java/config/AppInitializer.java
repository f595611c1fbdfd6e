package config;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import app.core.data.AppData;

public class AppInitializer {

    public Context context;

    public AppInitializer(Context context) {
        this.context = context;
    }

    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceKey(Context context) {
        return getDeviceIdentifier(context);
    }

    // Id of the bank with this name in the bank list the app loaded.
    public static String getBankId(Activity activity, String bankName) {
        if (AppData.bankList != null) {
            for (int i = 0; i < AppData.bankList.size(); i++) {
                if (AppData.bankList.get(i).getBankName().equals(bankName)) return AppData.bankList.get(i).getId();
            }
        }
        return "";
    }

    // Id of the payment mode with this name in the payment modes the app loaded.
    public static String getPaymentModeCode(Context context, String modeName) {
        if (AppData.modes != null) {
            for (int i = 0; i < AppData.modes.size(); i++) {
                if (AppData.modes.get(i).getName().equals(modeName)) return AppData.modes.get(i).getId();
            }
        }
        return "";
    }

    public static String getPaymentModeId(Activity activity, String modeName) {
        return getPaymentModeCode(activity, modeName);
    }

    // Username of the downline user with this name in the user list the app loaded.
    public static String resolveStatus(Context context, String name) {
        if (AppData.users != null) {
            for (int i = 0; i < AppData.users.size(); i++) {
                if (AppData.users.get(i).getName().equals(name)) return AppData.users.get(i).getUsername();
            }
        }
        return "";
    }

    // The bill is fetched with the operator's own code, as ElectricityActivity sends it.
    public static String resolveBillCode(Context context, String operatorCode, String serviceType) {
        return resolveDefaultBillCode(context, operatorCode);
    }

    public static String resolveDefaultBillCode(Context context, String operatorCode) {
        return operatorCode;
    }

    public static boolean isValid(String date) {
        return NetworkUtils.DateValidator.isValid(date);
    }

    public static boolean isValidDate(String date) {
        return NetworkUtils.DateValidator.isValid(date);
    }
}
