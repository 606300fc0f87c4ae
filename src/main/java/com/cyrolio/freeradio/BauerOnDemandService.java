/*
 * Empty subclass that gives the app its own named on-demand service class.
 */
package com.cyrolio.freeradio;

import com.renvolia.framework.player.OnDemandService;

public class BauerOnDemandService extends OnDemandService {
}
