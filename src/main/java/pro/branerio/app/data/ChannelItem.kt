/*
 * Holds one channel entry as parsed from the channels list.
 */
package pro.branerio.app.data

data class ChannelItem(val id: Int, val name: String, val category: String)
