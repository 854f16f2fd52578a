/*
 * Checks an encrypted activation key and turns it into a number of remaining licence days. The key
 * is Base64 text decrypted with DESede and split on commas into checksum, expiry timestamp, user
 * name and optional limit and snap fields. The checksum must equal the code derived from the
 * licence seed, and the user name must match the stored one. An unlimited key yields a fixed
 * count, a dated key yields whole days until expiry, and any failure yields -1.
 */
package app.ui;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.MainApp;
import java.util.Base64;

class LicenceChecker {
    final MainFrame frame;
    /**
     * Doubled, this is the day count reported for an unlimited key.
     */
    private long graceLimit = 6000;

    LicenceChecker(MainFrame frame) {
        this.frame = frame;
    }
    /**
     * A non-numeric expiry becomes -1, which puts the day difference below 1, so the key is
     * rejected.
     */
    private Long parseTimestamp(String in) {
        try {
            return Long.parseLong(in);
        } catch (NumberFormatException e) {
        }
        return -1L;
    }
    /**
     * Derives a six-character code from the licence seed bytes. It sums the bytes and doubles that
     * sum until it reaches at least 1000. It then adds each byte times half that sum until the
     * total passes 30000000 or the bytes run out. Finally it turns '0' digits into '1' and pads or
     * trims the result to six characters.
     */
    private String computeChecksum() {
        byte[] data = null;
        long sum = 0;
        long byteSum = 0;
        String code = "";
        data = MainApp.licenseSeed.getBytes();
        for (int i = 0; i < data.length; i++) {
            byteSum += (long) data[i];
        }
        // double the byte sum until it reaches at least 1000
        while (byteSum < 1000) {
            byteSum += byteSum;
        }
        int a = 0;
        long div = byteSum / 2;
        while ((sum < 30000000) && (a < data.length)) {
            sum += data[a] * div;
            a++;
        }
        data = ("" + sum).getBytes();
        for (int i = data.length - 1; i >= 0; i--) {
            // 48 is the character '0'; incrementing it gives '1', so the code never contains a
            // zero digit.
            if (data[i] == 48) data[i]++;
        }
        code = new String(data);
        // Short codes are padded with '5'; for example, a sum of 1234 becomes "123455".
        while (code.length() < 6) {
            code = code + "5";
        }
        int len = code.length();
        // Long codes keep their last six characters; for example, 30000450 becomes "31111451"
        // after the zero replacement and then "111451".
        if (len > 6) {
            code = code.substring(len - 6, len);
        }
        return code;
    }
    public long getRemainingDays() {
        // Milliseconds per day, used to turn the gap between expiry and now into whole days.
        long days = 24 * 3600 * 1000;
        // The reader edition skips every key check and always reports one day left.
        if (MainApp.isReaderEdition) {
            return 1;
        }
        String key = MainApp.readActivationKey();
        if (key == null) {
            return -1;
        }
        String prefix = "u";
        String checksum = "";
        String expiry = "";
        String snap2 = "";
        String compactLim = "";
        String userName = "";
        try {
            // Keys shorter than 8 characters are rejected before any decryption is attempted.
            if (key.length() < 8) {
                return -1;
            }
            // A failed decryption returns null, which splitFields turns into "-1,-1,null". Its
            // checksum "-1" can never equal the six-character code, so such a key is rejected
            // below. Any exception during splitting, such as a missing field, also returns -1.
            String msg = decryptPayload(key);
            String[] keyFields = splitFields(msg);
            checksum = keyFields[0];
            expiry = keyFields[1];
            userName = keyFields[2];
            compactLim = "";
            if (keyFields.length > 3) {
                compactLim = keyFields[3];
            }
            if (keyFields.length > 4) {
                snap2 = keyFields[4];
            }
        } catch (Exception err) {
            return -1;
        }
        if (checksum.compareTo(computeChecksum()) != 0) {
            return -1;
        }
        // Builds "ul"; a fourth field equal to it, ignoring case, marks an unlimited key.
        String unlimited = prefix + "l";
        if (userName.compareTo(MainApp.readUserName()) != 0) {
            return -1;
        }
        if (compactLim.compareToIgnoreCase(unlimited) == 0) {
            if (snap2.compareTo("true") == 0) {
                MainApp.isSnapEnabled = true;
            }
            // Unlimited keys skip the expiry check and return 12000.
            return (2 * graceLimit);
        }
        long systemTime = System.currentTimeMillis();
        long keyTime = parseTimestamp(expiry).longValue();
        // Integer division truncates: 1.9 days left gives 1, and anything under one day gives 0,
        // which is rejected.
        long result = (keyTime - systemTime) / days;
        if (result < 1) {
            return -1;
        }
        // The snap flag is set only for a key that passed every check, on both the unlimited path
        // and the dated path.
        if (snap2.compareTo("true") == 0) {
            MainApp.isSnapEnabled = true;
        }
        return result;
    }
    private String[] splitFields(String verify) {
        if (verify == null) {
            verify = "-1,-1,null";
        }
        String[] tokens = verify.split(",");
        return tokens;
    }
    private String decryptPayload(String keyVal) {
        String digits = "";
        try {
            byte[] keyOrig = MainApp.desKey;
            keyOrig[0] = 15;
            keyOrig[1] = 16;
            keyOrig[2] = 17;
            SecretKeySpec sr = new SecretKeySpec(keyOrig, "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, sr);
            // The MIME decoder ignores line breaks and other characters outside the Base64
            // alphabet, so a key pasted with line wrapping still decodes.
            byte[] raw = Base64.getMimeDecoder().decode(keyVal);
            byte[] plain = cipher.doFinal(raw);
            digits = new String(plain, "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return digits;
    }
}
