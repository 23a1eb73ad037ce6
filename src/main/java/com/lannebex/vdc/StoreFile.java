package com.lannebex.vdc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The agent's persistent key/value store (privacy key, device keys, guid, iuid, counters): one
 * properties file in the application's files directory.
 */
public class StoreFile {
    public enum StoreFileErrorCode {
        Success,
        FieldNotFound,
        IOError
    }

    public static final String FILE_NAME = "vdc_store.properties";
    public final File file;

    public StoreFile(String dir) {
        file = new File(dir, FILE_NAME);
    }

    public StoreFileErrorCode createStore() {
        synchronized (StoreFile.class) {
            try {
                file.createNewFile();
                return StoreFileErrorCode.Success;
            } catch (IOException e) {
                return StoreFileErrorCode.IOError;
            }
        }
    }

    /** The Base64 privacy key the agent encrypts its login values with. */
    public StoreFileErrorCode readPrivacyKey(StringBuilder out) {
        return readField("key", out);
    }

    /** Puts the value of the field into out, replacing what out held. */
    public StoreFileErrorCode readField(String key, StringBuilder out) {
        synchronized (StoreFile.class) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                return StoreFileErrorCode.IOError;
            }
            String value = props.getProperty(key);
            if (value == null) {
                return StoreFileErrorCode.FieldNotFound;
            }
            out.setLength(0);
            out.append(value);
            return StoreFileErrorCode.Success;
        }
    }

    public StoreFileErrorCode writeField(String key, String value) {
        synchronized (StoreFile.class) {
            Properties props = new Properties();
            try {
                if (file.exists()) {
                    try (InputStream in = new FileInputStream(file)) {
                        props.load(in);
                    }
                }
                props.setProperty(key, value);
                try (OutputStream out = new FileOutputStream(file)) {
                    props.store(out, null);
                }
                return StoreFileErrorCode.Success;
            } catch (IOException e) {
                return StoreFileErrorCode.IOError;
            }
        }
    }
}
