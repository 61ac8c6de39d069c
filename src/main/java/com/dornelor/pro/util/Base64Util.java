package com.dornelor.pro.util;

/** util.Base64Util under the name RelatedAllChannel imports (no fields: Gson makes it {}). */
public class Base64Util extends util.Base64Util {
}
