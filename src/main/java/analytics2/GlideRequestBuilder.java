/*
 * Extends Glide's RequestBuilder with overrides that delegate to the superclass and cast the
 * result back to GlideRequestBuilder, so chained calls keep this type. GlideRequestManager.k
 * creates these builders. Each cast relies on the superclass returning this type; otherwise it
 * throws ClassCastException. A few methods differ from plain delegation: C and D go through E, a
 * forwards to w_3, h sets a flag itself, and applyBitmapTransform wraps t.
 */
package analytics2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import app.ui.PlaceholderTargetListener;

public final class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder {

    public GlideRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.RequestManager requestManager, @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> c_5() {
        return (GlideRequestBuilder) super.c_5();
    }

    @Override
    public final GlideRequestBuilder B(PlaceholderTargetListener listener) {
        return (GlideRequestBuilder) super.B(listener);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder C(String str) {
        // Routes through the inherited E rather than super.C, as D does for its model type.
        return (GlideRequestBuilder) E(str);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder D(t6.a_2 model) {
        return (GlideRequestBuilder) E(model);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> m(int width, int height) {
        return (GlideRequestBuilder) super.m(width, height);
    }

    public final GlideRequestBuilder<TranscodeType> applyBitmapTransform(@NonNull v6.h_2<Bitmap> toTransformation) {
        // The only method here that is not an override; it lets callers apply a bitmap
        // transformation and still hold a GlideRequestBuilder.
        return (GlideRequestBuilder) t(toTransformation, true);
    }

    @Override
    public final GlideRequestBuilder G(g7.c_2 transitionOptions) {
        return (GlideRequestBuilder) super.G(transitionOptions);
    }

    @Override
    public final n7.a_2 a(@NonNull n7.a_2 requestOptions) {
        // Forwards to super.w_3, not super.a, so a and w_3 reach the same superclass method.
        return (GlideRequestBuilder) super.w_3(requestOptions);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Delegates to c_5, so clone and c_5 return the same result.
        return c_5();
    }

    @Override
    @CheckResult
    public final n7.a_2 d(@NonNull Class resourceClass) {
        return (GlideRequestBuilder) super.d(resourceClass);
    }

    @Override
    @CheckResult
    public final n7.a_2 e(@NonNull x6.f_2 strategy) {
        return (GlideRequestBuilder) super.e(strategy);
    }

    @Override
    @CheckResult
    public final n7.a_2 f(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder) super.f(downsampleStrategy);
    }

    @Override
    public final n7.a_2 h() {
        // Sets the inherited t flag and returns this without calling super.h;
        // GlideRequestOptions.h does the same.
        this.t = true;
        return this;
    }

    @Override
    @CheckResult
    public final n7.a_2 i() {
        return (GlideRequestBuilder) super.i();
    }

    @Override
    @CheckResult
    public final n7.a_2 j() {
        return (GlideRequestBuilder) super.j();
    }

    @Override
    @CheckResult
    public final n7.a_2 k() {
        return (GlideRequestBuilder) super.k();
    }

    @Override
    @CheckResult
    public final n7.a_2 n(@NonNull Priority priority) {
        return (GlideRequestBuilder) super.n(priority);
    }

    @Override
    @CheckResult
    public final n7.a_2 p(@NonNull v6.d_2 option, @NonNull Object value) {
        return (GlideRequestBuilder) super.p(option, value);
    }

    @Override
    @CheckResult
    public final n7.a_2 q(@NonNull q7.b_2 signature) {
        return (GlideRequestBuilder) super.q(signature);
    }

    @Override
    @CheckResult
    public final n7.a_2 r() {
        return (GlideRequestBuilder) super.r();
    }

    @Override
    @CheckResult
    public final n7.a_2 u() {
        return (GlideRequestBuilder) super.u();
    }

    @Override
    public final com.bumptech.glide.RequestBuilder v(n7.c_2 listener) {
        return (GlideRequestBuilder) super.v(listener);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder w_3(n7.a_2 requestOptions) {
        return (GlideRequestBuilder) super.w_3(requestOptions);
    }

}
