package utils;

/** util.Base64Util under the name SearchAllSeries imports (no fields: Gson makes it {}). */
public class ApiRequest extends util.Base64Util {
}
