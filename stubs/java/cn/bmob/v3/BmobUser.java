/* Stand-in for the Bmob cloud SDK's BmobUser (an account of the hosted backend). Accounts,
 * passwords (hashed) and the session are kept in the local store of Bmob; every call answers its
 * listener on the main looper. An email is never sent: requested mails are only noted, and
 * confirmEmail stands for the user opening the verification link. */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BmobUser {

    /** Addresses a verification mail was "sent" to. */
    private static final Set<String> verifyMails = new HashSet<>();

    private String objectId;
    private String username;
    private String password;
    private String email;
    private Boolean emailVerified;
    private String mobilePhoneNumber;
    private Boolean mobilePhoneNumberVerified;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** Sent with the next signUp or update; never read back. */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public Boolean getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public void setMobilePhoneNumberVerified(Boolean mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public static boolean isLogin() {
        synchronized (Bmob.LOCK) {
            return Bmob.sessionId != null && Bmob.users.containsKey(Bmob.sessionId);
        }
    }

    /** A fresh copy of the logged-in user, or null. */
    public static BmobUser getCurrentUser() {
        synchronized (Bmob.LOCK) {
            JSONObject record = Bmob.sessionId == null ? null : Bmob.users.get(Bmob.sessionId);
            return record == null ? null : fromRecord(record);
        }
    }

    public static void logOut() {
        synchronized (Bmob.LOCK) {
            Bmob.sessionId = null;
            Bmob.save();
        }
    }

    /** Creates the account from the fields set; it is not logged in. */
    public void signUp(SaveListener<BmobUser> listener) {
        final BmobUser created;
        final BmobException e;
        synchronized (Bmob.LOCK) {
            if (isEmpty(username) || isEmpty(password)) {
                e = new BmobException(BmobException.MISSING_FIELD, "user name or password missing");
            } else {
                e = clash(null);
            }
            if (e == null) {
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                write(new JSONObject());
                created = fromRecord(Bmob.users.get(objectId));
            } else {
                created = null;
            }
        }
        Bmob.answer(() -> listener.done(created, e));
    }

    /** Stores the fields set on this user (null fields stay as they were). */
    public void update(UpdateListener listener) {
        final BmobException e;
        synchronized (Bmob.LOCK) {
            JSONObject record = objectId == null ? null : Bmob.users.get(objectId);
            e = record == null ? unknown() : clash(objectId);
            if (e == null) {
                write(record);
            }
        }
        Bmob.answer(() -> listener.done(e));
    }

    /** Removes the account; the session ends if it was the logged-in one. */
    public void delete(UpdateListener listener) {
        final BmobException e;
        synchronized (Bmob.LOCK) {
            if (objectId == null || Bmob.users.remove(objectId) == null) {
                e = unknown();
            } else {
                e = null;
                updatedAt = Bmob.now();
                if (objectId.equals(Bmob.sessionId)) {
                    Bmob.sessionId = null;
                }
                Bmob.save();
            }
        }
        Bmob.answer(() -> listener.done(e));
    }

    /** Logs in by user name, email or phone number with the password. */
    public static void loginByAccount(String account, String password, LogInListener<BmobUser> listener) {
        synchronized (Bmob.LOCK) {
            JSONObject record = find(account);
            if (record == null || !passwordMatches(record, password)) {
                answerLogin(listener, null, new BmobException(BmobException.WRONG_LOGIN, "wrong account or password"));
            } else {
                answerLogin(listener, record, null);
            }
        }
    }

    /** Logs in the user bound to phone with the code last sent there; the phone counts as verified. */
    public static void loginBySMSCode(String phone, String code, LogInListener<BmobUser> listener) {
        synchronized (Bmob.LOCK) {
            JSONObject record = findBy("phone", phone);
            if (!BmobSMS.take(phone, code)) {
                answerLogin(listener, null, BmobSMS.wrongCode());
            } else if (record == null) {
                answerLogin(listener, null, unknown());
            } else {
                put(record, "phoneVerified", true);
                answerLogin(listener, record, null);
            }
        }
    }

    /** Logs in the user bound to phone, or registers one named after it, with one SMS code. */
    public static void signOrLoginByMobilePhone(String phone, String code, LogInListener<BmobUser> listener) {
        synchronized (Bmob.LOCK) {
            if (!BmobSMS.take(phone, code)) {
                answerLogin(listener, null, BmobSMS.wrongCode());
                return;
            }
            JSONObject record = findBy("phone", phone);
            if (record == null) {
                BmobUser user = new BmobUser();
                user.username = phone;
                user.mobilePhoneNumber = phone;
                user.mobilePhoneNumberVerified = true;
                user.emailVerified = false;
                BmobException e = user.clash(null);
                if (e != null) {
                    answerLogin(listener, null, e);
                    return;
                }
                user.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                record = new JSONObject();
                user.write(record);
            } else {
                put(record, "phoneVerified", true);
            }
            answerLogin(listener, record, null);
        }
    }

    /** Sets a new password for the user of the phone that the SMS code was sent to. */
    public static void resetPasswordBySMSCode(String code, String newPassword, UpdateListener listener) {
        final BmobException e;
        synchronized (Bmob.LOCK) {
            String phone = BmobSMS.takeAny(code);
            JSONObject record = phone == null ? null : findBy("phone", phone);
            e = phone == null ? BmobSMS.wrongCode() : record == null ? unknown() : null;
            if (e == null) {
                setPassword(record, newPassword);
            }
        }
        Bmob.answer(() -> listener.done(e));
    }

    /** Changes the logged-in user's password when oldPassword matches. */
    public static void updateCurrentUserPassword(String oldPassword, String newPassword, UpdateListener listener) {
        final BmobException e;
        synchronized (Bmob.LOCK) {
            JSONObject record = Bmob.sessionId == null ? null : Bmob.users.get(Bmob.sessionId);
            if (record == null) {
                e = new BmobException(BmobException.OTHER, "no user logged in");
            } else if (!passwordMatches(record, oldPassword)) {
                e = new BmobException(BmobException.WRONG_LOGIN, "wrong password");
            } else {
                e = null;
                setPassword(record, newPassword);
            }
        }
        Bmob.answer(() -> listener.done(e));
    }

    /** "Sends" a verification mail to the user with that email; see confirmEmail. */
    public static void requestEmailVerify(String email, UpdateListener listener) {
        final BmobException e;
        synchronized (Bmob.LOCK) {
            e = findBy("email", email) == null ? unknown() : null;
            if (e == null) {
                verifyMails.add(email);
            }
        }
        Bmob.answer(() -> listener.done(e));
    }

    /** "Sends" a reset mail to the user with that email; no link can be followed here. */
    public static void resetPasswordByEmail(String email, UpdateListener listener) {
        final BmobException e;
        synchronized (Bmob.LOCK) {
            e = findBy("email", email) == null ? unknown() : null;
        }
        Bmob.answer(() -> listener.done(e));
    }

    /**
     * Stands for the user opening the verification link mailed to email: marks it verified.
     * Returns false when no such mail was requested or no user has that email any more.
     */
    public static boolean confirmEmail(String email) {
        synchronized (Bmob.LOCK) {
            JSONObject record = findBy("email", email);
            if (!verifyMails.remove(email) || record == null) {
                return false;
            }
            put(record, "emailVerified", true);
            Bmob.save();
            return true;
        }
    }

    /** Starts the session for record and answers the listener; call with LOCK held. */
    private static void answerLogin(LogInListener<BmobUser> listener, JSONObject record, BmobException e) {
        final BmobUser user;
        if (e == null) {
            Bmob.sessionId = record.optString("objectId");
            Bmob.save();
            user = fromRecord(record);
        } else {
            user = null;
        }
        Bmob.answer(() -> listener.done(user, e));
    }

    /** The error for a name, email or phone another account holds, or null. */
    private BmobException clash(String ownId) {
        for (JSONObject other : Bmob.users.values()) {
            if (other.optString("objectId").equals(ownId)) {
                continue;
            }
            if (!isEmpty(username) && username.equals(other.optString("username"))) {
                return new BmobException(BmobException.USERNAME_TAKEN, "user name taken");
            }
            if (!isEmpty(email) && email.equals(other.optString("email"))) {
                return new BmobException(BmobException.EMAIL_TAKEN, "email taken");
            }
            if (!isEmpty(mobilePhoneNumber) && mobilePhoneNumber.equals(other.optString("phone"))) {
                return new BmobException(BmobException.PHONE_TAKEN, "phone number taken");
            }
        }
        return null;
    }

    /** Copies the non-null fields into record, stores it and saves; call with LOCK held. */
    private void write(JSONObject record) {
        updatedAt = Bmob.now();
        put(record, "objectId", objectId);
        put(record, "username", username);
        put(record, "email", email);
        put(record, "emailVerified", emailVerified);
        put(record, "phone", mobilePhoneNumber);
        put(record, "phoneVerified", mobilePhoneNumberVerified);
        put(record, "updatedAt", updatedAt);
        if (password != null) {
            put(record, "password", Bmob.hash(objectId, password));
            password = null;
        }
        Bmob.users.put(objectId, record);
        Bmob.save();
    }

    private static BmobUser fromRecord(JSONObject record) {
        BmobUser user = new BmobUser();
        user.objectId = record.optString("objectId");
        user.username = record.optString("username", null);
        user.email = record.optString("email", null);
        user.emailVerified = record.optBoolean("emailVerified");
        user.mobilePhoneNumber = record.optString("phone", null);
        user.mobilePhoneNumberVerified = record.optBoolean("phoneVerified");
        user.updatedAt = record.optString("updatedAt", null);
        return user;
    }

    /** The user whose name, email or phone is account. */
    private static JSONObject find(String account) {
        JSONObject record = findBy("username", account);
        if (record == null) {
            record = findBy("email", account);
        }
        return record != null ? record : findBy("phone", account);
    }

    private static JSONObject findBy(String key, String value) {
        if (isEmpty(value)) {
            return null;
        }
        for (JSONObject record : Bmob.users.values()) {
            if (value.equals(record.optString(key, null))) {
                return record;
            }
        }
        return null;
    }

    private static boolean passwordMatches(JSONObject record, String password) {
        return password != null && record.has("password")
                && record.optString("password").equals(Bmob.hash(record.optString("objectId"), password));
    }

    private static void setPassword(JSONObject record, String password) {
        put(record, "password", Bmob.hash(record.optString("objectId"), password));
        put(record, "updatedAt", Bmob.now());
        Bmob.save();
    }

    private static void put(JSONObject record, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            record.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static BmobException unknown() {
        return new BmobException(BmobException.UNKNOWN_USER, "no such user");
    }
}
