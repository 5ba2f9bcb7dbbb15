// Stand-in for Minecraft's ListTag: tags of one type. Not the real class.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(t -> copy.list.add(t.copy()));
        return copy;
    }

    public int getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    public boolean add(Tag tag) {
        // A tag of another type is refused with false here; Minecraft throws
        // UnsupportedOperationException.
        if (!list.isEmpty() && tag.getId() != getElementType()) return false;
        return list.add(tag);
    }

    public Tag get(int i) { return list.get(i); }

    public int size() { return list.size(); }

    public boolean isEmpty() { return list.isEmpty(); }

    /** getCompound: a new, unattached tag where the element is missing or not a compound */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() { return list.toString(); }
}
