package pro.branerio.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dornelor.pro";
    public static final String API_BASE_URL = System.getProperty("branerio.api.base", "https://api.streaming.example");
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "0.3.1-dornelor";
    public static final int VERSION_CODE = 2;
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static final String BOOTSTRAP_ED25519_PUBLIC_B64 = "Pegyxh8P3D4wIB8iHxE/+gvy/9cAJjKWAJZsDEtwN8E=";
}
