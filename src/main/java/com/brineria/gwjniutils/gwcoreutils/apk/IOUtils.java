/*
 * Declares native encrypt and decrypt byte-array transforms implemented in native code.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

public class IOUtils {

    public static native byte[] encrypt(byte[] data);

    public static native byte[] decrypt(byte[] data);
}
