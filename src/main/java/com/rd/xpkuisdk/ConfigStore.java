/*
 * Keeps six configuration objects in memory and mirrors each one to SharedPreferences, obtained
 * from ContextHolder, under its own string key. The constructor reads every key through
 * loadParcelable and falls back to a freshly built default. Each setter writes through
 * saveParcelable before replacing the in-memory copy. Values are stored by marshalling a Parcel
 * and Base64-encoding the bytes into a string preference, and loading reverses those steps. A null
 * argument to a setter deletes the stored key but keeps the current in-memory value, so the
 * default only appears once a new ConfigStore is constructed.
 */
package com.rd.xpkuisdk;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.manager.CameraConfiguration;
import com.rd.xpkuisdk.manager.CompressConfiguration;
import com.rd.xpkuisdk.manager.ExportConfiguration;
import com.rd.xpkuisdk.manager.FaceuConfig;
import com.rd.xpkuisdk.manager.TrimConfiguration;
import com.rd.xpkuisdk.manager.UIConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ConfigStore {
    private ExportConfiguration ExportConfiguration;
    private UIConfiguration UIConfiguration;
    private CameraConfiguration cameraConfiguration;
    private CompressConfiguration compressConfiguration;
    private FaceuConfig faceuConfig;
    private TrimConfiguration trimConfiguration;

    /**
     * Package-private, so instances are created only within this package. loadParcelable returns
     * the supplied default when preferences are absent, the key is missing, decoding throws, or no
     * object is read back.
     */
    ConfigStore() {
        ExportConfiguration = loadParcelable(
                ContextHolder.getPreferences(),
                "export_configuration_key",
                new ExportConfiguration.Builder().build());
        UIConfiguration = loadParcelable(
                ContextHolder.getPreferences(),
                "ui_configuration_key",
                new UIConfiguration.Builder().build());
        cameraConfiguration = loadParcelable(
                ContextHolder.getPreferences(),
                "camera_configuration_key",
                new CameraConfiguration.Builder().build());
        compressConfiguration = loadParcelable(
                ContextHolder.getPreferences(),
                "compress_configuration_key",
                new CompressConfiguration.Builder().build());
        faceuConfig = loadParcelable(
                ContextHolder.getPreferences(),
                "faceu_configuration_key",
                new FaceuConfig());
        trimConfiguration = loadParcelable(
                ContextHolder.getPreferences(),
                "trim_configuration_key",
                new TrimConfiguration.Builder().build());
    }

    /**
     * Writes the export, UI and camera settings in that order. Each write commits synchronously,
     * and a null argument removes that key without touching the field that holds the value.
     */
    public final void setExportAndUiConfiguration(
            ExportConfiguration ExportConfiguration,
            UIConfiguration UIConfiguration,
            CameraConfiguration cameraConfiguration) {
        // Saving runs before the null check, so passing null clears the stored copy instead of
        // being ignored.
        saveParcelable(
                ContextHolder.getPreferences(),
                "export_configuration_key",
                ExportConfiguration);
        if (ExportConfiguration != null) {
            this.ExportConfiguration = ExportConfiguration;
        }
        saveParcelable(
                ContextHolder.getPreferences(),
                "ui_configuration_key",
                UIConfiguration);
        if (UIConfiguration != null) {
            this.UIConfiguration = UIConfiguration;
        }
        // Camera handling is delegated so that its save-then-assign rule stays in one place.
        setCameraConfiguration(cameraConfiguration);
    }

    public final void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        saveParcelable(
                ContextHolder.getPreferences(),
                "camera_configuration_key",
                cameraConfiguration);
        if (cameraConfiguration != null) {
            this.cameraConfiguration = cameraConfiguration;
        }
    }

    public final void setFaceuConfig(FaceuConfig faceuConfig){
        saveParcelable(
                ContextHolder.getPreferences(),
                "faceu_configuration_key",
                faceuConfig);
        if (faceuConfig != null) {
            this.faceuConfig = faceuConfig;
        }
    }

    /**
     * Passes null for the camera configuration, so the stored camera key is removed while the
     * in-memory camera configuration stays as it was.
     */
    public final void setConfigurations(
            ExportConfiguration ExportConfiguration,
            UIConfiguration UIConfiguration) {
        setExportAndUiConfiguration(
                ExportConfiguration,
                UIConfiguration,
                null);
    }

    public final void setCompressConfiguration(CompressConfiguration compressConfiguration) {
        saveParcelable(
                ContextHolder.getPreferences(),
                "compress_configuration_key",
                compressConfiguration);
        if (compressConfiguration != null) {
            this.compressConfiguration = compressConfiguration;
        }
    }

    public final void setTrimConfiguration(TrimConfiguration trimConfiguration) {
        saveParcelable(
                ContextHolder.getPreferences(),
                "trim_configuration_key",
                trimConfiguration);
        if (trimConfiguration != null) {
            this.trimConfiguration = trimConfiguration;
        }
    }

    /**
     * The getters return the held instances themselves, not copies, and are visible only within
     * the package.
     */
    final CameraConfiguration getCameraConfiguration() {
        return cameraConfiguration;
    }

    final ExportConfiguration getExportConfiguration() {
        return ExportConfiguration;
    }

    final UIConfiguration getUIConfiguration() {
        return UIConfiguration;
    }

    final CompressConfiguration getCompressConfiguration() {
        return compressConfiguration;
    }

    final FaceuConfig getFaceuConfig() {
        return faceuConfig;
    }

    final TrimConfiguration getTrimConfiguration() {
        return trimConfiguration;
    }

    // Stores the marshalled Parcel as a Base64 string; a null object removes the key.
    public static <T extends Parcelable> boolean saveParcelable(SharedPreferences prefs,
                                                                String key,
                                                                T object) {
        // Returns true only when an object was encoded and committed. A null preferences object, a
        // removal and an IOException all leave it false.
        boolean result = false;
        if (null != prefs) {
            try {
                if (null == object) {
                    prefs.edit().remove(key).commit();
                } else {
                    Parcel parcel = Parcel.obtain();
                    // writeParcelable records the object's class name ahead of its fields, which
                    // lets loadParcelable rebuild it with readParcelable without knowing the
                    // concrete type.
                    parcel.writeParcelable(object, 0);

                    byte[] base = parcel.marshall();
                    // The byte copy is taken before recycling, so the pooled Parcel can be handed
                    // back at once.
                    parcel.recycle();

                    ByteArrayOutputStream bas = new ByteArrayOutputStream();
                    Base64OutputStream out = new Base64OutputStream(bas, 0);
                    out.write(base);
                    // Closing the Base64 stream flushes its final partial group and padding;
                    // reading bas before this would lose the tail of the encoding.
                    out.close();
                    bas.close();

                    SharedPreferences.Editor editor = prefs.edit();
                    // Base64 output is ASCII, so converting it with the platform charset keeps it
                    // intact.
                    editor.putString(key, new String(bas.toByteArray()));
                    // commit writes synchronously on the calling thread, and its boolean outcome
                    // is not checked.
                    editor.commit();
                    result = true;
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    public static <T extends Parcelable> T loadParcelable(SharedPreferences prefs,
                                                          String key,
                                                          T defaultValue) {
        // The default survives every failure path, so callers get either the decoded object or the
        // value they passed in.
        T result = defaultValue;
        if (null != prefs) {
            // A missing key reads as an empty string, which gives a zero-length array and skips
            // decoding.
            String storeValue = prefs.getString(key, "");
            byte[] base = storeValue.getBytes();
            if (0 != base.length) {
                ByteArrayInputStream bais = new ByteArrayInputStream(base);
                Base64InputStream in = new Base64InputStream(bais, 0);
                Parcel parcel = null;
                // Any exception from decoding, unmarshalling or class lookup is caught below and
                // leaves result at the default.
                try {
                    // The decoder hands out its output a chunk at a time, so it is read to the
                    // end before unmarshalling.
                    ByteArrayOutputStream decoded = new ByteArrayOutputStream();
                    byte[] chunk = new byte[2048];
                    int count;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((count = in.read(chunk)) > 0) {
                        decoded.write(chunk, 0, count);
                    }
                    // Empty decoded output leaves the default in place instead of unmarshalling
                    // nothing.
                    if (decoded.size() > 0) {
                        byte[] buf = decoded.toByteArray();
                        parcel = Parcel.obtain();
                        parcel.unmarshall(buf, 0, buf.length);
                        // unmarshall leaves the read position at the end of the data, so it is
                        // rewound before reading.
                        parcel.setDataPosition(0);
                        // The stored class name is resolved with ConfigStore's class loader, which
                        // can load the configuration classes this class itself uses.
                        Parcelable parcelObject = parcel.readParcelable(ConfigStore.class
                                .getClassLoader());
                        if (null != parcelObject) {
                            // After erasure the cast is unchecked, so an object of another
                            // Parcelable type is not rejected here. The mismatch would surface
                            // where the caller assigns the result.
                            @SuppressWarnings("unchecked")
                            T object = (T) parcelObject;
                            result = object;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Cleanup runs on both success and failure. parcel is non-null only once
                    // decoded bytes were obtained.
                    try {
                        bais.close();
                    } catch (IOException e) {
                    }
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                    if (null != parcel) {
                        parcel.recycle();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes five stored keys and leaves the FaceuConfig key in place. Because the method is
     * static, no in-memory field changes.
     */
    static void clearConfigurations() {

        saveParcelable(
                ContextHolder.getPreferences(),
                "export_configuration_key",
                null);
        saveParcelable(
                ContextHolder.getPreferences(),
                "ui_configuration_key",
                null);
        saveParcelable(
                ContextHolder.getPreferences(),
                "camera_configuration_key",
                null);
        saveParcelable(
                ContextHolder.getPreferences(),
                "compress_configuration_key",
                null);
        saveParcelable(
                ContextHolder.getPreferences(),
                "trim_configuration_key",
                null);
    }
}
