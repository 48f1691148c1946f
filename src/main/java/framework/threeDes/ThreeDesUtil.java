package framework.threeDes;

/**
 * 3DES
 * 
 * 
 */
public class ThreeDesUtil {
    /**
     * 加载so库
     */
    static {
        System.loadLibrary("BrasadexPay1.0");
    }
   
    /**
     * 加密
     * 
     * @param data
     * @return
     */
    public native static byte[] encrypt(byte[] data);

    /**
     * 解密
     * 
     * @param data
     * @return
     */
    public native static byte[] decrypt(byte[] data);
   
}
