/*
 * Computes the SHA-256 hash of the app's own first signing certificate, as a lowercase hex string,
 * or returns null when it cannot be read.
 */
package pro.branerio.app.security

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

/** Отпечаток SHA-256 подписи APK. */
object AppSignatureCheck {
    fun sha256(context: Context): String? = runCatching {
        val pm = context.packageManager
        val pkg = context.packageName
        // From API 28 the signing-certificates flag and signingInfo are used. Older releases read
        // the deprecated signatures array.
        val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES)
        }
        // Only the first signer is hashed. If none is present, the result is null.
        val sig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.signingInfo?.apkContentsSigners?.firstOrNull()
        } else {
            @Suppress("DEPRECATION")
            info.signatures?.firstOrNull()
        } ?: return@runCatching null
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(sig.toByteArray())
        // Each byte becomes two hex digits, for example 0x0a gives "0a", so the result is 64
        // characters long. Any exception in the block also yields null, through getOrNull.
        digest.joinToString("") { "%02x".format(it) }
    }.getOrNull()
}
