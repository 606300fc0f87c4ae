package profile

import com.obleno.datacollector.config.ConfigPolling
import com.obleno.datacollector.internal.model.ProfileEndpointModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/** Serializes the device profile; the config gives the body format. */
class ProfileJsonSerializer(val config: ConfigPolling) {
    companion object {
        val jsonAdapter: JsonAdapter<ProfileEndpointModel> =
            Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ProfileEndpointModel::class.java)
    }
}
