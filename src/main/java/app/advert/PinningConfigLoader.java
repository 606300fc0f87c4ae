/*
 * Reads an encrypted configuration stream, decrypts it with AES in CBC mode with PKCS5 padding,
 * and parses the result as JSON. The JSON object is kept in config, which ConfigManager reads.
 * Each entry of its pinningConfig array becomes a DomainPinning. Failures are printed or swallowed
 * rather than thrown, so callers see a config left as before or filled only in part.
 */
package app.advert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PinningConfigLoader extends Feed {
    /**
     * Sized 33 so that copyOfRange(aesKey, 1, 33) yields a 32-byte AES-256 key.
     */
    private static final byte[] AES_KEY_PLACEHOLDER = new byte[33];

    /**
     * 17 bytes; the first is skipped, giving the 16-byte CBC IV.
     */
    public static byte[] aesIv = new byte[]{(byte) 51, (byte) 95, (byte) -119, (byte) 31, (byte) -67, (byte) 65, (byte) -123, (byte) 53, (byte) -89, (byte) 35, (byte) -93, (byte) 60, (byte) -33, (byte) -127, (byte) 22, (byte) -67, (byte) 43};
    // One leading byte that is skipped, then the 32-byte AES key.
    public static byte[] aesKey = AES_KEY_PLACEHOLDER;
    public JSONObject config;
    public ArrayList<DomainPinning> domainPinnings = new ArrayList();

    static {
        "0123456789ABCDEF".toCharArray();
    }

    @Override
    public final void parseData(InputStream inputStream) {
        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                // Reads in 1 KB chunks until end of stream, so the whole ciphertext is in memory
                // before decryption.
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            inputStream.close();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            byte[] encrypted = byteArrayOutputStream.toByteArray();
            byte[] decrypted;
            try {
                Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOfRange(aesKey, 1, 33), "AES");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(Arrays.copyOfRange(aesIv, 1, 17));
                // Mode 2 is Cipher.DECRYPT_MODE.
                instance.init(2, secretKeySpec, ivParameterSpec);
                decrypted = instance.doFinal(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
                // After a decryption failure, the ByteArrayInputStream built from null throws. The
                // outer catch then prints it, and config is left unchanged.
                decrypted = null;
            }
            InputStream byteArrayInputStream = new ByteArrayInputStream(decrypted);
            String textFromStream = getTextFromStream(byteArrayInputStream);
            try {
                byteArrayInputStream.close();
            } catch (IOException unused) {
            }
            if (textFromStream != null) {
                try {
                    // config is set before the array is read, so a missing or malformed
                    // pinningConfig still leaves the parsed object in place with no new pinnings.
                    this.config = new JSONObject(textFromStream);
                    JSONArray jSONArray = this.config.getJSONArray("pinningConfig");
                    if (jSONArray != null) {
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jsonObject = jSONArray.getJSONObject(i);
                            getHttpServerOffset();
                            // Entries are appended to any DomainPinning objects already in the
                            // list from earlier parses.
                            this.domainPinnings.add(new DomainPinning(jsonObject));
                        }
                    }
                } catch (JSONException unused) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Closes the input again so that it is also closed when an exception cut the read path
            // short.
            inputStream.close();
        } catch (IOException unused) {
        }
    }
}
