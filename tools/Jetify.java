// Rewrites the support-library class names in compiled classes to their androidx names, as the
// Android build's jetifier does for libraries published against the support library (SmartRefreshLayout).
// Usage: java tools/Jetify.java <classes dir> <class file>...  (paths relative to the classes dir)
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Converts class files in place by rewriting only the UTF-8 constants in their constant pools, so
 * that every class, descriptor and signature string naming a mapped type changes while the rest of
 * the file is copied byte for byte.
 */
public class Jetify {
    /** Longest names first: each constant takes the first rule whose prefix it contains. */
    static final String[][] MAP = {
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    /**
     * The first argument is the classes directory. Each later argument is resolved against it, and
     * that file is overwritten with its rewritten bytes.
     */
    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args[0]);
        for (int i = 1; i < args.length; i++) {
            Path f = dir.resolve(args[i]);
            Files.write(f, rewrite(Files.readAllBytes(f)));
        }
    }

    static byte[] rewrite(byte[] cls) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(cls));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(cls.length + 256);
        DataOutputStream out = new DataOutputStream(buf);
        // Copies the magic number, then the minor and major version, unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The pool holds count minus one entries, indexed from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] b = new byte[in.readUnsignedShort()];
                    in.readFully(b);
                    // ISO-8859-1 maps each byte to one char and back, so bytes outside the ASCII
                    // names pass through unchanged.
                    String s = new String(b, StandardCharsets.ISO_8859_1);
                    // For example, "Landroid/support/v4/view/ViewCompat;" matches only the v4 view
                    // prefix rule and becomes "Landroidx/core/view/ViewCompat;".
                    for (String[] m : MAP) s = s.replace(m[0], m[1]);
                    b = s.getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(b.length);
                    out.write(b);
                    break;
                }
                // Long and double constants take two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // A method handle is one kind byte followed by a two-byte reference.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to entries by index, and no entry is added or removed,
        // so it is copied unchanged.
        in.transferTo(out);
        out.flush();
        return buf.toByteArray();
    }
}
