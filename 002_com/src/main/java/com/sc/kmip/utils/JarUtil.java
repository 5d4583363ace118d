package com.sc.kmip.utils;

import java.io.File;

/** Finds the directory that holds a class's jar (or its classes directory). */
public class JarUtil {

    private final Class<?> clazz;

    public JarUtil(Class<?> clazz) {
        this.clazz = clazz;
    }

    /** The jar's directory, the classes directory itself, or "." when it can't be told. */
    public String getJarPath() {
        try {
            File location = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
            return location.isDirectory() ? location.getPath() : location.getParent();
        } catch (Exception e) {
            return ".";
        }
    }
}
