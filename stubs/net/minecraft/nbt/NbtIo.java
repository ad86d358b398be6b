// Stand-in for Minecraft's NbtIo: gzipped binary NBT files (the vanilla format), read and written whole.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    /**
     * Takes no NbtAccounter, unlike the game's readCompressed(Path, NbtAccounter), so no byte
     * quota applies; only the nesting limit of 512 in read is checked.
     */
    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file); DataInputStream data = new DataInputStream(new GZIPInputStream(in))) {
            if (data.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound: " + file);
            data.readUTF();
            return (CompoundTag) read(data, Tag.TAG_COMPOUND, 0);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Opens the file with default options, while the game's writeCompressed(CompoundTag, Path)
        // also asks for SYNC along with CREATE and TRUNCATE_EXISTING.
        try (OutputStream out = Files.newOutputStream(file); DataOutputStream data = new DataOutputStream(new GZIPOutputStream(out))) {
            data.writeByte(Tag.TAG_COMPOUND);
            data.writeUTF("");
            write(data, tag);
        }
    }

    private static Tag read(DataInput in, int type, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deep");
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: { byte[] v = new byte[in.readInt()]; in.readFully(v); return new ByteArrayTag(v); }
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST: {
                int element = in.readByte(), size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(read(in, element, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (int t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    compound.put(key, read(in, t, depth + 1));
                }
                return compound;
            }
            case Tag.TAG_INT_ARRAY: { int[] v = new int[in.readInt()]; for (int i = 0; i < v.length; i++) v[i] = in.readInt(); return new IntArrayTag(v); }
            case Tag.TAG_LONG_ARRAY: { long[] v = new long[in.readInt()]; for (int i = 0; i < v.length; i++) v[i] = in.readLong(); return new LongArrayTag(v); }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static void write(DataOutput out, Tag tag) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE: out.writeByte(((NumericTag) tag).getAsByte()); break;
            case Tag.TAG_SHORT: out.writeShort(((NumericTag) tag).getAsShort()); break;
            case Tag.TAG_INT: out.writeInt(((NumericTag) tag).getAsInt()); break;
            case Tag.TAG_LONG: out.writeLong(((NumericTag) tag).getAsLong()); break;
            case Tag.TAG_FLOAT: out.writeFloat(((NumericTag) tag).getAsFloat()); break;
            case Tag.TAG_DOUBLE: out.writeDouble(((NumericTag) tag).getAsDouble()); break;
            case Tag.TAG_BYTE_ARRAY: { byte[] v = ((ByteArrayTag) tag).getAsArray(); out.writeInt(v.length); out.write(v); break; }
            case Tag.TAG_STRING: out.writeUTF(tag.getAsString()); break;
            case Tag.TAG_LIST: {
                ListTag list = (ListTag) tag;
                out.writeByte(list.isEmpty() ? Tag.TAG_END : list.get(0).getId());
                out.writeInt(list.size());
                for (Tag element : list) write(out, element);
                break;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    write(out, value);
                }
                out.writeByte(Tag.TAG_END);
                break;
            }
            case Tag.TAG_INT_ARRAY: { int[] v = ((IntArrayTag) tag).getAsArray(); out.writeInt(v.length); for (int i : v) out.writeInt(i); break; }
            case Tag.TAG_LONG_ARRAY: { long[] v = ((LongArrayTag) tag).getAsArray(); out.writeInt(v.length); for (long l : v) out.writeLong(l); break; }
            default: throw new IOException("Unknown NBT tag type " + tag.getId());
        }
    }
}
