/* Stand-in for the Bmob cloud SDK's BmobSMS (SMS verification codes). No SMS leaves the device: a
 * requested code is kept in the stand-in's outbox, where getLastCode finds it. */
package cn.bmob.v3;

import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BmobSMS {

    /** Last unused code per phone number. */
    private static final Map<String, String> outbox = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int lastSmsId;

    /** "Sends" a new six-digit code to phone; the listener gets the SMS id. template is ignored. */
    public static void requestSMSCode(String phone, String template, QueryListener<Integer> listener) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        final int smsId;
        synchronized (Bmob.LOCK) {
            outbox.put(phone, code);
            smsId = ++lastSmsId;
        }
        Log.i("BmobSMS", "code for " + phone + ": " + code);
        Bmob.answer(() -> listener.done(smsId, null));
    }

    /** Checks (and uses up) the code last sent to phone. */
    public static void verifySmsCode(String phone, String code, UpdateListener listener) {
        final boolean ok;
        synchronized (Bmob.LOCK) {
            ok = take(phone, code);
        }
        Bmob.answer(() -> listener.done(ok ? null : wrongCode()));
    }

    /** The outbox: the last code sent to phone and not used yet, or null. */
    public static String getLastCode(String phone) {
        synchronized (Bmob.LOCK) {
            return outbox.get(phone);
        }
    }

    /** True and the code used up when it is the one last sent to phone; call with LOCK held. */
    static boolean take(String phone, String code) {
        if (code == null || !code.equals(outbox.get(phone))) {
            return false;
        }
        outbox.remove(phone);
        return true;
    }

    /** The phone the code was sent to, the code used up, or null; call with LOCK held. */
    static String takeAny(String code) {
        for (Map.Entry<String, String> entry : outbox.entrySet()) {
            if (entry.getValue().equals(code)) {
                outbox.remove(entry.getKey());
                return entry.getKey();
            }
        }
        return null;
    }

    static BmobException wrongCode() {
        return new BmobException(BmobException.SMS_CODE_WRONG, "wrong or used SMS code");
    }
}
