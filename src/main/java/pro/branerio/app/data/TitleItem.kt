/*
 * Holds one catalog title; year is null when the server gives none.
 */
package pro.branerio.app.data

data class TitleItem(val id: Int, val type: String, val title: String, val year: Int?)
