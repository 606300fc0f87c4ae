package app.lifecycle;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.RemoteException;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.google.android.gms.internal.ads.br;
import com.google.android.gms.internal.ads.br0;
import com.google.android.gms.internal.ads.dx0;
import com.google.android.gms.internal.ads.fw;
import com.google.android.gms.internal.ads.g41;
import com.google.android.gms.internal.ads.gs0;
import com.google.android.gms.internal.ads.i50;
import com.google.android.gms.internal.ads.mo_2;
import com.google.android.gms.internal.ads.p90;
import com.google.android.gms.internal.ads.pr0;
import com.google.android.gms.internal.ads.qq;
import com.google.android.gms.internal.ads.qr0;
import com.google.android.gms.internal.ads.rq;
import com.google.android.gms.internal.ads.xo_2;
import com.google.android.gms.internal.ads.yq;
import com.google.android.gms.internal.ads.zq0;
import com.google.android.gms.internal.ads.zzblo;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzah;
import com.google.android.gms.measurement.internal.zzq;

import de.k6_2;
import de.l5_2;
import de.m5;
import de.p3_2;
import de.t1_2;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.analytics.ActionStore;
import app.analytics.DatabaseLocks;
import app.analytics.util.StringChecks;
import app.analytics.util.TimeConstants;

import crypto.CryptoHelper;

import ld.a_2;
import ld.b_2;

import tb.f_2;

import vd.w0_2;

import xb.m_2;

import zc.i_2;

/** Runs one of several unrelated tasks, selected by {@link #kind}. */
public final class DispatchTask implements Runnable {

  public final int kind;

  public final Object payload;

  public final Object owner;

  /**
   * Argument order differs from the other constructor only to tell them apart; both fill the same
   * fields.
   */
  public DispatchTask(Object payload, int kind, Object owner) {
    this.kind = kind;
    this.payload = payload;
    this.owner = owner;
  }

  public DispatchTask(Object owner, Object payload, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.payload = payload;
  }

