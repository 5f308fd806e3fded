// Points a library built against the old Android support library at AndroidX, as the Android
// build's jetifier does: rewrites the class names in the constant pools of the .class files under
// the given directory (SmartRefreshLayout 2.1.0 still names android.support classes).
import java.io.*;
import java.nio.file.*;
import java.util.*;

public class Jetify {
    /**
     * The pairs are applied in this order, so the specific ViewPager entry must stay above the
     * general v4/view prefix: "android/support/v4/view/ViewPager" becomes the viewpager name
     * rather than androidx/core/view/ViewPager.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
    };

    /**
     * Takes the root directory as args[0]. Every .class file beneath it is read, and it is written
     * back only if its bytes changed, which is what the printed count counts.
     */
    public static void main(String[] args) throws IOException {
        int[] n = {0};
        try (var files = Files.walk(Path.of(args[0]))) {
            // The for-each over the stream's iterator lets an IOException from reading or writing
            // leave main, which a lambda passed to forEach could not throw.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                byte[] in = Files.readAllBytes(p), out = rewrite(in);
                if (!Arrays.equals(in, out)) { Files.write(p, out); n[0]++; }
            }
        }
        System.out.println("Jetify: " + n[0] + " class(es) rewritten under " + args[0]);
    }

    /**
     * Replacement works on substrings, so descriptors and inner classes are mapped too:
     * "Landroid/support/annotation/NonNull;" becomes "Landroidx/annotation/NonNull;".
     */
    static String map(String s) {
        for (String[] m : MAP) s = s.replace(m[0], m[1]);
        return s;
    }

    /**
     * Copies the class file and rewrites only the Utf8 entries of the constant pool. Every entry
     * keeps its index, so everything after the pool is copied byte for byte.
     */
    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());                  // magic
        out.writeInt(in.readInt());                  // minor, major
        // The stored count is one more than the number of slots, and slot 0 is unused, hence the
        // loop starting at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the same two-byte length and modified UTF-8 as a Utf8
                // entry, so a name that grows longer keeps the format valid.
                case 1 -> out.writeUTF(map(in.readUTF()));
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // A long or double fills two slots, so the index skips one.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                // A method handle is a one-byte kind followed by a two-byte index.
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                // An unknown tag ends the whole run with an exception, and files already rewritten
                // stay rewritten.
                default -> throw new IOException("constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        return bytes.toByteArray();
    }
}
