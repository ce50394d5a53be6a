package ro.dalvetec.basic.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords the application stores. The key is made on first use and kept in the
 * file named by the setting <code>encryption.key.file</code> (by default
 * <code>.dalvetec-encryption.key</code> in the user's home folder).
 */
public class EncryptionServices {

  /**
   * Encrypts and decrypts texts.
   */
  public interface Encryptor {
    /**
     * @return The encrypted text, Base64.
     */
    String encrypt(String text);

    /**
     * @return The decrypted text, or <code>null</code> if it cannot be decrypted.
     */
    String decrypt(String encrypted);
  }

  private static final SecureRandom RANDOM = new SecureRandom();

  private EncryptionServices() {
  }

  /**
   * @return An AES-GCM encryptor.
   */
  public static Encryptor getStrongEncryptor() {
    return new Encryptor() {
      @Override
      public String encrypt(String text) {
        try {
          // A fresh random 12-byte IV for each call, because GCM must not reuse an IV under the
          // same key.
          byte[] iv = new byte[12];
          RANDOM.nextBytes(iv);
          Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
          // 128 is the authentication tag length in bits.
          cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
          byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
          // Layout is the 12-byte IV, then the ciphertext with its 16-byte tag. E.g. a 5-byte text
          // gives 12 + 5 + 16 = 33 bytes, 44 Base64 chars.
          return Base64.getEncoder().encodeToString(
              ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException | IOException e) {
          // Encryption failures are thrown, unlike decrypt, which answers null.
          throw new IllegalStateException("Cannot encrypt", e);
        }
      }

      @Override
      public String decrypt(String encrypted) {
        try {
          byte[] data = Base64.getDecoder().decode(encrypted);
          Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
          // The first 12 bytes are the IV, as encrypt writes them.
          cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, 0, 12));
          return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException | ProviderException e) {
          return null;
        }
      }
    };
  }

  /**
   * Synchronized, so two first uses in one JVM do not both create the key file. The file is read
   * on every call. If it is replaced, texts encrypted before it no longer decrypt.
   */
  private static synchronized SecretKey getKey() throws IOException, GeneralSecurityException {
    // The system property encryption.key.file overrides the default path under user.home.
    File keyFile = new File(System.getProperty("encryption.key.file",
        new File(System.getProperty("user.home"), ".dalvetec-encryption.key").getPath()));
    if (!keyFile.exists()) {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      // A 256-bit key, stored as its 32 raw bytes.
      generator.init(256);
      Files.write(keyFile.toPath(), generator.generateKey().getEncoded());
    }
    return new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
  }
}
