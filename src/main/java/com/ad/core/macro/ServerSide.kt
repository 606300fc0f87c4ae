/*
 * Lists three server-side modes, each with a fixed integer rawValue.
 */
package com.ad.core.macro

enum class ServerSide(val rawValue: Int) {
          CLIENT_WITHOUT_SERVER_INTERMEDIARY(0),
          SERVER_ON_BEHALF_OF_A_CLIENT(1),
          SERVER_ON_BEHALF_OF_ANOTHER_SERVER(2)
}
