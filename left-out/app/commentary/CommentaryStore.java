package app.commentary;

import M.t0_2;
import M.v0_2;
import a2.A_2;
import a2.C_2;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.G_2;
import androidx.lifecycle.B_2;
import androidx.work.impl.WorkDatabase;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import org.xmlpull.v1.XmlPullParserException;
import I0.b_2;
import z0.D_2;
import z0.v_2;
import z0.x_2;
import z0.y_2;

public final class CommentaryStore implements y_2, O3.d_2, M.r_2, G1.a_2 {

    public CommentaryStore(int kind) {
        this.kind = kind;
        switch (kind) {
            case 4:
                this.primary = new H1.e_2();
                this.secondary = null;
                return;
            case 11:
                return;
            default:
                this.primary = new B_2();
                this.secondary = new K0.k_2();
                handleConstraint(y_2.h);
                return;
        }
    }

    /**
     * Blocks until no other process holds the lock on this file. Returns null on any failure after
     * releasing whatever was acquired, so callers must allow for running without the lock.
     */
    public static CommentaryStore acquireProcessLock(Context context) {
        FileChannel channel = null;
        FileLock lock = null;
        try {
            File file = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(file, "rw").getChannel();
            lock = channel.lock();
            // The channel goes into primary and the lock into secondary, which is the layout
            // releaseProcessLock casts to.
            return new CommentaryStore(channel, 2, lock);
        } catch (IOException | Error | OverlappingFileLockException e) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ignored) {
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Reads only the first "id" attribute. The constraint set it builds is stored in secondary
     * under that id, even when parsing stopped early because of an XML or IO error.
     */
    public final void loadConstraintSet(Context context, XmlResourceParser xmlResourceParser) {
        x.m_2 constraintSet = new x.m_2();
        int attributeCount = xmlResourceParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if (!"id".equals(xmlResourceParser.getAttributeName(i))) {
                continue;
            }
            String attributeValue = xmlResourceParser.getAttributeValue(i);
            int identifier;
            // When getIdentifier is not used, the value is read as a number after its first
            // character, so "x42" gives 42. A non-numeric remainder throws NumberFormatException
            // out of this method.
            if (attributeValue.contains("/")) {
                identifier = context.getResources().getIdentifier(attributeValue.substring(attributeValue.indexOf(47) + 1), "id", context.getPackageName());
            } else {
                identifier = -1;
            }
            if (identifier == -1) {
                if (attributeValue.length() > 1) {
                    identifier = Integer.parseInt(attributeValue.substring(1));
                } else {
                    Log.e("ConstraintLayoutStates", "error in parsing id");
                }
            }
            try {
                int eventType = xmlResourceParser.getEventType();
                x.h_2 constraint = null;
                while (true) {
                    // The XmlPullParser event codes are used here: 0 is start of document, 1 is
                    // end of document, 2 is a start tag and 3 is an end tag.
                    if (eventType == 1) {
                        break;
                    } else if (eventType != 0) {
                        if (eventType == 2) {
                            String name = xmlResourceParser.getName();
                            switch (name) {
                                case "CustomAttribute":
                                    // Child elements are only valid inside an open Constraint,
                                    // Barrier or Guideline. Otherwise a RuntimeException with the
                                    // line number is thrown.
                                    if (constraint == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                                    x.b_2.a(context, xmlResourceParser, constraint.f);
                                    break;
                                case "Layout":
                                    if (constraint == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                                    constraint.d.a(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case "Constraint":
                                    constraint = x.m_2.d(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case "Barrier":
                                    constraint = x.m_2.d(context, Xml.asAttributeSet(xmlResourceParser));
                                    constraint.d.c0 = 1;
                                    break;
                                case "Transform":
                                    if (constraint == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                                    constraint.e.a(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case "PropertySet":
                                    if (constraint == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                                    constraint.b.a(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case "Motion":
                                    if (constraint == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                    }
                                    constraint.c.a(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case "Guideline":
                                    constraint = x.m_2.d(context, Xml.asAttributeSet(xmlResourceParser));
                                    constraint.d.a = true;
                                    break;
                            }
                        } else if (eventType == 3) {
                            String name = xmlResourceParser.getName();
                            // The closing ConstraintSet tag ends the loop, even if more of the
                            // document follows.
                            if ("ConstraintSet".equals(name)) {
                                break;
                            } else if (name.equalsIgnoreCase("Constraint")) {
                                // A closing Constraint stores the element under its own id and
                                // clears it, so later children need a new opening element.
                                constraintSet.c.put(constraint.a, constraint);
                                constraint = null;
                            }
                        }
                    } else {
                        xmlResourceParser.getName();
                    }
                    eventType = xmlResourceParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((SparseArray) this.secondary).put(identifier, constraintSet);
            break;
        }
    }

    public final void releaseProcessLock() {
        // The lock is released before its channel is closed. An IOException from release skips the
        // close.
        try {
            ((FileLock) this.secondary).release();
            ((FileChannel) this.primary).close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }

    @Override
    public final int b(byte[] data, int offset, int length) throws R3.a_2 {
        // Only the sign of length is checked. The range from offset to offset + length must fit in
        // data, or indexing throws.
        if (length < 0) {
            throw new R3.a_2("invalid length specified to decrpyt data");
        }
        // XOR each byte with the key stream, then update the keys with the original byte
        for (int index = offset; index < offset + length; index++) {
            byte plain = data[index];
            // Each output byte depends on the keys, and the keys depend on every earlier input
            // byte. Bytes must therefore be passed exactly once and in stream order.
            byte encrypted = (byte) ((((Q3.b_2) this.primary).a() & 255) ^ plain);
            ((Q3.b_2) this.primary).c(plain);
            data[index] = encrypted;
        }
        return length;
    }

    public final void addEntry(Object value, String name) {
        String entry = name + "=" + value;
        ((ArrayList) this.primary).add(entry);
    }

    /**
     * Only a successful task whose Bundle contains "google.messenger" is replaced, by a new call
     * through the delegate using the stored bundle. Every other task is returned unchanged.
     */
    @Override
    public final Object e(G1.r_2 task) {
        f1.b_2 delegate = (f1.b_2) this.primary;
        if (task.h()) {
            Bundle bundle = (Bundle) task.f();
            if (bundle != null && bundle.containsKey("google.messenger")) {
                task = delegate.a((Bundle) this.secondary).i(f1.h_2.k, f1.d_2.l);
            }
        }
        return task;
    }

    public final void f(boolean z) {
        // When v_3 is set, the same callback is forwarded to its manager, always with true
        // whatever z was.
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.f(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void g(boolean z) {
        G_2 fragment = (G_2) this.secondary;
        Context context = fragment.t.j;
        androidx.fragment.app.p_2 user_display = fragment.v_3;
        if (user_display != null) {
            user_display.l().l.g(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void h(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.h(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void i(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.i(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void j(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.j(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void k(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.k(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void l(boolean z) {
        G_2 fragment = (G_2) this.secondary;
        Context context = fragment.t.j;
        androidx.fragment.app.p_2 user_display = fragment.v_3;
        if (user_display != null) {
            user_display.l().l.l(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void m(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.m(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void n(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.n(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void o(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.o(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    @Override
    public final v0_2 p(View view, v0_2 insets) {
        C_2 initialPadding = (C_2) this.secondary;
        int start = initialPadding.a;
        K.g_2 callback = (K.g_2) this.primary;
        t0_2 insetsImpl = insets.a;
        E.c_2 barInsets = insetsImpl.f(7);
        E.c_2 gestureInsets = insetsImpl.f(32);
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) callback.b;
        bottomSheetBehavior.E = barInsets.b;
        boolean isRtl = A_2.e(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean paddingBottomEnabled = bottomSheetBehavior.w;
        if (paddingBottomEnabled) {
            // Bottom padding is the inset value plus the original bottom padding, and it is
            // recomputed from scratch on every call.
            bottomSheetBehavior.D = insets.a();
            paddingBottom = bottomSheetBehavior.D + initialPadding.c;
        }
        int end = initialPadding.b;
        if (bottomSheetBehavior.x) {
            // Start and end swap sides in right-to-left layouts. For example, left-to-right with
            // start 16 and barInsets.a 24 gives a left padding of 40.
            paddingLeft = (isRtl ? end : start) + barInsets.a;
        }
        if (bottomSheetBehavior.y) {
            paddingRight = (isRtl ? start : end) + barInsets.c;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginLeftEnabled = bottomSheetBehavior.A;
        int left = barInsets.a;
        boolean marginChanged = false;
        // Each margin is written only if it differs, so that the view does not request a layout
        // when nothing changed.
        if (marginLeftEnabled && marginLayoutParams.leftMargin != left) {
            marginLayoutParams.leftMargin = left;
            marginChanged = true;
        }
        int right = barInsets.c;
        if (bottomSheetBehavior.B && marginLayoutParams.rightMargin != right) {
            marginLayoutParams.rightMargin = right;
            marginChanged = true;
        }
        if (bottomSheetBehavior.C) {
            int topMargin = marginLayoutParams.topMargin;
            int top = barInsets.b;
            if (topMargin != top) {
                marginLayoutParams.topMargin = top;
                marginChanged = true;
            }
        }
        if (marginChanged) {
            view.setLayoutParams(marginLayoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (callback.a) {
            bottomSheetBehavior.u = gestureInsets.d;
        }
        // The behaviour recalculates only when one of the values it reads was updated above.
        if (paddingBottomEnabled || callback.a) {
            bottomSheetBehavior.M();
        }
        return insets;
    }

    public final void q(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.q(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void r(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.r(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void s(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.s(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    public final void t(boolean z) {
        androidx.fragment.app.p_2 user_display = ((G_2) this.secondary).v_3;
        if (user_display != null) {
            user_display.l().l.t(true);
        }

        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            Object dialog = it.next();
            B3.f.u(dialog);
            throw null;
        }

    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 10:
                // For kind 10, the output looks like "Name{a=1, b=2}", with entries in the order
                // addEntry received them.
                StringBuilder sb = new StringBuilder(100);
                sb.append(this.secondary.getClass().getSimpleName());
                sb.append('{');
                ArrayList<String> entries = (ArrayList<String>) this.primary;
                int size = entries.size();
                for (int i = 0; i < size; i++) {
                    sb.append(entries.get(i));
                    if (i < size - 1) {
                        sb.append(", ");
                    }
                }
                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public final ArrayList getDependentWorkSpecIds(String prerequisiteId) {
        // A null id binds SQL NULL, and NULL never equals a stored value, so the result is then
        // empty.
        m0.l_2 statement = m0.l_2.a("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1);
        if (prerequisiteId == null) {
            statement.o(1);
        } else {
            statement.p(prerequisiteId, 1);
        }
        WorkDatabase workDatabase = (WorkDatabase) this.primary;
        workDatabase.b();
        Cursor cursor = D_2.I(workDatabase, statement, false);
        try {
            ArrayList ids = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                ids.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return ids;
        } finally {
            // Both the cursor and the statement are released even if reading throws.
            cursor.close();
            statement.b();
        }
    }

    public final boolean hasNoUnfinishedPrerequisites(String workSpecId) {
        // The query always returns a single row. Its value is 1 when none of this work spec's
        // prerequisites are in a state other than 2, including when it has no prerequisites or the
        // id is null.
        m0.l_2 statement = m0.l_2.a("SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)", 1);
        if (workSpecId == null) {
            statement.o(1);
        } else {
            statement.p(workSpecId, 1);
        }
        WorkDatabase workDatabase = (WorkDatabase) this.primary;
        workDatabase.b();
        Cursor cursor = D_2.I(workDatabase, statement, false);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
            statement.b();
        }
    }

    /**
     * Every state goes to primary first. Only x_2 and v_2 states also complete the future, and
     * other states leave it pending.
     */
    public final void handleConstraint(t1.g_2 state) {
        ((B_2) this.primary).h(state);
        K0.k_2 future = (K0.k_2) this.secondary;
        if (state instanceof x_2) {
            future.j((x_2) state);
        } else if (state instanceof v_2) {
            future.k(((v_2) state).d);
        }
    }

    public CommentaryStore(F1.b_2 owner, AlertDialog alertDialog) {
        this.kind = 9;
        this.secondary = owner;
        this.primary = alertDialog;
    }

    public CommentaryStore(G_2 fragmentManager) {
        this.kind = 7;
        this.primary = new CopyOnWriteArrayList();
        this.secondary = fragmentManager;
    }

    public CommentaryStore(WorkDatabase workDatabase) {
        this.kind = 0;
        this.primary = workDatabase;
        this.secondary = new b_2(workDatabase, 0);
    }

    /**
     * Kind 10 collects name=value entries for toString and labels them with the class name of the
     * given instance.
     */
    public CommentaryStore(Object instance) {
        this.kind = 10;
        l1.t_2.e(instance);
        this.secondary = instance;
        this.primary = new ArrayList();
    }

    /**
     * The generic form is used by acquireProcessLock with kind 2. The caller must pass field types
     * that match the methods used with that kind.
     */
    public CommentaryStore(Object first, int kind, Object second) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
    }

    /**
     * Builds a 12-byte header from a non-empty password and a verifier. The header is left in
     * secondary, and the key state is left positioned after the header, ready for the data that
     * follows.
     */
    public CommentaryStore(char[] password, long verifier) throws R3.a_2 {
        this.kind = 5;
        this.primary = new Q3.b_2();
        if (password == null || password.length <= 0) {
            throw new R3.a_2("input password is null or empty, cannot initialize standard encrypter");
        }
        ((Q3.b_2) this.primary).b(password);
        byte[] header = new byte[12];
        SecureRandom secureRandom = new SecureRandom();
        // This pass only produces random filler. Its key state is thrown away by the reset below,
        // and its output is encrypted again afterwards.
        for (int i = 0; i < 12; i++) {
            byte plain = (byte) secureRandom.nextInt(256);
            byte encrypted = (byte) ((((Q3.b_2) this.primary).a() & 255) ^ plain);
            ((Q3.b_2) this.primary).c(plain);
            header[i] = encrypted;
        }
        this.secondary = header;
        ((Q3.b_2) this.primary).b(password);
        byte[] headerBytes = (byte[]) this.secondary;
        // The last two header bytes carry bits 16 to 31 of the verifier. For example, verifier
        // 0x12345678 gives header[11] = 0x12 and header[10] = 0x34.
        headerBytes[11] = (byte) (verifier >>> 24);
        headerBytes[10] = (byte) (verifier >>> 16);
        // This runs after the overwrite, so the verifier bytes are encrypted together with the
        // filler and advance the keys like any other byte.
        b(headerBytes, 0, headerBytes.length);
    }
}
