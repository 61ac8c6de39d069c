/*
 * An exception that carries an API error code string alongside its message.
 */
package pro.branerio.app.data

class ApiException(val code: String, message: String) : Exception(message)
