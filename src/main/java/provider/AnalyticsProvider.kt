package provider

/** The Mercury plugin's analytics provider (the recovered code calls none of its members). */
class AnalyticsProvider
