package wh

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Observable

/** The SDK configuration the server gives, re-emitted when it changes. */
interface ConfigProvider {
    fun configuration(): Observable<SdkConfiguration>
}
