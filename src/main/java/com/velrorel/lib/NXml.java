/*
 * Wraps a native XML document that is opened once from a file path and root type and then read and
 * edited through string paths. The constructor stores the handle returned by the native open call.
 * Every public method forwards that handle, together with its own arguments, to a matching private
 * static native method and returns that method's result unchanged. Typed values are read and
 * written by path plus type, and children are listed under a parent path.
 */
package com.velrorel.lib;

public final class NXml {
    /**
     * Native handle from open; final, so all calls on one instance act on the same native
     * document.
     */
    private final long xmlFile;

    public NXml(String path, String type) {
        // Whatever open returns is stored as is, with no check in Java before later calls use it.
        xmlFile = open(path, type);
    }

    public boolean save() {
        return save(xmlFile);
    }

    public boolean flush(String rootType) {
        return flush(xmlFile, rootType);
    }

    public String getUtf8(String path, String type) {
        return getUtf8(xmlFile, path, type);
    }
    public boolean setUtf8(String path, String type, String val) {
        return setUtf8(xmlFile, path, type, val);
    }

    public int getInt(String path, String type) {
        return getInt(xmlFile, path, type);
    }
    public boolean setInt(String path, String type, int val) {
        return setInt(xmlFile, path, type, val);
    }

    /**
     * Returns the native array of child names found under the given parent path.
     */
    public String[] getChildren(String parentPath) {
        return getChildren(xmlFile, parentPath);
    }

    public boolean exist(String path, String type) {
        return exist(xmlFile, path, type);
    }

    public boolean remove(String path, String type) {
        return remove(xmlFile, path, type);
    }

    /**
     * The natives are static and take the handle as their first argument, so the Java object keeps
     * no other state.
     */
    private static native long open(String fileName, String rootType);
    private static native boolean save(long xmlFile);
    private static native boolean flush(long xmlFile, String rootType);

    private static native String getUtf8(long xmlFile, String path, String type);
    private static native boolean setUtf8(long xmlFile, String path, String type, String val);

    private static native int getInt(long xmlFile, String path, String type);
    private static native boolean setInt(long xmlFile, String path, String type, int val);

    private static native String[] getChildren(long xmlFile, String parentPath);

    private static native boolean exist(long xmlFile, String path, String type);

    private static native boolean remove(long xmlFile, String path, String type);
}
