package mercury.events

/** The Mercury plugin's factory of client fields (the fields themselves are built by AnalyticsEventMapper). */
class ClientFieldsEncoder
