/*
 * Checks Locker.lockMobile against a freshly generated 1024-bit RSA key pair. The public key is
 * passed in as Base64 text, and the result is decrypted with the private key using PKCS#1 padding.
 * The plaintext must equal Locker.sha1 of the input. The output must be 256 lowercase hex digits,
 * which is one 128-byte block.
 */
package br.com.quadevo.mdm.libs.android.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

/** Encrypted attributes are the RSA cipher of the value's SHA-1 hex, as lowercase hex. */
public class LockerTest {

    @Test
    public void lockMobileCiphersTheSha1HexWithThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The MIME encoder breaks the Base64 into lines of 76 characters, so lockMobile receives
        // multi-line key text with no header or footer lines.
        String pem = Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded());

        String locked = Locker.lockMobile(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)), "12345678909");

        assertEquals(256, locked.length());
        assertTrue(locked.matches("[0-9a-f]+"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] plain = cipher.doFinal(hexToBytes(locked));
        assertEquals(Locker.sha1("12345678909"), new String(plain, StandardCharsets.US_ASCII));
    }

    /**
     * Reads two hex digits per byte, so an odd-length string loses its last digit. Values from 128
     * to 255 wrap into negative bytes through the cast, and the cipher reads them back as the same
     * bits.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