  @Override
  public final void run() {
    // Kind picks the branch: 0 notification intent, 1 view binding, 2, 3 consent, 4 dynamite
    // service; any other value uses the l5_2 connection branch.
    int type = this.kind;
    if (type != 0) {
      if (type == 1) {
        qr0 binder = (qr0) this.payload;
        gs0 container = (gs0) this.owner;
        ViewGroup viewGroup = null;
        // A preferred container view is searched only when one of these two checks passes;
        // otherwise viewGroup stays null and a new frame is used.
        if (binder.c.e() || binder.c.d()) {
          String[] strArr = {"1098", "3011"};
          for (int k = 0; k < 2; k++) {
            View candidate = container.j5(strArr[k]);
            if (candidate != null && (candidate instanceof ViewGroup)) {
              viewGroup = (ViewGroup) candidate;
              break;
            }
          }
        }
        Context context = container.d().getContext();
        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(-2, -2);
        br0 assets = binder.d;
        View assetView;
        // The field is read under the assets lock and read again before use, since another thread
        // may change it in between.
        synchronized (assets) {
          assetView = assets.d;
        }
        if (assetView != null) {
          synchronized (assets) {
            assetView = assets.d;
          }
          zzblo adOptions = binder.i;
          // Layout params are applied only when no existing container was found.
          if (adOptions != null && viewGroup == null) {
            qr0.b(layoutParams, adOptions.e);
            assetView.setLayoutParams(layoutParams);
          }
        } else {
          yq image;
          synchronized (assets) {
            image = assets.c;
          }
          if (image instanceof qq) {
            synchronized (assets) {
              image = assets.c;
            }
            qq attribution = (qq) image;
            if (viewGroup == null) {
              qr0.b(layoutParams, attribution.h);
            }
            assetView = new rq(context, attribution, layoutParams);
            assetView.setContentDescription((CharSequence) m_2.d.c.a(mo_2.E2));
          } else {
            assetView = null;
          }
        }
        if (assetView != null) {
          // A view can have one parent, so it is detached first or addView would throw.
          if (assetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) assetView.getParent()).removeView(assetView);
          }
          if (viewGroup != null) {
            viewGroup.removeAllViews();
            viewGroup.addView(assetView);
          } else {
            f_2 frameLayout = new f_2(container.d().getContext());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            frameLayout.addView(assetView);
            ViewGroup parent = container.zzh();
            if (parent != null) {
              parent.addView(frameLayout);
            }
          }
          container.E3(container.i(), assetView);
        }
        ViewGroup viewGroup2 = null;
        List names = pr0.n;
        int size = names.size();
        for (int k = 0; k < size; k++) {
          View candidate = container.j5((String) names.get(k));
          if (candidate instanceof ViewGroup) {
            viewGroup2 = (ViewGroup) candidate;
            break;
          }
        }
        // Queued on the binder's executor before the branches below, whether or not viewGroup2 was
        // found.
        binder.h.execute(new fw(binder, 3, viewGroup2));
        if (viewGroup2 != null) {
          if (binder.c(viewGroup2, true)) {
            br0 mediaAssets = binder.d;
            if (mediaAssets.j() != null) {
              mediaAssets.j().S0(new xo_2(container, viewGroup2));
            }
          } else if (((Boolean) m_2.d.c.a(mo_2.s7)).booleanValue() && binder.c(viewGroup2, false)) {
            br0 mediaAssets = binder.d;
            p90 target;
            synchronized (mediaAssets) {
              target = mediaAssets.j;
            }
            if (target != null) {
              synchronized (mediaAssets) {
                target = mediaAssets.j;
              }
              target.S0(new xo_2(container, viewGroup2));
            }
          } else {
            // Fallback: clear the container and show the main image as a plain ImageView.
            viewGroup2.removeAllViews();
            View rootView = container.d();
            // Null when the container has no root view, which skips the image.
            Context context2 = rootView != null ? rootView.getContext() : null;
            if (context2 != null) {
              zq0 imageHolder = binder.j;
              br imageSource;
              synchronized (imageHolder) {
                imageSource = imageHolder.a;
              }
              if (imageSource != null) {
                try {
                  a_2 wrappedDrawable = imageSource.f();
                  if (wrappedDrawable != null) {
                    Drawable drawable = (Drawable) b_2.j0(wrappedDrawable);
                    ImageView imageView = null;
                    if (drawable != null) {
                      imageView = new ImageView(context2);
                      imageView.setImageDrawable(drawable);
                      a_2 scaleType = container.h();
                      if (scaleType != null) {
                        if (((Boolean) m_2.d.c
                            .a(mo_2.B4)).booleanValue()) {
                          imageView.setScaleType((ImageView.ScaleType)
                              b_2.j0(scaleType));
                        } else {
                          // CENTER_INSIDE is the default whenever the scale type is absent or the
                          // config flag is off.
                          imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                      } else {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                      }
                      imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    }
                    if (imageView != null) {
                      viewGroup2.addView(imageView);
                    }
                  }
                } catch (RemoteException e) {
                  // A remote failure only logs; the container stays empty.
                  i50.e("Could not get main image drawable");
                }
              }
            }
          }
        }
      } else if (type == 2) {
        ((dx0) this.payload).c.g((String) this.owner);
      } else if (type == 3) {
        ((p3_2) this.owner).a.d();
        k6_2 manager = ((p3_2) this.owner).a;
        zzq appInfo = (zzq) this.payload;
        // The consent work runs after the two calls above on the manager; that order is kept.
        manager.V().d();
        manager.e();
        i_2.f(appInfo.a);
        de.f_2 consent = de.f_2.b(appInfo.v);
        de.f_2 storedConsent = manager.I(appInfo.a);
        manager.a0().n.c(appInfo.a, consent, "Setting consent, package, consent");
        manager.p(appInfo.a, consent);
        // Stored app info is refreshed only when g reports a change against the previously stored
        // consent.
        if (consent.g(storedConsent, (zzah[]) consent.a.keySet().toArray(new zzah[0]))) {
          manager.n(appInfo);
        }
      } else if (type != 4) {
        // Done under the owner's lock so the flag reset and the service assignment happen
        // together.
        synchronized (((l5_2) this.owner)) {
          ((l5_2) this.owner).a = false;
          // If already connected, the new service is ignored.
          if (!((l5_2) this.owner).c.j()) {
            ((l5_2) this.owner).c.a.a0().m
                .a("Connected to remote service");
            m5 client = ((l5_2) this.owner).c;
            t1_2 remoteService = (t1_2) this.payload;
            client.d();
            i_2.i(remoteService);
            client.d = remoteService;
            client.o();
            client.n();
          }
        }
      } else {
        m5 client = ((AppMeasurementDynamiteService) this.owner).a.t();
        w0_2 receiver = (w0_2) this.payload;
        client.d();
        client.e();
        client.p(new g41(client, client.m(false), receiver));
      }
    } else {
      Intent intent = (Intent) this.payload;
      // Null intents or intents without extras do nothing.
      if (intent != null) {
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
          int threshold = TimeConstants.SMALL_THRESHOLD;
          // A click_action with data and a non-blank action id dismisses that action; codes 235
          // and 236 also cancel the notification.
          if (extras.containsKey("click_action")) {
            // Defaults to 0, matching neither cancel code.
            int clickAction = extras.getInt("click_action", 0);
            if (((Intent) this.payload).getData() != null) {
              String string = extras.getString("EXTRA_SERENDIPITY_ACTION_ID", "");
              if (StringChecks.hasText(string)) {
                if (clickAction == 235 || clickAction == 236) {
                  ((NotificationManager) ((Context) this.owner).getSystemService("notification"))
                      .cancel(
                          extras.getInt("EXTRA_NOTIFICATION_ID"));
                }
                // Key material is loaded and built, but the result is dropped and any exception is
                // swallowed, so the dismiss below runs either way.
                Pair keyMaterial =
                    CryptoHelper.loadKeyMaterial(((Context) this.owner).getApplicationContext());
                try {
                  new String((byte[]) keyMaterial.second, StandardCharsets.UTF_8);
                  CryptoHelper.build((String) keyMaterial.first, (byte[]) keyMaterial.second).toString();
                } catch (Exception ignored) {
                  int threshold2 = TimeConstants.SMALL_THRESHOLD;
                }
                Context appContext = (Context) this.owner;
                // Action writes take the shared action lock so they don't interleave with other
                // action store updates.
                synchronized (DatabaseLocks.actionLock) {
                  new ActionStore(appContext).dismiss(string);
                }
              }
            }
          } else if (extras.containsKey("serendipity") && extras.containsKey("action_id")) {
            String actionId = extras.getString("action_id", "");
            // Blank or missing ids are ignored; getString defaults to an empty string.
            if (StringChecks.hasText(actionId)) {
              Pair keyMaterial =
                  CryptoHelper.loadKeyMaterial(((Context) this.owner).getApplicationContext());
              try {
                new String((byte[]) keyMaterial.second, StandardCharsets.UTF_8);
                CryptoHelper.build((String) keyMaterial.first, (byte[]) keyMaterial.second).toString();
              } catch (Exception ignored) {
                int threshold3 = TimeConstants.SMALL_THRESHOLD;
              }
              Context appContext = (Context) this.owner;
              ContainerAction containerAction = new ContainerAction(actionId);
              synchronized (DatabaseLocks.actionLock) {
                new ActionStore(appContext).record(containerAction);
              }
            }
          }
        }
      }
    }
  }
}
