/*
 * Names the two haunt kinds, HOME and WORK.
 */
package com.norrilor.serendipity.internal.lifecycle.haunt;

public enum HauntManager$HauntType {
    HOME,
    WORK
}
