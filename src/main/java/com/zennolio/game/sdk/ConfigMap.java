package com.zennolio.game.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * String key-value store. Entries are copied into its own HashMap, and values may be null.
 */
public class ConfigMap {
    private Map<String, String> values;

    /**
     * Constructs a <code>ConfigMap</code>.
     */
    public ConfigMap() {
        values = new HashMap<String, String>();
    }

    /**
     * Constructs a <code>ConfigMap</code> from map.
     *
     * @param values the values
     */
    public ConfigMap(Map<String, String> values) {
        this();
        // A null map gives an empty ConfigMap.
        if (values != null) {
            for (String key : values.keySet()) {
                put(key, values.get(key));
            }
        }
    }

    /**
     * Put a value to this ConfigMap.
     * @param key the key of the value
     * @param value the value
     */
    public void put(String key, String value){
        values.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Follows HashMap order, with each entry ending in a newline, e.g. "a=1\nb=2\n".
        for (String key : values.keySet()){
            sb.append(key);
            sb.append("=");
            sb.append(values.get(key));
            sb.append("\n");
        }
        return sb.toString();
    }

}
