/*
 * Extends Glide's RequestManager so that every builder it creates through k is a
 * GlideRequestBuilder, and stored options are wrapped into GlideRequestOptions. loadDrawable
 * chains drawableRequest, which calls k with Drawable.class, into GlideRequestBuilder.C with a
 * possibly null string.
 */
package analytics2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class GlideRequestManager extends com.bumptech.glide.RequestManager {

    public GlideRequestManager(@NonNull com.bumptech.glide.Glide glide, @NonNull k7.h_2 lifecycle, @NonNull k7.m_2 treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void p(@NonNull n7.d_2 options) {
        // Other option objects are copied into a new GlideRequestOptions via a, so super.p only
        // receives that type.
        if (options instanceof GlideRequestOptions) {
            super.p(options);
        } else {
            super.p(new GlideRequestOptions().a(options));
        }
    }

    @Override
    @NonNull
    @CheckResult
    public final com.bumptech.glide.RequestBuilder k(@NonNull Class resourceClass) {
        // The inherited a and b fill the glide and context slots of the GlideRequestBuilder
        // constructor.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    @NonNull
    @CheckResult
    public final com.bumptech.glide.RequestBuilder l() {
        return (GlideRequestBuilder) super.l();
    }

    public final com.bumptech.glide.RequestBuilder drawableRequest() {
        return (GlideRequestBuilder) k(Drawable.class);
    }

    public final GlideRequestBuilder<Drawable> loadDrawable(@Nullable String drawable) {
        return (GlideRequestBuilder) drawableRequest().C(drawable);
    }
}
