/*
 * Holds a user's name, email, and premium and ads flags as a single value.
 */
package pro.branerio.app.data

data class UserProfile(
    val name: String,
    val email: String,
    val premium: Boolean,
    val ads: Boolean,
)
