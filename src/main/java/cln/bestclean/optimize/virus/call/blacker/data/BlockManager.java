/*
 * Turns a ringing number into a block decision. attach stores both databases and both contact
 * lists, replaces any earlier listener and subscribes to call-state changes. Each RINGING state
 * runs onRinging, which looks up the number, checks the setting and the contacts, then ends, logs
 * and announces the call. detach unsubscribes and may be called repeatedly.
 */
package cln.bestclean.optimize.virus.call.blacker.data;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cln.bestclean.optimize.virus.call.blacker.util.PhoneNumberFormatter;
import cln.bestclean.optimize.virus.startup.DateFormatter;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Blocks incoming calls while attached: a listed number, or, when the setting is on, a number
 * that is not in the contacts. A blocked call is ended, logged in CallLogDb and announced with
 * the broadcast "update.record.action".
 */
public class BlockManager {
    /** Settings that CallSettingActivity writes. */
    public static final String PREFS_NAME = "call_blacker";
    public static final String KEY_BLOCK_NON_CONTACTS = "block_non_contacts";

    private final Context context;
    private BlockListDb blockListDb;
    private CallLogDb callLogDb;
    private List<String> contactNumbers;
    private List<String> contactNormalizedNumbers;
    private PhoneStateListener listener;

    public BlockManager(Context context) {
        this.context = context;
    }

    public void attach(BlockListDb blockListDb, CallLogDb callLogDb, List<String> contactNumbers,
                       List<String> contactNormalizedNumbers) {
        this.blockListDb = blockListDb;
        this.callLogDb = callLogDb;
        this.contactNumbers = contactNumbers;
        this.contactNormalizedNumbers = contactNormalizedNumbers;
        // Drops the listener from any earlier attach first. Otherwise two listeners would remain
        // and each call would be handled twice.
        detach();
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    onRinging(incomingNumber);
                }
            }
        };
        telephony().listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void detach() {
        if (listener != null) {
            telephony().listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = null;
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void onRinging(String incomingNumber) {
        if (incomingNumber == null || incomingNumber.length() == 0) {
            return;
        }
        // Two forms are looked up: "+44 20-1234" gives "+44201234" and "0201234". A block-list row
        // matches if its number equals the first or its normalized_number equals the second.
        String number = incomingNumber.replaceAll("\\s+", "").replaceAll("-", "");
        String normalized = normalize(incomingNumber);
        String name = blockListDb.findName(number, normalized);
        if (name == null) {
            boolean blockNonContacts = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getBoolean(KEY_BLOCK_NON_CONTACTS, false);
            // With the setting off, an unlisted number always rings through. With it on, a match
            // in either contact list, compared in format()'s form, still lets the call ring.
            if (!blockNonContacts || isContact(contactNumbers, number)
                    || isContact(contactNormalizedNumbers, normalized)) {
                return;
            }
            // An unlisted non-contact has no stored name, so the log shows the number as its name.
            name = number;
        }
        // endCall swallows its own failures, so the log entry and the broadcast happen even if the
        // call was not ended.
        endCall();
        callLogDb.insertRecord(name, number, DateFormatter.formatDateTime(System.currentTimeMillis()));
        context.sendBroadcast(new Intent("update.record.action"));
    }

    /** Whether the list holds the number, both sides in PhoneNumberFormatter's form. */
    private static boolean isContact(List<String> numbers, String number) {
        // A contact stored as "(020) 1234" and an incoming "020-1234" both become "0201234" and
        // match.
        String formatted = PhoneNumberFormatter.format(number);
        for (String contact : numbers) {
            if (formatted.equals(PhoneNumberFormatter.format(contact))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screens' normalizeNumber rule: a leading "+" or "00" and the two characters after it
     * become "0", then spaces and dashes go. "+44 20-1234" and "0044 20-1234" give "0201234".
     */
    static String normalize(String number) {
        String normalized = number;
        if (number.startsWith("+") || number.startsWith("00")) {
            int prefix = number.startsWith("00") ? 4 : 3;
            // A number shorter than its prefix, such as "+1", keeps its prefix; "+12" becomes just
            // "0".
            normalized = number.length() >= prefix ? "0" + number.substring(prefix) : number;
        }
        return normalized.replaceAll("\\s+", "").replaceAll("-", "");
    }

    private void endCall() {
        try {
            // From Android P on, TelecomManager.endCall is public. Below P, the hidden
            // getITelephony is reached by reflection and its endCall is invoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } else {
                Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephony = getITelephony.invoke(telephony());
                telephony.getClass().getMethod("endCall").invoke(telephony);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
