/*
 * Checks that CipherStreams round-trips data: a 3000-byte patterned buffer is encrypted under one
 * key string, must not appear unchanged at the start of the output, and decrypts back only under
 * that same key.
 */
package app.ui2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CipherStreamsTest {

  private static byte[] encrypt(String key, byte[] plain) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new CipherStreams(key).encryptStream(new ByteArrayInputStream(plain), out);
    return out.toByteArray();
  }

  private static byte[] decrypt(String key, byte[] data) throws IOException {
    InputStream in = new CipherStreams(key).decrypt(new ByteArrayInputStream(data));
    try {
      return in.readAllBytes();
    } catch (IOException e) {
      // A read failure gives an empty array, so a wrong key fails the inequality check instead of
      // throwing.
      return new byte[0];
    }
  }

  @Test
  void whatIsEncryptedDecryptsWithTheSameKeyOnly() throws IOException {
    byte[] plain = new byte[3000];
    // Each byte is i * 31 + 7 cut to its low eight bits, so i = 1 gives 38 and the data is not
    // constant.
    for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 31 + 7);
    byte[] sealed = encrypt("product-a", plain);
    assertFalse(Arrays.equals(plain, Arrays.copyOf(sealed, plain.length)));
    assertArrayEquals(plain, decrypt("product-a", sealed));
    assertFalse(Arrays.equals(plain, decrypt("product-b", sealed)));
  }
}
