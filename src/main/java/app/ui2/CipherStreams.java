/*
 * Derives one password-based key from the pass phrase and keeps an encrypting and a decrypting
 * Cipher set up with it, both made once in the constructor and reused by every call. encryptStream
 * pumps an input stream through the encryptor into an output stream using a shared 1024-byte
 * buffer; decrypt wraps a stream so that reading it undoes that encryption.
 */
package app.ui2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Encrypts and decrypts the streams of protected project, borehole and grid files with a key
 * derived from a pass phrase (the product id).
 */
public class CipherStreams
{
   private Cipher encryptor;
   Cipher decryptor;
   // placeholder salt
   byte[] salt = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
   int iterations = 19;
   byte[] buffer=new byte[1024];

   public CipherStreams(String pass)
   {
      try
      {
         PBEKeySpec pbeKeySpec = new PBEKeySpec(pass.toCharArray(),salt,iterations);
         SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(pbeKeySpec);
         encryptor = Cipher.getInstance(key.getAlgorithm());
         decryptor = Cipher.getInstance(key.getAlgorithm());
         // The parameter spec must repeat the salt and count of the key spec; a stream only
         // decrypts under a CipherStreams built from the same pass phrase.
         PBEParameterSpec paramSpec = new PBEParameterSpec(salt,iterations);
         encryptor.init(Cipher.ENCRYPT_MODE,key,paramSpec);
         decryptor.init(Cipher.DECRYPT_MODE,key,paramSpec);
      } catch(InvalidAlgorithmParameterException e)
      {
         // Setup failures are only printed, and the constructor still returns normally.
         System.out.println(e);
      } catch(InvalidKeySpecException e)
      {
         System.out.println(e);
      } catch(NoSuchPaddingException e)
      {
         System.out.println(e);
      } catch(NoSuchAlgorithmException e)
      {
         System.out.println(e);
      } catch(InvalidKeyException e)
      {
         System.out.println(e);
      }
   }

   public void encryptStream(InputStream in,OutputStream out)
   {
      try
      {
      out = new CipherOutputStream(out,encryptor);
      int numRead=0;
      // read returns -1 at the end of input; a zero-length read just loops again.
      while((numRead=in.read(buffer))>=0)
      {
         out.write(buffer,0,numRead);
      }
      // Closing writes the cipher's final padded block and also closes the given stream.
      out.close();
      } catch (IOException e)
      {
         throw new RuntimeException(e);
      }
   }

   /**
    * Returns a stream that reads in decrypted what encryptStream wrote to out.
    */
   public InputStream decrypt(InputStream in)
   {
      return new CipherInputStream(in,decryptor);
   }
}
