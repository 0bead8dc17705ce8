/*
 * Builds a device lock code from an IMEI. It reads a base64 X.509 RSA public key from a stream,
 * takes the SHA-1 hex digest of the IMEI, encrypts that hex text with RSA/PKCS#1 and returns the
 * ciphertext as lowercase hex. The hashing and hex helpers are also used on their own, and an MD5
 * hex helper is exposed as well.
 */
package br.com.quadevo.mdm.libs.android.core.security;

import android.util.Base64;

import br.com.quadevo.mdm.libs.android.core.Util;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Classe responsavel pelo gerenciamento da trava/destrava de um mobile
 * <p>
 * More details ({@link <a href="https://en.wikipedia.org/wiki/RSA_(algorithm)#Public_key">...</a>})
 */
public final class Locker {

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private Locker() {
    }

    /**
     * Hashes the data with SHA-1, ciphers it with the public key and returns it as hex
     */
    public static String lockMobile(InputStream inputStreamKey, String imei) throws Exception {
        PublicKey publicKey = readPublicKeyFromFile(inputStreamKey);
        // The 40-character hex text of the digest is what gets encrypted, not the raw 20 digest
        // bytes.
        String sha1 = sha1(imei);
        byte[] cipher = cipher(sha1, publicKey);
        return byteArrayToHex(cipher);
    }

    /**
     * Read the public key from a file provided as InputStream
     */
    private static PublicKey readPublicKeyFromFile(InputStream inputStreamKey) throws Exception {
        try {
            String keyString = Util.convertInputStreamToString(inputStreamKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // The stream must hold only base64 of a DER SubjectPublicKeyInfo; KeyFactory rejects
            // any other decoded bytes.
            return kf.generatePublic(new X509EncodedKeySpec(Base64.decode(keyString, Base64.DEFAULT)));
        } catch (Exception e) {
            // The wrapper keeps the original message and cause.
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * MD5 hash as hex string
     */
    public static String md5(String s) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0-255, so -1 gives "ff" instead of
                // "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Bytes below 16 give one hex digit and need a leading zero, so 0x0A gives "a" and
                // then "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // if fails, just put a random UUID
            e.printStackTrace();
            // Without MD5 the result is a random UUID, so the output changes on every call.
            digest = UUID.randomUUID().toString();
        }
        return digest;
    }

    /**
     * Encode the string with SHA-1.
     */
    public static String sha1(String str) {
        // The result stays null when the algorithm is unavailable.
        String hash = null;
        byte[] bytesSha1 = getHash(str, "SHA-1");
        if (bytesSha1 != null) {
            hash = stringHexa(bytesSha1);
        }
        return hash;
    }

    private static byte[] getHash(String str, String algorithm) {
        byte[] bytesHash = null;
        try {
            MessageDigest algoritmo = MessageDigest.getInstance(algorithm);
            algoritmo.update(str.getBytes());
            bytesHash = algoritmo.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        return bytesHash;
    }

    private static String stringHexa(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // This isolates the high nibble and shifts it back into place, so ORing it with the
            // low nibble gives the unsigned byte. For example, -1 gives 240|15 = 255, which is
            // "ff".
            int parteAlta = ((bytes[i] >> 4) & 0xf) << 4;
            int parteBaixa = bytes[i] & 0xf;
            // A zero high nibble means the value is below 16 and prints as one digit, so 0x05 is
            // written as "0" then "5".
            if (parteAlta == 0)
                s.append('0');
            s.append(Integer.toHexString(parteAlta | parteBaixa));
        }
        return s.toString();
    }

    /**
     * Cipher the message with the public key
     */
    private static byte[] cipher(final String toCipher, final PublicKey publicKey) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding is random, so the same input gives different ciphertext on each call. The
        // output length equals the key modulus, for example 256 bytes for a 2048-bit key.
        byte[] cb = rsa.doFinal(toCipher.getBytes());
        return cb;
    }

    /**
     * Converts the bytes to a lowercase hex string
     */
    private static final String byteArrayToHex(byte[] cipher) {
        StringBuffer buf = new StringBuffer(cipher.length * 2);
        for (int cx = 0; cx < cipher.length; cx++) {
            // The masked byte divided by 16 gives the high nibble, so 0xAB gives hn=10 and ln=11,
            // which is "ab".
            int hn = (cipher[cx] & 0xFF) / 16;
            int ln = cipher[cx] & 0xF;
            buf.append("0123456789abcdef".charAt(hn));
            buf.append("0123456789abcdef".charAt(ln));
        }
        return buf.toString();
    }
}
