/*
 * Holds three untyped slots (context, primary, secondary) whose meaning depends on which
 * constructor filled them. Each method casts those slots to the types its role needs. The roles
 * are a startup-component initializer reached through getInstance, lookup notifications, emoji
 * sequence matching with a glyph cache, per-thread scoped values, a locale-list cache, routing
 * items into three state sets, IME action dispatch, and accessors for draw parameters. A method
 * only works on an instance built by the matching constructor; otherwise its casts throw
 * ClassCastException.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Trace;

import io.github.quaderel.quickword.MainActivity;
import io.github.quaderel.quickword.R;
import io.github.quaderel.quickword.lookup.FavouriteActionReceiver;
import io.github.quaderel.quickword.lookup.ThesaurusActionReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceContainer {
    /**
     * Read once outside the lock and again inside it in getInstance; volatile ensures that a
     * thread seeing a non-null value also sees its constructed fields.
     */
    public static volatile ServiceContainer instance;
    public static final Object lock = new Object();
    public Object context;
    public Object primary;
    public Object secondary;

    /**
     * Caches the glyph result in the low two flag bits, so the paint is consulted at most once per
     * entry until those bits are cleared. For example, flags 4 becomes 2|4 = 6 when a glyph
     * exists, and later calls return true straight from the bits.
     */
    public boolean hasGlyph(CharSequence text, int start, int end, EmojiEntry entry) {
        // the low two flag bits cache the result: 1 = no glyph, 2 = glyph available
        if ((entry.flags & 3) == 0) {
            GlyphChecker glyphChecker = (GlyphChecker) this.context;
            MetadataTable table = entry.metadata();
            int offset = table.offset(8);
            if (offset != 0) {
                table.buffer.getShort(offset + table.position);
            }
            glyphChecker.getClass();
            // Each thread reuses one StringBuilder. Its length is reset before use so text from an
            // earlier call is not carried over.
            ThreadLocal threadLocal = GlyphChecker.builders;
            if (threadLocal.get() == null) {
                threadLocal.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) threadLocal.get();
            sb.setLength(0);
            // Copies chars start (inclusive) to end (exclusive) so the paint checks exactly the
            // matched span as one string.
            while (start < end) {
                sb.append(text.charAt(start));
                start++;
            }
            boolean hasGlyph = glyphChecker.paint.hasGlyph(sb.toString());
            // Bit 4 is kept unchanged while the two cache bits are rewritten.
            int preserved = entry.flags & 4;
            entry.flags = (hasGlyph ? 2 : 1) | preserved;
        }
        return (entry.flags & 3) == 2;
    }

    /**
     * True only when the item has an owner and sits in the primary or secondary set; the context
     * set is not consulted here.
     */
    public boolean isTracked(TrackedItem item) {
        boolean hasOwner = item.owner != null;
        ItemSet primaryItems = ((StateHolder) this.primary).entries;
        boolean contained = true;
        if (!primaryItems.contains(item)) {
            ItemSet secondaryItems = ((StateHolder) this.secondary).entries;
            if (!secondaryItems.contains(item)) {
                contained = false;
            }
        }
        return hasOwner && contained;
    }

    public DrawDelegate getDelegate() {
        return ((DrawHolder) this.context).params.delegate;
    }

    /**
     * Needs the default int constructor, which leaves both caches null so the first call builds
     * the list. Later calls reuse it only while LocaleList.getDefault() returns the same object
     * (identity, not equals). All reads and writes happen under the SyncLock in context.
     */
    public AppLocaleList getLocales() {
        LocaleList locales = LocaleList.getDefault();
        SyncLock syncLock = (SyncLock) this.context;
        synchronized (syncLock) {
            // rebuilt only when the system hands out a different locale list instance
            AppLocaleList cached = (AppLocaleList) this.secondary;
            if (cached != null && locales == ((LocaleList) this.primary)) {
                return cached;
            }
            int size = locales.size();
            ArrayList arrayList = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                arrayList.add(new AppLocale(locales.get(i)));
            }
            AppLocaleList created = new AppLocaleList(arrayList);
            this.primary = locales;
            this.secondary = created;
            return created;
        }
    }

    /**
     * Double-checked locking: a second check inside the lock stops two threads from both creating
     * an instance. The Context passed by later callers is ignored once the instance exists.
     */
    public static ServiceContainer getInstance(Context context) {
        ServiceContainer result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    // Kind 0 takes the default branch of the (Context, int) constructor: it keeps
                    // the application context, an empty registration set and an empty instance
                    // cache.
                    result = new ServiceContainer(context, 0);
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Kind 5 builds the three StateHolders used by route, isTracked and hasAny. Kind 15 builds an
     * AtomicReference to an empty thread map plus a monitor object for the scoped accessors. Kind
     * 13 fills only primary, and other unlisted kinds only set the SyncLock used by getLocales;
     * every slot not named stays null.
     */
    public ServiceContainer(int kind) {
        switch (kind) {
            case 3:
                this.primary = new SizedStore(16);
                this.secondary = new KeyedListMap();
                this.context = new SyncLock(25);
                return;
            case 5:
                this.primary = new StateHolder(7);
                this.secondary = new StateHolder(7);
                this.context = new StateHolder(7);
                return;
            case 13:
                this.primary = new KeyedListMap();
                return;
            case 15:
                this.primary = new AtomicReference<>(ThreadValueMap.empty);
                this.secondary = new Object();
                return;
            case 17:
                this.primary = new WeakHashMap<>();
                this.secondary = new WeakHashMap<>();
                this.context = new WeakHashMap<>();
                return;
            default:
                this.context = new SyncLock(25);
                return;
        }
    }

    public ServiceContainer(Object primary, Object secondary, Object context) {
        this.primary = primary;
        this.secondary = secondary;
        this.context = context;
    }

    public ServiceContainer() {
    }

    /**
     * Throws the Kotlin uninitialized-property exception when secondary was never set, so callers
     * never receive null.
     */
    public KeyboardActionSet getKeyboardActions() {
        KeyboardActionSet keyboardActions = (KeyboardActionSet) this.secondary;
        if (keyboardActions != null) {
            return keyboardActions;
        }
        Intrinsics.throwUninitializedPropertyAccessException("keyboardActions");
        throw null;
    }

    /**
     * Values 0 and 1 skip the check and return false. Values outside 0–7 are logged and return
     * false. Only 5, 6 and 7 cause an effect, so for example 3 passes the check and then returns
     * false.
     */
    public boolean handleImeAction(int imeAction) {
        // every action apart from 0 and 1 needs the keyboard actions to be set
        if (imeAction == 7) {
            getKeyboardActions();
        } else if (imeAction == 2) {
            getKeyboardActions();
        } else if (imeAction == 6) {
            getKeyboardActions();
        } else if (imeAction == 5) {
            getKeyboardActions();
        } else if (imeAction == 3) {
            getKeyboardActions();
        } else if (imeAction == 4) {
            getKeyboardActions();
        } else if (imeAction != 1 && imeAction != 0) {
            ErrorLogger.fail("invalid ImeAction");
            return false;
        }
        // Action 6 moves focus with direction 1 and action 5 with direction 2, both requiring a
        // focus controller in context.
        if (imeAction == 6) {
            FocusController focusController = (FocusController) this.context;
            if (focusController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("focusManager");
                throw null;
            }
            ((FocusControllerImpl) focusController).moveFocus(1, true);
            return true;
        }
        if (imeAction == 5) {
            FocusController focusController = (FocusController) this.context;
            if (focusController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("focusManager");
                throw null;
            }
            ((FocusControllerImpl) focusController).moveFocus(2, true);
            return true;
        }
        // Action 7 runs the handler in primary when there is one and otherwise falls through to
        // false.
        if (imeAction == 7) {
            ActionHandle handle = (ActionHandle) this.primary;
            if (handle != null) {
                ((ActionRunner) handle).run();
                return true;
            }
        }
        return false;
    }

    /**
     * The main thread's value lives directly in context; other threads read the current map
     * snapshot from the AtomicReference without locking. The result is null for a thread that
     * never called setScoped.
     */
    public Object getScoped() {
        long threadId = ThreadIds.currentId();
        if (threadId == MainThread.id) {
            return this.context;
        }
        ThreadValueMap threadValues = (ThreadValueMap) ((AtomicReference) this.primary).get();
        int index = threadValues.indexOf(threadId);
        if (index >= 0) {
            return threadValues.values[index];
        }
        return null;
    }

    /**
     * Checks primary, then context, then secondary, and returns false only when all three sets are
     * empty.
     */
    public boolean hasAny() {
        ItemSet primaryItems = ((StateHolder) this.primary).entries;
        boolean hasItems = true;
        if (!primaryItems.isEmpty()) {
            return true;
        }
        ItemSet contextItems = ((StateHolder) this.context).entries;
        if (contextItems.isEmpty()) {
            ItemSet secondaryItems = ((StateHolder) this.secondary).entries;
            if (secondaryItems.isEmpty()) {
                hasItems = false;
            }
        }
        return hasItems;
    }

    /**
     * Compares the scope's current value by identity with the value captured in the (scope,
     * parent) constructor. A changed value gives true. An unchanged value defers to the parent
     * chain, which ends in false at a null parent.
     */
    public boolean isIdle() {
        if (((ValueSource) this.primary).getValue() == this.context) {
            ServiceContainer parent = (ServiceContainer) this.secondary;
            if (parent == null || !parent.isIdle()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the offset from the shared params of the DrawHolder held in context; the other draw
     * setters and getters here write and read the same params object.
     */
    public long getOffset() {
        return ((DrawHolder) this.context).params.offset;
    }

    /** The Notifier that the (Context, 10) constructor keeps in secondary. */
    public Notifier getNotifier() {
        return (Notifier) this.secondary;
    }

    /**
     * Needs the (Context, 10) constructor. The previous notification is dismissed first. Labels
     * from all results are merged, and duplicates are dropped in first-seen order, so labels [a,
     * b] and [b, c] give "a · b · c".
     */
    public void notifyResults(String word, List results) {
        Context context = (Context) this.context;
        // getClass on a null word or list throws NullPointerException before anything is shown.
        word.getClass();
        results.getClass();
        ((Notifier) this.secondary).dismissNotification();
        ArrayList arrayList = new ArrayList();
        Iterator it = results.iterator();
        while (it.hasNext()) {
            CollectionsKt.addAll(arrayList, ((DictionaryEntry) it.next()).labels);
        }
        List distinct = CollectionsKt.toList(new LinkedHashSet(arrayList));
        String summary = distinct.isEmpty() ? context.getString(R.string.thesaurus_no_related_words, word) : CollectionUtils.joinToString(distinct, " · ", null, null, null, 62);
        summary.getClass();
        String title = context.getString(R.string.thesaurus_title, word);
        title.getClass();
        // Passing false for the favourite flag means the share action is added instead.
        showNotification(word, title, summary, false, false);
    }

    /**
     * Takes the key's list out of the map and drops the listener held in context. The list is put
     * back only if entries remain, so a list holding just that listener leaves no empty entry
     * behind.
     */
    public void removeListener() {
        KeyedListMap listMap = (KeyedListMap) this.primary;
        String key = (String) this.secondary;
        List list = listMap.remove(key);
        if (list != null) {
            list.remove((ChangeListener) this.context);
        }
        if (list != null && !list.isEmpty()) {
            listMap.put(key, list);
        }
    }

    public void setDelegate(DrawDelegate delegate) {
        ((DrawHolder) this.context).params.delegate = delegate;
    }

    public void setCallback(DrawCallback callback) {
        ((DrawHolder) this.context).params.callback = callback;
    }

    /**
     * Kind 10 sets up notifications: it keeps the given context, the system NotificationManager
     * and a Notifier. Any other kind sets up the startup initializer used by registerModules and
     * resolveInstance.
     */
    public ServiceContainer(Context context, int kind) {
        switch (kind) {
            case 10:
                this.context = context;
                this.primary = context.getSystemService(NotificationManager.class);
                this.secondary = new Notifier(context);
                return;
            default:
                this.context = context.getApplicationContext();
                this.secondary = new HashSet<>();
                this.primary = new HashMap<>();
                return;
        }
    }

    public void setAdapter(DrawAdapter adapter) {
        ((DrawHolder) this.context).params.adapter = adapter;
    }

    public void setScoped(Object value) {
        long threadId = ThreadIds.currentId();
        if (threadId == MainThread.id) {
            this.context = value;
            return;
        }
        synchronized (this.secondary) {
            ThreadValueMap threadValues = (ThreadValueMap) ((AtomicReference) this.primary).get();
            int index = threadValues.indexOf(threadId);
            if (index >= 0) {
                threadValues.values[index] = value;
            } else {
                ((AtomicReference) this.primary).set(threadValues.with(threadId, value));
            }
        }
    }

    /**
     * Builds an action with no icon, titled from the given string resource.
     */
    public Notification.Action createAction(int titleRes, PendingIntent pendingIntent) {
        Notification.Action action = new Notification.Action.Builder(null, ((Context) this.context).getString(titleRes), pendingIntent).build();
        action.getClass();
        return action;
    }

    /**
     * Ordinal 0 adds to primary and context. Ordinal 1 adds to secondary and context. Ordinals 2
     * and 3 send owned items to context and unowned ones to primary or secondary respectively. Any
     * other ordinal is reported as unexpected.
     */
    public void route(TrackedItem item, ChangeKind kind) {
        int ordinal = kind.ordinal();
        StateHolder primaryItems = (StateHolder) this.primary;
        StateHolder secondaryItems = (StateHolder) this.secondary;
        StateHolder contextItems = (StateHolder) this.context;
        if (ordinal == 0) {
            primaryItems.add(item);
            contextItems.add(item);
        } else if (ordinal == 1) {
            secondaryItems.add(item);
            contextItems.add(item);
        } else if (ordinal == 2) {
            if (item.owner != null) {
                contextItems.add(item);
            } else {
                primaryItems.add(item);
            }
        } else if (ordinal == 3) {
            if (item.owner != null) {
                contextItems.add(item);
            } else {
                secondaryItems.add(item);
            }
        } else {
            ErrorLogger.unexpectedCase();
        }
    }

    /**
     * Resolves depth-first. A component is instantiated through its no-arg constructor, each
     * uncached dependency is resolved first, and then create runs with the stored context. Only
     * after that is the class removed from the in-progress set and cached.
     */
    public Object resolveInstance(Class clazz, HashSet initializing) {
        HashMap cache = (HashMap) this.primary;
        boolean tracing = Trace.isEnabled();
        Object dependency = null;
        try {
            if (tracing) {
                Trace.beginSection(clazz.getSimpleName());
            }
            // classes still being created are in the set, so meeting one again means a cycle
            if (initializing.contains(clazz)) {
                throw new IllegalStateException("Cannot initialize " + clazz.getName() + ". Cycle detected.");
            }
            if (!cache.containsKey(clazz)) {
                initializing.add(clazz);
                try {
                    StartupComponent component = (StartupComponent) clazz.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class cls : (List<Class>) dependencies) {
                            if (!cache.containsKey(cls)) {
                                // The nested result is not used here; the call only ensures the
                                // dependency is in the cache before this component's create runs.
                                resolveInstance(cls, initializing);
                            }
                        }
                    }
                    Object createdInstance = component.create((Context) this.context);
                    initializing.remove(clazz);
                    cache.put(clazz, createdInstance);
                    dependency = createdInstance;
                } catch (Throwable th) {
                    throw new StartupFailure(th);
                }
            } else {
                dependency = cache.get(clazz);
            }
            return dependency;
        } finally {
            Trace.endSection();
        }
    }

    public void setOffset(long offset) {
        ((DrawHolder) this.context).params.offset = offset;
    }

    /**
     * Captures the scope's value at construction so isIdle can later detect whether it has
     * changed.
     */
    public ServiceContainer(ContextContainer scope, ServiceContainer parent) {
        this.primary = scope;
        this.secondary = parent;
        this.context = scope.getValue();
    }

    /**
     * Bundle entries whose value equals the startup_component string are treated as class names.
     * Only those assignable to StartupComponent are added to the registration set, which keeps
     * growing across calls. A null bundle does nothing.
     */
    public final void registerModules(Bundle bundle) {
        HashSet registered = (HashSet) this.secondary;
        String key = ((Context) this.context).getString(R.string.startup_component);
        if (bundle != null) {
            try {
                HashSet resolved = new HashSet<>();
                for (String entry : bundle.keySet()) {
                    if (key.equals(bundle.getString(entry, null))) {
                        Class<?> clazz = Class.forName(entry);
                        if (StartupComponent.class.isAssignableFrom(clazz)) {
                            registered.add(clazz);
                        }
                    }
                }
                // One in-progress set is shared across all registered classes; already built
                // instances are taken from the cache rather than created again.
                for (Class cls : (HashSet<Class>) registered) {
                    resolveInstance(cls, resolved);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupFailure(e);
            }
        }
    }

    /**
     * Needs the (Context, 10) constructor. Tapping the notification opens MainActivity with the
     * word as an extra, and each PendingIntent here uses its own request code.
     */
    public final void showNotification(String word, String title, String text, boolean withThesaurus, boolean withFavourite) {
        Context context = (Context) this.context;
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("example.quickword.extra.WORD", word);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        activity.getClass();
        Notification.Builder builder = new Notification.Builder(context, "lookup").setSmallIcon(R.drawable.ic_notification).setContentTitle(title);
        // The collapsed text is the first item of the LineIterator, while the big-text style shows
        // the whole text. Text that yields no items throws NoSuchElementException.
        LineIterator lines = new LineIterator(text);
        if (!lines.hasNext()) {
            throw new NoSuchElementException("Sequence is empty.");
        }
        Notification.Builder notificationBuilder = builder.setContentText(lines.next())
                .setStyle(new Notification.BigTextStyle().bigText(text)).setContentIntent(activity).setAutoCancel(true)
                .setTimeoutAfter(30000L);
        notificationBuilder.getClass();
        if (withThesaurus) {
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 2, new Intent(context, ThesaurusActionReceiver.class).setAction("example.quickword.action.THESAURUS").putExtra("example.quickword.extra.WORD", word), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            broadcast.getClass();
            notificationBuilder.addAction(createAction(R.string.action_thesaurus, broadcast));
        }
        // Actions are added in this order: optional thesaurus, open, and then either favourite or
        // share.
        notificationBuilder.addAction(createAction(R.string.action_open, activity));
        if (withFavourite) {
            PendingIntent favouriteBroadcast = PendingIntent.getBroadcast(context, 3, new Intent(context, FavouriteActionReceiver.class).setAction("example.quickword.action.FAVOURITE").putExtra("example.quickword.extra.WORD", word), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            favouriteBroadcast.getClass();
            notificationBuilder.addAction(createAction(R.string.action_favourite, favouriteBroadcast));
        } else {
            // The share body is the word, a blank line, and then the full text.
            PendingIntent shareActivity = PendingIntent.getActivity(context, 1, Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, word).putExtra(Intent.EXTRA_TEXT, word + "\n\n" + text), null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            shareActivity.getClass();
            notificationBuilder.addAction(createAction(R.string.action_share, shareActivity));
        }
        ((NotificationManager) this.primary).notify(1, notificationBuilder.build());
    }

    /**
     * Walks the emoji trie one code point at a time from the repository root and reports up to
     * maxMatches sequences through the callback. When replaceAll is false, a match is reported
     * only if the paint has no glyph for it. The start index must be readable even when start
     * equals end, because the first code point is read before the loop.
     */
    public final Object findEmojiMatch(CharSequence text, int start, int end, int maxMatches, boolean replaceAll, MatchCallback callback) {
        boolean accepted;
        EmojiMatcher matcher = new EmojiMatcher(((EmojiRepository) this.secondary).root);
        int codePointAt = Character.codePointAt(text, start);
        int position = start;
        int matchCount = 0;
        boolean keepGoing = true;
        int matchStart = start;
        while (position < end && matchCount < maxMatches && keepGoing) {
            EmojiNode node = matcher.current.children.get(codePointAt);
            // 1: no match, restart after the first code point; 2: keep extending; 3: a match ends here
            int action = 2;
            // Outside state 2, a code point with no child restarts scanning one code point later,
            // and one with a child begins a candidate at depth 1.
            if (matcher.state != 2) {
                if (node == null) {
                    matcher.reset();
                    action = 1;
                } else {
                    matcher.state = 2;
                    matcher.current = node;
                    matcher.depth = 1;
                }
            } else if (node != null) {
                matcher.current = node;
                matcher.depth++;
            } else if (codePointAt == 65038) {
                matcher.reset();
                action = 1;
            } else if (codePointAt != 65039) {
                EmojiNode current = matcher.current;
                EmojiEntry entry = current.entry;
                if (entry != null) {
                    // A sequence longer than one code point that ends on a node with an entry is a
                    // match. A single code point matches only when isCompleteMatch holds.
                    if (matcher.depth != 1) {
                        matcher.matched = current;
                        matcher.reset();
                        action = 3;
                    } else if (!matcher.isCompleteMatch()) {
                        matcher.reset();
                        action = 1;
                    } else {
                        matcher.matched = matcher.current;
                        matcher.reset();
                        action = 3;
                    }
                } else {
                    matcher.reset();
                    action = 1;
                }
            }
            matcher.lastCodePoint = codePointAt;
            // Action 1 backtracks: scanning resumes one code point after matchStart, not at
            // position. For example, for "XY" where X begins a path that Y does not continue and X
            // has no entry, Y is then examined from the root.
            if (action == 1) {
                position = matchStart + Character.charCount(Character.codePointAt(text, matchStart));
                matchStart = position;
                if (position < end) {
                    codePointAt = Character.codePointAt(text, position);
                }
            } else if (action != 2) {
                // For action 3 the current code point is not consumed, so the match spans
                // [matchStart, position) and the next iteration reads the same code point from the
                // idle state. matchStart moves even when a match is skipped because it has a
                // glyph.
                if (action == 3) {
                    if (replaceAll || !hasGlyph(text, matchStart, position, matcher.matched.entry)) {
                        accepted = callback.onMatch(text, matchStart, position, matcher.matched.entry);
                        matchCount++;
                        keepGoing = accepted;
                        matchStart = position;
                    }
                }
                matchStart = position;
            } else {
                position += Character.charCount(codePointAt);
                if (position < end) {
                    codePointAt = Character.codePointAt(text, position);
                }
            }
        }
        // A candidate still open at the end of the text is reported as a final match, under the
        // same depth, limit, callback and glyph conditions as matches inside the loop. The
        // callback's result is returned in every case.
        if (matcher.state != 2 || matcher.current.entry == null || ((matcher.depth <= 1 && !matcher.isCompleteMatch()) || matchCount >= maxMatches || !keepGoing || (!replaceAll && hasGlyph(text, matchStart, position, matcher.current.entry)))) {
            return callback.result();
        }
        callback.onMatch(text, matchStart, position, matcher.current.entry);
        return callback.result();
    }
}
