// Stand-in for the data binding code generator of the Android Gradle plugin, which no registry here serves.
// Usage: java Generator.java <res dir> <out res dir> <out java dir> <app package>
// Copies <res dir> to <out res dir>; every res/layout*/X.xml whose root is <layout> is written without that
// wrapper, with android:tag="layout/X_0" on its view root (the tag DataBinderMapperImpl checks), and gets
// <pkg>.databinding.XBinding (one public final field per view with an android:id, typed by its tag; an
// <include> with an id becomes the included layout's Binding) and XBindingImpl(DataBindingComponent, View).
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Generator {
    static final Pattern ELEMENT = Pattern.compile("<([A-Za-z][\\w.]*)(\\s[^>]*?)?/?>", Pattern.DOTALL);
    static final Pattern ID = Pattern.compile("android:id\\s*=\\s*\"@\\+?id/(\\w+)\"");
    static final Pattern INCLUDED = Pattern.compile("\\slayout\\s*=\\s*\"@layout/(\\w+)\"");
    static final Set<String> VIEW_PACKAGE = Set.of("View", "ViewGroup", "SurfaceView", "TextureView", "ViewStub");

    public static void main(String[] args) throws Exception {
        Path res = Path.of(args[0]), outRes = Path.of(args[1]), outJava = Path.of(args[2]);
        String pkg = args[3];
        Map<String, String> boundLayouts = new LinkedHashMap<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        for (Path f : files) {
            Path dest = outRes.resolve(res.relativize(f).toString());
            Files.createDirectories(dest.getParent());
            String dir = f.getParent().getFileName().toString();
            if (dir.startsWith("layout") && f.toString().endsWith(".xml")) {
                String xml = Files.readString(f, StandardCharsets.UTF_8);
                if (xml.matches("(?s)\\s*(<\\?xml[^>]*\\?>)?\\s*(<!--.*?-->\\s*)*<layout[\\s>].*")) {
                    String name = f.getFileName().toString().replace(".xml", "");
                    String body = strip(xml, name);
                    Files.writeString(dest, body, StandardCharsets.UTF_8);
                    // Files are taken in sorted path order and keyed by file name alone, so when
                    // several layout folders hold X.xml, the one sorted last alone decides
                    // XBinding's fields; the plugin instead merges all configurations into one
                    // Binding with an Impl per configuration.
                    boundLayouts.put(name, body);
                    continue;
                }
            }
            Files.copy(f, dest, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Path out = outJava.resolve(pkg.replace('.', File.separatorChar)).resolve("databinding");
        Files.createDirectories(out);
        for (Map.Entry<String, String> e : boundLayouts.entrySet()) {
            writeBinding(out, pkg, e.getKey(), e.getValue());
        }
        Path mapper = outJava.resolve("androidx/databinding/DataBinderMapperImpl.java");
        Files.createDirectories(mapper.getParent());
        Files.writeString(mapper, "package androidx.databinding;\n\n"
                + "class DataBinderMapperImpl extends MergedDataBinderMapper {\n"
                + "  DataBinderMapperImpl() {\n    addMapper(new " + pkg + ".DataBinderMapperImpl());\n  }\n}\n");
    }

    /** Drops the <layout> wrapper and any <data> block, moves its xmlns declarations to the view root and tags the root. */
    static String strip(String xml, String name) {
        Matcher layout = Pattern.compile("<layout(\\s[^>]*)?>", Pattern.DOTALL).matcher(xml);
        layout.find();
        String ns = layout.group(1) == null ? "" : layout.group(1).trim();
        String inner = xml.substring(layout.end(), xml.lastIndexOf("</layout>"));
        // The <data> block is dropped together with its variables, so no setters are generated,
        // whereas the plugin writes a setter for each <variable>.
        inner = inner.replaceAll("(?s)<data\\s*/>|<data[\\s>].*?</data>", "");
        Matcher root = ELEMENT.matcher(inner);
        root.find();
        int insert = root.start() + 1 + root.group(1).length();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + inner.substring(0, insert).trim().replaceAll("(?s)<!--.*?-->", "")
                + " " + ns + " android:tag=\"layout/" + name + "_0\"" + inner.substring(insert).replaceAll("\\s+$", "") + "\n";
    }

    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? part.substring(0, 1).toLowerCase() : part.substring(0, 1).toUpperCase())
                    .append(part.substring(1));
        }
        return b.toString();
    }

    static String type(String tag, String attrs) {
        if (tag.equals("include")) {
            Matcher m = INCLUDED.matcher(attrs);
            return m.find() ? camel(m.group(1), true) + "Binding" : "android.view.View";
        }
        if (tag.contains(".")) return tag;
        if (tag.equals("WebView")) return "android.webkit.WebView";
        return (VIEW_PACKAGE.contains(tag) ? "android.view." : "android.widget.") + tag;
    }

    static void writeBinding(Path out, String pkg, String name, String body) throws Exception {
        String cls = camel(name, true) + "Binding";
        StringBuilder fields = new StringBuilder(), assign = new StringBuilder();
        Set<String> seen = new java.util.HashSet<>();
        Matcher m = ELEMENT.matcher(body);
        while (m.find()) {
            String attrs = m.group(2) == null ? "" : m.group(2);
            Matcher id = ID.matcher(attrs);
            if (!id.find() || !seen.add(id.group(1))) continue;
            String field = camel(id.group(1), false), t = type(m.group(1), attrs);
            fields.append("  public final ").append(t).append(' ').append(field).append(";\n");
            String find = "root.findViewById(" + pkg + ".R.id." + id.group(1) + ")";
            // Fields are filled by findViewById in the constructor, while the plugin maps all
            // bound views in one pass over the tree and hands them to the Binding constructor.
            assign.append("    this.").append(field).append(" = ")
                    .append(m.group(1).equals("include") && !t.equals("android.view.View") ? t + ".bind(" + find + ")" : find)
                    .append(";\n");
        }
        String layoutRef = pkg + ".R.layout." + name;
        // Only inflate(inflater, root, attachToRoot), inflate(inflater) and bind(view) are
        // written, without the plugin's overloads that also take a binding component.
        Files.writeString(out.resolve(cls + ".java"), "package " + pkg + ".databinding;\n\n"
                + "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n"
                + "import androidx.databinding.DataBindingComponent;\nimport androidx.databinding.DataBindingUtil;\n"
                + "import androidx.databinding.ViewDataBinding;\n\n"
                + "public abstract class " + cls + " extends ViewDataBinding {\n" + fields
                + "\n  protected " + cls + "(DataBindingComponent component, View root) {\n    super(component, root, 0);\n" + assign + "  }\n\n"
                + "  public static " + cls + " inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {\n"
                + "    return DataBindingUtil.inflate(inflater, " + layoutRef + ", root, attachToRoot);\n  }\n\n"
                + "  public static " + cls + " inflate(LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n"
                + "  public static " + cls + " bind(View view) {\n    return (" + cls + ") DataBindingUtil.bind(view);\n  }\n}\n");
        // The Impl only passes its arguments through to the Binding constructor; the plugin's Impl
        // also implements executeBindings, setVariable and invalidation.
        Files.writeString(out.resolve(cls + "Impl.java"), "package " + pkg + ".databinding;\n\n"
                + "import android.view.View;\nimport androidx.databinding.DataBindingComponent;\n\n"
                + "public class " + cls + "Impl extends " + cls + " {\n"
                + "  public " + cls + "Impl(DataBindingComponent component, View root) {\n    super(component, root);\n  }\n}\n");
    }
}
