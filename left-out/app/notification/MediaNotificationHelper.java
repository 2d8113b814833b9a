package app.notification;

import C.e_2;
import C2.j_2;
import G1.r_2;
import Q0.h_2;
import Q0.m_2;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import app.async.ResultCallback;
import dispatch.Dispatcher;
import f1.d_2;
import f1.n_2;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import logging.LogType;
import app.shared.O0_2;
import app.shared.U0;
import app.shared.u_2;
import app.commentary.CommentaryStore;
import text.StringUtils;

public final class MediaNotificationHelper {

    public void putAutoMetadata(String str, String str2) {
        Map<String, String> map = (Map) this.autoMetadata;
        if (map == null) {
            throw new IllegalStateException("Property \"autoMetadata\" has not been set");
        }
        map.put(str, str2);
    }

    public h_2 build() {
        String str = ((String) this.contextHolder) == null ? " transportName" : "";
        if (((m_2) this.encodedPayload) == null) {
            str = str.concat(" encodedPayload");
        }
        if (((Long) this.eventMillis) == null) {
            str = StringUtils.concat(str, " eventMillis");
        }
        if (((Long) this.uptimeMillis) == null) {
            str = StringUtils.concat(str, " uptimeMillis");
        }
        if (((Map) this.autoMetadata) == null) {
            str = StringUtils.concat(str, " autoMetadata");
        }
        if (str.isEmpty()) {
            return new h_2((String) this.contextHolder, (Integer) this.primaryIds, (m_2) this.encodedPayload, (Long) this.eventMillis, (Long) this.uptimeMillis, (Map) this.autoMetadata);
        }
        throw new IllegalStateException("Missing required properties:".concat(str));
    }

    public r_2 withChannelFallback(r_2 task) {
        return task.c(new Dispatcher(0), new ResultCallback(13, this));
    }

