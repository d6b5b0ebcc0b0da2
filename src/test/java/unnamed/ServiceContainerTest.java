/*
 * Robolectric tests of ServiceContainer's separate roles: emoji matching over a code-point trie,
 * glyph caching and item routing. They also cover locale caching, startup component creation, IME
 * actions, per-thread values, scope change and listener removal. The static created list and
 * ServiceContainer.instance are shared by every test, so reset clears both first. matches builds a
 * trie from plain sequences and reports every match as start-end pairs, so each emoji test
 * compares one string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.LocaleList;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.github.quaderel.quickword.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.UninitializedPropertyAccessException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceContainerTest {
    static final List<String> created = new ArrayList<>();
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // getInstance then builds a fresh container, so components created in an earlier test are
        // not counted as existing.
        ServiceContainer.instance = null;
        created.clear();
    }

    /** The matches of a trie of sequences in text; "!" marks an entry that is emoji by default. */
    static String matches(String text, boolean replaceAll, Paint paint, String... sequences) {
        EmojiNode root = new EmojiNode();
        for (String sequence : sequences) {
            EmojiNode node = root;
            // "!" is stripped from the code points and only marks the final entry.
            for (int cp : sequence.replace("!", "").codePoints().toArray()) {
                EmojiNode child = new EmojiNode();
                // Each code point becomes one child level, so a sequence's last node carries its
                // entry.
                node.children.put(cp, child);
                node = child;
            }
            node.entry = entry(sequence.endsWith("!"));
        }
        StringBuilder found = new StringBuilder();
        return (String) new ServiceContainer(null, new EmojiRepository(root), new GlyphChecker(paint))
                .findEmojiMatch(text, 0, text.length(), 10, replaceAll, new MatchCallback() {
                    public boolean onMatch(CharSequence t, int start, int end, EmojiEntry entry) {
                        // Records the UTF-16 start and end offsets of each match.
                        found.append(start).append('-').append(end).append(' ');
                        return true;
                    }

                    public Object result() {
                        return found.toString();
                    }
                });
    }

    static EmojiEntry entry(boolean defaultEmoji) {
        return new EmojiEntry(new MetadataTable(ByteBuffer.allocate(4), 0), defaultEmoji);
    }

    static Paint drawing(String drawable) {
        // hasGlyph is true only for the exact drawable string, so each test decides which
        // sequences the paint can draw.
        return new Paint() {
            @Override
            public boolean hasGlyph(String s) {
                return s.equals(drawable);
            }
        };
    }

    @Test
    public void emojiMatching() {
        assertEquals("0-2 5-7 ", matches("😀 ❤ ❤\uFE0F ", true, new Paint(), "😀!", "❤"));
        // With replaceAll false, a default emoji the paint can draw is skipped, so only 😎 at 3-5
        // is reported.
        assertEquals("3-5 ", matches("😀 😎", false, drawing("😀"), "😀!", "😎!"));
    }

    @Test
    public void emojiRestartsOneCodePointAfterAFailedStart() {
        // Offsets step by two per code point. The first sequence matches two code points, then
        // fails on the third. The search resumes at offset 2, where the second sequence matches
        // 2-6.
        assertEquals("2-6 ", matches("🇯🇵🇹", true, new Paint(), "🇯🇵🇽", "🇵🇹"));
    }

    @Test
    public void glyphCacheKeepsBit4() {
        EmojiEntry entry = entry(true);
        entry.flags = 4;
        ServiceContainer svc = new ServiceContainer(null, null, new GlyphChecker(drawing("😀")));
        // A drawable glyph adds 2 to the flags while the existing 4 stays set: 4 | 2 = 6.
        assertTrue(svc.hasGlyph("😀", 0, 2, entry));
        assertEquals(6, entry.flags);
        // The paint cannot draw "x", so true here comes from the flags cached on the entry.
        assertTrue(svc.hasGlyph("x", 0, 1, entry));
    }

    @Test
    public void trackedItemRouting() {
        ServiceContainer svc = new ServiceContainer(5);
        TrackedItem item = new TrackedItem("owner");
        assertFalse(svc.hasAny());
        svc.route(item, ChangeKind.SECONDARY);
        assertTrue(svc.isTracked(item));
        assertTrue(svc.hasAny());
    }

    @Test
    public void ordinals2And3RouteOwnedItemsOnlyToContext() {
        ServiceContainer svc = new ServiceContainer(5);
        TrackedItem owned2 = new TrackedItem("o"), owned3 = new TrackedItem("o");
        TrackedItem free2 = new TrackedItem(null), free3 = new TrackedItem(null);
        svc.route(owned2, ChangeKind.PRIMARY_UNLESS_OWNED);
        svc.route(owned3, ChangeKind.SECONDARY_UNLESS_OWNED);
        svc.route(free2, ChangeKind.PRIMARY_UNLESS_OWNED);
        svc.route(free3, ChangeKind.SECONDARY_UNLESS_OWNED);
        // Items with an owner go to context under both *_UNLESS_OWNED kinds; ownerless ones go to
        // primary or secondary by kind.
        assertEquals(Set.of(owned2, owned3), ((StateHolder) svc.context).entries);
        assertEquals(Set.of(free2), ((StateHolder) svc.primary).entries);
        assertEquals(Set.of(free3), ((StateHolder) svc.secondary).entries);
        // Routing to context does not make an item tracked.
        assertFalse(svc.isTracked(owned2));
    }

    @Test
    public void drawParameters() {
        ServiceContainer svc = new ServiceContainer(null, null, new DrawHolder());
        DrawDelegate delegate = new DrawDelegate() { };
        svc.setDelegate(delegate);
        svc.setOffset(42L);
        assertSame(delegate, svc.getDelegate());
        assertEquals(42L, svc.getOffset());
    }

    @Test
    public void localeListIsRebuiltOnlyForANewList() {
        ServiceContainer svc = new ServiceContainer(0);
        AppLocaleList first = svc.getLocales();
        // Repeated calls return the same instance while the default list is unchanged.
        assertSame(first, svc.getLocales());
        LocaleList.setDefault(new LocaleList(Locale.FRENCH, Locale.JAPANESE));
        // A new default LocaleList makes the next call build a new list whose second locale is
        // Japanese.
        assertEquals(Locale.JAPANESE, svc.getLocales().locales.get(1).locale);
    }

    public abstract static class Recorded implements StartupComponent {
        public Object create(Context context) {
            // Records the simple class name, so tests can check creation order and count.
            created.add(getClass().getSimpleName());
            return this;
        }
    }

    public static final class First extends Recorded {
        public List<Class<? extends StartupComponent>> dependencies() {
            return List.of(Second.class);
        }
    }

    public static final class Second extends Recorded {
        public List<Class<? extends StartupComponent>> dependencies() {
            return List.of();
        }
    }

    public static final class Cyclic extends Recorded {
        public List<Class<? extends StartupComponent>> dependencies() {
            // Depends on itself, the smallest possible cycle.
            return List.of(Cyclic.class);
        }
    }

    void register(Class<?> component) {
        Bundle bundle = new Bundle();
        // The key is the class name and the startup_component string is its value. Registration
        // still succeeds alongside an entry with a different value that names no class.
        bundle.putString(component.getName(), context.getString(R.string.startup_component));
        bundle.putString("not.a.Component", "other");
        ServiceContainer.getInstance(context).registerModules(bundle);
    }

    @Test
    public void startupComponentsAreCreatedAfterDependenciesOnce() {
        register(First.class);
        register(Second.class);
        // First needs Second, so Second is created first; registering Second afterwards creates
        // nothing new.
        assertEquals(List.of("Second", "First"), created);
    }

    @Test
    public void dependencyCycleFails() {
        StartupFailure failure = assertThrows(StartupFailure.class, () -> register(Cyclic.class));
        // The cycle surfaces as an IllegalStateException wrapped in StartupFailure.
        assertTrue(failure.getCause() instanceof IllegalStateException);
    }

    @Test
    public void imeActionsMoveFocusAndRunTheAction() {
        LinearLayout root = new LinearLayout(context);
        EditText a = new EditText(context), b = new EditText(context);
        root.addView(a);
        root.addView(b);
        a.requestFocus();
        // The runner's lambda adds "done" to created, which shows whether the action ran.
        ServiceContainer svc = new ServiceContainer(new ActionRunner(() -> created.add("done")),
                new KeyboardActionSet(), new FocusControllerImpl(root));
        // Code 6 moves focus from a to b, code 5 moves it back, and code 7 runs the action.
        assertTrue(svc.handleImeAction(6) && b.isFocused());
        assertTrue(svc.handleImeAction(5) && a.isFocused());
        assertTrue(svc.handleImeAction(7));
        assertEquals(List.of("done"), created);
    }

    @Test
    public void unsetKeyboardActionSetFailsEvenForFocusMoves() {
        ServiceContainer svc = new ServiceContainer(null, null, new FocusControllerImpl(new LinearLayout(context)));
        // Without a KeyboardActionSet, code 6 throws from the unset lateinit property, yet code 1
        // just returns false.
        assertThrows(UninitializedPropertyAccessException.class, () -> svc.handleImeAction(6));
        assertFalse(svc.handleImeAction(1));
    }

    @Test
    public void anotherThreadKeepsItsOwnValue() throws InterruptedException {
        ServiceContainer svc = new ServiceContainer(15);
        svc.setScoped("main");
        Object[] seen = new Object[3];
        Thread writer = new Thread(() -> {
            seen[0] = svc.getScoped();
            // Two writes on the same thread: the later replaces the earlier for that thread.
            svc.setScoped("one");
            svc.setScoped("two");
            seen[1] = svc.getScoped();
        });
        writer.start();
        writer.join();
        Thread reader = new Thread(() -> seen[2] = svc.getScoped());
        reader.start();
        reader.join();
        // A thread sees null until it writes, and a write is visible only to its own thread.
        assertEquals(Arrays.asList(null, "two", null), Arrays.asList(seen));
        // The main thread's value survives the other threads' writes.
        assertEquals("main", svc.getScoped());
    }

    @Test
    public void scopeChange() {
        ContextContainer outer = new ContextContainer("a");
        ServiceContainer child = new ServiceContainer(new ContextContainer("b"), new ServiceContainer(outer, null));
        assertFalse(child.isIdle());
        outer.setValue("changed");
        assertTrue(child.isIdle());
    }

    @Test
    public void listenerRemoval() {
        ChangeListener first = new ChangeListener() { }, second = new ChangeListener() { };
        KeyedListMap map = new KeyedListMap();
        map.put("key", new ArrayList<>(List.of(first, second)));
        new ServiceContainer(map, "key", first).removeListener();
        // Removing one listener leaves the rest of that key's list in order.
        assertEquals(List.of(second), map.get("key"));
        new ServiceContainer(map, "key", second).removeListener();
        // Removing the last listener drops the key itself.
        assertFalse(map.containsKey("key"));
    }
}
