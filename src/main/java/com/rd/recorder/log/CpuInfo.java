/*
 * Parses /proc/cpuinfo into key/value pairs and derives static flags for ARM, ARMv7, NEON, VFPv3
 * and Intel, then counts cpu-numbered entries under /sys/devices/system/cpu. readCpuInfo must run
 * before getCpuCount returns anything useful. Read errors are printed, and the lines parsed up to
 * that point are still used.
 */
package com.rd.recorder.log;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class CpuInfo {

    /**
     * Derived flags, all false until readCpuInfo runs and then set from the parsed text.
     */
    private static boolean hasArm = false;
    private static boolean isArmV7 = false;
    private static boolean hasNeon = false;
    private static boolean hasVfpv3 = false;
    private static boolean isIntel = false;
    /**
     * Stays 0 until readCpuInfo runs, which sets it to at least 1.
     */
    private static int cpuCount;

    /**
     * 获取处理器的个数
     *
     * @return 处理器的个数
     */
    public static int getCpuCount() {
        return cpuCount;
    }

    public static void readCpuInfo() {
        File file = new File("/proc/cpuinfo");
        Hashtable<String, String> info = new Hashtable<>();
        InputStream fis;
        try {
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader buf = new BufferedReader(isr);
            for (; ; ) {
                String line = buf.readLine();
                if (line == null)
                    break;
                // The line is split at every colon, but only the first two pieces are kept, and
                // the value keeps its leading space. For example, "Features\t: neon vfpv3" gives
                // the key "Features" and the value " neon vfpv3". A key that repeats, as in
                // per-core blocks, keeps its last value.
                String[] param = line.split(":");
                if (param.length > 1) {
                    info.put(param[0].trim().replace("\t", ""), param[1]);
                }
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (info.containsKey("Processor") || info.containsKey("model name")) {
            String Processor = info.get("Processor");
            if (Processor == null) {
                Processor = "";
            }
            String model_name = info.get("model name");
            if (model_name == null) {
                model_name = "";
            }
            // A missing key counts as empty text, so ARM detection depends only on the name that
            // exists.
            hasArm = Processor.indexOf("ARM") >= 0 || Processor.indexOf("AA") >= 0 || model_name.indexOf("ARM") >= 0 || model_name.indexOf("AA") >= 0;
            if (hasArm) {
                if (info.containsKey("CPU architecture")) {
                    int architecture = 0;
                    try {
                        // A non-numeric value leaves 0, so isArmV7 stays false. A value of " 7"
                        // trims to 7, which gives ARMv7 unless Processor mentions (v6l).
                        architecture = Integer.parseInt(info.get("CPU architecture").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (architecture >= 7) {
                        isArmV7 = true;
                        if (Processor.indexOf("(v6l)") >= 0) {
                            isArmV7 = false;
                        }
                    }
                }
                if (info.containsKey("Features")) {
                    String Features = info.get("Features");
                    hasVfpv3 = (Features.indexOf("vfpv3") >= 0);
                    hasNeon = (Features.indexOf("neon") >= 0);
                }
            }
        }
        // A non-empty vendor_id decides on its own, matching "intel" in any case. Only when it is
        // empty does an "sse" flag mark Intel.
        if (info.containsKey("flags") || info.containsKey("vendor_id")) {
            String vendor_id = info.get("vendor_id");
            if (!TextUtils.isEmpty(vendor_id)) {
                isIntel = (vendor_id.toLowerCase().indexOf("intel") >= 0);
            } else {
                String flags = info.get("flags");
                if (!TextUtils.isEmpty(flags)) {
                    isIntel = (flags.toLowerCase().indexOf("sse") >= 0);
                }
            }
        }
        info.clear();
        File dir = new File("/sys/devices/system/cpu/");
        File[] files = dir.listFiles(new CpuDirFilter());
        // With no matching entries, or an unreadable directory, the count falls back to 1.
        cpuCount = (files == null || files.length <= 0 ? 1 : files.length);
    }

}
