// Stand-in for Minecraft's CompoundTag: named tags; a missing or mistyped key reads as 0, "" or empty.
// Not the real class.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keys iterate in insertion order here, while Minecraft's CompoundTag keeps a HashMap with no set
 * order; toString gives Java map text, not SNBT.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public Tag get(String key) { return tags.get(key); }

    /** put */
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0))); }
    public void putBoolean(String key, boolean value) { m_128379_(key, value); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new ValueTag(TAG_INT, value)); }
    public void putInt(String key, int value) { m_128405_(key, value); }

    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, new ValueTag(TAG_LONG, value)); }

    /** putFloat */
    public void m_128350_(String key, float value) { tags.put(key, new ValueTag(TAG_FLOAT, value)); }
    public void putFloat(String key, float value) { m_128350_(key, value); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, new ValueTag(TAG_STRING, value)); }
    /**
     * A null value is stored here and later reads as ""; Minecraft's putString throws on null.
     */
    public void putString(String key, String value) { m_128359_(key, value); }

    /** putUUID: four ints, as Minecraft stores it */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        // A missing or malformed tag still yields a UUID here, where Minecraft throws instead.
        int[] a = tags.get(key) instanceof ValueTag v && v.value() instanceof int[] ints && ints.length == 4 ? ints : new int[4];
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof Number n ? n : 0;
    }

    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }

    /** getLong */
    public long m_128454_(String key) { return number(key).longValue(); }

    /** getFloat */
    public float m_128457_(String key) { return number(key).floatValue(); }
    public float getFloat(String key) { return m_128457_(key); }

    /** getBoolean */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public boolean getBoolean(String key) { return m_128471_(key); }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof String s ? s : "";
    }

    /** getCompound: a new, unattached tag when missing */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: the list only when its elements are of the given type (or it is empty) */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) return list;
        return new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public boolean contains(String key) { return m_128441_(key); }

    /** contains with a type id; 99 matches any number */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof ValueTag v && v.isNumeric();
    }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }
    public void remove(String key) { m_128473_(key); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() { return tags.toString(); }
}
