/*
 * Wrapper holding one Android Configuration in a final field, created through the of factory; the
 * value is stored as given, including null.
 */
package app.model;

import android.content.res.Configuration;

public class ConfigurationHolder {
    private final Configuration configuration;

    private ConfigurationHolder(Configuration configuration) {
        this.configuration = configuration;
    }

    public static ConfigurationHolder of(Configuration configuration) {
        return new ConfigurationHolder(configuration);
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
