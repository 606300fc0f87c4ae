/*
 * Passes the interaction type given at construction to the tracker's reportUserInteraction when
 * invoked, ignoring the invoke argument.
 */
package com.obleno.obfuscated.tracking

import com.iab.omid.library.standin.adsession.media.InteractionType
import omsdk.OmsdkTracker

class UserInteractionEventCoroutine(
  private val tracker: OmsdkTracker,
  private val interaction: InteractionType
) : suspend (Any?) -> Unit {
  override suspend fun invoke(scope: Any?) {
    tracker.reportUserInteraction(interaction)
  }
}
