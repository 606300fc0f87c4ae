package config

/**
 * The SDK's current configuration; companions take the preferred resource type first.
 */
object SdkConfigHolder {

    enum class ResourceType {
        ANY,
        STATIC,
        HTML,
        IFRAME
    }

    class CompanionConfig(var preferredResourceType: ResourceType = ResourceType.ANY)

    class SdkConfig(val companionConfig: CompanionConfig = CompanionConfig())

    var current: SdkConfig = SdkConfig()
}
