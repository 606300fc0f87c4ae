/*
 * Runs the wrapped task each time this phaser advances a phase.
 */
package com.ad.core.adFetcher

import java.util.concurrent.Phaser

class AdvanceCheckPhaser(task: LaunchRequestTask) : Phaser() {

    private val callback: () -> Boolean = task

    /**
     * The task's true result terminates the phaser after this advance.
     */
    public override fun onAdvance(phase: Int, registeredParties: Int): Boolean = callback()
}
