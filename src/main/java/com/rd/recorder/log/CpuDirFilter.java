/*
 * Accepts names made of "cpu" followed by a digit, such as "cpu0" or "cpu12", so CpuInfo can count
 * processors.
 */
package com.rd.recorder.log;

import java.io.File;
import java.io.FilenameFilter;

final class CpuDirFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return (!name.equals(".") && !name.equals("..") && dir.isDirectory() && name.startsWith("cpu") && (name.charAt(3) >= '0' && name.charAt(3) <= '9'));
    }
}
