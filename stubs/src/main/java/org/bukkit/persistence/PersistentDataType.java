// Stand-in for the Bukkit API type org.bukkit.persistence.PersistentDataType: the kind of value stored
// under a key of a PersistentDataContainer.
package org.bukkit.persistence;

public final class PersistentDataType<T> {
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class, "INTEGER");

    private final Class<T> type;
    private final String name;

    private PersistentDataType(Class<T> type, String name) {
        this.type = type;
        this.name = name;
    }

    public Class<T> getComplexType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
