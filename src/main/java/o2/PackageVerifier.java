package o2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/** Installed packages and their signature hashes, for SeriesDetails' companion-app check. */
public final class PackageVerifier {
    private static final PackageVerifier INSTANCE = new PackageVerifier();

    private PackageVerifier() {}

    public static PackageVerifier getInstance() {
        return INSTANCE;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
    }

    /**
     * The first signer's certificate hashed with {@link AppConstants#DIGEST_ALGORITHM}, in hex bytes joined by
     * {@link AppConstants#SEPARATOR} (the form SeriesDetails gives its own hash); "" for a package without signers.
     */
    public String getSignatureHash(PackageInfo packageInfo) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance(AppConstants.DIGEST_ALGORITHM).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) sb.append(AppConstants.SEPARATOR);
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
