/*
 * Empty subclass naming the app's streaming service; Application also returns it as the settings
 * class.
 */
package com.cyrolio.freeradio;

import com.renvolia.framework.player.StreamingService;

public class BauerStreamingService extends StreamingService {
}
