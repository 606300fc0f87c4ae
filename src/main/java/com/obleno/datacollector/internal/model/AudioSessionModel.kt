package com.obleno.datacollector.internal.model

/** The audio session's route: the media router's selected live-audio route, and the audio manager's current route. */
data class AudioSessionModel(val selectedRoute: CurrentRouteModel, val currentRoute: CurrentRouteModel?)