    public ColorStateList resolveTint(Context context, int drawableId) {
        if (drawableId == 2131230781) {
            return e_2.c(context, 2131099669);
        }
        if (drawableId == 2131230827) {
            return e_2.c(context, 2131099672);
        }
        if (drawableId == 2131230826) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList themeButton = U0.d(context, 2130968856);
            if (themeButton != null && themeButton.isStateful()) {
                states[0] = U0.b;
                colors[0] = themeButton.getColorForState(U0.b, 0);
                states[1] = U0.e;
                colors[1] = U0.c(context, 2130968804);
                states[2] = U0.f;
                colors[2] = themeButton.getDefaultColor();
            } else {
                states[0] = U0.b;
                colors[0] = U0.b(context, 2130968856);
                states[1] = U0.e;
                colors[1] = U0.c(context, 2130968804);
                states[2] = U0.f;
                colors[2] = U0.c(context, 2130968856);
            }
            return new ColorStateList(states, colors);
        }
        if (drawableId == 2131230769) {
            return createColorStateList(context, U0.c(context, 2130968802));
        }
        if (drawableId == 2131230763) {
            return createColorStateList(context, 0);
        }
        if (drawableId == 2131230768) {
            return createColorStateList(context, U0.c(context, 2130968800));
        }
        if (drawableId == 2131230822 || drawableId == 2131230823) {
            return e_2.c(context, 2131099671);
        }
        if (containsId((int[]) this.primaryIds, drawableId)) {
            return U0.d(context, 2130968806);
        }
        if (containsId((int[]) this.uptimeMillis, drawableId)) {
            return e_2.c(context, 2131099668);
        }
        if (containsId((int[]) this.autoMetadata, drawableId)) {
            return e_2.c(context, 2131099667);
        }
        if (drawableId == 2131230819) {
            return e_2.c(context, 2131099670);
        }
        return null;
    }

    public static boolean containsId(int[] ids, int target) {
        for (int id : ids) {
            if (id == target) {
                return true;
            }
        }
        return false;
    }

    public static ColorStateList createColorStateList(Context context, int pressedColor) {
        int normalColor = U0.c(context, 2130968805);
        int checkedColor = U0.b(context, 2130968802);
        int[][] states = new int[4][];
        states[0] = U0.b;
        states[1] = U0.d;
        int pressedNormal = E.a_2.b(normalColor, pressedColor);
        states[2] = U0.c;
        int pressedSelected = E.a_2.b(normalColor, pressedColor);
        states[3] = U0.f;
        return new ColorStateList(states, new int[]{checkedColor, pressedNormal, pressedSelected, pressedColor});
    }

    public static LayerDrawable createProgressDrawable(O0_2 drawableProvider, Context context, int sizeResId) {
        Bitmap bitmap;
        int size = context.getResources().getDimensionPixelSize(sizeResId);
        Drawable backgroundDrawable = drawableProvider.e(context, 2131230824);
        Drawable progressDrawable = drawableProvider.e(context, 2131230825);

        BitmapDrawable bgBitmap;
        BitmapDrawable secondaryBitmap;
        if (backgroundDrawable instanceof BitmapDrawable &&
            backgroundDrawable.getIntrinsicWidth() == size &&
            backgroundDrawable.getIntrinsicHeight() == size) {
            secondaryBitmap = (BitmapDrawable) backgroundDrawable;
            bgBitmap = new BitmapDrawable(secondaryBitmap.getBitmap());
        } else {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            backgroundDrawable.setBounds(0, 0, size, size);
            backgroundDrawable.draw(canvas);
            secondaryBitmap = new BitmapDrawable(bitmap);
            bgBitmap = new BitmapDrawable(bitmap);
        }
        bgBitmap.setTileModeX(Shader.TileMode.REPEAT);

        BitmapDrawable progressBitmap;
        if (progressDrawable instanceof BitmapDrawable &&
            progressDrawable.getIntrinsicWidth() == size &&
            progressDrawable.getIntrinsicHeight() == size) {
            progressBitmap = (BitmapDrawable) progressDrawable;
        } else {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            progressDrawable.setBounds(0, 0, size, size);
            progressDrawable.draw(canvas);
            progressBitmap = new BitmapDrawable(bitmap);
        }

        // Layers: background, secondary progress, tiled progress
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
            secondaryBitmap,
            progressBitmap,
            bgBitmap
        });
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    public static void tintDrawable(Drawable drawable, int colorResId) {
        PorterDuff.Mode mode = u_2.b;
        drawable.mutate().setColorFilter(u_2.c(colorResId, mode));
    }

    public void populateExtras(String token, String scope, Bundle extras) throws InterruptedException, ExecutionException {
        extras.putString("scope", scope);
        extras.putString("sender", token);
        extras.putString("subtype", token);
        q2.f firebaseApp = (q2.f) this.contextHolder;
        firebaseApp.a();
        extras.putString("", firebaseApp.c.b);

        L2.r_2 installerInfo = (L2.r_2) this.primaryIds;
        int googlePlayVersion;
        synchronized (installerInfo) {
            if (installerInfo.a == 0) {
                PackageInfo packageInfo = installerInfo.c("com.google.android.gms");
                if (packageInfo != null) {
                    googlePlayVersion = packageInfo.versionCode;
                    installerInfo.a = googlePlayVersion;
                }
            }
            googlePlayVersion = installerInfo.a;
        }
        extras.putString("", Integer.toString(googlePlayVersion));
        extras.putString("", Integer.toString(Build.VERSION.SDK_INT));

        L2.r_2 installerId = (L2.r_2) this.primaryIds;
        extras.putString("", installerId.a());

        L2.r_2 installerInfo2 = (L2.r_2) this.primaryIds;
        synchronized (installerInfo2) {
            if (((String) installerInfo2.e) == null) {
                installerInfo2.f();
            }
            String appVersion = (String) installerInfo2.e;
            extras.putString("app_ver_name", appVersion);
        }

        q2.f firebaseApp2 = (q2.f) this.contextHolder;
        firebaseApp2.a();
        String appName = firebaseApp2.b;

        String hash = "[HASH-ERROR]";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(appName.getBytes());
            hash = Base64.encodeToString(digest, 11);
        } catch (NoSuchAlgorithmException e) {
            // the error placeholder is sent instead
        }

        extras.putString("firebase-app-name-hash", hash);

        try {
            F2.f firebaseInstallations = (F2.f) this.autoMetadata;
            String token1 = ((F2.a_2) a.a_2.d(((F2.e_2) firebaseInstallations).d())).a;
            if (!TextUtils.isEmpty(token1)) {
                extras.putString("Goog-Firebase-Installations-Auth", token1);
            } else {
                Log.w("FirebaseMessaging", "FIS auth token is empty");
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e("FirebaseMessaging", "Failed to get FIS auth token", e);
        }

        F2.e_2 wrapper = (F2.e_2) this.autoMetadata;
        String appId1 = (String) a.a_2.d(wrapper.c());
        extras.putString("appid", appId1);
        extras.putString("cliv", "");

        C2.h_2 clientLogger = (C2.h_2) ((E2.a_2) this.uptimeMillis).get();
        N2.b_2 heartBeatInfo = (N2.b_2) ((E2.a_2) this.eventMillis).get();

        if (clientLogger != null && heartBeatInfo != null) {
            C2.e_2 logger = (C2.e_2) clientLogger;
            int logResult;
            synchronized (logger) {
                long now = System.currentTimeMillis();
                j_2 clientStore = (j_2) logger.a_3.get();
                boolean statusChanged;
                synchronized (clientStore) {
                    statusChanged = clientStore.g(now);
                }
                if (statusChanged) {
                    // Record today's date as the last use
                    synchronized (clientStore) {
                        String nowStr = clientStore.d(System.currentTimeMillis());
                        clientStore.a.edit().putString("last-used-date", nowStr).commit();
                        clientStore.f(nowStr);
                    }
                    logResult = 3;
                } else {
                    logResult = 1;
                }
            }

            if (logResult != 1) {
                extras.putString("Firebase-Client-Log-Type", Integer.toString(LogType.code(logResult)));
                extras.putString("Firebase-Client", heartBeatInfo.a());
            }
        }
    }

    public r_2 sendWithExtras(String responseCode, String localId, Bundle extras) {
        try {
            populateExtras(responseCode, localId, extras);
            f1.b_2 serviceClient = (f1.b_2) this.encodedPayload;
            b3.b_2 serviceAvailability = serviceClient.c;
            int googlePlayVersionCode = serviceAvailability.d();

            f1.m_2 request;
            n_2 messengerClient;
            f1.h_2 resultType;
            r_2 task;

            if (googlePlayVersionCode >= 12000000) {
                messengerClient = n_2.a(serviceClient.b);
                synchronized (messengerClient) {
                    int requestId = messengerClient.d++;
                    request = new f1.m_2(requestId, 1, extras, 1);
                }
                resultType = f1.h_2.k;
                task = messengerClient.b(request).c(resultType, d_2.j);
            } else {
                int version = serviceAvailability.e();
                if (version != 0) {
                    resultType = f1.h_2.k;
                    task = serviceClient.a(extras).d(resultType, new CommentaryStore(serviceClient, 8, extras));
                } else {
                    IOException ioException = new IOException("MISSING_INSTANCEID_SERVICE");
                    task = new r_2();
                    task.j(ioException);
                }
            }
            return task;
        } catch (InterruptedException | ExecutionException e) {
            r_2 task = new r_2();
            task.j(e);
            return task;
        }
    }
}
