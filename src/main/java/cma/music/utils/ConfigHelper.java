package cma.music.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读配置文件
 */
public class ConfigHelper {
    private static volatile Properties props = null;
    static String configFile = "";

    /**
     * @brief: create properties
     * @param: the file name
     * @exception: the file does't exist
     */
    public synchronized static void initProperties(String config)
            throws Exception {
        // Loads only once; later calls with another file name are ignored while props is set.
        // props is set only after a load that succeeds, so a failed load is tried again.
        if (props == null) {
            configFile = config;
            Properties loaded = new Properties();
            try (InputStream in = new FileInputStream(new File(config))) {
                loaded.load(in);
            }
            props = loaded;
        }
    }

    /**
     * @brief: get value from the properties
     * @param: property name
     * @return: property value (trim space), empty if the property is not in the config file
     */
    public static String getProperty(String property) throws Exception {
        // The lazy load uses the last file name recorded by initProperties.
        if (props == null) {
            initProperties(configFile);
        }
        String value = null;
        try {
            value = props.getProperty(property);
        } catch (Exception e) {
            throw new Exception("read config file error,detail:getProperty " + property);
        }

        // A missing property yields "" rather than null.
        if (value == null) {
            value = "";
        }
        return value.trim();
    }
}
