// Stand-in for the Mapbox Maps SDK v11 style extension (com.mapbox.maps.extension.style.layers), not served by Maven Central.
package com.mapbox.maps.extension.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    private final Map<String, Object> properties = new HashMap<>();

    public abstract String getLayerId();

    public abstract String getType();

    protected void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getPropertyValue(String name) {
        return properties.get(name);
    }
}
