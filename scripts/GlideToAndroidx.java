/*
 * Unpacks a jar into a folder and passes each class file through rewrite. rewrite copies the class
 * byte for byte, except that in the constant pool's UTF-8 entries each occurrence of FROM becomes
 * TO. FROM is a prefix of the other fragment class names and also appears inside descriptors, so
 * this one replacement renames all of them. Directory and META-INF entries are skipped, and other
 * resources are copied unchanged.
 */
import java.io.*;
import java.util.zip.*;

/**
 * Copies Glide 3's classes into a class folder with the support library's fragment classes
 * (android/support/v4/app/Fragment, FragmentActivity, FragmentManager, FragmentTransaction)
 * renamed to androidx/fragment/app/... in each class file's constant pool.
 * Usage: java GlideToAndroidx.java glide.jar outDir
 */
public class GlideToAndroidx {
    static final String FROM = "android/support/v4/app/Fragment", TO = "androidx/fragment/app/Fragment";

    public static void main(String[] args) throws IOException {
        File out = new File(args[1]);
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                // Reads only up to the end of the current entry.
                byte[] data = zin.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewrite(data);
                File f = new File(out, e.getName());
                f.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(f)) { os.write(data); }
            }
        }
    }

    static byte[] rewrite(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(buf);
        o.writeInt(in.readInt());                    // magic
        o.writeInt(in.readInt());                    // minor, major
        int count = in.readUnsignedShort();
        o.writeShort(count);
        // Pool indices run from 1 to count-1. Long and double entries (tags 5, 6) take two slots,
        // so i++ skips the unused one.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            o.writeByte(tag);
            switch (tag) {
                // writeUTF writes the new two-byte length, so the entry stays well formed when the
                // name changes size.
                case 1: o.writeUTF(in.readUTF().replace(FROM, TO)); break;
                case 7: case 8: case 16: case 19: case 20: o.writeShort(in.readUnsignedShort()); break;
                case 15: o.writeByte(in.readUnsignedByte()); o.writeShort(in.readUnsignedShort()); break;
                case 5: case 6: o.writeLong(in.readLong()); i++; break;
                default: o.writeInt(in.readInt()); break; // 3, 4, 9, 10, 11, 12, 17, 18
            }
        }
        // What follows the pool refers to entries only by index, so it is copied as is.
        in.transferTo(o);
        return buf.toByteArray();
    }
}
