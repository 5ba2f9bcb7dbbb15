// Stand-in for Minecraft's leaf NBT tags (byte, int, long, float, string, int array). Not a real class.
package net.minecraft.nbt;

public record ValueTag(byte getId, Object value) implements Tag {
    @Override
    public Tag copy() {
        return value instanceof int[] a ? new ValueTag(getId, a.clone()) : this;
    }

    public boolean isNumeric() { return value instanceof Number; }
}
