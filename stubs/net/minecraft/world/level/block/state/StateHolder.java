// Stand-in for Minecraft's StateHolder: an owner plus a property-to-value map; equal maps compare equal.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    protected abstract S create(Map<Property<?>, Comparable<?>> values);

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null)
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    /**
     * There is no check that the value is one of the property's possible values, unlike Minecraft,
     * which throws IllegalArgumentException. Each change makes a fresh instance instead of
     * returning a shared precomputed state, so states must be compared with equals, which here
     * compares owner and values.
     */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + owner);
        if (values.get(property).equals(value))
            return (S) this;
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return create(changed);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StateHolder<?, ?> other && other.getClass() == getClass()
                && other.owner == owner && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(owner) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            StringJoiner joined = new StringJoiner(",", "[", "]");
            values.forEach((p, v) -> joined.add(p.getName() + "=" + v.toString().toLowerCase(java.util.Locale.ROOT)));
            out.append(joined);
        }
        return out.toString();
    }
}
