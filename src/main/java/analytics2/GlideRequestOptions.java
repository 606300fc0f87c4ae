/*
 * Extends n7.d_2 with overrides that call the superclass and cast the result to
 * GlideRequestOptions, keeping this type through chained calls. Each cast needs the superclass
 * method to return an object of this class. GlideRequestManager.p uses a to convert any other
 * options object into this class.
 */
package analytics2;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class GlideRequestOptions extends n7.d_2 {
    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 c_5() {
        return (GlideRequestOptions) super.c_5();
    }

    @NonNull
    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Calls super.c_5 directly; the result matches c_5 above, which only adds the cast.
        return (GlideRequestOptions) super.c_5();
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 d(@NonNull Class clazz) {
        return (GlideRequestOptions) super.d(clazz);
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 e(@NonNull x6.f_2 strategy) {
        return (GlideRequestOptions) super.e(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 f(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.f(downsampleStrategy);
    }

    @Override
    public final n7.a_2 h() {
        // Sets the inherited t flag and returns this without calling super.h.
        this.t = true;
        return this;
    }

    @CheckResult
    @Override
    public final n7.a_2 i() {
        return (GlideRequestOptions) super.i();
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 j() {
        return (GlideRequestOptions) super.j();
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 k() {
        return (GlideRequestOptions) super.k();
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 m(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.m(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 n(@NonNull Priority priority) {
        return (GlideRequestOptions) super.n(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 p(@NonNull v6.d_2 option, @NonNull Object value) {
        return (GlideRequestOptions) super.p(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 r() {
        return (GlideRequestOptions) super.r();
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 u() {
        return (GlideRequestOptions) super.u();
    }

    @NonNull
    @CheckResult
    @Override
    public final n7.a_2 b() {
        return (GlideRequestOptions) super.b();
    }

    @NonNull
    @Override
    public final GlideRequestOptions a(@NonNull n7.a_2<?> o) {
        // Narrows the return type, which lets GlideRequestManager.p build a GlideRequestOptions
        // from any other options object.
        return (GlideRequestOptions) super.a(o);
    }

    @NonNull
    @Override
    public final GlideRequestOptions q(@NonNull q7.b_2 signature) {
        return (GlideRequestOptions) super.q(signature);
    }
}
