package o2;

/** util.Base64Util under the name SeriesDetails and SearchAllChannel import (no fields: Gson makes it {}). */
public class Base64Util extends util.Base64Util {
}
