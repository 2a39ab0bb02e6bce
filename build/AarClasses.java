import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Usage: java AarClasses.java <dir with .aar files> <output classes dir>
 *  Expands classes.jar and libs/*.jar of every .aar into the output dir (first one wins). */
public class AarClasses {
    public static void main(String[] a) throws IOException {
        Path out = Paths.get(a[1]);
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(Paths.get(a[0]), "*.aar")) {
            for (Path aar : aars) {
                try (ZipInputStream outer = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = outer.getNextEntry()) != null; ) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            expand(new ZipInputStream(outer), out);   // nested jar read in place
                        }
                    }
                }
            }
        }
    }

    static void expand(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.startsWith("META-INF/versions/")
                    || n.endsWith("module-info.class")) continue;
            Path p = out.resolve(n).normalize();
            if (!p.startsWith(out) || Files.exists(p)) continue;
            Files.createDirectories(p.getParent());
            Files.copy(jar, p);
        }
    }
}
