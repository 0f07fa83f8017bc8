package com.brineria.gwjniutils.gwcoreutils.apk;

/**
 * Interface for loading shared libraries.
 */
public interface ILibLoader {

    /**
     * Load a shared library identified by {@code libName}.
     * 
     * @param libName The shared library name.
     * @throws UnsatisfiedLinkError If the library failed to load.
     * @throws SecurityException If there is a security violation.
     */
    public void loadLibrary(String libName) throws UnsatisfiedLinkError,
            SecurityException;
}
