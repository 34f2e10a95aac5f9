/*
 * Part of the gateway stand-in (see Gateway): pending-install orders, their actions and the courier list.
 */
package server;

import java.util.Map;

class DaiAnMethods {
    static void register(Map<String, Gateway.Method> m) {
    }
}
