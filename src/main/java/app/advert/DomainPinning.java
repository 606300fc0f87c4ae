/*
 * Turns one JSON entry of the pinning config into a pinning mode and a list of key pins.
 * Certificate-based modes are stored as "disabled". For "publicKey" entries each pin's hash is the
 * SHA-256 hex of the key, and for "publicKeyHash" entries the given string is used as the hash.
 * Parse errors are printed rather than thrown, so a bad entry yields a partly filled object.
 */
package app.advert;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DomainPinning {
    public final class KeyPin {
        public long expirationDate;
        public String data;
        public String hash;

        /**
         * The date, with pattern yyyyMMdd'T'HHmmss'Z' in UTC, the data and its hash are stored. A
         * malformed entry is printed and leaves the remaining fields unset.
         */
        public KeyPin(JSONObject jsonObject, boolean isPublicKey) {
            try {
                DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.UK);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                this.expirationDate = simpleDateFormat.parse(jsonObject.getString("expirationDate")).getTime();
                // In both branches hash ends up as a digest string: public keys are hashed here,
                // while hash entries already carry one.
                if (isPublicKey) {
                    this.data = jsonObject.getString("data");
                    this.hash = sha256Hex(this.data);
                } else {
                    this.data = jsonObject.getString("data");
                    this.hash = this.data;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the hex SHA-256 of the string.
        public static String sha256Hex(String str) {
            try {
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                // getBytes() encodes with the platform default charset, so for non-ASCII input the
                // digest depends on that charset.
                instance.update(str.getBytes());
                StringBuffer stringBuffer = new StringBuffer();
                for (byte b : instance.digest()) {
                    // Adding 256 forces three hex digits, and substring(1) drops the leading 1,
                    // which leaves two digits per byte with any leading zero kept. For byte 0x0A:
                    // 10 + 256 = 266 is "10a", which becomes "0a".
                    stringBuffer.append(Integer.toString((b & 255) + 256, 16).substring(1));
                }
                return stringBuffer.toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public String pinningMode;
    public ArrayList<KeyPin> keyPins = new ArrayList();

    public DomainPinning(JSONObject jsonObject) {
        try {
            // A missing "domain" key throws before pinningMode is set, which leaves pinningMode
            // null and keyPins empty. The domain value itself is not stored.
            jsonObject.getString("domain");
            this.pinningMode = jsonObject.getString("pinningMode");
            int i;
            // Any mode other than the four named ones is kept as read and gets no pins.
            if (this.pinningMode.equals("certificate") || this.pinningMode.equals("certificateHash")) {
                this.pinningMode = "disabled";
            } else if (this.pinningMode.equals("publicKey")) {
                JSONArray jSONArray = jsonObject.getJSONArray("publicKeys");
                if (jSONArray != null) {
                    i = 0;
                    while (i < jSONArray.length()) {
                        this.keyPins.add(new KeyPin(jSONArray.getJSONObject(i), true));
                        i++;
                    }
                }
            } else if (this.pinningMode.equals("publicKeyHash")) {
                JSONArray hashArray = jsonObject.getJSONArray("publicKeyHashes");
                if (hashArray != null) {
                    for (i = 0; i < hashArray.length(); i++) {
                        this.keyPins.add(new KeyPin(hashArray.getJSONObject(i), false));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
