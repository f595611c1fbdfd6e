/*
 * Maps a reply's result code to a dialog title: TXN gives the success string, TUP the pending
 * string, and IAB and RPI fixed English text.
 */
package config;

import android.content.Context;

import com.melvania.R;

public class MessageResolver {

    // Title for the result code ("ec") of a recharge or transfer reply.
    public static String resolve(Context context, String code) {
        // A null code or an unknown one, such as "ERR", gets the failed string.
        if (code == null) return context.getString(R.string.failed);
        switch (code) {
            case "TXN":
                return context.getString(R.string.success);
            case "TUP":
                return context.getString(R.string.pending);
            case "IAB":
                return "Insufficient Balance";
            case "RPI":
                return "Invalid Request";
            default:
                return context.getString(R.string.failed);
        }
    }
}
