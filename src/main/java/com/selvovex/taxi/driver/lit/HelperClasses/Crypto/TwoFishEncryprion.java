/*
 * Encrypts and decrypts strings with Twofish in 16-byte blocks, each block handled on its own with
 * a key built once in the constructor. encrypt turns the text into UTF-8, pads it with spaces to
 * whole blocks, encrypts block by block and returns Base64 with line breaks removed. decrypt pads
 * the Base64 text with spaces to a multiple of 16 characters, decodes it, decrypts block by block,
 * reads UTF-8 and drops trailing spaces. Because of that last step, a clear value that itself ends
 * in spaces comes back without them.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Crypto;

import android.util.Base64;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

import gnu.crypto.cipher.Twofish;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.security.InvalidKeyException;
import java.util.Arrays;

public class TwoFishEncryprion {

    private final byte[] encryptKey;
    private Twofish twofish;
    private Object keyObject;

    public TwoFishEncryprion(byte[] encrytKey){
        this.encryptKey=encrytKey;
        twofish=new Twofish();
        keyObject = createKeyObject();
    }

    public String encrypt(String clearValue){
        String result;
        try{
            // Padded with spaces to whole 16-byte blocks of the UTF-8 bytes, not of the characters
            byte[] clearText = clearValue.getBytes ("UTF8");
            // Rounds up to a multiple of 16: 5 bytes give (5 + 15) / 16 * 16 = 16, so 11 spaces
            // follow; 16 bytes stay 16, and 17 give 32.
            byte[] plainText = Arrays.copyOf(clearText, (clearText.length + 15) / 16 * 16);
            Arrays.fill(plainText, clearText.length, plainText.length, (byte) ' ');
            byte[] encryptedText = new byte[plainText.length];
            int i=0;
            while( i < Array.getLength(plainText))
            {
                twofish.encrypt (plainText,i,encryptedText, i, keyObject,16);
                i+=16;
            }
            // The DEFAULT flag breaks long output into lines and ends it with a newline, which the
            // next lines strip so the result is one line.
            result=android.util.Base64.encodeToString(encryptedText, android.util.Base64.DEFAULT);
            result=result.replace(" ","");
            result=result.replace("\n","");

        }
        catch(UnsupportedEncodingException e){
            result=null;
            e.printStackTrace();
        }

        return result;
    }
    public String decrypt(String encryptValue){
        String result;
        DebugLogger.info("The value to decrypt " + encryptValue);
        String normalEncryptValue=normalizeText(encryptValue);
        byte[] encryptedText=Base64.decode(normalEncryptValue.getBytes (),Base64.DEFAULT);
        byte[] decryptedText =new byte[encryptedText.length];


        // Fewer than 16 decoded bytes cannot hold a single block, so the result is null.
        if (encryptedText.length < 16) {
            result = null;
        }
        else {
            int i=0;

            while (i < Array.getLength(encryptedText))
            {
                twofish.decrypt(encryptedText,i,decryptedText,i,keyObject,16);
                i+=16;
            }


            try {
               String decryptString = new String(decryptedText, "UTF8");
                DebugLogger.info("The decrypted string " + decryptString);
                // Only the padding that encrypt adds at the end is cut off
               result=decryptString.replaceAll(" +$", "");
            }
            catch (UnsupportedEncodingException e) {
                result=null;
                e.printStackTrace();
            }
        }
        return result;
    }
    private String normalizeText(String value){
        // For example, a 24-character Base64 string gets 8 spaces to reach 32.
        if(value.length()%16!=0){
            while(value.length()%16!=0) {
                value = value + " ";
            }
        }

        return value;
    }
    private Object createKeyObject(){
        Object key=null;
        try {
            // Built with a 16-byte block size; if the key bytes are rejected, the error is logged
            // and the key object stays null.
            key = twofish.makeKey(encryptKey, 16);
        }
        catch (InvalidKeyException e){
            DebugLogger.error("Problem with twofish key",e);
        }
        return key;
    }
}
