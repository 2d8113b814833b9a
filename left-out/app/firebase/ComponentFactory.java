/*
 * Packs many small callbacks into one class: the kind fixed at construction picks which branch
 * runs inside each interface method. Kinds 0, 4, 12 to 15, 21 and 22 build components from a
 * dependency container, and 16 to 19 forward transition events. Kind 5 reads stored transport
 * contexts from SQLite, 8 to 10 report app or device details, and 1 answers a task continuation. A
 * kind not listed in a method's switch takes that method's default branch, so calling a method
 * meant for another kind still returns something.
 */
package app.firebase;

import tasks.PendingTask;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import eventstore.StoreFunction;

import components.QualifiedKey;

public final class ComponentFactory implements components.InstanceFactory, tasks.ResultContinuation, versions.ContextInfoExtractor, StoreFunction, transitions.ListenerNotifier {
    /**
     * Selects the branch in every method; set once by the constructor and never changed.
     */
    public final int kind;

    @Override // components.InstanceFactory
    public final Object create(di.DependencyContainer container) {
        // Kinds not named below, including those used through the other interfaces, return
        // TransportRegistrar.a(container).
        switch (this.kind) {
            case 0:
                return FirebaseInstallationsRegistrar.a(container);
            case 4:
                // Collects every LibraryVersion bound in the container into a set, which the
                // publisher receives together with the shared registry.
                Set libraryVersions = container.setOf(QualifiedKey.of(platform.LibraryVersion.class));
                // Double-checked creation of the process-wide SharedRegistry: the unlocked read
                // skips locking once the instance exists, and the second read under the class lock
                // stops two threads that both saw null from each building one.
                platform.SharedRegistry registry = platform.SharedRegistry.instance;
                if (registry == null) {
                    synchronized (platform.SharedRegistry.class) {
                        registry = platform.SharedRegistry.instance;
                        if (registry == null) {
                            registry = new platform.SharedRegistry(0);
                            platform.SharedRegistry.instance = registry;
                        }
                    }
                }
                return new platform.UserAgentPublisher(libraryVersions, registry);
            case 12:
                // Kinds 12, 13 and 14 each read a different lazily held value of
                // ExecutorsRegistrar and cast it to ScheduledExecutorService.
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 13:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 14:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 15:
                // reading the field makes sure the registrar class is initialized
                components.LazyValue registrarExecutor = ExecutorsRegistrar.a;
                // Returns the shared inline executor instance rather than a new one.
                return executors.InlineExecutor.INSTANCE;
            case 21:
                return TransportRegistrar.c(container);
            case 22:
                return TransportRegistrar.b(container);
            default:
                return TransportRegistrar.a(container);
        }
    }

    @Override // transitions.ListenerNotifier
    public final void notifyListener(transitions.TransitionListener listener, transitions.TransitionItem transition) {
        // Kinds 16 to 18 pass the transition to onStart, onEnd and onCancel; 19 and every other
        // kind call onPause or onResume without it.
        switch (this.kind) {
            case 16:
                listener.onStart(transition);
                return;
            case 17:
                listener.onEnd(transition);
                return;
            case 18:
                listener.onCancel(transition);
                return;
            case 19:
                listener.onPause();
                return;
            default:
                listener.onResume();
                return;
        }
    }

    @Override // eventstore.StoreFunction
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 5:
                // The join with events lists only contexts that have at least one stored event,
                // and DISTINCT collapses a context with many events into one row; including _id,
                // which is never read, keeps two contexts with equal backend, priority and extras
                // as separate rows.
                Cursor rawQuery = ((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                try {
                    ArrayList arrayList = new ArrayList();
                    while (rawQuery.moveToNext()) {
                        transport.ContextBuilder builder = runtime.TransportInfo.builder();
                        builder.setBackendName(rawQuery.getString(1));
                        // The stored integer is turned back into a priority value by
                        // PriorityMapping.fromValue.
                        builder.priority = priorities.PriorityMapping.fromValue(rawQuery.getInt(2));
                        String string = rawQuery.getString(3);
                        // Extras are stored as Base64 text decoded with default flags; a NULL
                        // column stays null rather than becoming an empty array.
                        builder.extras = string == null ? null : Base64.decode(string, 0);
                        arrayList.add(builder.build());
                    }
                    return arrayList;
                } finally {
                    rawQuery.close();
                }
            default:
                // Any other kind treats the argument as a cursor and reports true when it has at
                // least one row; the cursor is left open for the caller.
                Cursor cursor = (Cursor) obj;
                return Boolean.valueOf(cursor.getCount() > 0);
        }
    }

    @Override // versions.ContextInfoExtractor
    public final String getContextInfo(Context context) {
        String str = "";
        switch (this.kind) {
            case 8:
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                // Kinds 8 and 9 give the target or minimum SDK level as decimal text, or the empty
                // string when the context has no ApplicationInfo.
                return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : str;
            case 9:
                ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                return applicationInfo2 != null ? String.valueOf(applicationInfo2.minSdkVersion) : str;
            case 10:
                int i = Build.VERSION.SDK_INT;
                // Features are tested in the order tv, watch, auto, embedded and the first match
                // wins, so a device reporting both television and watch gets "tv"; embedded is
                // checked only on API 26 or later, and no match leaves the empty string.
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                    str = "tv";
                } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                    str = "watch";
                } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                    str = "auto";
                } else if (i >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                    str = "embedded";
                }
                return str;
            default:
                // getInstallerPackageName returns null when no installer is recorded, which yields
                // the empty string; otherwise the name is passed to FirebaseCommonRegistrar.a.
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : str;
        }
    }

    @Override // tasks.ResultContinuation
    public final Object then(PendingTask task) {
        // The task is ignored: kind 1 yields the boxed Integer 403 and every other kind yields -1.
        switch (this.kind) {
            case 1:
                return 403;
            default:
                return -1;
        }
    }

    public ComponentFactory(int i) {
        this.kind = i;
    }
}
