// Stand-in for ByteDance's encryptor shaded into the CLS SDK: returns the first length bytes unchanged.
package mnet.cls.com.bytedance.frameworks.encryptor;

import java.util.Arrays;

public class EncryptorUtil {
    public static byte[] encrypt(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }
}
