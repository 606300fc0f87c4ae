package obleno

/**
 * What the integrator gives the SDK at start: its installation id and its player id.
 */
class OblenoSdkConfig(val installId: String, val playerId: String)
