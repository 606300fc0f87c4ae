package request

/**
 * The parameters of a companion request: the id of the ad it asks for.
 */
class RequestParams(val identifier: String?)
