package uk.co.freeradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every layout of the app inflates with the app's theme, with the ids its screens look up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLayoutsTest {

    @Test
    public void everyAppLayoutInflatesAndKeepsTheIdsItsCodeFinds() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        File[] files = new File("src/main/res/layout").listFiles();
        assertNotNull(files);
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(inflater.getContext()), false);
            } catch (Exception | Error e) {
                failed.add(name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);

        View noInternet = inflater.inflate(R.layout.activity_no_internet, null);
        assertNotNull(noInternet.findViewById(R.id.txtNoInternet));
        assertNotNull(noInternet.findViewById(R.id.btnExit));
        View main = inflater.inflate(R.layout.activity_main, null);
        assertNotNull(main.findViewById(R.id.lytContentFrame));
        assertNotNull(main.findViewById(R.id.lytControls));
    }

    /**
     * Each class's lookups in the layouts that it inflates: every id is there, a lookup on a view found
     * by id finds its id inside that view, and a cast or typed variable has the view's type.
     */
    @Test
    public void everyLookupFindsItsViewUnderItsParentWithTheTypeItCasts() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        Pattern lookup = Pattern.compile("(?<!\\)\\.)(?:\\b(\\w+)\\.)?findViewById\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
        Pattern cast = Pattern.compile("(?:\\((\\w+)\\)|\\b([A-Z]\\w*)\\s+\\w+\\s*=)\\s*(?:[\\w.]+\\.)?findViewById\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
        Pattern assign = Pattern.compile("\\b(\\w+)\\s*=\\s*(?:\\(\\w+\\)\\s*)?(?:[\\w.]+\\.)?findViewById\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
        Map<String, View> inflated = new HashMap<>();
        List<String> failed = new ArrayList<>();
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            sources = walk.filter(f -> f.toString().endsWith(".java")).collect(java.util.stream.Collectors.toList());
        }
        for (Path file : sources) {
            String code = new String(Files.readAllBytes(file), "UTF-8");
            List<View> layouts = new ArrayList<>();
            Matcher m = Pattern.compile("R\\.layout\\.(\\w+)").matcher(code);
            while (m.find()) {
                if (!inflated.containsKey(m.group(1))) {
                    inflated.put(m.group(1), inflater.inflate(R.layout.class.getField(m.group(1)).getInt(null), new FrameLayout(inflater.getContext()), false));
                }
                layouts.add(inflated.get(m.group(1)));
            }
            if (layouts.isEmpty()) continue;
            Map<String, Set<Integer>> parents = new HashMap<>();
            for (m = assign.matcher(code); m.find(); ) parents.computeIfAbsent(m.group(1), k -> new HashSet<>()).add(R.id.class.getField(m.group(2)).getInt(null));
            for (m = lookup.matcher(code); m.find(); ) {
                int id = R.id.class.getField(m.group(2)).getInt(null);
                boolean found = false;
                boolean sawParent = false;
                boolean underParent = false;
                for (View layout : layouts) {
                    found |= layout.findViewById(id) != null;
                    for (int parent : parents.getOrDefault(m.group(1), new HashSet<>())) {
                        for (View p : views(layout, parent)) {
                            sawParent = true;
                            underParent |= p.findViewById(id) != null;
                        }
                    }
                }
                if (!found || sawParent && !underParent) failed.add(file.getFileName() + ": " + m.group(2) + (found ? " not under " + m.group(1) : " missing"));
            }
            for (m = cast.matcher(code); m.find(); ) {
                Class<?> type = viewClass(m.group(1) != null ? m.group(1) : m.group(2), code);
                if (type == null) continue;
                for (View layout : layouts) {
                    for (View view : views(layout, R.id.class.getField(m.group(3)).getInt(null))) {
                        if (!type.isInstance(view)) failed.add(file.getFileName() + ": " + m.group(3) + " is a " + view.getClass().getSimpleName() + ", cast to " + type.getSimpleName());
                    }
                }
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    private static List<View> views(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    /** The view class that a source file names by its simple name, through its imports or android's widget packages. */
    private static Class<?> viewClass(String name, String code) {
        Matcher imported = Pattern.compile("import\\s+([\\w.]+\\." + name + ")\\s*;").matcher(code);
        List<String> candidates = new ArrayList<>();
        if (imported.find()) candidates.add(imported.group(1));
        for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."}) candidates.add(pkg + name);
        for (String candidate : candidates) {
            try {
                Class<?> type = Class.forName(candidate);
                if (View.class.isAssignableFrom(type)) return type;
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return null;
    }
}
